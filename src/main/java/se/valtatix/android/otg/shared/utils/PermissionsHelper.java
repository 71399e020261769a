/*
 * Checks runtime and overlay permissions, treating releases below API 23 as granted. It also keeps
 * the quick-menu setting in line with the overlay permission.
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import se.valtatix.android.otg.ValtatixApplication;

public class PermissionsHelper {

    public static boolean isPermissionGranted(Context context, String permission) {
        boolean permissionGranted = true;

        // Before API 23 permissions are granted at install time, so the default of true stands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionGranted = ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED ? false : true;
        }

        return permissionGranted;
    }

    public static boolean checkifHasOverlayPermission(Context context) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            hasPermission = Settings.canDrawOverlays(context);
        }

        return hasPermission;
    }

    public static boolean hasActivatedQuickmenu(Context context) {

        boolean quickmenuActivated = false;

        // Side effect: without overlay permission, the stored setting is switched off for the
        // logged-in user, so the read below returns false. With no logged-in key, the result is
        // false.
        if (!checkifHasOverlayPermission(context) && ValtatixApplication.getLoggedInKey() != null) {
            ValtatixApplication.getUserSettings().setCallControlButtonsEnabled(ValtatixApplication.getLoggedInKey(), false);
        }

        if (ValtatixApplication.getLoggedInKey() != null) {
            quickmenuActivated = ValtatixApplication.getUserSettings().getCallControlButtonsEnabled(ValtatixApplication.getLoggedInKey());
        }

        return quickmenuActivated;
    }
}
