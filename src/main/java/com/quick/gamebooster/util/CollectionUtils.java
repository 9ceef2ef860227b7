package com.quick.gamebooster.util;

import java.util.List;

public class CollectionUtils {

    /**
     * Determines whether or not the given list is empty.
     *
     * @param list The list to check
     * @return <code>TRUE</code> if the input is null, or if the list is empty
     */
    public static boolean isEmpty(@SuppressWarnings("rawtypes") List list) {
        // Null counts as empty, so callers need no separate null check.
        return (list == null || list.isEmpty());
    }
}
