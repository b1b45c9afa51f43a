// Stand-in for the hosted sign-in service that the app reaches through its auth0 client; the real
// service is not rebuilt here. It answers the three calls the app makes (sign up, log in with a
// password, change password) from accounts it keeps in memory, on this machine.
// Start it with: java stubs/signin/SignInService.java
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignInService {

    /** The port that the app's com_auth0_domain names. */
    public static final int PORT = 8089;

    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Map<String, String> passwords = new ConcurrentHashMap<>();

    public static HttpServer start() throws IOException {
        SignInService service = new SignInService();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/dbconnections/signup", service::signUp);
        server.createContext("/oauth/token", service::token);
        server.createContext("/dbconnections/change_password", service::changePassword);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Sign-in stand-in listening on http://localhost:" + PORT);
    }

    private void signUp(HttpExchange exchange) throws IOException {
        Map<String, String> body = read(exchange);
        String email = body.get("email");
        if (passwords.putIfAbsent(email, body.get("password")) != null) {
            send(exchange, 400, "{\"code\":\"user_exists\",\"description\":\"The user already exists.\"}");
        } else {
            send(exchange, 200, "{\"_id\":\"" + UUID.randomUUID() + "\",\"email\":\"" + email + "\",\"email_verified\":false}");
        }
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> body = read(exchange);
        String password = passwords.get(body.get("username"));
        if (password == null || !password.equals(body.get("password"))) {
            send(exchange, 403, "{\"error\":\"invalid_grant\",\"error_description\":\"Wrong email or password.\"}");
        } else {
            send(exchange, 200, "{\"access_token\":\"" + UUID.randomUUID() + "\",\"token_type\":\"Bearer\",\"expires_in\":86400,\"scope\":\"openid\"}");
        }
    }

    private void changePassword(HttpExchange exchange) throws IOException {
        String email = read(exchange).get("email");
        send(exchange, 200, "\"We've just sent you an email to reset your password, " + email + ".\"");
    }

    /** Reads the string fields of the flat JSON object that the client posts. */
    private static Map<String, String> read(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Matcher matcher = FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2).replaceAll("\\\\(.)", "$1"));
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
