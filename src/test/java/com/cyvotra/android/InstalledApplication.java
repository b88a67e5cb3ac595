/*
 * An application subclass for tests that clears the app's singletons, grants every permission its
 * manifest requests and sets a device id on the telephony shadow, all before the real startup
 * runs. The order matters: each step changes what DspApplication.onCreate sees.
 */
package com.cyvotra.android;

import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.cyvotra.android.orm.SingletonOpenHelperManager;

import org.robolectric.Shadows;

/**
 * DspApplication as a device runs it after an install: the host grants the permissions that the
 * manifest asks for and the phone has a device id. Robolectric keeps static state from one run to
 * the next where a device starts a new process, so the app's singletons are reset first.
 */
public class InstalledApplication extends DspApplication {

    @Override
    public void onCreate() {
        // Releasing the ORM helper and calling SystemManager.onDestroy first means super.onCreate
        // builds these singletons afresh, not from the previous test's state.
        SingletonOpenHelperManager.getInstance().release();
        SystemManager.getInstance().onDestroy(this);
        try {
            // The requested permissions come from the package's own manifest, so none has to be
            // listed here.
            String[] permissions = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            Shadows.shadowOf(this).grantPermissions(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Set before super.onCreate, so any device id the app reads during startup is already this
        // one.
        Shadows.shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        super.onCreate();
    }
}
