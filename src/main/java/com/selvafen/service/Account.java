/*
 * Logs the device in to the account service and returns the token found in the reply. login builds
 * a parameter string from device identifiers, signs the CPU id and a fresh nonce through Utils,
 * and URL-encodes the parameters into the query. It then posts through a retrying wrapper around
 * HttpRequest.sendPost. A reply whose errorCode is not 200 becomes a NetException.
 */
package com.selvafen.service;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Account {

    private static final String URL = HttpRequest.SERVICEHOST + "/service/account/app/boxLogin";

    public static String token = "token";

    /**
     * Makes up to 5 attempts and swallows each failure, sleeping 1, 2, 3, 4 and then 5 seconds
     * after attempts 1 to 5, so a fully failing call waits 15 seconds before throwing.
     */
    private static String sendPost(String url) throws Exception {
        int min = 1000;
        int count = 5;
        int i = 0;
        do {
            try {
                return HttpRequest.sendPost(url);
            } catch(Exception ex){
            }
            try {
                Thread.sleep((i + 1) * min);
            } catch(Exception ex){

            }
        } while(++i < count);
        throw new RuntimeException("网络异常");
    }

    public static String login() throws Exception {
        // The token query value is the CPU id, not the static token field.
        String token = getUsername();
        String nonc = UUIDGenerator.generator();
        String param = "{serial:\"" + Utils.getSerialId() +
                "\",mac:\"" + Utils.getMacAddr() +
                "\",id:\"" + Utils.getCpuId() +
                "\",version:\"" + Utils.getVersion() + "\"}";
        String url = URL + "?token=" + token + "&nonc=" + nonc
                + "&signature=" + Utils.getSignature(token, nonc)
                + "&param=" + URLEncoder.encode(param, "utf-8");
        String postReturn = sendPost(url);
        JSONObject json = new JSONObject(postReturn);
        int errorCode = json.getInt("errorCode");
        if(errorCode != 200) {
            String message = json.getString("errorMsg");
            throw new NetException(errorCode, message);
        } else {
            JSONObject ret = json.getJSONObject("ret");
            return ret.getString("token");
        }
    }

    private static String getUsername() {
        return Utils.getCpuId();
    }
}
