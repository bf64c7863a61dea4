/*
 * Lets the user reach saved contacts in an emergency by email, phone call or SMS. Each button
 * reads the contact list afresh from DatabaseManager and shows a no-contacts message when it finds
 * none. Email and SMS carry a text built from the device's last known location, read first from
 * GPS and then from the network provider. The call button opens a dialog of contacts, and picking
 * one places the call through mItemClickListener.
 */
package com.torralia.android.app.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.torralia.android.app.R;
import com.torralia.android.app.database.DatabaseManager;
import com.torralia.android.app.model.Contact;
import com.torralia.android.app.utility.DialogUtils;
import com.torralia.android.app.utility.MessageUtils;
import com.torralia.android.app.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class SOSActivity extends BaseActivity {

    //region Private members
    private Button mButtonEmail;
    private Button mButtonCall;
    private Button mButtonSMS;

    private Dialog mCallDialog;

    private LocationManager mLocationManager;
    //endregion

    //region Protected methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWidgets();
        setWidgets();

        // Fetched after the listeners are wired; this works because getSOSText, its only user,
        // runs only from a button click.
        mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_sos;
    }
    //endregion

    //region Private methods
    private void initWidgets() {
        mButtonEmail = (Button) findViewById(R.id.button_email);
        mButtonCall = (Button) findViewById(R.id.button_call);
        mButtonSMS = (Button) findViewById(R.id.button_sms);
    }

    private void setWidgets() {
        mButtonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] emails = getContactsEmails();
                // The array has one entry per saved contact, so its length is zero only when no
                // contacts are saved.
                if (emails.length > 0) {
                    String text = getSOSText();
                    openEmail(emails, text);
                }
                else {
                    MessageUtils.showMessage(Utils.getString(R.string.text_no_contacts_saved));
                }
            }
        });

        mButtonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Contact> contacts = DatabaseManager.getContacts(SOSActivity.this);
                if (contacts.size() > 0) {
                    // The dialog lists these contacts; a tap goes to mItemClickListener, which
                    // reads the chosen Contact back from the list.
                    mCallDialog = DialogUtils.getCallContacts(SOSActivity.this, contacts, mItemClickListener);
                    DialogUtils.showDialog(mCallDialog);
                }
                else {
                    MessageUtils.showMessage(Utils.getString(R.string.text_no_contacts_saved));
                }
            }
        });

        mButtonSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = getSOSText();
                String recipients = getPhoneRecipients();
                // An empty string here means no contacts, since getPhoneRecipients appends a
                // number for each one.
                if (recipients.length() > 0) {
                    openSMS(text, recipients);
                }
                else {
                    MessageUtils.showMessage(Utils.getString(R.string.text_no_contacts_saved));
                }
            }
        });
    }

    private void openCall(String phoneNumber) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // The number is trimmed and percent-encoded so spaces or symbols cannot break the tel URI,
        // e.g. " 555 123 " becomes "tel:555%20123". ACTION_CALL dials right away rather than
        // opening the dialer first.
        callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode(phoneNumber.trim()))));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }

    private void openSMS(String text, String recipients) {
        // ACTION_SENDTO with the smsto scheme targets messaging apps, and the message body goes in
        // the "sms_body" extra that they read.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(String.format("smsto:%s", recipients)));
        smsIntent.putExtra("sms_body", text);
        startActivity(smsIntent);
    }

    private void openEmail(String[] recipients, String text) {
        final Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_EMAIL, recipients);
        result.putExtra(Intent.EXTRA_SUBJECT, Utils.getString(R.string.text_sos_email_subject));
        result.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the intent in a chooser means the user picks the mail app each time, even when
        // a default is set.
        startActivity(Intent.createChooser(result, "Select:"));
    }

    private String[] getContactsEmails() {
        List<Contact> contacts = DatabaseManager.getContacts(SOSActivity.this);
        List<String> emails = new ArrayList<String>(contacts.size());
        for (Contact contact : contacts) {
            emails.add(contact.getEmail());
        }

        return emails.toArray(new String[emails.size()]);
    }

    private String getPhoneRecipients() {
        List<Contact> contacts = DatabaseManager.getContacts(SOSActivity.this);
        StringBuilder b = new StringBuilder();
        // The separator starts empty and becomes ";" after the first number, so contacts 111, 222
        // and 333 give "111;222;333" with no leading or trailing separator.
        String separator = "";
        for (Contact contact : contacts) {
            b.append(separator).append(contact.getPhoneNumber());
            separator = ";";
        }

        return b.toString();
    }

    private String getSOSText() {
        String text;

        // GPS is preferred, and the network fix is read only when GPS has no cached location;
        // neither call waits for a new fix.
        Location loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (loc == null)
            loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (loc != null) {
            String latitude = String.valueOf(loc.getLatitude());
            String longitude = String.valueOf(loc.getLongitude());
            // Latitude and longitude are each passed twice to fill four placeholders in text_sos;
            // String.valueOf gives the full double text, e.g. 40.5 becomes "40.5".
            text = Utils.getString(R.string.text_sos, latitude, longitude, latitude, longitude);
        }
        else {
            text = Utils.getString(R.string.text_unknown_location);
        }

        return text;
    }

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast relies on the dialog's adapter holding the Contact objects passed to
            // DialogUtils.getCallContacts.
            Contact c = (Contact)parent.getItemAtPosition(position);
            openCall(c.getPhoneNumber());
        }
    };
    //endregion
}
