package cn.welravia.daomeixiong_dfl.cartoonplayer;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.CatelogActivity;

import org.junit.Test;

import java.util.Arrays;

public class LauncherTest extends AppTestBase {
	@Test
	public void launcherShowsTheSixChapters() {
		CatelogActivity activity = open(CatelogActivity.class, null);
		GridView grid = activity.findViewById(R.id.catelog_grid);
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), shownTexts(grid));
	}
}
