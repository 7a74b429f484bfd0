package com.tencent.android.tpush;

import android.app.Activity;

/**
 * Stand-in for XG push's XGPushActivity (outside library not served by any registry), written from its
 * caller (ActivityLifecycleListener, which only tests for it): an empty Activity, never started here.
 */
public class XGPushActivity extends Activity {
}
