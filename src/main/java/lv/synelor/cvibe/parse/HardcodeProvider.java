/*
 * Implementation of ApplicationKeysProvider that ignores the Context and returns constant strings,
 * fixed in code, for both keys.
 */
package lv.synelor.cvibe.parse;

import android.content.Context;

public class HardcodeProvider implements ApplicationKeysProvider
{
    @Override
    public String getApplicationId(Context context) {
        return "YOUR_PARSE_APPLICATION_ID";
    }

    @Override
    public String getClientKey(Context context) {
        return "YOUR_PARSE_CLIENT_KEY";
    }
}
