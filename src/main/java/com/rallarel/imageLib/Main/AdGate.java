/*
 * Compares the package's first install time with the current clock.
 */
package com.rallarel.imageLib.Main;

import android.content.Context;
import android.content.pm.PackageManager;

/** Decides whether ads may be requested: not before the given days since install. */
public class AdGate {

    public boolean canShowAd(Context context, int daysAfterInstall) {
        try {
            long installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // 86400000 is the number of milliseconds in a day, and the L suffix makes the product
            // a long, so large day counts don't overflow an int. Zero days allows ads at once.
            return System.currentTimeMillis() - installed >= daysAfterInstall * 86400000L;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, no ads.
            return false;
        }
    }
}
