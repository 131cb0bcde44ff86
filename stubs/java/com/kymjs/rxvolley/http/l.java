// Stand-in for RxVolley 1.1.x com.kymjs.rxvolley.http.RetryPolicy, under the shrunk name the callers use (l).
package com.kymjs.rxvolley.http;

/**
 * A request's retry policy. The callers install one whose {@code a()} answers 0 and whose
 * {@code a(m)} never throws. The stand-in client makes one attempt per request (library-names.md
 * §3.5: the empty retry meant "no retry"); it reads {@link #a()} only as the timeout of a request
 * that set none.
 */
public interface l {
    /** getCurrentTimeout: timeout in ms to use when the builder set none; 0 = none. */
    int a();

    /** retry: in the library, told of a timed-out or 401/403 attempt; returning asks for another. */
    void a(m error) throws m;
}
