package com.valtetro.ets.platform;

import android.os.RemoteException;

/**
 * The device's protect-mode system service, as ProtectManager calls it.
 */
public interface IProtectManager {
    void setAsDefaultLauncher(String packageName) throws RemoteException;

    void setProtectPassword(String password) throws RemoteException;

    void enterProtectMode(String packageName) throws RemoteException;

    boolean leaveProtectMode(String password) throws RemoteException;
}
