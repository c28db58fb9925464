/*
 * Takes a Video from the request extras and loads up to 50 videos of the same channel, newest
 * "date" first, then broadcasts them as suggestions. Every suggestion is built with the request
 * video's own Channel object. As in the channels handler, the reply action marks success or
 * failure, and the request extras are echoed under KEY_REQUEST. Contract defines the keys for the
 * input video and the output list.
 */
package lv.synelor.cvibe.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import lv.synelor.cvibe.model.Channel;
import lv.synelor.cvibe.model.Video;
import lv.synelor.cvibe.parse.convert.VideoConverter;

public class ListSuggestionsHandler extends IntentHandler
{
    public static final String RESULT_ACTION_SUCCESS = "lv.synelor.cvibe.handler.suggestions.list.success";
    public static final String RESULT_ACTION_FAILED  = "lv.synelor.cvibe.handler.suggestions.list.failed";

    public static final String KEY_REQUEST     = "lv.synelor.cvibe.handler.suggestions.list.request";
    public static final String KEY_VIDEO       = "lv.synelor.cvibe.handler.suggestions.list.video";
    public static final String KEY_SUGGESTIONS = "lv.synelor.cvibe.handler.suggestions.list.suggestions";

    /**
     * Upper bound passed to setLimit, so at most 50 suggestions are returned.
     */
    private static final int MAX_VIDEOS_COUNT = 50;

    private static final String LOGTAG = ListSuggestionsHandler.class.getSimpleName();

    public ListSuggestionsHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(Intent intent) {
        Intent result = new Intent();
        Bundle data = new Bundle();

        try {
            // A missing video or channel throws NullPointerException inside the try block, which
            // produces a FAILED broadcast.
            Video video = Contract.getVideo(intent.getExtras());
            Channel channel = video.getChannel();

            ParseQuery vquery = new ParseQuery("Video");

            vquery.orderByDescending("date");
            vquery.include("channel");
            vquery.setLimit(MAX_VIDEOS_COUNT);

            // Builds a pointer from the channel id alone, which is enough for whereEqualTo to
            // match the "channel" column.
            ParseObject pchannel = ParseObject.createWithoutData("Channel", channel.getId());
            vquery.whereEqualTo("channel", pchannel);

            // The query does not exclude the request video, so that video can appear among its own
            // suggestions.
            List<ParseObject> pvideos = vquery.find();
            // Passing the known channel means the converter does not read each row's "channel"
            // pointer.
            ArrayList<Video> suggestions = VideoConverter.convert(pvideos, channel);

            result.setAction(RESULT_ACTION_SUCCESS);
            Contract.setSuggestions(data, suggestions);

        } catch (Exception exc) {
            Log.e(LOGTAG, "Unable to get suggestions list", exc);
            result.setAction(RESULT_ACTION_FAILED);
        }

        // Echoed on both paths so a receiver can tell which video a reply belongs to.
        Contract.setRequest(data, intent.getExtras());
        result.putExtras(data);

        this.sendLocalBroadcast(result);
    }

    public static final class Contract {

        public static void setSuggestions(Bundle dest, ArrayList<Video> suggestions) {
            dest.putParcelableArrayList(KEY_SUGGESTIONS, suggestions);
        }
        public static void setVideo(Bundle dest, Video video) {
            dest.putParcelable(KEY_VIDEO, video);
        }
        public static void setRequest(Bundle dest, Bundle request) {
            dest.putBundle(KEY_REQUEST, request);
        }

        /**
         * Unlike getRequest, this getter and getVideo do not check for null, so the Bundle passed
         * in must be non-null.
         */
        public static ArrayList<Video> getSuggestions(Bundle dest) {
            return dest.<Video>getParcelableArrayList(KEY_SUGGESTIONS);
        }
        public static Video getVideo(Bundle dest) {
            // Returns null when no video was set, which makes handle take its failure path.
            return dest.getParcelable(KEY_VIDEO);
        }
        public static Bundle getRequest(Bundle dest) {
            return dest == null ? null : dest.getBundle(KEY_REQUEST);
        }
    }
}
