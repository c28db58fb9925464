/*
 * Gives a toolbar the primary color as its background, installs it as the activity's support
 * action bar, then sets that bar's elevation from a dimension resource.
 */
package lv.synelor.cvibe.ui.util;

import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import lv.synelor.cvibe.R;

public class ToolbarHelper {

  public static final void setupDefaultLook(ActionBarActivity activity, Toolbar toolbar) {
    toolbar.setBackgroundColor(activity.getResources().getColor(R.color.color_primary));
    // This must run first so that getSupportActionBar on the next line returns the bar built
    // around this toolbar.
    activity.setSupportActionBar(toolbar);
    activity.getSupportActionBar().setElevation(activity
        .getResources().getDimensionPixelSize(R.dimen.toolbar_elevation));
  }

}
