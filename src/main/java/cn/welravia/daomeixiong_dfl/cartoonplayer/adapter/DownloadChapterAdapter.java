/*
 * Backs a grid of episode cells on the download screen, where each cell shows the set number and a
 * free badge and reflects its download state. getView reads each cell's download state from the
 * database list returned by DBManager.getContenList, matched by position to the displayed chapter
 * list, and reads the selected flag stored on each ChapterListBean. Clicking an unselected,
 * completed episode stores it as last watched and opens VideoActivity. Clicking an unselected,
 * unloaded episode, or any selected one, flips its selection and asks the owning DownLoadFragment
 * to refresh its text. setData and setManage replace the shown list and redraw.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welravia.daomeixiong_dfl.cartoonplayer.BaseApplication;
import cn.welravia.daomeixiong_dfl.cartoonplayer.Fragment.DownLoadFragment;
import cn.welravia.daomeixiong_dfl.cartoonplayer.R;
import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.VideoActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.BehaviourBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.CatelogBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ChapterListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.db.DBManager;
import cn.welravia.daomeixiong_dfl.cartoonplayer.download.DownloadParameterConfig;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.Behavior;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GetCartoon;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GlobalInfo;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.Utils;
import cn.welravia.lib.utils.IntentUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 目录普通集数适配器
 */
public class DownloadChapterAdapter extends BaseAdapter {
	private static final String ACTION_INTENT_BROADCAST = "com.broadcast.reciever";
	private Context mContext;
	/**
	 * The list the grid shows, kept by reference. getCount returns 0 while it is null, and clicks
	 * toggle the selected flag on its entries.
	 */
	private List<ChapterListBean> mChapterList;
	private DBManager mDBManager;
	/**
	 * Refetched from the database on every getView call and read by position in the click
	 * listener, so a click uses the list from the most recent bind, not one taken at click time.
	 */
	private List<ChapterListBean> mBeans;
	private LayoutInflater mInflater;
	private DownLoadFragment downLoadFragment;
	private BaseApplication mBaseApplication;
	private List<BehaviourBean> mBehaviorList;
	private BehaviourBean mBehaviourBean;
	private CatelogBean mCatelogBean;
	private boolean isDown;
	private int nocount;
	private int iscount;

