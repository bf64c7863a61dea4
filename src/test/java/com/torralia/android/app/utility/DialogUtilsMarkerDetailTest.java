/*
 * Checks the rows of the marker-detail dialog that DialogUtils.getMarkerDetail builds for a
 * MarkerItem with only some fields set. The dialog is created without being shown, and value
 * renders each row through the list adapter to read its value text.
 */
package com.torralia.android.app.utility;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.torralia.android.app.R;
import com.torralia.android.app.model.MarkerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsMarkerDetailTest {

    private static String value(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void propertiesPutLongitudeFirstCapitaliseListItemsAndBlankUnsetFields() {
        MarkerItem item = new MarkerItem(3, 40.5, -77.25);
        item.setPrimaryCoverTypes("oak, hemlock,mixed hardwoods");
        item.setGameSpecies("deer,,bear,");
        item.setFurbearerSpecies("beaver");

        Dialog dialog = DialogUtils.getMarkerDetail(RuntimeEnvironment.getApplication(), item);
        dialog.create();
        ListView list = dialog.findViewById(R.id.list);
        // Longitude comes first, each to six decimals: -77.25 becomes "-77.250000" and 40.5
        // becomes "40.500000".
        assertEquals("-77.250000/40.500000", value(list, 0));
        // Fields never set show zeros here and an empty value in the next row.
        assertEquals("0.0/0 Tracts", value(list, 1));
        assertEquals("", value(list, 2));
        // Items are split on commas, trimmed and given a capital first letter; only the first word
        // is capitalised, as in "Mixed hardwoods".
        assertEquals("Oak, Hemlock, Mixed hardwoods", value(list, 3));
        // The empty item between two commas stays as an empty entry, while the trailing comma adds
        // nothing.
        assertEquals("Deer, , Bear", value(list, 4));
        assertEquals("Beaver", value(list, 5));
    }
}
