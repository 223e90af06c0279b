// Stand-in for the platform's app management (com.mathworks.appmanagement), written from its callers.
package com.mathworks.appmanagement;

/** Gives the app management service. */
public class AppManagementApiBuilder {
    private static final AppManagementApi sApi = new AppManagementApi();

    public static AppManagementApi getAppManagementApi() {
        return sApi;
    }
}
