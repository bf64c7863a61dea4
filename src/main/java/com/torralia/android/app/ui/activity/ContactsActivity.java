/*
 * Lists the contacts stored through DatabaseManager in a SwipeListView and lets the user add one
 * from the system contact picker or remove one by swiping. The add button starts the picker;
 * onActivityResult turns the returned URI into a contact id, loads the contact with
 * Utils.getContact, rejects invalid ones and phone numbers already stored, and stores the rest.
 * Removal goes through the adapter's OnContactRemoveListener, which deletes by phone number. Each
 * successful change ends in update(), which reloads the whole list from the database.
 */
package com.torralia.android.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.torralia.android.app.R;
import com.torralia.android.app.adapter.ContactsAdapter;
import com.torralia.android.app.database.DatabaseManager;
import com.torralia.android.app.helper.OnContactRemoveListener;
import com.torralia.android.app.model.Contact;
import com.torralia.android.app.utility.L;
import com.torralia.android.app.utility.MessageUtils;
import com.torralia.android.app.utility.Utils;

import java.util.List;

public class ContactsActivity extends BaseActivity {

    private static final String TAG = ContactsActivity.class.getSimpleName();

    private static final int DEFAULT_PADDING = 16;

    private static final int DELETE_BUTTON_WIDTH = 56;

    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private final int REQUEST_PICK_CONTACT = 4935;

    private Button mButtonAdd;

    private SwipeListView mList;

    private TextView mTextNoContacts;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        initWidgets();
        setWidgets();
        setListeners();
        update();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_contacts;
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // A different code, a non-OK result, a missing URI or an empty contact id all end here
        // without any message.
        if ( requestCode == REQUEST_PICK_CONTACT ) {
            if ( resultCode == RESULT_OK ) {
                Uri uri = data.getData();

                if ( uri != null ) {
                    L.info( TAG, String.format( "Uri: %s", uri.getPath() ) );
                    boolean isValid = true;

                    String contactId;
                    // Before KITKAT the id comes from Utils.getContactIdOldApi; from KITKAT on it
                    // is the URI's last path segment.
                    if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
                        contactId = Utils.getContactIdOldApi( uri );
                    } else {
                        contactId = uri.getLastPathSegment();
                    }

                    if ( !TextUtils.isEmpty( contactId ) ) {
                        Contact contact = Utils.getContact( this, contactId );
                        // A null contact and a contact failing isValid() both lead to the same
                        // not-valid message.
                        if ( contact == null || !contact.isValid() ) {
                            isValid = false;
                        }

                        if ( !isValid ) {
                            MessageUtils.showMessage( Utils.getString( R.string.message_not_valid_contact ) );
                        } else {
                            // Check if Contact already created
                            boolean isStored = DatabaseManager.isContactStored( this, contact.getPhoneNumber() );
                            // Duplicates are matched by phone number only.
                            if ( isStored ) {
                                MessageUtils.showMessage( Utils.getString( R.string.message_contact_is_stored ) );
                            } else {
                                // Add new Contact
                                if ( DatabaseManager.addContact( this, contact ) ) {
                                    L.debug( TAG, "Contact was added successfully into database" );
                                    update();
                                } else {
                                    // A failed insert is only logged; the list is not refreshed
                                    // and the user sees no message.
                                    L.error( TAG, "Unable to add Contact into database" );
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void initWidgets() {
        mButtonAdd = ( Button )findViewById( R.id.button_add );
        mList = ( SwipeListView )findViewById( R.id.list_contacts );
        mTextNoContacts = ( TextView )findViewById( R.id.text_no_contacts );
    }

    private void setWidgets() {
        // Offset is the display width minus Utils.toPx(56 + 16 = 72), which is the delete button
        // width plus padding.
        mList.setOffsetLeft( Utils.getDisplayWidth() - Utils.toPx( DELETE_BUTTON_WIDTH + DEFAULT_PADDING ) );
        // The adapter has to be set here, before update() runs in onCreate, because update() casts
        // mList's adapter to ContactsAdapter.
        mList.setAdapter( new ContactsAdapter( this, new OnContactRemoveListener() {
            @Override
            public void onContactRemove( String phone ) {
                // The list is refreshed only when the delete succeeded.
                if ( DatabaseManager.deleteContact( ContactsActivity.this, phone ) ) {
                    update();
                }
            }
        } ) );
    }

    private void setListeners() {
        mButtonAdd.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                Intent i = new Intent( Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI );
                startActivityForResult( i, REQUEST_PICK_CONTACT );
            }
        } );
    }

    private void update() {
        // Reloads the full list, passes it to the adapter, closes any rows left swiped open, then
        // switches between the list and the empty text.
        List<Contact> list = DatabaseManager.getContacts( this );
        ( ( ContactsAdapter )mList.getAdapter() ).update( list );
        mList.closeOpenedItems();
        updateVisibility( list.size() );
    }

    private void updateVisibility( int length ) {
        // Example: a length of 0 hides the list and shows the no-contacts text; any positive
        // length does the reverse.
        mList.setVisibility( length > 0 ? View.VISIBLE : View.GONE );
        mTextNoContacts.setVisibility( length > 0 ? View.GONE : View.VISIBLE );
    }
}
