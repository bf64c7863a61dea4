// Replacement of the QuickBlox SDK and its server, in memory in the app's process
package com.quickblox.core.request;

/**
 * Paging of a user query; the app asks with the defaults (everything).
 */
public class QBPagedRequestBuilder {
}
