/*
 * A started service that installs, uninstalls and relaunches apps on request from intent extras.
 * onStartCommand first asks isSupportSuperInstall whether this device model and build qualify. If
 * so, an install path is routed to a per-model installer and an uninstall package to the system
 * delete screen. In every case a start package is stored in mStartAppPkg and a package-replaced
 * receiver is registered, which launches that package once it is reinstalled. The receiver is
 * shared state: it is registered at most once and unregistered before each new install and in
 * onDestroy.
 */
package com.zalvobex.tools;

import android.app.Service;
import android.app.mia.MiaMdmPolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.valtetro.ets.platform.WiAppManager;

public class ToolService extends Service {
	private static final String TAG = ToolService.class.getSimpleName();
	
	private static final String VALTETRO_SA21 = "SA21";
	/**
	 * Millisecond thresholds, compared with Build.TIME for two models.
	 */
	private static final long VALTETRO_SUPER_INSTALL_BUILD_TIME = 1437470053000L;
	private static final String HAMPOO_ZJKJ_MODEL = "CET-ELB01";
	private static final long SUPER_INSTALL_BUILD_TIME_ZJKJ = 1458130413000L;
	
	private PackageReplacedBroadcast mPkgBroadcastReceiver;
	/**
	 * The package to relaunch after it is replaced. PackageReplacedBroadcast reads it when a
	 * broadcast arrives, not when it registers.
	 */
	private String mStartAppPkg;

	public static final String KEY_INSTALL_FILE_PATH = "KEY_INSTALL_FILE_PATH";
	public static final String KEY_UNINSTALL_PACKAGE = "KEY_UNINSTALL_PACKAGE";
	public static final String KEY_APP_START_PACKAGE = "KEY_APP_START_PACKAGE";

	/**
	 * Model number
	 */
	private static final String LENOVO_YOGA2TAB1050F = "YOGA Tablet 2-1050F";
	private static final String KEY_STR_YOGA2 = "ForClass";
	/**
	 * Runtime criterion version
	 */
	private static final long SUPER_INSTALL_BUILD_DATE = 150604L;
	private static final long SUPER_INSTALL_BUILD_TIME = 1433388237000L;
	
	private static final String LENOVO_TAB2A1070F = "Lenovo TAB 2 A10-70F";
	/**
	 * Compared with the second-to-last "_" part of the build string, parsed as a long.
	 */
	private static final long SUPER_INSTALL_BUILD_DATE_A1070F = 150819L;
	private static final String LENOVO_TAB2A1070LC = "Lenovo TAB 2 A10-70LC";
	private static final long SUPER_INSTALL_BUILD_DATE_A1070LC = 160323L;

