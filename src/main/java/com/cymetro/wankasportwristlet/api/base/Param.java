package com.cymetro.wankasportwristlet.api.base;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they are added: new Param().__("a", 1).__("b", "x"). A null
 * value is left out.
 */
public class Param {
    private final Map<String, String> map = new LinkedHashMap<String, String>();

    public Param __(String key, Object value) {
        if (value != null) {
            map.put(key, String.valueOf(value));
        }
        return this;
    }

    /** "a=1&b=x", each key and value URL-encoded as UTF-8. */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
