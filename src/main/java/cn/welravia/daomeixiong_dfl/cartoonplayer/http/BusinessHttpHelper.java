/*
 * Runs HTTP requests for the app. `request` starts one thread per call, `fetch` reads the whole
 * body of `server_url` plus path, and an `Answer` turns that body into a `Message` for the
 * caller's handler. Any exception in fetching or parsing becomes an empty message with the failure
 * code, so exactly one message is sent per request. `RequestAuthentication` and
 * `RequestCartoonUrl` build their query paths and parsers on top of this, as does
 * `OperateHttpHelper`.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.welravia.daomeixiong_dfl.cartoonplayer.BaseApplication;
import cn.welravia.daomeixiong_dfl.cartoonplayer.R;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.AuthenticationBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.AuthticationListBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.db.DBManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 业务接口: 鉴权, 漫画内容. 请求在后台线程中进行, 结果通过 handler 发回主线程.
 */
public class BusinessHttpHelper {

	/**
	 * `parse` runs on the request thread, not the UI thread; it should build a message and may do
	 * blocking work, as the content parser's database write does.
	 */
	interface Answer {
		Message parse(String body) throws Exception;
	}

	/**
	 * Fetches server_url + path off the main thread and sends the parsed answer, or failWhat when
	 * the request or the parsing fails.
	 */
	static void request(final Handler handler, final String path, final int failWhat, final Answer answer) {
		new Thread() {
			@Override
			public void run() {
				Message msg;
				try {
					// The body is decoded as UTF-8 before parsing.
					msg = answer.parse(new String(fetch(path), "UTF-8"));
				} catch (Exception e) {
					// Covers network, HTTP status and JSON errors alike; the failure message
					// carries no `obj`, args or data.
					msg = handler.obtainMessage(failWhat);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** The body of server_url + path; an IOException for any status but 200. */
	public static byte[] fetch(String path) throws IOException {
		// Needs `BaseApplication.onCreate` to have run. The path is appended as given, without URL
		// encoding; for example, the user "" gives "auth?user=&pageIndex=5&orderFrom=3".
		URL url = new URL(BaseApplication.getInstance().getString(R.string.server_url) + path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Each timeout is 10 seconds; expiring raises a `SocketTimeoutException`, which is an
		// `IOException`.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			// `getResponseCode` sends the request; any status but 200, including redirects the
			// connection does not follow, fails.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Disconnects on success and on error alike.
			connection.disconnect();
		}
	}

	/**
	 * 鉴权: 成功发 6 (obj AuthenticationBean, arg1 集数, arg2 方向, data "arg3" 订购来源), 失败发 7.
	 */
	public static void RequestAuthentication(final Handler handler, String user, final int direction,
			final int pageIndex, final int orderFrom) {
		// Uses 7 as the failure code.
		request(handler, "auth?user=" + user + "&pageIndex=" + pageIndex + "&orderFrom=" + orderFrom, 7,
				new Answer() {
					@Override
					public Message parse(String body) throws Exception {
						JSONObject json = new JSONObject(body);
						AuthenticationBean bean = new AuthenticationBean();
						// `resultcode` and `products` are required, and so are all three fields of
						// each product; any missing one turns the answer into 7.
						bean.resultcode = json.getInt("resultcode");
						bean.products = new ArrayList<AuthticationListBean>();
						JSONArray products = json.getJSONArray("products");
						for (int i = 0; i < products.length(); i++) {
							JSONObject p = products.getJSONObject(i);
							AuthticationListBean product = new AuthticationListBean();
							product.productid = p.getString("productid");
							product.productname = p.getString("productname");
							product.productprice = p.getString("productprice");
							bean.products.add(product);
						}
						// `arg1` is the `pageIndex` and `arg2` the direction. The order source
						// goes into the data bundle because only two int args exist.
						Message msg = handler.obtainMessage(6, pageIndex, direction, bean);
						Bundle data = new Bundle();
						data.putInt("arg3", orderFrom);
						msg.setData(data);
						return msg;
					}
				});
	}

	/**
	 * 请求一集的图片, 存入数据库后发 22 (arg1 集数, arg2 方向), 失败发 23.
	 */
	public static void RequestCartoonUrl(final Handler handler, String userId, String type,
			final int direction, final int pageIndex) {
		// Uses 23 as the failure code.
		request(handler, "content?userId=" + userId + "&type=" + type + "&pageIndex=" + pageIndex, 23,
				new Answer() {
					@Override
					public Message parse(String body) throws Exception {
						JSONArray items = new JSONObject(body).getJSONArray("items");
						List<String> urls = new ArrayList<String>();
						for (int i = 0; i < items.length(); i++) {
							// Each item needs `url`, and item order becomes page order: the first
							// item is page 1.
							urls.add(items.getJSONObject(i).getString("url"));
						}
						// Pages are stored before 22 is sent, so the receiver can read them from
						// the database at once. An unknown `pageIndex` gives 23, the same as a
						// network failure.
						if (!DBManager.getInstance(BaseApplication.getInstance()).saveContentImageList(pageIndex, urls)) {
							return handler.obtainMessage(23);
						}
						return handler.obtainMessage(22, pageIndex, direction);
					}
				});
	}
}
