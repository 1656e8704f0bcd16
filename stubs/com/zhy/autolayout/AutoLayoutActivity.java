/*
 * Stand-in for AutoLayout's AutoLayoutActivity (com.zhy.autolayout, not served by any registry).
 * The library scales px sizes from a design size; this stand-in lays views out as written.
 */
package com.zhy.autolayout;

import android.app.Activity;

public class AutoLayoutActivity extends Activity {
}
