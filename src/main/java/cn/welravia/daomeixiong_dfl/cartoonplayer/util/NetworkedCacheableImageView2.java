/*
 * Image view for landscape reading that fetches through ImageCache and leaves showing the result
 * to its listener, passing the bitmap's pixel size along. Touches go to a gesture detector. A
 * confirmed single tap goes to one listener, and a double tap, with its coordinates in the view,
 * goes to another. Either listener may be unset.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.welravia.lib.bitmapcache.CacheableBitmapDrawable;
import cn.welravia.lib.photoview2.PhotoViewAttacher;

/**
 * 横屏阅读的网络图片: 结果和图片的宽高交给监听器, 单击和双击交给各自的监听器
 */
public class NetworkedCacheableImageView2 extends ImageView {
	public interface OnImageLoadedListener {
		void onImageLoaded(CacheableBitmapDrawable result, float width, float height);
	}

	private PhotoViewAttacher.OnSingleTapListener mSingleTapListener;
	private PhotoViewAttacher.OnDoubleTapListener mDoubleTapListener;
	private final GestureDetector mGestureDetector;

	public NetworkedCacheableImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mSingleTapListener != null) {
					mSingleTapListener.onSingleTapConfirmed();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mDoubleTapListener != null) {
					mDoubleTapListener.onDoubleTap(e.getX(), e.getY());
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
				// A failure reports 0 by 0, and a success reports the decoded size, e.g. 600 and
				// 900 for a 600×900 bitmap. In both cases the view itself is left unchanged.
				if (drawable == null) {
					listener.onImageLoaded(null, 0, 0);
				} else {
					listener.onImageLoaded(drawable, drawable.getBitmap().getWidth(),
							drawable.getBitmap().getHeight());
				}
			}
		});
	}

	public void setOnSingleTapListener(PhotoViewAttacher.OnSingleTapListener listener) {
		mSingleTapListener = listener;
	}

	public void setOnDoubleTapListener(PhotoViewAttacher.OnDoubleTapListener listener) {
		mDoubleTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every event keeps each gesture's later events coming to this view.
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
