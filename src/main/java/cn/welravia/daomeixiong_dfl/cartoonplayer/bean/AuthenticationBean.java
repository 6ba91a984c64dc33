package cn.welravia.daomeixiong_dfl.cartoonplayer.bean;

import java.util.List;

/**
 * Authentication answer; a `resultcode` of -1 means a product must be bought.
 */
public class AuthenticationBean {
	public int resultcode;
	public List<AuthticationListBean> products;
}
