// Stand-in (stubs/) for the maker's library base activity, which cannot be had: a plain Activity.
package cn.welravia.lib;

import android.app.Activity;

public class BaseActivity extends Activity {
}
