/*
 * Keeps process-wide state for the app: the one running instance, the screen height and the shared
 * collections that other code reads and changes through the getters. `onCreate` fills `instance`
 * and `mScreenHeight`. Until then, `getInstance` returns null, and so would
 * `BusinessHttpHelper.fetch`, which builds its URL from it. `Behavior.setRequest` appends to the
 * behaviour list.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer;

import android.app.Application;

import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.BehaviourBean;
import cn.welravia.daomeixiong_dfl.cartoonplayer.bean.ContentImageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {
	/**
	 * Set only in `onCreate`, so it is null before the application object has been created.
	 */
	private static BaseApplication instance;
	/** 屏幕高度 (像素) */
	public int mScreenHeight;
	private int pageIndex;
	private List<ContentImageBean> imgeUrlList;
	private List<ContentImageBean> contentImageBeanList;
	/**
	 * Created with the object, and each getter returns the live collection, so every change a
	 * caller makes is seen by every other reader.
	 */
	private final Map<Integer, Integer> chapterMap = new HashMap<Integer, Integer>();
	private final List<BehaviourBean> behaviourList = new ArrayList<BehaviourBean>();

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Read once at startup; nothing in this class updates it later.
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public List<ContentImageBean> getImgeUrlList() {
		return imgeUrlList;
	}

	public void setImgeUrlList(List<ContentImageBean> imgeUrlList) {
		this.imgeUrlList = imgeUrlList;
	}

	public void setContentImageBeanList(List<ContentImageBean> list) {
		this.contentImageBeanList = list;
	}

	public Map<Integer, Integer> getChapterMap() {
		return chapterMap;
	}

	public List<BehaviourBean> getBehaviourList() {
		return behaviourList;
	}
}
