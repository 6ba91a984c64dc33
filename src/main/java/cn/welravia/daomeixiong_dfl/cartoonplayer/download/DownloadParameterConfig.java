/*
 * Values of `chapter.state`: seeded 0, set to 1 at start, then 3 or back to 0.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.download;

/**
 * 下载状态
 */
public class DownloadParameterConfig {
	public static final int STATE_UNLOAD = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_COMPLETE = 3;
}
