/*
 * App-management contract: install a package from a URI, and add, remove or query per-package
 * restrictions and install-allow entries; each call can fail with RemoteException.
 */
package com.valtetro.ets.platform;

import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * The device's app-management system service, as WiAppManager calls it.
 */
public interface IWiAppManager {
    /**
     * The install result is not returned; the caller passes the binder of a Messenger and the
     * answer arrives later as a Message on it.
     */
    void installPackageByPM(Uri packageURI, IBinder msgBinder, int installFlag) throws RemoteException;

    void setAppRestriction(String packageName, int resType) throws RemoteException;

    boolean isRestrictionToUninstall(String packageName) throws RemoteException;

    boolean isRestrictionToClean(String packageName) throws RemoteException;

    void cleanAppRestriction(String packageName, int resType) throws RemoteException;

    void addInstallAllowApp(String packageName) throws RemoteException;

    void removeInstallAllowApp(String packageName) throws RemoteException;
}