	/**
	 * The context must be an Activity, because the play branch casts it to start VideoActivity.
	 */
	public DownloadChapterAdapter(Context context,
			List<ChapterListBean> chapterList,
			DownLoadFragment downLoadFragment) {
		this.mContext = context;
		this.mChapterList = chapterList;
		this.downLoadFragment = downLoadFragment;
		mDBManager = DBManager.getInstance(context);
		mBaseApplication = BaseApplication.getInstance();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the given list itself, so selection changes made by clicks are also visible through
	 * the caller's reference.
	 */
	public void setData(List<ChapterListBean> data) {
		mChapterList = data;
		notifyDataSetChanged();
	}

	public List<ChapterListBean> getmChapterList() {
		return mChapterList;
	}

	/**
	 * Shows the database chapter list, the same source getView uses for download states, so cell
	 * labels and states then come from the same kind of query.
	 */
	public void setManage(DBManager dBManager) {
		mChapterList = dBManager.getContenList();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mChapterList != null) {
			return mChapterList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mChapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView mEpisode;// 集数
		ImageView mFree;
		RelativeLayout mButton;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A cell is inflated only when no recycled view is given. The holder stored as the tag
		// lets a recycled cell skip the findViewById lookups.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.activity_catelog_gridview_item,
					null);
			viewHolder.mEpisode = (TextView) view.findViewById(R.id.mEpisode);
			viewHolder.mFree = (ImageView) view.findViewById(R.id.mFree);
			viewHolder.mButton = (RelativeLayout) view
					.findViewById(R.id.episode_layout);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		if (viewHolder != null) {
			viewHolder.mEpisode.setText(String.valueOf(mChapterList.get(
					position).getSet_num()));
			if (mChapterList.get(position).getIs_free() == 1) {
				viewHolder.mFree.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mFree.setVisibility(View.GONE);
			}

			// The state comes from this database list, not from mChapterList, and the two are
			// matched only by position: cell 3 shows the set number of mChapterList entry 3 with
			// the state of mBeans entry 3.
			mBeans = mDBManager.getContenList();
			// Unloaded and completed cells stay clickable. Loading and paused cells are disabled,
			// so a click on them during a download does nothing.
			if (mBeans.get(position).getState() == DownloadParameterConfig.STATE_UNLOAD) {// 未下载
				viewHolder.mButton
						.setBackgroundResource(R.drawable.btn_catelog_hover);
				viewHolder.mButton.setEnabled(true);
			} else if (mBeans.get(position).getState() == DownloadParameterConfig.STATE_LOADING
					|| mBeans.get(position).getState() == DownloadParameterConfig.STATE_PAUSE) {// 下载中
				viewHolder.mButton
						.setBackgroundResource(R.drawable.btn_catelog_serial_loading);
				viewHolder.mButton.setEnabled(false);
			} else if (mBeans.get(position).getState() == DownloadParameterConfig.STATE_COMPLETE) {// 下载完成
				viewHolder.mButton
						.setBackgroundResource(R.drawable.btn_catelog_serial_down);
				viewHolder.mButton.setEnabled(true);
			}

			// Selection is drawn only on unloaded cells and runs after the state backgrounds, so
			// it overrides them. A selected cell gets the over background, and an unselected one
			// gets the hover background set above.
			if (mChapterList.get(position).isSelected()
					&& mBeans.get(position).getState() == DownloadParameterConfig.STATE_UNLOAD) {
				viewHolder.mButton
						.setBackgroundResource(R.drawable.btn_catelog_over);
			} else if (!mChapterList.get(position).isSelected()
					&& mBeans.get(position).getState() == DownloadParameterConfig.STATE_UNLOAD) {
				viewHolder.mButton
						.setBackgroundResource(R.drawable.btn_catelog_hover);
			}

			final int pos = position;
			// The listener captures this cell's holder so that a click repaints the same cell. The
			// listener is replaced on every bind, so a recycled cell acts for its new position.
			final ViewHolder viewHolder2 = viewHolder;
			viewHolder.mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 选中 OR 播放
					if (!mChapterList.get(pos).isSelected()
							&& mBeans.get(pos).getState() == DownloadParameterConfig.STATE_COMPLETE) {// 未选中状态在已经完成的状态去播放视频
						// Stores the clicked page index as last watched, then passes the bean from
						// GetCartoon.getAddress to VideoActivity under the key "ChapterListBean".
						GlobalInfo.setLastWatchIndex(mContext, mChapterList
								.get(pos).getPageIndex());
						ChapterListBean mChapterListBean = GetCartoon
								.getAddress(mContext);
						Bundle bundle = new Bundle();
						bundle.putSerializable("ChapterListBean",
								mChapterListBean);
						IntentUtils.goActivityNotFinish(
								(Activity) mContext, VideoActivity.class,
								bundle);
					} else if (!mChapterList.get(pos).isSelected()
							&& mBeans.get(pos).getState() == DownloadParameterConfig.STATE_UNLOAD) {// 立即选中
						viewHolder2.mButton
								.setBackgroundResource(R.drawable.btn_catelog_over);
						mChapterList.get(pos).setSelected(true);
						downLoadFragment.ChangeShowText();
					} else if (mChapterList.get(pos).isSelected()) { // 选中取消
						viewHolder2.mButton
								.setBackgroundResource(R.drawable.btn_catelog_hover);
						mChapterList.get(pos).setSelected(false);
						downLoadFragment.ChangeShowText();
					}
					// 点击普通选集
					if (mChapterList.get(pos).is_free == 0) {
						MobclickAgent.onEvent(mContext, "dg41");
						Behavior.setRequest(mBaseApplication, "dg41", null,
								Utils.getVersion(mContext), null, null, null,
								null);
					}
				}
			});
		}
		return view;
	}
}
