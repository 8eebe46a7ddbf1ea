/*
 * Stand-in for the identity service (a sign-in service): an HTTPS server on 127.0.0.1:443 for
 * dev.api.example and dev.auth.example (stubs/hosts points both names here; its certificate is
 * the one in the trust store that the build makes). It checks the bearer token and the API key,
 * serves the settings and their detail (with its own RSA public key), issues a ticket for each
 * processed result, keeps the app logs, answers the token request, and answers the six JPKI
 * checks from the certificate it decrypts, its revoked-serial list and its link table.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * Builds a fresh 2048-bit RSA pair, loads the PKCS12 store named by the javax.net.ssl.trustStore
 * properties as the server's key material, and sends every path to handle. handle records the path
 * in calls, then tries these in order: a status configured in failures for the method, the
 * X-IdaasServiceApiKey header, the token endpoint (which needs no bearer token), the Authorization
 * header, and finally answer, where an unknown method throws and the caught exception becomes an
 * empty 500. The certificate checks unwrap an AES key with the private half of the key published
 * as rsa_cert, so a client must fetch the settings detail before asking for them. The public
 * fields let a caller set revocations, links, settings and failures before a call, and read calls,
 * tickets and logs after it. The serial's link fields are added only for the three methods
 * containing "-serial", and the holder's four subject fields only for sign-certs. close stops the
 * server at once.
 */
public class IdentityService implements AutoCloseable {
    private static final String API = "/v1/api/";

    public final String accessToken;
    public final String apiKey;
    public volatile String settingVersion = "1";
    public volatile List<String> redirectTypes = new ArrayList<>();
    public volatile String uiCustomize = "{\"color\":\"#004080\"}";
    public volatile String tosOfService = "Terms of service";
    /** Serial -> {revocation time (ISO-8601 UTC), reason}. */
    public final Map<BigInteger, String[]> revoked = new ConcurrentHashMap<>();
    /** Serial -> {linkingResultStatus, linkedReceiptCode}. */
    public final Map<BigInteger, String[]> links = new ConcurrentHashMap<>();
    /** Ticket -> the processed result it was issued for. */
    public final Map<String, String> tickets = new ConcurrentHashMap<>();
    public final List<String> logs = new CopyOnWriteArrayList<>();
    /** Paths asked for, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** Method (the path after /v1/api/) -> the HTTP status it is answered with, with failureBody. */
    public final Map<String, Integer> failures = new ConcurrentHashMap<>();
    public volatile String failureBody = "";

    private final KeyPair rsa;
    private final HttpsServer server;
    private final Gson gson = new Gson();

    public IdentityService(String accessToken, String apiKey) throws Exception {
        this.accessToken = accessToken;
        this.apiKey = apiKey;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        rsa = generator.generateKeyPair();

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public String publicKeyPem() {
        return "-----BEGIN PUBLIC KEY-----\n" + Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----";
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            calls.add(path);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Integer failure = failures.get(path.substring(API.length()));
            if (failure != null) {
                send(exchange, failure, failureBody);
            } else if (!apiKey.equals(exchange.getRequestHeaders().getFirst("X-IdaasServiceApiKey"))) {
                refuse(exchange, "invalid api key");
            } else if (path.equals(API + "xpki/token")) {
                if (body.contains("grant_type=client_credentials")) {
                    send(exchange, 200, gson.toJson(Map.of("access_token", UUID.randomUUID().toString(),
                            "token_type", "Bearer", "expires_in", 3600)));
                } else {
                    send(exchange, 400, "{\"errorList\":[]}");
                }
            } else if (!("Bearer " + accessToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                refuse(exchange, "invalid token");
            } else {
                send(exchange, 200, answer(path.substring(API.length()), body));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "");
            } catch (Exception ignored) {
                // the client has gone
            }
        }
    }

    private String answer(String method, String body) throws Exception {
        switch (method) {
            case "getSettings":
                return gson.toJson(Map.of("app_setting_version", settingVersion, "has_digital_signature_data", false));
            case "getSettingsDetail": {
                Map<String, Object> detail = new HashMap<>();
                detail.put("app_setting_version", settingVersion);
                detail.put("redirect_types", redirectTypes);
                detail.put("ui_customize_data", uiCustomize);
                detail.put("tos_of_service", tosOfService);
                detail.put("rsa_cert", publicKeyPem());
                return gson.toJson(detail);
            }
            case "getProcessedResultTicket": {
                String ticket = UUID.randomUUID().toString();
                tickets.put(ticket, body);
                return gson.toJson(Map.of("ticket", ticket));
            }
            case "setNativeAppLogs":
                logs.add((String) gson.fromJson(body, Map.class).get("message"));
                return "";
            case "jpki/sign-certs/revocation/check":
            case "jpki/user-certs/revocation/check":
            case "jpki/sign-certs/revocation/check/old-cert-serial":
            case "jpki/user-certs/revocation/check/old-cert-serial":
            case "jpki/sign-certs/revocation/check/user-cert-serial":
            case "jpki/user-certs/revocation/check/sign-cert-serial":
                return gson.toJson(checkCertificate(method, gson.fromJson(body, Map.class)));
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }

    private Map<String, Object> checkCertificate(String method, Map<String, String> body) throws Exception {
        Base64.Decoder base64 = Base64.getDecoder();
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        byte[] aesKey = rsaCipher.doFinal(base64.decode(body.get("certKey")));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(base64.decode(body.get("certIv"))));
        byte[] der = aes.doFinal(base64.decode(body.get("cert")));
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));

        BigInteger serial = cert.getSerialNumber();
        String[] revocation = revoked.get(serial);
        Map<String, Object> result = new HashMap<>();
        result.put("certStatus", revocation != null ? "revoked" : "valid");
        result.put("certRevocationTime", revocation != null ? revocation[0] : "");
        result.put("certRevocationReason", revocation != null ? revocation[1] : "");
        result.put("certRevocationExpiresIn", Instant.ofEpochMilli(cert.getNotAfter().getTime()).toString());
        result.put("certReceiptCode", "RC" + serial);
        if (method.startsWith("jpki/sign-certs/")) {
            X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
            String[] keys = {"commonName", "address", "dateOfBirth", "gender"};
            Map<String, String> holder = new HashMap<>();
            for (int i = 0; i < keys.length; i++) {
                RDN[] rdns = subject.getRDNs(VirtualCard.HOLDER[i]);
                holder.put(keys[i], rdns.length > 0 ? ((ASN1String) rdns[0].getFirst().getValue()).getString() : "");
            }
            result.put("basic4Info", holder);
        }
        if (method.contains("-serial")) {
            String[] link = links.get(serial);
            result.put("linkingResultStatus", link != null ? link[0] : "unlinked");
            result.put("linkedReceiptCode", link != null ? link[1] : "");
        }
        return result;
    }

    private void refuse(HttpExchange exchange, String message) throws Exception {
        send(exchange, 403, gson.toJson(Map.of("errorList", List.of(Map.of("errorCode", "403", "errorMessage", message)))));
    }

    private static void send(HttpExchange exchange, int status, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
