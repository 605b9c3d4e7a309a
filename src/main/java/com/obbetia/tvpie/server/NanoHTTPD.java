package com.obbetia.tvpie.server;

import java.io.IOException;
import java.util.Map;

/**
 * The HTTP server base of the app: a subclass answers each request in
 * {@link #serve(String, Method, Map, Map, Map)}. The HTTP work is done by the
 * org.nanohttpd server it holds.
 */
public abstract class NanoHTTPD {

    public enum Method {
        GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH, PROPFIND, PROPPATCH, MKCOL,
        MOVE, COPY, LOCK, UNLOCK
    }

    /**
     * A reply of status 200 with the given text as an HTML page.
     */
    public static class Response {
        private final String text;

        public Response(String text) {
            this.text = text;
        }
    }

    private final fi.iki.elonen.NanoHTTPD httpd;

    public NanoHTTPD(int port) {
        httpd = new fi.iki.elonen.NanoHTTPD(port) {
            @SuppressWarnings("deprecation")
            @Override
            public fi.iki.elonen.NanoHTTPD.Response serve(String uri,
                    fi.iki.elonen.NanoHTTPD.Method method, Map<String, String> header,
                    Map<String, String> parms, Map<String, String> files) {
                // Method and Response here are the served class's own; ours are named in full
                com.obbetia.tvpie.server.NanoHTTPD.Response r = NanoHTTPD.this.serve(uri,
                        com.obbetia.tvpie.server.NanoHTTPD.Method.valueOf(method.name()), header,
                        parms, files);
                return newFixedLengthResponse(r.text);
            }
        };
    }

    /**
     * Starts listening on the port in the background.
     *
     * @return false when the port can't be opened
     */
    public boolean start() {
        try {
            httpd.start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public abstract Response serve(String uri, Method method, Map<String, String> header,
            Map<String, String> parms, Map<String, String> files);
}
