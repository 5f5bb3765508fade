package com.ralrito.android.view.tablet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrito.android.R;

/**
 * Base activity for the tablet screens with shared dialog helpers. The static helpers need only a
 * Context, so any screen can call them without extending this class.
 */
public class CommonDialogActivityTablet extends FragmentActivity {

    private static final String TAG = "CommonDialogActivityTablet";

    // Dialog ID:
    public static final int DIALOG_LOADING_ID = 1;
    /**
     * Loading dialog built from the R.layout.loading view instead of a ProgressDialog.
     */
    public static final int DIALOG_LOADING_ID_RTL = 2;
    /**
     * onCreateDialog has no case for this id, so showDialog(CLEAR_HISTORY) falls through to super.
     */
    public static final int CLEAR_HISTORY = 3;

    /**
     * Holds whichever loading dialog onCreateDialog built last. ProgressDialog extends
     * AlertDialog, so both loading cases fit this field.
     */
    public AlertDialog waitingDialog;
    public Dialog waitDialog;

    public CommonDialogActivityTablet() {
    }

    // ---------------------------------------------------------------------------------------------
    // Lifecycle Methods
    // ---------------------------------------------------------------------------------------------

    /**
     * Initialize the activity.
     *
     * @param savedInstanceState Data saved when last active.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Display an alert dialog
     *
     * @param context context
     */
    public static void displayDialog(Context context) {
        // Static variant with fixed, non-localized text. It only needs a Context to build the
        // dialog.
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setMessage("Method unauthorized");
        alertbox.setCancelable(true);
        // OK button
        alertbox.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        // Display the AlertDialog
        alertbox.show();
    }

