/*
 * Runs a listening quiz. Each round draws an unasked node at random, speaks its clip and a
 * question, then waits for a tapped node. Voice-completion and timer param codes drive the round:
 * a right tap, a third wrong tap or an unanswered timeout moves on. After five questions, or when
 * no node is left, the mode exits and plays a rating. mStyle holds the answer and Chinese bits
 * that these handlers share.
 */
package com.selvafen.reader2.module;

import android.content.Context;

import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Node;
import com.selvafen.reader2.voice.PromptVoice;

import java.util.Arrays;

public class ReaderSelect extends ReaderModel
{

	private static final int READER_SELECT_NUM = 5;

	private final static int READER_VOICE_PARAM1 = 0x1000;
	private final static int READER_VOICE_PARAM2 = 0x1001;
	private final static int READER_VOICE_PARAM3 = 0x1002;
	private final static int READER_VOICE_PARAM4 = 0x1003;
	private final static int READER_VOICE_PARAM5 = 0x1004;

	private final static int READER_TIMER_PARAM1 = 0x1000;
	private final static int READER_TIMER_PARAM2 = 0x1001;
	private final static int READER_TIMER_PARAM3 = 0x1002;

	/**
	 * One flag per node index; 1 marks a node already drawn, whether or not it became a question.
	 */
	private byte[] pAnswer = null;
	private int mNodeCount = 0;
	private int mStyle = 0; // 0bit:1,答题模式；0bit:0,答案提示模式
	private int mCurrentTimes = 0; // 当前答题次数
	private int mTotal = 0;
	/**
	 * The asked node's English voice address, used as the answer key whichever language was
	 * played.
	 */
	private int mVoiceAddr = 0;
	private int mPlayVoiceAddr = 0;
	private int mPlayVoiceLen = 0;
	private int mCorrectNum = 0;
	
	public ReaderSelect(Context context, Book book, OnReaderModelListener listener)
	{
		super(context, book, listener);
	}

	
	private void setAnswerMode()
	{
		mStyle |= 1;
	}

	private void clrAnswerMode()
	{
		mStyle &= ~1;
	}

	private boolean isAnswerMode()
	{
		return ((mStyle & 1) == 1);
	}

	private void setChineseMode()
	{
		mStyle |= 2;
	}

	private void clrChineseMode()
	{
		mStyle &= ~2;
	}

	private boolean isChineseMode()
	{
		return ((mStyle & 2) == 2);
	}

	private void evaluation()
	{
		voiceClearAll();
		if(mTotal > 0)
		{
			// Integer rating out of 10: 5 of 5 gives 10, 4 of 5 gives 40 / 5 = 8, and 3 of 4 gives
			// 7, which falls to the last prompt.
			int evaluation = mCorrectNum * 10 / mTotal;
			if(evaluation == 10)
			{
				playPrompt(PromptVoice.ID_MATH_GOLDEN);
			}
			else if(evaluation > 8)
			{
				playPrompt(PromptVoice.ID_MATH_SILVER);
			}
			else if(evaluation == 8)
			{
				playPrompt(PromptVoice.ID_MATH_COPPER);
			}
			else
			{
				playPrompt(PromptVoice.ID_CLASS_LESS_80);
			}
		}
		playPrompt(PromptVoice.ID_STUDY_START);
	}
	
	@Override
	protected void onCreate(Node node)
	{
		mNodeCount = book.getNodes().size();
		pAnswer = new byte[mNodeCount];
		// 判断是否存在可选词条
		voiceClearAll();
		// The probe marks drawn nodes in pAnswer, so the array is cleared again before the first
		// real draw.
		if (getNextSelectNode(0x9000, pAnswer) != -1)
		{
			Arrays.fill(pAnswer, (byte) 0);
			playPrompt(PromptVoice.ID_EXERCISE_START);
			// The one-argument playNull queues only a marker: READER_VOICE_PARAM2 comes back when
			// the prompt has played and starts the first question.
			playNull(READER_VOICE_PARAM2);
		}
		else
		{
			playPrompt(PromptVoice.ID_EXERCISE_NO);
			exitCurrentModel();
		}
		super.onCreate(node);
	}

