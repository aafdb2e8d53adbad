/*
 * Stand-in for the college's servers, which can't be had here: the portal (https://portal.example,
 * participants as JSON; http://portal.example, courses as XML) and the intranet
 * (http://intranet.example, flights as XML behind HTTP Basic authentication). It answers from the
 * records of stubs/campus.txt on 127.0.0.1, ports 80 and 443 (certificate made by build.sh), and
 * surefire starts it as a JUnit listener, so it lives as long as the tests or the start do.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class CampusServers extends RunListener {
    static final String INTRANET_LOGIN = "Basic " + Base64.getEncoder().encodeToString(
            "annex_xml_read:PASSWORD_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
    final List<String[]> records = new ArrayList<>();
    final List<HttpServer> servers = new ArrayList<>();

    @Override
    public void testRunStarted(Description description) throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/campus.txt"))) {
            if (!line.startsWith("#")) records.add(line.split(";"));
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/portal.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        tls.createSSLEngine(); // sets up the JDK's TLS before Robolectric puts Conscrypt first among the providers
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        servers.add(https);
        servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        for (HttpServer server : servers) {
            server.createContext("/", this::answer);
            server.start();
        }
    }

    @Override
    public void testRunFinished(Result result) {
        for (HttpServer server : servers) server.stop(0);
    }

    /* the first record of that kind whose field at index holds value, or null */
    String[] find(String kind, int index, String value) {
        for (String[] record : records) {
            if (record[0].equals(kind) && record[index].equalsIgnoreCase(value)) return record;
        }
        return null;
    }

    /* <outer><tag>field</tag>...</outer>, the fields of record from index first on */
    static String xml(String outer, String[] tags, String[] record, int first) {
        StringBuilder xml = new StringBuilder("<" + outer + ">");
        for (int i = 0; i < tags.length; i++) {
            xml.append('<').append(tags[i]).append('>').append(record[first + i]).append("</").append(tags[i]).append('>');
        }
        return xml.append("</").append(outer).append('>').toString();
    }

    void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
        }
        int status = 200;
        String body;
        String[] record;
        switch (exchange.getRequestURI().getPath()) {
            case "/getpartinfojson":
                record = query.containsKey("itccode") ? find("participant", 1, query.get("itccode"))
                        : find("participant", 2, query.get("email"));
                body = record == null ? "{}" : String.format("{\"itccode\": \"%s\", \"email\": \"%s\", \"activityid\": \"%s\"}",
                        record[1], record[2], record[3]);
                break;
            case "/getcourseinfo":
                record = find("course", 1, query.get("id"));
                body = "<items>" + (record == null ? ""
                        : xml("item", new String[]{"code", "name", "startdate", "enddate", "class"}, record, 2)) + "</items>";
                break;
            case "/annex_xml_single_user":
                if (!INTRANET_LOGIN.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    status = 401;
                    body = "";
                } else {
                    record = find("participant", 1, query.get("itccode"));
                    body = "<participants>" + (record == null ? ""
                            : xml("participant", new String[]{"FlightNumDep", "DateTimeDep", "DepartureFrom"}, record, 4)) + "</participants>";
                }
                break;
            default:
                status = 404;
                body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
