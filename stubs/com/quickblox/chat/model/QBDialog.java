// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.chat.model;

public class QBDialog {

    private String name;
    private QBDialogType type;
    private String roomJid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QBDialogType getType() {
        return type;
    }

    public void setType(QBDialogType type) {
        this.type = type;
    }

    public String getRoomJid() {
        return roomJid;
    }

    /** Given by the server when the dialog is created. */
    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }
}
