/*
 * Small helpers: a version lookup, a toast with an icon shown through the application context, a
 * garbage-collection request, and intents that open a URL or start another installed app.
 * getVersion reuses isInstall on the app's own package, so it returns that package's versionName,
 * or null if the lookup throws.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import cn.welravia.daomeixiong_dfl.cartoonplayer.BaseApplication;

public class Utils {

	/** 版本名 */
	public static String getVersion(Context context) {
		return isInstall(context, context.getPackageName());
	}

	/** 带图标的提示, 通过 application 显示 */
	public static void showTips(int drawableId, int stringId) {
		// The application context lets the toast show without an Activity, and the TextView built
		// next replaces the toast's default view.
		Context context = BaseApplication.getInstance();
		Toast toast = Toast.makeText(context, stringId, Toast.LENGTH_SHORT);
		TextView view = new TextView(context);
		view.setText(stringId);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
		view.setCompoundDrawablePadding(8);
		view.setBackgroundColor(0xDD333333);
		view.setTextColor(0xFFFFFFFF);
		view.setPadding(16, 16, 16, 16);
		toast.setView(view);
		toast.show();
	}

	public static void trimMemory() {
		System.gc();
	}

	/** 已安装则返回其版本名, 否则 null */
	public static String isInstall(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra package details. A package that is not installed throws
			// NameNotFoundException, which becomes null.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 用浏览器打开下载地址 */
	public static void browseToDownLoad(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is needed because context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 启动已安装的应用 */
	public static void launchApplication(Context context, String packageName) {
		// Null when the package is missing or has no launcher entry, and then nothing is started.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
