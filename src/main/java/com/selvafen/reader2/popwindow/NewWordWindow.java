/*
 * Shows a full-screen popup that steps through single-character new words taken from a book's
 * flagged nodes, one word at a time. show collects the words through the two getNewWords
 * overloads, starts at the current node's first word and calls loadWord; left and right keys move
 * the shared index and call loadWord again. loadWord shows a remote dictionary page when a network
 * is reported, and otherwise shows the plain word in the TextView. WebView load errors post a
 * message to handler, which switches to that same offline display. Audio is queued through
 * VoiceList only for words that were the sole single-character word of their node, and the queue
 * is cleared when the popup closes.
 */
package com.selvafen.reader2.popwindow;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.selvafen.reader2.R;
import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Node;
import com.selvafen.reader2.voice.VoiceList;
import com.selvafen.service.Account;
import com.selvafen.service.UUIDGenerator;
import com.selvafen.service.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewWordWindow {
	private Context context;
	private PopupWindow popupWindow = null;
	private Book book;
	private TextView textView;
	private WebView webView;
	
	/**
	 * One entry per extracted word: node is the source node, name is the one-character word, and
	 * size is how many words that node yielded, set by getNewWords(Book) after extraction.
	 */
	private class WordInfo {
		public Node node;
		public String name;
		public int size;
	};
	/**
	 * Position in newWords of the word on screen; show resets it and the key handler keeps it
	 * within 0..newWords.size()-1.
	 */
	private int index;
	private ArrayList<WordInfo> newWords;

	/**
	 * Runs on the thread that created this window, after a WebView error callback posts message 0.
	 * It shows the word at the current index in the TextView and blanks and hides the WebView, the
	 * same display loadWord uses when offline.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WordInfo word = newWords.get(index);
			textView.setText(word.name);
			textView.setVisibility(View.VISIBLE);
			
			String html = defaultPage();			
			webView.loadDataWithBaseURL("",html,"text/html;charset=UTF-8",null,"");
			webView.setVisibility(View.GONE);
		}
	};
	
	public NewWordWindow(Activity activity) {
		context = activity;
		
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View viewGroup = layoutInflater.inflate(R.layout.newword_popwindow, null, false);
		textView = (TextView)viewGroup.findViewById(R.id.textView);
		webView = (WebView)viewGroup.findViewById(R.id.author);
		
		String html = defaultPage();			
		// Preloads the blank page so the WebView shows the popup background colour before any word
		// is requested.
		webView.loadDataWithBaseURL("",html,"text/html;charset=UTF-8",null,"");
		
		// Each error callback only logs and posts message 0, so the switch to the offline view
		// happens later in handler, after the callback has returned.
		webView.setWebViewClient(new WebViewClient() {
			@TargetApi(23)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e("NewWordWindow", "onReceivedHttpError:" + error.getErrorCode());   
                handler.sendEmptyMessage(0);
			}

            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Log.e("NewWordWindow", "onReceivedHttpError:" + errorResponse.getStatusCode());   
                handler.sendEmptyMessage(0);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                Log.e("NewWordWindow", "onReceivedHttpAuthRequest");   
                // The parameter named handler shadows the field here, so the outer instance has to
                // be named explicitly.
                NewWordWindow.this.handler.sendEmptyMessage(0);
			}
		});

		
		// A focusable popup that fills the parent receives key events, so the root view's
		// OnKeyListener below can drive navigation; setOutsideTouchable(false) keeps outside
		// touches from closing it.
		popupWindow = new PopupWindow(viewGroup, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.animations_fade);
		popupWindow.setFocusable(true); 
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(false); 
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Stops any queued audio once the window closes, whichever way it was dismissed.
				VoiceList.clearVoiceList();
			}
		});
		
		viewGroup.setFocusable(true); 
		viewGroup.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					webView.dispatchKeyEvent(event);
					
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					webView.dispatchKeyEvent(event);
					
				} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						if (index > 0) {
							index--;
						}
						loadWord();
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						if (index < newWords.size() - 1) {
							index++;
						}
						loadWord();
						return true;
					}
				} else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					// Replays the current word's audio: the queue is cleared and refilled only
					// when its node gave exactly one word.
					WordInfo word = newWords.get(index);
					VoiceList.clearVoiceList();
					if (word.size == 1) {
						VoiceList.addReaderVoice(book, word.node.getChineseVoiceAddr(), word.node.getChineseVoiceLen());
					}
					return true;
				}
				
				return false;
			}
		});
	}
	
	/**
	 * Blank page with the popup's background colour; it is loaded whenever the WebView is hidden
	 * so no stale dictionary page remains.
	 */
	private String defaultPage() {
		String html = "        <html>\n" + 
        "        <head>\n" + 
        "        </head>\n" +  
        "        <body style=\"font-size:30px;background:#F2C3C3\">\n" + 
        "        </body>\n" +
        "        </html>";
		return html;
	}
	
	/**
	 * Builds a page showing the word at the current index in 200px centred text on the same
	 * background.
	 */
	private String defaultWordPage() {
		WordInfo word = newWords.get(index);
		String html = "        <html>\n" + 
        "        <head>\n" + 
        "        </head>\n" +  
        "        <body style=\"font-size:200px;text-align:center;background:#F2C3C3\">\n" + 
        word.name + 
        "        </body>\n" +
        "        </html>";
		return html;
	}
	
	/**
	 * index falls back to 0 when current is not found among the words; the match is by reference,
	 * not by equals. With no flagged words, newWords is empty and newWords.get(0) in loadWord
	 * throws IndexOutOfBoundsException.
	 */
	public void show(View parent, Book book, Node current) {
		this.book = book;
		
		index = 0;
		
		getNewWords(book);
		for(int i=0;i<newWords.size();i++) {
			WordInfo word = newWords.get(i);
			if (word.node == current) {
				index = i;
				break;
			}
		}
		loadWord();
		
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
	}
	
	/**
	 * Online, the TextView is hidden and the WebView loads a URL whose query carries the account
	 * token, a fresh nonce from UUIDGenerator and the signature Utils.getSignature makes from
	 * those two. Offline it matches handler's fallback. In both cases the audio queue is reset and
	 * refilled only when size is 1.
	 */
	private void loadWord() {
		WordInfo word = newWords.get(index);

		if (checkNetwork()) {
			textView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			
			String token = Account.token;
			String nonc = UUIDGenerator.generator();
			String signature = Utils.getSignature(token, nonc);
			final String url = "https://www.dictionary.example/words/" + word.name + ".html?token=" + token + "&nonc=" + nonc + "&signature=" + signature;

			webView.loadUrl(url);
			
		} else {
			textView.setText(word.name);
			textView.setVisibility(View.VISIBLE);
			
			String html = defaultPage();			
			webView.loadDataWithBaseURL("",html,"text/html;charset=UTF-8",null,"");
			webView.setVisibility(View.GONE);
		}
		
		VoiceList.clearVoiceList();
		if (word.size == 1) {
			VoiceList.addReaderVoice(book, word.node.getChineseVoiceAddr(), word.node.getChineseVoiceLen());
		}
	}
	
	/**
	 * Rebuilds newWords from scratch in node order. Every word from one node gets size equal to
	 * that node's word count. For example, a flagged node with text "a b" yields two entries, each
	 * with size 2, so neither gets audio.
	 */
	private void getNewWords(Book book) {
		newWords = new ArrayList<WordInfo>();
		List<Node> nodes = book.getNodes();
		for(Node node : nodes) {
			// only nodes carrying the new-word class flag
			if ((node.getClassFlag() & Node.NODE_STYLE_NEWWORD) != 0) {
				ArrayList<WordInfo> words = getNewWords(node);
				for(WordInfo word : words) {
					word.size = words.size();
					newWords.add(word);
				}
			}
		}
	}

	/**
	 * Splits the Chinese text on spaces, CR and LF and keeps only tokens exactly one char long;
	 * for example, "书 好书 本" gives 书 and 本. The first inner loop skips runs of separators, so they
	 * never produce tokens. The second advances begin together with i, leaving begin on the
	 * separator or at the end. A trailing separator yields one empty token, which is dropped.
	 */
	private ArrayList<WordInfo> getNewWords(Node node) {
		String word;
		String text = node.getChineseText();
		ArrayList<WordInfo> words = new ArrayList<WordInfo>();
		
		for(int begin=0;begin<text.length();) {
			char ch;
			for(;begin<text.length();begin++) {
				ch = text.charAt(begin);
				if (ch != ' ' && ch != '\r' && ch != '\n') {
					break;
				}
			}
			word = new String();
			for(int i=begin;i<text.length();i++,begin++) {
				ch = text.charAt(i);
				if (ch == ' ' || ch == '\r' || ch == '\n') {
					break;
				}
				word += ch;
			}
			if (word.length() == 1) {
				WordInfo wordInfo = new WordInfo();
				wordInfo.name = word;
				wordInfo.node = node;
				words.add(wordInfo);
			}
			if (begin == text.length()) {
				break;
			}
		}
		
		return words;
	}

	/**
	 * Returns true whenever an active NetworkInfo is reported.
	 */
	private boolean checkNetwork() {
		NetworkInfo netInfo = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Any failure here leaves netInfo null and counts as offline; an active network is
			// not checked for connectivity.
			netInfo = cm.getActiveNetworkInfo();
		} catch (Exception e) {
		}
		
		if (netInfo != null) {
			return true;
		}
		return false;
	}
}
