// Stand-in (stubs/) for the maker's library TextViewEllipse: a TextView that ellipsizes at its end.
package cn.welravia.lib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewEllipse extends TextView {
	public TextViewEllipse(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
