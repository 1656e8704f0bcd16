/*
 * Stand-in for the iFlytek speech SDK's SpeechUtility (com.iflytek.cloud, a cloud service that
 * cannot be had here): it only records that the SDK was set up, which createEvaluator requires.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility = null;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    static SpeechUtility getUtility() {
        return utility;
    }
}
