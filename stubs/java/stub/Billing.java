// Stand-in (stubs/) for the billing service that the purchase dialog hands a purchase to. No
// payment is rebuilt: it answers unpaid. Only code among the tests sets it to paid.
package stub;

import android.content.Context;
import android.util.Log;

public class Billing {
	static volatile boolean paid = false;

	public interface Callback {
		void onResult(boolean paid);
	}

	public static void pay(Context context, String appId, String goodsn, int num, String price,
			String secretKey, String extention, Callback callback) {
		Log.d("Billing", "pay " + appId + " " + goodsn + " x" + num + " " + price + " " + extention);
		callback.onResult(paid);
	}
}
