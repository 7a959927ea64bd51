/*
 * Stand-in for the remote outlet API that the smart outlet portal calls. The real service can't be
 * had, so this small HTTP app takes the same multipart json_data, decrypts it with the shared key
 * (Base64, as the portal keeps it), and answers login, OTP confirmation, balance and services, the
 * AEPS bank list, the transaction reports and the insurance redirect from the outlets it holds.
 * The OTP it issues is printed to its output in place of an SMS.
 */
package smart.outlet.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads every outlet from the data into a map keyed by mobile number, so a later entry with the
 * same number replaces an earlier one, and serves all paths from one handler on the loopback
 * address. Each request's json_data part is cut from a hand-split multipart body and
 * Base64-decoded. Its first 16 bytes are the AES/CBC IV and the rest is decrypted with the key
 * before the request is routed by path. A failed parse or decryption becomes a 400 JSON answer and
 * an unknown path a 404. Login stores a random four-digit OTP for the number, replacing any
 * earlier one, and login_confirm removes it on a match and returns the outlet. The outletapi path
 * first checks that outlet_id equals the stored id, then answers by payment_id: 14 gives balances
 * and services, 5 the bank list, and 1 ten reports a page, with the page clamped into range.
 */
public class OutletApiStub {

    /** The key the portal ships (UrlConstants.CIPHER_KEY), used when no --key is given. */
    static final String DEFAULT_KEY = "Y2lwaGVyb3V0bGV0c2tleQ==";
    static final int PER_PAGE = 10;

