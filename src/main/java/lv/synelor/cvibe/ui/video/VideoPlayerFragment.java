package lv.synelor.cvibe.ui.video;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lv.synelor.cvibe.R;
import lv.synelor.cvibe.model.Video;
import lv.synelor.cvibe.ui.shared.CommonLoadFragment;

/**
 * Base of the players: the subclass puts its player into the player container and tells the
 * hosting screen when the player goes in or out of fullscreen.
 */
public abstract class VideoPlayerFragment extends CommonLoadFragment {

    public interface VideoPlayerListener {
        void onFullscreen(boolean isFullscreen);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addPlayerToContainer((ViewGroup) view.findViewById(R.id.player_container));
    }

    protected abstract void addPlayerToContainer(ViewGroup container);

    protected abstract Video getVideo();

    /**
     * The hosting screen asks the player to show or leave fullscreen.
     */
    public void onShowFullscreen(boolean isFullscreen) {
    }

    protected void notifyOnFullscreen(boolean isFullscreen) {
        VideoPlayerListener listener = getParentListener(VideoPlayerListener.class);
        if (listener != null) {
            listener.onFullscreen(isFullscreen);
        }
    }
}
