/*
 * Checks and requests Android runtime permissions for an activity. The two checking methods return
 * true only if every permission in the array is already granted. Both requesting methods use
 * request code 7501, which the activity's result callback can match.
 */
package com.valroto.sky_music.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsGetter {
    public static boolean checkSelfPermissions(Activity activity,  String[] permissions){
        // The request is asynchronous, so the loop below sees only grants held before this call;
        // the user's answer arrives later in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, permissions, 7501);
        boolean allGranted = true;
        // Stops at the first permission not granted; an empty array yields true.
        for(String permission : permissions){
            int grantResult = ContextCompat.checkSelfPermission(activity,
                    permission);
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    public static boolean checkPermissions(Activity activity,  String[] permissions){
        boolean allGranted = true;
        for(String permission : permissions){
            int grantResult = ContextCompat.checkSelfPermission(activity,
                    permission);
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    public static void reqPermissions(Activity activity,  String[] permissions){
         ActivityCompat.requestPermissions(activity, permissions, 7501);
    }
}
