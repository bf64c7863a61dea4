// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.core.helper;

import java.util.ArrayList;
import java.util.Collections;

public class StringifyArrayList<T> extends ArrayList<T> {

    @SafeVarargs
    public final void add(T... items) {
        Collections.addAll(this, items);
    }
}
