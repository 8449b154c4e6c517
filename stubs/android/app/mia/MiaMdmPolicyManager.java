/*
 * Stand-in for the tablet's MDM framework class (Lenovo TAB 2 A10-70LC), which no registry
 * serves. It installs nothing: silentInstall only logs the path under the tag
 * "MiaMdmPolicyManager", so a caller can see the request.
 */
package android.app.mia;

import android.content.Context;
import android.util.Log;

public class MiaMdmPolicyManager {
    private static final String TAG = "MiaMdmPolicyManager";

    public MiaMdmPolicyManager(Context context) {
    }

    public void silentInstall(String path) {
        Log.i(TAG, "silentInstall " + path);
    }
}
