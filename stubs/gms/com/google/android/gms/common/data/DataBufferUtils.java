/*
 * Stand-in for Google Play services' DataBufferUtils (Play services are not on a Robolectric device).
 * Copies a buffer's items into a list and releases the buffer.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {

    private DataBufferUtils() {
    }

    public static <T> ArrayList<T> freezeAndClose(AbstractDataBuffer<T> buffer) {
        ArrayList<T> items = new ArrayList<T>();
        for (int i = 0; i < buffer.getCount(); i++) {
            // Stores items unfrozen; the real one stores each item.freeze().
            items.add(buffer.get(i));
        }
        buffer.release();
        return items;
    }
}
