// Stand-in (stubs/) for the maker's library ToastUtils: a plain toast.
package cn.welravia.lib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
