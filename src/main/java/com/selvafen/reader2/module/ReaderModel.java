/*
 * Base class for reader modes. Public request methods post messages to a Handler, and
 * handleMessage passes each one to an overridable on* hook, so the hooks run one at a time, in
 * posting order, on the handler's thread. Subclasses queue speech through the VoiceList helpers; a
 * queued null voice calls onCompletion, which reposts as MSG_VOICECOMPLETE, and startTimer posts
 * MSG_TIMEROUT from a Timer thread. Display changes and leaving the mode go to the
 * OnReaderModelListener, and every such call is guarded against a null listener.
 */
package com.selvafen.reader2.module;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Node;
import com.selvafen.reader2.evaluate.result.ReadSentenceResult;
import com.selvafen.reader2.voice.AbsVoicePlay;
import com.selvafen.reader2.voice.PromptVoice;
import com.selvafen.reader2.voice.ReaderVoicePlay;
import com.selvafen.reader2.voice.VoiceList;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ReaderModel implements Handler.Callback, AbsVoicePlay.OnCompletionListener
{
	public static final int MSG_NODEREQUEST = 0x100000;
	public static final int MSG_NEXTREQUEST = 0x100001;
	public static final int MSG_VOICECOMPLETE = 0x100002;
	public static final int MSG_TIMEROUT = 0x100003;
	public static final int MSG_STARTEVALUATE = 0x100004;
	public static final int MSG_STOPEVALUATE = 0x100005;
	public static final int MSG_CANCELEVALUATE = 0x100006;
	public static final int MSG_CREATE = 0x100007;
	public static final int MSG_REPEATE = 0x100008;
	public static final int MSG_COMPARE = 0x100009;
	public static final int MSG_SHOW_NODECONTENT = 0x100020;
	public static final int MSG_NODECHANGE = 0x100021;

	public static final int CHINESE_MODE = 2;
	public static final int ENGLISH_MODE = 1;
	
	/**
	 * Callbacks to the view layer. onModelResult is the exit signal and receives either null or
	 * the node a mode declined.
	 */
	public static interface OnReaderModelListener
	{
		public abstract void onModelResult(Node node);

		public abstract void showNodeContent(Node node, int style);

		public abstract void hideNodeContent();

		public abstract void showNewWordWindow(Node node);

		public abstract void showAuthorWindow(String name);

		public abstract void showEvaluating(String text);

		public abstract void showEvaluatedResult(ReadSentenceResult result);

		public abstract void showEvaluatedError(String desc);

		public abstract void hideEvaluate();
		
		public abstract void onNodeChanged(Node node);
	}

	protected Book book;
	/**
	 * Created with the constructing thread's Looper, so the model has to be built on a thread that
	 * has one; every on* hook then runs on that thread.
	 */
	private Handler handler = new Handler(this);
	private OnReaderModelListener listener;
	/**
	 * At most one timer is pending: startTimer replaces it and stopTimer cancels it.
	 */
	private Timer timer;
	/**
	 * record and playRecord both use this one file in the external cache directory, so each
	 * recording replaces the last.
	 */
	private static final String RECORD_FILENAME = "reader.amr";

	protected Context context;

	public ReaderModel(Context context, Book book, OnReaderModelListener listener)
	{
		this.context = context;
		this.book = book;
		this.listener = listener;
	}

	/**
	 * Posting instead of calling lets a hook request another node without re-entering itself; the
	 * request runs after the current message returns.
	 */
	public void nodeRequest(Node node)
	{
		handler.sendMessage(Message.obtain(handler, MSG_NODEREQUEST, node));
	}

	public void nextNodeRequest(Node node)
	{
		handler.sendMessage(Message.obtain(handler, MSG_NEXTREQUEST, node));
	}

	public final void nextNodeRequest()
	{
		handler.sendMessage(Message.obtain(handler, MSG_NEXTREQUEST, null));
	}

	public final void voiceComplete(int voiceParam)
	{
		handler.sendMessage(Message.obtain(handler, MSG_VOICECOMPLETE, voiceParam, 0));
	}

	public void destory()
	{
	}

	public final void startEvaluation(Node node)
	{
		handler.sendMessage(Message.obtain(handler, MSG_STARTEVALUATE, node));
	}

	public final void stopEvaluation()
	{
		handler.sendMessage(Message.obtain(handler, MSG_STOPEVALUATE));
	}

	public final void cancelEvaluation()
	{
		handler.sendMessage(Message.obtain(handler, MSG_CANCELEVALUATE));
	}

	public final void create()
	{
		handler.sendMessage(Message.obtain(handler, MSG_CREATE, null));
	}

	public final void create(Node node)
	{
		handler.sendMessage(Message.obtain(handler, MSG_CREATE, node));
	}

	public final void repeate()
	{
	}

	public final void compare()
	{
	}

	protected final void showNodeContent(Node node, int style)
	{
		if (listener != null)
		{
			listener.showNodeContent(node, style);
		}
	}

	protected final void hideNodeContent()
	{
		if (listener != null)
		{
			listener.hideNodeContent();
		}
	}

	protected final void nodeChanged(Node node)
	{
		if (listener != null)
		{
			listener.onNodeChanged(node);
		}
	}

	protected void showEvaluating(String text)
	{
		if (listener != null)
			listener.showEvaluating(text);
	}

	protected void showEvaluatedResult(ReadSentenceResult result)
	{
		if (listener != null)
			listener.showEvaluatedResult(result);
	}

	protected void showEvaluatedError(String desc)
	{
		if (listener != null)
			listener.showEvaluatedError(desc);
	}

	protected void hideEvaluate()
	{
		if (listener != null)
			listener.hideEvaluate();
	}

	protected void showAuthorWindow(String name)
	{
		if (listener != null)
			listener.showAuthorWindow(name);
	}

	protected void showNewWordWindow(Node node)
	{
		if (listener != null)
			listener.showNewWordWindow(node);
	}

	/**
	 * delay is in seconds, so 15 gives 15000 ms, and param comes back as onTimer's argument. The
	 * task runs on the Timer's thread and only posts a message, so onTimer still runs on the
	 * handler thread.
	 */
	public final void startTimer(int delay, final int param)
	{
		// Cancelling first keeps an earlier timer from firing after it has been replaced.
		stopTimer();
		timer = new Timer();
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				handler.sendMessage(Message.obtain(handler, MSG_TIMEROUT, param, 0));
			}
		};
		timer.schedule(task, delay * 1000);
	}

	public final void stopTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Tells the listener this mode is done, with no node to pass on.
	 */
	protected final void exitCurrentModel()
	{
		if (listener != null)
		{
			listener.onModelResult(null);
		}
	}

	protected final void exitCurrentModel(Node node)
	{
		if (listener != null)
		{
			listener.onModelResult(node);
		}
	}

	protected void onNodeRequest(Node node)
	{
		
	}

	protected void onNextNodeRequest(Node node)
	{

	}

	protected void onVoiceComplete(int voiceParam)
	{

	}

	protected void onTimer(int timerParam)
	{

	}

	protected void onStartEvaluate(Node node)
	{

	}

	protected void onStopEvaluate()
	{

	}

	protected void onCancelEvaluate()
	{

	}

	/**
	 * Default start: request the given node, or do nothing for null.
	 */
	protected void onCreate(Node node)
	{
		if (node != null)
			nodeRequest(node);
	}

	protected void onRepeate()
	{

	}

	protected void onCompare()
	{

	}

	/**
	 * Message codes without a case here are ignored.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_NODEREQUEST:
			onNodeRequest((Node) msg.obj);
			break;
		case MSG_NEXTREQUEST:
			onNextNodeRequest((Node) msg.obj);
			break;
		case MSG_VOICECOMPLETE:
			onVoiceComplete(msg.arg1);
			break;
		case MSG_TIMEROUT:
			onTimer(msg.arg1);
			break;
		case MSG_STARTEVALUATE:
			onStartEvaluate((Node) msg.obj);
			break;
		case MSG_STOPEVALUATE:
			onStopEvaluate();
			break;
		case MSG_CANCELEVALUATE:
			onCancelEvaluate();
			break;
		case MSG_CREATE:
			onCreate((Node) msg.obj);
			break;
		case MSG_REPEATE:
			onRepeate();
			break;
		case MSG_COMPARE:
			onCompare();
			break;
		}
		return false;
	}

	public void voiceClearAll()
	{
		VoiceList.clearVoiceList();
	}

	/**
	 * position and len locate the clip inside the book's audio, taken from a node's voice address
	 * and length.
	 */
	public void playFile(int position, int len)
	{
		VoiceList.addReaderVoice(book, position, len);
	}

	public void playPage(int page)
	{
		boolean show100 = false;
		boolean show10 = false;
		// Pages 1 to 300 each have a single prompt at 466 + page - 1, so page 1 is prompt 466 and
		// page 300 is prompt 765.
		if (page <= 300)
		{
			playPrompt(466 + page - 1);
		}
		else
		{
			playPrompt(PromptVoice.ID_PAGE_DI);
			// Above 300 the number is spoken by digits between ID_PAGE_DI and ID_PAGE_PAGE; digit
			// prompts are ID_NUM0 + value, with ID_NUM100 after hundreds and ID_NUM10 after tens.
			int value = page / 100;
			if (value > 0)
			{
				playPrompt(PromptVoice.ID_NUM0 + value);
				playPrompt(PromptVoice.ID_NUM100);
				show100 = true;
			}
			// Tens digit: 412 % 100 = 12 and 12 / 10 = 1, so 412 plays ID_NUM0+4, ID_NUM100,
			// ID_NUM0+1, ID_NUM10, ID_NUM0+2.
			value = page % 100;
			value = value / 10;
			if (value > 0)
			{
				playPrompt(PromptVoice.ID_NUM0 + value);
				playPrompt(PromptVoice.ID_NUM10);
				show10 = true;
			}
			// A zero units digit plays nothing, so 420 goes straight from ID_NUM10 to
			// ID_PAGE_PAGE.
			value = page % 10;
			if (value > 0)
			{
				// A zero tens digit after hundreds plays ID_NUM0 (115) before the units, so 305 plays
				// 156, 118, 126, 115, 120, 157; 310 plays no 115.
				if (show100 == true && show10 == false)
				{
					playPrompt(PromptVoice.ID_NUM0);
				}
				playPrompt(PromptVoice.ID_NUM0 + value);
			}
			playPrompt(PromptVoice.ID_PAGE_PAGE);
		}
	}

	public void playPrompt(int index)
	{
		VoiceList.addPromptVoice(context, index);
	}

	/**
	 * A marker with no silence: its completion reports voiceParam once the voices queued before it
	 * have played.
	 */
	protected void playNull(int voiceParam)
	{
		VoiceList.addNullVoice(0, this, voiceParam);
	}

	/**
	 * time is the silence length handed to VoiceList. A null voiceParam queues silence with no
	 * completion callback, while any Integer, 0 included, is unboxed and reported back through
	 * onVoiceComplete.
	 */
	protected void playNull(int time, Integer voiceParam)
	{
		if (voiceParam != null)
			VoiceList.addNullVoice(time, this, voiceParam);
		else
			VoiceList.addNullVoice(time);
	}

	protected void record(int seconds)
	{
		String recordfile = context.getExternalCacheDir().getAbsolutePath() + "/" + RECORD_FILENAME;
		VoiceList.addRecord(recordfile, seconds);
	}

	protected void playRecord()
	{
		String recordfile = context.getExternalCacheDir().getAbsolutePath() + "/" + RECORD_FILENAME;
		VoiceList.addFileVoice(recordfile);
	}

	/**
	 * Opens the clip only to read its length, and returns 0 if opening fails with IOException.
	 */
	protected int getVoiceDuration(int offset, int len)
	{
		int duration = 0;
		try
		{
			ReaderVoicePlay play = new ReaderVoicePlay(book, offset, len);
			duration = play.getDuration();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return duration;
	}

	/**
	 * Receives completions of the null voices queued with this as listener; reposting through
	 * voiceComplete moves the work onto the handler thread.
	 */
	@Override
	public void onCompletion(int param)
	{
		voiceComplete(param);
	}

}
