/*
 * Seeds and inspects the local Parse backend for tests through its REST API, sending the master
 * key so class permissions do not stop it. Every public method builds a JSON body and goes through
 * request, which returns the parsed reply or throws with the status and error text. load ties seed
 * videos to channels by mapping each channel's originalId to the objectId the backend returned.
 */
package lv.synelor.cvibe;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Puts data into the running local backend (server/start.sh) and reads it back over REST with the
 * master key, as the backend's owner would.
 */
public final class Backend {

    private static final String URL = "http://127.0.0.1:1337/parse";
    /**
     * The master key can be overridden with the parse.masterKey system property.
     */
    private static final String MASTER_KEY = System.getProperty("parse.masterKey", "devMasterKey");

    private Backend() {
    }

    /** Removes every channel and video. */
    public static void clear() throws Exception {
        // The purge endpoint deletes every object of a class in one call.
        request("DELETE", "/purge/Video", null);
        request("DELETE", "/purge/Channel", null);
    }

    /** Returns the objectId of the new channel. */
    public static String channel(String originalId, String title) throws Exception {
        JSONObject channel = new JSONObject().put("originalId", originalId).put("title", title);
        return request("POST", "/classes/Channel", channel).getString("objectId");
    }

    /** Returns the objectId of the new video of the channel, published at the given time. */
    public static String video(String channelId, String originalId, String title, int duration, long date) throws Exception {
        // The millisecond time is formatted in UTC with milliseconds and a trailing Z, the form a
        // Parse Date object holds.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The channel is stored as a Pointer to the Channel with channelId, so the video links to
        // that existing object; the description is derived from the title.
        JSONObject video = new JSONObject()
                .put("originalId", originalId)
                .put("title", title)
                .put("description", "About " + title)
                .put("duration", duration)
                .put("date", new JSONObject().put("__type", "Date").put("iso", iso.format(new Date(date))))
                .put("videoUrl", "https://www.youtube.com/watch?v=" + originalId)
                .put("channel", new JSONObject().put("__type", "Pointer").put("className", "Channel").put("objectId", channelId));
        return request("POST", "/classes/Video", video).getString("objectId");
    }

    /** Lets clients find videos, or refuses them as a failing backend would. */
    public static void allowVideoFind(boolean allowed) throws Exception {
        JSONObject everyone = new JSONObject().put("*", true);
        // An empty object for find grants it to nobody, so client queries fail; the PUT sends the
        // other operations too, each open to everyone, so only find changes.
        JSONObject permissions = new JSONObject().put("find", allowed ? everyone : new JSONObject());
        for (String operation : new String[] {"get", "count", "create", "update", "delete", "addField"}) {
            permissions.put(operation, everyone);
        }
        request("PUT", "/schemas/Video", new JSONObject().put("classLevelPermissions", permissions));
    }

    /** The push channels that the backend holds for the installation. */
    public static JSONArray installationChannels(String installationId) throws Exception {
        String where = URLEncoder.encode(new JSONObject().put("installationId", installationId).toString(), "UTF-8");
        // getJSONObject(0) throws a JSONException when no installation has that id; an
        // installation without channels yields an empty array.
        JSONObject installation = request("GET", "/installations?where=" + where, null).getJSONArray("results").getJSONObject(0);
        return installation.optJSONArray("channels") == null ? new JSONArray() : installation.getJSONArray("channels");
    }

    /**
     * Loads a seed file: {"channels": [{originalId, title, ...}], "videos": [{..., "channel":
     * originalId of its channel, "hoursAgo": n}]}.
     */
    public static void load(JSONObject seed) throws Exception {
        // Maps each seed channel's originalId to the objectId the backend gave it, so a video's
        // channel field, which names an originalId, finds its Pointer target; a video naming an
        // unseeded channel makes getString throw.
        JSONObject ids = new JSONObject();
        JSONArray channels = seed.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            ids.put(channel.getString("originalId"), request("POST", "/classes/Channel", channel).getString("objectId"));
        }
        JSONArray videos = seed.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            // The publish time counts back from now: hoursAgo 3 gives now minus 10,800,000 ms.
            video(ids.getString(video.getString("channel")), video.getString("originalId"), video.getString("title"),
                    video.getInt("duration"), System.currentTimeMillis() - video.getLong("hoursAgo") * 3600000L);
        }
    }

    private static JSONObject request(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Status codes of 400 and up carry their body on the error stream, so the body is read
        // from there before throwing with it.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
        }
        if (code >= 400) {
            throw new IllegalStateException(method + " " + path + ": " + code + " " + text);
        }
        return new JSONObject(text.toString("UTF-8"));
    }
}
