package lv.synelor.cvibe.util;

/**
 * Same string as the root package of this code, lv.beez.cvibe.
 */
public class Keys {
    public static final String PACKAGE = "lv.synelor.cvibe";
}
