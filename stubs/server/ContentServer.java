// Stand-in for the app's content server: the frames / stickers / borders / wallpapers API
// that the app reaches on its placeholder hosts (api.example, backend.example, ...), plus the
// image files it links to. It is an HTTP proxy on 127.0.0.1 so no URL in the app changes:
// the app's JVM gets -Dhttp(s).proxyHost=127.0.0.1 -Dhttp(s).proxyPort=PORT and
// -Djavax.net.ssl.trustStore=TRUSTSTORE -Djavax.net.ssl.trustStorePassword=changeit.
//
// Run (JDK 17 source launcher, no dependencies), from the repo root:
//   java stubs/server/ContentServer.java PORT TRUSTSTORE_PATH HOST...
// Data folder: -Ddata=DIR if given, else stubs/server/data relative to the working directory.
//
// At start it binds 127.0.0.1:PORT (if taken: says so and exits 0, the other copy serves and
// its trust store is left alone), makes a self-signed RSA key with keytool whose certificate
// names every HOST (SAN dns), writes that certificate into a PKCS12 trust store at
// TRUSTSTORE_PATH (password changeit), then prints "content server ready on PORT".
//
// It answers proxy-form HTTP requests and CONNECT host:443 (TLS with the key above), one thread
// per connection, one request per connection (Connection: close). Endpoints are chosen by the
// last path segment; the JSON is built by listing the data folder:
//   app_single_portrait_frames, app_single_landscape_frames, app_greetings_frames, app_wallpapers
//       {"status":1,"result":[{"id":1,"image":URL,"thumbnail_image":URL},...]}  from data/<endpoint>/*.png
//   app_borders               {"status":1,"result":[{"id":1,"title":T,"image":URL},...]}  from data/app_borders/*.png
//   app_stickers_categories   same shape, one per folder data/stickers/<id>-<title>/, image = its first PNG
//   app_sticker_add?stickers_cat_id=N   same shape, the PNGs of folder N (unknown N: empty result)
//   /files/<path>             the file data/<path> as image/png
// Image URLs use the scheme and Host the request came in on. Anything else: 404.

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.*;

public class ContentServer {
    static final char[] PASS = "changeit".toCharArray();
    static final List<String> FRAME_LISTS = List.of("app_single_portrait_frames",
            "app_single_landscape_frames", "app_greetings_frames", "app_wallpapers");
    static Path data;
    static SSLSocketFactory tls;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path trustStore = Path.of(args[1]);
        data = Path.of(System.getProperty("data", "stubs/server/data")).toAbsolutePath();

        ServerSocket server = new ServerSocket();
        try {
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        } catch (BindException e) {
            System.out.println("content server: port " + port + " already in use, leaving it to the copy there");
            return;
        }

