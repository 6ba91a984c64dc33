package cn.welravia.daomeixiong_dfl.cartoonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.CatelogActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.DialogStyleOneActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.VideoActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.adapter.PlayerChapterAdapter;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ChapterListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.catelogpopwindow.PopMenu;
import cn.welravia.daomeixiong_dfl.cartoonplayer.db.DBManager;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GetCartoon;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GlobalInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import stub.TestPayment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The video player, its catalog popup and the purchase dialog. */
public class PlayerTest extends ReaderTestBase {

	/**
	 * The player receives its episode as a ChapterListBean extra, and chapter numbers are database
	 * page indexes, so play(2) opens the second chapter.
	 */
	private VideoActivity play(int chapter) {
		ChapterListBean bean = DBManager.getInstance(app).getContentByPageIndex(chapter);
		return open(VideoActivity.class, new Intent(app, VideoActivity.class).putExtra("ChapterListBean", bean));
	}

	private static ShadowVideoView video(VideoActivity player) {
		return shadowOf((VideoView) player.findViewById(R.id.video_view));
	}

	private String online(int chapter) {
		// The stream URL the player is expected to use, e.g. chapter 3 ends in files/videos/3.mp4.
		return app.getString(R.string.server_url) + "files/videos/" + chapter + ".mp4";
	}

	private static View popupCell(VideoActivity player, int chapter) {
		// popMenu is a private field of the player, read here by reflection. The catalog button is
		// pressed only when the popup is not showing, so repeated calls reuse one popup, and
		// chapter n is grid child n-1.
		PopMenu popMenu = ReflectionHelpers.getField(player, "popMenu");
		if (!popMenu.popupWindow.isShowing()) {
			player.findViewById(R.id.video_catelog).performClick();
			settle();
		}
		GridView grid = popMenu.popupWindow.getContentView().findViewById(R.id.popmenu_grid);
		return grid.getChildAt(chapter - 1);
	}

	@Test
	public void theLaunchersGridPlaysThatChapter() {
		CatelogActivity launcher = open(CatelogActivity.class, null);
		settle();
		((GridView) launcher.findViewById(R.id.catelog_grid)).getChildAt(1).findViewById(R.id.episode_layout)
				.performClick();
		// Grid child 1 is chapter 2, so the player started from this intent streams chapter 2 and
		// is in the started state.
		Intent intent = nextStartedActivity();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		VideoActivity player = open(VideoActivity.class, intent);
		assertEquals(online(2), video(player).getVideoURIString());
		assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
	}

	@Test
	public void theCatalogMarksThePlayingChapterAndPlaysAFreeOneFromItsSavedPlace() {
		VideoActivity player = play(2);
		assertEquals(View.VISIBLE, popupCell(player, 2).findViewById(R.id.mWatch).getVisibility());
		assertEquals(View.GONE, popupCell(player, 1).findViewById(R.id.mWatch).getVisibility());
		((VideoView) player.findViewById(R.id.video_view)).seekTo(4000);
		// Only the playing chapter shows the mWatch marker. Choosing another chapter saves chapter
		// 2's position of 4000 ms under its own key, switches the stream and closes the popup, and
		// reopening chapter 2 then seeks back to 4000.
		popupCell(player, 3).findViewById(R.id.episode_layout).performClick();
		settle();
		assertEquals(online(3), video(player).getVideoURIString());
		assertFalse(((PopMenu) ReflectionHelpers.getField(player, "popMenu")).popupWindow.isShowing());
		assertEquals(4000, GlobalInfo.getVideoTime(app, 2));

		VideoActivity again = play(2);
		assertEquals(4000, ((VideoView) again.findViewById(R.id.video_view)).getCurrentPosition());
	}

