// Small replacement for the gallery library's string helpers (thirdparty.gallery.StringUtils):
// only the emptiness test its callers use.
package thirdparty.gallery;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
