/*
 * Declares an activity whose only work is to show the directory popup layout as its content view.
 */
package com.selvafen.reader2;

import android.app.Activity;
import android.os.Bundle;

public class DirectoryActivity extends Activity
{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directory_popupwindow);
	}
}