	@Override
	protected void onNodeRequest(Node node)
	{
		// Any tap cancels the pending prompt or timeout timer of the current round.
		stopTimer();
		if (!isAnswerMode())
		{
			int style = node.getClassFlag();
			// Outside answer mode, the node becomes the next question only if it carries one of
			// the 0x9000 flags and passes isCorrectText; otherwise another node is drawn.
			if ((style & 0x9000) == 0)
			{
				nextNodeRequest();
			}
			else
			{
				if (!isCorrectText(node))
					nextNodeRequest();
				else
				{
					mVoiceAddr = node.getEnglishVoiceAddr();
					mCurrentTimes = 0;
					mTotal++;
					// 获取声音地址
					setAnswerMode();
					// The Chinese bit chooses which clip is asked and is flipped below, so the
					// first question plays the English clip, the second the Chinese one, and so
					// on.
					if (!isChineseMode())
					{
						mPlayVoiceAddr = node.getEnglishVoiceAddr();
						mPlayVoiceLen = node.getEnglishVoiceLen();
					}
					else
					{
						mPlayVoiceAddr = node.getChineseVoiceAddr();
						mPlayVoiceLen = node.getChineseVoiceLen();
					}
					voiceClearAll();
					if(mTotal > 1)
						playPrompt(PromptVoice.ID_MATH_DU);
					else
						playPrompt(PromptVoice.ID_CYCLOPEDIC_QUESTION);
					playFile(mPlayVoiceAddr, mPlayVoiceLen);
					if ((style & Node.NODE_STYLE_SPELLREAD) != 0)
					{
						playPrompt(PromptVoice.ID_EXERCISE_WHERE_IS_WORD);
					}
					else
					{
						if (isChineseMode())
						{
							playPrompt(PromptVoice.ID_EXERCISE_HOW_TO_SAY_ENGLISH);
						}
						else
						{
							playPrompt(PromptVoice.ID_EXERCISE_WHERE_IS_IT);
						}
					}
					if (!isChineseMode())
						setChineseMode();
					else
						clrChineseMode();
					playNull(READER_VOICE_PARAM1);
				}
			}
		}
		else
		{
			mCurrentTimes++;
			voiceClearAll();
			// A tap is right when its English voice address matches the question's, so other nodes
			// sharing that clip also count.
			if (node.getEnglishVoiceAddr() == mVoiceAddr)
			{
				mCorrectNum++;
				clrAnswerMode();
				playPrompt(PromptVoice.ID_RIGHT_GOOD);
				playNull(READER_VOICE_PARAM2);
			}
			else
			{
				// On the first miss, the tapped node is spoken, then the wrong prompts and the
				// question again, and the wait restarts through READER_VOICE_PARAM1. The second
				// miss skips the replay of the question. A third miss leaves answer mode and moves
				// on through READER_VOICE_PARAM2.
				if (mCurrentTimes == 1)
				{
					if (node.getEnglishVoiceAddr() != 0)
						playFile(node.getEnglishVoiceAddr(), node.getEnglishVoiceLen());
					else if (node.getChineseVoiceAddr() != 0)
						playFile(node.getChineseVoiceAddr(), node.getChineseVoiceLen());
					playPrompt(PromptVoice.ID_DOT_WRONG);
					playPrompt(PromptVoice.ID_EXERCISE_ANSWER_ERR1);
					playFile(mPlayVoiceAddr, mPlayVoiceLen);
					playNull(READER_VOICE_PARAM1);
				}
				else if (mCurrentTimes == 2)
				{
					if (node.getEnglishVoiceAddr() != 0)
						playFile(node.getEnglishVoiceAddr(), node.getEnglishVoiceLen());
					else if (node.getChineseVoiceAddr() != 0)
						playFile(node.getChineseVoiceAddr(), node.getChineseVoiceLen());
					playPrompt(PromptVoice.ID_EXERCISE_WRONG2);
					playNull(READER_VOICE_PARAM1);
				}
				else
				{
					clrAnswerMode();
					if (node.getEnglishVoiceAddr() != 0)
						playFile(node.getEnglishVoiceAddr(), node.getEnglishVoiceLen());
					else if (node.getChineseVoiceAddr() != 0)
						playFile(node.getChineseVoiceAddr(), node.getChineseVoiceLen());
					if (mCurrentTimes < 5)
						playPrompt(PromptVoice.ID_EXERCISE_WRONG3);
					else
						playPrompt(PromptVoice.ID_CLASS_WRONG);
					playNull(READER_VOICE_PARAM2);
				}
			}
		}
	}

