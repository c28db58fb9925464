/*
 * Runs a video list query against Parse in response to an intent and broadcasts the outcome.
 * handle reads the request through the nested Contract and builds a query of up to 50 videos,
 * newest first. The query can be narrowed to one channel, to videos older than a given date, and
 * away from excluded channels. handle then converts the rows and puts the videos, the channel and
 * the original request extras into a success or failure broadcast. Contract holds the bundle keys
 * for both directions, so callers build requests and read results with the same helpers.
 */
package lv.synelor.cvibe.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lv.synelor.cvibe.model.Channel;
import lv.synelor.cvibe.model.Video;
import lv.synelor.cvibe.parse.convert.VideoConverter;

public class ListVideosHandler extends IntentHandler {

    private static final String LOGTAG = ListVideosHandler.class.getSimpleName();

    /**
     * Page size. A caller asks for the next page by passing the date of the last video it already
     * has.
     */
    private static final int MAX_VIDEOS_COUNT = 50;

    // Result fields to be send by this handler
    public static final String RESULT_ACTION_SUCCESS = "lv.synelor.cvibe.handler.videos.list.success";
    public static final String RESULT_ACTION_FAILED = "lv.synelor.cvibe.handler.videos.list.failed";
    public static final String KEY_REQUEST = "lv.synelor.cvibe.handler.videos.list.request";
    public static final String KEY_VIDEOS = "lv.synelor.cvibe.handler.videos.list.videos";
    public static final String KEY_DATE = "lv.synelor.cvibe.handler.videos.list.date";
    public static final String KEY_CHANNEL = "lv.synelor.cvibe.handler.videos.list.channel";
    public static final String KEY_CHANNEL_ID = "lv.synelor.cvibe.handler.videos.list.channel.id";
    public static final String KEY_FILTER = "lv.synelor.cvibe.handler.videos.list.filter";

    public ListVideosHandler(final Context context) {
        super(context);
    }

    @Override
    public void handle(final Intent intent) {

        // Filled in by both the success path and the catch, so a broadcast goes out however the
        // query ends.
        final Intent result = new Intent();
        final Bundle data = new Bundle();

        try {
            final Date date = Contract.getDate(intent.getExtras());

            final ParseQuery<ParseObject> vquery = new ParseQuery("Video");
            vquery.setLimit(MAX_VIDEOS_COUNT);
            // Descending date order plus the strict less-than date filter below gives date-based
            // paging, where each page starts just after the oldest video of the previous one.
            // include("channel") fetches each video's channel object along with it.
            vquery.orderByDescending("date");
            vquery.include("channel");

            final Channel channel = Contract.getChannel(intent.getExtras());
            final String cid = Contract.getChannelId(intent.getExtras());

            // When both are given, a channel id wins over a channel object. Only a pointer is
            // built here; the channel itself is not fetched.
            if (channel != null || !TextUtils.isEmpty(cid)) {
                final ParseObject pchannel = ParseObject.createWithoutData("Channel", cid != null ? cid : channel.getId());
                vquery.whereEqualTo("channel", pchannel);
            }
            if (date != null) {
                vquery.whereLessThan("date", date);
            }

            // Videos whose channel id is in this list are dropped through a subquery over Channel
            // object ids.
            final ArrayList<String> filtered = Contract.getFiltered(intent.getExtras());
            if (filtered != null && !filtered.isEmpty()) {
                final ParseQuery<ParseObject> cquery = new ParseQuery("Channel");
                cquery.whereContainedIn("objectId", filtered);
                vquery.whereDoesNotMatchQuery("channel", cquery);
            }

            // find() runs the query synchronously. Any exception from here to the end of the try
            // lands in the catch and sends the failed action.
            final List<ParseObject> pvideos = vquery.find();
            final ArrayList<Video> videos = VideoConverter.convert(pvideos, channel);

            result.setAction(RESULT_ACTION_SUCCESS);

            // When only an id was requested, the channel is taken from the first returned video,
            // which include() filled in. An empty result makes get(0) throw, so it ends as a
            // failed result.
            if (channel == null && !TextUtils.isEmpty(cid)) {
                Contract.setChannel(data, videos.get(0).getChannel());
            } else {
                Contract.setChannel(data, channel);
            }

            Contract.setVideos(data, videos);

        } catch (Exception exc) {
            Log.e(LOGTAG, "Unable to get videos list", exc);
            result.setAction(RESULT_ACTION_FAILED);
        }

        // The request extras are echoed on both outcomes so a receiver can tell which channel and
        // page the result answers.
        Contract.setRequest(data, intent.getExtras());

        result.putExtras(data);
        sendLocalBroadcast(result);
    }

    public static final class Contract {

        public static void setVideos(final Bundle dest, final ArrayList<Video> videos) {
            dest.putParcelableArrayList(KEY_VIDEOS, videos);
        }

        /**
         * A null date writes nothing, which getDate reads back as null, meaning the first page.
         */
        public static void setDate(final Bundle dest, final Date date) {
            if (date != null) {
                dest.putLong(KEY_DATE, date.getTime());
            }
        }

        public static void setChannel(final Bundle dest, final Channel channel) {
            dest.putParcelable(KEY_CHANNEL, channel);
        }

        public static void setChannelId(final Bundle dest, final String cid) {
            dest.putString(KEY_CHANNEL_ID, cid);
        }

        public static void setFiltered(final Bundle dest, final ArrayList<String> filtered) {
            dest.putStringArrayList(KEY_FILTER, filtered);
        }

        public static void setRequest(final Bundle dest, final Bundle request) {
            dest.putBundle(KEY_REQUEST, request);
        }

        public static ArrayList<Video> getVideos(final Bundle dest) {
            return dest == null ? null : dest.getParcelableArrayList(KEY_VIDEOS);
        }

        /**
         * Checks that the key is present instead of testing for a sentinel value, so any stored
         * time, including 0, round-trips.
         */
        public static Date getDate(final Bundle dest) {
            Date date = null;
            if (dest != null && dest.containsKey(KEY_DATE)) {
                final long time = dest.getLong(KEY_DATE);
                date = new Date(time);
            }
            return date;
        }

        public static Channel getChannel(final Bundle dest) {
            return dest == null ? null : dest.getParcelable(KEY_CHANNEL);
        }

        public static String getChannelId(final Bundle dest) {
            return dest == null ? null : dest.getString(KEY_CHANNEL_ID);
        }

        public static ArrayList<String> getFiltered(final Bundle dest) {
            return dest == null ? null : dest.getStringArrayList(KEY_FILTER);
        }

        public static Bundle getRequest(final Bundle dest) {
            return dest == null ? null : dest.getBundle(KEY_REQUEST);
        }
    }
}
