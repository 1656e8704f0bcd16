/*
 * Walks the book's nodes in order from its start node, playing each node's voice in the book's
 * language and showing its text, then plays the study prompt and exits after the last node. Each
 * step ends with the PARAM1 marker, whose completion calls nextNodeRequest, so playback drives the
 * loop. The constructor's marker starts the loop after the teach prompt.
 */
package com.selvafen.reader2.module;

import android.content.Context;

import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Node;
import com.selvafen.reader2.voice.PromptVoice;

public class ReaderTeach extends ReaderModel {

	/**教学.听.跟.写 */

	public static final int READER_VOICE_PARAM1 = 5184;

	private boolean isChineseMode;
	
	private int index = 0;
	private int count = 0;
	/**
	 * 遍历模式
	 * @param context
	 * @param book
	 * @param listener
	 */

	public ReaderTeach(Context context, Book book,OnReaderModelListener listener) {
		super(context, book, listener);		
		this.isChineseMode = book.isChineseMode();
		voiceClearAll();
		playPrompt(PromptVoice.ID_TEACH_START);

		playNull(READER_VOICE_PARAM1);
		index = book.getStartNode();
	}

	@Override
	public void onNextNodeRequest(Node currNode){
		if( index < book.getNodes().size()){
			nodeRequest(book.getNodes().get(index) );
			index ++;
		}else{
			voiceClearAll();
			playPrompt(PromptVoice.ID_STUDY_START);
			exitCurrentModel();
		}	
	}
	
	@Override
	public void onNodeRequest(Node node) {
		int style = node.getClassFlag();
		// Nodes with any bit of this mask set, or with no voice in the current language, are
		// skipped. The marker below is still queued, so the walk moves straight on to the next
		// node.
		if ( (style & 0x00004216) == 0) {
			int voiceAddr, voiceLen;
			voiceClearAll();
			if (!isChineseMode) {

				voiceAddr = node.getEnglishVoiceAddr();

				voiceLen = node.getEnglishVoiceLen();

			} else {

				voiceAddr = node.getChineseVoiceAddr();

				voiceLen = node.getChineseVoiceLen();

			}

			if (voiceLen > 0) {
				nodeChanged(node);
				if (!isChineseMode) {
					showNodeContent(node, ENGLISH_MODE);
				} else {
					showNodeContent(node, CHINESE_MODE);
				}

				playFile(voiceAddr, voiceLen);
				playNull(1000, null);
			}

		}

		playNull(READER_VOICE_PARAM1);

	}

	@Override
	public void onVoiceComplete(int voiceParam) {
		if (voiceParam == READER_VOICE_PARAM1) {
			nextNodeRequest();
		}
	}
}
