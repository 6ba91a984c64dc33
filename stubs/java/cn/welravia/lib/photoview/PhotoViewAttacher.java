// Stand-in (stubs/) for the maker's library photoview: only the tap listener the readers set.
package cn.welravia.lib.photoview;

public class PhotoViewAttacher {
	public interface OnSingleTapListener {
		void onSingleTapConfirmed();
	}
}
