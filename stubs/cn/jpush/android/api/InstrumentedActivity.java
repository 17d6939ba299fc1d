// Stand-in for the JPush client SDK's cn.jpush.android.api.InstrumentedActivity (not served
// here): a plain Activity.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
