/*
 * Process-wide Android application object whose onCreate fills the public static fields other code
 * reads: application context, default preferences, a one-time network check, the API manager, the
 * database and the download manager. In between, it constructs the storage config, image manager,
 * library object and the "READER" book database, in that order. The display options below are
 * instance fields, so Java creates them while the constructor runs, before onCreate starts.
 * Instance() hands out the object recorded by the constructor.
 */
package com.mirotro.framework.configuration;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.mirotro.android.reader.library.SQLiteBooksDatabase;
import com.mirotro.framework.data.DataBase;
import com.mirotro.framework.file.download.DownLoadManager;
import com.mirotro.framework.network.manager.NBaseManager;
import com.mirotro.zlibrary.core.options.ZLBooleanOption;
import com.mirotro.zlibrary.core.options.ZLIntegerRangeOption;
import com.mirotro.zlibrary.core.sqliteconfig.ZLSQLiteConfig;
import com.mirotro.zlibrary.ui.android.application.ZLAndroidApplicationWindow;
import com.mirotro.zlibrary.ui.android.image.ZLAndroidImageManager;
import com.mirotro.zlibrary.ui.android.library.ZLAndroidLibrary;

public class CoreApplication extends Application {

	/**
	 * Set in the constructor, so it is available as soon as the system creates the application,
	 * even before onCreate runs.
	 */
	private static CoreApplication ourApplication;
	public static final String TAG = "CoreApplication";
	public static int packageCode;
	public static String packageName;
	public static Context mContext;
	public static DataBase mDb;
	public static SharedPreferences mPref;
	public static NBaseManager mApi;
	public static DownLoadManager mDownLoadManager;
	/**
	 * A snapshot taken once in onCreate; nothing here refreshes it when connectivity changes.
	 */
	public static boolean networkState;
	public static int shelfActivityStatus;
	public static int networkType = 0;
	
	public CoreApplication() {
		ourApplication = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 获取程序当前包名
		packageName = this.getPackageName();
		mContext = getApplicationContext();
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns null when there is no active network, which is why the comparison below is
		// guarded.
		String type = getNetworkType();
		mApi = new NBaseManager();
		// Computed after mApi exists, but it only depends on the system connectivity service.
		networkState = getNetWork();
		shelfActivityStatus = 0;
		if (type != null) {
			if (type.equalsIgnoreCase("cmwap")) {
			}
		}

		/**
		 * 存储配置
		 */
		new ZLSQLiteConfig(this);

		/**
		 * Image 配置
		 */
		new ZLAndroidImageManager();

		/**
		 * ZLAndroidLibrary
		 */
		new ZLAndroidLibrary(this);

		/**
		 * 书架数据库
		 */
		new SQLiteBooksDatabase(this, "READER");

		// mDb and mDownLoadManager are assigned last, so anything reading these statics before
		// onCreate finishes sees null.
		mDb = DataBase.getInstance(this);
		// The one book download manager of the process; its thread starts with the first task.
		mDownLoadManager = new DownLoadManager(this);

	}



	/**
	 * Returns null until the system has constructed the application object.
	 */
	public static CoreApplication Instance() {
		return ourApplication;
	}

	/**
	 * True when Build.DISPLAY contains one fixed marker or Build.MODEL equals one fixed name. The
	 * null check keeps contains() from throwing when DISPLAY is missing. The result is the default
	 * for ShowStatusBarOption.
	 */
	private boolean hasNoHardwareMenuButton() {
		return (Build.DISPLAY != null && Build.DISPLAY.contains("simenxie"))
				|| "PD_Novel".equals(Build.MODEL);
	}

	public ZLAndroidApplicationWindow myMainWindow;

	/**
	 * Each option is keyed by group "LookNFeel" and a name, with the last argument as its default.
	 */
	public final ZLBooleanOption AutoOrientationOption = new ZLBooleanOption(
			"LookNFeel", "AutoOrientation", false);
	public final ZLBooleanOption ShowStatusBarOption = new ZLBooleanOption(
			"LookNFeel", "ShowStatusBar", hasNoHardwareMenuButton());
	public final ZLBooleanOption ShowStatusBarWhenMenuIsActiveOption = new ZLBooleanOption(
			"LookNFeel", "ShowStatusBarWithMenu", true);
	/**
	 * Integer range 0 to 100 with default 50.
	 */
	public final ZLIntegerRangeOption BatteryLevelToTurnScreenOffOption = new ZLIntegerRangeOption(
			"LookNFeel", "BatteryLevelToTurnScreenOff", 0, 100, 50);
	public final ZLBooleanOption DontTurnScreenOffDuringChargingOption = new ZLBooleanOption(
			"LookNFeel", "DontTurnScreenOffDuringCharging", true);
	/**
	 * Same 0 to 100 range, but defaulting to 0.
	 */
	public final ZLIntegerRangeOption ScreenBrightnessLevelOption = new ZLIntegerRangeOption(
			"LookNFeel", "ScreenBrightnessLevel", 0, 100, 0);
	public final ZLBooleanOption DisableButtonLightsOption = new ZLBooleanOption(
			"LookNFeel", "DisableButtonLights", true);

	/**
	 * Returns false when there is no active network or it is not connected, and true otherwise.
	 * The roaming branch also returns true, so roaming does not change the result.
	 */
	public boolean getNetWork() {
		ConnectivityManager conMan = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnected())
			return false;
		if (netInfo.isRoaming()) {
			// 是否处于漫游状态
			return true;
		}
		return true;
	}

	/**
	 * Returns the active network's extra-info string, which onCreate compares case-insensitively
	 * with "cmwap". Returns null when no network is active.
	 */
	public String getNetworkType() {
		ConnectivityManager conMan = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if (netInfo != null) {
			return netInfo.getExtraInfo();
		}
		return null;
	}

}
