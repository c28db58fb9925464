package lv.synelor.cvibe;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.parse.Parse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lv.synelor.cvibe.app.service.UserContentManager;
import lv.synelor.cvibe.service.HandlerService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the device's part that Robolectric leaves out: runs each started HandlerService intent
 * through the real service, and lets the main looper deliver what follows.
 */
public final class Device {

    private Device() {
    }

    /**
     * Runs started services, the main looper and the windows' drawing (which ends the drawer's
     * and the lists' animations) until none of them has anything left.
     */
    public static void settle() {
        Application application = RuntimeEnvironment.getApplication();
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                window.draw(new Canvas());
            }
            Intent intent = shadowOf(application).getNextStartedService();
            if (intent == null) {
                quiet++;
            } else {
                quiet = 0;
                if (HandlerService.class.getName().equals(intent.getComponent().getClassName())) {
                    Robolectric.buildIntentService(HandlerService.class, intent).create().handleIntent().destroy();
                }
            }
        }
    }

    /** The text of the view textId in each row that the list listId shows, top to bottom. */
    public static List<String> texts(View root, int listId, int textId) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Waits for the installation saves that UserContentManager starts, then forgets the
     * process-wide singletons that the next test's App would otherwise share: Parse and the local
     * broadcast manager.
     */
    public static void reset() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(UserContentManager.class.getName())) {
                    thread.join(10000);
                    break;
                }
            }
        }
        // Its command cache cannot be shut down under Robolectric, and nothing is queued in it.
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
