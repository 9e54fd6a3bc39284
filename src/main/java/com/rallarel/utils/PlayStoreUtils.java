package com.rallarel.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlayStoreUtils {

    /** Opens the store page of packageName; throws ActivityNotFoundException if no store app is there. */
    public static void openPlayStore(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
