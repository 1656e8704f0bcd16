/*
 * Hosts the book reader. Each onStart builds a fresh ReaderWrapper, opens the book path given in
 * the intent (or the application default) at the page saved in the "books" preferences, and shows
 * either the English or the other button set. Input switches between two modes. Study mode enables
 * the reader view and sends keys to the wrapper. Function mode disables the reader view and lets
 * up/down cycle focus through the buttons. A bound download service fetches the author info file
 * when the cached copy is missing or the wrong size. A media-eject receiver closes the reader when
 * the book file is gone, and onPause stores the current page.
 */
package com.selvafen.reader2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.selvafen.reader2.data.AuthorInfo;
import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.popwindow.DirectoryWindow;
import com.selvafen.reader2.view.PagesLayout;
import com.selvafen.service.IDownload;
import com.selvafen.service.IOnDownloadListener;

import java.io.File;

public class ReaderActivity extends MyAutoLayoutActivity implements View.OnClickListener, PopupWindow.OnDismissListener, View.OnTouchListener
{
	private static final String WEB_ADDRESS = "http://www.reader-home.example/";
	
	/**
	 * Counts back presses made in study mode; twiceFinish resets it to 0 ten seconds after the
	 * first press.
	 */
	private int backTimes = 0;
	private ReaderWrapper wrapper;
	private DirectoryWindow directoryWindow;
	
	/**
	 * Tracks whether the record key has started an evaluation, so the next press stops it instead.
	 */
	private boolean recording;
	private PagesLayout readerView;
	private ImageView qrcodeView;
	
	private View backgroundView;
	private View[] buttons;
	
	/**
	 * Set in onDestroy so the QR code task does not set its bitmap after the activity is
	 * destroyed.
	 */
	private boolean isDestory;
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// On eject the book file is checked; the reader finishes only when that file no longer
			// exists.
			if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
				String path = wrapper.getBook().getFilename();
				if (path != null) {
					File file = new File(path);
					if (!file.exists()) {
						Toast.makeText(ReaderActivity.this, "课件被移除", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}
		}
	};
	
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			IDownload download = IDownload.Stub.asInterface(service);
	        final String path = getExternalCacheDir().getAbsolutePath() + "/AuthorInfo.bin";
	        File file = new File(path);
	        // A cached file is reused only when its length equals AuthorInfo.FILELENGTH. Otherwise
	        // the service downloads to the same path, and AuthorInfo is built in onFinish.
	        if (file.exists() && file.length() == AuthorInfo.FILELENGTH) {
				Log.e("Reader", "AuthorInfo.instance");
	        	AuthorInfo.newInstance(ReaderActivity.this);
	        } else {
	        	try {
					download.download(path, "http://www.reader-home.example/download/点读机/AuthorInfo.bin", new IOnDownloadListener.Stub() {
						@Override
						public void onStart() throws RemoteException {
						}

						@Override
						public void progress(long postion, long length) throws RemoteException {
						}

						@Override
						public void onFinish() throws RemoteException {
				        	AuthorInfo.newInstance(ReaderActivity.this);
						}

						@Override
						public void onException() throws RemoteException {
						}
		        	});
					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
	        }
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as the reader window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.reader_acitvity);
		
		IntentFilter intentFilter = new IntentFilter();
		// Media broadcasts carry a file: data URI, and a filter with no data scheme would not
		// match them.
		intentFilter.addDataScheme("file");
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		registerReceiver(broadcastReceiver, intentFilter);
		
		bindDownload();
		qrcodeView = (ImageView) findViewById(R.id.iv_qrcode);
		CreateQrcodeTask cqt = new CreateQrcodeTask();
		// Builds the QR bitmap on the thread pool instead of the main thread.
		cqt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	protected void onStart() {
		super.onStart();
		// A restart replaces the wrapper, so the last one's book is released first.
		if (wrapper != null) {
			wrapper.destory();
		}
		wrapper = new ReaderWrapper(this);
		openBook(getIntent());
	}
	
