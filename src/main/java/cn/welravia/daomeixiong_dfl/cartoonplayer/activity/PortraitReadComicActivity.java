/*
 * Runs the portrait comic reader: one chapter's images, or several chapters after pulls, are shown
 * in a horizontal pager inside a pull-to-refresh view, with top and bottom bars that a single tap
 * toggles. The central shared state is mImageUrlData, and the adapter, getPageIndex and the title
 * helpers all read the item at the pager's current position. Chapter changes from the buttons, the
 * catalog and handler replies replace that list, while pulling past either edge adds the previous
 * chapter in front or the next chapter behind. A chapter that is not free and not bought goes
 * first to RequestAuthentication, whose reply in message 6 either opens purchase dialogs or
 * requests image URLs, and message 22 then loads that chapter from the local database. When the
 * shown chapter reaches the last page index, a shared bean holding three recommendations is
 * appended as a final page, and position and chapter are saved to GlobalInfo and BaseApplication
 * when leaving or switching to landscape.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welravia.daomeixiong_dfl.cartoonplayer.BaseApplication;
import cn.welravia.daomeixiong_dfl.cartoonplayer.R;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.AuthenticationBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.AuthticationListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ChapterListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ContentImageBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.RecommendationBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.RecommendationListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.UserInfoBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.UserInfoListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.catelogpopwindow.PopMenu;
import cn.welravia.daomeixiong_dfl.cartoonplayer.db.DBManager;
import cn.welravia.daomeixiong_dfl.cartoonplayer.http.BusinessHttpHelper;
import cn.welravia.daomeixiong_dfl.cartoonplayer.http.OperateHttpHelper;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.Behavior;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GlobalInfo;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.LoadingDialog;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.NetworkedCacheableImageView;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.NetworkedCacheableImageView1;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.Utils;
import cn.welravia.lib.BaseActivity;
import cn.welravia.lib.bitmapcache.CacheableBitmapDrawable;
import cn.welravia.lib.photoview.PhotoViewAttacher;
import cn.welravia.lib.pulltorefresh.library.PullToRefreshBase;
import cn.welravia.lib.pulltorefresh.library.PullToRefreshViewPager;
import cn.welravia.lib.utils.IntentUtils;
import cn.welravia.lib.utils.NetworkUtils;
import cn.welravia.lib.utils.ToastUtils;
import cn.welravia.lib.widget.TextViewEllipse;
import cn.welravia.lib.widget.ViewPagerFixed;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 竖屏观看 */

