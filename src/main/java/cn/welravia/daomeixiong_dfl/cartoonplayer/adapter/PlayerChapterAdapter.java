/*
 * Backs the episode grid inside the player, showing each chapter's set number, a free badge and a
 * marker on the episode being watched. Clicks do not start an activity themselves. They store the
 * clicked page index as last watched and post message 51, carrying the bean from
 * GetCartoon.getAddress, to the handler passed in. A non-free episode takes that path only when
 * GlobalInfo.getBuy returns 1; otherwise, when online, BusinessHttpHelper.RequestAuthentication is
 * called with the handler and the page index instead. Before switching, the context is cast to
 * VideoActivity to save the playback time, and a failed cast is ignored.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welravia.daomeixiong_dfl.cartoonplayer.BaseApplication;
import cn.welravia.daomeixiong_dfl.cartoonplayer.R;
import cn.welravia.daomeixiong_dfl.cartoonplayer.activity.VideoActivity;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.BehaviourBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ChapterListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.db.DBManager;
import cn.welravia.daomeixiong_dfl.cartoonplayer.http.BusinessHttpHelper;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.Behavior;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GetCartoon;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GlobalInfo;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.Utils;
import cn.welravia.lib.utils.HandlerUtils;
import cn.welravia.lib.utils.NetworkUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 目录普通集数适配器
 */
public class PlayerChapterAdapter extends BaseAdapter {
    /**
     * Compared with getIs_free. A value that is neither leaves the badge visibility as a recycled
     * cell last had it.
     */
    private static int FREE = 1;
    private static int NOFREE = 0;
    private List<ChapterListBean> mChapterList;
    private Context mContext;
    private List<BehaviourBean> mBehaviorList;
    private BehaviourBean mBehaviourBean;
    private BaseApplication mBaseApplication;
    private DBManager mDBManager;

    /**
     * Passed on to HandlerUtils.sendMessage and BusinessHttpHelper.RequestAuthentication; the
     * adapter itself never handles messages.
     */
    private Handler handler;
    private int type;

    private LayoutInflater mInflater = null;

