package cn.welravia.daomeixiong_dfl.cartoonplayer.bean;

/**
 * One recommended app. The parser leaves `description` null when it is absent and never sets
 * `address`.
 */
public class RecommendationListBean {
	public String appname;
	public String packname;
	public String url;
	public String cover;
	public String description;
	/** 本地图标资源 id */
	public int address;
}
