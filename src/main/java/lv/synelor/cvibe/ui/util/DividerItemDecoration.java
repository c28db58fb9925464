package lv.synelor.cvibe.ui.util;

import android.content.Context;

/**
 * The recyclerview library's divider, drawn with the theme's list divider.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
