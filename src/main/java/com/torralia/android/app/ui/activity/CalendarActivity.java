/*
 * Shows two buttons, each opening WebActivity on a fixed page passed under the extra_url key. It
 * also holds an import path for a bundled calendar.ics asset: MyAsyncWorker shows loading, runs
 * importCalendar off the main thread to parse the asset with ical4j, adds each usable event
 * through CalendarUtils.addEvent, then reports the outcome and stores pref_calendar_imported on
 * success. openCalendar launches the calendar app directly or, if it is not installed, shows a
 * dialog that leads to its store listing. onPause cancels the worker and hides that dialog.
 */
package com.torralia.android.app.ui.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.torralia.android.app.R;
import com.torralia.android.app.utility.CalendarUtils;
import com.torralia.android.app.utility.DateUtils;
import com.torralia.android.app.utility.DialogUtils;
import com.torralia.android.app.utility.L;
import com.torralia.android.app.utility.MessageUtils;
import com.torralia.android.app.utility.PrefsUtils;
import com.torralia.android.app.utility.Utils;

import java.io.IOException;
import java.io.InputStream;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Property;

public class CalendarActivity extends BaseActivity {

    private static final String TAG = CalendarActivity.class.getSimpleName();

    /**
     * Package that openCalendar launches and whose store listing it opens.
     */
    private static final String GOOGLE_CALENDAR_PACKAGE = "com.google.android.calendar";

    /**
     * These names are compared exactly, with case, against ical4j's getName() results.
     */
    private static final String COMPONENT_EVENT = "VEVENT";

    private static final String PROPERTY_DTSTART = "DTSTART";
    private static final String PROPERTY_DTEND = "DTEND";
    private static final String PROPERTY_DESCRIPTION = "DESCRIPTION";
    private static final String PROPERTY_LOCATION = "LOCATION";
    private static final String PROPERTY_STATUS = "STATUS";
    private static final String PROPERTY_SUMMARY = "SUMMARY";

    private Button mButtonOpen;
    private Button mButtonImport;

    private Dialog mDialog;

