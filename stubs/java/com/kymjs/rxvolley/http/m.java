// Stand-in for RxVolley 1.1.x com.kymjs.rxvolley.http.VolleyError, under the shrunk name the callers use (m).
package com.kymjs.rxvolley.http;

/** An HTTP request's failure; the callers name it only as the parameter type of a retry policy. */
public class m extends Exception {
}
