/*
 * Stand-in for the tablet's platform system services (app management, device configuration,
 * protect mode, screen capture), which no registry serves. One plain in-memory state behind the
 * four interfaces, so that what one manager sets another reads back.
 *
 * importConfigFromFile takes "name=value" lines, lists comma-separated. The names:
 *   device_name, install_allow_apps, uninstall_restriction_apps, clean_restriction_apps,
 *   protect_mode, protect_password, protect_launcher, protect_restriction_time,
 *   dictionary_support, ota_ip, ota_port, ota_update_time
 * getFiledValue reads any of them as stored; an unset name reads as "".
 */
package com.valtetro.ets.platform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformServicesStandIn
        implements IWiAppManager, IDeviceConfigManager, IProtectManager, IScreenManager {
    private final Map<String, String> fields = new HashMap<String, String>();

    /** The last install request. */
    public Uri installUri;
    public int installFlag;

    /** Answers through the binder's Messenger: 1 when the package file exists, -1 when not. */
    public void installPackageByPM(Uri packageURI, IBinder msgBinder, int installFlag)
            throws RemoteException {
        installUri = packageURI;
        this.installFlag = installFlag;
        boolean exists = new File(packageURI.getPath()).isFile();
        new Messenger(msgBinder).send(Message.obtain(null, exists ? 1 : -1));
    }

    public void setAppRestriction(String packageName, int resType) {
        add(restrictionList(resType), packageName);
    }

    public void cleanAppRestriction(String packageName, int resType) {
        remove(restrictionList(resType), packageName);
    }

    public boolean isRestrictionToUninstall(String packageName) {
        return list("uninstall_restriction_apps").contains(packageName);
    }

    public boolean isRestrictionToClean(String packageName) {
        return list("clean_restriction_apps").contains(packageName);
    }

    public void addInstallAllowApp(String packageName) {
        add("install_allow_apps", packageName);
    }

    public void removeInstallAllowApp(String packageName) {
        remove("install_allow_apps", packageName);
    }

    public void importConfigFromFile(String config) {
        for (String line : config.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                fields.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    public String getDeviceName() {
        return getFiledValue("device_name");
    }

    public List<String> getInstallAllowApps() {
        return list("install_allow_apps");
    }

    public boolean isAllowToInstall(String packageName) {
        return list("install_allow_apps").contains(packageName);
    }

    public List<String> getUninstallRestrictionApps() {
        return list("uninstall_restriction_apps");
    }

    public List<String> getCleanRestrictionApps() {
        return list("clean_restriction_apps");
    }

    public boolean isProtectMode() {
        return Boolean.parseBoolean(getFiledValue("protect_mode"));
    }

    public String getProtectPassword() {
        return getFiledValue("protect_password");
    }

    public String getProtectLauncher() {
        return getFiledValue("protect_launcher");
    }

    public String getProtectRestrictionTime() {
        return getFiledValue("protect_restriction_time");
    }

    public boolean isDictionarySupport() {
        return Boolean.parseBoolean(getFiledValue("dictionary_support"));
    }

    public String getOtaIP() {
        return getFiledValue("ota_ip");
    }

    public String getOtaPort() {
        return getFiledValue("ota_port");
    }

    public String getOtaUpdateTime() {
        return getFiledValue("ota_update_time");
    }

    public String getFiledValue(String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    public void setAsDefaultLauncher(String packageName) {
        fields.put("protect_launcher", packageName);
    }

    public void setProtectPassword(String password) {
        fields.put("protect_password", password);
    }

    public void enterProtectMode(String packageName) {
        fields.put("protect_mode", "true");
    }

    public boolean leaveProtectMode(String password) {
        if (!getProtectPassword().equals(password)) {
            return false;
        }
        fields.put("protect_mode", "false");
        return true;
    }

    /** A plain bitmap of the display's size. */
    public Bitmap screenShot() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
    }

    private static String restrictionList(int resType) {
        return resType == WiAppManager.RESTYPE_UNINSTALL
                ? "uninstall_restriction_apps" : "clean_restriction_apps";
    }

    private List<String> list(String name) {
        String value = getFiledValue(name);
        List<String> items = new ArrayList<String>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    private void add(String name, String packageName) {
        List<String> items = list(name);
        if (!items.contains(packageName)) {
            items.add(packageName);
        }
        fields.put(name, TextUtils.join(",", items));
    }

    private void remove(String name, String packageName) {
        List<String> items = list(name);
        items.remove(packageName);
        fields.put(name, TextUtils.join(",", items));
    }
}
