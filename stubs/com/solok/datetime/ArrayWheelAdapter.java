// Stand-in for the com.solok.datetime wheel picker library (not served by any registry):
// the items shown by WheelView, taken from a list.
package com.solok.datetime;

import java.util.List;

public class ArrayWheelAdapter<T> {

    private List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public String getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return String.valueOf(items.get(index));
        }
        return null;
    }

    public int getItemsCount() {
        return items.size();
    }
}
