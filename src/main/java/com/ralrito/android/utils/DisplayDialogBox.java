/*
 * Builds and shows AlertDialogs from a Context, with text given as a resource id, a plain string,
 * a string plus a suffix, or a format string. All dialogs can be dismissed with the back key. The
 * showDialog variants have a single OK button that only closes the dialog, while the confirm
 * variants pass the OK, and optionally Cancel, clicks to the caller's listeners.
 */
package com.ralrito.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralrito.android.R;

/**
 * Helpers to display simple alert dialogs.
 *
 */

public class DisplayDialogBox {

    /**
     * Shows the generic internal-error message from resources with an OK button.
     */
    public static void showDialog(Context context) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setMessage(context.getString(R.string.INTERNAL_ERROR));
        alertbox.setCancelable(true);
        // The listener is empty because AlertDialog already dismisses the dialog on a button
        // click, so OK does nothing more than close it.
        alertbox.setNegativeButton(context.getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alertbox.show();
    }

    public static void showDialog(Context context, String message) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setMessage(message);
        alertbox.setCancelable(true);
        alertbox.setNegativeButton(context.getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alertbox.show();
    }

    /**
     * The int is a string resource id that is resolved through the context, not a number to
     * display.
     */
    public static void showDialog(Context context, int message) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setMessage(context.getString(message));
        alertbox.setCancelable(true);
        alertbox.setNegativeButton(context.getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alertbox.show();
    }

    public static void showDialog(Context context, String message, String field_name) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        // Appends the field name directly with no separator, e.g. "Please fill in: " + "email"
        // gives "Please fill in: email", so the message must end with any spacing it needs.
        alertbox.setMessage(message + field_name);
        alertbox.setCancelable(true);
        alertbox.setNegativeButton(context.getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alertbox.show();
    }

    /**
     * The caller's listener runs on OK; pressing back closes the dialog without calling it.
     */
    public static void showDialogWithConfirm(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setMessage(message);
        alertbox.setCancelable(true);
        alertbox.setPositiveButton(context.getString(R.string.OK), onClickListener);
        alertbox.show();
    }

    /**
     * OK and Cancel each call their own listener, and a back-key dismissal calls neither of them.
     */
    public static void showDialogWithConfirmAndCancel(Context context, String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListenerCancel) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setMessage(message);
        alertbox.setCancelable(true);
        alertbox.setPositiveButton(context.getString(R.string.OK), onClickListener);
        alertbox.setNegativeButton(context.getString(R.string.CANCEL), onClickListenerCancel);
        alertbox.show();
    }

    public static void showUpgradeDialogWithConfirm(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        // The message is a format string that gets the app name as its first argument, e.g.
        // "Update %s now" becomes "Update " plus the app name plus " now". A message with more
        // specifiers than this one argument throws when it is formatted.
        alertbox.setMessage(String.format(message, context.getString(R.string.ICON_NAME_ANDROID)));
        alertbox.setCancelable(true);
        alertbox.setPositiveButton(context.getString(R.string.OK), onClickListener);
        alertbox.show();
    }
}
