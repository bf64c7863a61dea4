/*
 * Tests the SOS screen's three ways to reach saved emergency contacts: email, SMS and a phone
 * call. Contacts go into the database through DatabaseManager and a position through Host.fix
 * before the activity is built. Each button's resulting intent is checked for recipients and
 * message text. With no contacts each button only shows a toast. With location on but no fix the
 * message is the unknown-location text.
 */
package com.torralia.android.app.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SOSActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // Kept because DatabaseManager needs the application context to store contacts.
        app = Host.prepare();
    }

    private SOSActivity start() {
        return Robolectric.buildActivity(SOSActivity.class).setup().get();
    }

    private void saveContacts() {
        // Two contacts in a fixed order; email, SMS and the call list all follow this order.
        DatabaseManager.addContact(app, new Contact("Ann Hunter", "555-0100", "ann@example.com", null));
        DatabaseManager.addContact(app, new Contact("Bob", "555-0200", "bob@example.com", null));
    }

    @Test
    public void sosSendsMyPositionToSavedContacts() {
        saveContacts();
        // The fix must exist before start so the message text includes the position.
        Host.fix(40.5, -77.25);
        SOSActivity sos = start();
        // The message repeats the latitude and longitude as typed, then as a maps query link.
        String text = "I need help! My position is 40.5, -77.25: https://maps.google.com/maps?q=40.5,-77.25";

        sos.findViewById(R.id.button_email).performClick();
        // The email intent arrives wrapped as the EXTRA_INTENT extra of the started intent, as a
        // chooser carries it.
        Intent email = shadowOf(sos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] { "ann@example.com", "bob@example.com" },
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("SOS", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, email.getStringExtra(Intent.EXTRA_TEXT));

        sos.findViewById(R.id.button_sms).performClick();
        Intent sms = shadowOf(sos).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Numbers are joined with ';' after the smsto scheme, in saved order.
        assertEquals("smsto:555-0100;555-0200", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));

        sos.findViewById(R.id.button_call).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        // Call-list rows read "name (number)"; row 1 is the second saved contact.
        assertEquals("Bob (555-0200)",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText().toString());
        // Picking row 1 dials that contact's number directly.
        list.performItemClick(null, 1, 1);
        Intent call = shadowOf(sos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0200", call.getDataString());
    }

    @Test
    public void noContactsSavedShowsMessageAndSendsNothing() {
        SOSActivity sos = start();
        for (int button : new int[] { R.id.button_email, R.id.button_sms, R.id.button_call }) {
            // Resetting before each click makes the latest toast come from that button alone.
            ShadowToast.reset();
            sos.findViewById(button).performClick();
            assertEquals(sos.getString(R.string.text_no_contacts_saved), ShadowToast.getTextOfLatestToast());
        }
        // No intent was started and no call dialog opened for any of the three buttons.
        assertNull(shadowOf(sos).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownPositionSendsTheUnknownText() {
        saveContacts();
        // Location is on but no fix is given, so the SMS body is the unknown-location text instead
        // of coordinates.
        Host.locationServices(true);
        SOSActivity sos = start();
        sos.findViewById(R.id.button_sms).performClick();
        assertEquals(sos.getString(R.string.text_unknown_location),
                shadowOf(sos).getNextStartedActivity().getStringExtra("sms_body"));
    }
}
