/*
 * Drives the readers' pull-to-refresh gestures with real touch sequences and then checks the
 * reader's image list through rows, where each entry reads "chapter/page". Before each open,
 * setLastWatchIndex picks the chapter the reader starts on, so the chapters on either side are the
 * ones a pull can load. The pool counts taken before and after the pulls check that loading leaves
 * no extra thread pool with live threads.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.LandscapeReadComicActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.PortraitReadComicActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GlobalInfo;
import cn.welravia.lib.widget.ViewPagerFixed;

import org.junit.Test;

import java.util.Arrays;

import stub.TestPayment;

/** The pull gestures at either end of both readers, and the buttons that leave a reader. */
public class PullTest extends ReaderTestBase {

	/** How many thread pools have live threads ("pool-N-thread-M"). */
	private static long pools() {
		// A thread named "pool-3-thread-2" splits to "pool-3", so every thread of one pool maps to
		// one name, and distinct counts the pools. Threads named any other way fail the "pool-"
		// filter and are not counted.
		return Thread.getAllStackTraces().keySet().stream().map(t -> t.getName().split("-thread-")[0])
				.filter(name -> name.startsWith("pool-")).distinct().count();
	}

	@Test
	public void landscapePullsLoadThePreviousChapterInFrontAndTheNextBehind() {
		// Starting on chapter 2 leaves chapter 1 in front for the top pull and chapter 3 behind
		// for the end pull.
		GlobalInfo.setLastWatchIndex(app, 2);
		LandscapeReadComicActivity reader = open(LandscapeReadComicActivity.class, null);
		// The count is taken after the reader has opened, so only pools left over by the pulls can
		// change it.
		long pools = pools();
		View pull = reader.findViewById(R.id.pull_refresh_list);
		// Dragging down 250 px, from y 50 to 300, pulls at the top. The earlier chapter's three
		// pages go in front, so the list grows from 3 to 6 rows.
		drag(pull, 100, 50, 100, 300);
		// The test waits on the row count rather than checking straight after drag.
		waitFor(() -> rows(reader).size() == 6);
		assertEquals(Arrays.asList("1/1", "1/2", "1/3", "2/1", "2/2", "2/3"), rows(reader));

		// The end pull only counts when the list already shows its bottom.
		scrollToEnd(list(reader));
		drag(pull, 100, 400, 100, 50);
		waitFor(() -> rows(reader).size() == 9);
		// Only indexes 6 to 8 are checked, because the next chapter is appended behind the six
		// rows already there.
		assertEquals(Arrays.asList("3/1", "3/2", "3/3"), rows(reader).subList(6, 9));
		// Equal counts mean both pulls left no new pool with live threads.
		assertEquals(pools, pools());
	}

	@Test
	public void portraitPullsLoadThePreviousChapterInFrontAndTheNextBehind() {
		GlobalInfo.setLastWatchIndex(app, 2);
		PortraitReadComicActivity reader = open(PortraitReadComicActivity.class, null);
		long pools = pools();
		View pull = reader.findViewById(R.id.pull_refresh_pager);
		// In portrait the pull is horizontal: dragging right from x 20 to 250 pulls at the first
		// page.
		drag(pull, 20, 100, 250, 100);
		waitFor(() -> rows(reader).size() == 6);
		assertEquals(Arrays.asList("1/1", "1/2", "1/3", "2/1", "2/2", "2/3"), rows(reader));

		ViewPagerFixed pager = pager(reader);
		// Item 5 is the last of the six pages, "2/3". Passing false skips the animation, and
		// settle runs the layout so the pager is at its end before the drag.
		pager.setCurrentItem(5, false);
		settle();
		// Dragging left from x 250 to 20 pulls past the last page.
		drag(pull, 250, 100, 20, 100);
		waitFor(() -> rows(reader).size() == 9);
		assertEquals(Arrays.asList("3/1", "3/2", "3/3"), rows(reader).subList(6, 9));
		// Item 6 is "3/1", so after the pull the pager has moved onto the first page of the
		// appended chapter.
		assertEquals(6, pager.getCurrentItem());
		assertEquals(pools, pools());
	}

