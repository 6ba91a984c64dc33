package cn.welravia.daomeixiong_dfl.cartoonplayer.bean;

import java.util.List;

/**
 * Holds a list of `passport` entries, each a `UserInfoListBean`.
 */
public class UserInfoBean {
	public List<UserInfoListBean> passport;
}
