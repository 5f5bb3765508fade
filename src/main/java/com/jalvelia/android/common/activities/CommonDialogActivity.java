package com.jalvelia.android.common.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvelia.android.newproducts.R;

/**
 * Base activity for the phone screens with shared dialog helpers (the phone twin of
 * CommonDialogActivityTablet). The static displayDialogWithConfirm needs only a Context, so any
 * screen can call it without extending this class. The views put in a dialog are inflated with the
 * dialog's context, so their text follows the dialog's theme.
 */
public class CommonDialogActivity extends FragmentActivity {

    private static final String TAG = "CommonDialogActivity";

    /**
     * Loading dialog the screens show and dismiss around their requests; built in onCreate.
     */
    public AlertDialog waitingDialog;

    /**
     * This activity, for the dialogs the screens open from their tasks.
     */
    public Activity activity;

    /**
     * Opens this app's store listing (the way out of the mandatory-upgrade dialog).
     */
    public DialogInterface.OnClickListener goToAndroidMarket = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            Log.w(TAG, "GO TO ANDROID MARKET");
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    };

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
        activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View loadDialog = LayoutInflater.from(builder.getContext()).inflate(R.layout.loading, null);
        waitingDialog = builder.setView(loadDialog).setCancelable(false).create();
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
     * Display an alert dialog with confirmation
     *
     * @param context     context
     * @param id_message  text key message
     * @param id_ok_label text key ok label
     */
    public static void displayDialogWithConfirm(Context context, int id_message, int id_ok_label, OnClickListener onPosClickListener) {
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        alertbox.setMessage(context.getString(id_message));
        alertbox.setCancelable(true);
        // OK button
        alertbox.setPositiveButton(context.getString(id_ok_label), onPosClickListener);
        // Display the AlertDialog
        alertbox.show();
    }

    public void displayDialogClearHistory(Context context, int id_ok_label, int id_cancel_label
            , OnClickListener onPosClickListener, OnClickListener onNegativeListener) {

        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(alertbox.getContext());
        View alertDialogView = factory.inflate(R.layout.clear_history_dialog, null);
        View titleView = factory.inflate(R.layout.clear_history_title, null);
        alertbox.setCustomTitle(titleView);
        alertbox.setView(alertDialogView);

        alertbox.setPositiveButton(context.getString(id_ok_label), onPosClickListener);
        alertbox.setNegativeButton(context.getString(id_cancel_label), onNegativeListener);
        // Display the AlertDialog
        alertbox.show();
    }

}
