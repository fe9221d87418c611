package com.solrerio.siaranku.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

/**
 * Robolectric creates this in place of SiarankuApp: the host installs the package without a
 * signing certificate, which a device always has and SiarankuApp.printHashKey reads.
 */
public class TestSiarankuApp extends SiarankuApp {

    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        super.onCreate();
    }
}
