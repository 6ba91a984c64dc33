/*
 * Walks through the readers as a user would: clicking their buttons, moving the list or pager,
 * then reading the saved place, the page label, toasts and started activities. A new open after a
 * back click checks what was saved. Private fields such as popMenu and mRecommentList are read by
 * reflection, and each chapter's pages show up in rows as "chapter/page". Chapter 1 is the first
 * chapter, 6 the last, and chapters from 4 on ask for a purchase unless paid.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.LandscapeReadComicActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.PortraitReadComicActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.PushMessage;
import cn.welravia.daomeixiong_dfl.cartoonplayer.catelogpopwindow.PopMenu;
import cn.welravia.daomeixiong_dfl.cartoonplayer.db.DBManager;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GlobalInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The readers' jobs as a user meets them, landscape and portrait where their code differs. */
public class ReaderTest extends ReaderTestBase {
	/**
	 * Chapters 1 and 2 each have three pages in the test content, so these are the rows expected
	 * when either chapter is the only one loaded.
	 */
	private static final List<String> ONE = Arrays.asList("1/1", "1/2", "1/3");
	private static final List<String> TWO = Arrays.asList("2/1", "2/2", "2/3");

	/**
	 * performClick calls the click listener directly with no touch events, so no gesture handling
	 * is involved.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void portraitBackSavesThePlaceAndANewOpeningRestoresIt() {
		PortraitReadComicActivity reader = open(PortraitReadComicActivity.class, null);
		// Item 1 is the second page, so the label after reopening reads 2/3: the 1-based page over
		// the chapter's three pages.
		pager(reader).setCurrentItem(1);
		click(reader, R.id.watch_btn_back);
		assertTrue(reader.isFinishing());
		PortraitReadComicActivity again = open(PortraitReadComicActivity.class, null);
		assertEquals(1, pager(again).getCurrentItem());
		assertEquals("  第1话  2/3", text(again, R.id.watch_mune_txt));
	}

	@Test
	public void landscapeRestoresAChaptersLastPage() {
		GlobalInfo.setLastWatchIndex(app, 2);
		PortraitReadComicActivity port = open(PortraitReadComicActivity.class, null);
		pager(port).setCurrentItem(2);
		// Change carries the portrait place to landscape through the started intent, which is then
		// opened directly as the landscape reader.
		click(port, R.id.watch_btn_change);
		LandscapeReadComicActivity land = open(LandscapeReadComicActivity.class, nextStartedActivity());
		// Landscape shows the third page of chapter 2 both when handed over and when reopened from
		// the saved place, so the last page is restored on its own.
		waitFor(() -> text(land, R.id.watch_mune_txt).equals("  第2话  3/3"));
		click(land, R.id.watch_btn_back);
		LandscapeReadComicActivity again = open(LandscapeReadComicActivity.class, null);
		waitFor(() -> text(again, R.id.watch_mune_txt).equals("  第2话  3/3"));
	}

	@Test
	public void pageLabelAndClockFollowThePlace() {
		LandscapeReadComicActivity land = open(LandscapeReadComicActivity.class, null);
		// Landscape selection 2 shows as page 2, while portrait item 2 below shows as page 3, so
		// the list positions run one ahead of the image index.
		list(land).setSelection(2);
		waitFor(() -> text(land, R.id.watch_mune_txt).equals("  第1话  2/3"));
		// Only the HH:mm shape is checked, so the test does not depend on the clock.
		assertTrue(text(land, R.id.watch_mune_time).matches("\\d\\d:\\d\\d"));

		PortraitReadComicActivity port = open(PortraitReadComicActivity.class, null);
		pager(port).setCurrentItem(2);
		assertEquals("  第1话  3/3", text(port, R.id.watch_mune_txt));
		assertTrue(text(port, R.id.watch_mune_time).matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void landscapeChapterButtonsStopAtEitherEnd() {
		LandscapeReadComicActivity reader = open(LandscapeReadComicActivity.class, null);
		click(reader, R.id.watch_btn_last);
		// At the first chapter, last only shows a toast and leaves the rows as they were.
		assertEquals("已经是第一集", ShadowToast.getTextOfLatestToast());
		assertEquals(ONE, rows(reader));
		click(reader, R.id.watch_btn_next);
		assertEquals(TWO, rows(reader));
		click(reader, R.id.watch_btn_last);
		assertEquals(ONE, rows(reader));

		// Chapter 6 is the last, so next only toasts.
		GlobalInfo.setLastWatchIndex(app, 6);
		LandscapeReadComicActivity last = open(LandscapeReadComicActivity.class, null);
		click(last, R.id.watch_btn_next);
		assertEquals("已经是最后一集", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void portraitChapterButtonsStopAtEitherEndAndAskForPaidChapters() {
		PortraitReadComicActivity reader = open(PortraitReadComicActivity.class, null);
		click(reader, R.id.watch_btn_last);
		assertEquals("已经是第一集", ShadowToast.getTextOfLatestToast());
		click(reader, R.id.watch_btn_next);
		assertEquals(TWO, rows(reader));
		click(reader, R.id.watch_btn_last);
		assertEquals(ONE, rows(reader));

		GlobalInfo.setLastWatchIndex(app, 3);
		PortraitReadComicActivity free = open(PortraitReadComicActivity.class, null);
		click(free, R.id.watch_btn_next);
		// mLoadingDialog is a static field, so it is read from the class rather than the reader.
		// It shows while the chapter's access is checked and is gone once the purchase dialog has
		// started.
		assertTrue(PortraitReadComicActivity.mLoadingDialog.isShowing());
		Intent started = purchaseDialogStarted();
		assertFalse(PortraitReadComicActivity.mLoadingDialog.isShowing());

		GlobalInfo.setLastWatchIndex(app, 5);
		PortraitReadComicActivity paid = open(PortraitReadComicActivity.class, null);
		click(paid, R.id.watch_btn_last);
		started = purchaseDialogStarted();
		// Last from chapter 5 onto chapter 4 asks for a purchase too, and the pageIndex extra
		// names the chapter asked for.
		assertEquals(4, started.getIntExtra("pageIndex", 0));

		GlobalInfo.setLastWatchIndex(app, 6);
		click(open(PortraitReadComicActivity.class, null), R.id.watch_btn_next);
		assertEquals("已经是最后一集", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextOntoAChapterWithNoImagesLeavesNoPageOfTheOldOne() {
		// Chapter 2 is stored with an empty image list, so next opens a chapter with no pages.
		DBManager.getInstance(app).saveContentImageList(2, new ArrayList<String>());
		PortraitReadComicActivity port = open(PortraitReadComicActivity.class, null);
		click(port, R.id.watch_btn_next);
		settle();
		// No pager children remain, so none of chapter 1's pages is left on screen.
		assertEquals(0, pager(port).getChildCount());

		LandscapeReadComicActivity land = open(LandscapeReadComicActivity.class, null);
		click(land, R.id.watch_btn_next);
		// The list's count must match its adapter's, so no row from chapter 1 outlives the empty
		// chapter.
		assertEquals(list(land).getAdapter().getCount(), list(land).getCount());
	}

	@Test
	public void aBoughtChapterLoadsAtOnce() {
		buyWithPaidStandIn();
		GlobalInfo.setLastWatchIndex(app, 3);
		PortraitReadComicActivity reader = open(PortraitReadComicActivity.class, null);
		click(reader, R.id.watch_btn_next);
		// The rows are checked straight after the click with no wait, and no started activity
		// means no purchase dialog.
		assertEquals(Arrays.asList("4/1", "4/2", "4/3"), rows(reader));
		assertNull(nextStartedActivity());
	}

	private static void chooseInPopup(Activity reader, int chapter) {
		click(reader, R.id.watch_btn_menu);
		// popMenu is private, so it is read by reflection to reach its popup window.
		PopMenu popMenu = ReflectionHelpers.getField(reader, "popMenu");
		assertTrue(popMenu.popupWindow.isShowing());
		// settle lets the grid lay out its cells; before that getChildAt finds nothing.
		settle();
		GridView grid = popMenu.popupWindow.getContentView().findViewById(R.id.popmenu_grid);
		// Grid children are 0-based and chapters 1-based, hence chapter - 1. The cell must be laid
		// out as a child for this to find it.
		grid.getChildAt(chapter - 1).findViewById(R.id.episode_layout).performClick();
	}

	@Test
	public void afterAPullNextLoadsTheLastChapterWithItsRecommendationsAndSavesIt() {
		buyWithPaidStandIn();
		GlobalInfo.setLastWatchIndex(app, 4);
		LandscapeReadComicActivity land = open(LandscapeReadComicActivity.class, null);
		waitFor(() -> rows(land).size() == 3);
		scrollToEnd(list(land));
		drag(land.findViewById(R.id.pull_refresh_list), 100, 400, 100, 50);
		// The end pull adds chapter 5, so rows now hold chapters 4 and 5.
		waitFor(() -> rows(land).size() == 6);
		// The selection puts the place in chapter 5, so next works from the chapter being read,
		// not from chapter 4 that was opened.
		list(land).setSelection(5);
		settle();
		click(land, R.id.watch_btn_next);
		// Next replaces all rows with chapter 6 alone, plus the "R" recommendation row after the
		// last chapter, and saves chapter 6.
		assertEquals(Arrays.asList("6/1", "6/2", "6/3", "R"), rows(land));
		assertEquals(6, GlobalInfo.getLastWatchIndex(app));

		GlobalInfo.setLastWatchIndex(app, 4);
		PortraitReadComicActivity port = open(PortraitReadComicActivity.class, null);
		waitFor(() -> rows(port).size() == 3);
		pager(port).setCurrentItem(2, false);
		settle();
		drag(port.findViewById(R.id.pull_refresh_pager), 250, 100, 20, 100);
		waitFor(() -> rows(port).size() == 6);
		// Item 4 is "5/2", a page of the pulled-in chapter 5, so next goes on to chapter 6 here as
		// well.
		pager(port).setCurrentItem(4, false);
		click(port, R.id.watch_btn_next);
		assertEquals(Arrays.asList("6/1", "6/2", "6/3", "R"), rows(port));
		assertEquals(6, GlobalInfo.getLastWatchIndex(app));
	}

	@Test
	public void theCatalogPopupLoadsAFreeChapterAndAsksForAPaidOne() {
		LandscapeReadComicActivity land = open(LandscapeReadComicActivity.class, null);
		chooseInPopup(land, 2);
		waitFor(() -> rows(land).equals(TWO));
		// Choosing a free chapter closes the popup and saves the chapter as the place.
		assertFalse(((PopMenu) ReflectionHelpers.getField(land, "popMenu")).popupWindow.isShowing());
		assertEquals(2, GlobalInfo.getLastWatchIndex(app));

		PortraitReadComicActivity port = open(PortraitReadComicActivity.class, null);
		chooseInPopup(port, 3);
		waitFor(() -> rows(port).equals(Arrays.asList("3/1", "3/2", "3/3")));
		chooseInPopup(port, 5);
		Intent started = purchaseDialogStarted();
		// Chapter 5 is not paid for in this test, so the popup starts the purchase dialog with
		// pageIndex 5 instead of loading it.
		assertEquals(5, started.getIntExtra("pageIndex", 0));
	}

	@Test
	public void recommendationTapsLaunchOrDownloadAndNeedTheNetwork() {
		ComponentName cyan = new ComponentName("cn.example.cyan", "cn.example.cyan.Main");
		PackageInfo installed = new PackageInfo();
		installed.packageName = cyan.getPackageName();
		installed.versionName = "1.0";
		// Only the cyan package is installed with a launcher activity, so its tap launches it
		// while the others fall back to a download.
		shadowOf(app.getPackageManager()).installPackage(installed);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cyan);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cyan, launcher);

		GlobalInfo.setLastWatchIndex(app, 6);
		LandscapeReadComicActivity land = open(LandscapeReadComicActivity.class, null);
		waitFor(() -> ReflectionHelpers.getField(land, "mRecommentList") != null);
		ListView list = list(land);
		scrollToEnd(list);
		View row = list.getChildAt(list.getChildCount() - 1);
		row.findViewById(R.id.app_info_01).performClick();
		Intent download = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The orange app is not installed, so its tap views the download address built from
		// server_url.
		assertEquals(app.getString(R.string.server_url) + "files/apk/orange.apk", download.getDataString());
		row.findViewById(R.id.app_info_02).performClick();
		assertEquals(cyan, nextStartedActivity().getComponent());

		PortraitReadComicActivity port = open(PortraitReadComicActivity.class, null);
		waitFor(() -> ReflectionHelpers.getField(port, "mRecommentList") != null);
		// On chapter 6 the rows are 6/1, 6/2, 6/3 and R, so item 3 is the recommendation page.
		pager(port).setCurrentItem(3);
		settle();
		View page = pager(port).findViewById(R.id.recommend_layout);
		page.findViewById(R.id.app_info_03).performClick();
		assertEquals(app.getString(R.string.server_url) + "files/apk/purple.apk", nextStartedActivity().getDataString());
		setOffline();
		page.findViewById(R.id.app_info_03).performClick();
		assertNull(nextStartedActivity());
		// Offline, the same tap starts nothing and shows the netReqFail toast instead.
		assertEquals(app.getString(R.string.netReqFail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFirstWatchHintHidesOnTapAndStaysHidden() {
		LandscapeReadComicActivity land = open(LandscapeReadComicActivity.class, null);
		assertTrue(shown(land, R.id.first_horizontal_watch_sign));
		click(land, R.id.first_horizontal_watch_sign);
		assertFalse(shown(land, R.id.first_horizontal_watch_sign));
		// A new landscape reader still hides the hint, so dismissing it is saved, not just applied
		// to the open reader.
		assertFalse(shown(open(LandscapeReadComicActivity.class, null), R.id.first_horizontal_watch_sign));

		PortraitReadComicActivity port = open(PortraitReadComicActivity.class, null);
		// Portrait has its own hint, shown even after landscape's was dismissed.
		assertTrue(shown(port, R.id.first_vertical_watch_sign));
		click(port, R.id.first_vertical_watch_sign);
		assertFalse(shown(open(PortraitReadComicActivity.class, null), R.id.first_vertical_watch_sign));
	}

	@Test
	public void aLaunchFromAPushNotificationClearsIt() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(9, new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).build());
		// request_id 9 matches the notification's id, and opening the reader with it is expected
		// to cancel that notification.
		Intent push = new Intent(app, LandscapeReadComicActivity.class).putExtra("type", 1)
				.putExtra("push_msg", new PushMessage()).putExtra("request_id", 9);
		open(LandscapeReadComicActivity.class, push);
		assertNull(shadowOf(manager).getNotification(9));
	}
}
