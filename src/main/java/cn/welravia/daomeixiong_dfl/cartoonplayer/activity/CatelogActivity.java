/*
 * Acts as the catalogue screen. It shows a grid of every chapter read from `DBManager` once, at
 * creation. It opens the reader in portrait or landscape depending on the saved watch type, and it
 * swaps the download fragment into the container.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import cn.welravia.daomeixiong_dfl.cartoonplayer.Fragment.DownLoadFragment;
import cn.welravia.daomeixiong_dfl.cartoonplayer.R;
import cn.welravia.daomeixiong_dfl.cartoonplayer.adapter.ExistWorksAdapter;
import cn.welravia.daomeixiong_dfl.cartoonplayer.db.DBManager;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GlobalInfo;
import cn.welravia.lib.BaseActivity;
import cn.welravia.lib.utils.IntentUtils;

/**
 * 目录 (启动页): 全部集数, 继续阅读, 下载
 */
public class CatelogActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catelog);
		GridView grid = (GridView) findViewById(R.id.catelog_grid);
		grid.setAdapter(new ExistWorksAdapter(this, DBManager.getInstance(this).getContenList()));
		findViewById(R.id.catelog_read).setOnClickListener(this);
		findViewById(R.id.catelog_download).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.catelog_read) {
			// The reader restores its saved chapter and place when it gets no extras.
			IntentUtils.goActivityNotFinish(this, GlobalInfo.getWatchType(this) == 1
					? PortraitReadComicActivity.class : LandscapeReadComicActivity.class, null);
		} else if (v.getId() == R.id.catelog_download) {
			// Added to the back stack so that Back returns to the catalogue; each press adds
			// another fragment and another back-stack entry.
			getFragmentManager().beginTransaction()
					.replace(R.id.catelog_container, new DownLoadFragment())
					.addToBackStack(null).commit();
		}
	}
}
