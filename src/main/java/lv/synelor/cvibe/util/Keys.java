package lv.synelor.cvibe.util;

/**
 * Same string as the root package of this code.
 */
public class Keys {
    public static final String PACKAGE = "lv.synelor.cvibe";
}
