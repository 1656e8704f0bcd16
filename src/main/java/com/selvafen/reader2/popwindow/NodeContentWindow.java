/*
 * Shows a small non-focusable popup with a node's English or Chinese text, placed beside the
 * node's on-screen rectangle. The PopupWindow is rebuilt on every show so its size fits the new
 * text. It is set to null whenever it is dismissed, whether by show, by hide, or by any touch or
 * key on its content.
 */
package com.selvafen.reader2.popwindow;

import android.app.Activity;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvafen.reader2.R;
import com.selvafen.reader2.data.Node;
import com.selvafen.reader2.module.ReaderModel;

public class NodeContentWindow {
	private View viewGroup;
	private PopupWindow popupWindow = null;
	private TextView textView;
	
	public NodeContentWindow(Activity activity) {
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		viewGroup = layoutInflater.inflate(R.layout.nodecontent_popwindow, null, false);
		textView = (TextView)viewGroup.findViewById(R.id.textView);
		
		initPopupWindow();
	}
	
	/**
	 * Measuring with UNSPECIFIED gives the content's natural size, which becomes the popup's fixed
	 * size, so textView must already hold the new text; show sets the text before calling this.
	 */
	private void initPopupWindow() {
		viewGroup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		popupWindow = new PopupWindow(viewGroup, viewGroup.getMeasuredWidth(), viewGroup.getMeasuredHeight(), true);
		popupWindow.setAnimationStyle(R.style.animations_fade);
		popupWindow.setFocusable(false); 
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		// Any touch or key on the content dismisses the popup; both listeners return false, so the
		// event is not consumed.
		viewGroup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		viewGroup.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
	}
	
	/**
	 * Centres the popup below the rectangle. If its bottom would come within 20 px of the parent's
	 * bottom, it goes above when there is room, otherwise to the left, otherwise to the right,
	 * vertically centred in the last two cases. Example: rect top 500, height 40, popup 200 tall,
	 * parent 720 gives posY 540; 740 >= 700 and 500 > 200, so posY becomes 300.
	 */
	public void show(View parent, RectF rect, Node node, int language) {
		String content;
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (language == ReaderModel.ENGLISH_MODE) {
			content = node.getEnglishText();
		} else {
			content = node.getChineseText();
		}
		// An empty text returns after the earlier popup has already been dismissed, so nothing is
		// shown.
		if (content.isEmpty()) {
			return;
		}
		
		textView.setText(content);
		initPopupWindow();
		
		int posX = (int)(rect.left+rect.width()/2-popupWindow.getWidth()/2);
		int posY = (int)(rect.top+rect.height());
		if (posY+popupWindow.getHeight() >= parent.getHeight() - 20) {
			if (rect.top > popupWindow.getHeight()) {
				posY = (int)(rect.top-popupWindow.getHeight());
			} else if (rect.left > popupWindow.getWidth()) {
				posX = (int)(rect.left-popupWindow.getWidth());
				posY = (int)(rect.top+rect.height()/2-popupWindow.getHeight()/2);				
			} else {
				posX = (int)rect.right;
				posY = (int)(rect.top+rect.height()/2-popupWindow.getHeight()/2);				
			}
		}
		
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, parent.getLeft()+posX, parent.getTop()+posY);
	}
	
	/**
	 * Does nothing when no popup is showing.
	 */
	public void hide() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
