/*
 * Splash screen that opens the reader once the app's data directory exists. If the path from
 * ReaderApplication.getAbsPath is missing, CopyTask copies the data on a pool thread behind a
 * spinner and then launches at once. Otherwise the launch waits 2000 ms. onDestroy sets isDestory,
 * and both launch paths check it, so leaving early stops the launch. The click handler drives an
 * English speech evaluation through mIse with the parameters from setParams.
 */
package com.selvafen.reader2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;

import java.io.File;

public class WelcomeActivity extends MyAutoLayoutActivity implements View.OnClickListener {

	/**
	 * Written in onDestroy and read by the delayed launch and CopyTask, both on the main thread.
	 */
	private boolean isDestory = false;

	private ProgressDialog mProgressDialog = null;

	private SpeechEvaluator mIse;

	/**
	 * 评测监听接口
	 */
	private EvaluatorListener evaluatorListener = new EvaluatorListener() {

		@Override
		public void onResult(EvaluatorResult result, boolean isLast) {
			// Prints the result string only for the last callback.
			if (isLast) {
				String s = result.getResultString();
				System.out.println("" + s);
			}
		}

		@Override
		public void onError(SpeechError error) {
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onEvent(int eventType, int isLast, int arg2, Bundle data) {
		}

		public void onVolumeChanged(int volume, byte[] data) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);

		String path = ReaderApplication.getAbsPath(this);
		File file = new File(path);
		// Whether the data directory exists decides between copying first and a timed splash.
		if (!file.exists()) {
			CopyTask task = new CopyTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			startReader(2000);
		}
	}

	@Override
	protected void onDestroy() {
		isDestory = true;
		dismissProgressDialog();
		super.onDestroy();
	}

	private void populate() {
		int[] btnIds = new int[] { R.id.start, R.id.parse, R.id.stop, R.id.cancel };
		for (int i = 0; i < btnIds.length; i++) {
			View btn = findViewById(btnIds[i]);
			btn.setOnClickListener(this);
		}
	}

	/**
	 * Logs the name column of every row from the schoolbooks provider, then closes the cursor.
	 */
	public void getBooks() {
		Cursor cursor = getContentResolver().query(ReaderProvider.SCHOOLBOOKSURI, null, null,
				null, null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			Log.e("WelcomeActivity", cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
	}

	/**
	 * Finishing here makes onDestroy set isDestory, which cancels a pending launch.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		finish();
	}

	/**
	 * The Handler posts to the thread that creates it, the main thread in both callers. The
	 * incoming path and page are forwarded only when a path was given, with page defaulting to 0.
	 */
	private void startReader(final int delay) {
		Log.e("123456789", "***delay = " + delay);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The user may have left before the delay ran out.
				if (isDestory) {
					return;
				}
				Intent intent = getIntent();
				String path = intent.getStringExtra("path");
				int page = intent.getIntExtra("page", 0);
				Intent readerIntent = new Intent(WelcomeActivity.this, ReaderActivity.class);
				if (path != null) {
					readerIntent.putExtra("path", path);
					readerIntent.putExtra("page", page);
				}
				startActivity(readerIntent);
				WelcomeActivity.this.finish();
			}
		}, delay);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start:
			setParams();
			mIse.startEvaluating("Hello,I am a boy.", null, evaluatorListener);
			break;
		}
	}

	/**
	 * Configures an English read-sentence evaluation whose audio is saved as a wav file in the
	 * external storage root.
	 */
	private void setParams() {
		mIse.setParameter("language", "en_us");
		mIse.setParameter("category", "read_sentence");
		mIse.setParameter("text_encoding", "utf-8");
		mIse.setParameter("vad_bos", "5000");
		mIse.setParameter("vad_eos", "1800");
		mIse.setParameter("speech_timeout", "-1");
		mIse.setParameter("result_level", "complete");
		mIse.setParameter("audio_format", "wav");
		mIse.setParameter("ise_audio_path",
				Environment.getExternalStorageDirectory().getAbsolutePath() + "/ise.wav");
	}

	/**
	 * The dialog is built once and reused. A null or empty message falls back to the loading
	 * string.
	 */
	protected void showProgressDialog(String message) {
		if (null == mProgressDialog) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
		}

		if (!TextUtils.isEmpty(message)) {
			mProgressDialog.setMessage(message);
		} else {
			mProgressDialog.setMessage(getString(R.string.str_isLoading));
		}
		mProgressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * onPreExecute shows the spinner and doInBackground copies the data off the main thread.
	 * onPostExecute hides the spinner and launches with no delay unless the activity is already
	 * gone.
	 */
	class CopyTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			dismissProgressDialog();
			if (!isDestory) {
				startReader(0);
			}

			super.onPostExecute(result);
		};

		@Override
		protected Integer doInBackground(String... params) {
			ReaderApplication.copyData(WelcomeActivity.this);
			return 0;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(null);
			super.onPreExecute();
		}
	}

}
