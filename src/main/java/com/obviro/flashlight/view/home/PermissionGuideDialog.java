/*
 * An alert dialog holding the permission guide message and one positive button, which only closes
 * it, so any follow-up work belongs in a dismiss listener.
 */
package com.obviro.flashlight.view.home;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.obviro.flashlight.R;

public class PermissionGuideDialog extends AlertDialog {

    public PermissionGuideDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.permission_guide_message));
        // The cast selects the setButton overload that takes a click listener, which a bare null
        // would leave ambiguous.
        setButton(BUTTON_POSITIVE, context.getString(R.string.permission_guide_ok), (DialogInterface.OnClickListener) null);
    }
}
