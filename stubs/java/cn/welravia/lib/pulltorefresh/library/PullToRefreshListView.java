// Stand-in (stubs/) for the maker's pull-to-refresh ListView. Its pull header and footer are the
// ListView's first and last rows, so data row i is list position i + 1.
package cn.welravia.lib.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	private AbsListView.OnScrollListener mOnScrollListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView.setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isHorizontal() {
		return false;
	}

	@Override
	protected void addViews(View header, ListView listView, View footer) {
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView.addHeaderView(wrap(header), null, false);
		listView.addFooterView(wrap(footer), null, false);
	}

	private View wrap(View label) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return frame;
	}

	/** Kept and told of the ListView's scrolling from then on. */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = mRefreshableView;
		View first = list.getChildAt(0);
		// The header row has no height while idle, so the first data row may be the first one laid out.
		return list.getFirstVisiblePosition() <= 1
				&& (first == null || first.getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = mRefreshableView;
		View last = list.getChildAt(list.getChildCount() - 1);
		return list.getLastVisiblePosition() >= list.getCount() - 2
				&& (last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom());
	}
}
