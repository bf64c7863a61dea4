/*
 * Drives the tracker screen under Robolectric through its login and logout buttons and checks what
 * each leaves behind in preferences, the chat service, the push subscriptions and the started or
 * stopped GPS tracker service. setUp prepares Host with a device id and a Facebook account whose
 * one friend has id 20, then builds a fresh activity for each test. The subscriptions and
 * assertTracker helpers read back server and service state after Host has run the queued
 * callbacks. loginChainAndLogout depends on its order: the QuickBlox session must exist before the
 * Facebook button is pressed, and logout is checked against the token saved at login.
 */
package com.torralia.android.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.messages.QBMessages;
import com.quickblox.messages.model.QBSubscription;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.torralia.android.app.Host;
import com.torralia.android.app.R;
import com.torralia.android.app.service.GPSTrackerService;
import com.torralia.android.app.utility.GcmUtils;
import com.torralia.android.app.utility.PrefsUtils;
import com.torralia.android.app.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerActivityTest {

    private TrackerActivity tracker;

    @Before
    public void setUp() {
        Host.prepare();
        Host.imei("356938035643809");
        // The account's single friend, id "20", is what must later appear as the only entry in
        // pref_fb_friends_ids.
        Host.facebookAccount("10", "Ann Hunter", new Profile("20", "Bob"));
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test clicks them.
        tracker = Robolectric.buildActivity(TrackerActivity.class).setup().get();
    }

    /**
     * The callback only fills the list when Host.idle runs the queued request, and onFailure is
     * not overridden, so a failed request returns an empty list.
     */
    private static List<QBSubscription> subscriptions() {
        final List<QBSubscription> result = new ArrayList<>();
        QBMessages.getSubscriptions(new QBEntityCallbackImpl<ArrayList<QBSubscription>>() {
            @Override
            public void onSuccess(ArrayList<QBSubscription> subscriptions, Bundle params) {
                result.addAll(subscriptions);
            }
        });
        Host.idle();
        return result;
    }

    /**
     * Skips any other services in the queue until GPSTrackerService turns up; if it never does,
     * the queue runs out, the next call returns null and the loop ends in a NullPointerException,
     * not an assertion message.
     */
    private void assertTracker(boolean started) {
        Intent intent;
        do {
            intent = started ? shadowOf(tracker).getNextStartedService() : shadowOf(tracker).getNextStoppedService();
        } while (!intent.getComponent().getClassName().equals(GPSTrackerService.class.getName()));
    }

    @Test
    public void loginChainAndLogout() {
        // Continuing without login must open the map directly.
        tracker.findViewById(R.id.btn_continue_without_login).performClick();
        assertEquals(TrackerMapActivity.class.getName(), shadowOf(tracker).getNextStartedActivity().getComponent().getClassName());

        // The session is created before the Facebook click because the sign-in that follows the
        // Facebook login needs it; failedSignInLeavesNoLogin leaves it out to get the failure.
        Host.quickBloxSession();
        tracker.findViewById(R.id.btn_login_facebook).performClick();
        // Keeps running queued work until exactly one push subscription exists, the last effect of
        // the login chain that is awaited here.
        Host.idleUntil(() -> subscriptions().size() == 1);
        assertEquals("Ann Hunter", ((TextView) tracker.findViewById(R.id.text_user)).getText().toString());
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.layout_tracker_logged_in).getVisibility());
        assertEquals(Collections.singleton("20"), PrefsUtils.getStringSet("pref_fb_friends_ids"));
        assertTrue(QBChatService.getInstance().isLoggedIn());
        assertTrue(GcmUtils.isDeviceRegistered());
        assertEquals(Utils.getDeviceId(), subscriptions().get(0).getDevice().getId());
        assertTracker(true);

        // Read before logout because logout removes pref_fb_token, and the old value is needed to
        // check that the Facebook account under it is gone.
        String facebookToken = PrefsUtils.getString("pref_fb_token");
        tracker.findViewById(R.id.btn_logout).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.layout_tracker_not_logged_in).getVisibility());
        assertTracker(false);
        assertFalse(QBChatService.isInitialized());
        assertTrue(subscriptions().isEmpty());
        assertNull(SimpleFacebook.getAccount(facebookToken));
        assertFalse(PrefsUtils.contains("pref_logged_in"));
        assertFalse(PrefsUtils.contains("pref_fb_token"));
    }

    @Test
    public void failedSignInLeavesNoLogin() {
        // No QuickBlox session: the sign-in after Facebook login and friends fails.
        tracker.findViewById(R.id.btn_login_facebook).performClick();
        // Idling delivers the failed sign-in, which must show the network error toast and keep
        // nothing of the Facebook login in preferences.
        Host.idle();
        assertEquals(Utils.getString(R.string.msg_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.layout_tracker_not_logged_in).getVisibility());
        assertFalse(PrefsUtils.contains("pref_fb_token"));
        assertFalse(PrefsUtils.contains("pref_fb_friends_ids"));
    }
}