	@Test
	public void pullsOntoPaidChaptersLoadThemWhenTheServerGrantsThem() {
		// Marking payment as paid lets the reader load chapters 4 and 6 on either side of chapter
		// 5 instead of asking for a purchase.
		TestPayment.setPaid(true);
		GlobalInfo.setLastWatchIndex(app, 5);
		LandscapeReadComicActivity land = open(LandscapeReadComicActivity.class, null);
		drag(land.findViewById(R.id.pull_refresh_list), 100, 50, 100, 300);
		waitFor(() -> rows(land).size() == 6);
		assertEquals(Arrays.asList("4/1", "4/2", "4/3"), rows(land).subList(0, 3));
		scrollToEnd(list(land));
		drag(land.findViewById(R.id.pull_refresh_list), 100, 400, 100, 50);
		// The wait only requires more than 6 rows, and the check covers only indexes 6 to 8, so
		// anything after chapter 6's pages is left unchecked.
		waitFor(() -> rows(land).size() > 6);
		assertEquals(Arrays.asList("6/1", "6/2", "6/3"), rows(land).subList(6, 9));

		// The index is set again so the portrait reader opens on chapter 5 whatever the landscape
		// run saved.
		GlobalInfo.setLastWatchIndex(app, 5);
		PortraitReadComicActivity port = open(PortraitReadComicActivity.class, null);
		View pull = port.findViewById(R.id.pull_refresh_pager);
		drag(pull, 20, 100, 250, 100);
		waitFor(() -> rows(port).size() == 6);
		assertEquals(Arrays.asList("4/1", "4/2", "4/3"), rows(port).subList(0, 3));
		pager(port).setCurrentItem(5, false);
		settle();
		drag(pull, 250, 100, 20, 100);
		waitFor(() -> rows(port).size() > 6);
		assertEquals(Arrays.asList("6/1", "6/2", "6/3"), rows(port).subList(6, 9));
	}

	@Test
	public void aShortDragOrOneAtTheWrongEndLoadsNothing() {
		GlobalInfo.setLastWatchIndex(app, 2);
		LandscapeReadComicActivity reader = open(LandscapeReadComicActivity.class, null);
		View pull = reader.findViewById(R.id.pull_refresh_list);
		// This 30 px downward drag, from y 50 to 80, is too short to count as a pull.
		drag(pull, 100, 50, 100, 80);
		// This upward drag is made while the list still shows its first page, so it is not at the
		// end it would pull from.
		drag(pull, 100, 300, 100, 20);
		// A fixed second of idling replaces waitFor, because the expected result is that nothing
		// changes, so there is no condition to wait for.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(Arrays.asList("2/1", "2/2", "2/3"), rows(reader));
	}

	@Test
	public void backSavesAndFinishesChangeOpensTheOtherReaderShareOpensAChooser() {
		LandscapeReadComicActivity land = open(LandscapeReadComicActivity.class, null);
		land.findViewById(R.id.watch_btn_more).performClick();
		// The share button wraps its text intent in a chooser, so the shared text is read from the
		// chooser's EXTRA_INTENT.
		Intent chooser = nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.share_string), share.getStringExtra(Intent.EXTRA_TEXT));

		land.findViewById(R.id.watch_btn_change).performClick();
		Intent portrait = nextStartedActivity();
		assertEquals(PortraitReadComicActivity.class.getName(), portrait.getComponent().getClassName());
		// Starting on the first image, landscape hands portrait position 0.
		assertEquals(0, portrait.getIntExtra("position", -1));
		assertTrue(land.isFinishing());
		// Landscape records watch type 1 as it hands over to portrait, and finishes itself.
		assertEquals(1, GlobalInfo.getWatchType(app));

		PortraitReadComicActivity port = open(PortraitReadComicActivity.class, portrait);
		port.findViewById(R.id.watch_btn_more).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextStartedActivity().getAction());
		port.findViewById(R.id.watch_btn_change).performClick();
		Intent landscape = nextStartedActivity();
		assertEquals(LandscapeReadComicActivity.class.getName(), landscape.getComponent().getClassName());
		// Coming back from portrait on that same first page gives position 1, not 0, matching
		// landscape's list positions running one ahead of portrait's items.
		assertEquals(1, landscape.getIntExtra("position", -1));
		assertTrue(port.isFinishing());

		PortraitReadComicActivity back = open(PortraitReadComicActivity.class, null);
		back.findViewById(R.id.watch_btn_back).performClick();
		assertTrue(back.isFinishing());
		// Back from portrait saves watch type 1 and chapter 1, the chapter the reader opened on.
		assertEquals(1, GlobalInfo.getWatchType(app));
		assertEquals(1, GlobalInfo.getLastWatchIndex(app));
	}
}
