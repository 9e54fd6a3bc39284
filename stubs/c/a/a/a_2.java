/*
 * Stand-in for a minified rate-this-app library (c.a.a.a): j(days) and m(launches) set when to
 * ask; n() counts a launch and, past both thresholds, offers to open the app's store page.
 */
package c.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class a_2 {

    private final Context context;
    private final SharedPreferences prefs;
    private int days, launches;

    public a_2(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("rate_prompt", Context.MODE_PRIVATE);
    }

    public a_2 j(int days) {
        this.days = days;
        return this;
    }

    public a_2 m(int launches) {
        this.launches = launches;
        return this;
    }

    public void n() {
        long now = System.currentTimeMillis();
        long first = prefs.getLong("first", now);
        int count = prefs.getInt("count", 0) + 1;
        prefs.edit().putLong("first", first).putInt("count", count).apply();
        if (prefs.getBoolean("done", false) || count < launches || now - first < days * 86400000L) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("done", true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
