/*
 * Takes an email address, subject and message from the contact form, sends them to the server in a
 * background task, and reports the outcome in a dialog. The send button's listener checks the
 * form, fills a ComSendSupportEmail and hands it to SendSupportEmailTask. That task shows the
 * waiting dialog, sends the request off the main thread, and reads the response back on the main
 * thread, where each failure type gets its own dialog. The subject and message are cleared only on
 * success, and the email field keeps its text in every case.
 */
package com.ralrito.android.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.newproducts.common.comobjects.ComSendSupportEmail;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;

/**
 * The contact screen, opened from About: the email, subject and message typed here are sent to
 * the support team through contact_us/send_email/.
 */
public class Support extends MenuActivity {

    private static final String TAG = "Support";

    /**
     * The application object; every ComSendSupportEmail is built from it.
     */
    private CJGlobal cjGlobal;
    private EditText email;
    private EditText subject;
    private EditText message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.support);
        selectRowMenu(-1);

        cjGlobal = (CJGlobal) getApplication();

        ((TextView) findViewById(android.R.id.title)).setText(getString(R.string.ABOUT_APP_SUPPORT));

        email = (EditText) findViewById(R.id.email);
        subject = (EditText) findViewById(R.id.subject);
        message = (EditText) findViewById(R.id.message);

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a field holding only spaces count as empty, so "   " is rejected
                // like "". Only email and message are required; the subject may be blank.
                String emailText = email.getText().toString().trim();
                String messageText = message.getText().toString().trim();

                if (emailText.length() == 0 || messageText.length() == 0) {
                    displayDialog(Support.this, R.string.PLEASE_COMPLETE_ALL_FIELDS, R.string.OK);
                    return;
                }

                ComSendSupportEmail datas = new ComSendSupportEmail(cjGlobal);
                datas.getComBasicParameters().setEmail(emailText);
                datas.getComBasicParameters().setSubject(subject.getText().toString().trim());
                datas.getComBasicParameters().setMessage(messageText);
                // A new task is created on each tap, because an AsyncTask instance can be executed
                // only once.
                new SendSupportEmailTask().execute(datas);
            }
        });
    }

    /**
     * Sends the message, then tells the user it was sent or why it was not.
     */
    private class SendSupportEmailTask extends AsyncTask<ComSendSupportEmail, Void, ComSendSupportEmail> {

        @Override
        protected void onPreExecute() {
            try {
                // Any exception from showing the dialog is swallowed, so the request is still
                // sent.
                waitingDialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected ComSendSupportEmail doInBackground(ComSendSupportEmail... params) {
            // The request runs on the background thread. Its result, including any failure, is
            // examined only by readResponse in onPostExecute on the main thread.
            params[0].sendRequest(Support.this);
            return params[0];
        }

        @Override
        protected void onPostExecute(ComSendSupportEmail params) {
            try {
                waitingDialog.dismiss();
            } catch (Exception e) {

            }

            try {
                // readResponse is what raises the failures handled below. The success steps after
                // it run only when it returns normally.
                params.readResponse();
                Log.d(TAG, "[SEND_SUPPORT_EMAIL] " + "Ok! ");
                subject.setText("");
                message.setText("");
                displayDialog(Support.this, R.string.SUPPORT_MESSAGE_SENT, R.string.OK);

            } catch (InvalidEmailException e) {
                e.execute();
                displayDialog(Support.this, R.string.EMAIL_NOT_VALID, R.string.OK);
            } catch (UpgradeMandatoryException e) {
                Log.e(TAG, "Upgrade is mandatory");
                // The confirm button of this dialog runs goToAndroidMarket, which is inherited
                // from the base class.
                CommonDialogActivity.displayDialogWithConfirm(Support.this, R.string.UPGRADE_MANDATORY,
                        R.string.OK, goToAndroidMarket);
            } catch (DatabaseMaintenanceException e) {
                e.execute();
                displayDialog(Support.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
            } catch (AndroidException e) {
                // No answer from the server ends here too: the typed message stays on screen.
                e.execute();
                displayDialog(Support.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
            }
        }
    }
}
