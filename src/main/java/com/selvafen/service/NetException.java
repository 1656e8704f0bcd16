package com.selvafen.service;

/**
 * The app server answered with an error code other than 200.
 */
public class NetException extends Exception {

    /**
     * The server's code; the server's message is this exception's message.
     */
    private final int errorCode;

    public NetException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
