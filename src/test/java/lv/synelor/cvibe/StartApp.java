package lv.synelor.cvibe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import lv.synelor.cvibe.ui.feed.FeedActivity;

/**
 * The README's start example: loads server/seed.json into the running backend, starts the app
 * from its launcher entry as a phone would (App first, then FeedActivity), runs the services it
 * starts until the screen settles, saves a picture of the window as target/start.png and prints
 * what the screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    @Test
    public void start() throws Exception {
        // The device's clock shows the real time, as a phone's would.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Backend.clear();
        Backend.load(new JSONObject(new String(Files.readAllBytes(Paths.get("server/seed.json")), StandardCharsets.UTF_8)));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), FeedActivity.class.getName());
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class, launcher).setup().get();
        Device.settle();

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File(System.getProperty("screenshot.dir", "target"), "start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        System.out.println("Drawer channels: " + Device.texts(window, R.id.channels, R.id.channel_name));
        System.out.println("Feed videos: " + Device.texts(window, R.id.videos, R.id.title));
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