    public PlayerChapterAdapter(Context context, Handler handler,
                                List<ChapterListBean> chapterList, int type) {
        this.mContext = context;
        mChapterList = chapterList;
        this.handler = handler;
        this.type = type;
        mDBManager = DBManager.getInstance(context);
        mBaseApplication = BaseApplication.getInstance();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Clears the current list before swapping it. Because the constructor keeps the caller's list
     * by reference, this also empties that list. When data is null, the cleared list stays and the
     * grid shows nothing.
     */
    public void setData(List<ChapterListBean> data) {
        if (mChapterList != null) {
            mChapterList.clear();
        }

        if (data != null) {
            mChapterList = data;
        }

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
        TextView episode;// 集数
        ImageView mFree;//免費
        ImageView mWatch;//正在看
        RelativeLayout mRelativeLayout;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A cell is inflated only when no recycled view is given. The holder in the tag saves the
        // four lookups on reuse.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.activity_catelog_gridview_item,
                    null);
            viewHolder.mRelativeLayout = (RelativeLayout) view.findViewById(R.id.episode_layout);
            viewHolder.episode = (TextView) view.findViewById(R.id.mEpisode);
            viewHolder.mFree = (ImageView) view.findViewById(R.id.mFree);
            viewHolder.mWatch = (ImageView) view.findViewById(R.id.mWatch);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (viewHolder != null) {
            viewHolder.episode.setText(String
                    .valueOf(mChapterList.get(position).getSet_num()));
            if (mChapterList.get(position).getIs_free() == FREE) {
                viewHolder.mFree.setVisibility(View.VISIBLE);
            } else if (mChapterList.get(position).getIs_free() == NOFREE) {
                viewHolder.mFree.setVisibility(View.GONE);
            }
            // Marker rule: a stored last-watch index of 0 marks the last cell; otherwise index n
            // marks position n-1, so index 3 marks position 2. The index is read from GlobalInfo
            // on every bind, so the marker moves only when the grid is redrawn.
            if (position == mChapterList.size() - 1
                    && GlobalInfo.getLastWatchIndex(mContext) == 0) {
                viewHolder.mWatch.setVisibility(View.VISIBLE);
            } else if (GlobalInfo.getLastWatchIndex(mContext) - 1 == position) {
                viewHolder.mWatch.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mWatch.setVisibility(View.GONE);
            }
            final int pos = position;
            // A new listener is set on every bind, so a recycled cell acts for its current
            // position.
            viewHolder.mRelativeLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i("tag", "首页点击 " + mChapterList.get(pos).getIs_free());
                            // This request goes out for every click, before any price, purchase or
                            // network check.
                            Behavior.setRequest(mBaseApplication, "bfq03",
                                    null, Utils.getVersion(mContext), null,
                                    null, null, null);

                            Log.e("cartoon",
                                    "mChapterList.get(pos).getIs_free()="
                                            + mChapterList.get(pos).getIs_free());

                            // Non-free episodes go further only when the database chapter list is
                            // not null. The list is not read otherwise.
                            if (mChapterList.get(pos).getIs_free() == NOFREE) {
                                List<ChapterListBean> mList = mDBManager
                                        .getContenList();
                                if (mList != null) {
                                    // When getBuy is not 1, the episode is not switched locally.
                                    // The online path hands off to the authentication request, and
                                    // the offline path only shows a tip.
                                    if (GlobalInfo.getBuy(mContext) != 1) {// 不能看试播集播放

                                        if (NetworkUtils.isNetworkAvailable(mContext)) {
                                            // 收费才提示
                                            MobclickAgent.onEvent(mContext,
                                                    "dg31");
                                            Behavior.setRequest(mBaseApplication,
                                                    "dg31", null,
                                                    Utils.getVersion(mContext),
                                                    null, null, null, null);

                                            // The time is saved before the authentication request.
                                            // When the context is not a VideoActivity, the
                                            // exception is swallowed and the request still goes
                                            // out.
                                            try {
                                                VideoActivity activity = (VideoActivity) mContext;
                                                activity.saveTime();
                                                Log.e("tag", "目录页点击记录时间");
                                            } catch (Exception e) {

                                            }

                                            // Only the page index varies between calls; the other
                                            // arguments are fixed.
                                            BusinessHttpHelper.RequestAuthentication(handler, "", -1, mChapterList.get(pos).getPageIndex(), 3);
                                        } else {
                                            Utils.showTips(R.drawable.tips_warning, R.string.netReqFail);
                                        }
                                    } else {

                                        // saveTime is called before the last-watch index changes,
                                        // so it runs while the stored index still names the
                                        // previous episode.
                                        try {
                                            VideoActivity activity = (VideoActivity) mContext;
                                            activity.saveTime();
                                            Log.e("tag", "目录页点击记录时间");

                                            // In VideoActivity this block posts message 51 and
                                            // returns, so the code after the try does not post it
                                            // again.
                                            GlobalInfo.setLastWatchIndex(mContext,
                                                    mChapterList.get(pos).getPageIndex
                                                            ());//记录当前播放的集数

                                            ChapterListBean mChapterListBean = GetCartoon
                                                    .getAddress(mContext);//获取包含该集数的实体类

                                            //检测网络
                                            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                                                // Offline, the episode is switched only if its file
                                                // exists locally. The last-watch index has already
                                                // been stored by this point, even when the tip is
                                                // shown.
                                                if (!GetCartoon.isExistFile(mContext, mChapterList.get(pos).getPageIndex())) {
                                                    Utils.showTips(R.drawable.tips_warning, R.string.netReqFail);
                                                } else {
                                                    HandlerUtils.sendMessage(handler, 51, mChapterListBean);
                                                }
                                            } else {
                                                HandlerUtils.sendMessage(handler, 51, mChapterListBean);
                                            }
                                            return;
                                        } catch (Exception e) {

                                        }

                                        // This runs only when the try block above threw, for
                                        // example when the context is not a VideoActivity.
                                        GlobalInfo.setLastWatchIndex(mContext,
                                                mChapterList.get(pos).getPageIndex
                                                        ());//记录当前播放的集数

                                        // Same steps as the try block, minus saveTime and the
                                        // cast. This is the path taken when the adapter is hosted
                                        // outside VideoActivity.
                                        ChapterListBean mChapterListBean = GetCartoon
                                                .getAddress(mContext);//获取包含该集数的实体类

                                        //检测网络
                                        if (!NetworkUtils.isNetworkAvailable(mContext)) {
                                            if (!GetCartoon.isExistFile(mContext, mChapterList.get(pos).getPageIndex())) {
                                                Utils.showTips(R.drawable.tips_warning, R.string.netReqFail);
                                            } else {
                                                HandlerUtils.sendMessage(handler, 51, mChapterListBean);
                                            }
                                        } else {
                                            HandlerUtils.sendMessage(handler, 51, mChapterListBean);
                                        }
                                    }
                                }
                            } else {
                                // Free episodes skip the purchase and database checks. The time is
                                // saved first whatever the network state, even when the click then
                                // only shows a tip.
                                try {
                                    VideoActivity activity = (VideoActivity) mContext;
                                    activity.saveTime();
                                    Log.e("tag", "目录页点击记录时间");
                                } catch (Exception e) {

                                }

                                // Online, the episode is switched without checking for a local
                                // file.
                                if (NetworkUtils.isNetworkAvailable(mContext)) {
                                    GlobalInfo.setLastWatchIndex(mContext, mChapterList.get(
                                            pos).getPageIndex());//记录当前播放的集数

                                    ChapterListBean mChapterListBean = GetCartoon
                                            .getAddress(mContext);//获取包含该集数的实体类

                                    HandlerUtils.sendMessage(handler, 51, mChapterListBean);

                                } else {
                                    // Offline, the last-watch index is stored only when the file
                                    // exists, so a failed click leaves the marker on the previous
                                    // episode.
                                    if (!GetCartoon.isExistFile(mContext, mChapterList.get(pos).getPageIndex())) {
                                        Utils.showTips(R.drawable.tips_warning, R.string.netReqFail);
                                    } else {
                                        GlobalInfo.setLastWatchIndex(mContext,
                                                mChapterList.get(pos).getPageIndex
                                                        ());//记录当前播放的集数

                                        ChapterListBean mChapterListBean = GetCartoon
                                                .getAddress(mContext);//获取包含该集数的实体类

                                        HandlerUtils.sendMessage(handler, 51, mChapterListBean);
                                    }

                                }

                            }
                        }
                    });
        }
        return view;
    }
}
