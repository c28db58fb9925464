/*
 * Turns Parse "Channel" objects into Channel models. It reads objectId, originalId, title and
 * pictureUrl through ParseObjectSafe, so a missing column becomes a null field. The list overload
 * maps each element through the single-object overload.
 */
package lv.synelor.cvibe.parse.convert;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import lv.synelor.cvibe.model.Channel;

public class ChannelConverter
{

    /**
     * A null input returns null instead of an empty Channel.
     */
    public static Channel convert(ParseObject pchannel) {
        Channel channel = null;
        if (pchannel != null) {
            ParseObjectSafe schannel = new ParseObjectSafe(pchannel);
            channel = new Channel(
                    schannel.getObjectId(),
                    schannel.getString("originalId"),
                    schannel.getString("title"),
                    schannel.getUri("pictureUrl")
            );
        }
        return channel;
    }

    public static ArrayList<Channel> convert(List<ParseObject> pchannels) {
        ArrayList<Channel> channels;
        // A null list gives an empty list, never null, so callers can iterate without checks.
        if (pchannels == null) {
            channels = new ArrayList<Channel>();

        } else {
            channels = new ArrayList<Channel>(pchannels.size());

            for (ParseObject pchannel : pchannels) {
                // A null element adds a null entry, so the output keeps the input's size and
                // order.
                channels.add(convert(pchannel));
            }
        }
        return channels;
    }

}
