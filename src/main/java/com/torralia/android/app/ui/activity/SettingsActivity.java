/*
 * Settings screen with two buttons that open InfoActivity and ContactsActivity. A toggle stores
 * whether tracking is on under "pref_tracker_enabled" and starts or stops GPSTrackerService to
 * match. The toggle shows the saved value when the screen opens, and each later change updates the
 * preference before acting on the service.
 */
package com.torralia.android.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.torralia.android.app.R;
import com.torralia.android.app.service.GPSTrackerService;
import com.torralia.android.app.utility.L;
import com.torralia.android.app.utility.PrefsUtils;
import com.torralia.android.app.utility.Utils;

public class SettingsActivity extends BaseActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    //region Private members
    private Button mButtonInfo;
    private Button mButtonContacts;
    private ToggleButton mToggleTracker;
    //endregion

    //region Protected methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWidgets();
        setWidgets();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_settings;
    }
    //endregion

    //region Private methods
    private void initWidgets() {
        mButtonInfo = (Button)findViewById(R.id.button_info);
        mButtonContacts = (Button)findViewById(R.id.button_contacts);
        mToggleTracker = (ToggleButton)findViewById(R.id.toggle_tracker);
    }

    private void setWidgets() {
        mButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startActivity(SettingsActivity.this, InfoActivity.class);
            }
        });

        mButtonContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startActivity(SettingsActivity.this, ContactsActivity.class);
            }
        });

        // The saved state is applied before the listener is attached, so restoring it does not
        // rewrite the preference or start or stop the service.
        mToggleTracker.setChecked(PrefsUtils.get("pref_tracker_enabled"));
        mToggleTracker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saving first means the stored flag already holds the new state by the time the
                // service is started or stopped.
                PrefsUtils.add("pref_tracker_enabled", isChecked);
                if (!isChecked) {
                    L.debug(TAG, "GPSTrackerService wil be stopped");
                    // Stopping a service that is not running does nothing, so switching the toggle
                    // off is harmless even if the service has already stopped.
                    stopService(new Intent(SettingsActivity.this, GPSTrackerService.class));
                }
                else {
                    L.debug(TAG, "GPSTrackerService wil be started");
                    startService(new Intent(SettingsActivity.this, GPSTrackerService.class));
                }
            }
        });
    }
    //endregion
}
