/*
 * Handles new-word nodes. A one-character word opens the new-word window, while a longer word is
 * shown and spoken, and the completion queued after 5 s of silence hides it again. Nodes without
 * the new-word flag go back through exitCurrentModel(node).
 */
package com.selvafen.reader2.module;

import android.content.Context;

import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Node;

public class ReaderNewWord extends ReaderModel
{
	private final static int READER_VOICE_PARAM1 = 0x1000;
	
	public ReaderNewWord(Context context, Book book, OnReaderModelListener listener)
	{
		super(context, book, listener);
	}

	@Override
	protected void onNodeRequest(Node node)
	{
		int style = node.getClassFlag();
		if ((style & Node.NODE_STYLE_NEWWORD) == 0)
		{
			exitCurrentModel(node);
		}
		else
		{
			String word = node.getChineseText().trim();
			if (word.length() == 1)// 汉字生词显示出来模块
			{
				showNewWordWindow(node);
			}
			else// 多字词语
			{
				voiceClearAll();
				playFile(node.getChineseVoiceAddr(), node.getChineseVoiceLen());
				showNodeContent(node, CHINESE_MODE);
				playNull(5000, READER_VOICE_PARAM1);
			}
		}
	}

	@Override
	protected void onVoiceComplete(int voiceParam)
	{
		hideNodeContent();
	}

}
