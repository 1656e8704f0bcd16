/*
 * Drives one speech evaluation session at a time: startEvaluate creates the SDK evaluator lazily,
 * cancels any session still running, applies the caller's parameters and then a fixed set, and
 * starts evaluating the text with the caller's listener. The recording is written to ise.wav in
 * the external cache directory, the same path playRecord hands to VoiceList. parseResult turns the
 * listener's result string into a Result through one shared XmlResultParser, and resetEvaluate
 * discards the evaluator so the next start builds a fresh one.
 */
package com.selvafen.reader2.evaluate;

import android.content.Context;

import com.selvafen.reader2.evaluate.result.Result;
import com.selvafen.reader2.voice.VoiceList;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;

import java.util.Map;
import java.util.Set;

/**
 * 评测的工具类
 */

public class Evaluate {
    private Context context;
    private XmlResultParser resultParser;
    /**
     * Null until the first startEvaluate and again after resetEvaluate; stop and cancel do nothing
     * while it is null.
     */
    private SpeechEvaluator mIse;


    public Evaluate(Context context) {
        this.context = context;
        this.resultParser = new XmlResultParser();
    }

    /**
     * 开始评测
     * @param paramsMap 参数
     */
    public void startEvaluate(String text, Map<String, String> paramsMap, EvaluatorListener listener){
        if (null == mIse) {
            // 创建该工具类需要设置一下参数
            SpeechUtility.createUtility(context, "appid=" + "YOUR_APP_ID");
            // 创建评测对象
            this.mIse = SpeechEvaluator.createEvaluator(context, null);
        }
        // 错误检查
        if (null == mIse) {
            if (null != listener) {
                // The listener is told of the failure with a null error object, and no session
                // starts.
                listener.onError(null);
            }
            return;
        }
        // 停止正在评测的工作
        if (mIse.isEvaluating()) {
            mIse.cancel();
        }
        // 设置参数
        if (paramsMap != null) {
            Set<String> keys = paramsMap.keySet();
            for (String key : keys){
                String val = paramsMap.get(key);
                mIse.setParameter(key, val);
            }
        }

        // 设置通用评测参数
        mIse.setParameter("text_encoding", "utf-8"); // * 设置文本编码格式。
        mIse.setParameter("vad_bos", "5000"); // * 前端点超时
        mIse.setParameter("vad_eos", "1800"); // * 后端点超时
        mIse.setParameter("speech_timeout", "5000");// * 录音最长时间
        mIse.setParameter("result_level", "complete"); //* 结果等级，需为complete
        mIse.setParameter("audio_format","wav");       //* 设置音频文件保存的格式
        mIse.setParameter("ise_audio_path", context.getExternalCacheDir().getAbsolutePath() + "/ise.wav");

        // 开始评测
        mIse.startEvaluating(text, null, listener);
    }

    /**
     * 评测结束
     */
    public void stopEvaluate(){
        if (mIse != null && mIse.isEvaluating()) {
            mIse.stopEvaluating();
        }
    }


    /**
     * 取消评测
     */
    public void cancelEvaluate(){
        if (mIse != null && mIse.isEvaluating())
        mIse.cancel();
    }


    /**
     * 回复到最初的状态
     */
    public void resetEvaluate(){
        if (mIse != null){
            if (mIse.isEvaluating()){
                mIse.cancel();
            }
            mIse = null;
        }
    }


    /**
     * 解析评测的结果
     */
    public Result parseResult(EvaluatorResult result){
        String buffer = result.getResultString();
        // The concatenation turns a null result string into the four-letter text null before
        // parsing.
        return resultParser.parse(buffer+"");
    }

    /**
     * 播放录音
     */
    public void playRecord(){
        VoiceList.addFileVoice(context.getExternalCacheDir().getAbsolutePath() + "/ise.wav");
    }
}
