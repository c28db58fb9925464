/*
 * Null-tolerant wrapper around a ParseObject. Every getter returns null when the wrapped object is
 * null, and keyed getters also return null when has(key) is false. Converters build models through
 * it so absent columns become null fields. The numeric getters narrow through Number, and getUri
 * parses a string column, treating any failure as absent.
 */
package lv.synelor.cvibe.parse.convert;

import android.net.Uri;

import com.parse.ParseObject;

import java.util.Date;

public class ParseObjectSafe
{
    private ParseObject mObject;

    public ParseObjectSafe(ParseObject object) {
        this.mObject = object;
    }

    public String getObjectId() {
        return this.mObject != null ? this.mObject.getObjectId() : null;
    }

    public Date getCreatedAt() {
        return this.mObject != null ? this.mObject.getCreatedAt() : null;
    }

    public Object get(String key) {
        return this.mObject != null && this.mObject.has(key) ? this.mObject.get(key) : null;
    }

    public String getString(String key) {
        return this.mObject != null && this.mObject.has(key) ? this.mObject.getString(key) : null;
    }

    public Number getNumber(String key) {
        return this.mObject != null && this.mObject.has(key) ? this.mObject.getNumber(key) : null;
    }

    public Float getFloat(String key) {
        if (this.mObject != null && this.mObject.has(key)) {
            // A stored number such as 12.7 comes back as 12.7f. A null Number yields null rather
            // than 0.
            Number number = this.mObject.getNumber(key);
            if (number != null) {
                return number.floatValue();
            }
        }

        return null;
    }

    public Integer getInt(String key) {
        if (this.mObject != null && this.mObject.has(key)) {
            Number number = this.mObject.getNumber(key);
            if (number != null) {
                // intValue truncates, so 12.7 becomes 12. Values outside int range wrap according
                // to Number's own narrowing.
                return number.intValue();
            }
        }

        return null;
    }

    public ParseObject getParseObject(String key) {
        return this.mObject != null && this.mObject.has(key) ? this.mObject.getParseObject(key) : null;
    }

    public Date getDate(String key) {
        return this.mObject != null && this.mObject.has(key) ? this.mObject.getDate(key) : null;
    }

    public Uri getUri(String key) {
        if (this.mObject != null && this.mObject.has(key)) {
            try {
                // Any exception from reading or parsing the value is swallowed by the empty catch,
                // so the caller sees null.
                String url = this.mObject.getString(key);
                return Uri.parse(url);

            } catch (Exception e) {}
        }
        return null;
    }

}
