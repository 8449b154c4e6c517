/*
 * Reads /etc/version.conf once, when the class is first loaded, and keeps three values from it for
 * the static getters. Each line is expected as "key,value", and the key picks which field the
 * value lands in. A missing or unreadable file is caught as an IOException and leaves all three
 * values null.
 */
package com.zalvobex.tools;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfoSettingsFilter {
	public static final String[] PREFERENCE_AVAILABLE = {
		"system_update_settings", //$NON-NLS-1$
		"additional_system_update_settings", //$NON-NLS-1$
		"status_info", //$NON-NLS-1$
		"container", //$NON-NLS-1$
		"safetylegal", //$NON-NLS-1$
		"regulatory", //$NON-NLS-1$
		"device_model", //$NON-NLS-1$
		"firmware_version", //$NON-NLS-1$
		"kernel_version", //$NON-NLS-1$
		"build_number", //$NON-NLS-1$
		"custom_build_version", //$NON-NLS-1$
		"selinux_status", //$NON-NLS-1$
		"attend_ep", //$NON-NLS-1$
		"device_crr", //$NON-NLS-1$
		"hardware_version", //$NON-NLS-1$
	};
	private static final String CONFIG_PATH = "/etc/version.conf"; //$NON-NLS-1$
	private static final String SOFTWARE_NAME = "build_number"; //$NON-NLS-1$
	private static final String HARDWARE_NAME = "hardware"; //$NON-NLS-1$
	private static final String FRAMEWORK = "framework";
	/**
	 * Set only by the static block. It stays null when no matching line exists, and a later line
	 * with the same key overwrites an earlier one.
	 */
	private static String SOFTWARE_VERSION = null;
	private static String HARDWARE_VERSION = null;
	private static String BUILD_NUMBER = null;
	
	static {
		File file = new File(CONFIG_PATH);
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			String line = null;
			while ( (line = br.readLine()) != null) {
				if (!TextUtils.isEmpty(line)) {
					// Lines that do not split into exactly two parts are skipped:
					// "build_number,A,B" gives three parts, and "hardware," gives one because
					// split drops trailing empty strings.
					String[] split = line.split(",");
					if (split != null && split.length == 2) {
						String name = split[0];
						if (SOFTWARE_NAME.equals(name)) {
							SOFTWARE_VERSION = split[1];
						} else if (HARDWARE_NAME.equals(name)) {
							HARDWARE_VERSION = split[1];
						} else if (FRAMEWORK.equals(name)) {
							// The "framework" value, not the "build_number" one, is what
							// getBuildNumber returns.
							BUILD_NUMBER = split[1];
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static String getSoftwareVersion() {
		return SOFTWARE_VERSION;
	}
	public static String getHardwareVersion() {
		return HARDWARE_VERSION;
	}
	
	public static String getBuildNumber(){
		return BUILD_NUMBER;
	}
}
