/*
 * Removes a pre-draw listener from the view's current tree observer, as VideoListAdapter does once
 * a one-shot image-loading listener has run.
 */
package lv.synelor.cvibe.ui.util;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;

public class Ui {

    public static void removeListener(@NonNull View view, @NonNull ViewTreeObserver.OnPreDrawListener listener) {
        view.getViewTreeObserver().removeOnPreDrawListener(listener);
    }
}
