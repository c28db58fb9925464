/*
 * Checks BlurTransformation with radius 5f on a 40×20 bitmap whose left half, x below 20, is black
 * and whose right half is white. The size must stay the same and the pixels at both far ends must
 * keep their colour. The black pixel beside the edge must turn grey while staying opaque, which
 * shows the blur spreads across the edge.
 */
package lv.synelor.cvibe.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lv.synelor.cvibe.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BlurTransformationTest {

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    @Test
    public void blurSoftensAnEdgeAndKeepsTheSize() {
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                source.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }

        Bitmap blurred = new BlurTransformation(RuntimeEnvironment.getApplication(), 5f).transform(source);

        assertEquals(40, blurred.getWidth());
        assertEquals(20, blurred.getHeight());
        // x = 0 and x = 39 both lie more than 5 pixels from the edge between 19 and 20, so they
        // must stay pure.
        assertEquals(Color.BLACK, blurred.getPixel(0, 10));
        assertEquals(Color.WHITE, blurred.getPixel(39, 10));
        // x = 19 is black in the source, so a red channel strictly between 0 and 255 shows that
        // white has bled into it.
        int edge = Color.red(blurred.getPixel(19, 10));
        assertTrue("edge " + edge, edge > 0 && edge < 255);
        // The edge pixel keeps the opaque alpha of the black source.
        assertEquals(Color.alpha(Color.BLACK), Color.alpha(blurred.getPixel(19, 10)));
    }
}
