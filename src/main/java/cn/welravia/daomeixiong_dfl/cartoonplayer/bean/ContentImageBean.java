/*
 * One comic page read from `chapter_image`. `contentImageUrl` already has `server_url` prefixed,
 * and pages are numbered from 1.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.bean;

import java.util.List;

/**
 * 漫画的一页; 带推荐列表的则是章节末尾的推荐页
 */
public class ContentImageBean {
	public String content_id;
	public int pageIndex;
	public int page;
	public String contentImageUrl;
	public List<RecommendationListBean> mRecommentList;

	public String getContent_id() {
		return content_id;
	}

	public String getContentImageUrl() {
		return contentImageUrl;
	}
}
