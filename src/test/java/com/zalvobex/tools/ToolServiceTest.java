package com.zalvobex.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolServiceTest {
    private static final String APK = "/sdcard/Download/app.apk";

    private final Application app = RuntimeEnvironment.getApplication();

    private ServiceController<ToolService> start(Intent intent) {
        ServiceController<ToolService> controller =
                Robolectric.buildService(ToolService.class, intent).create();
        controller.startCommand(0, 1);
        return controller;
    }

    private static Intent request(String key, String value) {
        return new Intent().setClassName("com.zalvobex.tools", "com.zalvobex.tools.ToolService")
                .putExtra(key, value);
    }

    private static void device(String model, long time) {
        ShadowBuild.setModel(model);
        ReflectionHelpers.setStaticField(Build.class, "TIME", time);
    }

    @Test
    public void installOnCetElb01BroadcastsSilentInstaller() {
        device("CET-ELB01", 1458130413000L);
        start(request(ToolService.KEY_INSTALL_FILE_PATH, APK));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("android.intent.action.SILENT_INSTALLER", sent.get(0).getAction());
        assertEquals(APK, sent.get(0).getStringExtra("installPath"));
    }
}
