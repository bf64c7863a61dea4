// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.location.model;

import com.quickblox.users.model.QBUser;

/**
 * A user's position. The server sets the user id, the user and the status it answers with.
 */
public class QBLocation {

    private Integer id;
    private final double latitude;
    private final double longitude;
    private Integer userId;
    private QBUser user;
    private String status;

    public QBLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public QBUser getUser() {
        return user;
    }

    public void setUser(QBUser user) {
        this.user = user;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
