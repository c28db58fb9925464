/*
 * Value object for a channel, holding an id, a second id, a display name and an image Uri, with
 * getters only. Identity rests on the id alone: equals and hashCode both use it, so two channels
 * with the same id but different names are equal. It implements Parcelable so channels can travel
 * in Bundles and Intents. writeToParcel and the private Parcel constructor must handle the fields
 * in the same order.
 */
package lv.synelor.cvibe.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Channel implements Parcelable
{
    private String  mId;
    private String  mOriginalId;
    private String  mName;
    private Uri     mImage;

    public Channel(String id, String originalId, String name, Uri image) {
        this.mId = id;
        this.mOriginalId = originalId;
        this.mName = name;
        this.mImage = image;
    }

    public String getId() {
        return this.mId;
    }

    public String getOriginalId() {
        return this.mOriginalId;
    }

    public String getName() {
        return this.mName;
    }

    public Uri getImage() {
        return this.mImage;
    }

    @Override
    public int hashCode() {
        // mId must be non-null: a null id throws NullPointerException here and in equals.
        return this.mId.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        if (object instanceof Channel) {
            Channel c = (Channel)object;
            // Only ids are compared, so hash-based collections treat channels with the same id as
            // the same entry.
            equals = (this.mId.equals(c.getId()));
        }
        return equals;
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
        dest.writeString(this.mName);
        // writeParcelable records the Uri's type along with its value, so a null image is written
        // and read back as null.
        dest.writeParcelable(this.mImage, 0);
    }

    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    /**
     * Fields are read in exactly the order writeToParcel wrote them. Changing one side without the
     * other shifts every later field.
     */
    private Channel(Parcel in) {
        this.mId         = in.readString();
        this.mOriginalId = in.readString();
        this.mName       = in.readString();
        this.mImage      = in.readParcelable(Uri.class.getClassLoader());
    }

    /* end: implements Parcelable */
}
