/*
 * Requests a slice of recommendations through `BusinessHttpHelper.request`, which this class
 * reaches from the same package. It parses the items into a `RecommendationBean` and sends 14.
 * Failure is also 14, from `obtainMessage` with no `obj`, so the receiver tells the two apart by
 * checking `obj` for null.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.http;

import android.os.Handler;
import android.os.Message;

import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.RecommendationBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.RecommendationListBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 运营接口: 推荐
 */
public class OperateHttpHelper {
	/**
	 * 推荐位 position 的第 offset 条起 count 条: 发 14 (obj RecommendationBean, 失败时为 null).
	 */
	public static void RequestRecommendation(final Handler handler, String position, int offset, int count) {
		BusinessHttpHelper.request(handler, "recommendation?position=" + position + "&offset=" + offset
				+ "&count=" + count, 14, new BusinessHttpHelper.Answer() {
			@Override
			public Message parse(String body) throws Exception {
				// `appname`, `packname`, `url` and `cover` are required for every item; one
				// missing key fails the whole answer.
				JSONArray items = new JSONObject(body).getJSONArray("items");
				RecommendationBean bean = new RecommendationBean();
				bean.items = new ArrayList<RecommendationListBean>();
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					RecommendationListBean r = new RecommendationListBean();
					r.appname = item.getString("appname");
					r.packname = item.getString("packname");
					r.url = item.getString("url");
					r.cover = item.getString("cover");
					// An absent `description` becomes null; `address` is left at 0.
					r.description = item.optString("description", null);
					bean.items.add(r);
				}
				return handler.obtainMessage(14, bean);
			}
		});
	}
}
