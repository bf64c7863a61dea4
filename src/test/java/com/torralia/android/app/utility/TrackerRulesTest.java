/*
 * Each test calls the utilities directly, except addPoiChecks, which shows the add-POI dialog on a
 * bare Activity and records each accepted POI as type,here,title through its callback.
 * poiByCheckBox walks parallel arrays by index, so the box, type, data and icon at one position
 * belong together. relativeChatTime probes each unit's boundary one millisecond either side, and
 * the GCM test raises the package versionCode in place to act as an upgrade.
 */
package com.torralia.android.app.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.CheckBox;

import com.torralia.android.app.R;
import com.torralia.android.app.model.PoiData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Rules of the tracker's utilities: POIs by check box, the add-POI dialog, chat times, GCM ids. */
@RunWith(RobolectricTestRunner.class)
public class TrackerRulesTest {

    @Test
    public void poiByCheckBox() {
        int[] boxes = {R.id.checkbox_poi_car, R.id.checkbox_poi_tent, R.id.checkbox_poi_custom};
        String[] types = {PoiData.POI_CAR, PoiData.POI_TENT, PoiData.POI_CUSTOM};
        String[] data = {"My car", "My tent", "Blind"};
        int[] icons = {R.drawable.ic_poi_car, R.drawable.ic_poi_tent, R.drawable.ic_poi_custom};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(types[i], Utils.getPoiType(boxes[i]));
            // Car and tent ignore the given text and use their fixed names; only the custom box
            // takes "Blind".
            assertEquals(data[i], Utils.getPoiData(boxes[i], "Blind"));
            assertEquals(icons[i], Utils.getPoiIcon(boxes[i]));
            // A restored POI gets the icon it was placed with.
            assertEquals(icons[i], Utils.getPoiIconByType(types[i]));
        }
        // A box that is not a POI type has no icon and gives -1.
        assertEquals(-1, Utils.getPoiIcon(R.id.checkbox_current_location));
    }

    @Test
    public void addPoiChecks() {
        final List<String> added = new ArrayList<>();
        Dialog dialog = DialogUtils.getAddPoiDialog(Robolectric.setupActivity(Activity.class),
                (checkedId, here, title) -> added.add(Utils.getPoiType(checkedId) + "," + here + "," + title));
        dialog.show();
        CheckBox car = dialog.findViewById(R.id.checkbox_poi_car);
        dialog.findViewById(R.id.button_add).performClick();
        // Pressing Add with nothing ticked is refused with a toast.
        assertEquals(Utils.getString(R.string.msg_no_selected_poi), ShadowToast.getTextOfLatestToast());

        // Focusing the description picks the custom box; the boxes exclude each other.
        car.setChecked(true);
        dialog.findViewById(R.id.input_poi_description).requestFocus();
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkbox_poi_custom)).isChecked());
        assertFalse(car.isChecked());
        dialog.findViewById(R.id.button_add).performClick();
        // A custom POI with an empty title is refused too, so nothing has reached the callback
        // yet.
        assertEquals(Utils.getString(R.string.msg_poi_empty_title), ShadowToast.getTextOfLatestToast());
        assertTrue(added.isEmpty());

        // Car and tent need no title.
        car.setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.checkbox_current_location)).setChecked(true);
        dialog.findViewById(R.id.button_add).performClick();
        // The recorded entry is the type, then whether it is at the current location, then the
        // empty title.
        assertEquals("poi_car,true,", added.get(0));
    }

    @Test
    public void relativeChatTime() {
        long minute = 60000L, hour = 60 * minute, day = 24 * hour;
        // Under a minute counts whole seconds: 59999 ms gives 59.
        assertEquals("59 seconds ago", DateUtils.getChatMessageTime(minute - 1));
        // Units below days keep the plural: 60000 ms gives "1 minutes ago".
        assertEquals("1 minutes ago", DateUtils.getChatMessageTime(minute));
        assertEquals("59 minutes ago", DateUtils.getChatMessageTime(hour - 1));
        assertEquals("1 hours ago", DateUtils.getChatMessageTime(hour));
        assertEquals("23 hours ago", DateUtils.getChatMessageTime(day - 1));
        // Days count whole days: 2*day-1 ms is still one day and uses the singular.
        assertEquals("1 day ago", DateUtils.getChatMessageTime(2 * day - 1));
        assertEquals("2 days ago", DateUtils.getChatMessageTime(2 * day));
    }

    @Test
    public void gcmRegistrationIdHoldsForItsAppVersionOnly() {
        assertFalse(GcmUtils.isDeviceRegistered());
        // Storing an empty id leaves no id: getRegistrationId then returns null.
        GcmUtils.storeRegistrationId("");
        assertNull(GcmUtils.getRegistrationId());
        GcmUtils.storeRegistrationId("reg-1");
        assertEquals("reg-1", GcmUtils.getRegistrationId());

        // After an upgrade the app must register again.
        Application app = RuntimeEnvironment.getApplication();
        // Raising the installed versionCode by one makes the stored id no longer count.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
        assertFalse(GcmUtils.isDeviceRegistered());
    }
}
