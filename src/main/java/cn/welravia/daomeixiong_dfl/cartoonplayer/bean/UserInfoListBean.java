package cn.welravia.daomeixiong_dfl.cartoonplayer.bean;

/**
 * Single string field `ssotype`, used as an entry of `UserInfoBean.passport`.
 */
public class UserInfoListBean {
	public String ssotype;
}