	@Test
	public void aPaidChapterOpensThePurchaseDialogOnlineAndTheTipOffline() {
		VideoActivity player = play(1);
		popupCell(player, 5).findViewById(R.id.episode_layout).performClick();
		// Chapter 5 is paid, so with the server up the tap starts the purchase dialog with the
		// unlock-all name and the price 6.00.
		Intent started = purchaseDialogStarted();
		assertEquals("全集解锁", started.getStringExtra("episode_name"));
		assertEquals("6.00", started.getStringExtra("price"));

		// With the server stopped the check fails asynchronously with the auth_fail toast.
		// Offline, chapter 6 fails at once with netReqFail.
		stopServer();
		popupCell(player, 5).findViewById(R.id.episode_layout).performClick();
		waitFor(() -> app.getString(R.string.auth_fail).equals(ShadowToast.getTextOfLatestToast()));

		setOffline();
		popupCell(player, 6).findViewById(R.id.episode_layout).performClick();
		assertEquals(app.getString(R.string.netReqFail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unboughtAPaidChapterPlaysNeitherFromTheLauncherNorDownloaded() throws Exception {
		CatelogActivity launcher = open(CatelogActivity.class, null);
		settle();
		View cell4 = ((GridView) launcher.findViewById(R.id.catelog_grid)).getChildAt(3)
				.findViewById(R.id.episode_layout);
		cell4.performClick();
		// Launcher cell 4 starts the player, but the player opens the purchase dialog instead of
		// setting a URI.
		VideoActivity player = open(VideoActivity.class, nextStartedActivity());
		purchaseDialogStarted();
		assertNull(video(player).getVideoURIString());

		File file = GetCartoon.getVideoFile(app, 5);
		file.getParentFile().mkdirs();
		// A downloaded file does not skip the purchase: chapter 5 still asks to be bought and
		// plays nothing, and offline it shows netReqFail.
		Files.write(file.toPath(), new byte[] { 1 });
		VideoActivity downloaded = play(5);
		purchaseDialogStarted();
		assertNull(video(downloaded).getVideoURIString());
		NetworkInfo network = setNetwork(null);
		assertNull(video(play(5)).getVideoURIString());
		assertEquals(app.getString(R.string.netReqFail), ShadowToast.getTextOfLatestToast());
		// Restores the network that setNetwork(null) returned, so the rest of the test runs
		// online.
		setNetwork(network);

		TestPayment.setPaid(true);
		VideoActivity served = play(4);
		waitFor(() -> online(4).equals(video(served).getVideoURIString()));
		buyWithPaidStandIn();
		// After buying through the dialog, the same launcher cell plays chapter 4 directly.
		cell4.performClick();
		assertEquals(online(4), video(open(VideoActivity.class, nextStartedActivity())).getVideoURIString());
	}

	@Test
	public void aBoughtChapterChosenInTheCatalogIsSentToThePlayerOnce() {
		buyWithPaidStandIn();
		View cell = popupCell(play(1), 5);
		PlayerChapterAdapter adapter = (PlayerChapterAdapter) ((GridView) cell.getParent()).getAdapter();
		List<Integer> sent = new ArrayList<Integer>();
		// The adapter's private handler is replaced by reflection with one that records each
		// message's what code, so the test can count what a single tap sends.
		ReflectionHelpers.setField(adapter, "handler", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.add(msg.what);
			}
		});
		cell.findViewById(R.id.episode_layout).performClick();
		settle();
		// Exactly one message, with what 51, must reach the handler for one tap.
		assertEquals(Arrays.asList(51), sent);
	}

	@Test
	public void offlineAFreeChapterPlaysOnlyWhenDownloaded() throws Exception {
		VideoActivity player = play(1);
		setOffline();
		popupCell(player, 3).findViewById(R.id.episode_layout).performClick();
		settle();
		// Offline, a free chapter that is not downloaded shows netReqFail, and chapter 1 keeps
		// playing from the server.
		assertEquals(app.getString(R.string.netReqFail), ShadowToast.getTextOfLatestToast());
		assertEquals(online(1), video(player).getVideoURIString());

		File file = GetCartoon.getVideoFile(app, 3);
		file.getParentFile().mkdirs();
		// With a file at chapter 3's download path, the same tap plays it from disk.
		Files.write(file.toPath(), new byte[] { 1 });
		popupCell(player, 3).findViewById(R.id.episode_layout).performClick();
		settle();
		assertEquals("file://" + file.getPath(), video(player).getVideoURIString());
	}

	@Test
	public void buyingAnswersUnpaidAndCancelCloses() {
		Intent purchase = new Intent(app, DialogStyleOneActivity.class).putExtra("episode_name", "全集解锁")
				.putExtra("price", "6.00").putExtra("num", 1);
		DialogStyleOneActivity dialog = open(DialogStyleOneActivity.class, purchase);
		dialog.findViewById(R.id.dialog_buy).performClick();
		assertEquals(app.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
		assertEquals(0, GlobalInfo.getBuy(app));

		DialogStyleOneActivity cancelled = open(DialogStyleOneActivity.class, purchase);
		// Cancel finishes the dialog without starting any activity.
		cancelled.findViewById(R.id.dialog_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertNull(nextStartedActivity());
	}
}
