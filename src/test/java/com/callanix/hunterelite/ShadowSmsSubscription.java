/*
 * Extends Robolectric's ShadowSmsManager, keeping its recording of sent messages, and overrides
 * only getSubscriptionId to return the default SMS subscription id.
 */
package com.callanix.hunterelite;

import android.telephony.SmsManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/** SmsManager.divideMessage asks the phone's SMS service for the subscription; Robolectric has none. */
@Implements(SmsManager.class)
public class ShadowSmsSubscription extends ShadowSmsManager {
    @Implementation
    protected int getSubscriptionId() {
        return SmsManager.getDefaultSmsSubscriptionId();
    }
}
