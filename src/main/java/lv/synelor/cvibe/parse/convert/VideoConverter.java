/*
 * Maps Parse "Video" objects into Video models, reading fields through ParseObjectSafe. A caller
 * that already has the channel can pass it in, and every resulting video then shares that Channel.
 * Otherwise each video's "channel" pointer is converted separately. The one-argument overloads
 * pass null. List conversion keeps order and size, and turns a null list into an empty one.
 */
package lv.synelor.cvibe.parse.convert;

import android.net.Uri;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lv.synelor.cvibe.model.Channel;
import lv.synelor.cvibe.model.Video;

public class VideoConverter
{
    public static Video convert(ParseObject pvideo) {
        return convert(pvideo, null);
    }
    public static Video convert(ParseObject pvideo, Channel fchannel) {
        Video video;

        // A null Parse object maps to a null Video.
        if (pvideo == null) {
            video = null;
        } else {
            ParseObjectSafe svideo = new ParseObjectSafe(pvideo);

            String id           = svideo.getObjectId();
            String originalId   = svideo.getString("originalId");
            String title        = svideo.getString("title");
            String description  = svideo.getString("description");
            // The value comes from ParseObjectSafe.getInt, which truncates fractional numbers, so
            // 90.9 stored gives 90.
            int duration        = svideo.getInt("duration");
            Date date           = svideo.getDate("date");

            Channel channel;
            // A supplied channel wins over the pointer. Its fields are then used as they are and
            // not re-read from each row.
            if (fchannel != null) {
                channel = fchannel;
            } else {
                channel = ChannelConverter.convert(svideo.getParseObject("channel"));
            }

            Uri thumbUrl = svideo.getUri("thumbnailUrl");
            Uri videoUrl = svideo.getUri("videoUrl");

            video = new Video(id, originalId, channel, title, description, duration, date, thumbUrl, videoUrl);
        }

        return video;
    }

    public static ArrayList<Video> convert(List<ParseObject> pvideos) {
        return convert(pvideos, null);
    }
    public static ArrayList<Video> convert(List<ParseObject> pvideos, Channel channel) {
        ArrayList<Video> videos;
        if (pvideos == null) {
            videos = new ArrayList<Video>();

        } else {
            videos = new ArrayList<Video>(pvideos.size());

            for (ParseObject pvideo : pvideos) {
                // Every element gets the same channel argument. A null element adds a null entry.
                videos.add(convert(pvideo, channel));
            }
        }
        return videos;

    }
}
