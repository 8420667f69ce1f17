// Stand-in for Vitamio's io.vov.vitamio.utils.StringUtils: only join, as this app calls it.
package io.vov.vitamio.utils;

import java.util.Arrays;
import java.util.Collection;

public class StringUtils {

    /** Joins the items with the separator; a null item gives "". join(["3","17"], ",") = "3,17". */
    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object o : items) {
            if (!first) {
                sb.append(separator);
            }
            first = false;
            if (o != null) {
                sb.append(o);
            }
        }
        return sb.toString();
    }

    public static String join(Object[] items, String separator) {
        return join(Arrays.asList(items), separator);
    }
}