    private final JSONObject data;
    private final byte[] key;
    private final Map<String, JSONObject> outlets = new HashMap<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /**
     * data: {"outlets":[{"outlet":{id, mobile_number, first_name, ...}, "user_balance", "aeps_balance",
     * "services":{...}, "reports":[...]}], "banks":[...], "insurance_url":"..."}.
     */
    public OutletApiStub(JSONObject data, String base64Key) {
        this.data = data;
        this.key = new String(Base64.getDecoder().decode(base64Key), StandardCharsets.UTF_8)
                .getBytes(StandardCharsets.UTF_8);
        JSONArray list = data.optJSONArray("outlets", new JSONArray());
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            outlets.put(entry.getJSONObject("outlet").getString("mobile_number"), entry);
        }
    }

    /** Starts a stand-in on 127.0.0.1 at the given port (0 picks a free one). */
    public static OutletApiStub start(int port, JSONObject data, String base64Key) throws IOException {
        OutletApiStub stub = new OutletApiStub(data, base64Key);
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The OTP last issued to a mobile number and not yet used, or null. */
    public String otpFor(String mobile) {
        return otps.get(mobile);
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: [--port N] [--key BASE64] --data FILE.json */
    public static void main(String[] args) throws IOException {
        int port = 9046;
        String key = DEFAULT_KEY;
        String file = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--key" -> key = args[i + 1];
                case "--data" -> file = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (file == null) {
            throw new IllegalArgumentException("usage: OutletApiStub [--port N] [--key BASE64] --data FILE.json");
        }
        OutletApiStub stub = start(port, new JSONObject(Files.readString(Path.of(file))), key);
        System.out.println("outlet API stand-in on http://127.0.0.1:" + stub.port() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        int code = 200;
        try {
            Map<String, String> form = multipart(exchange);
            JSONObject request = new JSONObject(decrypt(form.getOrDefault("json_data", "")));
            System.out.println("[outlet-api] " + path + " " + request);
            answer = switch (path) {
                case "/api/outlet/v1/login" -> login(request);
                case "/api/outlet/v1/login_confirm" -> confirm(request);
                case "/api/outlet/v1/insurance/encrypt" -> insurance(request);
                case "/api/outlet/v1/outletapi", "/outlet/v1/outletapi" -> outletApi(request);
                default -> {
                    code = 404;
                    yield new JSONObject().put("status", 0).put("message", "Not found").toString();
                }
            };
        } catch (RuntimeException | GeneralSecurityException e) {
            code = 400;
            answer = new JSONObject().put("status", 0).put("message", "Bad request: " + e.getMessage()).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String login(JSONObject request) {
        String mobile = request.optString("mobile_number");
        if (!outlets.containsKey(mobile)) {
            return status("status_id", 0, "Mobile number is not registered").toString();
        }
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        System.out.println("[outlet-api] OTP for " + mobile + ": " + otp);
        return status("status_id", 1, "OTP sent to your registered mobile number").toString();
    }

    private String confirm(JSONObject request) {
        String mobile = request.optString("mobile_number");
        String otp = otps.get(mobile);
        if (otp == null || !otp.equals(request.optString("otp"))) {
            return status("status_id", 0, "Invalid OTP").toString();
        }
        otps.remove(mobile);
        return status("status_id", 1, "Login successful")
                .put("data", outlets.get(mobile).getJSONObject("outlet")).toString();
    }

    private String insurance(JSONObject request) {
        JSONObject entry = outlets.get(request.optString("mobile_number"));
        if (entry == null || !data.has("insurance_url")) {
            return status("status_id", 0, "Insurance is not available").toString();
        }
        String url = data.getString("insurance_url") + "?outlet_id=" + entry.getJSONObject("outlet").get("id");
        return status("status_id", 1, "Redirecting").put("redirect_url", url).toString();
    }

    private String outletApi(JSONObject request) {
        JSONObject entry = outlets.get(request.optString("mobile_number"));
        if (entry == null || !String.valueOf(entry.getJSONObject("outlet").get("id")).equals(request.optString("outlet_id"))) {
            return status("status", 0, "Unknown outlet").toString();
        }
        JSONObject outlet = entry.getJSONObject("outlet");
        switch (request.optString("payment_id")) {
            case "14": {
                JSONObject userdetails = new JSONObject()
                        .put("user_id", outlet.opt("user_id"))
                        .put("user_balance", entry.optString("user_balance", "0.00"))
                        .put("aeps_balance", entry.optString("aeps_balance", "0.00"))
                        .put("name", (outlet.optString("first_name") + " " + outlet.optString("last_name")).trim())
                        .put("email", outlet.optString("email"))
                        .put("mobile", outlet.optString("mobile_number"));
                return new JSONObject()
                        .put("data", new JSONObject().put("status", 1).put("userdetails", userdetails))
                        .put("outlet", outlet)
                        .put("services", entry.optJSONObject("services", new JSONObject())).toString();
            }
            case "5":
                return data.optJSONArray("banks", new JSONArray()).toString();
            case "1": {
                JSONArray reports = entry.optJSONArray("reports", new JSONArray());
                int total = reports.length();
                int pages = Math.max(1, (total + PER_PAGE - 1) / PER_PAGE);
                int page = Math.min(Math.max(1, parseInt(request.optString("page"), 1)), pages);
                JSONArray slice = new JSONArray();
                for (int i = (page - 1) * PER_PAGE; i < Math.min(total, page * PER_PAGE); i++) {
                    slice.put(reports.get(i));
                }
                return new JSONObject().put("status", 1).put("total", total).put("page", page)
                        .put("pages", pages).put("perpage", PER_PAGE).put("reports", slice).toString();
            }
            default:
                return status("status", 0, "Unknown service").toString();
        }
    }

    private static JSONObject status(String name, int value, String message) {
        return new JSONObject().put(name, value).put("message", message);
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Base64(16-byte IV followed by AES/CBC/PKCS5Padding cipher text) to the plain JSON text. */
    String decrypt(String jsonData) throws GeneralSecurityException {
        byte[] all = Base64.getDecoder().decode(jsonData.trim());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(Arrays.copyOfRange(all, 0, 16)));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    /** The text parts of a multipart/form-data body, by name. */
    private static Map<String, String> multipart(HttpExchange exchange) throws IOException {
        Map<String, String> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
        }
        return parts;
    }
}
