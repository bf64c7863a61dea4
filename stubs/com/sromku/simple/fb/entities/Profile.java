// Stand-in of Simple Facebook sign-in
package com.sromku.simple.fb.entities;

/**
 * A Facebook account. The constructor is the host's part: it describes the device's account and
 * its friends.
 */
public class Profile {

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
