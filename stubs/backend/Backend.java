/*
 * Stand-in for the app's backend (its PHP pages under /user/ on helpme-api.example and helpme-server.example),
 * which is not ours and can't be had here: a small working replacement of those pages, keeping users and
 * problems in memory and computing each reply from them. The app reaches it through the JVM's proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=<its port>), so one server serves both host names and routes on
 * the path alone. Mail (the OTP, a forgotten password) is a stand-in too: each mail is printed on standard output.
 * Run alone: java stubs/backend/Backend.java <port>
 */
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public class Backend {
    private static final int NAME = 0, PASSWORD = 1, PHONE = 2;  // a user's fields
    private static final int POSTER = 0, PROBLEM = 1, COST = 2;  // a problem's fields

    private final HttpServer server;
    private final Map<String, String[]> users = new HashMap<>();              // by e-mail
    private final Map<String, String[]> problems = new LinkedHashMap<>();     // by P_id
    private final SecureRandom random = new SecureRandom();
    private int lastPid;

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(Integer.parseInt(args[0]));
        System.out.println("Backend on 127.0.0.1:" + backend.port() + ": set http.proxyHost=127.0.0.1 and http.proxyPort="
                + backend.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> in = form(exchange.getRequestURI().getRawQuery());
        in.putAll(form(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
        String reply = reply(exchange.getRequestURI().getPath(), in);
        byte[] body = (reply == null ? "No such page" : reply + "\n").getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String reply(String path, Map<String, String> in) {
        switch (path) {
            case "/user/sendOtp.php": {
                String otp = String.valueOf(100000 + random.nextInt(900000));
                mail(in.get("R_email"), "Your OTP is " + otp);
                return otp;
            }
            case "/user/reg.php": {
                String email = in.get("e1");
                if (users.containsKey(email)) {
                    return "Email already registered";
                }
                users.put(email, new String[] {in.get("fullname1"), in.get("pass1"), in.get("phone1")});
                return "Registered successfully";
            }
            case "/user/login.php": {
                String[] user = users.get(in.get("email"));
                return user != null && user[PASSWORD].equals(in.get("password")) ? "success" : "Invalid email or password";
            }
            case "/user/forgetPassword.php": {
                String email = in.get("email");
                String[] user = users.get(email);
                if (user == null) {
                    return "Email is not registered";
                }
                mail(email, "Your password is " + user[PASSWORD]);
                return "Your password has been sent to " + email;
            }
            case "/user/postdata.php": {
                String pid = String.valueOf(++lastPid);
                problems.put(pid, new String[] {in.get("username"), in.get("problem1"), in.get("cost1")});
                return "Problem posted with P_id " + pid;
            }
            case "/user/getdata.php":
                return rows(null);
            case "/user/GetMyPosts.php":
                return rows(in.get("username"));
            case "/user/editProblems.php": {
                String pid = in.get("pid");
                return postersPassword(pid, in.get("password")) ? "[" + row(pid, false) + "]" : "Invalid P_id or password";
            }
            case "/user/deleteProblems.php": {
                String pid = in.get("pid");
                if (!postersPassword(pid, in.get("password"))) {
                    return "Invalid P_id or password";
                }
                problems.remove(pid);
                return "Problem " + pid + " deleted";
            }
            case "/user/updateProblems.php": {
                String pid = in.get("pid");
                String[] problem = problems.get(pid);
                if (problem == null) {
                    return "No problem with P_id " + pid;
                }
                problem[PROBLEM] = in.get("problem");
                problem[COST] = in.get("cost");
                return "Problem " + pid + " updated";
            }
            default:
                return null;
        }
    }

    private boolean postersPassword(String pid, String password) {
        String[] problem = problems.get(pid);
        String[] poster = problem == null ? null : users.get(problem[POSTER]);
        return poster != null && poster[PASSWORD].equals(password);
    }

    // A JSON array of the problems, all of them or one poster's.
    private String rows(String poster) {
        StringJoiner rows = new StringJoiner(",", "[", "]");
        for (Map.Entry<String, String[]> problem : problems.entrySet()) {
            if (poster == null || poster.equals(problem.getValue()[POSTER])) {
                rows.add(row(problem.getKey(), true));
            }
        }
        return rows.toString();
    }

    private String row(String pid, boolean withName) {
        String[] problem = problems.get(pid);
        String[] poster = users.getOrDefault(problem[POSTER], new String[] {"", "", ""});
        return "{\"P_id\":" + quote(pid) + ",\"problem\":" + quote(problem[PROBLEM]) + ",\"cost\":" + quote(problem[COST])
                + ",\"mobno\":" + quote(poster[PHONE]) + (withName ? ",\"name\":" + quote(poster[NAME]) : "") + "}";
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(s).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return fields;
    }

    // Stand-in for the mail that the real backend sends.
    private static void mail(String to, String text) {
        System.out.println("MAIL to " + to + ": " + text);
    }
}