    /**
     * Display an alert dialog
     *
     * @param context     context
     * @param id_message  text key message
     * @param id_ok_label text key ok label
     */
    public void displayDialog(Context context, int id_message, int id_ok_label) {
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        // Both ids must be string resources, or getString throws Resources.NotFoundException.
        alertbox.setMessage(context.getString(id_message));
        alertbox.setCancelable(true);
        // OK button
        alertbox.setNegativeButton(context.getResources().getString(id_ok_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        // Display the AlertDialog
        alertbox.show();
    }

    /**
     * Display an alert dialog
     *
     * @param context       context
     * @param id_message    text key message
     * @param field_message text key appended to the message
     * @param id_ok_label   text key ok label
     */
    public static void displayDialog(Context context, int id_message, int field_message, int id_ok_label) {
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        // The two strings are joined with no separator: "Missing: " + "Email" gives "Missing:
        // Email". Any spacing must be in the resources.
        alertbox.setMessage(context.getString(id_message) + context.getString(field_message));
        alertbox.setCancelable(true);
        // OK button
        alertbox.setNegativeButton(context.getString(id_ok_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        // Display the AlertDialog
        alertbox.show();
    }

    /**
     * Display an alert dialog with confirmation
     *
     * @param context     context
     * @param id_message  text key message
     * @param id_ok_label text key ok label
     */
    public static void displayDialogWithConfirm(Context context, int id_message, int id_ok_label, OnClickListener onPosClickListener) {
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setMessage(context.getString(id_message));
        // Back or an outside touch dismisses the dialog without calling onPosClickListener.
        alertbox.setCancelable(true);
        // OK button
        alertbox.setPositiveButton(context.getString(id_ok_label), onPosClickListener);
        // Display the AlertDialog
        alertbox.show();
    }

    /**
     * Display an alert dialog with confirmation
     *
     * @param context     context
     * @param message     String
     * @param id_ok_label text key ok
     */
    public static void displayDialogWithConfirm(Context context, String message, int id_ok_label, OnClickListener onPosClickListener) {
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setMessage(message);
        alertbox.setCancelable(true);
        // OK button
        alertbox.setPositiveButton(context.getString(id_ok_label), onPosClickListener);
        // Display the AlertDialog
        alertbox.show();
    }

    /**
     * @param context             context
     * @param id_message          text key message
     * @param id_ok_label         text key ok
     * @param id_cancel_label     text key cancel
     */
    public static void displayDialogWithConfirmAndCancel(Context context, int id_message, int id_ok_label,
                                                         int id_cancel_label, OnClickListener onPosClickListener, OnClickListener onNegativeListener) {
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setMessage(context.getString(id_message));
        alertbox.setCancelable(true);
        // OK button
        alertbox.setPositiveButton(context.getString(id_ok_label), onPosClickListener);
        // Either listener may be null. The button then only dismisses the dialog.
        alertbox.setNegativeButton(context.getString(id_cancel_label), onNegativeListener);
        // Display the AlertDialog
        alertbox.show();
    }

    /**
     * @param context             context
     * @param message             String
     * @param id_ok_label         text key ok
     * @param id_cancel_label     text key cancel
     */
    public static void displayDialogWithConfirmAndCancel(Context context, String message, int id_ok_label,
                                                         int id_cancel_label, OnClickListener onPosClickListener, OnClickListener onNegativeListener) {
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setMessage(message);
        alertbox.setCancelable(true);
        // OK button
        alertbox.setPositiveButton(context.getString(id_ok_label), onPosClickListener);
        alertbox.setNegativeButton(context.getString(id_cancel_label), onNegativeListener);
        // Display the AlertDialog
        alertbox.show();
    }

    /**
     * Create a dialog.
     *
     * @param id Identifier of the dialog.
     *
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this once per id and keeps the result until removeDialog, so the fields
        // below are set only when a dialog is first built.
        Dialog ret = null;

        // The views use the application context, but each dialog is built with this activity,
        // because a dialog needs the activity's window.
        LayoutInflater factory = LayoutInflater.from(getApplicationContext());
        View loadDialog;

        switch (id) {
        case DIALOG_LOADING_ID:
            this.waitingDialog = new ProgressDialog(this);
            this.waitingDialog.setMessage("Loading");
            this.waitingDialog.setCancelable(true);
            ret = this.waitingDialog;
            break;
        case DIALOG_LOADING_ID_RTL:
            // Inflated with no parent, so the dialog's setView supplies the layout params.
            loadDialog = factory.inflate(R.layout.loading, null);
            this.waitingDialog = new AlertDialog.Builder(this).setView(loadDialog).create();
            ret = this.waitingDialog;
            break;
        default:
            // Unknown ids, including CLEAR_HISTORY, get the default result from super.
            ret = super.onCreateDialog(id);
            break;
        }

        return ret;
    }

    public void displayDialogClearHistory(Context context, int id_ok_label, int id_cancel_label
            , OnClickListener onPosClickListener, OnClickListener onNegativeListener) {

        LayoutInflater factory = LayoutInflater.from(getApplicationContext());
        View alertDialogView = factory.inflate(R.layout.clear_history_dialog, null);
        View titleView = factory.inflate(R.layout.clear_history_title, null);
        // Cancelable is not set, so the builder default applies.
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setCustomTitle(titleView);
        alertbox.setView(alertDialogView);

        alertbox.setPositiveButton(context.getString(id_ok_label), onPosClickListener);
        alertbox.setNegativeButton(context.getString(id_cancel_label), onNegativeListener);
        // Display the AlertDialog
        alertbox.show();
    }

    public void displayDialogClearHistory_rtl(Context context, int id_ok_label, int id_cancel_label
            , OnClickListener onPosClickListener, OnClickListener onNegativeListener) {

        LayoutInflater factory = LayoutInflater.from(getApplicationContext());
        View alertDialogView = factory.inflate(R.layout.clear_history_dialog_rtl, null);
        View titleView = factory.inflate(R.layout.clear_history_title_rtl, null);
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setCustomTitle(titleView);
        alertbox.setView(alertDialogView);
        // Buttons are swapped for right-to-left layouts
        alertbox.setPositiveButton(context.getString(id_cancel_label), onNegativeListener);
        alertbox.setNegativeButton(context.getString(id_ok_label), onPosClickListener);

        // Display the AlertDialog
        alertbox.show();
    }

}
