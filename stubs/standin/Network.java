// Project stand-in for the network: install() sets a URL stream handler factory that sends every
// http/https URL, whatever its host, to http://127.0.0.1:PORT + the URL's path and query, PORT being
// read on each connection from System property carpool.server.port (the server stand-in's port).
package standin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class Network {

    /** Made before the factory is set, so it keeps the JDK's own http handler. */
    private static final URL BASE = jdkUrl();
    private static boolean installed;

    private Network() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        final URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                Integer port = Integer.getInteger("carpool.server.port");
                if (port == null) {
                    throw new IOException("carpool.server.port is not set");
                }
                return new URL(BASE, "//127.0.0.1:" + port + u.getFile()).openConnection();
            }
        };
        try {
            URL.setURLStreamHandlerFactory(
                    p -> "http".equals(p) || "https".equals(p) ? handler : null);
        } catch (Error e) {
            // already set, e.g. by this class under another class loader (Robolectric): keep that one
        }
    }

    private static URL jdkUrl() {
        try {
            return new URL("http://127.0.0.1/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
