package com.cymetro.wankasportwristlet.util;

import java.util.List;

public class ListUtil {

    /** The first element, or null when the list is empty. */
    public static <T> T getFirstItem(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** The last element, or null when the list is empty. */
    public static <T> T getLastItem(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Puts item in the place of the element equal to it; false when there is none. */
    public static <T> boolean replace(List<T> list, T item) {
        int index = list.indexOf(item);
        if (index < 0) {
            return false;
        }
        list.set(index, item);
        return true;
    }
}
