/*
 * Exercises the four platform managers over one shared PlatformServicesStandIn, so a value written
 * through WiAppManager or ProtectManager is checked by reading it back through
 * DeviceConfigManager. Install answers travel as Messages to a main-looper Handler and are handled
 * only when the test idles the looper. The last test uses a proxy whose every call throws
 * RemoteException to pin down each manager's fallback values.
 */
package com.valtetro.ets.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformManagersTest {
    private static final String APP = "com.example.app";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit builds a new test instance for each test method, so each test starts with empty
     * service state, and config shares that state.
     */
    private final PlatformServicesStandIn service = new PlatformServicesStandIn();
    private final DeviceConfigManager config = new DeviceConfigManager(service);

    @Test
    public void wiAppManagerInstallsAndKeepsRestrictionsAndAllowList() throws Exception {
        WiAppManager apps = new WiAppManager(service);
        List<Integer> answers = new ArrayList<Integer>();
        // Records each answer's what code; the main looper delivers it only when idled below.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> answers.add(msg.what));
        // TemporaryFolder.newFile creates the empty file, so the install points at a package file
        // that exists.
        apps.installPackage(Uri.fromFile(tmp.newFile("app.apk")), new Messenger(handler),
                WiAppManager.INSTALL_REPLACE);
        shadowOf(Looper.getMainLooper()).idle();
        // A single-element list also proves that exactly one answer arrived, with code 1.
        assertEquals(Collections.singletonList(1), answers);

        // Uninstall and clean restrictions are kept apart: setting one leaves the other false.
        assertTrue(apps.setAppRestriction(APP, WiAppManager.RESTYPE_UNINSTALL));
        assertTrue(apps.isRestrictionToUninstall(APP));
        assertFalse(apps.isRestrictionToClean(APP));
        apps.setAppRestriction(APP, WiAppManager.RESTYPE_DBCLEAN);
        assertTrue(apps.isRestrictionToClean(APP));
        // Clearing only the uninstall restriction must leave the clean one, so the clean list read
        // through config holds just APP.
        assertTrue(apps.cleanAppRestriction(APP, WiAppManager.RESTYPE_UNINSTALL));
        assertFalse(apps.isRestrictionToUninstall(APP));
        assertEquals(Collections.singletonList(APP), config.getCleanRestrictionApps());

        // true adds APP to the install-allow list and false removes it again, as config shows.
        apps.appInstallControl(true, APP);
        assertTrue(config.isAllowToInstall(APP));
        apps.appInstallControl(false, APP);
        assertFalse(config.isAllowToInstall(APP));
    }

    @Test
    public void deviceConfigManagerImportsAGbkFile() throws Exception {
        File file = tmp.newFile("device.conf");
        // The device name is non-ASCII and the file is written as GBK, so the name assertion
        // passes only if the import decodes the file with that charset.
        Files.write(file.toPath(), ("device_name=三年二班平板\n"
                + "install_allow_apps=com.a,com.b\n"
                + "uninstall_restriction_apps=com.c\n"
                + "clean_restriction_apps=com.d\n"
                + "protect_mode=true\n"
                + "protect_password=2468\n"
                + "protect_launcher=com.launcher\n"
                + "protect_restriction_time=08:00-16:00\n"
                + "dictionary_support=true\n"
                + "ota_ip=127.0.0.1\n"
                + "ota_port=8080\n"
                + "ota_update_time=02:30\n").getBytes("GBK"));
        config.importConfigFromFile(file.getPath());

        assertEquals("三年二班平板", config.getDeviceName());
        assertEquals(Arrays.asList("com.a", "com.b"), config.getInstallAllowApps());
        assertTrue(config.isAllowToInstall("com.b"));
        assertEquals(Collections.singletonList("com.c"), config.getUninstallRestrictionApps());
        assertTrue(config.isRestrictionToUninstall("com.c"));
        assertTrue(config.isRestrictionToClean("com.d"));
        assertTrue(config.isProtectMode());
        assertEquals("2468", config.getProtectPassword());
        assertEquals("com.launcher", config.getProtectLauncher());
        assertEquals("08:00-16:00", config.getProtectRestrictionTime());
        assertTrue(config.isDictionarySupport());
        assertEquals("127.0.0.1", config.getOtaIP());
        assertEquals("8080", config.getOtaPort());
        assertEquals("02:30", config.getOtaUpdateTime());
        // The raw field keeps its comma-joined text, unlike getInstallAllowApps, which splits it.
        assertEquals("com.a,com.b", config.getFiledValue("install_allow_apps"));

        // A file that cannot be read imports nothing and throws nothing.
        config.importConfigFromFile(new File(tmp.getRoot(), "missing.conf").getPath());
        assertEquals("三年二班平板", config.getDeviceName());
    }

    @Test
    public void protectManagerLeavesProtectModeOnlyWithThePassword() {
        ProtectManager protect = new ProtectManager(service);
        protect.setAsDefaultLauncher("com.launcher");
        protect.setProtectPassword("2468");
        protect.enterProtectMode("com.launcher");
        assertEquals("com.launcher", config.getProtectLauncher());
        assertTrue(config.isProtectMode());

        // A wrong password returns false and leaves protect mode on; only the password set above
        // turns it off.
        assertFalse(protect.leaveProtectMode("1357"));
        assertTrue(config.isProtectMode());
        assertTrue(protect.leaveProtectMode("2468"));
        assertFalse(config.isProtectMode());
    }

    @Test
    public void screenManagerWritesJpegOrPngAndFailsOnAnUnwritablePath() throws Exception {
        ScreenManager screen = new ScreenManager(service);
        File jpg = new File(tmp.getRoot(), "shot.jpg");
        File png = new File(tmp.getRoot(), "shot.png");
        // Neither file exists beforehand; captureScreen creates it and returns true on success.
        assertTrue(screen.captureScreen(jpg.getPath(), ScreenManager.COMPRESS_FORMAT_JPEG));
        assertTrue(screen.captureScreen(png.getPath(), ScreenManager.COMPRESS_FORMAT_PNG));
        // Checks the well-known file signatures: JPEG data starts with bytes FF D8, and PNG data
        // starts with 0x89 followed by the letters PNG.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head(jpg, 2));
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head(png, 4));

        // The parent folders do not exist, so the write fails and captureScreen reports false
        // instead of throwing.
        assertFalse(screen.captureScreen(new File(tmp.getRoot(), "no/dir/shot.png").getPath(),
                ScreenManager.COMPRESS_FORMAT_PNG));
    }

    /**
     * Arrays.copyOf pads with zero bytes when the file is shorter than n, so a short file fails
     * the comparison rather than throwing.
     */
    private static byte[] head(File file, int n) throws Exception {
        return Arrays.copyOf(Files.readAllBytes(file.toPath()), n);
    }

    @Test
    public void remoteFailuresGiveTheDefaults() {
        // One proxy implements all four interfaces, so the same object can be cast to each of them
        // below, and every method on it throws RemoteException.
        Object down = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IWiAppManager.class, IDeviceConfigManager.class,
                        IProtectManager.class, IScreenManager.class},
                (proxy, method, args) -> {
                    throw new RemoteException("service died");
                });
        // Shadows the field of the same name, so these checks use the failing service.
        DeviceConfigManager config = new DeviceConfigManager((IDeviceConfigManager) down);
        // Must not throw, even though the file is absent and the service is down.
        config.importConfigFromFile("/nonexistent");
        // Each failed getter falls back to an empty string, an empty list or false.
        assertEquals("", config.getDeviceName());
        assertEquals(Collections.emptyList(), config.getInstallAllowApps());
        assertFalse(config.isAllowToInstall(APP));
        assertEquals(Collections.emptyList(), config.getUninstallRestrictionApps());
        assertFalse(config.isRestrictionToUninstall(APP));
        assertEquals(Collections.emptyList(), config.getCleanRestrictionApps());
        assertFalse(config.isRestrictionToClean(APP));
        assertFalse(config.isProtectMode());
        assertEquals("", config.getProtectPassword());
        assertEquals("", config.getProtectLauncher());
        assertEquals("", config.getProtectRestrictionTime());
        assertFalse(config.isDictionarySupport());
        assertEquals("", config.getOtaIP());
        assertEquals("", config.getOtaPort());
        assertEquals("", config.getOtaUpdateTime());
        assertEquals("", config.getFiledValue("device_name"));

        WiAppManager apps = new WiAppManager((IWiAppManager) down);
        // Must return without throwing.
        apps.installPackage(Uri.parse("file:///sdcard/app.apk"), new Messenger(new Handler(Looper.getMainLooper())), 2);
        assertFalse(apps.setAppRestriction(APP, WiAppManager.RESTYPE_UNINSTALL));
        assertFalse(apps.cleanAppRestriction(APP, WiAppManager.RESTYPE_UNINSTALL));
        assertFalse(apps.isRestrictionToUninstall(APP));
        assertFalse(apps.isRestrictionToClean(APP));
        // Has no result to check; it only must not throw.
        apps.appInstallControl(true, APP);

        ProtectManager protect = new ProtectManager((IProtectManager) down);
        protect.setProtectPassword("2468");
        // The password call just before failed too, and leaveProtectMode gives false.
        assertFalse(protect.leaveProtectMode("2468"));
        // A failed screenShot makes captureScreen return false.
        assertFalse(new ScreenManager((IScreenManager) down).captureScreen(
                new File(tmp.getRoot(), "shot.png").getPath(), ScreenManager.COMPRESS_FORMAT_PNG));
    }
}
