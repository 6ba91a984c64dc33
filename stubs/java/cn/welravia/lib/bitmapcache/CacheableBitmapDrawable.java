// Stand-in (stubs/) for the maker's library bitmap cache drawable: a BitmapDrawable kept in a cache.
package cn.welravia.lib.bitmapcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class CacheableBitmapDrawable extends BitmapDrawable {
	public CacheableBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}
}
