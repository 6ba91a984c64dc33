/*
 * Checks that the reading position persists across reader launches, and pins the database queries
 * the readers depend on against the stub server's six-chapter data.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.LandscapeReadComicActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ContentImageBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.db.DBManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class DataTest extends ReaderTestBase {

	@Test
	public void firstLaunchShowsChapterOneThenResumesWhereLeft() {
		LandscapeReadComicActivity reader = open(LandscapeReadComicActivity.class, null);
		assertEquals(Arrays.asList("1/1", "1/2", "1/3"), rows(reader));
		assertEquals("  第1话  1/3", text(reader, R.id.watch_mune_txt));

		reader.findViewById(R.id.watch_btn_next).performClick();
		assertEquals(Arrays.asList("2/1", "2/2", "2/3"), rows(reader));
		reader.findViewById(R.id.watch_btn_back).performClick();

		LandscapeReadComicActivity again = open(LandscapeReadComicActivity.class, null);
		assertEquals(Arrays.asList("2/1", "2/2", "2/3"), rows(again));
		assertEquals("  第2话  1/3", text(again, R.id.watch_mune_txt));
	}

	@Test
	public void databaseRulesTheReadersRestOn() {
		DBManager db = DBManager.getInstance(app);
		// These values pin the stub data. With six chapters, page index 7 has no row, and an
		// unknown or null content id falls back to 0 rather than failing.
		assertEquals(6, db.getLastPageIndex(0));
		assertEquals(1, db.getLastPageIndex(1));
		assertEquals(6, db.getLastChapter());
		assertNull(db.getContentByPageIndex(7));
		assertEquals(0, db.getPageIndex("missing"));
		assertEquals(0, db.getPageIndex(null));

		// Chapter 2 round-trips through its content id and owns three images numbered 1 to 3, each
		// served under /files/images/2/.
		String id = db.getContentByPageIndex(2).getContent_id();
		assertEquals(2, db.getPageIndex(id));
		assertEquals(3, db.getContentIdCount(id));
		List<ContentImageBean> images = db.getContentImageListByContent_id(id);
		for (int i = 0; i < 3; i++) {
			assertEquals(2, images.get(i).pageIndex);
			assertEquals(i + 1, images.get(i).page);
			assertTrue(images.get(i).getContentImageUrl().endsWith("/files/images/2/" + (i + 1) + ".png"));
		}
		// The free flag is 1 for chapter 3 and 0 for chapter 4.
		assertEquals(0, db.getContentByPageIndex(4).getIs_free());
		assertEquals(1, db.getContentByPageIndex(3).getIs_free());
	}
}
