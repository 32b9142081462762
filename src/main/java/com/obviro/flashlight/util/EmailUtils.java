/*
 * Opens an e-mail composer addressed to the given address through a mailto SENDTO intent; when no
 * app can handle it, the failure is only logged and nothing is shown to the user.
 */
package com.obviro.flashlight.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class EmailUtils {

    public static void sendEmail(Context context, String address) {
        try {
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
        } catch (ActivityNotFoundException e) {
            Log.w("EmailUtils", "no e-mail app", e);
        }
    }
}
