/*
 * Plays one chapter's video. `onCreate` takes the chapter from the `ChapterListBean` extra, or
 * from `GetCartoon.getAddress` when there is none. `play` sends a paid, unbought chapter to server
 * authentication, whose answer comes back to `mHandler` as 6 or 7. `start` records the chapter as
 * last watched, picks the local file or the server URL, and seeks to the saved position. The
 * catalogue popup delivers its choice to the same handler as 51, and `onPause` stores the
 * position.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.VideoView;

import cn.welravia.daomeixiong_dfl.cartoonplayer.R;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.AuthenticationBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.AuthticationListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ChapterListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.catelogpopwindow.PopMenu;
import cn.welravia.daomeixiong_dfl.cartoonplayer.db.DBManager;
import cn.welravia.daomeixiong_dfl.cartoonplayer.http.BusinessHttpHelper;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GetCartoon;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GlobalInfo;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.Utils;
import cn.welravia.lib.BaseActivity;
import cn.welravia.lib.utils.NetworkUtils;

/**
 * 视频播放: 已下载则播放本地文件, 否则播放服务器上的视频
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener {
	private VideoView mVideoView;
	private PopMenu popMenu;
	private ChapterListBean mChapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		findViewById(R.id.video_catelog).setOnClickListener(this);
		// `mHandler` is already non-null here, because field initialisers run when the activity is
		// constructed, before `onCreate`.
		popMenu = new PopMenu(this, R.drawable.frame_multi_window_left,
				R.drawable.frame_multi_window_mid,
				R.drawable.frame_multi_window_right, false, mHandler);
		ChapterListBean chapter = (ChapterListBean) getIntent().getSerializableExtra("ChapterListBean");
		play(chapter != null ? chapter : GetCartoon.getAddress(this));
	}

	/** A paid chapter, unbought, asks the server first (case 6); offline it is not played. */
	private void play(ChapterListBean chapter) {
		if (chapter == null) {
			return;
		}
		// An `is_free` of 0 marks a paid chapter. It plays directly only when the global buy flag
		// is 1.
		if (chapter.is_free == 0 && GlobalInfo.getBuy(this) != 1) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				// The user is empty, the direction -1 and the order source 3. The answer arrives
				// as 6 with `arg1` set to this `pageIndex`, or as 7 on failure.
				BusinessHttpHelper.RequestAuthentication(mHandler, "", -1, chapter.pageIndex, 3);
			} else {
				Utils.showTips(R.drawable.tips_warning, R.string.netReqFail);
			}
			// Nothing plays now; playback resumes only when case 6 grants access.
			return;
		}
		start(chapter);
	}

	/** Plays the chapter from the position saveTime stored for it. */
	private void start(ChapterListBean chapter) {
		// Set first so that `saveTime` stores the position under this chapter.
		mChapter = chapter;
		GlobalInfo.setLastWatchIndex(this, chapter.pageIndex);
		// The local file is used once a download has completed its rename; otherwise the URL is
		// `server_url` followed by the chapter's video path.
		Uri uri = GetCartoon.isExistFile(this, chapter.pageIndex)
				? Uri.fromFile(GetCartoon.getVideoFile(this, chapter.pageIndex))
				: Uri.parse(getString(R.string.server_url) + chapter.video);
		mVideoView.setVideoURI(uri);
		// The saved position is in milliseconds, as `getCurrentPosition` returns it, and is
		// applied before `start`.
		mVideoView.seekTo(GlobalInfo.getVideoTime(this, chapter.pageIndex));
		mVideoView.start();
	}

	/** 记录当前一集的播放位置 */
	public void saveTime() {
		if (mChapter != null) {
			GlobalInfo.setVideoTime(this, mChapter.pageIndex, mVideoView.getCurrentPosition());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveTime();
	}

	@Override
	public void onClick(View v) {
		// Ignores clicks while the popup is already showing, so it is never shown twice.
		if (!popMenu.popupWindow.isShowing()) {
			popMenu.show(v, this);
		}
	}

	/**
	 * Created on the main thread with the activity, so messages from the request threads are
	 * handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A chapter picked in the catalogue popup; it goes through `play`, so the paid-chapter
			// check applies again.
			case 51:
				popMenu.dismiss();
				play((ChapterListBean) msg.obj);
				break;
			case 6:
				AuthenticationBean bean = (AuthenticationBean) msg.obj;
				// Any result code other than -1 grants access, and the chapter is re-read by the
				// `pageIndex` the request carried in `arg1`.
				if (bean.resultcode != -1) {
					popMenu.dismiss();
					start(DBManager.getInstance(VideoActivity.this).getContentByPageIndex(msg.arg1));
					break;
				}
				// A code of -1 means purchase is needed: one dialog is started per product, so two
				// products stack two dialogs.
				for (AuthticationListBean product : bean.products) {
					Intent intent = new Intent(VideoActivity.this, DialogStyleOneActivity.class);
					intent.putExtra("episode_name", product.productname);
					intent.putExtra("price", product.productprice);
					intent.putExtra("appId", getString(R.string.app_id));
					intent.putExtra("goodsn", product.productid);
					intent.putExtra("num", 1);
					intent.putExtra("secretKey", getString(R.string.secret_key));
					// For example, `channel_id` "c" with version "1.0" gives "c-1.0".
					intent.putExtra("extention", getString(R.string.channel_id) + "-"
							+ Utils.getVersion(VideoActivity.this));
					intent.putExtra("pageIndex", msg.arg1);
					// The order source travels in the data bundle, since a `Message` has only two
					// int args; `play` sends 3.
					intent.putExtra("order_From", msg.getData().getInt("arg3"));
					startActivity(intent);
				}
				break;
			// Sent when the authentication request or its parsing fails.
			case 7:
				Utils.showTips(R.drawable.tips_warning, R.string.auth_fail);
				break;
			}
		}
	};
}
