package cn.welravia.daomeixiong_dfl.cartoonplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.LandscapeReadComicActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.PortraitReadComicActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ContentImageBean;
import cn.welravia.lib.pulltorefresh.library.PullToRefreshListView;
import cn.welravia.lib.pulltorefresh.library.PullToRefreshViewPager;
import cn.welravia.lib.widget.ViewPagerFixed;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Reads the readers' state the way their screens show it. */
public abstract class ReaderTestBase extends AppTestBase {

	public static ListView list(LandscapeReadComicActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	public static ViewPagerFixed pager(PortraitReadComicActivity a) {
		return ((PullToRefreshViewPager) a.findViewById(R.id.pull_refresh_pager)).getRefreshableView();
	}

	/** A reader's images as "pageIndex/page", "R" for the recommendation row or page. */
	public static List<String> rows(android.app.Activity reader) {
		List<String> rows = new ArrayList<String>();
		for (ContentImageBean bean : ReflectionHelpers.<List<ContentImageBean>>getField(reader, "mImageUrlData")) {
			rows.add(describe(bean));
		}
		return rows;
	}

	private static String describe(ContentImageBean bean) {
		return bean.mRecommentList != null ? "R" : bean.pageIndex + "/" + bean.page;
	}

	public static String text(android.app.Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	public static boolean shown(android.app.Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A real drag on view from (x0, y0) to (x1, y1) in a few moves. */
	public static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		settle();
	}

	/** Shows the end of the list's last image at the list's bottom, as scrolling to the end does. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 2);
		settle();
		View last = list.getChildAt(list.getChildCount() - 1);
		list.scrollListBy(last.getBottom() - list.getHeight());
	}

	/** Lets the main looper run its frames (layout) and posted work. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	/** A single tap on view, confirmed once the double-tap time has passed. */
	public static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
	}
}
