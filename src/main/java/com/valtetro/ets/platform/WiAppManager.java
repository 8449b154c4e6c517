/*
 * Sends app install requests and per-package restriction changes to an IWiAppManager service and
 * logs binder failures. Restrictions are set, cleared and queried per package, with uninstall and
 * db clean checked separately. The methods that return a boolean for a change return false only
 * when the binder call throws RemoteException. The query methods return false both on failure and
 * when the package is unrestricted.
 */
package com.valtetro.ets.platform;

import android.content.Context;
import android.net.Uri;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * 安装和卸载
 */
public class WiAppManager {
    private IWiAppManager mService;
    private Context mContext;

    public static final int INSTALL_FULL = 1;
    public static final int INSTALL_REPLACE= 2 ;

    public static final int RESTYPE_UNINSTALL = 1;
    public static final int RESTYPE_DBCLEAN = 2;

    public WiAppManager(IWiAppManager service) {
        mService = service;
    }

    /**
     * 通过服务安装应用程序包，结果通过msg回传
     */
    public void installPackage(Uri packageURI, Messenger msg, int installFlag) {
            try {
                 Log.e("WiAppManager************", " installFlag : "+installFlag +" msg "+msg);
                 // Only the Messenger's binder is sent, so the service can reply through that
                 // Messenger. A RemoteException is logged, and the method returns without
                 // reporting failure.
                 mService.installPackageByPM(packageURI, msg.getBinder(), installFlag);
            } catch (RemoteException re) {
                Log.e("WiAppManager***********", re.getMessage() + "\n re installFlag Exception ");
            }
    }

    /**
     * 设置指定包的限制（卸载或db clean）
     */
    public boolean setAppRestriction(String packageName, int resType) {
        try {
            // true only means the binder call did not throw; it does not confirm that the
            // restriction took effect.
            mService.setAppRestriction(packageName, resType);
        } catch (RemoteException re) {
            Log.e("WiAppManager***********", re.getMessage() + "\n re setAppRestriction Exception ");
            return false;
        }
        return true;
    }

    /**
     * 查询是否限制卸载；
     * @param packageName
     * @return true if uninstall is restricted
     */
    public boolean isRestrictionToUninstall(String packageName) {
        boolean ret = false;
        try {
            // Starts as false, so a binder failure reports the package as unrestricted; a true
            // answer is also logged.
            ret = mService.isRestrictionToUninstall(packageName);
            if (ret) {
                Log.e("WiAppManager***********", "WiAppManager.RESTYPE_UNINSTALL ");
            }
        } catch (RemoteException re) {
        }
        return ret;
    }

    /**
     * 查询是否限制db clean动作；
     * @param packageName
     * @return true if db clean is restricted
     */

    public boolean isRestrictionToClean(String packageName) {
        boolean ret = false;
        try {
            ret = mService.isRestrictionToClean(packageName);
            if (ret) {
                Log.e("WiAppManager***********", "WiAppManager.isRestrictionToClean ");
            }
        } catch (RemoteException re) {
        }
        return ret;
    }

    /**
     * Works like setAppRestriction: it returns false only when the binder call throws
     * RemoteException.
     */
    public boolean cleanAppRestriction(String packageName, int resType) {
        try {
            mService.cleanAppRestriction(packageName, resType);
        } catch (RemoteException re) {
            Log.e("WiAppManager***********", re.getMessage() + "\n re installFlag Exception ");
            return false;
        }
        return true;
    }

    /**
     * type true adds packagename to the install-allow list through the service, and false removes
     * it. A RemoteException is logged, and the caller gets no result.
     */
    public void appInstallControl(boolean type, String packagename) {
        try {
            if (type) {
                mService.addInstallAllowApp(packagename);
            } else {
                mService.removeInstallAllowApp(packagename);
            }
        } catch (RemoteException re) {
            Log.e("WiAppManager***********", re.getMessage() + "\n re installFlag Exception ");
        }
    }
}
