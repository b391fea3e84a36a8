/*
 * Replaces SdkSandboxActivityAuthority's check with a shadow that answers false for every context
 * and intent, so each intent counts as an ordinary activity intent; isInAndroidSdk is false
 * because the class is not in the public SDK.
 */
package com.callanix.hunterelite;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** LocalActivityManager.startActivity on SDK 35 asks this; Robolectric's IPackageManager can't answer. */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
