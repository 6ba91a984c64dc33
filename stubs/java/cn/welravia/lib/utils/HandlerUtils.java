// Stand-in (stubs/) for the maker's library HandlerUtils: sends a message with what and obj.
package cn.welravia.lib.utils;

import android.os.Handler;

public class HandlerUtils {
	public static void sendMessage(Handler handler, int what, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}
}