    /**
     * onPause cancels the worker only when this is non-null.
     */
    private MyAsyncWorker mAsyncWorker;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        initWidgets();
        setWidgets();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_calendar;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(false) does not interrupt doInBackground, so importCalendar still runs to the
        // end; AsyncTask then skips onPostExecute, so no message is shown and the preference is
        // not written.
        if ( mAsyncWorker != null && !mAsyncWorker.isCancelled() ) {
            mAsyncWorker.cancel( false );
        }
        DialogUtils.hideDialog( mDialog );
    }

    private void initWidgets() {
        mButtonOpen = ( Button )findViewById( R.id.button_open );
        mButtonImport = ( Button )findViewById( R.id.button_import );
    }

    private void setWidgets() {
        mButtonOpen.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                L.debug( TAG, "Calendar will be opened" );
                Intent i = new Intent( CalendarActivity.this, WebActivity.class );
                // The two buttons differ only in the page they pass under extra_url.
                i.putExtra( "extra_url", "http://www.portal.state.pa.us/portal/server.pt?open=514&objID=576240&mode=2" );
                startActivity( i );
            }
        } );

        mButtonImport.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                L.debug( TAG, "Calendar will be imported" );
                Intent i = new Intent( CalendarActivity.this, WebActivity.class );
                i.putExtra( "extra_url", "http://www.portal.state.pa.us/portal/server.pt?open=514&objID=1550032&mode=2" );
                startActivity( i );
            }
        } );
    }

    private void openCalendar() {
        // Null when the package has no launch intent, such as when it is not installed.
        Intent intent = getPackageManager().getLaunchIntentForPackage( GOOGLE_CALENDAR_PACKAGE );
        if ( intent == null ) {
            // Kept in mDialog so that onPause can hide it.
            mDialog = DialogUtils.getCalendarDialog( this, new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    openCalendarOnGooglePlay( GOOGLE_CALENDAR_PACKAGE );
                }
            } );
            DialogUtils.showDialog( mDialog );
        } else {
            // Replaces the resolved component with an explicit activity inside that package.
            intent.setComponent( new ComponentName( GOOGLE_CALENDAR_PACKAGE, "com.android.calendar.LaunchActivity" ) );
            startActivity( intent );
        }
    }

    private void openCalendarOnGooglePlay( String package_name ) {
        Uri uri = Uri.parse( "market://details?id=" + package_name );

        try {
            // A market URI needs a store app to handle it; without one ActivityNotFoundException
            // is thrown and the web listing is opened instead.
            startActivity( new Intent( Intent.ACTION_VIEW, uri ) );
        } catch ( ActivityNotFoundException anfe ) {
            Uri alternative_uri = Uri.parse( "http://play.google.com/store/apps/details?id=" + package_name );
            startActivity( new Intent( Intent.ACTION_VIEW, alternative_uri ) );
        }
    }

    /**
     * importCalendar runs on a background thread, while the loading and result steps around it run
     * on the main thread.
     */
    private class MyAsyncWorker extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected Boolean doInBackground( Void... voids ) {
            return importCalendar();
        }

        @Override
        protected void onPostExecute( Boolean aBoolean ) {
            // The Boolean is never null, since importCalendar returns a primitive.
            hideLoading();
            if ( aBoolean ) {
                MessageUtils.showMessage( Utils.getString( R.string.text_calendar_imported ) );
                PrefsUtils.add( "pref_calendar_imported", true );
            } else {
                MessageUtils.showMessage( Utils.getString( R.string.text_calendar_import_error ) );
            }
        }
    }

    private boolean importCalendar() {
        // Stays true unless reading or parsing throws; events added before an exception stay
        // added.
        boolean result = true;

        try {
            InputStream is = getAssets().open( "calendar.ics" );

            CalendarBuilder builder = new CalendarBuilder();
            Calendar calendar = builder.build( is );

            for ( Object co : calendar.getComponents() ) {
                Component component = ( Component )co;

                L.debug( TAG, String.format( "Component: %s", component.getName() ) );

                // Only VEVENT components become events; all other components are just logged.
                if ( component.getName().equals( COMPONENT_EVENT ) ) {

                    // A property missing from the event leaves its field empty.
                    String dtstart = "";
                    String dtend = "";
                    String description = "";
                    String location = "";
                    String status = "";
                    String summary = "";

                    for ( Object po : component.getProperties() ) {
                        Property property = ( Property )po;

                        String name = property.getName();
                        String value = property.getValue();

                        L.debug( TAG, String.format( "Property Name: %s Value: %s",
                                name, value ) );

                        // When a property name appears more than once, the last value wins.
                        if ( name.equals( PROPERTY_DTSTART ) ) {
                            dtstart = value;
                        }

                        if ( name.equals( PROPERTY_DTEND ) ) {
                            dtend = value;
                        }

                        if ( name.equals( PROPERTY_DESCRIPTION ) ) {
                            description = value;
                        }

                        if ( name.equals( PROPERTY_LOCATION ) ) {
                            location = value;
                        }

                        if ( name.equals( PROPERTY_STATUS ) ) {
                            status = value;
                        }

                        if ( name.equals( PROPERTY_SUMMARY ) ) {
                            summary = value;
                        }
                    }

                    // If either value is -1, the check below skips the event.
                    long startMillis = DateUtils.getCalendarTime( dtstart );
                    long endMillis = DateUtils.getCalendarTime( dtend );

                    // Use the start of the description as title when the event has none
                    if ( TextUtils.isEmpty( summary ) && !TextUtils.isEmpty( description ) ) {
                        // Example: a 30-character description gives a title of its first 21
                        // characters, because substring ends at LEN_TITLE + 1; a description of 20
                        // characters or fewer is used whole.
                        int LEN_TITLE = 20;
                        if ( description.length() > LEN_TITLE ) {
                            summary = description.substring( 0, LEN_TITLE + 1 );
                        } else {
                            summary = description;
                        }
                    }

                    if ( startMillis != -1 && endMillis != -1 ) {
                        CalendarUtils.addEvent( summary, status, description, location, startMillis, endMillis );
                    }
                }
            }
        } catch ( IOException | ParserException e ) {
            // A read or parse failure is only printed; the caller gets false and shows the error
            // message.
            e.printStackTrace();
            result = false;
        }

        return result;
    }
}
