/* Stand-in for the app store's answer to an update query (see AppUpdateManager). */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int mUpdateAvailability;
    private final int mInstallStatus;

    AppUpdateInfo(int updateAvailability, int installStatus) {
        mUpdateAvailability = updateAvailability;
        mInstallStatus = installStatus;
    }

    public int updateAvailability() {
        return mUpdateAvailability;
    }

    public int installStatus() {
        return mInstallStatus;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
