/*
 * Shows a full-screen popup with an author's name and description in a WebView and plays the
 * author's audio while it is open. The constructor builds the popup once with empty content, and
 * show fills it for a given name. Both show and dismissal clear the shared voice list, so earlier
 * audio doesn't play alongside or after the author's.
 */
package com.selvafen.reader2.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.selvafen.reader2.R;
import com.selvafen.reader2.data.AuthorInfo;
import com.selvafen.reader2.voice.VoiceList;

public class AuthorWindow {
	private PopupWindow popupWindow = null;
	private Context context;
	private WebView webView;
	
	public AuthorWindow(Activity context) {
		this.context = context;
		LayoutInflater inflater = context.getLayoutInflater();
		View root = inflater.inflate(R.layout.author_popwindow, null, false);
		webView = (WebView)root.findViewById(R.id.author);
		/**webView 布置*/
		String html = buildHtml("", "");					
		webView.loadData(html, "text/html;charset=UTF-8", null);
		
		// The window fills the parent, takes focus and has a transparent background.
		popupWindow = new PopupWindow(root, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popupWindow.setAnimationStyle(R.style.animations_fade);
		popupWindow.setFocusable(true);		
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				/** 清理最后的声音列表 */
				VoiceList.clearVoiceList();
			}
		});
				
	}
	
	public void show(View parent, String name){
		AuthorInfo authorInfo = AuthorInfo.instance();
		// Nothing is shown when there is no AuthorInfo instance or when the name is not found,
		// which gives index -1.
		if( authorInfo == null) return;
		int index = authorInfo.getAuthorIndex(name);
		if( index == -1 ) return;
		String html = buildHtml(name, authorInfo.getAuthorInfo(index));					
		webView.loadDataWithBaseURL("", html, "text/html;charset=UTF-8", null, "");
		
		//清除最后的声音列表
		VoiceList.clearVoiceList();
		authorInfo.playAuthorInfo(index);
		
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
	}
	
	private String buildHtml( String title, String info){
		// Title and info are inserted as they are, between the bold centred heading and the
		// indented paragraph, so any markup they contain is rendered by the WebView.
		String head = "<html>\n<head>\n</head>\n<body style=\"font-size:30px;background:#F2C3C3\">\n"
				+ "\t<div style=\"text-align:center\">\n\t\t<B>";
		//title
		String body = "</B>\n            </div>\n            <div style=\"text-indent:60px\">";
		//info
		String foot = "</div>\n        </body>\n        </html>";
		StringBuilder builder = new StringBuilder();
		builder.append(head);
		builder.append(title);
		builder.append(body);
		builder.append(info);
		builder.append(foot);		
		return builder.toString();		
	}
}
