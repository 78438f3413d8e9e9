package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Stand-in for the app's backend, which can't be had. Computes every answer from the fleet data
 * file (stubs/server/fleet.json) and the request, and speaks every transport the app uses, on
 * loopback:
 * <ul>
 * <li>port 443: the form posts to {base url}mobileservice, told apart by the field "method"
 * ({@link MobileService}), including the server-name lookup that ApiClient.reset() sends to
 * https://www.fleet-service.example/; driver photos at jsp/showimage.jsp?imageId=; the privacy
 * policy page; the directions request to maps.googleapis.com ({@link Directions});</li>
 * <li>port 2129: the pipe-delimited socket commands ({@link SocketCommands});</li>
 * <li>port 81: SOAP 1.1 at /WebService.asmx ({@link SoapService}).</li>
 * </ul>
 * Both HTTPS ports use the self-signed certificate in stubs/server/keystore.p12, made for
 * www.fleet-service.example, maps.googleapis.com and 127.0.0.1.
 * The fixed names reach it through settings of the app's JVM: -Djdk.net.hosts.file=stubs/server/hosts
 * (www.fleet-service.example and maps.googleapis.com are 127.0.0.1) and
 * -Djavax.net.ssl.trustStore=stubs/server/truststore.p12 (password fleetserver), which trusts that
 * certificate. The lookup's reply gives SERVERURL https://127.0.0.1/ and IPADDRESS 127.0.0.1.
 *
 * Tests call {@link #start()} (a second call, in any class loader, does nothing); the README
 * command runs {@link #main}.
 */
public final class FleetServer {

    static final String HOST = "127.0.0.1";
    static final int SOAP_PORT = 81, HTTPS_PORT = 443, SOCKET_PORT = 2129;
    static final String BASE_URL = "https://" + HOST + "/";
    static final String STORE_PASSWORD = "fleetserver";

    /** JVM-wide: Robolectric gives each test class its own class loader, so a static field would not do. */
    private static final String STARTED = "server.FleetServer.started";

    private FleetServer() {
    }

    /**
     * Starts the server once per JVM; later calls return at once. When its ports are taken by a
     * fleet server that already runs on this machine (the README command, another test run), that
     * one answers instead.
     */
    public static void start() {
        if (System.getProperties().putIfAbsent(STARTED, "starting") != null) return;
        try {
            run();
            System.setProperty(STARTED, "true");
        } catch (BindException e) {
            if (answering()) {
                System.setProperty(STARTED, "elsewhere");
                System.err.println("fleet server: its ports are taken by a fleet server already running on this machine, which answers instead");
                return;
            }
            System.getProperties().remove(STARTED);
            throw new IllegalStateException("fleet server did not start: " + e, e);
        } catch (Exception e) {
            System.getProperties().remove(STARTED);
            throw new IllegalStateException("fleet server did not start: " + e, e);
        }
    }

    /** A fleet server answers the lookup on this machine's port 443. */
    private static boolean answering() {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BASE_URL + "mobileservice").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write("method=getToConnectStatus".getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(readBody(in), StandardCharsets.UTF_8).contains("\"RESULT\"");
            }
        } catch (IOException e) {
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        run();
        System.setProperty(STARTED, "true");
        System.out.println("Fleet server (data " + Paths.get(System.getProperty("fleet.data", "stubs/server/fleet.json")).toAbsolutePath() + ") listening on " + HOST + ":");
        System.out.println("  " + BASE_URL + "mobileservice  form posts (field method), also the lookup at https://www.fleet-service.example/mobileservice");
        System.out.println("  " + BASE_URL + "jsp/showimage.jsp?imageId=  driver photos");
        System.out.println("  " + HOST + ":" + SOCKET_PORT + "  socket commands (writeUTF command, one reply line)");
        System.out.println("  https://" + HOST + ":" + SOAP_PORT + "/WebService.asmx  SOAP 1.1 (namespace http://tempuri.org/)");
        System.out.println("  https://maps.googleapis.com/maps/api/directions/json  directions");
        System.out.println("Ctrl-C stops it.");
        new CountDownLatch(1).await();
    }

    private static void run() throws Exception {
        Fleet fleet = Fleet.load();
        MobileService mobile = new MobileService(fleet);
        InetAddress loopback = InetAddress.getByName(HOST);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fleet-server");
            t.setDaemon(true);
            return t;
        });

        SSLContext tls = sslContext();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.endsWith("/mobileservice")) {
                    Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
                    String query = exchange.getRequestURI().getRawQuery();
                    if (query != null) parseForm(query).forEach(form::putIfAbsent);
                    JsonObject reply;
                    synchronized (fleet) {
                        reply = mobile.handle(form);
                    }
                    send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                } else if (path.endsWith("/jsp/showimage.jsp")) {
                    byte[] png;
                    synchronized (fleet) {
                        png = mobile.photo(parseForm(exchange.getRequestURI().getRawQuery()).get("imageid"));
                    }
                    if (png == null) send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                    else send(exchange, 200, "image/png", png);
                } else if (path.endsWith("/" + fleet.root.getAsJsonObject("settings").get("privacyPolicyPath").getAsString())) {
                    send(exchange, 200, "text/html; charset=utf-8", mobile.privacyPolicy().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });

        HttpsServer soap;
        try {
            soap = HttpsServer.create(new InetSocketAddress(loopback, SOAP_PORT), 50);
        } catch (IOException e) {
            https.stop(0);
            throw e;
        }
        soap.setHttpsConfigurator(new HttpsConfigurator(tls));
        SoapService soapService = new SoapService(fleet);
        soap.createContext("/", exchange -> {
            try {
                byte[] body = readBody(exchange.getRequestBody());
                String reply;
                synchronized (fleet) {
                    reply = soapService.handle(body);
                }
                send(exchange, reply.contains("<soap:Fault>") ? 500 : 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/xml; charset=utf-8", SoapService.fault(String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
            }
        });
        soap.setExecutor(pool);

        Directions directions = new Directions(fleet);
        https.createContext("/maps/api/directions/json", exchange -> {
            try {
                Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
                send(exchange, 200, "application/json; charset=utf-8", directions.route(query).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        https.setExecutor(pool);

        ServerSocket socket;
        try {
            socket = new ServerSocket(SOCKET_PORT, 50, loopback);
        } catch (IOException e) {
            soap.stop(0);
            https.stop(0);
            throw e;
        }
        SocketCommands commands = new SocketCommands(fleet);

        // Started from a daemon thread, so that their dispatcher threads are daemons too and a
        // test JVM can end while the server runs.
        Thread starter = new Thread(() -> {
            soap.start();
            https.start();
            Thread acceptor = new Thread(() -> commands.serve(socket, pool), "fleet-server-socket");
            acceptor.start();
        }, "fleet-server-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /**
     * The TLS of both HTTPS ports, with the key in stubs/server/keystore.p12. Each connection
     * gets its engine from the TLS provider the JVM has at that moment: Conscrypt when a Robolectric
     * sandbox has installed it, else the JDK's own. (The JDK's TLS cannot serve while Conscrypt comes
     * first among the providers: its curves and X25519 keys would come from Conscrypt, which refuses
     * the JDK's parameters.)
     */
    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("fleet.keystore", "stubs/server/keystore.p12")))) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        KeyManager[] managers = kmf.getKeyManagers();
        Map<Provider, SSLContext> contexts = new java.util.HashMap<>();
        SSLContextSpi chooser = new SSLContextSpi() {
            private synchronized SSLContext current() {
                Provider p = Security.getProvider("Conscrypt");
                if (p == null) p = Security.getProvider("SunJSSE");
                SSLContext c = contexts.get(p);
                if (c == null) {
                    try {
                        c = SSLContext.getInstance("TLS", p);
                        c.init(managers, null, null);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    contexts.put(p, c);
                }
                return c;
            }

            @Override
            protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) {
            }

            @Override
            protected SSLSocketFactory engineGetSocketFactory() {
                return current().getSocketFactory();
            }

            @Override
            protected SSLServerSocketFactory engineGetServerSocketFactory() {
                return current().getServerSocketFactory();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine() {
                return current().createSSLEngine();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine(String host, int port) {
                return current().createSSLEngine(host, port);
            }

            @Override
            protected SSLSessionContext engineGetServerSessionContext() {
                return current().getServerSessionContext();
            }

            @Override
            protected SSLSessionContext engineGetClientSessionContext() {
                return current().getClientSessionContext();
            }

            @Override
            protected SSLParameters engineGetDefaultSSLParameters() {
                return current().getDefaultSSLParameters();
            }

            @Override
            protected SSLParameters engineGetSupportedSSLParameters() {
                return current().getSupportedSSLParameters();
            }
        };
        return new SSLContext(chooser, Security.getProvider("SunJSSE"), "TLS") {
        };
    }

    static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * Reads a urlencoded form (or query). Keys are kept in lower case without underscores, so that
     * UserId, userId, userid and user_id are one field.
     */
    static Map<String, String> parseForm(byte[] body) {
        return parseForm(new String(body, StandardCharsets.UTF_8));
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                form.put(key(URLDecoder.decode(key, "UTF-8")), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return form;
    }

    static String key(String name) {
        return name.toLowerCase(java.util.Locale.ROOT).replace("_", "");
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
