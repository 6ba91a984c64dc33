/*
 * Chapter cells are picked by grid position, and their state is read from the drawable resource
 * their background was built from: btn_catelog_hover when unselected, btn_catelog_over when
 * selected, btn_catelog_serial_down when downloaded. Downloads go from the stub server to
 * GetCartoon's video path. launcher must be set by downloadScreen or open before cell or
 * background is called.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.CatelogActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.VideoActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.db.DBManager;
import cn.welravia.daomeixiong_dfl.cartoonplayer.download.DownloadParameterConfig;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GetCartoon;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The download screen and playing from the launcher's grid. */
public class DownloadTest extends ReaderTestBase {
	private CatelogActivity launcher;

	private CatelogActivity downloadScreen() {
		launcher = open(CatelogActivity.class, null);
		launcher.findViewById(R.id.catelog_download).performClick();
		settle();
		return launcher;
	}

	private View cell(int chapter) {
		// Chapter n is grid child n-1, so the grid must already be laid out with that child
		// attached.
		return ((GridView) launcher.findViewById(R.id.download_grid)).getChildAt(chapter - 1)
				.findViewById(R.id.episode_layout);
	}

	private int background(int chapter) {
		return shadowOf(cell(chapter).getBackground()).getCreatedFromResId();
	}

	@Test
	public void tappingChaptersSelectsAndUnselectsThem() {
		downloadScreen();
		// The counter reads "selected N episodes", and tapping a selected cell again takes it back
		// out of the count.
		assertEquals("已选0集", text(launcher, R.id.download_count));
		cell(1).performClick();
		cell(2).performClick();
		assertEquals("已选2集", text(launcher, R.id.download_count));
		assertEquals(R.drawable.btn_catelog_over, background(2));
		cell(2).performClick();
		assertEquals("已选1集", text(launcher, R.id.download_count));
		assertEquals(R.drawable.btn_catelog_hover, background(2));
	}

	@Test
	public void downloadFetchesTheVideoAndADownloadedCellPlaysIt() throws Exception {
		downloadScreen();
		cell(1).performClick();
		launcher.findViewById(R.id.download_start).performClick();
		settle();
		// The download finishes asynchronously, so the test waits until cell 1 shows the
		// downloaded background.
		waitFor(() -> background(1) == R.drawable.btn_catelog_serial_down);
		File file = GetCartoon.getVideoFile(app, 1);
		// The saved file matches the stub's video byte for byte. The database marks chapter 1
		// complete, and once the download is done the selection is cleared while chapter 2 stays
		// unselected.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/videos/1.mp4").toPath()),
				Files.readAllBytes(file.toPath()));
		assertEquals(DownloadParameterConfig.STATE_COMPLETE, DBManager.getInstance(app).getContentByPageIndex(1).getState());
		assertEquals(R.drawable.btn_catelog_hover, background(2));
		assertEquals("已选0集", text(launcher, R.id.download_count));

		cell(1).performClick();
		Intent intent = nextStartedActivity();
		VideoActivity player = open(VideoActivity.class, intent);
		assertEquals("file://" + file.getPath(),
				shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
	}

	@Test
	public void aFailedDownloadLeavesTheChapterNotDownloaded() {
		// Stopping the server first makes the fetch fail. stopServer also nulls the field, so the
		// @After call skips it.
		stopServer();
		downloadScreen();
		cell(2).performClick();
		launcher.findViewById(R.id.download_start).performClick();
		waitFor(() -> DBManager.getInstance(app).getContentByPageIndex(2).getState() == DownloadParameterConfig.STATE_UNLOAD);
		assertFalse(GetCartoon.isExistFile(app, 2));
	}

	@Test
	public void offlineTheLaunchersGridPlaysOnlyDownloadedChapters() throws Exception {
		launcher = open(CatelogActivity.class, null);
		settle();
		setOffline();
		GridView grid = launcher.findViewById(R.id.catelog_grid);
		grid.getChildAt(0).findViewById(R.id.episode_layout).performClick();
		assertNull(nextStartedActivity());
		// Offline, tapping a chapter that is not downloaded starts nothing and shows the
		// network-failure toast.
		assertEquals(app.getString(R.string.netReqFail), ShadowToast.getTextOfLatestToast());

		File file = GetCartoon.getVideoFile(app, 1);
		file.getParentFile().mkdirs();
		// Only a single byte is written at chapter 1's download path, and its presence alone is
		// enough for the offline tap to start the player.
		Files.write(file.toPath(), new byte[] { 1 });
		grid.getChildAt(0).findViewById(R.id.episode_layout).performClick();
		assertEquals(VideoActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}
}
