/*
 * Reads and writes reading position, display mode, first-use flags and per-episode playback
 * positions, all in one private preferences file named global_info. Every write goes through an
 * editor and commit, so each setter has stored its value before it returns, and commit's boolean
 * result is dropped. A getter returns its fixed default for any key that was never written.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 中的阅读状态和标志
 */
public class GlobalInfo {
	/**
	 * Every key below lives in this one file, so changing the name makes every saved value read
	 * back as its default.
	 */
	private static final String NAME = "global_info";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static void putInt(Context context, String key, int value) {
		// Unlike apply, commit writes on the calling thread, so the value is persisted once this
		// call returns.
		prefs(context).edit().putInt(key, value).commit();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** 最后观看的集数, 未看过为 -1 */
	public static int getLastWatchIndex(Context context) {
		// The -1 default lets callers tell a reader who has never watched anything apart from one
		// who watched episode 0.
		return prefs(context).getInt("last_watch_index", -1);
	}

	public static void setLastWatchIndex(Context context, int index) {
		putInt(context, "last_watch_index", index);
	}

	public static int getLastWatchPage(Context context) {
		return prefs(context).getInt("last_watch_page", 0);
	}

	public static void setLastWatchPage(Context context, int page) {
		putInt(context, "last_watch_page", page);
	}

	/** 0 横屏, 1 竖屏 */
	public static int getWatchType(Context context) {
		return prefs(context).getInt("watch_type", 0);
	}

	public static void setWatchType(Context context, int type) {
		putInt(context, "watch_type", type);
	}

	public static int getSort(Context context) {
		return prefs(context).getInt("sort", 0);
	}

	public static int getBuy(Context context) {
		return prefs(context).getInt("buy", 0);
	}

	public static void setBuy(Context context, int buy) {
		putInt(context, "buy", buy);
	}

	public static boolean getIsFirstWatchLand(Context context) {
		// Both first-use flags default to true and stay true until their setter stores false.
		return prefs(context).getBoolean("first_watch_land", true);
	}

	public static void setIsFirstWatchLand(Context context, boolean first) {
		putBoolean(context, "first_watch_land", first);
	}

	public static boolean getIsFirstWatchPort(Context context) {
		return prefs(context).getBoolean("first_watch_port", true);
	}

	public static void setIsFirstWatchPort(Context context, boolean first) {
		putBoolean(context, "first_watch_port", first);
	}

	public static String getShareText(Context context) {
		return prefs(context).getString("share_text", "");
	}

	public static void setLandImageWidth(Context context, float width) {
		prefs(context).edit().putFloat("land_image_width", width).commit();
	}

	public static void setLandImageHeight(Context context, float height) {
		prefs(context).edit().putFloat("land_image_height", height).commit();
	}

	public static void setBindTianYi(Context context, int bind) {
		putInt(context, "bind_tianyi", bind);
	}

	public static void setBindSina(Context context, int bind) {
		putInt(context, "bind_sina", bind);
	}

	/** 某集视频的播放位置 (毫秒) */
	public static int getVideoTime(Context context, int pageIndex) {
		// Each episode has its own key, e.g. pageIndex 2 uses video_time_2, so an episode that was
		// never played starts at 0 ms.
		return prefs(context).getInt("video_time_" + pageIndex, 0);
	}

	public static void setVideoTime(Context context, int pageIndex, int time) {
		putInt(context, "video_time_" + pageIndex, time);
	}
}