        // Key pair and certificate for all hosts, made with the JDK's keytool in a temp dir.
        Path tmp = Files.createTempDirectory("content-server");
        Path keyStore = tmp.resolve("server.p12");
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (int i = 2; i < args.length; i++) san.append(",dns:").append(args[i]);
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=content-server", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keyStore.toString(), "-storepass", "changeit", "-keypass", "changeit")
                .inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) { ks.load(in, PASS); }
        Files.delete(keyStore);
        Files.delete(tmp);

        // Trust store holding only that certificate.
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, null);
        ts.setCertificateEntry("content-server", ks.getCertificate("server"));
        if (trustStore.toAbsolutePath().getParent() != null) Files.createDirectories(trustStore.toAbsolutePath().getParent());
        try (OutputStream out = Files.newOutputStream(trustStore)) { ts.store(out, PASS); }

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        tls = ctx.getSocketFactory();

        System.out.println("content server ready on " + port);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> handle(s)).start();
        }
    }

    static void handle(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            String[] line = readLine(in).split(" ");
            if (line[0].equals("CONNECT")) {
                readHeaders(in);
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String host = line[1].endsWith(":443") ? line[1].substring(0, line[1].length() - 4) : line[1];
                try (SSLSocket ssl = (SSLSocket) tls.createSocket(s, null, true)) {
                    ssl.setUseClientMode(false);
                    InputStream sin = ssl.getInputStream();
                    serve(readLine(sin).split(" "), sin, ssl.getOutputStream(), "https", host);
                }
            } else {
                serve(line, in, s.getOutputStream(), "http", null);
            }
        } catch (Exception e) {
            System.out.println("content server: " + e);
        }
    }

    static void serve(String[] line, InputStream in, OutputStream out, String scheme, String host) throws IOException {
        Map<String, String> headers = readHeaders(in);
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        in.readNBytes(length);
        URI uri = URI.create(line[1]);
        if (headers.containsKey("host")) host = headers.get("host");
        else if (uri.getHost() != null) host = uri.getHost();
        String base = scheme + "://" + host;
        String path = uri.getPath();
        System.out.println("content server: " + line[0] + " " + base + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));

        if (path.startsWith("/files/")) {
            Path file = data.resolve(path.substring("/files/".length()));
            if (Files.isRegularFile(file)) respond(out, 200, "image/png", Files.readAllBytes(file));
            else respond(out, 404, "text/plain", "not found".getBytes());
            return;
        }
        String[] parts = path.replaceAll("/+$", "").split("/");
        String endpoint = parts[parts.length - 1];
        String json;
        if (FRAME_LISTS.contains(endpoint)) {
            StringBuilder sb = new StringBuilder();
            int id = 1;
            for (String name : pngs(data.resolve(endpoint))) {
                String url = q(base + "/files/" + endpoint + "/" + name);
                sb.append(sb.length() == 0 ? "" : ",").append("{\"id\":").append(id++)
                        .append(",\"image\":").append(url).append(",\"thumbnail_image\":").append(url).append('}');
            }
            json = sb.toString();
        } else if (endpoint.equals("app_borders")) {
            json = titled(base, "app_borders", pngs(data.resolve("app_borders")));
        } else if (endpoint.equals("app_stickers_categories")) {
            StringBuilder sb = new StringBuilder();
            for (String dir : list(data.resolve("stickers"), true)) {
                List<String> files = pngs(data.resolve("stickers").resolve(dir));
                int dash = dir.indexOf('-');
                sb.append(sb.length() == 0 ? "" : ",").append("{\"id\":").append(dir.substring(0, dash))
                        .append(",\"title\":").append(q(dir.substring(dash + 1)))
                        .append(",\"image\":").append(q(files.isEmpty() ? "" : base + "/files/stickers/" + dir + "/" + files.get(0)))
                        .append('}');
            }
            json = sb.toString();
        } else if (endpoint.equals("app_sticker_add")) {
            String id = "";
            for (String kv : String.valueOf(uri.getQuery()).split("&"))
                if (kv.startsWith("stickers_cat_id=")) id = kv.substring("stickers_cat_id=".length());
            json = "";
            for (String dir : list(data.resolve("stickers"), true))
                if (dir.startsWith(id + "-")) json = titled(base, "stickers/" + dir, pngs(data.resolve("stickers").resolve(dir)));
        } else {
            respond(out, 404, "text/plain", "not found".getBytes());
            return;
        }
        respond(out, 200, "application/json; charset=utf-8",
                ("{\"status\":1,\"result\":[" + json + "]}").getBytes(StandardCharsets.UTF_8));
    }

    // [{"id":1,"title":"name without .png","image":URL},...]
    static String titled(String base, String folder, List<String> files) {
        StringBuilder sb = new StringBuilder();
        int id = 1;
        for (String name : files)
            sb.append(sb.length() == 0 ? "" : ",").append("{\"id\":").append(id++)
                    .append(",\"title\":").append(q(name.substring(0, name.length() - 4)))
                    .append(",\"image\":").append(q(base + "/files/" + folder + "/" + name)).append('}');
        return sb.toString();
    }

    static List<String> pngs(Path dir) throws IOException {
        List<String> out = new ArrayList<>();
        for (String name : list(dir, false)) if (name.endsWith(".png")) out.add(name);
        return out;
    }

    // Sorted names of the sub-folders (dirs = true) or files (dirs = false) in dir.
    static List<String> list(Path dir, boolean dirs) throws IOException {
        List<String> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) return out;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
            for (Path f : ds) if (Files.isDirectory(f) == dirs) out.add(f.getFileName().toString());
        }
        Collections.sort(out);
        return out;
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    // Header names lower-cased; stops at the empty line.
    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new HashMap<>();
        for (String l = readLine(in); !l.isEmpty(); l = readLine(in)) {
            int c = l.indexOf(':');
            if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
        }
        return h;
    }

    // Byte by byte, so nothing past the line is consumed (the TLS handshake follows a CONNECT).
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) throw new EOFException("connection closed");
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.US_ASCII);
    }
}
