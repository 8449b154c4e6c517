/*
 * Drives ToolService through Robolectric and checks which install route it takes for a given
 * Build.MODEL, Build.TIME, Build.DISPLAY and /etc/version.conf build number: a broadcast, the
 * WiAppMan system service, an MDM log line, a package-archive view, or nothing. It also covers
 * uninstall and restarting an app after its package is replaced. The Build fields and the cached
 * build number are statics, so each test sets what it needs, and the build number is restored
 * after every test.
 */
package com.zalvobex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;

import com.valtetro.ets.platform.PlatformServicesStandIn;
import com.valtetro.ets.platform.WiAppManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolServiceTest {
    private static final String APK = "/sdcard/Download/app.apk";
    private static final String APP = "com.example.app";
    /**
     * This is an absolute host path, and the class setup writes it, which needs permission to
     * create files in /etc; without that permission, the setup fails with IOException.
     */
    private static final File VERSION_CONF = new File("/etc/version.conf");
    private static final String FRAMEWORK = "YT2_150604_ForClass";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's file, written before DeviceInfoSettingsFilter is first loaded in this JVM. */
    @BeforeClass
    public static void writeVersionConf() throws IOException {
        // Comma-separated key,value lines; per the last test, build_number feeds
        // getSoftwareVersion, hardware feeds getHardwareVersion and framework feeds
        // getBuildNumber.
        Files.write(VERSION_CONF.toPath(),
                ("build_number,S1.2\nhardware,H3\nframework," + FRAMEWORK + "\n").getBytes());
    }

    @AfterClass
    public static void removeVersionConf() {
        VERSION_CONF.delete();
    }

    @After
    public void restoreBuildNumber() {
        setBuildNumber(FRAMEWORK);
    }

    private static void setBuildNumber(String value) {
        // Overwrites the value cached from version.conf, so a test can pose as a device with
        // another build number or none.
        ReflectionHelpers.setStaticField(DeviceInfoSettingsFilter.class, "BUILD_NUMBER", value);
    }

    private ServiceController<ToolService> start(Intent intent) {
        ServiceController<ToolService> controller =
                Robolectric.buildService(ToolService.class, intent).create();
        // Runs onStartCommand with flags 0 and start id 1; unlike a direct onStartCommand call,
        // the controller then runs queued main-looper work.
        controller.startCommand(0, 1);
        return controller;
    }

    private static Intent request(String key, String value) {
        return new Intent().setClassName("com.zalvobex.tools", "com.zalvobex.tools.ToolService")
                .putExtra(key, value);
    }

    /**
     * Build.TIME and Build.DISPLAY are final statics, hence the reflection.
     */
    private static void device(String model, long time, String display) {
        ShadowBuild.setModel(model);
        ReflectionHelpers.setStaticField(Build.class, "TIME", time);
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
    }

    /**
     * Makes the application context's getSystemService("WiAppMan") return a WiAppManager over a
     * fresh PlatformServicesStandIn, whose installUri and installFlag record any install request.
     */
    private PlatformServicesStandIn registerWiAppManager() {
        PlatformServicesStandIn standIn = new PlatformServicesStandIn();
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext()))
                .setSystemService("WiAppMan", new WiAppManager(standIn));
        return standIn;
    }

    private void sendPackageReplaced(String pkg) {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertViewsPackageArchive() {
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file://" + APK, view.getDataString());
        assertEquals("application/vnd.android.package-archive", view.getType());
    }

    @Test
    public void installOnCetElb01BroadcastsSilentInstaller() {
        // 1458130413000 ms is the lowest build time this model accepts: the refused list repeats
        // the model at 1458130412999, one millisecond earlier.
        device("CET-ELB01", 1458130413000L, "");
        start(request(ToolService.KEY_INSTALL_FILE_PATH, APK));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("android.intent.action.SILENT_INSTALLER", sent.get(0).getAction());
        assertEquals(APK, sent.get(0).getStringExtra("installPath"));
    }

    @Test
    public void installOnSa21GoesThroughWiAppManager() {
        // Likewise, 1437470053000 is the lowest accepted time for this model, and 1437470052999 is
        // refused.
        device("SA21", 1437470053000L, "");
        PlatformServicesStandIn standIn = registerWiAppManager();
        Intent intent = request(ToolService.KEY_INSTALL_FILE_PATH, APK);
        // Called as the framework calls it, so the service's answer is still queued afterwards.
        Robolectric.buildService(ToolService.class, intent).create().get().onStartCommand(intent, 0, 1);

        // This route hands the service a file URI built from the path, together with install flag
        // 2.
        assertEquals(Uri.parse("file://" + APK), standIn.installUri);
        assertEquals(2, standIn.installFlag);
        // Peeks at the head of the main message queue through its private mMessages field: nothing
        // has idled the looper, so the service's answer is still first, and its target must be
        // ToolService.InstallResultHandler.
        Message answer = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        assertTrue(answer.getTarget() instanceof ToolService.InstallResultHandler);
    }

    @Test
    public void installOnTab2A1070LcUsesMdmSilentInstall() {
        // Build time 0 plays no part here; the six-digit field in DISPLAY decides: 160323 is
        // accepted, while 160322 and the non-numeric 16O323 in the refused list are not.
        device("Lenovo TAB 2 A10-70LC", 0, "A10-70LC_S000_160323_ROW");
        start(request(ToolService.KEY_INSTALL_FILE_PATH, APK));

        // MiaMdmPolicyManager.silentInstall logs its path under that tag, so the first such log
        // line shows that this route ran.
        assertEquals("silentInstall " + APK,
                ShadowLog.getLogsForTag("MiaMdmPolicyManager").get(0).msg);
    }

    @Test
    public void installOnYoga2AndTab2A1070fViewsPackageArchive() {
        // With an empty DISPLAY and time 0, acceptance rests on the version.conf build number,
        // which is restored to FRAMEWORK after each test.
        device("YOGA Tablet 2-1050F", 0, "");
        start(request(ToolService.KEY_INSTALL_FILE_PATH, APK));
        assertViewsPackageArchive();

        // No build number in version.conf: the A10-70F reads its date from Build.DISPLAY.
        setBuildNumber(null);
        device("Lenovo TAB 2 A10-70F", 0, "A10-70F_S000_150819_ROW");
        start(request(ToolService.KEY_INSTALL_FILE_PATH, APK));
        assertViewsPackageArchive();
    }

    @Test
    public void unsupportedModelsAndBuildsInstallNothing() {
        // Registered so that a wrongly taken service route would show up in installUri.
        PlatformServicesStandIn standIn = registerWiAppManager();
        // Each row holds the model, the build time in ms and DISPLAY; a row is one below a
        // threshold, has a letter O in place of a zero, carries another suffix, or, in the first
        // row, names a model with no route.
        String[][] refused = {
                {"Nexus 7", "9999999999999", ""},
                {"SA21", "1437470052999", ""},
                {"CET-ELB01", "1458130412999", ""},
                {"Lenovo TAB 2 A10-70LC", "0", "A10-70LC_S000_160322_ROW"},
                {"Lenovo TAB 2 A10-70LC", "0", "A10-70LC_S000_16O323_ROW"},
                // The build number in version.conf wins over a newer Build.DISPLAY.
                {"Lenovo TAB 2 A10-70F", "0", "A10-70F_S000_150819_ROW"},
                {"YOGA Tablet 2-1050F", "0", "YT2_150603_ForClass"},
                {"YOGA Tablet 2-1050F", "0", "YT2_150604_ROW"},
                {"YOGA Tablet 2-1050F", "0", "YT2_15O604_ForClass"},
        };
        // Only rows matching the prefix below set the build number to their DISPLAY; they come
        // last, so every earlier row still sees FRAMEWORK.
        for (String[] d : refused) {
            if (d[0].startsWith("YOGA")) {
                setBuildNumber(d[2]);
            }
            device(d[0], Long.parseLong(d[1]), d[2]);
            start(request(ToolService.KEY_INSTALL_FILE_PATH, APK));
        }
        // Each of the four routes is checked as untaken: no activity, no broadcast, no MDM log
        // line and no WiAppMan install.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MiaMdmPolicyManager").isEmpty());
        assertNull(standIn.installUri);
    }

    @Test
    public void uninstallDeletesOnlyAnInstalledPackage() {
        device("CET-ELB01", 1458130413000L, "");
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        // Registers APP with the shadow package manager so ToolService finds it installed; the
        // other package is unknown.
        shadowOf(app.getPackageManager()).installPackage(info);

        start(request(ToolService.KEY_UNINSTALL_PACKAGE, "com.example.missing"));
        assertNull(shadowOf(app).getNextStartedActivity());

        start(request(ToolService.KEY_UNINSTALL_PACKAGE, APP));
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + APP, delete.getDataString());
    }

    @Test
    public void restartsTheRequestedAppOnceReplacedUntilDestroyed() {
        ServiceController<ToolService> service = start(request(ToolService.KEY_APP_START_PACKAGE, APP));

        // A replacement of any other package is ignored.
        sendPackageReplaced("com.example.other");
        assertNull(shadowOf(app).getNextStartedActivity());

        sendPackageReplaced(APP);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, main.getAction());
        // Once APP is replaced, a main intent limited to APP's package is started.
        assertEquals(APP, main.getPackage());

        service.destroy();
        sendPackageReplaced(APP);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNewInstallRequestDropsThePendingRestart() {
        device("CET-ELB01", 1458130413000L, "");
        // The first request asks for an install plus a restart; the second, with start id 2,
        // carries only the install key, and after it a replacement of APP starts nothing.
        ServiceController<ToolService> service = start(
                request(ToolService.KEY_INSTALL_FILE_PATH, APK).putExtra(ToolService.KEY_APP_START_PACKAGE, APP));
        service.withIntent(request(ToolService.KEY_INSTALL_FILE_PATH, APK)).startCommand(0, 2);

        sendPackageReplaced(APP);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deviceInfoIsReadFromVersionConf() {
        assertEquals("S1.2", DeviceInfoSettingsFilter.getSoftwareVersion());
        assertEquals("H3", DeviceInfoSettingsFilter.getHardwareVersion());
        assertEquals(FRAMEWORK, DeviceInfoSettingsFilter.getBuildNumber());
    }
}
