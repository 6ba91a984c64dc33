/*
 * Cancels the notification with the id `requestId`; the message itself is not read. Cancelling an
 * id that is not showing has no effect.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.push;

import android.app.NotificationManager;
import android.content.Context;

import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.PushMessage;

/**
 * 从推送通知打开阅读页时的处理
 */
public class PushNotification {
	/** 清除打开阅读页的那条通知 */
	public static void doPushMsg(Context context, PushMessage msg, int requestId) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(requestId);
	}
}
