/*
 * Handles book nodes flagged as author entries. A request either opens an author window for a name
 * that AuthorInfo knows, or shows and speaks the node's Chinese content, which onVoiceComplete
 * hides once playback and a trailing silence end. Non-author nodes are handed back through
 * exitCurrentModel(node).
 */
package com.selvafen.reader2.module;

import android.content.Context;
import android.util.Log;

import com.selvafen.reader2.data.AuthorInfo;
import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Node;
import com.selvafen.reader2.voice.PromptVoice;

public class ReaderAuthor extends ReaderModel
{

	public ReaderAuthor(Context context, Book book, OnReaderModelListener listener)
	{
		super(context, book, listener);
	}

	@Override
	protected void onCreate(Node node)
	{
		// Without a starting node, the first author-flagged node in book order is requested. A
		// book with none plays two prompts and leaves the model.
		if (node == null)
		{
			Node dest = null;
			for (int i = 0; i < book.getNodes().size(); i++)
			{
				Node candidate = book.getNodes().get(i);
				if ((candidate.getClassFlag() & Node.NODE_STYLE_AUTHOR) != 0)
				{
					dest = candidate;
					break;
				}
			}
			if (dest != null)
				nodeRequest(dest);
			else
			{
				voiceClearAll();
				playPrompt(PromptVoice.ID_DOT_NOT);
				playPrompt(PromptVoice.ID_STUDY_START);
				exitCurrentModel();
			}
		}
		else
			nodeRequest(node);
	}

	@Override
	protected void onNodeRequest(Node node)
	{
		int style = node.getClassFlag();
		if ((style & Node.NODE_STYLE_AUTHOR) == 0)
		{
			exitCurrentModel(node);
		}
		else
		{
			String text = node.getChineseText();
			Log.e("reader", text);
			// The name is the part after the last space, then after the last ASCII closing
			// bracket, then after the last full-width one, so "Title（Era）Name" reduces to "Name".
			int index = text.lastIndexOf(" ");
			if (index != -1)
				text = text.substring(index + 1);
			// 去除括号
			index = text.lastIndexOf(")");
			if (index != -1)
				text = text.substring(index + 1);
			index = text.lastIndexOf("）");
			if (index != -1)
				text = text.substring(index + 1);
			// 检查是否存在该词条
			boolean ret = false;
			AuthorInfo info = AuthorInfo.instance();
			if (info != null)
			{
				if (info.getAuthorIndex(text) != -1)
					ret = true;
			}
			if (ret)
			{
				showAuthorWindow(text);
			}
			else
			{
				showNodeContent(node, CHINESE_MODE);
				voiceClearAll();
				playFile(node.getChineseVoiceAddr(), node.getChineseVoiceLen());
				// After 5 s of silence its completion hides the shown content.
				playNull(5000, 0);
			}
		}
	}

	@Override
	protected void onVoiceComplete(int voiceParam)
	{
		hideNodeContent();
	}

}
