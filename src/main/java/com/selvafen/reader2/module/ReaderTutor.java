/*
 * Plays the voice of the current lesson, then leaves the mode when the closing marker completes.
 */
package com.selvafen.reader2.module;

import android.content.Context;

import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Page;

public class ReaderTutor extends ReaderModel {
	/**
	 * 辅导播放模式.动画模式
	 */
	public static final int READER_VOICE_PARAM1 = 5184;
	
	/**
	 * 音频播放
     * 播放完成退出模块
	 * @param context
	 * @param book
	 * @param listener
	 */	
	
	public ReaderTutor(Context context, Book book,OnReaderModelListener listener) {
		super(context, book, listener);		
		int startPage = book.getCurrPage();
		Page page = book.getPages()[startPage];
		// Steps back while pages share the current page's class, going no lower than getValuePage.
		// With pages 5 to 7 in one lesson and page 4 in another, starting at 7 stops at 4, and the
		// increment lands on 5.
		while ( startPage >= book.getValuePage()){
			if( book.getPages()[startPage].getCurrClass() == page.getCurrClass() ){
				startPage --;
			}else{
				break;
			}
		}
		// 回到本课的第一页
		startPage ++;
		voiceClearAll();
		while ( startPage < book.getPageNum() && book.getPages()[startPage].getCurrClass() == page.getCurrClass() ){
			// Only the first page in the lesson that has any voice is played, English before
			// Chinese.
			if( book.getPages()[startPage].getEnglishVoiceLen() > 0 || book.getPages()[startPage].getChineseVoiceLen() > 0){
				if( book.getPages()[startPage].getEnglishVoiceLen() > 0 ){
					playFile(book.getPages()[startPage].getEnglishVoiceAddr(), book.getPages()[startPage].getEnglishVoiceLen());
				}
				if( book.getPages()[startPage].getChineseVoiceLen() > 0){
					playFile(book.getPages()[startPage].getChineseVoiceAddr(), book.getPages()[startPage].getChineseVoiceLen());
				}
				break;
			}
			startPage ++;
		}				
		// The marker follows the page's voice, or stands alone in a lesson without voice, so the
		// mode always exits.
		playNull(READER_VOICE_PARAM1);
	}	

	@Override
	public void onVoiceComplete(int arg) {
		if( arg == READER_VOICE_PARAM1){
			exitCurrentModel();
		}
	}
}
