/*
 * Appends one `BehaviourBean` per call to the shared list in `BaseApplication`; nothing is sent,
 * and the list grows with each call.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.util;

import cn.welravia.daomeixiong_dfl.cartoonplayer.BaseApplication;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.BehaviourBean;

/**
 * 用户行为统计: 记录在 BaseApplication 中
 */
public class Behavior {
	public static void setRequest(BaseApplication application, String code, String value1,
			String version, String value2, String value3, String value4, String value5) {
		// The values keep this order, so `values[1]` is the version and `values[0]` is `value1`.
		application.getBehaviourList().add(
				new BehaviourBean(code, value1, version, value2, value3, value4, value5));
	}
}
