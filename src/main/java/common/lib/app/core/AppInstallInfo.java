/*
 * Reads this package's first install time from the package manager through the application; if the
 * package cannot be found, it returns the current time, so the app counts as just installed.
 */
package common.lib.app.core;

import android.content.pm.PackageManager;

import com.obviro.flashlight.FlashlightApp;

public class AppInstallInfo {

    public static long getInstallTime() {
        FlashlightApp app = FlashlightApp.getApp();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return System.currentTimeMillis();
        }
    }
}
