// Stand-in for the vendor permission helper com.ilongyuan.androidm.permission.MPerMissionTool (not
// served by any registry): only the member the SDK calls, over the platform's permission check.
package com.ilongyuan.androidm.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class MPerMissionTool {

    /** Whether the app holds the runtime permission the SDK asks for: the phone state. */
    public static boolean hadPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
