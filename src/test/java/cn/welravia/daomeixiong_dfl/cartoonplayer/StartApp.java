package cn.welravia.daomeixiong_dfl.cartoonplayer;

import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.CatelogActivity;

import org.junit.Test;

/**
 * The README's start command: runs the launcher in its host (Robolectric) with the server stand-in
 * and prints what its screen shows. Its name keeps it out of the test run.
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() {
		CatelogActivity activity = open(CatelogActivity.class, null);
		waitFor(() -> true);
		System.out.println("== " + activity.getString(R.string.app_name) + ": CatelogActivity ==");
		for (String text : shownTexts(activity.getWindow().getDecorView())) {
			System.out.println(text);
		}
	}
}
