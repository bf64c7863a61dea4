/*
 * Exercises the contacts screen. A contact picked through the system picker is stored in the
 * database and listed, and a left swipe on its row uncovers a delete button. A contact with no
 * phone, or one already stored, is refused with a message. Device contacts come from
 * Host.contacts, whose provider answers phone and e-mail queries by contact id. The picker's
 * answer is fed back through receiveResult.
 */
package com.torralia.android.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torralia.android.app.Host;
import com.torralia.android.app.R;
import com.torralia.android.app.database.DatabaseManager;
import com.torralia.android.app.model.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    private ContactsActivity contacts;

    @Before
    public void setUp() {
        Host.prepare();
        // Contact 7 has a phone and an e-mail; contact 8 has only an e-mail, so its phone query
        // returns no rows (Host.Contacts skips rows whose phone column is null).
        Host.contacts(new String[] { "7", "Ann Hunter", "555-0100", "ann@example.com" },
                new String[] { "8", "No Phone", null, "nophone@example.com" });
        // The rows are set before the activity exists, so every query it makes sees them.
        contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
    }

    /** Taps Add and picks the contact with this id in the system picker. */
    private void pick(String id) {
        // The Add button must open the system contacts list. The answer is a content URI ending in
        // the id, which Host.Contacts matches against the first selection argument.
        contacts.findViewById(R.id.button_add).performClick();
        Intent picker = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
        shadowOf(contacts).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
        // Runs the work the result posted, so the database and list are up to date before the
        // asserts.
        Host.idle();
    }

    /** Swipes the row to the left, which shows its delete button. */
    private static void swipeLeft(ListView list, View row) {
        // Presses at 90% of the row's width on its vertical centre, drags to half that and lifts
        // at a third. For a 1000 px row that is 900, then 450, then 300: a leftward drag of 600 px
        // over 100 ms.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x / 3, y, 0));
    }

    @Test
    public void pickedContactIsListedAndSwipeDeleted() {
        ListView list = contacts.findViewById(R.id.list_contacts);
        View none = contacts.findViewById(R.id.text_no_contacts);
        // With nothing stored, the list gives way to the empty message.
        assertEquals(View.VISIBLE, none.getVisibility());

        pick("7");
        List<Contact> stored = DatabaseManager.getContacts(contacts);
        assertEquals(1, stored.size());
        // The e-mail comes from the provider's e-mail query for the same id, the fourth column of
        // row 7.
        assertEquals("ann@example.com", stored.get(0).getEmail());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, none.getVisibility());
        // The first visible row, the only one after one pick.
        View row = list.getChildAt(0);
        assertEquals("Ann Hunter", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("555-0100", ((TextView) row.findViewById(R.id.number)).getText().toString());

        swipeLeft(list, row);
        // The swipe moves the view tagged "front" left, uncovering the delete button behind it.
        assertTrue(row.findViewWithTag("front").getTranslationX() < 0);
        row.findViewById(R.id.btn_delete).performClick();
        Host.idle();
        assertTrue(DatabaseManager.getContacts(contacts).isEmpty());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void contactWithoutPhoneOrStoredTwiceIsRefused() {
        pick("8");
        // Contact 8 is refused because its phone query returned no rows.
        assertEquals(contacts.getString(R.string.message_not_valid_contact), ShadowToast.getTextOfLatestToast());
        assertTrue(DatabaseManager.getContacts(contacts).isEmpty());

        pick("7");
        // Picking the same id again is refused, and the count stays at one.
        pick("7");
        assertEquals(contacts.getString(R.string.message_contact_is_stored), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DatabaseManager.getContacts(contacts).size());
    }
}
