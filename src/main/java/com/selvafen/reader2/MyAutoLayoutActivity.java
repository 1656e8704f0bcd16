package com.selvafen.reader2;

import com.zhy.autolayout.AutoLayoutActivity;

/**
 * Base of the app's screens: they lay out through AutoLayout.
 */
public class MyAutoLayoutActivity extends AutoLayoutActivity
{
}
