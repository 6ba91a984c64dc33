// Stand-in (stubs/) for the maker's pull-to-refresh ViewPager: pulls happen on the first page
// (dragging right) and on the last page (dragging left).
package cn.welravia.lib.pulltorefresh.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import cn.welravia.lib.widget.ViewPagerFixed;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPagerFixed> {

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ViewPagerFixed createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewPagerFixed(context);
	}

	@Override
	protected boolean isHorizontal() {
		return true;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		PagerAdapter adapter = mRefreshableView.getAdapter();
		return adapter == null || mRefreshableView.getCurrentItem() == adapter.getCount() - 1;
	}
}
