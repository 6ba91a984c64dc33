/*
 * Runs the readers against StubServer, the server object held in server, stopped by stopServer and
 * rebuilt per test where needed. nextFromChapterThree opens chapter 3 and clicks next, which shows
 * the loading dialog; what follows depends on the server's answer and on TestPayment. The outcomes
 * checked are a purchase dialog when unpaid, the loaded chapter when paid, the dialog closing when
 * content is missing, and an auth_fail toast when the server is down.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.DialogStyleOneActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.LandscapeReadComicActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GlobalInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stub.StubServer;
import stub.TestPayment;

/** The readers against the server stand-in: authentication, content and recommendation. */
public class ServerTest extends ReaderTestBase {
	/**
	 * Gives each test an empty directory that is removed afterwards, used as the root of a server
	 * holding only the product file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private LandscapeReadComicActivity nextFromChapterThree() {
		GlobalInfo.setLastWatchIndex(app, 3);
		LandscapeReadComicActivity reader = open(LandscapeReadComicActivity.class, null);
		reader.findViewById(R.id.watch_btn_next).performClick();
		// The loading dialog must already show straight after the click, before any server answer
		// has been handled.
		assertTrue(LandscapeReadComicActivity.mLoadingDialog.isShowing());
		return reader;
	}

	@Test
	public void nextOnTheLastFreeChapterOpensThePurchaseDialogUnpaid() {
		LandscapeReadComicActivity reader = nextFromChapterThree();
		Intent started = purchaseDialogStarted();
		assertEquals(4, started.getIntExtra("pageIndex", 0));
		assertFalse(LandscapeReadComicActivity.mLoadingDialog.isShowing());
		// Unpaid, chapter 4 is not loaded and the reader keeps chapter 3's rows.
		assertEquals(Arrays.asList("3/1", "3/2", "3/3"), rows(reader));

		DialogStyleOneActivity dialog = open(DialogStyleOneActivity.class, started);
		// The purchase dialog opened from that intent shows the product name and price.
		assertEquals("全集解锁", text(dialog, R.id.dialog_name));
		assertEquals("价格: 6.00元", text(dialog, R.id.dialog_price));
	}

	@Test
	public void paidAuthenticationLoadsTheChapterFromTheServer() {
		TestPayment.setPaid(true);
		LandscapeReadComicActivity reader = nextFromChapterThree();
		waitFor(() -> rows(reader).get(0).equals("4/1"));
		assertEquals(Arrays.asList("4/1", "4/2", "4/3"), rows(reader));
		assertFalse(LandscapeReadComicActivity.mLoadingDialog.isShowing());
		// A loaded paid chapter is also saved as the place.
		assertEquals(4, GlobalInfo.getLastWatchIndex(app));
	}

	@Test
	public void aChapterTheServerDoesNotHoldDismissesTheLoadingDialog() throws Exception {
		stopServer();
		// Only product.properties goes into the new root, so the server can answer for the product
		// but holds no chapter content.
		Files.copy(new File("stubs/server/product.properties").toPath(),
				new File(folder.getRoot(), "product.properties").toPath());
		server = new StubServer(folder.getRoot());
		server.start();
		TestPayment.setPaid(true);
		LandscapeReadComicActivity reader = nextFromChapterThree();
		waitFor(() -> !LandscapeReadComicActivity.mLoadingDialog.isShowing());
		// With no content for chapter 4, the dialog is still dismissed and chapter 3 stays loaded.
		assertEquals(Arrays.asList("3/1", "3/2", "3/3"), rows(reader));
	}

	@Test
	public void failedAuthenticationShowsTheTip() {
		// With the server stopped, authentication fails.
		stopServer();
		nextFromChapterThree();
		waitFor(() -> !LandscapeReadComicActivity.mLoadingDialog.isShowing());
		assertEquals(app.getString(R.string.auth_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRowAfterTheLastChapterShowsTheServersRecommendations() {
		buyWithPaidStandIn();

		GlobalInfo.setLastWatchIndex(app, 5);
		LandscapeReadComicActivity reader = open(LandscapeReadComicActivity.class, null);
		// The recommendations are fetched first, so the row after chapter 6 has data when next
		// builds it.
		waitFor(() -> ReflectionHelpers.getField(reader, "mRecommentList") != null);
		reader.findViewById(R.id.watch_btn_next).performClick();
		assertEquals(Arrays.asList("6/1", "6/2", "6/3", "R"), rows(reader));
		ListView list = list(reader);
		// Scrolling to the end lays out the last row, the recommendation row, as the list's last
		// child, where each app name is read.
		scrollToEnd(list);
		View row = list.getChildAt(list.getChildCount() - 1);
		assertEquals("橙色漫画", ((android.widget.TextView) row.findViewById(R.id.appname_01)).getText().toString());
		assertEquals("青色漫画", ((android.widget.TextView) row.findViewById(R.id.appname_02)).getText().toString());
		assertEquals("紫色漫画", ((android.widget.TextView) row.findViewById(R.id.appname_03)).getText().toString());
	}
}
