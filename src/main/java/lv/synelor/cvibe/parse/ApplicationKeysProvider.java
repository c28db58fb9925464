/*
 * Supplies an application id and a client key for a given Context, so callers can change where the
 * keys come from.
 */
package lv.synelor.cvibe.parse;

import android.content.Context;

public interface ApplicationKeysProvider
{
    public String getApplicationId(Context context);
    public String getClientKey(Context context);
}
