package cn.welravia.daomeixiong_dfl.cartoonplayer.bean;

/**
 * One purchasable product, shown and paid for in the purchase dialog.
 */
public class AuthticationListBean {
	public String productid;
	public String productname;
	public String productprice;
}
