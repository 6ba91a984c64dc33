/*
 * Full-screen landscape comic reader. It builds a list of page images for the saved chapter, taken
 * either from the list cached in BaseApplication or from DBManager, and shows it in a
 * pull-to-refresh ListView. A row is either a network-loaded page image or, for the appended
 * mContentImageBean, a three-slot recommendation panel. Pulling down prepends the previous chapter
 * and pulling up appends the next; the last and next buttons, and picks from the catalog popup,
 * replace the list. Paid chapters not marked bought first go through an authentication request,
 * whose replies arrive in mHandler. Two background threads post clock and page-label ticks to the
 * same handler, and the reading position is saved to GlobalInfo and BaseApplication on leaving.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welravia.daomeixiong_dfl.cartoonplayer.BaseApplication;
import cn.welravia.daomeixiong_dfl.cartoonplayer.R;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.AuthenticationBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.AuthticationListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.BehaviourBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ChapterListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ContentImageBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.PushMessage;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.RecommendationBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.RecommendationListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.UserInfoBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.UserInfoListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.catelogpopwindow.PopMenu;
import cn.welravia.daomeixiong_dfl.cartoonplayer.db.DBManager;
import cn.welravia.daomeixiong_dfl.cartoonplayer.http.BusinessHttpHelper;
import cn.welravia.daomeixiong_dfl.cartoonplayer.http.OperateHttpHelper;
import cn.welravia.daomeixiong_dfl.cartoonplayer.push.PushNotification;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.Behavior;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GlobalInfo;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.LoadingDialog;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.NetworkedCacheableImageView1;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.NetworkedCacheableImageView2;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.Utils;
import cn.welravia.lib.BaseActivity;
import cn.welravia.lib.bitmapcache.CacheableBitmapDrawable;
import cn.welravia.lib.photoview2.PhotoViewAttacher;
import cn.welravia.lib.pulltorefresh.library.PullToRefreshBase;
import cn.welravia.lib.pulltorefresh.library.PullToRefreshListView;
import cn.welravia.lib.utils.IntentUtils;
import cn.welravia.lib.utils.NetworkUtils;
import cn.welravia.lib.utils.ToastUtils;
import cn.welravia.lib.widget.TextViewEllipse;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for the navigation buttons and as the scroll listener for both the
 * pull-to-refresh wrapper and its inner ListView.
 */
public class LandscapeReadComicActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener{
	private static final String TAG = LandscapeReadComicActivity.class.getSimpleName();
	/**
	 * Message codes for mHandler, posted by PageThread and TimeThread respectively.
	 */
	private static final int UPDATE_PAGE = 1;
	private static final int UPDATE_TIME = 0;
	/**
	 * Used both as the "no saved chapter" marker in initData and as the load flag for a catalog
	 * pick in handler cases 51 and 22.
	 */
	private static final int INVALID_VALUE = -1;
	/**
	 * LAST_INDEX, NEXT_INDEX, PULL_DOWN and PULL_UP are passed as the flag argument to
	 * RequestAuthentication; handler case 22 compares msg.arg2 against these same values to decide
	 * whether to prepend, append or replace the list.
	 */
	private static final int LAST_INDEX = 3;
	private static final int NEXT_INDEX = 2;
	private static final int PULL_DOWN = 0; // 下拉
	private static final int PULL_UP = 1; // 上拉

	/**
	 * Fallback page size in pixels, used until a chapter row supplies its own; only the ratio
	 * height / width matters, 1350 / 900 = 1.5 here.
	 */
	private float mImageWidth = 900;
	private float mImageHeight = 1350;

	private RelativeLayout mBack;
	private RelativeLayout mShare;
	private RelativeLayout mTop;
	private RelativeLayout mBelow;
	private RelativeLayout mChange;
	private RelativeLayout mCatelog;
	private RelativeLayout mWatchNext;
	private RelativeLayout mWatchLast;
	private RelativeLayout mWatchMenu;
	private TextView mWatchMenuTitle;
	private TextView mTime;

	/**
	 * Loop conditions of PageThread and TimeThread; onResume sets them and onPause clears them.
	 */
	private boolean isPageRunning = false;
	private boolean isTimeRunning = false;
	private TimeThread mTimeThread;
	private PageThread mPageThread;
	private TextView mWatchTitle;
	/**
	 * Shown before a next-chapter authentication request and dismissed by handler cases 6
	 * (purchase needed), 7, 22 and 23.
	 */
	public static LoadingDialog mLoadingDialog;
	private int tempPageIndex = 0;
	private LandscapeAdapter mLandscapeAdapter;
	private ImageView first_watch_sign;
	private PopMenu popMenu;
	private Context mContext;
	private DBManager mDBManager;
	/**
	 * Backing list of the adapter. After pulls it can hold pages of several chapters, each bean
	 * carrying its own pageIndex, and its last element may be the recommendation entry
	 * mContentImageBean. The field is reassigned on chapter changes, so each reassignment is
	 * followed by mLandscapeAdapter.setData.
	 */
	private List<ContentImageBean> mImageUrlData;
	private ListView mListView;

	private PullToRefreshListView mPullRefreshListView;

	private BaseApplication mBaseApplication;

