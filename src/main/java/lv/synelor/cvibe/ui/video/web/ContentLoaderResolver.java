/*
 * Picks a content loader from a URI's host: a YouTubeContentLoader when the host contains
 * "youtube", otherwise null.
 */
package lv.synelor.cvibe.ui.video.web;

import android.net.Uri;

public class ContentLoaderResolver {

    private static final String MARKER_YOUTUBE = "youtube";

    public static ContentLoader getMatchingContentLoader(Uri uri) {

        ContentLoader result = null;

        String host = uri.getHost();

        if (host.contains(MARKER_YOUTUBE)) {
            result = new YouTubeContentLoader();
        }

        return result;
    }
}
