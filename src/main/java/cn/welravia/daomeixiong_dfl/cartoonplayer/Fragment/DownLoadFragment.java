/*
 * Lets the user pick chapters and downloads their videos. The grid shows the chapter list read
 * from `DBManager` once, when the view is created, and the adapter is also given this fragment. On
 * the start button, each selected chapter is marked as loading in the database and gets its own
 * background thread. That thread writes the video to a ".part" file, renames it to the path
 * `GetCartoon` checks, and records complete or unloaded. Each state write is followed by
 * `adapter.setManage` on the main thread.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.welravia.daomeixiong_dfl.cartoonplayer.R;
import cn.welravia.daomeixiong_dfl.cartoonplayer.adapter.DownloadChapterAdapter;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ChapterListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.db.DBManager;
import cn.welravia.daomeixiong_dfl.cartoonplayer.download.DownloadParameterConfig;
import cn.welravia.daomeixiong_dfl.cartoonplayer.http.BusinessHttpHelper;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GetCartoon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载: 选择集数, 下载其视频
 */
public class DownLoadFragment extends Fragment implements View.OnClickListener {
	/**
	 * Bound to the main looper so that the download threads can hand the adapter refresh back to
	 * the UI thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private DBManager mDBManager;
	private DownloadChapterAdapter adapter;
	private TextView mCountText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_download, container, false);
		mDBManager = DBManager.getInstance(getActivity());
		adapter = new DownloadChapterAdapter(getActivity(), mDBManager.getContenList(), this);
		((GridView) view.findViewById(R.id.download_grid)).setAdapter(adapter);
		mCountText = (TextView) view.findViewById(R.id.download_count);
		view.findViewById(R.id.download_start).setOnClickListener(this);
		ChangeShowText();
		return view;
	}

	/** 显示已选集数 */
	public void ChangeShowText() {
		// Counts the selected chapters; for example, 3 of 10 selected gives `selected_count`
		// formatted with 3.
		int count = 0;
		for (ChapterListBean chapter : adapter.getmChapterList()) {
			if (chapter.isSelected()) {
				count++;
			}
		}
		mCountText.setText(getString(R.string.selected_count, count));
	}

	@Override
	public void onClick(View v) {
		// The state is written before the thread starts, so the refresh below already sees it as
		// loading. Selection is not cleared, so pressing start again downloads the same chapters
		// again.
		for (ChapterListBean chapter : adapter.getmChapterList()) {
			if (chapter.isSelected()) {
				mDBManager.updateState(chapter.pageIndex, DownloadParameterConfig.STATE_LOADING);
				download(chapter);
			}
		}
		adapter.setManage(mDBManager);
		ChangeShowText();
	}

	/** Fetches the chapter's video into the file GetCartoon.isExistFile checks, off the main thread. */
	private void download(final ChapterListBean chapter) {
		// Resolved before the thread starts, while the fragment is still attached and
		// `getActivity()` is non-null.
		final File file = GetCartoon.getVideoFile(getActivity(), chapter.pageIndex);
		new Thread() {
			@Override
			public void run() {
				int state = DownloadParameterConfig.STATE_COMPLETE;
				// Writing to a sibling ".part" file and renaming it at the end means the final
				// file only exists once complete, so `isExistFile` never finds a half-written
				// video.
				File part = new File(file.getPath() + ".part");
				try {
					// The whole video body is held in memory before anything is written.
					byte[] video = BusinessHttpHelper.fetch(chapter.video);
					// The result of `mkdirs` is not checked. If the directory is still missing,
					// the `FileOutputStream` constructor throws an `IOException`, which the catch
					// below handles.
					file.getParentFile().mkdirs();
					try (FileOutputStream out = new FileOutputStream(part)) {
						out.write(video);
					}
					// `renameTo` reports failure by returning false, so it is turned into an
					// `IOException` and the part file is removed below.
					if (!part.renameTo(file)) {
						throw new IOException("rename " + part);
					}
				} catch (IOException e) {
					part.delete();
					// Unloaded again, so the chapter shows as not downloaded and can be selected
					// once more.
					state = DownloadParameterConfig.STATE_UNLOAD;
				}
				mDBManager.updateState(chapter.pageIndex, state);
				// The adapter is touched only on the main thread, after the database already holds
				// the final state.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						adapter.setManage(mDBManager);
					}
				});
			}
		}.start();
	}
}