	// 请求内容的Action
	public static final String REQUEST_CONTENT_ACTION = "cn.welravia.daomeixiong_dfl.REQUEST_CONTENT_ACTION";
	private List<BehaviourBean> mBehaviorList;
	/**
	 * Drawable ids for the built-in recommendation covers; initRecommendData also uses them as the
	 * fallback icons.
	 */
	private int[] imageviews;
	/**
	 * Entry whose non-null mRecommentList makes getView draw the recommendation panel instead of a
	 * page image; it is appended after the pages of the last chapter.
	 */
	private ContentImageBean mContentImageBean;
	private List<RecommendationListBean> mRecommentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置为全屏显示
		setContentView(R.layout.activity_readcomic_listview);
		mContext = this;
		// Watch type 0 is written here and when leaving by back; 1 is written just before
		// switching to PortraitReadComicActivity.
		GlobalInfo.setWatchType(mContext, 0);
		mDBManager = DBManager.getInstance(mContext);
		mBaseApplication = BaseApplication.getInstance();
		// 若不初始化mLoadingDialog 设置点击监听时会出现空指针异常
		mLoadingDialog = new LoadingDialog(this, "努力请求信息中...");
		// 请求热点推荐: 推荐位标识 "R3", 偏移量 0, 数据条数 30
		OperateHttpHelper.RequestRecommendation(mHandler, "R3", 0, 30);
		// Must run before initData, which may append mContentImageBean to the page list; the
		// built-in entries make the recommendation row usable even if message 14 never arrives.
		initRecommendData();
		// initData runs before initUI because the adapter is created from mImageUrlData;
		// RefreshListener runs last because it needs mPullRefreshListView from initUI.
		initData();
		initUI();
		initPopwindow(false);
		RefreshListener();
	}

	// 创建界面UI
	private void initUI() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pulling down (previous chapter) and pulling up (next chapter).
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnScrollListener(this);
		mListView = mPullRefreshListView.getRefreshableView();
		// The adapter keeps its own reference to the list, so later code that reassigns
		// mImageUrlData must call setData as well.
		mLandscapeAdapter = new LandscapeAdapter(this, mImageUrlData);
		mListView.setAdapter(mLandscapeAdapter);

		// With extras, "position" selects the row directly; when "type" is 1 the launch came from
		// a notification and the parcelable push message and request id are handed to
		// PushNotification.
		if (getIntent().getExtras() != null) {
			int position = getIntent().getExtras().getInt("position", 0);
			Log.e("2222", "land position=" + position);
			mListView.setSelection(position);
			if (getIntent().getExtras().getInt("type", 0) == 1) {
				PushMessage pushMessage = (PushMessage) getIntent()
						.getExtras().getParcelable("push_msg");
				int requestID = getIntent().getExtras().getInt("request_id");
				// 推送方式启动
				PushNotification.doPushMsg(mContext, pushMessage, requestID);
			}
		} else if (BaseApplication.getInstance().getPageIndex() == GlobalInfo
				.getLastWatchIndex(mContext)) {
			// Without extras, the saved page is restored only when BaseApplication's page index
			// equals the saved chapter; otherwise the list came from another chapter, so the saved
			// page is reset to 0.
			mListView.setSelection(GlobalInfo.getLastWatchPage(mContext));
		} else {
			GlobalInfo.setLastWatchPage(mContext, 0);
		}
		mBack = (RelativeLayout) findViewById(R.id.watch_btn_back);
		mShare = (RelativeLayout) findViewById(R.id.watch_btn_more);
		mTop = (RelativeLayout) findViewById(R.id.navigation_top);
		mBelow = (RelativeLayout) findViewById(R.id.navigation_belove);
		mChange = (RelativeLayout) findViewById(R.id.watch_btn_change);
		mCatelog = (RelativeLayout) findViewById(R.id.watch_btn_menu);
		mWatchNext = (RelativeLayout) findViewById(R.id.watch_btn_next);
		mWatchLast = (RelativeLayout) findViewById(R.id.watch_btn_last);
		mWatchMenu = (RelativeLayout) findViewById(R.id.watch_menu);
		mWatchMenuTitle = (TextView) findViewById(R.id.watch_mune_txt);
		// false leaves out the app name; the chapter buttons use true for mWatchTitle.
		mWatchMenuTitle.setText(getMenuInfo(false));
		mTime = (TextView) findViewById(R.id.watch_mune_time);
		// Sets the clock at once instead of waiting for the first TimeThread tick one second
		// later.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		mTime.setText(formatter.format(new Date(System.currentTimeMillis())));
		mWatchTitle = (TextView) findViewById(R.id.watch_title);
		first_watch_sign = (ImageView) findViewById(R.id.first_horizontal_watch_sign);
		// The first-use hint stays visible until tapped; onClick clears the GlobalInfo flag so it
		// stays hidden afterwards.
		first_watch_sign.setVisibility(GlobalInfo.getIsFirstWatchLand(this) ? View.VISIBLE
				: View.INVISIBLE);

		mListView.setOnScrollListener(this);
		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mTop.setOnClickListener(this);
		mBelow.setOnClickListener(this);
		mChange.setOnClickListener(this);
		mCatelog.setOnClickListener(this);
		mWatchNext.setOnClickListener(this);
		mWatchLast.setOnClickListener(this);
		first_watch_sign.setOnClickListener(this);
	}

	// 初始化内容
	private void initData() {
		// Starts with an empty list so the adapter has something to count even if no chapter row
		// is found below.
		mImageUrlData = new ArrayList<ContentImageBean>();
		// On first use there is no saved chapter, so reading starts at chapter 1.
		if (GlobalInfo.getLastWatchIndex(mContext) == INVALID_VALUE) {
			GlobalInfo.setLastWatchIndex(mContext, 1);
		}
		// The list cached in BaseApplication is reused only if it belongs to the saved chapter;
		// otherwise the chapter's images are read from the database.
		if (BaseApplication.getInstance().getPageIndex() != GlobalInfo
				.getLastWatchIndex(mContext)) {
			Log.e("1111", "GlobalInfo.getLastWatchIndex(mContext)="
					+ GlobalInfo.getLastWatchIndex(mContext));
			ChapterListBean mChapterListBean = DBManager.getInstance(this)
					.getContentByPageIndex(
							GlobalInfo.getLastWatchIndex(mContext));
			if (mChapterListBean != null) {
				mImageWidth = Integer.valueOf(mChapterListBean.width);
				mImageHeight = Integer.valueOf(mChapterListBean.height);
				mImageUrlData = mDBManager
						.getContentImageListByContent_id(mChapterListBean
								.getContent_id());
				// When the saved chapter is at or past the last page index for the current sort
				// order, the recommendation entry is appended so it appears after the final page.
				if (GlobalInfo.getLastWatchIndex(mContext) >= DBManager
						.getInstance(mContext).getLastPageIndex(
								GlobalInfo.getSort(mContext))) {
					mImageUrlData.add(mContentImageBean);
				}
				// The new list is also handed to BaseApplication through setContentImageBeanList.
				BaseApplication.getInstance().setContentImageBeanList(
						mImageUrlData);
			}

		} else {
			// This branch reuses the list saved by the back or switch handlers; only the image
			// size is read again from the chapter row.
			if (mBaseApplication.getImgeUrlList() != null
					&& !mBaseApplication.getImgeUrlList().isEmpty()) {
				ChapterListBean mChapterListBean = DBManager.getInstance(this)
						.getContentByPageIndex(
								GlobalInfo.getLastWatchIndex(mContext));
				if (mChapterListBean != null) {
					mImageWidth = Integer.valueOf(mChapterListBean.width);
					mImageHeight = Integer.valueOf(mChapterListBean.height);
				}
				mImageUrlData = mBaseApplication.getImgeUrlList();
			} else {
				Log.e("1111", "GlobalInfo.getLastWatchIndex(mContext)="
						+ GlobalInfo.getLastWatchIndex(mContext));
				ChapterListBean mChapterListBean = DBManager.getInstance(this)
						.getContentByPageIndex(
								GlobalInfo.getLastWatchIndex(mContext));
				if (mChapterListBean != null) {
					mImageWidth = Integer.valueOf(mChapterListBean.width);
					mImageHeight = Integer.valueOf(mChapterListBean.height);
					mImageUrlData = mDBManager
							.getContentImageListByContent_id(mChapterListBean
									.getContent_id());
					if (GlobalInfo.getLastWatchIndex(mContext) >= DBManager
							.getInstance(mContext).getLastPageIndex(
									GlobalInfo.getSort(mContext))) {
						mImageUrlData.add(mContentImageBean);
					}
					BaseApplication.getInstance().setContentImageBeanList(
							mImageUrlData);
				}
			}
		}
		// Stores whichever size was chosen, the 900 by 1350 default included when no chapter row
		// was found.
		GlobalInfo.setLandImageWidth(this, mImageWidth);
		GlobalInfo.setLandImageHeight(this, mImageHeight);
	}

	private void initRecommendData() {
		// Three built-in entries: cover holds a drawable id as a string and address holds the same
		// id, which getView uses when loading the cover fails.
		imageviews = new int[] { R.drawable.bg_r3_1, R.drawable.bg_r3_2,R.drawable.bg_r3_3};
		mContentImageBean = new ContentImageBean();
		List<RecommendationListBean> mRecommentList = new ArrayList<RecommendationListBean>();
		RecommendationListBean mRecommendationListBean = new RecommendationListBean();
		mRecommendationListBean.cover = String.valueOf(this.imageviews[0]);
		mRecommendationListBean.url = "http://203.0.113.14/dmcms/uploadfile/offprint/dl/20130929/mh2013012406254700000070580591_442_020000000003.apk";
		mRecommendationListBean.appname = "乌龙院36计";
		mRecommendationListBean.packname = "cn.welravia.mh2013012406254700000070580591";
		mRecommendationListBean.address = this.imageviews[0];
		mRecommentList.add(mRecommendationListBean);
		mRecommendationListBean = new RecommendationListBean();
		mRecommendationListBean.cover = String.valueOf(this.imageviews[1]);
		mRecommendationListBean.url = "http://203.0.113.14/dmcms/uploadfile/offprint/dl/20131011/mh201308210200093528_759_020000000003.apk";
		mRecommendationListBean.appname = "乌龙院前传";
		mRecommendationListBean.packname = "cn.welravia.mh201308210200093528";
		mRecommendationListBean.address = this.imageviews[1];
		mRecommentList.add(mRecommendationListBean);
		mRecommendationListBean = new RecommendationListBean();
		mRecommendationListBean.cover = String.valueOf(this.imageviews[2]);
		mRecommendationListBean.url = "http://203.0.113.14/dmcms/uploadfile/offprint/dl/20130929/mh2013012406263300000078390631_436_020000000003.apk";
		mRecommendationListBean.appname = "乌龙院四格漫画";
		mRecommendationListBean.packname = "cn.welravia.mh2013012406263300000078390631";
		mRecommendationListBean.address = this.imageviews[2];
		mRecommentList.add(mRecommendationListBean);
		mContentImageBean.mRecommentList = mRecommentList;
	}
	
	private void RefreshListener() {
		// Both directions compute the chapter from the current row with getPageIndex, then choose
		// between a direct database load, an authentication request, or a boundary toast.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						Log.e("pager",
								"onPullDownToRefresh getPageIndex()="
										+ getPageIndex());
						// 1 is the first chapter and 0 means the list is empty; NotiyMsgTask shows
						// the toast after its 500 ms sleep and then ends the refresh.
						if (getPageIndex() <= 1) {
							new NotiyMsgTask(true).execute();
						} else {
							// Previous chapter number: for a row in chapter 4 this looks up
							// chapter 3.
							ChapterListBean mChapterListBean = DBManager
									.getInstance(mContext).getContentByPageIndex(
											getPageIndex() - 1);
							if (mChapterListBean != null) {
								// is_free 1 loads directly; is_free 0 loads directly only when
								// GlobalInfo marks it bought, and otherwise asks for
								// authentication first.
								if (mChapterListBean.is_free == 1) {
									GetDataTask1 mGetDataTask1 = new GetDataTask1();
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										// The task runs on AsyncTask's shared thread pool.
										// Before Honeycomb, execute() is the only option.
										mGetDataTask1.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												getPageIndex() - 1);
									} else {
										mGetDataTask1.execute(getPageIndex() - 1);
									}
								} else if (mChapterListBean.is_free == 0) {
									if (GlobalInfo.getBuy(mContext) == 1) {
										GetDataTask1 mGetDataTask1 = new GetDataTask1();
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
											mGetDataTask1.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR,
													getPageIndex() - 1);
										} else {
											mGetDataTask1.execute(getPageIndex() - 1);
										}
									} else {
										// On success, handler case 22 receives arg2 PULL_DOWN and
										// starts GetDataTask1 to prepend the chapter.
										BusinessHttpHelper.RequestAuthentication(
												mHandler, "", PULL_DOWN, getPageIndex() - 1,
												4);
									}
								}
							}
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						Log.e("pager",
								"onPullUpToRefresh getPageIndex()="
										+ getPageIndex());
						// At or past the last chapter for the current sort, or with an empty list
						// (page 0), there is nothing to append.
						if (getPageIndex() >= DBManager.getInstance(mContext)
								.getLastPageIndex(GlobalInfo.getSort(mContext))
								|| getPageIndex() == 0) {
							new NotiyMsgTask(false).execute();
						} else {
							// Next chapter number: for a row in chapter 4 this looks up chapter 5.
							ChapterListBean mChapterListBean = DBManager
									.getInstance(mContext).getContentByPageIndex(
											getPageIndex() + 1);
							if (mChapterListBean != null) {
								if (mChapterListBean.is_free == 1) {
									GetDataTask2 mGetDataTask2 = new GetDataTask2();
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										mGetDataTask2.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												getPageIndex() + 1);
									} else {
										mGetDataTask2.execute(getPageIndex() + 1);
									}
								} else if (mChapterListBean.is_free == 0) {
									if (GlobalInfo.getBuy(mContext) == 1) {
										GetDataTask2 mGetDataTask2 = new GetDataTask2();
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
											mGetDataTask2.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR,
													getPageIndex() + 1);
										} else {
											mGetDataTask2.execute(
													getPageIndex() + 1);
										}
									} else {
										// Logs the analytics event for a pull onto an unbought
										// chapter before asking for authentication.
										MobclickAgent.onEvent(
												LandscapeReadComicActivity.this, "dg21");
										Behavior.setRequest(mBaseApplication, "dg21",
												null, Utils.getVersion(LandscapeReadComicActivity.this),
												null,
												null, null, null);
										// On success, handler case 22 receives arg2 PULL_UP and
										// starts GetDataTask2 to append the chapter.
										BusinessHttpHelper.RequestAuthentication(
												mHandler, "", PULL_UP, getPageIndex() + 1,
												4);
									}

								}
							}
						}
					}
				});
	}

	public void initPopwindow(boolean isPortrait) {
		// The PopMenu receives mHandler, and the catalog reports a chosen chapter back to it as
		// message 51.
		popMenu = new PopMenu(this, R.drawable.frame_multi_window_left,
				R.drawable.frame_multi_window_mid,
				R.drawable.frame_multi_window_right, isPortrait, mHandler);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Any reported scroll hides both bars; a single tap on a page image shows them again.
		mTop.setVisibility(View.GONE);
		mBelow.setVisibility(View.GONE);
	}

	/**
	 * Written by onScrollStateChanged: the first visible row and the pixel offset of its top edge.
	 */
	private int scrollPos;
	private int scrollTop;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The first visible position is recorded only once scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE) {
			// Records the first visible position when the list comes to rest; any other state
			// hides the bars, just as onScroll does.
			scrollPos = mListView.getFirstVisiblePosition();
		} else {
			mTop.setVisibility(View.GONE);
			mBelow.setVisibility(View.GONE);
		}
		View v = mListView.getChildAt(0);
		// Top of the first child in pixels, usually 0 or negative when it is scrolled partly off
		// screen; 0 when the list has no children.
		scrollTop = (v == null) ? 0 : v.getTop();

	}

	/**
	 * Sets both running flags, then starts fresh clock and page-label threads. The threads from an
	 * earlier resume stop after their next sleep, because they are no longer the current ones.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mPullRefreshListView.onRefreshComplete();
		isTimeRunning = true;
		isPageRunning = true;
		mTimeThread = new TimeThread();
		mTimeThread.start();
		mPageThread = new PageThread();
		mPageThread.start();
		MobclickAgent.onPageStart("LandscapeReadComicActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flags makes both threads leave their loops after their current sleep.
		isTimeRunning = false;
		isPageRunning = false;
		MobclickAgent.onPageEnd("LandscapeReadComicActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Utils.trimMemory is also called before each chapter swap in onClick and in mHandler.
		Utils.trimMemory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_horizontal_watch_sign:
			// Dismisses the hint permanently by clearing the GlobalInfo flag read in initUI.
			GlobalInfo.setIsFirstWatchLand(this, false);
			first_watch_sign.setVisibility(View.INVISIBLE);
			break;
		case R.id.watch_btn_back:
			// The popup is dismissed before finish so it is not left showing over a finishing
			// activity.
			if (popMenu.popupWindow.isShowing()) {
				popMenu.dismiss();
			}
			GlobalInfo.setWatchType(mContext, 0);
			// Saves getPosition() + 1. For example, first visible position 5 gives getPosition()
			// 4, and 5 is stored, which initUI later passes back to setSelection.
			GlobalInfo.setLastWatchPage(mContext, getPosition() + 1);
			GlobalInfo.setLastWatchIndex(mContext, getPageIndex());
			// The page index and list saved here are what initData's reuse branch checks and reads
			// on the next start.
			BaseApplication.getInstance().setPageIndex(getPageIndex());
			BaseApplication.getInstance().setImgeUrlList(mImageUrlData);
			finish();
			break;
		case R.id.watch_btn_more:
			MobclickAgent.onEvent(LandscapeReadComicActivity.this, "fx01");
			Behavior.setRequest(mBaseApplication, "fx01", null, Utils.getVersion(LandscapeReadComicActivity.this), 
					null, null,null, null);
			String shareText = null;
			// Uses the server-provided share text if one is stored, and the string resource
			// otherwise.
			if (!TextUtils.isEmpty(GlobalInfo.getShareText(mContext))) {
				shareText = GlobalInfo.getShareText(mContext);
			} else {
				shareText = getString(R.string.share_string);
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, shareText);
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			// The chooser is wrapped in try because startActivity throws when no app can take the
			// intent; a toast is shown instead.
			try {
				startActivity(Intent.createChooser(intent, "更多分享"));
			} catch (Exception e) {
				Toast.makeText(this, "没有找到分享软件!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.watch_btn_last:
			Log.e(TAG, "watch_btn_last getPageIndex()=" + getPageIndex());
			// Covers chapter 1 and an empty list, where getPageIndex() returns 0.
			if (getPageIndex() <= 1) {
				ToastUtils.show(mContext, "已经是第一集", Toast.LENGTH_SHORT);
				break;
			}
			ChapterListBean mChapterListBean = DBManager.getInstance(mContext)
					.getContentByPageIndex(getPageIndex() - 1);
			if (mChapterListBean != null) {
				// The saved chapter moves back before loading, even on the paid path that only
				// sends an authentication request.
				GlobalInfo.setLastWatchIndex(mContext, getPageIndex() - 1);
				if (mChapterListBean.is_free == 1) {
					if (mImageUrlData != null) {
						// The old list is cleared before the database read, and the adapter is
						// pointed at the new list and scrolled to its top afterwards.
						mImageUrlData.clear();
						Utils.trimMemory();
						mImageUrlData = mDBManager
								.getContentImageListByContent_id(mChapterListBean
										.getContent_id());
						BaseApplication.getInstance().setContentImageBeanList(
								mImageUrlData);
						mImageWidth = Integer.valueOf(mChapterListBean.width);
						mImageHeight = Integer
								.valueOf(mChapterListBean.height);
						mLandscapeAdapter.setData(mImageUrlData);
						mLandscapeAdapter.notifyDataSetChanged();
						mListView.setSelection(0);
					}
				} else if (mChapterListBean.is_free == 0) {
					if (GlobalInfo.getBuy(mContext) == 1) {
						if (mImageUrlData != null) {
							mImageUrlData.clear();
							Utils.trimMemory();
							mImageUrlData = mDBManager
									.getContentImageListByContent_id(mChapterListBean
											.getContent_id());
							BaseApplication.getInstance()
									.setContentImageBeanList(mImageUrlData);
							mImageWidth = Integer
									.valueOf(mChapterListBean.width);
							mImageHeight = Integer
									.valueOf(mChapterListBean.height);
							mLandscapeAdapter.setData(mImageUrlData);
							mLandscapeAdapter.notifyDataSetChanged();
							mListView.setSelection(0);
						}
					} else {
						// Handler case 22 with arg2 LAST_INDEX later replaces the list with this
						// chapter, without the recommendation entry.
						BusinessHttpHelper.RequestAuthentication(mHandler, "",
								LAST_INDEX, getPageIndex() - 1, 0);
					}
				}
				// Rebuilds the title with the app name from whatever row getPosition now points
				// at.
				mWatchTitle.setText(getMenuInfo(true));
			}
			break;
		case R.id.watch_btn_menu:
			MobclickAgent.onEvent(this, "bfq02");
			Behavior.setRequest(mBaseApplication, "bfq02", null, Utils.getVersion(this), null, null,
					null, null);
			if (!popMenu.popupWindow.isShowing()) {
				popMenu.show(v, this);
			}
			break;
		case R.id.watch_btn_next:
			Log.e(TAG, "watch_btn_next getPageIndex()=" + getPageIndex());
			// Stops at the last chapter for the current sort order.
			if (getPageIndex() >= DBManager.getInstance(mContext)
					.getLastPageIndex(GlobalInfo.getSort(mContext))) {
				ToastUtils.show(mContext, "已经是最后一集", Toast.LENGTH_SHORT);
				break;
			}
			ChapterListBean mChapterListBean2 = DBManager
					.getInstance(mContext).getContentByPageIndex(
							getPageIndex() + 1);
			if (mChapterListBean2 != null) {
				if (mChapterListBean2.is_free == 1) {
					if (mImageUrlData != null) {
						// The adapter still references this same list object, so notifying now
						// makes it drop the old rows before the new chapter is read.
						mImageUrlData.clear();
						mLandscapeAdapter.notifyDataSetChanged();
						Utils.trimMemory();
						mImageUrlData = mDBManager
								.getContentImageListByContent_id(mChapterListBean2
										.getContent_id());
						// The saved chapter, the recommendation entry and the adapter data change
						// only when the new chapter has at least one image.
						if (mImageUrlData != null && !mImageUrlData.isEmpty()) {
							// Saves the chapter just loaded; the list's scroll position still
							// belongs to the old list.
							GlobalInfo.setLastWatchIndex(mContext,
									mChapterListBean2.getPageIndex());
							// Compares the chapter just saved, so the recommendation entry is
							// appended only when it is the last one.
							if (GlobalInfo.getLastWatchIndex(mContext) >= DBManager
									.getInstance(mContext).getLastPageIndex(
											GlobalInfo.getSort(mContext))) {
								mImageUrlData.add(mContentImageBean);
							}
							BaseApplication.getInstance()
									.setContentImageBeanList(mImageUrlData);
							mImageWidth = Integer
									.valueOf(mChapterListBean2.width);
							mImageHeight = Integer
									.valueOf(mChapterListBean2.height);
							mLandscapeAdapter.setData(mImageUrlData);
							mLandscapeAdapter.notifyDataSetChanged();
							mListView.setSelection(0);
						}
					}
				} else if (mChapterListBean2.is_free == 0) {
					if (GlobalInfo.getBuy(mContext) == 1) {
						mImageUrlData.clear();
						mLandscapeAdapter.notifyDataSetChanged();
						Utils.trimMemory();
						mImageUrlData = mDBManager
								.getContentImageListByContent_id(mChapterListBean2
										.getContent_id());
						if (mImageUrlData != null && !mImageUrlData.isEmpty()) {
							GlobalInfo.setLastWatchIndex(mContext,
									mChapterListBean2.getPageIndex());
							if (GlobalInfo.getLastWatchIndex(mContext) >= DBManager
									.getInstance(mContext).getLastPageIndex(
											GlobalInfo.getSort(mContext))) {
								mImageUrlData.add(mContentImageBean);
							}
							BaseApplication.getInstance()
									.setContentImageBeanList(mImageUrlData);
							mImageWidth = Integer
									.valueOf(mChapterListBean2.width);
							mImageHeight = Integer
									.valueOf(mChapterListBean2.height);
							mLandscapeAdapter.setData(mImageUrlData);
							mLandscapeAdapter.notifyDataSetChanged();
							mListView.setSelection(0);
						}
					} else {
						// The dialog stays up until mHandler handles the authentication result or
						// a content failure.
						mLoadingDialog.show();
						BusinessHttpHelper.RequestAuthentication(mHandler, "",
								NEXT_INDEX, getPageIndex() + 1, 0);
					}
				}
				mWatchTitle.setText(getMenuInfo(true));
			}
			break;
		case R.id.watch_btn_change:
			// Saves the same state as the back button, with watch type 1, and opens the portrait
			// reader at the same row; this activity is not finished here.
			GlobalInfo.setWatchType(mContext, 1);
			GlobalInfo.setLastWatchPage(mContext, getPosition() + 1);
			BaseApplication.getInstance().setPageIndex(getPageIndex());
			BaseApplication.getInstance().setImgeUrlList(mImageUrlData);
			GlobalInfo.setLastWatchIndex(mContext, getPageIndex());
			Bundle bundle = new Bundle();
			bundle.putInt("position", getPosition());
			bundle.putInt("type", 0);
			IntentUtils.goActivity(this, PortraitReadComicActivity.class, bundle);
			break;
		default:
			return;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() finishes the activity, but the rest of this method still runs, so
		// the same state as the back button is saved.
		super.onBackPressed();
		if (popMenu.popupWindow.isShowing()) {
			popMenu.dismiss();
		}
		GlobalInfo.setWatchType(mContext, 0);
		GlobalInfo.setLastWatchPage(this, getPosition() + 1);
		GlobalInfo.setLastWatchIndex(this, getPageIndex());
		BaseApplication.getInstance().setPageIndex(getPageIndex());
		BaseApplication.getInstance().setImgeUrlList(mImageUrlData);
	}

	private int getPosition() {
		// Turns the first visible ListView position into a data index by subtracting 1 and
		// clamping at 0: positions 0 and 1 both give 0, and 7 gives 6.
		int current_position;
		if (mListView.getFirstVisiblePosition() - 1 <= 0) {
			current_position = 0;
		} else {
			current_position = mListView.getFirstVisiblePosition() - 1;
		}
		return current_position;
	}

	private int getPageIndex() {
		// Returns the chapter number of the current row, or 0 when the list is null or empty, or
		// when the index is past the end of the list.
		int pageIndex = 0;
		if (mImageUrlData != null && !mImageUrlData.isEmpty()) {
			try {
				pageIndex = mImageUrlData.get(getPosition()).pageIndex;
			} catch (IndexOutOfBoundsException e) {
			}
		}
		return pageIndex;
	}

	public String getTitleInfo(int pageIndex, int page) {
		// For chapter 3, page 5 and a 20-image chapter the result is the app name followed by "
		// 第3话  5/20".
		StringBuilder MyStringBuilder = new StringBuilder(
				getString(R.string.app_name));
		MyStringBuilder.append("  ");
		MyStringBuilder.append("第" + String.valueOf(pageIndex) + "话");
		MyStringBuilder.append("  ");
		MyStringBuilder.append(page + "/"
				+ getChapterImageCount(pageIndex));
		return MyStringBuilder.toString();
	}

	/**
	 * Sends UPDATE_TIME every second while isTimeRunning is true and this is the thread the last
	 * resume started. The handler refreshes the HH:mm clock on the UI thread.
	 */
	public class TimeThread extends Thread {
		@Override
		public void run() {
			while (isTimeRunning && mTimeThread == this) {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = UPDATE_TIME;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Every 250 ms, sends UPDATE_PAGE; the handler builds the page label on the UI thread, which is
	 * the thread that changes the image list. It stops after the sleep that follows the flag being
	 * cleared or a newer thread being started.
	 */
	public class PageThread extends Thread {
		@Override
		public void run() {
			while (isPageRunning && mPageThread == this) {
				try {
					Thread.sleep(250);
					Message msg = new Message();
					msg.what = UPDATE_PAGE;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private String getMenuInfo(boolean flag) {
		// Both values stay 0 if mImageUrlData is null, so the label then reads "  第0话  0/" plus
		// the count for chapter 0.
		int pageIndex = 0;
		int page = 0;
		if (mImageUrlData != null) {
			try {
				pageIndex = mImageUrlData.get(getPosition()).pageIndex;
				page = mImageUrlData.get(getPosition()).page;
			} catch (NullPointerException e) {
				return "";
			} catch (IndexOutOfBoundsException e) {
				return "";
			}
		}
		// flag true prefixes the app name; false gives the shorter label used in the menu bar.
		StringBuilder MyStringBuilder = null;
		if (flag) {
			MyStringBuilder = new StringBuilder(getString(R.string.app_name));
		} else {
			MyStringBuilder = new StringBuilder();
		}
		MyStringBuilder.append("  ");
		MyStringBuilder.append("第" + String.valueOf(pageIndex) + "话");
		MyStringBuilder.append("  ");
		MyStringBuilder.append(page + "/"
				+ getChapterImageCount(pageIndex));
		return MyStringBuilder.toString();
	}

	public int getChapterImageCount() {
		// Counts rows in the database only while BaseApplication's chapter map is null or empty;
		// otherwise 0 is returned.
		int count = 0;
		if (BaseApplication.getInstance().getChapterMap() == null
				|| BaseApplication.getInstance().getChapterMap().isEmpty()) {
			ChapterListBean mChapterListBean = DBManager.getInstance(this)
					.getContentByPageIndex(getPageIndex());
			if (mChapterListBean != null) {
				count = DBManager.getInstance(this).getContentIdCount(
						mChapterListBean.getContent_id());
			}
		}
		return count;
	}

	public int getChapterImageCount(int pageIndex) {
		int count = 0;
		// Same as the no-argument version but for a given chapter; when the chapter map has
		// entries the count stays 0.
		if (BaseApplication.getInstance().getChapterMap() == null
				|| BaseApplication.getInstance().getChapterMap().isEmpty()) {
			ChapterListBean mChapterListBean = DBManager.getInstance(this)
					.getContentByPageIndex(pageIndex);
			if (mChapterListBean != null) {
				count = DBManager.getInstance(this).getContentIdCount(
						mChapterListBean.getContent_id());
			}
		} else {
			if (BaseApplication.getInstance().getChapterMap().get(pageIndex) != null) {
			}
		}
		return count;
	}

	private class NotiyMsgTask extends AsyncTask<Void, Void, Void> {
		/**
		 * true means the pull went past the first chapter, false past the last; it selects which
		 * toast to show.
		 */
		boolean flag;

		NotiyMsgTask(boolean flag) {
			this.flag = flag;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Gives the pull animation a short run before onPostExecute ends it; an interrupt
				// only shortens the wait.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (flag) {
				ToastUtils.show(LandscapeReadComicActivity.this, "已经是第一集",
						Toast.LENGTH_LONG);
			} else {
				ToastUtils.show(LandscapeReadComicActivity.this, "已经是最后一集",
						Toast.LENGTH_LONG);
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads the previous chapter's images off the UI thread and prepends them in onPostExecute,
	 * which runs on the UI thread where the list and adapter may be changed.
	 */
	private class GetDataTask1 extends
			AsyncTask<Integer, Integer, ArrayList<ContentImageBean>> {

		@Override
		protected ArrayList<ContentImageBean> doInBackground(Integer... params) {
			// Simulates a background job.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			// Chapter number passed to execute; a missing chapter row gives a null result.
			int pageIndex = params[0];
			ChapterListBean mChapterListBean = DBManager.getInstance(mContext)
					.getContentByPageIndex(pageIndex);
			if (mChapterListBean != null) {
				return mDBManager
						.getContentImageListByContent_id(mChapterListBean.content_id);
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<ContentImageBean> result) {
			super.onPostExecute(result);
			if (result != null) {
				// Inserting at index 0 from the last element to the first keeps the order: for [a,
				// b, c], c goes in first, then b, then a, giving [a, b, c, old rows].
				for (int i = result.size() - 1; i >= 0; i--) {
					mImageUrlData.add(0, result.get(i));
				}
				mLandscapeAdapter.setData(mImageUrlData);
				BaseApplication.getInstance().setContentImageBeanList(
						mImageUrlData);
				mLandscapeAdapter.notifyDataSetChanged();
			}
			// Ends the refresh even when nothing was loaded.
			mPullRefreshListView.onRefreshComplete();
		}
	}

	private class GetDataTask2 extends
			AsyncTask<Integer, Integer, ArrayList<ContentImageBean>> {

		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
		 * visible to the UI-thread callback.
		 */
		int pageIndex = 0;

		@Override
		protected ArrayList<ContentImageBean> doInBackground(Integer... params) {
			// Simulates a background job.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			pageIndex = params[0];
			ChapterListBean mChapterListBean = DBManager.getInstance(mContext)
					.getContentByPageIndex(pageIndex);
			if (mChapterListBean != null) {
				return mDBManager
						.getContentImageListByContent_id(mChapterListBean.content_id);
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<ContentImageBean> result) {
			super.onPostExecute(result);
			if (result != null) {
				// Appends after the current rows, so the reader's scroll position is kept.
				mImageUrlData.addAll(result);
				// Adds the recommendation entry when the appended chapter is
				// DBManager.getLastChapter().
				if (pageIndex == mDBManager.getLastChapter()) {
					mImageUrlData.add(mContentImageBean);
					Log.e("pager", "mImageUrlData size=" + mImageUrlData.size());
				}
				BaseApplication.getInstance().setContentImageBeanList(
						mImageUrlData);
				mLandscapeAdapter.setData(mImageUrlData);
				mLandscapeAdapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Adapter over the page list that builds each row on demand, either a recommendation panel or
	 * a sized page image.
	 */
	public class LandscapeAdapter extends BaseAdapter {
		private Context mContext;
		private List<ContentImageBean> imageUrlsList;

		public LandscapeAdapter(Context context, List<ContentImageBean> data) {
			mContext = context;
			imageUrlsList = data;
		}

		/**
		 * A null list is ignored and the previous list is kept.
		 */
		public void setData(List<ContentImageBean> data) {
			if (data != null) {
				imageUrlsList = data;
			}
		}

		@Override
		public int getCount() {
			int count = 0;
			if (imageUrlsList != null) {
				count = imageUrlsList.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return imageUrlsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row and holder are inflated on every call; convertView is not used.
			ViewHolder holder = new ViewHolder();
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.activity_readcomic_list_item, parent, false);
			holder.mItemLayout = (FrameLayout) view
					.findViewById(R.id.commic_list_item);
			holder.mLoadingLayout = (LinearLayout) view
					.findViewById(R.id.loading_layout);
			holder.mRecommendLayout = (LinearLayout) view
					.findViewById(R.id.recommend_layout);
			holder.mImageView = (NetworkedCacheableImageView2) view
					.findViewById(R.id.image);
			holder.mR1 = (RelativeLayout)view.findViewById(R.id.app_info_01);
			holder.mR2 = (RelativeLayout)view.findViewById(R.id.app_info_02);
			holder.mR3 = (RelativeLayout)view.findViewById(R.id.app_info_03);
			holder.mIcon_01 = (NetworkedCacheableImageView1) view.findViewById(R.id.mIcon_01);
			holder.mIcon_02 = (NetworkedCacheableImageView1) view.findViewById(R.id.mIcon_02);
			holder.mIcon_03 = (NetworkedCacheableImageView1) view.findViewById(R.id.mIcon_03);
			holder.mAppname_01 = (TextView)view.findViewById(R.id.appname_01);
			holder.mAppname_02 = (TextView)view.findViewById(R.id.appname_02);
			holder.mAppname_03 = (TextView)view.findViewById(R.id.appname_03);
			holder.description_01 = (TextViewEllipse)view.findViewById(R.id.description_01);
			holder.description_02 = (TextViewEllipse)view.findViewById(R.id.description_02);
			holder.description_03 = (TextViewEllipse)view.findViewById(R.id.description_03);
			// Only the recommendation entry has a non-null mRecommentList. Drawing it logs an
			// analytics event and hides the page label bar.
			if (imageUrlsList.get(position).mRecommentList != null) {
				MobclickAgent.onEvent(LandscapeReadComicActivity.this, "tj21");
				Behavior.setRequest(mBaseApplication, "tj21", null, Utils.getVersion(LandscapeReadComicActivity.this),
						null,null, null, null);
				mWatchMenu.setVisibility(View.GONE);
				holder.mImageView.setVisibility(View.GONE);
				holder.mLoadingLayout.setVisibility(View.GONE);
				holder.mRecommendLayout.setVisibility(View.VISIBLE);
				// Both builders of this list, initRecommendData and setRecommendData, always
				// produce exactly three entries, which the get(0) to get(2) calls below rely on.
				final List<RecommendationListBean> mRecommentList = imageUrlsList.get(position).mRecommentList;
				// Without a description the name is still shown and the description view is
				// hidden; otherwise it is limited to two lines.
				if(mRecommentList.get(0).description!=null)
				{
					holder.mAppname_01.setText(mRecommentList.get(0).appname);
				    holder.description_01.setText(mRecommentList.get(0).description);
				    holder.description_01.setMaxLines(2);
				}
				else
				{
					holder.mAppname_01.setText(mRecommentList.get(0).appname);
					holder.description_01.setVisibility(View.GONE);
				}
				if(mRecommentList.get(1).description!=null)
				{
					holder.mAppname_02.setText(mRecommentList.get(1).appname);
					holder.description_02.setText(mRecommentList.get(1).description);
					holder.description_02.setMaxLines(2);
				}
				else 
				{
					holder.mAppname_02.setText(mRecommentList.get(1).appname);
					holder.description_02.setVisibility(View.GONE);
				}
				if(mRecommentList.get(2).description!=null)
				{
					holder.mAppname_03.setText(mRecommentList.get(2).appname);
				    holder.description_03.setText(mRecommentList.get(2).description);
				    holder.description_03.setMaxLines(2);
				}
				else
				{
					holder.mAppname_03.setText(mRecommentList.get(2).appname);
					holder.description_03.setVisibility(View.GONE);
				}
				// A null cover, as in padded slots, skips loading. A failed load falls back to the
				// drawable id in address.
				if (mRecommentList.get(0).cover != null)
					holder.mIcon_01.loadImage(mRecommentList.get(0).cover, false,false, new NetworkedCacheableImageView1.OnImageLoadedListener() {									
					@Override
					public void onImageLoaded(CacheableBitmapDrawable result) {
						if(result!=null)
						{
							holder.mIcon_01.setImageDrawable(result);
						}
						else
						{
							holder.mIcon_01.setImageResource(mRecommentList.get(0).address);
						}
					}
				}, 3);
				if (mRecommentList.get(1).cover != null)
					holder.mIcon_02.loadImage(mRecommentList.get(1).cover, false,false, new NetworkedCacheableImageView1.OnImageLoadedListener() {
					@Override
					public void onImageLoaded(CacheableBitmapDrawable result) {
						if(result!=null)
						{
							holder.mIcon_02.setImageDrawable(result);
						}
						else
						{
							holder.mIcon_02.setImageResource(mRecommentList.get(1).address);
						}
					}
				}, 3);
				if (mRecommentList.get(2).cover != null)
					holder.mIcon_03.loadImage(mRecommentList.get(2).cover, false,false, new NetworkedCacheableImageView1.OnImageLoadedListener() {
					@Override
					public void onImageLoaded(CacheableBitmapDrawable result) {
						if(result!=null)
						{
							holder.mIcon_03.setImageDrawable(result);
						}
						else
						{
							holder.mIcon_03.setImageResource(mRecommentList.get(2).address);
						}
					}
				}, 3);
				// A tap needs a network connection and a url and packname; padded slots have
				// neither, so tapping them does nothing.
				holder.mR1.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	if (!NetworkUtils.isNetworkAvailable(LandscapeReadComicActivity.this)) {
	                        Utils.showTips(R.drawable.tips_warning,R.string.netReqFail);
	                    } else {
	                        if (mRecommentList.get(0).url!=null&&
	                        		mRecommentList.get(0).packname!=null) {
	                        	MobclickAgent.onEvent(LandscapeReadComicActivity.this, "tj22");
	            				Behavior.setRequest(mBaseApplication, "tj22", null, Utils.getVersion(LandscapeReadComicActivity.this),
	            						null,null, null, null);
	                        	// Utils.isInstall returning null is treated as not installed,
	                        	// which opens the download url; any other value launches the
	                        	// installed app by package name.
	                        	String version = Utils.isInstall(mContext, mRecommentList.get(0).packname);
								if (version == null) {
									Log.i("appcheck", "not installed");
	                                Utils.browseToDownLoad(mContext,
	                                        mRecommentList.get(0).url);
								} else {
									Log.i("appcheck", "is installed");
	                                Utils.launchApplication(mContext,
	                                        mRecommentList.get(0).packname);
								}
	                        }
	                    }
	                }
	            });
				holder.mR2.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	if (!NetworkUtils.isNetworkAvailable(LandscapeReadComicActivity.this)) {
	                        Utils.showTips(R.drawable.tips_warning,R.string.netReqFail);
	                    } else {
	                        if (mRecommentList.get(1).url!=null&&
	                        		mRecommentList.get(1).packname!=null) {
	                        	MobclickAgent.onEvent(LandscapeReadComicActivity.this, "tj22");
	            				Behavior.setRequest(mBaseApplication, "tj22", null, Utils.getVersion(LandscapeReadComicActivity.this),
	            						null,null, null, null);	                        	
	                        	String version = Utils.isInstall(mContext, mRecommentList.get(1).packname);
								if (version == null) {
									Log.i("appcheck", "not installed");
	                                Utils.browseToDownLoad(mContext,
	                                        mRecommentList.get(1).url);
								} else {
									Log.i("appcheck", "is installed");
	                                Utils.launchApplication(mContext,
	                                        mRecommentList.get(1).packname);
								}
	                        }
	                    }
	                }
				});
				holder.mR3.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	if (!NetworkUtils.isNetworkAvailable(LandscapeReadComicActivity.this)) {
	                        Utils.showTips(R.drawable.tips_warning,R.string.netReqFail);
	                    } else {
	                        if (mRecommentList.get(2).url!=null&&
	                        		mRecommentList.get(2).packname!=null) {
	                        	MobclickAgent.onEvent(LandscapeReadComicActivity.this, "tj22");
	            				Behavior.setRequest(mBaseApplication, "tj22", null, Utils.getVersion(LandscapeReadComicActivity.this),
	            						null,null, null, null);
								String version = Utils.isInstall(mContext,mRecommentList.get(2).packname);
								if (version == null) {
									Log.i("appcheck", "not installed");
	                                Utils.browseToDownLoad(mContext,
	                                        mRecommentList.get(2).url);
								} else {
									Log.i("appcheck", "is installed");
	                                Utils.launchApplication(mContext,
	                                        mRecommentList.get(2).packname);
								}
	                        }
	                    }
	                }
				});
			} else {
				// A page row shows the page label bar and a loading placeholder until
				// UpdateViewListener swaps in the image.
				mWatchMenu.setVisibility(View.VISIBLE);
				holder.mImageView.setVisibility(View.GONE);
				holder.mLoadingLayout.setVisibility(View.VISIBLE);
				holder.mRecommendLayout.setVisibility(View.GONE);
				// The loading row already has the size UpdateViewListener will give it, from the
				// chapter's image size, so setSelection lands on the saved row.
				AbsListView.LayoutParams itemParams = (AbsListView.LayoutParams) holder.mItemLayout
						.getLayoutParams();
				itemParams.width = BaseApplication.getInstance().mScreenHeight;
				// The fields are floats, so this divides exactly: with the 900 by 1350 default and
				// mScreenHeight 720, 1350 / 900 * 720 = 1080 px high, 720 px wide.
				itemParams.height = (int) (mImageHeight / mImageWidth * BaseApplication
						.getInstance().mScreenHeight);
				
				// The listener gets the loading layout, image view and row frame so it can resize
				// and reveal the row when the image arrives.
				holder.mImageView.loadImage(imageUrlsList
						.get(position).getContentImageUrl(), false,
						new UpdateViewListener(holder.mLoadingLayout,
								holder.mImageView, holder.mItemLayout));
				holder.mImageView.setOnSingleTapListener(new PhotoViewAttacher.OnSingleTapListener() {

					@Override
					public void onSingleTapConfirmed() {
						// Toggles both bars together, based on the top bar's current visibility.
						int visibility = mTop.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
						mTop.setVisibility(visibility);
						mBelow.setVisibility(visibility);
						Behavior.setRequest(mBaseApplication, "bfq01", null,
								Utils.getVersion(LandscapeReadComicActivity.this),
								 null, null, null, null);
						// When the bars become visible, the title is filled from this row's
						// chapter and page rather than from getPosition.
						if (mTop.getVisibility() == View.VISIBLE
								&& mBelow.getVisibility() == View.VISIBLE) {
							int pageIndex = imageUrlsList.get(position).pageIndex;
							int page = imageUrlsList.get(position).page;
							mWatchTitle.setText(getTitleInfo(pageIndex, page));
						}
					}

				});

				holder.mImageView
						.setOnDoubleTapListener(new PhotoViewAttacher.OnDoubleTapListener() {

							@Override
							public void onDoubleTap(float x, float y) {
							}
						});
			}
			return view;
		}

	}

	/**
	 * Holds the row's views through weak references, so a pending image load does not keep a
	 * discarded row reachable; if any of them has been collected, the callback does nothing.
	 */
	static class UpdateViewListener implements NetworkedCacheableImageView2.OnImageLoadedListener {
		private WeakReference<LinearLayout> mLinearLayoutRef = null;
		private WeakReference<ImageView> mImageViewRef = null;
		private WeakReference<FrameLayout> mFrameLayoutRef = null;

		public UpdateViewListener(LinearLayout linearLayout,
				ImageView imageView, FrameLayout frameLayout) {
			mLinearLayoutRef = new WeakReference<LinearLayout>(linearLayout);
			mImageViewRef = new WeakReference<ImageView>(imageView);
			mFrameLayoutRef = new WeakReference<FrameLayout>(frameLayout);
		}

		@Override
		public void onImageLoaded(CacheableBitmapDrawable result, float width,
				float height) {
			LinearLayout linearLayout = mLinearLayoutRef.get();
			ImageView imageView = mImageViewRef.get();
			FrameLayout frameLayout = mFrameLayoutRef.get();
			if (linearLayout != null && imageView != null && frameLayout != null) {
				// With a null result the loading layout stays visible and the row keeps the size
				// getView gave it.
				if (result != null) {
					imageView.setImageDrawable(result);
					AbsListView.LayoutParams linearParams = (AbsListView.LayoutParams) frameLayout
							.getLayoutParams();
					linearParams.width = BaseApplication.getInstance().mScreenHeight;
					// Resizes to the loaded image's own size: a 800 by 1000 image with
					// mScreenHeight 720 gives 1000 / 800 * 720 = 900 px.
					linearParams.height = (int) (height / width * BaseApplication
							.getInstance().mScreenHeight);
					frameLayout.setLayoutParams(linearParams);

					linearLayout.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * References to one row's views; a new holder is made for each getView call.
	 */
	class ViewHolder {
		FrameLayout mItemLayout;
		LinearLayout mLoadingLayout;
		LinearLayout mRecommendLayout;
		NetworkedCacheableImageView1 mIcon_01;
		NetworkedCacheableImageView1 mIcon_02;
		NetworkedCacheableImageView1 mIcon_03;
		TextView mAppname_01;
		TextView mAppname_02;
		TextView mAppname_03;
		RelativeLayout mR1;
		RelativeLayout mR2;
		RelativeLayout mR3;
		TextViewEllipse description_01;
		TextViewEllipse description_02;
		TextViewEllipse description_03;
		NetworkedCacheableImageView2 mImageView;
	}

	/**
	 * Copies up to three server entries into new beans and pads with empty slots (null fields,
	 * address 0) to exactly three. For example, 1 item gives [item, empty, empty], 2 give [a, b,
	 * empty], and 5 keep the first three. An empty list leaves mContentImageBean unchanged.
	 */
	public void setRecommendData(List<RecommendationListBean> data) {
		if (mContentImageBean == null) {
			mContentImageBean = new ContentImageBean();
		}
		mRecommentList = new ArrayList<RecommendationListBean>();
		// The same as data.size() == 1.
		if (data.size() > 0 && data.size() <= 1) {
			RecommendationListBean mRecommendationListBean = new RecommendationListBean();
			mRecommendationListBean.cover = data.get(0).cover;
			mRecommendationListBean.url = data.get(0).url;
			mRecommendationListBean.appname = data.get(0).appname;
			mRecommendationListBean.packname = data.get(0).packname;
			mRecommendationListBean.address = data.get(0).address;
			mRecommentList.add(mRecommendationListBean);
			mRecommendationListBean = new RecommendationListBean();
			mRecommendationListBean.cover = null;
			mRecommendationListBean.url = null;
			mRecommendationListBean.appname = null;
			mRecommendationListBean.packname = null;
			mRecommendationListBean.address = 0;
			mRecommentList.add(mRecommendationListBean);
			mRecommendationListBean = new RecommendationListBean();
			mRecommendationListBean.cover = null;
			mRecommendationListBean.url = null;
			mRecommendationListBean.appname = null;
			mRecommendationListBean.packname = null;
			mRecommendationListBean.address = 0;
			mRecommentList.add(mRecommendationListBean);
			mContentImageBean.mRecommentList = mRecommentList;
		} else if (data.size() > 1 && data.size() < 3) {
			// The two-item case: both are copied and one empty slot is added.
			RecommendationListBean mRecommendationListBean = new RecommendationListBean();
			mRecommendationListBean.cover = data.get(0).cover;
			mRecommendationListBean.url = data.get(0).url;
			mRecommendationListBean.appname = data.get(0).appname;
			mRecommendationListBean.packname = data.get(0).packname;
			mRecommendationListBean.address = data.get(0).address;

			mRecommentList.add(mRecommendationListBean);
			mRecommendationListBean = new RecommendationListBean();
			mRecommendationListBean.cover = data.get(1).cover;
			mRecommendationListBean.url = data.get(1).url;
			mRecommendationListBean.appname = data.get(1).appname;
			mRecommendationListBean.packname = data.get(1).packname;
			mRecommendationListBean.address = data.get(1).address;
			mRecommentList.add(mRecommendationListBean);
			mRecommendationListBean = new RecommendationListBean();
			mRecommendationListBean.cover = null;
			mRecommendationListBean.url = null;
			mRecommendationListBean.appname = null;
			mRecommendationListBean.packname = null;
			mRecommendationListBean.address = 0;
			mRecommentList.add(mRecommendationListBean);
			mContentImageBean.mRecommentList = mRecommentList;
		} else if (data.size() >= 3) {
			// Three or more items: only the first three are used.
			RecommendationListBean mRecommendationListBean = new RecommendationListBean();
			mRecommendationListBean.cover = data.get(0).cover;
			mRecommendationListBean.url = data.get(0).url;
			mRecommendationListBean.appname = data.get(0).appname;
			mRecommendationListBean.packname = data.get(0).packname;
			mRecommendationListBean.address = data.get(0).address;

			mRecommentList.add(mRecommendationListBean);
			mRecommendationListBean = new RecommendationListBean();
			mRecommendationListBean.cover = data.get(1).cover;
			mRecommendationListBean.url = data.get(1).url;
			mRecommendationListBean.appname = data.get(1).appname;
			mRecommendationListBean.packname = data.get(1).packname;
			mRecommendationListBean.address = data.get(1).address;

			mRecommentList.add(mRecommendationListBean);
			mRecommendationListBean = new RecommendationListBean();
			mRecommendationListBean.cover = data.get(2).cover;
			mRecommendationListBean.url = data.get(2).url;
			mRecommendationListBean.appname = data.get(2).appname;
			mRecommendationListBean.packname = data.get(2).packname;
			mRecommendationListBean.address = data.get(2).address;
			mRecommentList.add(mRecommendationListBean);

			mContentImageBean.mRecommentList = mRecommentList;

		}
	}

	/**
	 * Created as a field on the UI thread, so every case below runs there; the background threads,
	 * HTTP helpers and PopMenu all report through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_TIME:
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				mTime.setText(formatter.format(new Date(System
						.currentTimeMillis())));
				break;
			case UPDATE_PAGE:
				// Runs every 250 ms while PageThread is active, keeping the page label in step
				// with scrolling.
				mWatchMenuTitle.setText(getMenuInfo(false));
				break;
			case 6: { // 鉴权成功
				AuthenticationBean mAuthenticationBean = (AuthenticationBean) msg.obj;
				// A resultcode of -1 means the chapter must be bought; any other value proceeds to
				// fetch the content.
				int resultcode = mAuthenticationBean.resultcode;
				if (-1 == resultcode) {
					if(mLoadingDialog.isShowing()){
						mLoadingDialog.dismiss();
					}
					// One purchase dialog activity is started for each product in the list.
					List<AuthticationListBean> mAuthList = mAuthenticationBean.products;
					// order_From comes from the message's Bundle under "arg3", and the chapter
					// number from msg.arg1.
					int order_From = msg.getData().getInt("arg3");
					for (int i = 0; i < mAuthList.size(); i++) {

						Intent intent = new Intent(mContext,
								DialogStyleOneActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("episode_name",
								mAuthList.get(i).productname);

						bundle.putString("price", mAuthList.get(i).productprice);
						bundle.putString("appId",
								mContext.getString(R.string.app_id));
						bundle.putString("goodsn", mAuthList.get(i).productid);
						bundle.putInt("num", 1);
						bundle.putString("secretKey",
								mContext.getString(R.string.secret_key));
						// Built from the channel id resource, a hyphen and the app version.
						bundle.putString("extention",
								mContext.getString(R.string.channel_id) + "-"
										+ Utils.getVersion(mContext));
						bundle.putInt("pageIndex", msg.arg1);
						bundle.putInt("order_From", order_From);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else {
					// Passes the load flag (arg2) and chapter (arg1) on; the content reply comes
					// back as message 22 or 23.
					BusinessHttpHelper.RequestCartoonUrl(mHandler, "0", "1",
							msg.arg2, msg.arg1);
				}
				break;
			}
			case 7: { // 鉴权失败
				if(mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
				Utils.showTips(R.drawable.tips_warning,
						R.string.auth_fail);
				break;
			}
			case 8: { // 获取用户信息成功
				UserInfoBean mUserInfoBean = (UserInfoBean) msg.obj;
				// Sets the bind flags in GlobalInfo for the two ssotype values it knows, then
				// repeats the authentication request with the same arg1 and arg2.
				List<UserInfoListBean> passport = mUserInfoBean.passport;
				if (passport != null) {
					for (int i = 0; i < passport.size(); i++) {
						if (passport.get(i).ssotype.equals("6")) {
							GlobalInfo.setBindTianYi(mContext, 1);
						} else if (passport.get(i).ssotype.equals("10")) {
							GlobalInfo.setBindSina(mContext, 1);
						}
					}
				}
				BusinessHttpHelper.RequestAuthentication(mHandler, "",
						msg.arg1, msg.arg2, 4);
				Log.e("tag", "Handler中获取用户信息=" + msg.obj);
				break;
			}

			case 22: { // 请求内容成功
				// The chapter in arg1 is saved first, so the last-chapter checks below compare it
				// rather than the old value.
				GlobalInfo.setLastWatchIndex(mContext, msg.arg1);
				if(mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
				// arg2 carries the flag given to the original request and selects how the chapter
				// in arg1 is loaded.
				int pull_flag = msg.arg2;
				if (pull_flag == PULL_DOWN) {
					GetDataTask1 mGetDataTask1 = new GetDataTask1();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mGetDataTask1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,msg.arg1);
					}else{
						mGetDataTask1.execute(msg.arg1);
					}
					
				} else if (pull_flag == PULL_UP) {
					GetDataTask2 mGetDataTask2 = new GetDataTask2();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mGetDataTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,msg.arg1);
					}else{
						mGetDataTask2.execute(msg.arg1);
					}
				} else if (pull_flag == NEXT_INDEX) {
					// Next-chapter reply: replaces the list, appending the recommendation entry
					// when this is the last chapter.
					ChapterListBean mChapterListBean = DBManager
							.getInstance(mContext)
							.getContentByPageIndex(msg.arg1);
					if (mChapterListBean != null && mImageUrlData != null) {
						mImageUrlData.clear();
						Utils.trimMemory();
						mImageUrlData = mDBManager
								.getContentImageListByContent_id(mChapterListBean
										.getContent_id());
						// Uses the chapter just saved from arg1.
						if (GlobalInfo.getLastWatchIndex(mContext) >= DBManager
								.getInstance(mContext).getLastPageIndex(
										GlobalInfo.getSort(mContext))) {
							mImageUrlData.add(mContentImageBean);
						}
						BaseApplication.getInstance().setContentImageBeanList(
								mImageUrlData);
						mImageWidth = Integer.valueOf(mChapterListBean.width);
						mImageHeight = Integer.valueOf(mChapterListBean.height);
						mLandscapeAdapter.setData(mImageUrlData);
						mLandscapeAdapter.notifyDataSetChanged();
						mListView.setSelection(0);
					}
				} else if (pull_flag == LAST_INDEX) {
					// Previous-chapter reply: replaces the list without the recommendation entry.
					ChapterListBean mChapterListBean = DBManager
							.getInstance(mContext)
							.getContentByPageIndex(msg.arg1);
					if (mChapterListBean != null && mImageUrlData != null) {
						mImageUrlData.clear();
						Utils.trimMemory();
						mImageUrlData = mDBManager
								.getContentImageListByContent_id(mChapterListBean
										.getContent_id());
						BaseApplication.getInstance().setContentImageBeanList(
								mImageUrlData);
						mImageWidth = Integer.valueOf(mChapterListBean.width);
						mImageHeight = Integer.valueOf(mChapterListBean.height);
						mLandscapeAdapter.setData(mImageUrlData);
						mLandscapeAdapter.notifyDataSetChanged();
						mListView.setSelection(0);
					}
				} else if (pull_flag == INVALID_VALUE) {
					// Catalog pick, sent from case 51: replaces the list like the next-chapter
					// branch.
					ChapterListBean mChapterListBean = DBManager
							.getInstance(mContext)
							.getContentByPageIndex(msg.arg1);
					if (mChapterListBean != null && mImageUrlData != null) {
						mImageUrlData.clear();
						Utils.trimMemory();
						mImageUrlData = mDBManager
								.getContentImageListByContent_id(mChapterListBean
										.getContent_id());
						if (GlobalInfo.getLastWatchIndex(mContext) >= DBManager
								.getInstance(mContext).getLastPageIndex(
										GlobalInfo.getSort(mContext))) {
							mImageUrlData.add(mContentImageBean);
						}
						BaseApplication.getInstance().setContentImageBeanList(
								mImageUrlData);
						mImageWidth = Integer.valueOf(mChapterListBean.width);
						mImageHeight = Integer.valueOf(mChapterListBean.height);
						mLandscapeAdapter.setData(mImageUrlData);
						mLandscapeAdapter.notifyDataSetChanged();
						mListView.setSelection(0);
					}
				}
				break;
			}
			case 51: // 目录中选择了免费或已购买的一集
				// msg.obj is the chosen ChapterListBean; its content is requested with the
				// INVALID_VALUE flag, so case 22 replaces the list.
				popMenu.dismiss();
				BusinessHttpHelper.RequestCartoonUrl(mHandler, "0", "1",
						INVALID_VALUE, ((ChapterListBean) msg.obj).getPageIndex());
				break;
			case 23: // 请求内容失败
				if(mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
				break;
			case 14: // 获取推荐成功
				// A null reply, or an empty or missing item list, leaves the built-in
				// recommendations in place.
				RecommendationBean mRecommendationBean = (RecommendationBean) msg.obj;
				if(mRecommendationBean!=null)
				{
					// A non-empty list becomes mRecommentList and rebuilds the three entries of
					// mContentImageBean. That object may already be the last element of
					// mImageUrlData, so the panel shows the new entries the next time getView
					// builds it.
					List<RecommendationListBean> list = mRecommendationBean.items;
					if(list!=null&&!list.isEmpty())
					{
						Log.i("list", "list=="+list);
						mRecommentList = list;
						setRecommendData(mRecommentList);
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
