// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.chat;

public abstract class QBChat {
}
