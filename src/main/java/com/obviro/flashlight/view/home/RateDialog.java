/*
 * Builds and shows a new two-button dialog on each call. AlertDialog needs an activity context to
 * show, and the flag is written through PreferencesManager's shared file, so other screens read
 * the same value.
 */
package com.obviro.flashlight.view.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.aube.app_base.logic.PreferencesManager;
import com.obviro.flashlight.R;

/** Asks the user to rate the app: rating opens the store page and is remembered; "later" only closes. */
public class RateDialog {

    public static void show(final Context context, int from) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.about_rate_us)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Written before the activity starts, so the flag is set even if no app
                        // can open the page and startActivity throws.
                        new PreferencesManager(context).getBoolean("PK_RATE_ALREADY").set(true);
                        // No NEW_TASK flag is added, so this start also relies on the context
                        // being an activity.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.example.app")));
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }
}
