/*
 * Sends one request per call and returns the whole reply body as a string. The Param is turned
 * into a URL-encoded query, which is added to the URL for GET or written as the form body for
 * POST. Every failure becomes an HttpException with a URL or network code.
 */
package com.cymetro.wankasportwristlet.api.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Plain HTTP(S) requests through HttpURLConnection: GET sends the parameters in the query string,
 * POST as a form body. The reply body comes back as UTF-8 text.
 */
public class Http {
    /**
     * Fifteen seconds to connect and thirty seconds to wait for data, both in milliseconds.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public enum Method {
        GET, POST
    }

    /**
     * @throws HttpException CODE_URL_ERR for a bad URL, CODE_NET_ERR when the request fails or
     *                       the server answers with an error status
     */
    public String request(Method method, String url, Param param) throws HttpException {
        // A null Param gives an empty query: GET then leaves the URL unchanged and POST sends an
        // empty body.
        String query = param == null ? "" : param.toQueryString();
        URL target;
        try {
            if (method == Method.GET && !query.isEmpty()) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            target = new URL(url);
            // Any other scheme, such as file or ftp, is refused before a connection is opened and
            // reported as CODE_URL_ERR.
            if (!"http".equals(target.getProtocol()) && !"https".equals(target.getProtocol())) {
                throw new MalformedURLException("not http(s): " + url);
            }
        } catch (MalformedURLException e) {
            throw new HttpException(e, HttpException.CODE_URL_ERR);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) target.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method.name());
            if (method == Method.POST) {
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The length is known in advance, so the body streams out without being buffered
                // by the connection.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                // The reply is decoded as UTF-8 whatever charset the server names.
                return baos.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new HttpException(e, HttpException.CODE_NET_ERR);
        } finally {
            if (conn != null) {
                // Runs after every outcome, including the return above, so the connection is
                // released each time.
                conn.disconnect();
            }
        }
    }
}
