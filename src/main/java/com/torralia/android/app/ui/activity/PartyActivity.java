/*
 * Lets the user pick, from their Facebook friends found in QuickBlox, the users who make up a
 * party, then opens TrackerMapActivity. The selection lives in mSelectedUsersToParty, keyed and
 * valued by QuickBlox user id, and is saved to preferences as a set of id strings under
 * "pref_users_to_party" on pause and when continuing to the map. restoreLastParty reads that set
 * back into both mLastParty and the live selection. Friend ids stored in preferences are looked up
 * through QBUsers, and the result fills the list adapter along with the restored party.
 */
package com.torralia.android.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torralia.android.app.R;
import com.torralia.android.app.adapter.QBUsersAdapter;
import com.torralia.android.app.utility.MessageUtils;
import com.torralia.android.app.utility.PrefsUtils;
import com.torralia.android.app.utility.Utils;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PartyActivity extends BaseActivity {

    private static final String TAG = PartyActivity.class.getSimpleName();

    private ListView mList;
    private Button mContinueToMap;
    private TextView mNoFriends;
    private QBUsersAdapter mAdapter;
    /**
     * Ids restored from preferences; handed to the adapter together with the loaded users.
     */
    private SparseIntArray mLastParty;

    /**
     * Id to the same id; a map is used so that checking the same user twice keeps one entry.
     */
    private Map<Integer, Integer> mSelectedUsersToParty = new HashMap<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_party;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidgets();
        setWidgets();

        // Restored before the user lookup starts, so the success callback gets the saved party.
        mLastParty = restoreLastParty();

        Set<String> ids = PrefsUtils.getStringSet("pref_fb_friends_ids");
        // With no saved friend ids, no request is made and the empty-state text replaces the list.
        if (ids != null && ids.size() > 0) {
            showLoading();
            loadQBUsers(new ArrayList<>(ids));
        } else {
            //No friends means there are no partners
            Utils.show(mNoFriends);
            Utils.hide(mList);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLastParty = restoreLastParty();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Save selected QuickBlox users when the activity is going to stop
        PrefsUtils.add("pref_users_to_party", getSelectedQBUsers());
    }

    private void initWidgets() {
        mList = (ListView) findViewById(R.id.list);
        mContinueToMap = (Button) findViewById(R.id.btn_continue_to_map);
        mNoFriends = (TextView) findViewById(R.id.text_no_friends);
    }

    private void setWidgets() {
        mAdapter = new QBUsersAdapter(this, new QBUsersAdapter.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(boolean isChecked, QBUser item) {
                if (isChecked) {
                    // Keyed by the QuickBlox user id, so unchecking removes that user wherever
                    // they were added from.
                    mSelectedUsersToParty.put(item.getId(), item.getId());
                } else {
                    mSelectedUsersToParty.remove(item.getId());
                }
            }
        });
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping anywhere on a row acts like tapping its checkbox, so the adapter's check
                // listener updates the selection.
                view.findViewById(R.id.checkbox).performClick();
            }
        });

        mContinueToMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Save selected QuickBlox users param in preferences and continue to map
                PrefsUtils.add("pref_users_to_party", getSelectedQBUsers());
                startActivity(new Intent(PartyActivity.this, TrackerMapActivity.class));
                // Finishing removes this screen from the back stack once the party is chosen.
                finish();
            }
        });
    }

    private SparseIntArray restoreLastParty() {
        SparseIntArray lastParty = new SparseIntArray();

        Set<String> currentParty = PrefsUtils.getStringSet("pref_users_to_party");
        for (String id : currentParty) {
            // Each stored string must be a decimal id or parseInt throws a NumberFormatException;
            // for example {"12", "7"} gives entries 12 and 7.
            int partner = Integer.parseInt(id);
            lastParty.put(partner, partner);
            // Restored ids are added to the live selection but existing ones are never removed
            // here, so it keeps everything already selected.
            mSelectedUsersToParty.put(partner, partner);
        }

        return lastParty;
    }

    private Set<String> getSelectedQBUsers() {
        Set<String> items = new HashSet<>();

        for (Integer user_id : mSelectedUsersToParty.keySet()) {
            // Converted back to strings because preferences store the party as a string set.
            items.add(Integer.toString(user_id));
        }

        return items;
    }

    /**
     * Loads QBUsers by using the given Facebook ids
     */
    private void loadQBUsers(List<String> facebookIds) {
        QBUsers.getUsersByFacebookId(facebookIds, new QBPagedRequestBuilder(), new QBEntityCallbackImpl<ArrayList<QBUser>>() {
            @Override
            public void onSuccess(ArrayList<QBUser> qbUsers, Bundle bundle) {
                super.onSuccess(qbUsers, bundle);
                // The loading indicator is hidden on both success and error.
                hideLoading();
                mAdapter.update(qbUsers, mLastParty);
            }

            @Override
            public void onError(List<String> strings) {
                super.onError(strings);
                hideLoading();
                Utils.hide(mList);
                // On error the list is hidden and a network error message is shown, with no retry.
                MessageUtils.showMessage(Utils.getString(R.string.msg_network_error));
            }
        });
    }
}
