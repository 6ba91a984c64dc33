/*
 * Checks what the networked image views show in both readers: the decoded image, the hidden
 * loading layout, landscape row sizing, navigation bars toggled by taps, and the fallback
 * drawables for recommendation icons when the server is down. An image is recognised by the colour
 * of its top-left pixel, since CHAPTER_ONE is the colour expected for chapter 1's first page.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.LandscapeReadComicActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.PortraitReadComicActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GlobalInfo;
import cn.welravia.lib.bitmapcache.CacheableBitmapDrawable;

import org.junit.Test;

/** The networked image views as the readers show them. */
public class ImageViewTest extends ReaderTestBase {
	/** Chapter 1 page 1's placeholder colour. */
	private static final int CHAPTER_ONE = Color.rgb(220, 60, 60);

	private static int colourOf(Drawable drawable) {
		// The cast requires a BitmapDrawable, and pixel (0,0) is enough to match a page against
		// its placeholder colour.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(0, 0);
	}

	private static View firstRow(ListView list) {
		// Converts adapter position 1 to a child index: with first visible position 0 it is child
		// 1, and after scrolling by one it is child 0.
		return list.getChildAt(1 - list.getFirstVisiblePosition());
	}

	@Test
	public void landscapeFirstRowShowsTheImageWithItsRatio() {
		LandscapeReadComicActivity reader = open(LandscapeReadComicActivity.class, null);
		ListView list = list(reader);
		// Images arrive asynchronously through ImageCache, so the test waits until the row's image
		// view has a drawable.
		waitFor(() -> ((ImageView) firstRow(list).findViewById(R.id.image)).getDrawable() != null);
		View row = firstRow(list);
		ImageView image = row.findViewById(R.id.image);
		assertTrue(image.getDrawable() instanceof CacheableBitmapDrawable);
		assertEquals(CHAPTER_ONE, colourOf(image.getDrawable()));
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.loading_layout).getVisibility());
		// The landscape row is as wide as the screen height, and its height scales that width by
		// 30/20, e.g. a screen height of 480 gives a row 720 tall.
		int screenHeight = BaseApplication.getInstance().mScreenHeight;
		assertEquals(screenHeight, row.getLayoutParams().width);
		assertEquals((int) (30f / 20 * screenHeight), row.getLayoutParams().height);
	}

	private static ImageView pageImage(PortraitReadComicActivity reader, int colour) {
		// The pager can hold neighbouring pages as well, so the page is found by colour, and null
		// means it is not shown yet.
		ViewGroup pager = pager(reader);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView image = pager.getChildAt(i).findViewById(R.id.image);
			if (image.getDrawable() != null && colourOf(image.getDrawable()) == colour) {
				return image;
			}
		}
		return null;
	}

	@Test
	public void portraitFirstPageShowsItsImage() {
		PortraitReadComicActivity reader = open(PortraitReadComicActivity.class, null);
		waitFor(() -> pageImage(reader, CHAPTER_ONE) != null);
		ImageView image = pageImage(reader, CHAPTER_ONE);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.GONE, ((View) image.getParent()).findViewById(R.id.loading_layout).getVisibility());
	}

	@Test
	public void aTapShowsBothBarsWithTheTitleAndASecondHidesThem() {
		LandscapeReadComicActivity land = open(LandscapeReadComicActivity.class, null);
		waitFor(() -> ((ImageView) firstRow(list(land)).findViewById(R.id.image)).getDrawable() != null);
		View landImage = firstRow(list(land)).findViewById(R.id.image);
		tap(landImage);
		assertTrue(shown(land, R.id.navigation_top) && shown(land, R.id.navigation_belove));
		assertEquals("卡通播放器  第1话  1/3", text(land, R.id.watch_title));
		tap(landImage);
		assertFalse(shown(land, R.id.navigation_top) || shown(land, R.id.navigation_belove));

		PortraitReadComicActivity port = open(PortraitReadComicActivity.class, null);
		waitFor(() -> pageImage(port, CHAPTER_ONE) != null);
		tap(pageImage(port, CHAPTER_ONE));
		assertTrue(shown(port, R.id.navigation_top) && shown(port, R.id.navigation_belove));
		assertEquals("卡通播放器  第1话  1/3", text(port, R.id.watch_title));
		tap(pageImage(port, CHAPTER_ONE));
		assertFalse(shown(port, R.id.navigation_top) || shown(port, R.id.navigation_belove));
	}

	@Test
	public void builtInRecommendationIconsFallBackToTheirDrawables() {
		// With the server stopped every icon load fails, and last index 6 puts the reader on the
		// final chapter, whose list ends with the row holding the recommendation icons.
		stopServer();
		GlobalInfo.setLastWatchIndex(app, 6);
		LandscapeReadComicActivity reader = open(LandscapeReadComicActivity.class, null);
		ListView list = list(reader);
		scrollToEnd(list);
		View row = list.getChildAt(list.getChildCount() - 1);
		ImageView icon = row.findViewById(R.id.mIcon_03);
		// The failed load's null result reaches the listener through a main-thread post, so the
		// test idles the looper until a fallback drawable appears.
		waitFor(() -> icon.getDrawable() != null);
		assertEquals(R.drawable.bg_r3_3, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.bg_r3_1,
				shadowOf(((ImageView) row.findViewById(R.id.mIcon_01)).getDrawable()).getCreatedFromResId());
	}
}
