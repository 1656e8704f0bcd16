/*
 * Runs a read-aloud study mode over a book's nodes. Tapping a node alternates between its English
 * and Chinese voice, and starting an evaluation either scores the reader through the Evaluate
 * engine or only records and plays back. The book type picks the scoring language, and nodes that
 * don't qualify for scoring fall back to record-and-playback. Each voice sequence ends with a
 * playNull marker whose tag returns through onVoiceComplete, which hides the panels or starts
 * playback; scores and errors arrive through the listener callbacks on this object.
 */
package com.selvafen.reader2.module;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Node;
import com.selvafen.reader2.evaluate.Evaluate;
import com.selvafen.reader2.evaluate.result.ReadSentenceResult;
import com.selvafen.reader2.voice.PromptVoice;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ReaderStudy extends ReaderModel implements EvaluatorListener {

	/**
	 * Tags queued with playNull and matched in onVoiceComplete: PARAM1 ends a sequence by hiding
	 * the panels, and PARAM2 ends a recording and starts its playback.
	 */
	private static final int READER_VOICE_PARAM1 = 4096;
	private static final int READER_VOICE_PARAM2 = 4097;
	
	private static final int MAX_WORDS = 15;
	private static final int MAX_LENGTH = 100;
	
	private Node currentNode = null;
	private Node evaluatingNode = null;
	private Evaluate evaluate = null;
	
	private boolean isEvaluating = false;
	private boolean isRecording = false;
	// 存放节点语音开始地址
	private int mVoiceAddr;
	// 存放节点语音长度
	private int mVoiceLen;
	
	public ReaderStudy(Context context, Book book, OnReaderModelListener listener, Evaluate evaluate) {
		super(context, book, listener);
		this.evaluate = evaluate;
	}
	
	@Override
	public void onNodeRequest(Node node) {
		int classFlag = node.getClassFlag();
		// Nodes whose class flag has any bit of this mask set are passed to exitCurrentModel
		// instead of being played.
		if( (classFlag & 0x000a0000) != 0 ){
			exitCurrentModel(node);
		}else{
			Log.e("reader","left:"+node.getLeft()+",top:"+node.getTop()+",right:"+node.getRight()+",bottom:"+node.getBottom());
			voiceClearAll();			
			// Taps alternate languages: the first tap on node A plays English and remembers A; a
			// second tap finds currentNode == A, plays Chinese and clears it, so a third tap plays
			// English again. A node without English voice always takes the Chinese branch.
			if(currentNode != node && node.getEnglishVoiceLen() > 0){
				currentNode = node;
				int voiceAddr = node.getEnglishVoiceAddr();
				int voiceLen = node.getEnglishVoiceLen();
				playFile(voiceAddr, voiceLen);
				showNodeContent(node, ENGLISH_MODE);
			}else{
				currentNode = null;
				int voiceAddr = node.getChineseVoiceAddr();
				int voiceLen = node.getChineseVoiceLen();
				playFile(voiceAddr, voiceLen);
				showNodeContent(node, CHINESE_MODE);
			}
			playNull(5000, READER_VOICE_PARAM1);
		}
	}
	
	@Override
	protected void onStartEvaluate(Node node) {
		hideNodeContent();
		int type = book.getType();
		// English books are scored in English, Chinese books in Chinese, every other type only
		// records and plays back.
		if( type == Book.BOOK_TYPE_ENGLISH){
			englishEvaluate(node);			
		}else if(type == Book.BOOK_TYPE_CHINESE){
			chineseEvaluate(node);
		}else{
			followNode(node);
		}
	}
		
	/**
	 * 英语评测
	 * @param node
	 */
	
	private void englishEvaluate(Node node){
		boolean succ = false;
		String source = null;
		Map<String, String> params = new HashMap<String, String>();
		if( node.getEnglishText() != null && !node.getEnglishText().isEmpty()){
			int flag = node.getClassFlag();
			// Scoring needs non-empty English text, no bit of this mask in the class flag, and 1
			// to MAX_WORDS words; anything else goes to followNode. "Good morning, Tom!" counts 3
			// words and is scored, while a 16-word sentence is only recorded.
			if( (flag & 0x00084416) == 0){
				evaluatingNode = node;
				int count = getWordNum(node.getEnglishText());
				if( count>0 && count<= MAX_WORDS){
					source = node.getEnglishText();
					params.put("language", "en_us");
					params.put("category", "read_sentence");
					succ = true;
				}
			}
		}
		voiceClearAll();
		if( succ ){
			/* 检查网络状态 */
			if( checkNetwork() ){
				isEvaluating = true;
				mVoiceAddr = node.getEnglishVoiceAddr();
				mVoiceLen = node.getEnglishVoiceLen();
				evaluate.startEvaluate(source, params,this);
				showEvaluating("请大声朗读:\r\n"+node.getEnglishText());
				hideNodeContent();
			}else{
				showEvaluatedError("请连接网络");
				playNull(3000, READER_VOICE_PARAM1);
			}
		}else{
			followNode(node);
		}
	}
	
	/**
	 * 中文评测
	 * @param node
	 */
	private void chineseEvaluate(Node node){
		boolean succ = false;
		String source = null;
		Map<String, String> params = new HashMap<String, String>();
		if( node.getChineseText() != null && !node.getChineseText().isEmpty()){
			int flag = node.getClassFlag();
			// Same rules as the English path with this mask, but the limit counts characters
			// including punctuation: 14 characters plus a final full stop makes 15 and passes,
			// while 16 does not.
			if( (flag & 0x4416) == 0){
				evaluatingNode = node;
				int count = node.getChineseText().length();
				if( count>0 && count<= 15){
					source = node.getChineseText();
					params.put("language", "zh_cn");
					params.put("category", "read_sentence");
					succ = true;
				}
			}
		}
		voiceClearAll();
		if( succ ){
			/* 检查网络状态 */
			if( checkNetwork() ){
				isEvaluating = true;
				mVoiceAddr = node.getChineseVoiceAddr();
				mVoiceLen = node.getChineseVoiceLen();
				evaluate.startEvaluate(source, params, this);
				showEvaluating("请大声朗读:\r\n"+node.getChineseText());
				hideNodeContent();
			}else{
				showEvaluatedError("请连接网络");
				playNull(3000, READER_VOICE_PARAM1);
			}
		}else{
			followNode(node);
		}
	}
	
	/**
	 * Starts record(0) and queues the PARAM2 marker; when that marker completes, onVoiceComplete
	 * plays the recording back, unless onStopEvaluate has already done so.
	 */
	private void followNode(Node node){
		isRecording = true;
		voiceClearAll();
		showEvaluating("请大声朗读");
		record(0);
		playNull(READER_VOICE_PARAM2);
	}
	
	
	/*
	 * *****************************************************************************************
	 * 继承 ReaderModel
	 */
	
	@Override
	protected void onVoiceComplete(int param1) {
		if (param1 == READER_VOICE_PARAM1) {
			hideNodeContent();
			hideEvaluate();
		}else if( param1 == READER_VOICE_PARAM2){
			isRecording = false;
			showEvaluatedError("播放录音");
			voiceClearAll();
			playRecord();
			playNull(READER_VOICE_PARAM1);
		}
	}
	
	
	@Override
	public void destory() {	
		/* 销毁评测引擎 */
		evaluate.cancelEvaluate();			
		hideEvaluate();
	}

	
	/*
	 * 计算英语单词个数
	 */
	
	private int getWordNum(String source) {
		// Delimiters are space, comma, full stop, ! ? : · and line breaks, so "Hi, Tom. How are
		// you?" yields 5 tokens; hyphens and apostrophes do not split words.
		StringTokenizer st = new StringTokenizer(source, " ,.!?:·\r\n");
		return st.countTokens();
	}
	
	
	
	@Override
	protected void onStopEvaluate() {
		// A running scored evaluation is stopped through the engine, and a running plain recording
		// is played back at once, as in the PARAM2 branch. Each flag is cleared first, so a
		// repeated stop does nothing.
		if( isEvaluating ){
			isEvaluating = false;
			evaluate.stopEvaluate();			
		}
		if(isRecording){
			isRecording = false;
			showEvaluatedError("播放录音");
			voiceClearAll();
			playRecord();
			playNull(READER_VOICE_PARAM1);
		}
		
	}
	
	@Override
	protected void onCancelEvaluate() {	
		evaluate.cancelEvaluate();
		
		hideEvaluate();		
	}
	
	@Override
	public void onVolumeChanged(int volume, byte[] data) {		
	}

	@Override
	public void onBeginOfSpeech() {		
	}

	@Override
	public void onEndOfSpeech() {		
	}

	@Override
	public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
		if( isLast ){
			ReadSentenceResult result = (ReadSentenceResult)evaluate.parseResult(evaluatorResult);
			// The average is scaled by 20 and truncated: 4.6 gives 92 (gold), 4.49 gives 89
			// (silver), 2.5 gives 50 (copper), and 2.4 gives 48, which plays the wrong prompt.
			int score = (int)(result.getAverage() * 20);

			voiceClearAll();
			if( score >= 90){
				playPrompt(PromptVoice.ID_MATH_GOLDEN);
			}else if( score >= 70){
				playPrompt(PromptVoice.ID_MATH_SILVER);
			}else if( score >= 50){
				playPrompt(PromptVoice.ID_MATH_COPPER);
			}else{
				playPrompt(PromptVoice.ID_EXERCISE_WRONG1);
			}
			// Below 50 the node's reference voice saved in mVoiceAddr and mVoiceLen is replayed;
			// otherwise the reader's own recording is played back.
			if( score < 50){
				playFile(mVoiceAddr, mVoiceLen);
			}else{
				evaluate.playRecord();
			}
			playNull(3000, READER_VOICE_PARAM1);
			showEvaluatedResult(result);
		}
	}
	
	@Override
	public void onError(SpeechError speechError) {
		Log.e("Speech",speechError.toString());
		evaluate.resetEvaluate();
		showEvaluatedError("请重新读一遍");
		playNull(3000, READER_VOICE_PARAM1);		
	}



	
	@Override
	public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
	}
	

    /**
     * Returns true whenever an active NetworkInfo exists; a null result, or any exception while
     * asking ConnectivityManager, gives false.
     */
    private boolean checkNetwork() {  
      
	        NetworkInfo netInfo = null;  
	        try {  
	            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	            netInfo = cm.getActiveNetworkInfo();  
	        } catch (Exception e) {  
	        }  
	        return netInfo != null; 
        
    }  

}
