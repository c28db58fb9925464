/*
 * Finds the nearest host of a fragment that implements a given callback type: the parent fragment
 * is checked first, then the activity, and null is returned if neither matches.
 */
package lv.synelor.cvibe.ui.util;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public class Fragments {

  @SuppressLint("NewApi")
  public static <L> L getParentListener(@NonNull Fragment fragment, @NonNull Class<L> listenerClass) {
    L listener = null;
    // The isAssignableFrom checks guard the unchecked casts, so a non-null result always
    // implements listenerClass.
    if (fragment.getParentFragment() != null &&
        listenerClass.isAssignableFrom(fragment.getParentFragment().getClass())) {
      listener = (L) fragment.getParentFragment();
    } else if (fragment.getActivity() != null &&
        listenerClass.isAssignableFrom(fragment.getActivity().getClass())) {
      listener = (L) fragment.getActivity();
    }
    return listener;
  }

}