	@Override
	protected void onNextNodeRequest(Node node)
	{
		// mTotal counts questions already asked, so the completion after the fifth question ends
		// the quiz here.
		if(mTotal >=  READER_SELECT_NUM)
		{
			exitCurrentModel();
			evaluation();
		}
		else
		{
		int index = getNextSelectNode(0x9000, pAnswer);
		if (index != -1)
		{
			nodeRequest(book.getNodes().get(index));
		}
		else
		{
			exitCurrentModel();
			evaluation();
		}
		}
	}

	@Override
	protected void onVoiceComplete(int voiceParam)
	{
		// For an unanswered question: PARAM1 waits 15 s, the clip is then replayed (PARAM4),
		// ID_ANSWER1 plays 15 s later (PARAM5), and the question is dropped 10 s after that.
		switch (voiceParam)
		{
		case READER_VOICE_PARAM1:
			startTimer(15, READER_TIMER_PARAM1);
			break;
		case READER_VOICE_PARAM2:
			nextNodeRequest();
			break;
		case READER_VOICE_PARAM3:
			exitCurrentModel();
			break;
		case READER_VOICE_PARAM4:
			startTimer(15, READER_TIMER_PARAM2);
			break;
		case READER_VOICE_PARAM5:
			startTimer(10, READER_TIMER_PARAM3);
		default:
			break;
		}
	}

	@Override
	protected void onTimer(int timerParam)
	{
		switch (timerParam)
		{
		case READER_TIMER_PARAM1:
			voiceClearAll();
			playFile(mPlayVoiceAddr, mPlayVoiceLen);
			playNull(READER_VOICE_PARAM4);
			break;
		case READER_TIMER_PARAM2:
			voiceClearAll();
			playPrompt(PromptVoice.ID_ANSWER1);
			playNull(READER_VOICE_PARAM5);
			break;
		case READER_TIMER_PARAM3:
			// Leaving answer mode first makes the next onNodeRequest treat its node as a new
			// question.
			clrAnswerMode();
			nextNodeRequest();
			break;
		}
	}

	@Override
	public void destory()
	{
		super.destory();
		// Cancels any pending round timer.
		stopTimer();
	}

	// 检查条目是否可以被作为题目
	private boolean isCorrectText(Node node)
	{
		boolean ret = false;
		// 获取英文条目text
		String text = node.getEnglishText();
		text = text.toLowerCase();
		// Case-insensitive: the single letters a to f and the words practice and song are never
		// asked.
		if (text.compareTo("a") != 0 && text.compareTo("b") != 0 && text.compareTo("c") != 0 && text.compareTo("d") != 0
				&& text.compareTo("e") != 0 && text.compareTo("f") != 0)
		{
			// 除去对话引导部分
			if (text.compareTo("practice") != 0 && text.compareTo("song") != 0)
			{
				ret = true;
			}
		}
		return ret;
	}

	// 随机选择对话节点
	private int getNextSelectNode(int style, byte pAnswer[])
	{
		int count;
		int value;
		Node node = null;
		int random;
		// Each pass draws one undrawn index and marks it, so every node is tried at most once. -1
		// comes back once all are marked, and at once for an empty book.
		while (true)
		{
			// 计算已选择的个数
			count = 0;
			for (int i = 0; i < mNodeCount; i++)
			{
				if (pAnswer[i] == 1)
					count++;
			}
			if (count == mNodeCount)// 表明已选择的个数和对话个数相等
				return -1;
			// 随机产生索引
			while (true)
			{
				random = (int) (Math.random() * mNodeCount);
				if (pAnswer[random] == 0)
				{
					pAnswer[random] = 1;
					break;
				}
			}
			// 检查该索引是否可用
			node = book.getNodes().get(random);
			value = node.getClassFlag() & style;
			if (value != 0)
			{
				// 再次检查条目是否可以选择
				if (isCorrectText(node))
					return random;
			}
		}
	}
}
