package com.jalvelia.android.common.activities;

/**
 * Base activity for the screens opened without a menu (the entry screen), with the dialog helpers
 * of CommonDialogActivity.
 */
public class CommonTransitionActivity extends CommonDialogActivity {

}