	private void LogMsg(String tag, String msg) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is driven only through started
		// intents.
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogMsg(TAG, "onStartCommand");
		if (intent != null) {
			if (this.isSupportSuperInstall()) {
				LogMsg(TAG, "isSupportSuperInstall");
				String filePath = intent.getStringExtra(KEY_INSTALL_FILE_PATH);
				if (!TextUtils.isEmpty(filePath)) {
					// Dropping the previous receiver and clearing mStartAppPkg first means an
					// install request without KEY_APP_START_PACKAGE relaunches nothing from an
					// earlier request.
					this.unregPkgReplacedReceiver();
					mStartAppPkg = "";

					String appStartPkg = intent
							.getStringExtra(KEY_APP_START_PACKAGE);
					if (!TextUtils.isEmpty(appStartPkg)) {
						LogMsg(TAG, "mStartAppPkg=" + appStartPkg);
						mStartAppPkg = appStartPkg;
						this.regPkgReplacedReceiver();
					}

					// Since isSupportSuperInstall passed, the model is one of the five it checks.
					// The final else is therefore reached only by the model tested in isTAB2A1070,
					// which uses the same view-intent installer as isYoga2.
					if (this.isYoga2()) {
						LogMsg(TAG, "isYoga2");
						this.installFile(filePath);
					} else if (this.isValtetroSA21()) {
						LogMsg(TAG, "isWistronSA21");
						this.valtetroInstallFile(filePath);
					} else if (isHampooZJKJ()) {
						this.zjkjInstallFile(filePath);
					}else if (isTAB2A1070LC()) {
						this.lenovoA1070LCInstallFile(filePath);
					} else {
						LogMsg(TAG, "isOtherDevice");
						this.installFile(filePath);
					}
				}
				String uninstallPackage = intent
						.getStringExtra(KEY_UNINSTALL_PACKAGE);
				if (!TextUtils.isEmpty(uninstallPackage)) {
					this.uninstallPkg(uninstallPackage);
				}
			} else {
				// Without super-install support nothing is installed, yet the start package is
				// still watched. A receiver that is already registered picks up the new value.
				String appStartPkg = intent
						.getStringExtra(KEY_APP_START_PACKAGE);
				if (!TextUtils.isEmpty(appStartPkg)) {
					mStartAppPkg = appStartPkg;
					this.regPkgReplacedReceiver();
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		LogMsg(TAG, "onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		LogMsg(TAG, "onDestroy");
		this.unregPkgReplacedReceiver();
		super.onDestroy();
	}

	private void installFile(String path) {
		// The path becomes a file URI with the APK MIME type so the system installer activity
		// handles it. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
		String mpath = "file://" + path;
		Intent useIntent = new Intent(Intent.ACTION_VIEW);
		useIntent.setDataAndType(Uri.parse(mpath),
				"application/vnd.android.package-archive");
		useIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(useIntent);
	}

	private void valtetroInstallFile(String path) {
		String mpath = "file://" + path;
		LogMsg(TAG, "path=" + mpath);
		// If the "WiAppMan" system service is absent, nothing is installed. Otherwise the outcome
		// arrives later as a Message to InstallResultHandler on the main thread.
		WiAppManager wam = (WiAppManager) this.getSystemService("WiAppMan");
		if (wam != null) {
			LogMsg(TAG, "wam != null");
			Messenger messenger = new Messenger(new InstallResultHandler(getMainLooper()));
			wam.installPackage(Uri.parse(mpath), messenger, WiAppManager.INSTALL_REPLACE);
			LogMsg(TAG, "installPackage");
		}
	}
	
	private void zjkjInstallFile(String filePath){
		 // The broadcast carries the raw path in "installPath", and no result comes back to this
		 // service.
		 Intent intent = new Intent("android.intent.action.SILENT_INSTALLER");   
         intent.putExtra("installPath",filePath);   
         sendBroadcast(intent);
	}
	

	private void lenovoA1070LCInstallFile(String filePath){
		MiaMdmPolicyManager mmpMgr=new MiaMdmPolicyManager(getApplicationContext());
		mmpMgr.silentInstall(filePath);
	}
	
	
	@SuppressWarnings("deprecation")
	private void uninstallPkg(String pkgName) {
		// The delete screen opens only for an installed package, so unknown names are ignored.
		if (this.checkPackageExists(pkgName)) {
			Intent intentApkUninstall = new Intent();
			intentApkUninstall.setAction(Intent.ACTION_DELETE);
			intentApkUninstall.setData(Uri.parse("package:" + pkgName));
			intentApkUninstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentApkUninstall);
		}
	}

	private void regPkgReplacedReceiver() {
		// The null check keeps registration to one receiver. The filter needs the "package" data
		// scheme because package broadcasts carry a package: URI and would not match without it.
		if (mPkgBroadcastReceiver == null) {
			LogMsg(TAG, "registerReceiver");
			mPkgBroadcastReceiver = new PackageReplacedBroadcast();

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addDataScheme("package");
			intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			this.registerReceiver(mPkgBroadcastReceiver, intentFilter);
		}
	}

	private void unregPkgReplacedReceiver() {
		if (mPkgBroadcastReceiver != null) {
			this.unregisterReceiver(mPkgBroadcastReceiver);
			mPkgBroadcastReceiver = null;
		}
	}

	private boolean checkPackageExists(String packageName) {
		boolean isExist = false;
		if (packageName == null || "".equals(packageName)) {
			return isExist;
		}

		PackageManager packageManager = this.getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which leaves isExist false.
			packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			isExist = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isExist;
	}

	private boolean isYoga2() {
		return LENOVO_YOGA2TAB1050F.equalsIgnoreCase(android.os.Build.MODEL);
	}

	class InstallResultHandler extends Handler {
		public static final int INSTALL_COMPLETE = 1;

		public InstallResultHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			// The status code is msg.what: 1 counts as success and every other value as failure.
			int statusCode = msg.what;
			switch (statusCode) {
			case INSTALL_COMPLETE: {
				LogMsg("DARKER----------", " install Successes " + statusCode);
				break;
			}
			default: {
				LogMsg("DARKER----------", " install failed " + statusCode);
			}
			}
		}
	}

	public static boolean isTAB2A1070() {
		return LENOVO_TAB2A1070F.equalsIgnoreCase(android.os.Build.MODEL);
	}
	
	public static boolean isTAB2A1070LC() {
		return LENOVO_TAB2A1070LC.equalsIgnoreCase(android.os.Build.MODEL);
	}
	

	private boolean isValtetroSA21() {
		return VALTETRO_SA21.equalsIgnoreCase(android.os.Build.MODEL);
	}
	
	public static boolean isHampooZJKJ() {
		return HAMPOO_ZJKJ_MODEL.equalsIgnoreCase(android.os.Build.MODEL);
	}
	
	/**
	 * Support Criterion for Super Install & Non-Super Install
	 */
	private boolean isSupportSuperInstall() {
		// Each model has its own rule, and any failed step leaves false: a missing string, fewer
		// than two parts, or a non-numeric part. For the first model, the framework value must end
		// in "_ForClass" and its second-to-last part must reach SUPER_INSTALL_BUILD_DATE. For
		// example, "X_160000_ForClass" splits into three parts, and 160000 >= 150604, so it
		// qualifies. Models matched by no check return false.
		boolean isSupport = false;
		if (this.isYoga2()) {
			String softVersion = DeviceInfoSettingsFilter.getBuildNumber();
			if (!TextUtils.isEmpty(softVersion)) {
				String[] strSub = softVersion.split("_");
				if (strSub != null && strSub.length >= 2) {
					int keyStrLocation = strSub.length - 1;
					String keyStr = strSub[keyStrLocation];
					if (!TextUtils.isEmpty(keyStr)
							&& KEY_STR_YOGA2.equals(keyStr)) {
						int supportBuildTimeLocation = strSub.length - 2;
						String buildDate = strSub[supportBuildTimeLocation];

						if (!TextUtils.isEmpty(buildDate)) {
							try {
								if (Long.parseLong(buildDate) >= SUPER_INSTALL_BUILD_DATE) {
									isSupport = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}else if (isTAB2A1070()) {
			// This model falls back to Build.DISPLAY when the framework value is empty. It
			// requires no suffix; only the second-to-last "_" part is compared.
			String softVersion = DeviceInfoSettingsFilter.getBuildNumber();
			if (TextUtils.isEmpty(softVersion)) {
				softVersion = android.os.Build.DISPLAY;
			}
			if (!TextUtils.isEmpty(softVersion)) {
				String[] strSub = softVersion.split("_");
				if (strSub != null && strSub.length >= 2) {
					int supportBuildTimeLocation = strSub.length - 2;
					String buildDate = strSub[supportBuildTimeLocation];
					if (!TextUtils.isEmpty(buildDate)) {
						try {
							if (Long.parseLong(buildDate) >= SUPER_INSTALL_BUILD_DATE_A1070F) {
								isSupport = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}else if (isTAB2A1070LC()) {
			// Only Build.DISPLAY is consulted here, never the config file.
			String softVersion =  android.os.Build.DISPLAY;
			if (!TextUtils.isEmpty(softVersion)) {
				String[] strSub = softVersion.split("_");
				if (strSub != null && strSub.length >= 2) {
					int supportBuildTimeLocation = strSub.length - 2;
					String buildDate = strSub[supportBuildTimeLocation];
					if (!TextUtils.isEmpty(buildDate)) {
						try {
							if (Long.parseLong(buildDate) >= SUPER_INSTALL_BUILD_DATE_A1070LC) {
								isSupport = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			// Other devices: compare the build timestamp
			if (isValtetroSA21()) {
				// Build.TIME is in milliseconds, the same unit as the threshold constants.
				if (android.os.Build.TIME >= VALTETRO_SUPER_INSTALL_BUILD_TIME) {
					isSupport = true;
				}
			} else if (isHampooZJKJ()) {
				if (android.os.Build.TIME >= SUPER_INSTALL_BUILD_TIME_ZJKJ) {
					isSupport = true;
				}
			}
		}

		return isSupport;
	}

	private class PackageReplacedBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			LogMsg(TAG, "PackageReplacedBroadcast");
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				LogMsg(TAG, "ACTION_PACKAGE_REPLACED");
				// The scheme-specific part of the package: URI is the package name, so
				// "package:com.example.app" yields "com.example.app".
				String data = intent.getData().getSchemeSpecificPart();
				if (!TextUtils.isEmpty(data)
						&& data.equals(mStartAppPkg)) {
					// Setting only the package and ACTION_MAIN lets the system resolve the app's
					// main activity. NEW_TASK is needed because the launch goes through the
					// service context.
					Intent appIntent = new Intent();
					appIntent.setPackage(mStartAppPkg);
					appIntent.setAction(Intent.ACTION_MAIN);
					appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(appIntent);
					LogMsg(TAG, "startActivity");
				}
			}
		}
	}
}
