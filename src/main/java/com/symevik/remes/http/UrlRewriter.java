package com.symevik.remes.http;

import com.android.volley.toolbox.HurlStack;

/**
 * Points every request at the server named by the JVM system property "remes.server"
 * (e.g. http://127.0.0.1:43121): the scheme, host and port of a URL are replaced by it.
 * When the property is not set, URLs stay as they are.
 */
public class UrlRewriter implements HurlStack.UrlRewriter {

    public static String server() {
        return System.getProperty("remes.server");
    }

    public static String rewrite(String url) {
        String server = server();
        // No property, an empty one, or a null URL: the URL is returned unchanged.
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int path = url.indexOf('/', start + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    /**
     * The host to use instead of a fixed one
     */
    public static String host(String fixedHost) {
        String server = server();
        return server == null || server.isEmpty() ? fixedHost : android.net.Uri.parse(server).getHost();
    }

    /**
     * The port to use instead of a fixed one
     */
    public static int port(int fixedPort) {
        String server = server();
        // A server value without an explicit port gives -1, Uri's value for no port.
        return server == null || server.isEmpty() ? fixedPort : android.net.Uri.parse(server).getPort();
    }

    @Override
    public String rewriteUrl(String originalUrl) {
        return rewrite(originalUrl);
    }
}
