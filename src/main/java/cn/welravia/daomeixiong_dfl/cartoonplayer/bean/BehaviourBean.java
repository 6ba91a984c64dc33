/*
 * Record of one behaviour event; `values` keep the order that `Behavior.setRequest` passes them
 * in.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.bean;

/**
 * 一条用户行为记录, 即 Behavior.setRequest 的参数
 */
public class BehaviourBean {
	public final String code;
	public final String[] values;

	public BehaviourBean(String code, String... values) {
		this.code = code;
		this.values = values;
	}
}
