// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.users.model;

public class QBUser {

    private final Integer id;
    private String fullName;
    private String login;
    private String password;

    /**
     * Only construction by id here; the QuickBlox QBUser also has a no-argument and a
     * login-and-password constructor.
     */
    public QBUser(int id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
