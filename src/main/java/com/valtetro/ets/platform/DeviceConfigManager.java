/*
 * Wraps an IDeviceConfigManager binder so callers can push a configuration file and read device
 * settings without handling RemoteException. Each getter forwards one call to mService. If that
 * call throws RemoteException, it returns a fixed fallback instead: an empty string, false, or a
 * new empty list. Only importConfigFromFile does local work, reading the file into text before
 * sending it on.
 */
package com.valtetro.ets.platform;

import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 读取配置文件接口类
 */
public class DeviceConfigManager {

    final String TAG = "DeviceConfigManager";
    /**
     * Binder proxy supplied at construction. Every method below calls through it, and none
     * replaces it, so it must not be null.
     */
    private IDeviceConfigManager mService;

    public DeviceConfigManager(IDeviceConfigManager service) {
        mService = service;
    }

    /**
     * 以GBK编码读取配置文件内容并导入到服务；读取失败时导入空字符串
     */
    public void importConfigFromFile(String fullPath) {
        try {
            String str = "";
            // Reads the whole file into one buffer sized by available() and decodes it with the
            // GBK charset. An IOException, such as a missing file, is logged and leaves str as the
            // empty string.
            try (InputStream fin = new FileInputStream(new File(fullPath))) {
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                str = EncodingUtils.getString(buffer, "gbk");
            } catch (IOException e) {
                Log.e(TAG, "" + e);
            }
            // This call runs even when reading failed, so the service then receives an empty
            // string. A RemoteException here is caught, and the method returns normally.
            mService.importConfigFromFile(str);
        } catch (RemoteException e) {

        }
    }

    public String getDeviceName(){
        String deviceName = "";
        try {
            deviceName = mService.getDeviceName();
        } catch (RemoteException e) {
        }
        return deviceName;
    }

    /**
     * Returns whatever list the service gives. On RemoteException it returns a fresh empty
     * ArrayList, so a binder failure yields an empty list rather than null. The uninstall and
     * clean restriction lists follow the same pattern.
     */
    public List<String> getInstallAllowApps() {
        List<String> packageNames= null;
        try {
            packageNames = mService.getInstallAllowApps();
        } catch (RemoteException e) {
            packageNames = new ArrayList<String>();
        }
        return packageNames;
    }

    /**
     * Starts as false, so a failed binder call reports the package as not allowed to install.
     */
    public boolean isAllowToInstall(String packageName) {
        boolean allow = false;
        try {
            allow = mService.isAllowToInstall(packageName);
        } catch (RemoteException e) {
        }
        return allow;
    }

    public List<String> getUninstallRestrictionApps() {
        List<String> packageNames= null;
        try {
            packageNames = mService.getUninstallRestrictionApps();
        } catch (RemoteException e) {
            packageNames = new ArrayList<String>();
        }
        return packageNames;
    }

    public boolean isRestrictionToUninstall(String packageName) {
        boolean restrict = false;
        try {
            restrict = mService.isRestrictionToUninstall(packageName);
        } catch (RemoteException e) {
        }
        return restrict;
    }


    public List<String> getCleanRestrictionApps(){
        List<String> packageNames= null;
        try {
            packageNames = mService.getCleanRestrictionApps();
        } catch (RemoteException e) {
            packageNames = new ArrayList<String>();
        }
        return packageNames;
    }

    public boolean isRestrictionToClean(String packageName){
        boolean restrict = false;
        try {
            restrict = mService.isRestrictionToClean(packageName);
        } catch (RemoteException e) {
        }
        return restrict;
    }

    /**
     * A binder failure reports protect mode as off.
     */
    public boolean isProtectMode(){
        boolean status = false;
        try {
            status = mService.isProtectMode();
        } catch (RemoteException e) {
        }
        return status;
    }

    public String getProtectPassword(){
        String password = "";
        try {
            password = mService.getProtectPassword();
        } catch (RemoteException e) {
        }
        return password;
    }

    public String getProtectLauncher(){
        String launcher = "";
        try {
            launcher = mService.getProtectLauncher();
        } catch (RemoteException e) {
        }
        return launcher;
    }

    public String getProtectRestrictionTime(){
        String restrictionTime = "";
        try {
            restrictionTime = mService.getProtectRestrictionTime();
        } catch (RemoteException e) {
        }
        return restrictionTime;
    }

    public boolean isDictionarySupport(){
        boolean isDictionarySupport = false;
        try {
            isDictionarySupport = mService.isDictionarySupport();
        } catch (RemoteException e) {
        }
        return isDictionarySupport;
    }

    /**
     * OTA address and port both come back as strings, and each is empty on failure. Callers
     * therefore cannot tell an empty value from a failed call.
     */
    public String getOtaIP(){
        String ip = "";
        try {
            ip = mService.getOtaIP();
        } catch (RemoteException e) {
        }
        return ip;
    }

    public String getOtaPort(){
        String port = "";
        try {
            port = mService.getOtaPort();
        } catch (RemoteException e) {
        }
        return port;
    }
    
    public String getOtaUpdateTime(){
        String updateTime = "";
        try {
            updateTime = mService.getOtaUpdateTime();
        } catch (RemoteException e) {
        }
        return updateTime;
    }

    /**
     * Passes parms to the service unchanged and returns its value, or the empty string if the call
     * throws RemoteException.
     */
    public String getFiledValue(String parms) {
        String str="";
		try {
			str = mService.getFiledValue(parms);
		} catch (RemoteException e) {			
		}


        return str;
    }
}
