// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.core.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Conditions of a query: "field in values", a descending sort field and a limit (0: none).
 * The getters are read by the in-memory server.
 */
public class QBRequestGetBuilder {

    private final Map<String, Object[]> in = new HashMap<>();
    private String sortDesc;
    private int pagesLimit;

    public void in(String field, Object... values) {
        in.put(field, values);
    }

    public void sortDesc(String field) {
        sortDesc = field;
    }

    public void setPagesLimit(int limit) {
        pagesLimit = limit;
    }

    public Object[] getIn(String field) {
        return in.get(field);
    }

    public String getSortDesc() {
        return sortDesc;
    }

    public int getPagesLimit() {
        return pagesLimit;
    }
}
