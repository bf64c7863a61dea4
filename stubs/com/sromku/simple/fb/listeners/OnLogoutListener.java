// Stand-in of Simple Facebook sign-in
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {

    void onLogout();
}
