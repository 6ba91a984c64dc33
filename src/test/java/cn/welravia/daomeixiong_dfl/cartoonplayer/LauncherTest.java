/*
 * Checks the launcher's chapter grid and that its read button starts whichever reader orientation
 * was opened last.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import android.widget.GridView;

import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.CatelogActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.LandscapeReadComicActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.PortraitReadComicActivity;

import org.junit.Test;

import java.util.Arrays;

public class LauncherTest extends AppTestBase {
	@Test
	public void launcherShowsTheSixChapters() {
		CatelogActivity activity = open(CatelogActivity.class, null);
		GridView grid = activity.findViewById(R.id.catelog_grid);
		assertEquals(6, grid.getAdapter().getCount());
		// The adapter holds six chapters, and their visible numbers appear in grid order.
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), shownTexts(grid));
	}

	@Test
	public void theReadButtonOpensTheReaderUsedLast() {
		CatelogActivity launcher = open(CatelogActivity.class, null);
		launcher.findViewById(R.id.catelog_read).performClick();
		Intent first = nextStartedActivity();
		// With nothing read yet, the button starts the landscape reader with no extras.
		assertEquals(LandscapeReadComicActivity.class.getName(), first.getComponent().getClassName());
		assertNull(first.getExtras());

		// Opening the portrait reader once is enough for the next press to start the portrait
		// reader.
		open(PortraitReadComicActivity.class, null);
		launcher.findViewById(R.id.catelog_read).performClick();
		assertEquals(PortraitReadComicActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}
}
