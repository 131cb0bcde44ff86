// Stand-in for com.hyphenate.exceptions.EMNoActiveCallException of the Hyphenate call API: thrown
// by EMCallManager.endCall() when no call is active.
package com.hyphenate.exceptions;

import com.hyphenate.EMError;

public class EMNoActiveCallException extends HyphenateException {
    public EMNoActiveCallException(String message) {
        super(EMError.CALL_NO_ACTIVE, message);
    }
}
