// Stand-in for RxVolley 1.1.x com.kymjs.rxvolley.rx.Result, under the shrunk names the callers use (a_2, a(), b).
package com.kymjs.rxvolley.c;

/** The answer to one request: whether it got a 2xx answer, and the body bytes. */
public class a_2 {
    /** data: the response body (an error answer's body too; empty when nothing came back). */
    public final byte[] b;
    private final boolean success;

    public a_2(boolean success, byte[] data) {
        this.success = success;
        this.b = data;
    }

    /** isSuccess: true only for an HTTP 2xx answer; false for any other status or a transport failure. */
    public boolean a() {
        return success;
    }
}
