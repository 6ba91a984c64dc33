// Stand-in (stubs/) for the maker's library IntentUtils: starts activities with a bundle as extras.
package cn.welravia.lib.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtils {
	/** Starts cls with the bundle's extras (when not null) and finishes the caller. */
	public static void goActivity(Activity activity, Class<?> cls, Bundle bundle) {
		goActivityNotFinish(activity, cls, bundle);
		activity.finish();
	}

	/** Starts cls with the bundle's extras (when not null); the caller stays. */
	public static void goActivityNotFinish(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
	}
}
