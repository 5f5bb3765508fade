package com.jalvelia.android.newproducts.common.dataobjects;

/**
 * A received push notification. No member is read yet: MyGcmListenerService only names the type.
 */
public class PushMessage {
}
