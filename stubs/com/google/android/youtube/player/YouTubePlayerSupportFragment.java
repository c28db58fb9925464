/*
 * Stand-in for the YouTube Android Player API (no registry serves it): a fragment that would host
 * the YouTube app's player. This device has no YouTube app, so initialize reports SERVICE_MISSING
 * to its listener.
 */
package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationFailure(this, YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity()));
    }
}
