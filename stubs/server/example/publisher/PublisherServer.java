/*
 * Stand-in for the publisher's server (https://publisher.example: the newsstand API, issue zips,
 * covers, preview and feed images, the blog RSS and Instagram JSON feeds) and for YouTube's feed
 * host (https://www.youtube.com/feeds/videos.xml?user=...). One HTTPS server on loopback; the app's
 * URLs stay as written: -Djdk.net.hosts.file points those names at 127.0.0.1 and the JVM trusts
 * the certificate that build-tools/stub-tls.sh makes under target/stub-tls/.
 *
 * Paths (publisher.example):
 *   POST /api/app/issues              tk, rt, model form fields; 403 unless tk is the configured token
 *   GET  /issues/[name].zip           stubs/data/issues/[name]/content zipped as [name]/...
 *   GET  /images/issues/[name]/[file] stubs/data/issues/[name]/images/[file]
 *   GET  /images/feeds/[file]         stubs/data/feeds/images/[file]
 *   GET  /feeds/[file]                stubs/data/feeds/[file]; with ?lang=xx the file
 *                                     [base]-xx.[ext] when there is one (blog.rss?lang=es: blog-es.rss)
 * www.youtube.com: GET /feeds/videos.xml?user=[user]  stubs/data/feeds/youtube/[user].xml
 * Anything else: 404.
 *
 * In process: PublisherServer s = PublisherServer.start(443); ... s.stop();
 * Standalone: java -cp [classes] example.publisher.PublisherServer [port]   (from the project dir,
 * or -Dstub.project=...; -Dstub.token=... overrides the token of config.xml)
 */
package example.publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PublisherServer implements HttpHandler {

    /** Password of target/stub-tls/server.p12 and truststore.p12 (build-tools/stub-tls.sh). */
    public static final String TLS_PASSWORD = "stubtls";
    public static final String YOUTUBE_HOST = "www.youtube.com";

    private final StubData data;
    private final File projectDir;
    private final String token;
    private final List<String> requests = new ArrayList<>();
    private HttpsServer server;
    private ExecutorService executor;

    private PublisherServer(File dataDir, File projectDir, String token) {
        this.data = new StubData(dataDir);
        this.projectDir = projectDir;
        this.token = token;
    }

    /** The project checkout: -Dstub.project, else the working directory. */
    public static File projectDir() {
        return new File(System.getProperty("stub.project", System.getProperty("user.dir")));
    }

    /** Serves stubs/data/ of projectDir(), checking tk against config.xml (or -Dstub.token). */
    public static PublisherServer start(int port) throws Exception {
        File project = projectDir();
        return start(port, new File(project, "stubs/data"), System.getProperty("stub.token"));
    }

    /**
     * Serves dataDir (laid out as stubs/data/) on 127.0.0.1:port (0 picks a free port). token
     * null: R.string.token of the project's config.xml, read at each request.
     */
    public static PublisherServer start(int port, File dataDir, String token) throws Exception {
        File project = projectDir();
        PublisherServer stub = new PublisherServer(dataDir, project, token);
        File keyStore = new File(System.getProperty("stub.tls.dir",
                new File(project, "target/stub-tls").getPath()), "server.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStore);
        try {
            ks.load(in, TLS_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, TLS_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        stub.server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1")), port), 0);
        stub.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        stub.server.createContext("/", stub);
        stub.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "publisher-stub");
                t.setDaemon(true);
                return t;
            }
        });
        stub.server.setExecutor(stub.executor);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public File dataDir() {
        return data.dataDir();
    }

    /** One line per request so far: "METHOD host path[?query] [form] -> status". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(StubData.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        int status = -1; // stays -1 when the client went away (an IOException)
        try {
            status = answer(exchange, method, host, path, form(query), form(body));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            synchronized (requests) {
                requests.add(method + " " + host + " " + path + (query == null ? "" : "?" + query)
                        + (body.isEmpty() ? "" : " " + body) + " -> " + status);
            }
        }
    }

    private int answer(HttpExchange ex, String method, String host, String path,
                       Map<String, String> query, Map<String, String> form) throws IOException {
        if (path.contains("..")) {
            return notFound(ex);
        }
        File dataDir = data.dataDir();
        // Any request whose Host header names the YouTube host ends in this branch, so this stub
        // answers 404 for every path on that host except the feed path, unlike YouTube, which
        // serves its whole site under that name.
        if (YOUTUBE_HOST.equals(host)) {
            String user = query.get("user");
            if (!path.equals("/feeds/videos.xml") || user == null || !user.matches("[A-Za-z0-9_-]+")) {
                return notFound(ex);
            }
            // The feed returned is whatever file lies under feeds/youtube for that user, so its
            // content stays fixed until the file is changed, unlike YouTube, whose feed follows
            // the channel's latest uploads.
            return file(ex, method, new File(dataDir, "feeds/youtube/" + user + ".xml"));
        }
        if (path.equals("/api/app/issues")) {
            if (!method.equals("POST")) {
                return send(ex, 405, "text/plain", new byte[0]);
            }
            String expected = token != null ? token : StubData.configuredToken(projectDir);
            if (expected == null || !expected.equals(form.get("tk"))) {
                return send(ex, 403, "text/plain", "bad token".getBytes(StandardCharsets.UTF_8));
            }
            return send(ex, 200, "application/xml; charset=utf-8",
                    data.newsstandXml().getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/issues/") && path.endsWith(".zip") && method.equals("GET")) {
            String name = path.substring("/issues/".length(), path.length() - ".zip".length());
            byte[] zip = name.contains("/") ? null : data.issueZip(name);
            return zip == null ? notFound(ex) : send(ex, 200, "application/zip", zip);
        }
        if (path.startsWith("/images/issues/")) {
            String[] parts = path.substring("/images/issues/".length()).split("/", 2);
            if (parts.length == 2) {
                return file(ex, method, new File(data.issuesDir(), parts[0] + "/images/" + parts[1]));
            }
        }
        if (path.startsWith("/images/feeds/")) {
            return file(ex, method, new File(dataDir, "feeds/images/" + path.substring("/images/feeds/".length())));
        }
        if (path.startsWith("/feeds/")) {
            String name = path.substring("/feeds/".length());
            String lang = query.get("lang");
            int dot = name.lastIndexOf('.');
            if (lang != null && lang.matches("[a-z]{2}") && dot > 0) {
                File localized = new File(dataDir, "feeds/" + name.substring(0, dot) + "-" + lang + name.substring(dot));
                if (localized.isFile()) {
                    return file(ex, method, localized);
                }
            }
            return file(ex, method, new File(dataDir, "feeds/" + name));
        }
        return notFound(ex);
    }

    private int file(HttpExchange ex, String method, File file) throws IOException {
        if (!file.isFile()) {
            return notFound(ex);
        }
        if (!method.equals("GET")) {
            return send(ex, 405, "text/plain", new byte[0]);
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".rss") ? "application/rss+xml; charset=utf-8"
                : name.endsWith(".xml") ? "application/atom+xml; charset=utf-8"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        return send(ex, 200, type, StubData.readFile(file));
    }

    private static int notFound(HttpExchange ex) throws IOException {
        return send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
        return status;
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        PublisherServer stub = start(port);
        System.out.println("publisher stand-in on https://127.0.0.1:" + stub.port()
                + " serving " + stub.dataDir().getAbsolutePath() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
