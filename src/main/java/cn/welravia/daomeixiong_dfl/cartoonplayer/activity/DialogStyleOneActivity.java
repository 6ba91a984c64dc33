/*
 * Shows a purchase prompt built from intent extras, which are the keys `VideoActivity` puts.
 * Buying passes those extras to `Billing.pay`. On success, the callback sets the global buy flag
 * to 1, the flag `VideoActivity.play` checks before asking the server. The activity finishes after
 * any result or on cancel.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.welravia.daomeixiong_dfl.cartoonplayer.R;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.GlobalInfo;
import cn.welravia.daomeixiong_dfl.cartoonplayer.util.Utils;
import cn.welravia.lib.BaseActivity;
import cn.welravia.lib.utils.ToastUtils;

import stub.Billing;

/**
 * 购买对话框: 商品名和价格, 购买交给计费服务
 */
public class DialogStyleOneActivity extends BaseActivity implements View.OnClickListener {
	private Bundle mExtras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_style_one);
		// Must be started with extras. The keys read here and in `onClick` are `episode_name`,
		// `price`, `appId`, `goodsn`, `num`, `secretKey` and `extention`.
		mExtras = getIntent().getExtras();
		((TextView) findViewById(R.id.dialog_name)).setText(mExtras.getString("episode_name"));
		((TextView) findViewById(R.id.dialog_price)).setText("价格: " + mExtras.getString("price") + "元");
		findViewById(R.id.dialog_buy).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_buy) {
			Billing.pay(this, mExtras.getString("appId"), mExtras.getString("goodsn"),
					mExtras.getInt("num"), mExtras.getString("price"), mExtras.getString("secretKey"),
					mExtras.getString("extention"), new Billing.Callback() {
						@Override
						public void onResult(boolean paid) {
							if (paid) {
								// One flag for the whole app, not per chapter: once it is 1,
								// `play` treats every paid chapter as bought.
								GlobalInfo.setBuy(DialogStyleOneActivity.this, 1);
								ToastUtils.show(DialogStyleOneActivity.this, getString(R.string.pay_success),
										Toast.LENGTH_SHORT);
							} else {
								Utils.showTips(R.drawable.tips_warning, R.string.pay_fail);
							}
							// Closes after a success or a failure alike.
							finish();
						}
					});
		} else {
			// Any other click, such as cancel, closes without paying.
			finish();
		}
	}
}
