/*
 * QuoteServer: a small stand-in, on this machine, for the two servers that 最新行情 (latest quotes,
 * util/DatabaseBackup.refreshMarketData and fetchQuote) calls: the account host's user check
 * "/user/requestbackup?email=E&pwd=MD5" and the quote host's "/list=SYMBOL". The MIDlet reaches it as
 * an HTTP proxy (JVM settings http.proxyHost/http.proxyPort), so the hosts in the code stay as they are.
 *
 * Data, plain UTF-8 text beside this file (read again on every request, so a user may edit them):
 *   users.txt   one user a line: email password
 *   quotes.txt  one quote a line: symbol fields   (symbol "of" + fund code, or "sh"/"sz" + stock code;
 *               fields comma-separated as the quote host gives them: fund name,NAV,...;
 *               stock name,open,previous close,price,...)
 * The user check answers "1" when the email is listed and pwd is the MD5 (hex) of its password, else
 * "0". A quote is answered as var hq_str_SYMBOL="fields"; in GB2312; an unknown symbol gets "".
 * Lines starting with # are comments.
 *
 * Start, from the project folder: java stubs/QuoteServer.java PORT [DATADIR]   (Java 17 single-file
 * launch; DATADIR defaults to ./stubs)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

public class QuoteServer {
    private final File dir;

    public QuoteServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File dir = new File(args.length > 1 ? args[1] : "stubs");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        QuoteServer stub = new QuoteServer(dir);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("QuoteServer on 127.0.0.1:" + port + ", data in " + dir.getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body;
        if (path.endsWith("/user/requestbackup")) {
            body = (knownUser(param(query, "email"), param(query, "pwd")) ? "1" : "0").getBytes(StandardCharsets.US_ASCII);
        } else if (path.startsWith("/list=")) {
            String symbol = path.substring("/list=".length());
            body = ("var hq_str_" + symbol + "=\"" + quote(symbol) + "\";\n").getBytes(Charset.forName("GB2312"));
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + new String(body, path.startsWith("/list=") ? Charset.forName("GB2312") : StandardCharsets.US_ASCII).trim());
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(String query, String name) {
        if (query == null) return "";
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "";
    }

    private boolean knownUser(String email, String pwd) throws IOException {
        for (String line : lines("users.txt")) {
            String[] f = line.split("\\s+", 2);
            if (f.length == 2 && f[0].equals(email) && md5(f[1]).equalsIgnoreCase(pwd)) return true;
        }
        return false;
    }

    private String quote(String symbol) throws IOException {
        for (String line : lines("quotes.txt")) {
            String[] f = line.split("\\s+", 2);
            if (f[0].equals(symbol)) return f.length == 2 ? f[1] : "";
        }
        return "";
    }

    private List<String> lines(String name) throws IOException {
        List<String> all = Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8);
        all.replaceAll(String::trim);
        all.removeIf(l -> l.isEmpty() || l.startsWith("#"));
        return all;
    }

    /** MD5 as the client's Md5Digest computes it: one byte per char (ISO-8859-1), hex. */
    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1))) {
                b.append(String.format("%02X", x & 0xff));
            }
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
