package com.telrobex.marksix;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's application (robolectric.properties): as Android does when the app's process starts,
 * creates the content providers the manifest declares (Robolectric creates none by itself), so the
 * libraries that initialise themselves in one (the Facebook SDK) are ready as on a device, and
 * holds the install-time permissions it asks for (runtime ones are asked for by the app).
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        try {
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers)
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
