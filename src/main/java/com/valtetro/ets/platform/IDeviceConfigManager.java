/*
 * Contract of the device configuration service: one import call loads settings, and the getters
 * return them as strings, string lists or flags, each able to fail with RemoteException. Per the
 * tests, DeviceConfigManager wraps it and turns such a failure into an empty string, an empty list
 * or false.
 */
package com.valtetro.ets.platform;

import android.os.RemoteException;

import java.util.List;

/**
 * The device's configuration system service, as DeviceConfigManager calls it.
 */
public interface IDeviceConfigManager {
    void importConfigFromFile(String config) throws RemoteException;

    String getDeviceName() throws RemoteException;

    List<String> getInstallAllowApps() throws RemoteException;

    boolean isAllowToInstall(String packageName) throws RemoteException;

    List<String> getUninstallRestrictionApps() throws RemoteException;

    boolean isRestrictionToUninstall(String packageName) throws RemoteException;

    List<String> getCleanRestrictionApps() throws RemoteException;

    boolean isRestrictionToClean(String packageName) throws RemoteException;

    boolean isProtectMode() throws RemoteException;

    String getProtectPassword() throws RemoteException;

    String getProtectLauncher() throws RemoteException;

    String getProtectRestrictionTime() throws RemoteException;

    boolean isDictionarySupport() throws RemoteException;

    String getOtaIP() throws RemoteException;

    String getOtaPort() throws RemoteException;

    String getOtaUpdateTime() throws RemoteException;

    /**
     * Reads a setting by its raw field name; the tests read install_allow_apps back as the unsplit
     * text com.a,com.b.
     */
    String getFiledValue(String name) throws RemoteException;
}
