/*
 * One row of the chapter table, filled by `DBManager.queryChapters`. It is `Serializable` so that
 * it can travel as `VideoActivity`'s intent extra. `is_free` 0 marks a paid chapter, and `state`
 * holds a `DownloadParameterConfig` value. `selected` is not a column, so every fresh query starts
 * with it false.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.bean;

import java.io.Serializable;

/**
 * 一集: 漫画章节和视频
 */
public class ChapterListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String content_id;
	public int pageIndex;
	public int set_num;
	public int is_free;
	public String width;
	public String height;
	/** 视频地址 (服务器路径) */
	public String video;
	public int state;
	private boolean selected;

	public String getContent_id() {
		return content_id;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getSet_num() {
		return set_num;
	}

	public int getIs_free() {
		return is_free;
	}

	public int getState() {
		return state;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
