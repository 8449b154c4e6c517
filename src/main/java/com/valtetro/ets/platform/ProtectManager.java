/*
 * Forwards protect-mode commands for the launcher, password, entry and exit to an IProtectManager
 * service. Each method catches RemoteException, and the void ones then simply return.
 */
package com.valtetro.ets.platform;

import android.os.RemoteException;

public class ProtectManager {
    IProtectManager mService;

    public ProtectManager(IProtectManager service) {
        mService = service;
    }

    public void setAsDefaultLauncher(String packageName) {
        try {
            mService.setAsDefaultLauncher(packageName);
        } catch (RemoteException e) {
        }
    }

    public void setProtectPassword(String password) {
        try {
            mService.setProtectPassword(password);
        } catch (RemoteException e) {
        }
    }

    public void enterProtectMode(String packageName) {
        try {
            mService.enterProtectMode(packageName);
        } catch (RemoteException e) {
        }
    }

    /**
     * Returns the service's answer for this password. It returns false on RemoteException, which
     * looks the same as the service answering false.
     */
    public boolean leaveProtectMode(String password)  {
        boolean status = false;
        try {
            status = mService.leaveProtectMode(password);
        } catch (RemoteException e) {

        }
        return status;
    }
}
