/*
 * Image view for portrait reading that fetches its bitmap through ImageCache and reports single
 * taps. loadImage shows the drawable only on success but always calls the listener, passing null
 * on failure. Every touch goes to a gesture detector, which forwards confirmed single taps to
 * whatever listener setOnSingleTapListener stored, or drops them when none is set.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.welravia.lib.bitmapcache.CacheableBitmapDrawable;
import cn.welravia.lib.photoview.PhotoViewAttacher;

/**
 * 竖屏阅读的网络图片: 图片到达时显示自己, 单击交给监听器
 */
public class NetworkedCacheableImageView extends ImageView {
	public interface OnImageLoadedListener {
		void onImageLoaded(CacheableBitmapDrawable result);
	}

	private PhotoViewAttacher.OnSingleTapListener mSingleTapListener;
	private final GestureDetector mGestureDetector;

	public NetworkedCacheableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mSingleTapListener != null) {
					mSingleTapListener.onSingleTapConfirmed();
				}
				return true;
			}
		});
	}

	/** fullSize is taken for the callers' form; the cache keeps the bitmap as decoded. */
	public void loadImage(String url, boolean fullSize, final OnImageLoadedListener listener) {
		ImageCache.load(getResources(), url, new ImageCache.Callback() {
			@Override
			public void onLoaded(CacheableBitmapDrawable drawable) {
				// On a null result the view keeps its current drawable and visibility.
				if (drawable != null) {
					setImageDrawable(drawable);
					setVisibility(VISIBLE);
				}
				listener.onImageLoaded(drawable);
			}
		});
	}

	public void setOnSingleTapListener(PhotoViewAttacher.OnSingleTapListener listener) {
		mSingleTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event, ACTION_DOWN included, keeps the rest of each gesture
		// coming to this view, so the detector sees whole tap sequences.
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
