// Stand-in (stubs/) for the maker's pull-to-refresh library: a layout around one scrolling view that
// turns a drag past a threshold at either end of that view into a refresh, shows a loading label
// with the last-updated text while it runs, and ends it on onRefreshComplete.
package cn.welravia.lib.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean showStart() {
			return this != PULL_FROM_END;
		}

		boolean showEnd() {
			return this != PULL_FROM_START;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Sets the last-updated text that both loading labels show. */
	public class LoadingLayoutProxy {
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label == null ? "" : label;
			updateLabels();
		}
	}

	private static final int NONE = 0, START = 1, END = 2;

	protected final T mRefreshableView;
	protected final TextView mHeaderLayout;
	protected final TextView mFooterLayout;
	private final LoadingLayoutProxy mLoadingLayoutProxy = new LoadingLayoutProxy();
	private final int mTouchSlop;
	private final int mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private CharSequence mLastUpdatedLabel = "";
	private int mPulling = NONE;
	private int mRefreshing = NONE;
	private float mDownX, mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(isHorizontal() ? HORIZONTAL : VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (64 * context.getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		mHeaderLayout = createLabel(context);
		mFooterLayout = createLabel(context);
		addViews(mHeaderLayout, mRefreshableView, mFooterLayout);
	}

	private TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(0xFFFFFFFF);
		label.setBackgroundColor(0xFF555555);
		label.setVisibility(View.GONE);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isHorizontal();

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Places the labels before and after the refreshable view; subclasses may put them inside it. */
	protected void addViews(View header, T refreshableView, View footer) {
		addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, isHorizontal() ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
				: new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final LoadingLayoutProxy getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	public final void onRefreshComplete() {
		mRefreshing = NONE;
		updateLabels();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float delta = isHorizontal() ? ev.getX() - mDownX : ev.getY() - mDownY;
		// How far the pull has gone towards its own direction.
		boolean pastThreshold = (mPulling == START ? delta : -delta) >= mThreshold;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == NONE && mRefreshing == NONE) {
				if (delta > mTouchSlop && mMode.showStart() && isReadyForPullStart()) {
					mPulling = START;
				} else if (delta < -mTouchSlop && mMode.showEnd() && isReadyForPullEnd()) {
					mPulling = END;
				}
				if (mPulling != NONE) {
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (mPulling != NONE) {
				updateLabels();
				pullLabel().setText(pastThreshold ? "松开加载" : mPulling == START ? "下拉加载上一话" : "上拉加载下一话");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling != NONE) {
				int pulled = mPulling;
				mPulling = NONE;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && pastThreshold) {
					setRefreshing(pulled);
				} else {
					updateLabels();
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private TextView pullLabel() {
		return mPulling == START ? mHeaderLayout : mFooterLayout;
	}

	private void setRefreshing(int end) {
		mRefreshing = end;
		updateLabels();
		if (mOnRefreshListener != null) {
			if (end == START) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private void updateLabels() {
		String text = "加载中...\n" + mLastUpdatedLabel;
		mHeaderLayout.setText(text);
		mFooterLayout.setText(text);
		mHeaderLayout.setVisibility(mRefreshing == START || mPulling == START ? View.VISIBLE : View.GONE);
		mFooterLayout.setVisibility(mRefreshing == END || mPulling == END ? View.VISIBLE : View.GONE);
	}
}
