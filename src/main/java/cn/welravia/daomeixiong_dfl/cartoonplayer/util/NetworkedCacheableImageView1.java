package cn.welravia.daomeixiong_dfl.cartoonplayer.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.welravia.lib.bitmapcache.CacheableBitmapDrawable;

/**
 * 推荐图标的网络图片: 结果 (或 null) 交给监听器
 */
public class NetworkedCacheableImageView1 extends ImageView {
	public interface OnImageLoadedListener {
		void onImageLoaded(CacheableBitmapDrawable result);
	}

	public NetworkedCacheableImageView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The flags and the number are taken for the callers' form; the cache keeps the bitmap as decoded. */
	public void loadImage(String url, boolean fullSize, boolean round, final OnImageLoadedListener listener,
			int type) {
		ImageCache.load(getResources(), url, new ImageCache.Callback() {
			@Override
			public void onLoaded(CacheableBitmapDrawable drawable) {
				listener.onImageLoaded(drawable);
			}
		});
	}
}
