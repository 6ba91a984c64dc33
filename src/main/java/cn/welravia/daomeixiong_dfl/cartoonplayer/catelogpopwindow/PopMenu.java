/*
 * Builds a drop-down popup with a grid of every chapter. The constructor sets the three background
 * images, uses 4 columns in portrait or 6 in landscape, and gives the adapter the caller's
 * handler, the chapter list and a mode of 1 for portrait or 0 for landscape. `show` re-reads the
 * chapters from the database first, so the states shown are current. `VideoActivity` closes the
 * popup through `dismiss` when its handler gets a choice.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.catelogpopwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.welravia.daomeixiong_dfl.cartoonplayer.R;
import cn.welravia.daomeixiong_dfl.cartoonplayer.adapter.PlayerChapterAdapter;
import cn.welravia.daomeixiong_dfl.cartoonplayer.db.DBManager;

/**
 * 目录弹窗: 全部集数, 点击的结果发给 handler
 */
public class PopMenu {
	public PopupWindow popupWindow;
	private PlayerChapterAdapter mAdapter;

	public PopMenu(Context context, int leftResId, int midResId, int rightResId,
			boolean isPortrait, Handler handler) {
		// Inflated without a parent, so the popup's own width and height below decide the size.
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		view.findViewById(R.id.popmenu_left).setBackgroundResource(leftResId);
		view.findViewById(R.id.popmenu_right).setBackgroundResource(rightResId);
		GridView grid = (GridView) view.findViewById(R.id.popmenu_grid);
		grid.setBackgroundResource(midResId);
		grid.setNumColumns(isPortrait ? 4 : 6);
		mAdapter = new PlayerChapterAdapter(context, handler,
				DBManager.getInstance(context).getContenList(), isPortrait ? 1 : 0);
		grid.setAdapter(mAdapter);
		// Focusable, so it takes input while open.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background must be set for outside touches to dismiss the window on older Android
		// versions; `ColorDrawable(0)` is fully transparent.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	public void show(View anchor, Context context) {
		// Reloaded on each show, because download states may have changed since construction.
		mAdapter.setData(DBManager.getInstance(context).getContenList());
		popupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
