/*
 * Finds the episode that was watched last and the downloaded video file for each episode in the
 * app's private files directory. isExistFile gets its answer from the path that getVideoFile
 * builds.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.util;

import android.content.Context;

import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ChapterListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.db.DBManager;

import java.io.File;

public class GetCartoon {
	/** 最后观看的一集 */
	public static ChapterListBean getAddress(Context context) {
		return DBManager.getInstance(context).getContentByPageIndex(GlobalInfo.getLastWatchIndex(context));
	}

	/** 该集视频已下载 */
	public static boolean isExistFile(Context context, int pageIndex) {
		return getVideoFile(context, pageIndex).isFile();
	}

	/** 该集视频的下载文件 */
	public static File getVideoFile(Context context, int pageIndex) {
		// For example, pageIndex 3 maps to <filesDir>/video/3.mp4. Nothing is created here, and
		// isExistFile is false when the path is missing or is a directory.
		return new File(context.getFilesDir(), "video/" + pageIndex + ".mp4");
	}
}
