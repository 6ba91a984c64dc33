package cn.welravia.daomeixiong_dfl.cartoonplayer.bean;

import java.util.List;

/**
 * Recommendation items in the order the server returned them.
 */
public class RecommendationBean {
	public List<RecommendationListBean> items;
}