	protected void onResume() {
		super.onResume();
		// The wrapper always exists here, because onStart creates it before every onResume.
		wrapper.resume();
	}
	
	protected void onPause() {
		// The wrapper is paused first, then the current page is written under the book's file name
		// so the next openBook resumes there.
		wrapper.pause();
		savePage();
		super.onPause();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Marks destruction before teardown so the pending QR task skips its view update.
		isDestory = true;
		wrapper.destory();
		wrapper = null;
		unregisterReceiver(broadcastReceiver);
		unbindService(connection);
	}
	
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Leaving through the home key finishes the reader, so returning starts a new session
		// through onCreate.
		finish();
	}
	
	private void bindDownload() {
		Intent service = new Intent("com.selvafen.service.DownloadService");
        // Setting the package makes the action intent explicit, which bindService requires on
        // newer Android versions.
        service.setPackage("com.selvafen.service");
        bindService(service, connection, BIND_AUTO_CREATE);
	}
	
	private void openBook(Intent intent) {
		// The "path" extra wins; the application's path is only the fallback. With no path at all,
		// a toast is shown and the activity finishes.
		String path = intent.getStringExtra("path");
		if (path == null) {
			path = ReaderApplication.getAbsPath(this);
		}
		
		if (path != null) {
			try {
				// getPage gives 0 when this path has no saved page.
				int page = getPage(path);
				wrapper.setBook(path, page);
				// Created after setBook so the directory window sees the wrapper with the book
				// already loaded.
				directoryWindow = new DirectoryWindow(this, wrapper);
				populate(wrapper.getBook());
				setStudyMode();
			}catch (Exception e) {
				// Any failure while loading the book shows a toast and finishes, instead of
				// leaving an empty reader.
				e.printStackTrace();
				Toast.makeText(this, "课本文件错误", Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			Toast.makeText(this, "没有课本文件", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	private void populate(Book book) {
		int[] buttonIDs = null;
		// English books get five buttons and other books four. In both sets index 1 is the
		// next-page button, which setFunctionMode focuses.
		if (book.getType() == Book.BOOK_TYPE_ENGLISH) {
			buttonIDs = new int[] {R.id.english_prev_page, R.id.english_next_page, R.id.english_teach, R.id.english_select, R.id.english_directory};
			findViewById(R.id.chinese_layout).setVisibility(View.GONE);
			findViewById(R.id.other_layout).setVisibility(View.GONE);
		} else {
			buttonIDs = new int[] {R.id.prev_page, R.id.next_page, R.id.teach, R.id.directory};
			findViewById(R.id.chinese_layout).setVisibility(View.GONE);
			findViewById(R.id.english_layout).setVisibility(View.GONE);
		}
		buttons = new View[buttonIDs.length];
		for (int i=0; i<buttonIDs.length; i++) {
			View button = findViewById(buttonIDs[i]);
			button.setOnClickListener(this);
			button.setOnTouchListener(this);
			buttons[i] = button;
		}
		backgroundView = findViewById(R.id.background);
		
		readerView = (PagesLayout) findViewById(R.id.pagesLayout);
		// Touching the page in function mode returns to study mode. Returning false lets the page
		// view still handle the touch.
		readerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isStudyMode())
					setStudyMode();
				return false;
			}
		});
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean processed = false;
		int code = event.getKeyCode();
		
		// Only key-down events are handled; key-up and unhandled keys go to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (code == KeyEvent.KEYCODE_DPAD_UP) {
				if (isStudyMode()) {
					// In study mode the wrapper gets the arrow key first. If it does not use the
					// key, the activity switches to function mode.
					if (!wrapper.dispatchKeyEvent(code)) {
						setFunctionMode();
					}
				} else {
					int focused = getFunctionFocused();
					int selected;
					// Moving up from the first button wraps to the last: with 4 buttons, focus 0
					// moves to 3.
					if (focused - 1 < 0) {
						selected = buttons.length - 1;
					} else {
						selected = focused - 1;
					}
					selectButton(focused, selected);
				}
				processed = true;
			} else if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (isStudyMode()) {
					if (!wrapper.dispatchKeyEvent(code)) {
						setFunctionMode();
					}
				} else {
					int focused = getFunctionFocused();
					// Moving down wraps by modulo: with 4 buttons, focus 3 gives (3+1)%4 = 0.
					int selected = (focused+1) % buttons.length;
					selectButton(focused, selected);
				}
				processed = true;
			} else if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (isStudyMode()) {
					if (!wrapper.dispatchKeyEvent(code)) {
						setFunctionMode();
					}
				} else {
					// Left or right in function mode returns to study mode only when
					// wrapper.enable() allows it.
					if (wrapper.enable()) {
						setStudyMode();
					}
				}
				processed = true;
			} else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (isStudyMode()) {
					if (!wrapper.dispatchKeyEvent(code)) {
						setFunctionMode();
					}
				} else {
					if (wrapper.enable()) {
						setStudyMode();
					}
				}
				processed = true;
			} else if (code == KeyEvent.KEYCODE_MENU) {
				if (isStudyMode()) {
					setFunctionMode();
				} else {
					setStudyMode();
				}
				processed = true;
			} else if (code == KeyEvent.KEYCODE_BACK) {
				// Back (and Escape below) first leaves function mode. Only in study mode does it
				// count toward exiting.
				if (!isStudyMode()) {
					setStudyMode();
				} else {
					twiceFinish();
				}
				processed = true;
			} else if (code == KeyEvent.KEYCODE_ESCAPE) {
				if (!isStudyMode()) {
					setStudyMode();
				} else {
					twiceFinish();
				}
				processed = true;
			} else if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER) {
				// Center and Enter are consumed only in study mode. In function mode they fall
				// through to the default dispatch, where the focused button receives them.
				if (isStudyMode()) {
					wrapper.dispatchKeyEvent(code);
					processed = true;
				}
			} else if (code == KeyEvent.KEYCODE_MEDIA_RECORD && isStudyMode()) {
				// The record key toggles between starting and stopping an evaluation, and only
				// works in study mode.
				if (!isRecording()) {
					wrapper.startEvaluate();
					setRecording();
				} else {
					wrapper.stopEvaluate();
					clrRecording();
				}
				processed = true;
			}
		}
		
		if (!processed) {
			return super.dispatchKeyEvent(event);
		} else {
			return true;
		}
	}
	
	/**
	 * The first press shows a toast and schedules a reset after 10000 ms. A second press before
	 * the reset finishes the activity. Presses at 0 s and 4 s exit; presses at 0 s and 11 s only
	 * toast twice.
	 */
	private void twiceFinish() {
		backTimes++;
		if (backTimes < 2) {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					backTimes = 0;
				}
			}, 10000);
		} else {
			finish();
		}
	}
	
	private boolean isStudyMode() {
		// The mode is read from the reader view's disable flag rather than kept in a field of its
		// own.
		return !readerView.isDisable();
	}

	private void setStudyMode() {
		// Re-enables the reader view and takes focus. All buttons are disabled and deselected, so
		// key focus stays on the page.
		readerView.setDisable(false);
		readerView.requestFocus();
		for (View b : buttons) {
			b.setEnabled(false);
			b.setSelected(false);
			b.clearFocus();
		}
	}
	
	private void setFunctionMode() {
		// Disables the reader view and makes every button enabled and focusable, then focuses and
		// selects index 1 as the start of up/down navigation.
		readerView.setDisable(true);
		readerView.clearFocus();
		for (View b : buttons) {
			b.setEnabled(true);
			b.setFocusable(true);
			b.setFocusableInTouchMode(true);
		}
		buttons[1].setFocusable(true);
		buttons[1].requestFocus();
		buttons[1].setSelected(true);
	}
	
	/**
	 * Returns the index of the button that holds focus, or -1 when none does.
	 */
	private int getFunctionFocused() {
		int i;
		for (i=0; i<buttons.length; i++) {
			if (buttons[i].isFocused()) {
				return i;
			}
		}
		return -1;
	}
	
	private void selectButton(int focused, int selected) {
		// The old button loses selection and focus before the new one gains them, so only one
		// button appears selected.
		buttons[focused].setSelected(false);
		buttons[focused].clearFocus();
		buttons[selected].requestFocus();
		buttons[selected].setSelected(true);
	}
	
	/**
	 * Reached from a normal click and also from onTouch on ACTION_UP.
	 */
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.english_prev_page:
		case R.id.chinese_prev_page:
		case R.id.prev_page: // prev page.
			wrapper.prevPage();
			break;
		case R.id.english_next_page:
		case R.id.chinese_next_page:
		case R.id.next_page: // next page.
			wrapper.nextPage();
			break;
		case R.id.english_teach:
		case R.id.chinese_teach:
		case R.id.teach:
			setStudyMode();
			// Teach restarts from node 0 and flips the book's Chinese mode each time before
			// entering teach mode.
			wrapper.getBook().setStartNode(0);
			boolean chinese = wrapper.getBook().isChineseMode();
			wrapper.getBook().setChineseMode(!chinese);
			wrapper.setReaderModel(ReaderWrapper.READER_MODE_TEACH);
			break;
		case R.id.english_select:
			setStudyMode();
			wrapper.setReaderModel(ReaderWrapper.READER_MODE_SELECT);
			break;
		case R.id.english_directory:
		case R.id.chinese_directory:
		case R.id.directory: // directory.
			setStudyMode();
			// The wrapper is paused while the directory window is shown; onDismiss here resumes
			// it.
			wrapper.pause();
			directoryWindow.show(backgroundView);
			break;
		case R.id.chinese_author:
			setStudyMode();
			wrapper.setReaderModel(ReaderWrapper.READER_MODE_AUTHOR);
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for every event means this method alone decides clicks. The click fires
		// on ACTION_UP, and other events such as cancel only clear the pressed state.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Clears every button's selection so only the touched button shows as selected.
			for (View b : buttons) {
				b.setSelected(false);
			}
			v.setPressed(true);
			v.setSelected(true);
		}
		else {
			v.setPressed(false);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				onClick(v);
			}
		}
		return true;
	}
	
	private void savePage(String path, int page) {
		// Pages are stored in the "books" preferences with the full file path as key; commit
		// writes synchronously.
		SharedPreferences share = getSharedPreferences("books", MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt(path, page);
		editor.commit();
	}
	
	private void savePage() {
		Book book = wrapper.getBook();
		if (book != null) {
			savePage(book.getFilename(), book.getCurrPage());
		}
	}
	
	@SuppressWarnings("unused")
	private void saveCurrentBook() {
		Book book = wrapper.getBook();
		if (book != null) {
			SharedPreferences share = getSharedPreferences("books", MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("currentBook", book.getFilename());
			editor.commit();
		}
	}
	
	private int getPage(String path) {
		SharedPreferences share = getSharedPreferences("books", MODE_PRIVATE);
		// Defaults to 0 here, while ReaderProvider reads the same key with -1 meaning no page is
		// saved.
		return share.getInt(path, 0);
	}
	
	@SuppressWarnings("unused")
	private String getCurrentBook() {
		SharedPreferences share = getSharedPreferences("books", MODE_PRIVATE);
		return share.getString("currentBook", null);
	}

	@Override
	public void onDismiss() {
		wrapper.resume();
	}
	
	private void setRecording() {
		recording = true;
	}
	
	private void clrRecording() {
		recording = false;
	}
	
	private boolean isRecording() {
		return recording;
	}
	
	class CreateQrcodeTask extends AsyncTask<String, Void, Bitmap>
	{
		@Override
		protected Bitmap doInBackground(String... params) {
			// Encodes WEB_ADDRESS as a 150 by 150 bitmap.
			return ReaderApplication.createQRCode(WEB_ADDRESS, 150, 150, null);
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			if (!isDestory)
				qrcodeView.setImageBitmap(result);
			super.onPostExecute(result);
		}
	}
}
