// Stand-in for com.hyphenate.exceptions.HyphenateException of the Hyphenate chat SDK: the checked
// exception of the SDK's synchronous calls, with an EMError code.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private final int errorCode;

    public HyphenateException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public HyphenateException(String message) {
        this(com.hyphenate.EMError.GENERAL_ERROR, message);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
