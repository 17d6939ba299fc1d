/*
 * Empty subclass of the JPush InstrumentedActivity that adds no members of its own.
 */
package cn.melrerix.app.activity.base;

import cn.jpush.android.api.InstrumentedActivity;

public class BaseJPushActivity extends InstrumentedActivity {

}
