// Stand-in for RxVolley 1.1.x com.kymjs.rxvolley.client.HttpParams, under the shrunk names the callers use (d, a, b).
package com.kymjs.rxvolley.a;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A request's parameters: text fields (sent sorted by key), file parts, extra headers and a raw
 * JSON body. Not final: callers fill anonymous subclasses in an initializer block.
 */
public class d {
    private final Map<String, String> fields = new TreeMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String json;

    /** putHeaders: an extra request header. */
    public void a(String name, String value) {
        headers.put(name, value);
    }

    /** put: a text field (URL query for GET, form field or text part for POST). */
    public void b(String key, String value) {
        fields.put(key, value == null ? "" : value);
    }

    /** put: a file part; it makes a POST multipart. A null file adds nothing. */
    public void a(String key, File file) {
        if (file != null) files.put(key, file);
    }

    /** putJsonParams: the raw JSON body of a JSON request. */
    public void a(String jsonBody) {
        json = jsonBody;
    }

    // Read by the stand-in client.
    public Map<String, String> textFields() { return Collections.unmodifiableMap(fields); }
    public Map<String, File> fileParts() { return Collections.unmodifiableMap(files); }
    public Map<String, String> extraHeaders() { return Collections.unmodifiableMap(headers); }
    public String jsonBody() { return json; }
}
