/*
 * Starts VideoActivity with the Video as its KEY_VIDEO extra, from which that screen builds its
 * player and suggestions.
 */
package lv.synelor.cvibe.ui.video;

import android.app.Activity;
import android.content.Intent;

import lv.synelor.cvibe.model.Video;

public class VideoPlayerHelper {

    /**
     * Opens the video screen for the video.
     */
    public static void play(Activity activity, Video video) {
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra(VideoActivity.KEY_VIDEO, video);
        activity.startActivity(intent);
    }
}
