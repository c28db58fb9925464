/*
 * Declares how a video's content is loaded into a WebView.
 */
package lv.synelor.cvibe.ui.video.web;

import android.content.Context;
import android.webkit.WebView;

import lv.synelor.cvibe.model.Video;

public interface ContentLoader {

    void load(Context context, WebView webView, Video video);
}
