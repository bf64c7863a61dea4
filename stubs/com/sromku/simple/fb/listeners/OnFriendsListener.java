// Stand-in of Simple Facebook sign-in
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

import java.util.List;

public abstract class OnFriendsListener {

    public void onComplete(List<Profile> response) {
    }

    public void onFail(String reason) {
    }
}
