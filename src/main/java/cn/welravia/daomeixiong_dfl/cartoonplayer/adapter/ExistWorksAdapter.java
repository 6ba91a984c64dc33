/*
 * Backs a grid of episode cells that shows each chapter's page index and a free badge, and opens
 * playback on click. Every click stores the page index as last watched, fetches the playback bean
 * from GetCartoon.getAddress and starts VideoActivity with it. Without a network connection,
 * playback starts only if GetCartoon.isExistFile finds a local file for that index; otherwise a
 * failure tip is shown.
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

import cn.welravia.daomeixiong_dfl.cartoonplayer.R;
import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.VideoActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ChapterListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GetCartoon;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GlobalInfo;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.Utils;
import cn.welravia.lib.utils.IntentUtils;
import cn.welravia.lib.utils.NetworkUtils;

import java.util.List;

/**
 * 目录普通集数适配器
 */
public class ExistWorksAdapter extends BaseAdapter {
	private Context mContext;
	private List<ChapterListBean> mChapterList;
	private LayoutInflater mInflater;

	/**
	 * The list is kept by reference. The context must be an Activity, since clicks cast it to
	 * start VideoActivity.
	 */
	public ExistWorksAdapter(Context context, List<ChapterListBean> chapterList) {
		this.mContext = context;
		this.mChapterList = chapterList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		RelativeLayout mButton;
		ImageView mFree;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.activity_catelog_gridview_item,
					null);
			viewHolder.mButton = (RelativeLayout) view
					.findViewById(R.id.episode_layout);
			viewHolder.mEpisode = (TextView) view.findViewById(R.id.mEpisode);
			viewHolder.mFree = (ImageView) view.findViewById(R.id.mFree);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		if (viewHolder != null) {
			// This grid labels each cell with the page index, not the set number the other chapter
			// grids show, so the label matches the index a click stores.
			viewHolder.mEpisode.setText(String.valueOf(mChapterList.get(
					position).getPageIndex()));
			if (mChapterList.get(position).getIs_free() == 1) {
				viewHolder.mFree.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mFree.setVisibility(View.GONE);
			}
			final int pos = position;
			// The listener is reset on every bind, so a recycled cell acts for its current
			// position.
			viewHolder.mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The watch index is the page index that the cell shows.
					GlobalInfo.setLastWatchIndex(mContext, mChapterList.get(pos).getPageIndex());
					// The bean is fetched and the last-watch index stored before the network
					// check, so both happen even when the click ends in a tip.
					ChapterListBean mChapterListBean = GetCartoon
							.getAddress(mContext);

					// Offline example: a click on index 5 plays if a stored file for 5 exists.
					// Otherwise only the tip appears and no activity is started.
					if (!NetworkUtils.isNetworkAvailable(mContext)) {
						if (!GetCartoon.isExistFile(mContext, mChapterList.get(pos).getPageIndex())) {
							Utils.showTips(R.drawable.tips_warning,
									R.string.netReqFail);
						} else {
							Bundle bundle = new Bundle();
							bundle.putSerializable("ChapterListBean",
									mChapterListBean);
							IntentUtils.goActivityNotFinish(
									(Activity) mContext, VideoActivity.class,
									bundle);
						}
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("ChapterListBean",
								mChapterListBean);
						IntentUtils.goActivityNotFinish((Activity) mContext,
								VideoActivity.class, bundle);
					}

				}
			});
		}
		return view;
	}
}
