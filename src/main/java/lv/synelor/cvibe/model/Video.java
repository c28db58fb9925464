/*
 * Value object for a video: two ids, its Channel, title, description, duration, date and thumbnail
 * and video Uris. Equality and hashing use the id alone. It implements Parcelable so lists of
 * videos can travel in handler broadcasts. The Channel is nested through its own Parcelable, and
 * the date is stored as epoch milliseconds, with -1 standing for null. The writer and the private
 * reader must keep the same field order.
 */
package lv.synelor.cvibe.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Video implements Parcelable
{
    private String mId;
    private String mOriginalId;
    private Channel mChannel;
    private String mTitle;
    private String mDescription;
    private int    mDuration;
    private Date   mDate;
    private Uri    mThumbnail;
    private Uri    mVideo;

    public Video(String id, String originalId, Channel channel, String title, String description, int duration, Date date, Uri thumbnail, Uri video) {
        this.mId = id;
        this.mOriginalId = originalId;
        this.mChannel = channel;
        this.mTitle = title;
        this.mDescription = description;
        this.mDuration = duration;
        this.mDate = date;
        this.mThumbnail = thumbnail;
        this.mVideo = video;
    }

    @Override
    public int hashCode() {
        // mId must be non-null: hashCode and equals both dereference it.
        return this.mId.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        if (object instanceof Video) {
            Video v = (Video)object;
            equals = (this.mId.equals(v.getId()));
        }
        return equals;
    }

    public String getId() {
        return this.mId;
    }

    public String getOriginalId() {
        return this.mOriginalId;
    }

    public Channel getChannel() {
        return this.mChannel;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getDuration() {
        return this.mDuration;
    }

    public Date getDate() {
        return this.mDate;
    }

    public Uri getThumbnail() {
        return this.mThumbnail;
    }

    public Uri getVideo() {
        return this.mVideo;
    }

    /* begin: implements Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mOriginalId);
        // The nested Channel is written with its own writeToParcel. The reader passes Channel's
        // class loader so the CREATOR can be found.
        dest.writeParcelable(this.mChannel, 0);
        dest.writeString(this.mTitle);
        dest.writeString(this.mDescription);
        dest.writeInt(this.mDuration);
        // A null date is encoded as -1. A Date whose getTime() is exactly -1 cannot be told apart
        // from null and reads back as null.
        dest.writeLong(this.mDate != null ? this.mDate.getTime() : -1);
        dest.writeParcelable(this.mThumbnail, 0);
        dest.writeParcelable(this.mVideo, 0);
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel wrote them. A mismatch would misread every
     * following field.
     */
    private Video(Parcel in) {
        this.mId          = in.readString();
        this.mOriginalId  = in.readString();
        this.mChannel     = in.readParcelable(Channel.class.getClassLoader());
        this.mTitle       = in.readString();
        this.mDescription = in.readString();
        this.mDuration    = in.readInt();

        long tmpMDate = in.readLong();
        // -1 turns back into null; any other value, for example 0, becomes new Date(0).
        this.mDate        = tmpMDate == -1 ? null : new Date(tmpMDate);

        this.mThumbnail   = in.readParcelable(Uri.class.getClassLoader());
        this.mVideo       = in.readParcelable(Uri.class.getClassLoader());
    }

    /* end: implements Parcelable */
}
