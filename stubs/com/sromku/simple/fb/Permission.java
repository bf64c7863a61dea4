// Stand-in of Simple Facebook sign-in
package com.sromku.simple.fb;

public enum Permission {
    PUBLIC_PROFILE,
    USER_FRIENDS
}