public class PortraitReadComicActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String REQUEST_CONTENT_ACTION = "cn.welravia.daomeixiong_dfl.REQUEST_CONTENT_ACTION";
	public static final String TAG = "PortraitReadComicActivity";
	/**
	 * Used as the "never watched" value of the saved chapter index, as the direction for catalog
	 * picks, and as the authentication result code that means purchase is needed.
	 */
	private final static int INVALID_VALUE = -1;
	/**
	 * Direction codes passed as the third argument of RequestAuthentication and RequestCartoonUrl;
	 * they come back as msg.arg2 in cases 6 and 22, where PULL_DOWN and PULL_UP grow the list and
	 * the other codes replace it.
	 */
	private static final int LAST_INDEX = 3;
	private static final int NEXT_INDEX = 2;
	private static final int PULL_DOWN = 0;
	private static final int PULL_UP = 1;
	private Context mContext;
	private BaseApplication mBaseApplication;
	/**
	 * Pages the pager shows, possibly spanning several chapters after pulls, with
	 * mContentImageBean as an optional last element. Chapter switches assign a new list from the
	 * database, so every switch must also pass it to the adapter through setData.
	 */
	private List<ContentImageBean> mImageUrlData;
	private ViewPagerFixed mViewPager;
	private PortraitAdapter mPortraitAdapter;
	private PopMenu popMenu;
	private RelativeLayout mTop;
	private RelativeLayout mBelow;
	private RelativeLayout mBack;
	private RelativeLayout mShare;
	private RelativeLayout mChange;// 转入横屏
	private RelativeLayout mCatelog;
	private RelativeLayout mWatchNext;
	private RelativeLayout mWatchLast;
	private RelativeLayout mWatchMenu;
	private TextView mWatchTitle;
	private TextView mWatchMenuTitle;
	private DBManager mDBManager;
	private List<ChapterListBean> mChapterList;
	private List<RecommendationListBean> mRecommentList;
	/**
	 * The end page: a bean with no image whose mRecommentList is set; the adapter treats any item
	 * with a non-null mRecommentList as a recommendation page. The same instance is appended each
	 * time, so setRecommendData updates every list that already holds it.
	 */
	private ContentImageBean mContentImageBean;
	/**
	 * Drawable ids of the built-in recommendation icons; initRecommendData stores each as both the
	 * cover string and the fallback address.
	 */
	private int[] imageviews;
	private PullToRefreshViewPager mPullToRefreshViewPager;
	/**
	 * Built at the end of onCreate; handler cases check isShowing before dismissing, and only the
	 * next button shows it.
	 */
	public static LoadingDialog mLoadingDialog;

	private ImageView first_watch_sign;
	/** 获取系统时间, 每秒更新一次 */
	private TextView mTime;
	/**
	 * Message code of the clock tick; the other handler cases use the bare codes 6, 7, 8, 14, 22,
	 * 23 and 51.
	 */
	private static final int UPDATE_TIME = 0;
	/**
	 * Written by onResume and onPause on the UI thread and read by TimeThread on its own thread to
	 * decide whether to keep ticking.
	 */
	private boolean isTimeRunning = false;
	private TimeThread mTimeThread;
	/**
	 * Last selected pager position, set from the "position" extra and by onPageSelected;
	 * getPosition reads the pager directly instead of this field.
	 */
	private int mPosition = 0;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so every
	 * case below runs on the UI thread and may touch views; HTTP helpers and PopMenu report back
	 * through it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cases 6 and 22 rely on msg.arg1 carrying the chapter page index and msg.arg2 the
			// direction code that started the request.
			switch (msg.what) {
			case UPDATE_TIME:
				// 获取系统时间
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				// "HH:mm" is 24-hour time, so a clock at 2:05 in the afternoon shows 14:05.
				mTime.setText(formatter.format(new Date(System
						.currentTimeMillis())));
				break;
			case 8:
				// 用户信息

				UserInfoBean mUserInfoBean = (UserInfoBean) msg.obj;

				// Each passport entry whose ssotype is "6" or "10" sets the matching bind flag to
				// 1; entries with other values are ignored and no flag is cleared here.
				List<UserInfoListBean> passport = mUserInfoBean.passport;

				if (null != passport) {
					for (int i = 0; i < passport.size(); i++) {

						if (passport.get(i).ssotype.equals("6")) {
							GlobalInfo.setBindTianYi(mContext, 1);
						} else if (passport.get(i).ssotype.equals("10")) {
							GlobalInfo.setBindSina(mContext, 1);
						}
					}
				}

				// After the bind flags are stored, authentication is requested with INVALID_VALUE
				// as both direction and page index.
				BusinessHttpHelper.RequestAuthentication(
						mHandler,
						"",
						-1, -1, 4);
				Log.e("tag", "Handler中获取用户信息=" + msg.obj);
				break;

			// Recommendations from the server replace the end page's entries only when the reply
			// has at least one item; otherwise the three built-in entries stay.
			case 14:
				// 推荐数据

				RecommendationBean mRecommendationBean = (RecommendationBean) msg.obj;

				if (null != mRecommendationBean) {
					List<RecommendationListBean> dataList = mRecommendationBean.items;

					if (null != dataList && !dataList.isEmpty()) {

						mRecommentList = dataList;
						setRecommendData(mRecommentList);
					}
				}
				break;

			// arg1 is the target page index and arg2 is the direction that started the request:
			// PULL_DOWN, PULL_UP, NEXT_INDEX, LAST_INDEX or INVALID_VALUE. Pulls add to the
			// current list; the other values replace the list and go back to item 0.
			case 22:
				// 图片地址获取成功
				GlobalInfo.setLastWatchIndex(mContext, msg.arg1);

				// The saved chapter index already holds arg1 at this point, so the end-page checks
				// below compare the newly requested chapter with the last page index.
				if (mLoadingDialog.isShowing())
					mLoadingDialog.dismiss();

				// 向下拉动，上一集
				if (msg.arg2 == PULL_DOWN) {
					// Pull-down reply: GetDataTask1 reads chapter arg1 from the database off the
					// UI thread and puts its pages in front of the current list.
					GetDataTask1 mGetDataTask = new GetDataTask1();

					// From Honeycomb on, plain execute() runs tasks one at a time on a shared
					// serial executor. executeOnExecutor with AsyncTask's shared thread pool lets
					// this task start without waiting behind other AsyncTasks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						mGetDataTask
								.executeOnExecutor(
										AsyncTask
												.THREAD_POOL_EXECUTOR,
										msg.arg1);
					else
						mGetDataTask.execute(msg.arg1);

				}
				// 向上拉动，下一集
				else if (msg.arg2 == PULL_UP) {
					// Pull-up reply: GetDataTask2 appends chapter arg1 after the current list and
					// moves one page forward.
					GetDataTask2 mGetDataTask = new GetDataTask2();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						mGetDataTask
								.executeOnExecutor(
										AsyncTask
												.THREAD_POOL_EXECUTOR,
										msg.arg1);
					else
						mGetDataTask.execute(msg.arg1);
				} else if (msg.arg2 == NEXT_INDEX) {

					// NEXT_INDEX replaces the list with chapter arg1. Nothing changes when the
					// chapter is missing from the database or the list field is null.
					ChapterListBean mChapterListBean = DBManager.getInstance(
							mContext).getContentByPageIndex(msg.arg1);
					Log.e(TAG, "HANDLER_RESPONE_IMAGE_SUCCESS msg.arg1="
							+ msg.arg1);
					Log.e(TAG, "HANDLER_RESPONE_IMAGE_SUCCESS mChapterListBean="
							+ mChapterListBean);
					if (null != mChapterListBean && null != mImageUrlData) {
						// The old list is emptied before the new one is read so its entries can be
						// released, and the trim runs before the database load.
						mImageUrlData.clear();
						Utils.trimMemory();
						// The database hands back a new list object; notifyDataSetChanged alone
						// would leave the adapter on the emptied one, hence setData below.
						mImageUrlData = mDBManager
								.getContentImageListByContent_id(mChapterListBean
										.getContent_id());

						Log.e(TAG, "HANDLER_RESPONE_IMAGE_SUCCESS mImageUrlData="
								+ mImageUrlData);
						Log.e(TAG, "GlobalInfo.getLastWatchIndex(mContext)="
								+ GlobalInfo.getLastWatchIndex(mContext));

						// Example: when the last page index for the current sort is 20 and chapter
						// 20 was just loaded, 20 >= 20 holds and the end page is added after its
						// images.
						if (GlobalInfo.getLastWatchIndex(mContext) >= DBManager
								.getInstance(mContext).getLastPageIndex(
										GlobalInfo.getSort(mContext))) {
							mImageUrlData.add(mContentImageBean);
							Log.e(TAG, "mContentImageBean=" + mContentImageBean);
						}
						// The application keeps the same list so other screens can reuse the pages
						// without a database read.
						BaseApplication.getInstance().setContentImageBeanList(
								mImageUrlData);

						mPortraitAdapter.setData(mImageUrlData);
						mPortraitAdapter.notifyDataSetChanged();
						// Every page view is rebuilt because getItemPosition returns
						// POSITION_NONE, and the reader restarts at the chapter's first image.
						mViewPager.setCurrentItem(0);
					}

				} else if (msg.arg2 == LAST_INDEX) {
					// LAST_INDEX follows the same replacement steps as NEXT_INDEX but never
					// appends the end page.
					ChapterListBean mChapterListBean = DBManager.getInstance(
							mContext).getContentByPageIndex(msg.arg1);
					if (null != mChapterListBean && null != mImageUrlData) {
						mImageUrlData.clear();
						Utils.trimMemory();
						mImageUrlData = mDBManager
								.getContentImageListByContent_id(mChapterListBean
										.getContent_id());
						BaseApplication.getInstance().setContentImageBeanList(
								mImageUrlData);
						mPortraitAdapter.setData(mImageUrlData);
						mPortraitAdapter.notifyDataSetChanged();
						mViewPager.setCurrentItem(0);
					}
				} else if (msg.arg2 == INVALID_VALUE) {
					// INVALID_VALUE comes from catalog picks (case 51) and from authentication
					// started with that direction; it replaces the list like NEXT_INDEX, end-page
					// check included.
					ChapterListBean mChapterListBean = DBManager.getInstance(
							mContext).getContentByPageIndex(msg.arg1);
					if (null != mChapterListBean && null != mImageUrlData) {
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
						mPortraitAdapter.setData(mImageUrlData);
						mPortraitAdapter.notifyDataSetChanged();
						mViewPager.setCurrentItem(0);
					}
				}
				break;
			case 6:
				// 鉴权成功
				AuthenticationBean mAuthenticationBean = (AuthenticationBean) msg.obj;
				// A result code of INVALID_VALUE means the chapter must be bought; any other code
				// counts as allowed and goes on to the image URL request.
				final int resultcode = mAuthenticationBean.resultcode;
				// getData creates an empty Bundle when none was attached, so a reply without
				// "arg3" yields 0 here.
				final int order_From = msg.getData().getInt("arg3");

				if (INVALID_VALUE == resultcode) {
					if (mLoadingDialog.isShowing())
						mLoadingDialog.dismiss();

					// Each product in the reply starts its own DialogStyleOneActivity, so a reply
					// with two products stacks two dialogs.
					List<AuthticationListBean> mAuthList = mAuthenticationBean.products;

					for (int i = 0; i < mAuthList.size(); i++) {

						Intent intent = new Intent(mContext,
								DialogStyleOneActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("episode_name",
								mAuthList.get(i).productname);
						bundle.putString("price", mAuthList.get(i).productprice);
						bundle.putString("appId", mContext.getString(R.string.app_id));
						bundle.putString("goodsn", mAuthList.get(i).productid);

						bundle.putInt("num", 1);
						bundle.putString("secretKey", mContext.getString(R.string.secret_key));
						bundle.putString("extention", mContext.getString(R.string.channel_id)+"-"+Utils.getVersion(mContext));
						// The chapter index from arg1 and order_From travel with the product
						// fields so the dialog can tie the purchase to this chapter.
						bundle.putInt("pageIndex", msg.arg1);
						bundle.putInt("order_From", order_From);

						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else {

					// Allowed: image URLs are requested with the same direction and chapter, and
					// the reply returns as message 22 (success) or 23 (failure).
					BusinessHttpHelper
							.RequestCartoonUrl(
									mHandler,
									"0",
									"1",
									msg.arg2, msg.arg1);
				}
				break;
			// Authentication failure: the loading dialog is closed and a warning tip shown; the
			// list and pager stay as they were.
			case 7:
				// 鉴权失败
				if (mLoadingDialog.isShowing())
					mLoadingDialog.dismiss();
				Utils.showTips(R.drawable.tips_warning, R.string.auth_fail);
				break;
			// The chosen chapter arrives in msg.obj; the menu closes before the request, and
			// INVALID_VALUE makes case 22 replace the list and reset to item 0.
			case 51:
				// 目录中选择了免费或已购买的一集
				popMenu.dismiss();
				BusinessHttpHelper.RequestCartoonUrl(mHandler, "0", "1",
						INVALID_VALUE, ((ChapterListBean) msg.obj).getPageIndex());
				break;
			// Image URL failure only closes the dialog; no list or pager state changes.
			case 23:
				// 图片地址获取失败
				if (mLoadingDialog.isShowing())
					mLoadingDialog.dismiss();
				break;

			}
		}
	};

	/**
	 * Order matters here: initRecommendData must run before initData, which may append
	 * mContentImageBean; initData must run before initUI, which hands the list to the adapter; the
	 * listeners need the views that initUI finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Full-screen flags are set before setContentView so the layout is sized without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_readcomic_viewpager);
		mContext = this;

		// Watch type 1 is recorded here, by the back button and by onBackPressed; the landscape
		// switch writes 0.
		GlobalInfo.setWatchType(mContext, 1);

		mDBManager = DBManager.getInstance(mContext);
		mBaseApplication = BaseApplication.getInstance();
		// The reply comes back as message 14 and, when non-empty, replaces the built-in
		// recommendations.
		OperateHttpHelper.RequestRecommendation(mHandler, "R3", 0, 30);
		initRecommendData();
		initData();
		initUI();
		// true makes PopMenu build its portrait layout; it also receives mHandler, through which
		// catalog picks arrive as message 51.
		initPopwindow(true);
		RefreshListener();
		PageChangeListener();

		mLoadingDialog = new LoadingDialog(mContext, "努力请求信息中...");

	}

	/**
	 * Chooses the first list of pages. A saved index of -1 becomes chapter 1. The list kept by
	 * BaseApplication is reused only when its chapter matches the saved one and it holds pages;
	 * otherwise the saved chapter is read from the database, and if that chapter is missing the
	 * list stays empty.
	 */
	private void initData() {

		mImageUrlData = new ArrayList<ContentImageBean>();
		/** 第一次观看 */
		if (GlobalInfo.getLastWatchIndex(mContext) == INVALID_VALUE) {
			GlobalInfo.setLastWatchIndex(mContext, 1);
		}

		// A differing application chapter means the kept list belongs to another chapter, so it is
		// ignored.
		if (BaseApplication.getInstance().getPageIndex() != GlobalInfo
				.getLastWatchIndex(mContext)) {

			ChapterListBean mChapterListBean = mDBManager
					.getContentByPageIndex(GlobalInfo
							.getLastWatchIndex(mContext));

			if (null != mChapterListBean) {
				mImageUrlData = mDBManager
						.getContentImageListByContent_id(mChapterListBean
								.getContent_id());
				// Example: saved chapter 12 with last page index 12 appends the end page; saved
				// chapter 11 does not.
				if (GlobalInfo.getLastWatchIndex(mContext) >= mDBManager
						.getLastPageIndex(GlobalInfo.getSort(mContext))) {
					mImageUrlData.add(mContentImageBean);
				}
				BaseApplication.getInstance().setContentImageBeanList(
						mImageUrlData);
			}

		} else {
			if (null != mBaseApplication.getImgeUrlList()
					&& !mBaseApplication.getImgeUrlList().isEmpty()) {
				mImageUrlData = mBaseApplication.getImgeUrlList();
			} else {
				ChapterListBean mChapterListBean = mDBManager
						.getContentByPageIndex(GlobalInfo
								.getLastWatchIndex(mContext));
				if (null != mChapterListBean) {
					mImageUrlData = mDBManager
							.getContentImageListByContent_id(mChapterListBean
									.getContent_id());

					if (GlobalInfo.getLastWatchIndex(mContext) >= mDBManager
							.getLastPageIndex(GlobalInfo.getSort(mContext))) {
						mImageUrlData.add(mContentImageBean);
					}
					BaseApplication.getInstance().setContentImageBeanList(
							mImageUrlData);
				}
			}
		}
	}

	/**
	 * Wraps the pager in pull-to-refresh, restores the starting page, wires the bars and buttons
	 * to onClick, and hides both bars.
	 */
	private void initUI() {

		mPullToRefreshViewPager = (PullToRefreshViewPager) findViewById(R.id.pull_refresh_pager);
		// BOTH lets the user pull past the left edge for the previous chapter and past the right
		// edge for the next one.
		mPullToRefreshViewPager.setMode(PullToRefreshBase.Mode.BOTH);
		mViewPager = mPullToRefreshViewPager.getRefreshableView();
		mPortraitAdapter = new PortraitAdapter(this, mImageUrlData);
		mViewPager.setAdapter(mPortraitAdapter);

		// Any extras bundle counts, and a missing "position" key opens at page 0.
		if (null != getIntent().getExtras()) {
			int position = getIntent().getExtras().getInt("position", 0);
			Log.e("2222", "port position=" + position);
			mPosition = position;
			mViewPager.setCurrentItem(position);

		} else {
			// Without extras the saved page is restored only when the application's chapter
			// matches the saved chapter; otherwise the saved page is reset to 0 to match the
			// freshly loaded chapter.
			if (BaseApplication.getInstance().getPageIndex() == GlobalInfo
					.getLastWatchIndex(mContext)) {
				mViewPager.setCurrentItem(GlobalInfo.getLastWatchPage(mContext));
			} else {
				GlobalInfo.setLastWatchPage(mContext, 0);
			}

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
		mWatchTitle = (TextView) findViewById(R.id.watch_title);
		mWatchMenuTitle = (TextView) findViewById(R.id.watch_mune_txt);

		// getMenuInfo with false yields two spaces, the chapter label, two spaces and page/count,
		// without the app name.
		mWatchMenuTitle.setText(getMenuInfo(getPageIndex(), false));

		mTime = (TextView) findViewById(R.id.watch_mune_time);
		// The clock is filled in at once so it is not blank during the first second before
		// TimeThread's first tick.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		mTime.setText(formatter.format(new Date(System.currentTimeMillis())));

		first_watch_sign = (ImageView) findViewById(R.id.first_vertical_watch_sign);

		// The hint image shows only until it is tapped once; the tap clears the flag in onClick.
		first_watch_sign
				.setVisibility(GlobalInfo.getIsFirstWatchPort(this) ? View.VISIBLE
						: View.INVISIBLE);

		mBack.setOnClickListener(this);

		mTop.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mBelow.setOnClickListener(this);
		mChange.setOnClickListener(this);
		mCatelog.setOnClickListener(this);
		mWatchNext.setOnClickListener(this);
		mWatchLast.setOnClickListener(this);
		first_watch_sign.setOnClickListener(this);

		// Both bars start hidden; a single tap on an image page toggles them and any page scroll
		// hides them again.
		mTop.setVisibility(View.GONE);
		mBelow.setVisibility(View.GONE);
	}

	/**
	 * Builds three built-in recommendation entries and attaches them to the end page, so the
	 * adapter always finds three entries even before or without a server reply.
	 */
	private void initRecommendData() {

		imageviews = new int[] { R.drawable.bg_r3_1, R.drawable.bg_r3_2,
				R.drawable.bg_r3_3 };

		mContentImageBean = new ContentImageBean();
		mRecommentList = new ArrayList<RecommendationListBean>();

		RecommendationListBean mRecommendationListBean1 = new RecommendationListBean();
		// cover holds the drawable id as text, and address holds the same id for the adapter to
		// fall back on when loading the cover gives no drawable.
		mRecommendationListBean1.cover = String.valueOf(imageviews[0]);
		mRecommendationListBean1.url = "http://203.0.113.14/dmcms/uploadfile/offprint/dl/20130929/mh2013012406254700000070580591_442_020000000003.apk";
		mRecommendationListBean1.appname = "乌龙院36计";
		mRecommendationListBean1.packname = "cn.welravia.mh2013012406254700000070580591";
		mRecommendationListBean1.address = imageviews[0];
		mRecommentList.add(mRecommendationListBean1);

		RecommendationListBean mRecommendationListBean2 = new RecommendationListBean();
		mRecommendationListBean2.cover = String.valueOf(imageviews[1]);
		mRecommendationListBean2.url = "http://203.0.113.14/dmcms/uploadfile/offprint/dl/20131011/mh201308210200093528_759_020000000003.apk";
		mRecommendationListBean2.appname = "乌龙院前传";
		mRecommendationListBean2.packname = "cn.welravia.mh201308210200093528";
		mRecommendationListBean2.address = imageviews[1];
		mRecommentList.add(mRecommendationListBean2);

		RecommendationListBean mRecommendationListBean3 = new RecommendationListBean();
		mRecommendationListBean3.cover = String.valueOf(imageviews[2]);
		mRecommendationListBean3.url = "http://203.0.113.14/dmcms/uploadfile/offprint/dl/20130929/mh2013012406263300000078390631_436_020000000003.apk";
		mRecommendationListBean3.appname = "乌龙院四格漫画";
		mRecommendationListBean3.packname = "cn.welravia.mh2013012406263300000078390631";
		mRecommendationListBean3.address = imageviews[2];
		mRecommentList.add(mRecommendationListBean3);

		// The end page shares this list object; setRecommendData later assigns a new list instead
		// of changing this one.
		mContentImageBean.mRecommentList = mRecommentList;

	}

	/**
	 * Keeps the bottom menu title in step with the selected page and hides the bars as soon as the
	 * pager moves.
	 */
	private void PageChangeListener() {

		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

						// onPageScrolled fires even for tiny drags, so any movement hides the
						// bars.
						mTop.setVisibility(View.GONE);
						mBelow.setVisibility(View.GONE);
					}

					@Override
					public void onPageSelected(int position) {
						mPosition = position;

						int pageIndex = 0;

						// Here the chapter number comes from the item's own pageIndex field,
						// whereas getPageIndex looks it up in the database by content id.
						if (null != mImageUrlData)
							pageIndex = mImageUrlData.get(mPosition).pageIndex;

						mWatchMenuTitle.setText(getMenuInfo(pageIndex, false));
					}

				});
	}

	/**
	 * Pull-down loads the chapter before the one at the current position and pull-up the one after
	 * it; a free (is_free 1) or bought chapter is read locally at once, while any other chapter
	 * goes through authentication first.
	 */
	private void RefreshListener() {

		mPullToRefreshViewPager
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ViewPagerFixed>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ViewPagerFixed> refreshView) {

						// The label shows the current date and time in abbreviated form, for
						// example a month and day with hour and minute.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新更新日期
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						Log.e(TAG, "onPullDownToRefresh getPageIndex()="
								+ getPageIndex());

						// 第一集
						if (getPageIndex() <= 1) {

							// Chapter 1, and 0 when the list is empty or the lookup fails, count
							// as the first chapter: after a 500 ms pause a toast is shown and the
							// refresh ends.
							new NotiyMsgTask(true).execute();
						} else {

							// Example: a pull from a chapter 5 page looks up chapter 4.
							ChapterListBean mChapterListBean = DBManager
									.getInstance(mContext)
									.getContentByPageIndex(
											getPageIndex() - 1);
							// A missing chapter, or an is_free value other than 0 or 1, starts
							// nothing here.
							if (null != mChapterListBean) {

								if (mChapterListBean.is_free == 1) {
									GetDataTask1 mGetDataTask = new GetDataTask1();
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
										mGetDataTask
												.executeOnExecutor(
														AsyncTask
																.THREAD_POOL_EXECUTOR,
														getPageIndex() - 1);
									else
										mGetDataTask.execute(getPageIndex() - 1);
								} else if (mChapterListBean.is_free == 0) {
									// GlobalInfo.getBuy equal to 1 is treated as bought, so paid
									// chapters load without authentication.
									if (GlobalInfo.getBuy(mContext) == 1) {
										GetDataTask1 mGetDataTask = new GetDataTask1();
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
											mGetDataTask
													.executeOnExecutor(
															AsyncTask
																	.THREAD_POOL_EXECUTOR,
															getPageIndex() - 1);
										else
											mGetDataTask
													.execute(getPageIndex() - 1);
									} else {
										// The reply's case 22 then starts GetDataTask1 for the
										// same chapter with direction PULL_DOWN.
										BusinessHttpHelper
												.RequestAuthentication(
														mHandler,
														"",
														PULL_DOWN,
														getPageIndex() - 1, 4);
									}

								}

							}
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ViewPagerFixed> refreshView) {

						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新更新日期
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						Log.e(TAG, "onPullUpToRefresh getPageIndex()="
								+ getPageIndex());
						// 最后一集
						if (getPageIndex() == DBManager.getInstance(mContext)
								.getLastPageIndex(
										GlobalInfo.getSort(mContext))
								|| getPageIndex() == 0) {
							// The last page index for the current sort, or 0 from an empty list,
							// counts as the final chapter and only shows the toast.
							new NotiyMsgTask(false).execute();
						} else {
							// Example: a pull from a chapter 7 page looks up chapter 8 and, when
							// it can load directly, appends it.
							ChapterListBean mChapterListBean = DBManager
									.getInstance(mContext)
									.getContentByPageIndex(
											getPageIndex() + 1);
							if (null != mChapterListBean) {
								if (mChapterListBean.is_free == 1) {

									GetDataTask2 mGetDataTask = new GetDataTask2();
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
										mGetDataTask
												.executeOnExecutor(
														AsyncTask
																.THREAD_POOL_EXECUTOR,
														getPageIndex() + 1);
									else
										mGetDataTask.execute(getPageIndex() + 1);
								} else if (mChapterListBean.is_free == 0) {
									if (GlobalInfo.getBuy(mContext) == 1) {
										GetDataTask2 mGetDataTask = new GetDataTask2();
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
											mGetDataTask
													.executeOnExecutor(
															AsyncTask
																	.THREAD_POOL_EXECUTOR,
															getPageIndex() + 1);
										else
											mGetDataTask
													.execute(getPageIndex() + 1);
									} else {
										// Only this paid, unbought path records the dg21 event,
										// before authentication is requested with PULL_UP.
										MobclickAgent.onEvent(
												PortraitReadComicActivity.this,
												"dg21");
										Behavior.setRequest(mBaseApplication,
												"dg21", null,
												Utils.getVersion(PortraitReadComicActivity.this),
												null, null, null, null);
										BusinessHttpHelper
												.RequestAuthentication(
														mHandler,
														"",
														PULL_UP,
														getPageIndex() + 1, 4);
									}

								}
							}
						}

					}

				});
	}

	/**
	 * Public so the menu can be rebuilt with either orientation flag; each call replaces the
	 * previous PopMenu.
	 */
	public void initPopwindow(boolean isPortrait) {
		popMenu = new PopMenu(this, R.drawable.frame_multi_window_left,
				R.drawable.frame_multi_window_mid,
				R.drawable.frame_multi_window_right, isPortrait, mHandler);
	}

	/**
	 * Restarts the clock thread and ends any refresh still showing from before the pause.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 每隔一秒，更新一下系统时间
		isTimeRunning = true;
		// Each resume starts a new thread. The old thread stops after its current one-second
		// sleep, possibly posting one last update, since it is no longer mTimeThread.
		mTimeThread = new TimeThread();
		mTimeThread.start();

		// A pull whose task or reply never finished would otherwise keep the refresh header
		// visible after returning.
		mPullToRefreshViewPager.onRefreshComplete();

		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);

	}

	/**
	 * Clearing the flag lets TimeThread leave its loop after its current sleep.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isTimeRunning = false;

		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, once the screen's views are released.
		Utils.trimMemory();

	}

	/**
	 * Dispatches the bar buttons, the share and catalog buttons, the orientation switch and the
	 * first-use hint by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Saves the watch type, pager position, chapter and page list before finish, so the next
		// screen or a later portrait open can resume here.
		case R.id.watch_btn_back:
			GlobalInfo.setWatchType(mContext, 1);
			GlobalInfo.setLastWatchPage(mContext, getPosition());
			BaseApplication.getInstance().setPageIndex(getPageIndex());
			BaseApplication.getInstance().setImgeUrlList(mImageUrlData);
			GlobalInfo.setLastWatchIndex(mContext, getPageIndex());
			finish();
			break;
		case R.id.watch_btn_more:
			MobclickAgent.onEvent(this, "fx01");
			Behavior.setRequest(mBaseApplication, "fx01", null,
					Utils.getVersion(this), null, null, null, null);
			// A stored share text wins; the string resource is used when none is stored.
			String shareText = "";
			if (!TextUtils.isEmpty(GlobalInfo.getShareText(mContext)))
				shareText = GlobalInfo.getShareText(mContext);
			else
				shareText = getString(R.string.share_string);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, shareText);
			intent.putExtra(Intent.EXTRA_TEXT, shareText);

			// createChooser lists the apps that accept text/plain; the toast covers the case where
			// starting it throws.
			try {
				startActivity(Intent.createChooser(intent, "更多分享"));
			} catch (Exception e) {
				Toast.makeText(this, "没有找到分享软件!", Toast.LENGTH_SHORT).show();
			}

			break;

		// Previous chapter: hides the bars, then loads the chapter before the current one directly
		// when free or bought, or asks for authentication with LAST_INDEX otherwise.
		case R.id.watch_btn_last:

			mTop.setVisibility(View.GONE);
			mBelow.setVisibility(View.GONE);

			Log.e("hwm", "watch_btn_last getPageIndex()=" + getPageIndex());

			// Chapter 1 and the 0 returned for an empty list both show the "first chapter" toast
			// instead.
			if (getPageIndex() > 1) {
				ChapterListBean mChapterListBean = DBManager.getInstance(
						mContext).getContentByPageIndex(getPageIndex() - 1);

				if (null != mChapterListBean) {

					// The saved chapter moves back before the load, including on the
					// authentication path, whose case 22 stores the same value again.
					GlobalInfo.setLastWatchIndex(mContext, getPageIndex() - 1);
					// A previous chapter is never the last one, so neither direct path checks for
					// the end page.
					if (mChapterListBean.is_free == 1) {
						if (null != mImageUrlData) {
							mImageUrlData.clear();
							Utils.trimMemory();

							mImageUrlData = mDBManager
									.getContentImageListByContent_id(mChapterListBean
											.getContent_id());

							BaseApplication.getInstance()
									.setContentImageBeanList(mImageUrlData);
							mPortraitAdapter.setData(mImageUrlData);
							mPortraitAdapter.notifyDataSetChanged();
							mViewPager.setCurrentItem(0);
						}
					} else if (mChapterListBean.is_free == 0) {
						if (GlobalInfo.getBuy(mContext) == 1) {
							if (null != mImageUrlData) {
								mImageUrlData.clear();
								Utils.trimMemory();

								mImageUrlData = mDBManager
										.getContentImageListByContent_id(mChapterListBean
												.getContent_id());

								BaseApplication.getInstance()
										.setContentImageBeanList(mImageUrlData);
								mPortraitAdapter.setData(mImageUrlData);
								mPortraitAdapter.notifyDataSetChanged();
								mViewPager.setCurrentItem(0);
							}
						} else {
							BusinessHttpHelper
									.RequestAuthentication(
											mHandler,
											"",
											LAST_INDEX,
											getPageIndex() - 1,
											0);

						}

					}

					// After setCurrentItem(0), getPageIndex reads the new list's first page, so
					// the titles name the loaded chapter; on the authentication path they still
					// show the current one.
					mWatchTitle.setText(getMenuInfo(getPageIndex(), true));
					mWatchMenuTitle.setText(getMenuInfo(getPageIndex(), false));
				}

			} else {
				ToastUtils.show(mContext, "已经是第一集", Toast.LENGTH_SHORT);

			}

			break;
		// The catalog popup opens only when it is not already showing, so repeated taps do not
		// stack it.
		case R.id.watch_btn_menu:
			MobclickAgent.onEvent(this, "bfq02");
			Behavior.setRequest(mBaseApplication, "bfq02", null,
					Utils.getVersion(this), null, null, null, null);
			if (!popMenu.popupWindow.isShowing())
				popMenu.show(v, this);
			break;

		// Next chapter: mirrors the previous button but also appends the end page when the loaded
		// chapter reaches the last page index.
		case R.id.watch_btn_next:

			mTop.setVisibility(View.GONE);
			mBelow.setVisibility(View.GONE);

			Log.e(TAG, "watch_btn_next getPageIndex()=" + getPageIndex());
			// Example: on chapter 20 with last page index 20 for this sort, only the "last
			// chapter" toast appears.
			if (getPageIndex() == DBManager.getInstance(mContext)
					.getLastPageIndex(GlobalInfo.getSort(mContext))) {
				ToastUtils.show(mContext, "已经是最后一集", Toast.LENGTH_SHORT);

			} else {
				ChapterListBean mChapterListBean = DBManager.getInstance(
						mContext).getContentByPageIndex(getPageIndex() + 1);
				Log.e(TAG, "watch_btn_next mChapterListBean="
						+ mChapterListBean);
				if (null != mChapterListBean) {

					if (mChapterListBean.is_free == 1) {

						if (null != mImageUrlData) {
							mImageUrlData.clear();
							// The adapter still holds the emptied list, so the pager shows no
							// pages until setData below hands it the new one.
							mPortraitAdapter.notifyDataSetChanged();
							Utils.trimMemory();

							mImageUrlData = mDBManager
									.getContentImageListByContent_id(mChapterListBean
											.getContent_id());

							Log.e("1111", "mImageUrlData=" + mImageUrlData);

							// Nothing further happens when the chapter has no images in the
							// database.
							if (null != mImageUrlData
									&& !mImageUrlData.isEmpty()) {
								Log.e("1111", "2.getPageIndex() + 1="
										+ getPageIndex());
								// Saves the chapter just loaded; the pager position still
								// belongs to the old list.
								GlobalInfo.setLastWatchIndex(mContext,
										mChapterListBean.getPageIndex());

								if (GlobalInfo.getLastWatchIndex(mContext) >= DBManager
										.getInstance(mContext)
										.getLastPageIndex(
												GlobalInfo.getSort(mContext))) {
									mImageUrlData.add(mContentImageBean);
								}

								BaseApplication.getInstance()
										.setContentImageBeanList(mImageUrlData);

								mPortraitAdapter.setData(mImageUrlData);
								mPortraitAdapter.notifyDataSetChanged();
								mViewPager.setCurrentItem(0);
							}
						}
					} else if (mChapterListBean.is_free == 0) {
						// Bought paid chapters follow the same steps as free ones.
						if (GlobalInfo.getBuy(mContext) == 1) {

							Log.e(TAG, "watch_btn_next mImageUrlData="
									+ mImageUrlData);

							if (null != mImageUrlData) {
								mImageUrlData.clear();
								mPortraitAdapter.notifyDataSetChanged();
								Utils.trimMemory();

								mImageUrlData = mDBManager
										.getContentImageListByContent_id(mChapterListBean
												.getContent_id());

								if (null != mImageUrlData
										&& !mImageUrlData.isEmpty()) {
									Log.e("1111", "3.getPageIndex() + 1="
											+ getPageIndex());
									GlobalInfo.setLastWatchIndex(mContext,
											mChapterListBean.getPageIndex());

									if (GlobalInfo
											.getLastWatchIndex(mContext) >= DBManager
											.getInstance(mContext)
											.getLastPageIndex(
													GlobalInfo
															.getSort(mContext))) {
										mImageUrlData.add(mContentImageBean);
									}

									BaseApplication.getInstance()
											.setContentImageBeanList(
													mImageUrlData);

									mPortraitAdapter.setData(mImageUrlData);
									mPortraitAdapter.notifyDataSetChanged();
									mViewPager.setCurrentItem(0);

								}
							}

						} else {
							// The dialog stays up until case 6, 7, 22 or 23 dismisses it.
							mLoadingDialog.show();
							BusinessHttpHelper
									.RequestAuthentication(
											mHandler,
											"",
											NEXT_INDEX,
											getPageIndex() + 1,
											0);
						}

					}

					// Runs right after the list change, so the titles show the new chapter at its
					// first page, or the current chapter while authentication is pending.
					mWatchTitle.setText(getMenuInfo(getPageIndex(), true));
					mWatchMenuTitle.setText(getMenuInfo(getPageIndex(), false));
				}

			}
			break;

		// Saves the same state as the back button with watch type 0, then opens the landscape
		// reader without finishing this screen.
		case R.id.watch_btn_change:

			GlobalInfo.setWatchType(mContext, 0);

			GlobalInfo.setLastWatchPage(this, getPosition());
			BaseApplication.getInstance().setPageIndex(getPageIndex());
			BaseApplication.getInstance().setImgeUrlList(mImageUrlData);
			GlobalInfo.setLastWatchIndex(mContext, getPageIndex());

			Bundle bundle = new Bundle();
			// The landscape screen receives the position plus one; pager item 4 is sent as 5.
			bundle.putInt("position", getPosition() + 1);
			bundle.putInt("type", 0);
			IntentUtils.goActivity(this, LandscapeReadComicActivity.class,
					bundle);

			break;

		case R.id.first_vertical_watch_sign:

			// The flag is stored so the hint stays hidden on later visits, not only for this
			// screen.
			GlobalInfo.setIsFirstWatchPort(this, false);

			first_watch_sign.setVisibility(View.INVISIBLE);
			break;

		}
	}

	/**
	 * Shows the first or last chapter toast after a 500 ms background pause, then ends the
	 * pull-to-refresh on the UI thread; flag true means first chapter.
	 */
	private class NotiyMsgTask extends AsyncTask<Void, Void, Void> {
		boolean flag;

		NotiyMsgTask(boolean flag) {
			this.flag = flag;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return null;
		}

		/**
		 * onPostExecute runs on the UI thread, so the toast and the refresh reset can touch views.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (flag) {
				ToastUtils.show(mContext, "已经是第一集", Toast.LENGTH_LONG);
			} else {
				ToastUtils.show(mContext, "已经是最后一集", Toast.LENGTH_LONG);
			}
			mPullToRefreshViewPager.onRefreshComplete();

			super.onPostExecute(result);
		}

	}

	/**
	 * super.onBackPressed finishes the activity first; the state saved afterwards still uses the
	 * pager and list, which remain readable.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		GlobalInfo.setWatchType(mContext, 1);
		GlobalInfo.setLastWatchPage(mContext, getPosition());
		GlobalInfo.setLastWatchIndex(mContext, getPageIndex());
		BaseApplication.getInstance().setPageIndex(getPageIndex());
		BaseApplication.getInstance().setImgeUrlList(mImageUrlData);

	}

	/**
	 * Loads a chapter's pages off the UI thread after a 500 ms pause and puts them in front of the
	 * current list; used by pull-down.
	 */
	private class GetDataTask1
			extends
			AsyncTask<Integer, Integer, ArrayList<ContentImageBean>> {

		@Override
		protected ArrayList<ContentImageBean> doInBackground(Integer... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			// Returns null when the chapter index is not in the database, so onPostExecute leaves
			// the list unchanged.
			int pageIndex = params[0];
			ChapterListBean mChapterListBean = DBManager.getInstance(mContext)
					.getContentByPageIndex(pageIndex);
			if (null != mChapterListBean) {

				return mDBManager
						.getContentImageListByContent_id(mChapterListBean
								.getContent_id());
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<ContentImageBean> result) {

			super.onPostExecute(result);
			if (null != result) {

				// Inserting at 0 from the last element back keeps the chapter's order: [a, b, c]
				// is added as c, then b, then a, giving a, b, c before the old pages.
				for (int i = result.size() - 1; i >= 0; i--) {
					mImageUrlData.add(0, result.get(i));
				}

			}

			// With POSITION_NONE every view is rebuilt and the pager keeps item 0, which is now
			// the first page of the prepended chapter; e.g. 12 new pages before 10 old gives 22
			// pages with the pager at 0.
			mPortraitAdapter.setData(mImageUrlData);
			mPortraitAdapter.notifyDataSetChanged();

			mWatchTitle.setText(getMenuInfo(getPageIndex(), true));
			mWatchMenuTitle.setText(getMenuInfo(getPageIndex(), false));

			// Runs even when nothing was loaded, so a failed lookup still ends the refresh.
			mPullToRefreshViewPager.onRefreshComplete();
		}

	}

	/**
	 * Loads a chapter's pages off the UI thread and appends them to the current list; used by
	 * pull-up.
	 */
	private class GetDataTask2
			extends
			AsyncTask<Integer, Integer, ArrayList<ContentImageBean>> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes values set in the
		 * background visible to onPostExecute.
		 */
		int pageIndex = 0;

		@Override
		protected ArrayList<ContentImageBean> doInBackground(Integer... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			pageIndex = params[0];
			ChapterListBean mChapterListBean = DBManager.getInstance(mContext)
					.getContentByPageIndex(pageIndex);
			if (null != mChapterListBean) {

				return mDBManager
						.getContentImageListByContent_id(mChapterListBean
								.getContent_id());
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<ContentImageBean> result) {

			super.onPostExecute(result);
			if (null != result) {

				mImageUrlData.addAll(result);

				// The end page goes after the new pages when this chapter index equals
				// getLastChapter from the database.
				if (pageIndex == mDBManager.getLastChapter()) {
					mImageUrlData.add(mContentImageBean);
					Log.e("hwm", "mImageUrlData size=" + mImageUrlData.size());
				}

				mPortraitAdapter.setData(mImageUrlData);
				mPortraitAdapter.notifyDataSetChanged();
				// Moves one page past the previous end: with old pages 0–9 and the pager on 9,
				// adding 12 pages gives 22, and the pager moves to 10, the new chapter's first
				// page.
				mViewPager.setCurrentItem(getPosition() + 1);

				mWatchTitle.setText(getMenuInfo(getPageIndex(), true));
				mWatchMenuTitle.setText(getMenuInfo(getPageIndex(), false));

			}

			// Ends the refresh whether or not pages were added.
			mPullToRefreshViewPager.onRefreshComplete();

		}

	}

	/**
	 * The pager's current item, which indexes mImageUrlData.
	 */
	private int getPosition() {
		return mViewPager.getCurrentItem();
	}

	/**
	 * Chapter index of the page on screen, looked up in the database by the item's content id.
	 * Returns 0 when the list is empty, the position is past its end, or the item is null; callers
	 * treat 0 as an edge.
	 */
	private int getPageIndex() {
		int pageIndex = 0;

		if (null != mImageUrlData && !mImageUrlData.isEmpty()) {
			try {
				ContentImageBean mContentImageBean = mImageUrlData
						.get(getPosition());
				if (null != mContentImageBean)
					pageIndex = mDBManager.getPageIndex(mContentImageBean
							.getContent_id());
			} catch (IndexOutOfBoundsException e) {

			}
		}
		return pageIndex;
	}

	/**
	 * Builds the top title as the app name, two spaces, the chapter label, two spaces and
	 * page/count. Example: chapter 3, page 5 of a 20-image chapter gives the app name followed by
	 * "  第3话  5/20".
	 */
	private String getTitleInfo(int pageIndex, int page) {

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
	 * Same layout as getTitleInfo, but the page number comes from the item at the pager position
	 * and the app name appears only when flag is true. Returns "" when that item is missing or
	 * null, which shows up as an out-of-range index or a null pointer.
	 */
	private String getMenuInfo(int pageIndex, boolean flag) {
		int page = 0;
		try {
			if (null != mImageUrlData)
				page = mImageUrlData.get(getPosition()).page;
		} catch (NullPointerException e) {
			return "";
		} catch (IndexOutOfBoundsException e) {
			return "";
		}

		StringBuilder MyStringBuilder;
		// true is used for the top title; false for the bottom menu text, which then starts with
		// two spaces.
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

	/**
	 * Image count of the chapter on screen; 0 when its index has no chapter in the database.
	 */
	public int getChapterImageCount() {
		int count = 0;
		ChapterListBean mChapterListBean = DBManager.getInstance(this)
				.getContentByPageIndex(getPageIndex());
		if (null != mChapterListBean)
			count = DBManager.getInstance(this).getContentIdCount(
					mChapterListBean.getContent_id());
		return count;
	}

	/**
	 * Image count of the chapter with this index, counted by content id; 0 when the chapter is not
	 * found.
	 */
	public int getChapterImageCount(int index) {
		int count = 0;
		ChapterListBean mChapterListBean = DBManager.getInstance(this)
				.getContentByPageIndex(index);
		if (null != mChapterListBean)
			count = DBManager.getInstance(this).getContentIdCount(
					mChapterListBean.getContent_id());
		return count;
	}

	/**
	 * Posts a clock tick every second; the loop checks its conditions only after each sleep and
	 * send, so one tick may arrive after pause.
	 */
	public class TimeThread extends Thread {
		@Override
		public void run() {
			// Sends one UPDATE_TIME message per second while isTimeRunning is set and this is the
			// thread the last resume started.
			while (isTimeRunning && mTimeThread == this) {
				try {
					// An interrupt is printed and the loop goes on to its next check.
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
	 * Builds one page view per list item, either a zoomable comic image or the recommendation end
	 * page. It keeps the list it is given, not a copy, so a replaced list only takes effect
	 * through setData.
	 */
	public class PortraitAdapter extends PagerAdapter {
		private Context mContext;
		private List<ContentImageBean> imageUrlsList;

		public PortraitAdapter(Context context, List<ContentImageBean> data) {
			mContext = context;
			imageUrlsList = data;
		}

		/**
		 * A null list is ignored, and the adapter keeps showing its previous list.
		 */
		public void setData(List<ContentImageBean> data) {
			if (null != data)
				imageUrlsList = data;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		/**
		 * A null list counts as zero pages.
		 */
		@Override
		public int getCount() {

			int count = 0;
			if (null != imageUrlsList)
				count = imageUrlsList.size();

			return count;
		}

		/**
		 * Inflates a page and fills either the recommendation layout or the image layout; the
		 * bottom menu is hidden for end pages and shown for image pages.
		 */
		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = LayoutInflater.from(mContext).inflate(
					R.layout.activity_readcomic_viewpager_item, view, false);

			final NetworkedCacheableImageView mImageView = (NetworkedCacheableImageView) imageLayout
					.findViewById(R.id.image);
			LinearLayout mLoadingLayout = (LinearLayout) imageLayout
					.findViewById(R.id.loading_layout);

			LinearLayout mRecommendLayout = (LinearLayout) imageLayout
					.findViewById(R.id.recommend_layout);

			RelativeLayout mR1 = (RelativeLayout) imageLayout
					.findViewById(R.id.app_info_01);
			RelativeLayout mR2 = (RelativeLayout) imageLayout
					.findViewById(R.id.app_info_02);
			RelativeLayout mR3 = (RelativeLayout) imageLayout
					.findViewById(R.id.app_info_03);

			final NetworkedCacheableImageView1 mIcon_01 = (NetworkedCacheableImageView1) imageLayout
					.findViewById(R.id.mIcon_01);
			final NetworkedCacheableImageView1 mIcon_02 = (NetworkedCacheableImageView1) imageLayout
					.findViewById(R.id.mIcon_02);
			final NetworkedCacheableImageView1 mIcon_03 = (NetworkedCacheableImageView1) imageLayout
					.findViewById(R.id.mIcon_03);

			TextView mAppname_01 = (TextView) imageLayout
					.findViewById(R.id.appname_01);
			TextView mAppname_02 = (TextView) imageLayout
					.findViewById(R.id.appname_02);
			TextView mAppname_03 = (TextView) imageLayout
					.findViewById(R.id.appname_03);

			TextViewEllipse description_01 = (TextViewEllipse) imageLayout
					.findViewById(R.id.description_01);

			TextViewEllipse description_02 = (TextViewEllipse) imageLayout
					.findViewById(R.id.description_02);

			TextViewEllipse description_03 = (TextViewEllipse) imageLayout
					.findViewById(R.id.description_03);

			// Only mContentImageBean sets mRecommentList in this screen, so this branch is the end
			// page. It reads entries 0, 1 and 2, which holds because both initRecommendData and
			// setRecommendData always build three.
			if (imageUrlsList.get(position).mRecommentList != null) {
				MobclickAgent
						.onEvent(PortraitReadComicActivity.this, "tj21");
				Behavior.setRequest(mBaseApplication, "tj21", null, Utils
						.getVersion(PortraitReadComicActivity.this), null,
						null, null, null);

				// The bottom menu is hidden while an end page is built, and shown again whenever
				// an image page is built; setPrimaryItem then sets it for the page on screen.
				mWatchMenu.setVisibility(View.GONE);

				mImageView.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.GONE);
				mRecommendLayout.setVisibility(View.VISIBLE);

				// The final local lets the click and load callbacks below reach this end page's
				// entries.
				final List<RecommendationListBean> mRecommentList = imageUrlsList
						.get(position).mRecommentList;

				// A null description hides its view so only the app name shows; otherwise the text
				// is limited to two lines.
				if (null != mRecommentList.get(0).description) {
					mAppname_01.setText(mRecommentList.get(0).appname);
					description_01.setText(mRecommentList.get(0).description);
					description_01.setMaxLines(2);
				} else {
					mAppname_01.setText(mRecommentList.get(0).appname);
					description_01.setVisibility(View.GONE);
				}

				if (null != mRecommentList.get(1).description) {
					mAppname_02.setText(mRecommentList.get(1).appname);
					description_02.setText(mRecommentList.get(1).description);
					description_02.setMaxLines(2);

				} else {
					mAppname_02.setText(mRecommentList.get(1).appname);
					description_02.setVisibility(View.GONE);
				}

				if (null != mRecommentList.get(2).description) {
					mAppname_03.setText(mRecommentList.get(2).appname);
					description_03.setText(mRecommentList.get(2).description);
					description_03.setMaxLines(2);
				} else {
					mAppname_03.setText(mRecommentList.get(2).appname);
					description_03.setVisibility(View.GONE);
				}

				// Entries whose cover is null, such as the blank padding from setRecommendData,
				// keep the layout's default icon; a failed load falls back to the address
				// drawable.
				if (null != mRecommentList.get(0).cover)
					mIcon_01.loadImage(
							mRecommentList.get(0).cover,
							false,
							false,
							new NetworkedCacheableImageView1.OnImageLoadedListener() {

								@Override
								public void onImageLoaded(
										CacheableBitmapDrawable result) {

									if (null != result) {
										mIcon_01.setImageDrawable(result);

									} else {
										mIcon_01.setImageResource(mRecommentList
												.get(0).address);
									}
								}
							}, 3);

				if (null != mRecommentList.get(1).cover)
					mIcon_02.loadImage(
							mRecommentList.get(1).cover,
							false,
							false,
							new NetworkedCacheableImageView1.OnImageLoadedListener() {

								@Override
								public void onImageLoaded(
										CacheableBitmapDrawable result) {

									if (null != result) {
										mIcon_02.setImageDrawable(result);

									} else {
										mIcon_02.setImageResource(mRecommentList
												.get(1).address);
									}
								}
							}, 3);

				if (null != mRecommentList.get(2).cover)
					mIcon_03.loadImage(
							mRecommentList.get(2).cover,
							false,
							false,
							new NetworkedCacheableImageView1.OnImageLoadedListener() {

								@Override
								public void onImageLoaded(
										CacheableBitmapDrawable result) {

									if (null != result) {
										mIcon_03.setImageDrawable(result);

									} else {
										mIcon_03.setImageResource(mRecommentList
												.get(2).address);
									}
								}
							}, 3);

				// Each tile opens the app when Utils.isInstall finds its package and otherwise
				// opens the download URL in a browser. Without a network only a tip shows, and
				// padded entries with a null URL or package do nothing.
				mR1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!NetworkUtils.isNetworkAvailable(PortraitReadComicActivity.this)) {
							Utils.showTips(R.drawable.tips_warning,
									R.string.netReqFail);
						} else {
							// 已安装则启动，否则去下载
							if (null != mRecommentList.get(0).url
									&& mRecommentList.get(0).packname != null) {
								MobclickAgent.onEvent(
										PortraitReadComicActivity.this,
										"tj22");
								Behavior.setRequest(mBaseApplication, "tj22",
										null, Utils
												.getVersion(PortraitReadComicActivity.this),
										null, null, null, null);
								if (Utils.isInstall(mContext, mRecommentList
										.get(0).packname) == null) {
									Log.i("chenzhj", "not installed");
									Utils.browseToDownLoad(mContext,
											mRecommentList.get(0).url);
								} else {
									Log.i("chenzhj", "is installed");
									Utils.launchApplication(mContext,
											mRecommentList.get(0).packname);
								}
							}
						}
					}
				});

				mR2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!NetworkUtils.isNetworkAvailable(PortraitReadComicActivity.this)) {
							Utils.showTips(R.drawable.tips_warning,
									R.string.netReqFail);
						} else {
							// 已安装则启动，否则去下载
							if (null != mRecommentList.get(1).url
									&& mRecommentList.get(1).packname != null) {
								MobclickAgent.onEvent(
										PortraitReadComicActivity.this,
										"tj22");
								Behavior.setRequest(mBaseApplication, "tj22",
										null, Utils
												.getVersion(PortraitReadComicActivity.this),
										null, null, null, null);
								if (Utils.isInstall(mContext, mRecommentList
										.get(1).packname) == null) {
									Log.i("chenzhj", "not installed");
									Utils.browseToDownLoad(mContext,
											mRecommentList.get(1).url);
								} else {
									Log.i("chenzhj", "is installed");
									Utils.launchApplication(mContext,
											mRecommentList.get(1).packname);
								}
							}
						}
					}
				});

				mR3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!NetworkUtils.isNetworkAvailable(PortraitReadComicActivity.this)) {
							Utils.showTips(R.drawable.tips_warning,
									R.string.netReqFail);
						} else {
							// 已安装则启动，否则去下载
							if (null != mRecommentList.get(2).url
									&& mRecommentList.get(2).packname != null) {
								MobclickAgent.onEvent(
										PortraitReadComicActivity.this,
										"tj22");
								Behavior.setRequest(mBaseApplication, "tj22",
										null, Utils
												.getVersion(PortraitReadComicActivity.this),
										null, null, null, null);
								if (Utils.isInstall(mContext, mRecommentList
										.get(2).packname) == null) {
									Log.i("chenzhj", "not installed");
									Utils.browseToDownLoad(mContext,
											mRecommentList.get(2).url);
								} else {
									Log.i("chenzhj", "is installed");
									Utils.launchApplication(mContext,
											mRecommentList.get(2).packname);
								}
							}
						}
					}
				});
			} else {

				mWatchMenu.setVisibility(View.VISIBLE);

				mImageView.setVisibility(View.GONE);
				// The loading layout shows until UpdateViewListener receives a drawable for this
				// page.
				mLoadingLayout.setVisibility(View.VISIBLE);
				mRecommendLayout.setVisibility(View.GONE);

				mImageView.loadImage(
						imageUrlsList.get(position).getContentImageUrl(),
						false, new UpdateViewListener(mLoadingLayout));

				// position is fixed when this view is built; because every data change rebuilds
				// all views, it still points into the current list.
				mImageView
						.setOnSingleTapListener(new PhotoViewAttacher.OnSingleTapListener() {

							@Override
							public void onSingleTapConfirmed() {

								// Both bars take the opposite of the top bar's visibility, so they
								// always switch together.
								int visibility = mTop.getVisibility() == View.GONE ? View.VISIBLE
										: View.GONE;

								mTop.setVisibility(visibility);
								mBelow.setVisibility(visibility);

								MobclickAgent.onEvent(
										PortraitReadComicActivity.this, "bfq01");
								Behavior.setRequest(mBaseApplication, "bfq01",
										null, Utils.getVersion(PortraitReadComicActivity.this),
										null, null, null, null);

								// The title uses the chapter and page fields stored in this page's
								// item.
								int pageIndex = imageUrlsList.get(position).pageIndex;
								int page = imageUrlsList.get(position).page;

								mWatchTitle.setText(getTitleInfo(pageIndex,
										page));

							}
						});
			}

			// The page layout is both added to the container and returned as the key object that
			// isViewFromObject compares.
			view.addView(imageLayout, 0);

			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * POSITION_NONE makes the pager discard and rebuild every page on each
		 * notifyDataSetChanged, which the wholesale list swaps and prepends need.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The page on screen, not the neighbour built last, decides the bottom menu.
			if (null != object)
				mWatchMenu.setVisibility(imageUrlsList.get(position).mRecommentList != null ? View.GONE
						: View.VISIBLE);
		}

	}

	/**
	 * Static with a weak reference, so a pending image load holds neither the activity nor a page
	 * layout already removed.
	 */
	static class UpdateViewListener implements
			NetworkedCacheableImageView.OnImageLoadedListener {
		private WeakReference<LinearLayout> mLinearLayoutRef = null;

		public UpdateViewListener(LinearLayout linearLayout) {
			mLinearLayoutRef = new WeakReference<LinearLayout>(linearLayout);
		}

		@Override
		public void onImageLoaded(CacheableBitmapDrawable result) {

			LinearLayout linearLayout = mLinearLayoutRef.get();
			// Only a non-null drawable hides the loading layout; after a failed load it stays
			// visible.
			if (linearLayout != null && result != null) {
				linearLayout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Copies up to three server entries into new beans and pads with blank ones, so the end page
	 * always has exactly three. Example: two items give [item 0, item 1, blank]; five items keep
	 * the first three. An empty list leaves the current entries unchanged.
	 */
	public void setRecommendData(List<RecommendationListBean> data) {

		if (null == mContentImageBean)
			mContentImageBean = new ContentImageBean();

		List<RecommendationListBean> mRecommentList = new ArrayList<RecommendationListBean>();

		// Both bounds together mean exactly one item.
		if (data.size() > 0 && data.size() <= 1) {

			RecommendationListBean mRecommendationListBean1 = new RecommendationListBean();
			mRecommendationListBean1.cover = data.get(0).cover;
			mRecommendationListBean1.url = data.get(0).url;
			mRecommendationListBean1.appname = data.get(0).appname;
			mRecommendationListBean1.packname = data.get(0).packname;
			mRecommendationListBean1.address = data.get(0).address;
			mRecommentList.add(mRecommendationListBean1);

			RecommendationListBean mRecommendationListBean2 = new RecommendationListBean();
			// Blank entries have a null cover, URL, name and package and address 0, so they load
			// no icon and their tiles ignore taps.
			mRecommendationListBean2.cover = null;
			mRecommendationListBean2.url = null;
			mRecommendationListBean2.appname = null;
			mRecommendationListBean2.packname = null;
			mRecommendationListBean2.address = 0;
			mRecommentList.add(mRecommendationListBean2);

			RecommendationListBean mRecommendationListBean3 = new RecommendationListBean();
			mRecommendationListBean3.cover = null;
			mRecommendationListBean3.url = null;
			mRecommendationListBean3.appname = null;
			mRecommendationListBean3.packname = null;
			mRecommendationListBean3.address = 0;
			mRecommentList.add(mRecommendationListBean3);

			mContentImageBean.mRecommentList = mRecommentList;

		} else if (data.size() > 1 && data.size() < 3) {

			RecommendationListBean mRecommendationListBean1 = new RecommendationListBean();
			mRecommendationListBean1.cover = data.get(0).cover;
			mRecommendationListBean1.url = data.get(0).url;
			mRecommendationListBean1.appname = data.get(0).appname;
			mRecommendationListBean1.packname = data.get(0).packname;
			mRecommendationListBean1.address = data.get(0).address;
			mRecommentList.add(mRecommendationListBean1);

			RecommendationListBean mRecommendationListBean2 = new RecommendationListBean();
			mRecommendationListBean2.cover = data.get(1).cover;
			mRecommendationListBean2.url = data.get(1).url;
			mRecommendationListBean2.appname = data.get(1).appname;
			mRecommendationListBean2.packname = data.get(1).packname;
			mRecommendationListBean2.address = data.get(1).address;
			mRecommentList.add(mRecommendationListBean2);

			RecommendationListBean mRecommendationListBean3 = new RecommendationListBean();
			mRecommendationListBean3.cover = null;
			mRecommendationListBean3.url = null;
			mRecommendationListBean3.appname = null;
			mRecommendationListBean3.packname = null;
			mRecommendationListBean3.address = 0;
			mRecommentList.add(mRecommendationListBean3);

			mContentImageBean.mRecommentList = mRecommentList;

		} else if (data.size() >= 3) {

			RecommendationListBean mRecommendationListBean1 = new RecommendationListBean();
			mRecommendationListBean1.cover = data.get(0).cover;
			mRecommendationListBean1.url = data.get(0).url;
			mRecommendationListBean1.appname = data.get(0).appname;
			mRecommendationListBean1.packname = data.get(0).packname;
			mRecommendationListBean1.address = data.get(0).address;
			mRecommentList.add(mRecommendationListBean1);

			RecommendationListBean mRecommendationListBean2 = new RecommendationListBean();
			mRecommendationListBean2.cover = data.get(1).cover;
			mRecommendationListBean2.url = data.get(1).url;
			mRecommendationListBean2.appname = data.get(1).appname;
			mRecommendationListBean2.packname = data.get(1).packname;
			mRecommendationListBean2.address = data.get(1).address;
			mRecommentList.add(mRecommendationListBean2);

			RecommendationListBean mRecommendationListBean3 = new RecommendationListBean();
			mRecommendationListBean3.cover = data.get(2).cover;
			mRecommendationListBean3.url = data.get(2).url;
			mRecommendationListBean3.appname = data.get(2).appname;
			mRecommendationListBean3.packname = data.get(2).packname;
			mRecommendationListBean3.address = data.get(2).address;
			mRecommentList.add(mRecommendationListBean3);

			// A new list is assigned to the shared end-page bean, so pages already holding it show
			// these entries the next time their views are built.
			mContentImageBean.mRecommentList = mRecommentList;

		}

	}

}
