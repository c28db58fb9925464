/*
 * Plays a YouTube video inside a WebView by building an HTML page with a full-size iframe that
 * points at YouTube's embed player. The video ID is taken from the URI's "v" query parameter and
 * URL-encoded. It is substituted into the embed URL, which is then substituted into the page.
 */
package lv.synelor.cvibe.ui.video.web;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import lv.synelor.cvibe.model.Video;

public class YouTubeContentLoader implements ContentLoader {

    private static final String HOST = "youtube.com";

    private static final String EMBED_URL = "https://www.youtube.com/embed/%s?autoplay=1";

    private static final String EMBED_CODE = "<html><head>\n" +
            "    <meta name = \"viewport\" content = \"initial-scale = 1.0\"/>" +
            "</head>\n" +
            "    <body style=\"background:#000;margin-top:0px;margin-left:0px\">\n" +
            "    <iframe id=\"ytplayer\" type=\"text/html\" width=\"100%%\" height=\"100%%\" style=\"position: absolute; top:0; left: 0; width: 100%%;height: 100%%;\" \n" +
            "                                                                 src=\"%s\"\n" +
            "                                                                 frameborder=\"0\"/>\n" +
            "                                                                 </body></html>";

    @Override
    public void load(Context context, WebView webView, Video video) {

        String videoId = Uri.encode(video.getVideo().getQueryParameter("v"));

        String playerUrl = EMBED_URL.replace("%s", videoId);

        String html = EMBED_CODE.replace("%s", playerUrl);

        // The page is loaded with the YouTube site as its base URL rather than as a plain data
        // URL, so it runs with that origin; no history URL is set.
        webView.loadDataWithBaseURL(
                "https://www.youtube.com",
                html,
                "text/html; charset=utf-8",
                "UTF-8",
                null);
    }
}
