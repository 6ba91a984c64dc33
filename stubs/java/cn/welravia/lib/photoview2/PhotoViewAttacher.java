// Stand-in (stubs/) for the maker's library photoview2: only the tap listeners the readers set.
package cn.welravia.lib.photoview2;

public class PhotoViewAttacher {
	public interface OnSingleTapListener {
		void onSingleTapConfirmed();
	}

	public interface OnDoubleTapListener {
		void onDoubleTap(float x, float y);
	}
}
