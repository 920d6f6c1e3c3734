/*
 * Stand-in for the app's web service, which can't be had here: a small HTTP server on this machine
 * that keeps what it is sent and answers from its data file (stubs/server/data.tsv). Each method is
 * a POST to /<method> with form fields, as the app's ClsCommon sends them; /icon.png serves the
 * icon beside the data file. A request it can't answer gets [{'Error':'Error'}].
 * Start: java stubs/server/webservice/WebServiceStub.java [port]   (port 8080 by default)
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The constructor reads the data file into rows of tab-separated fields, skipping blank lines and
 * lines starting with "#", then binds the server to the loopback address and starts it, so
 * requests can arrive as soon as it returns. Each request goes through handle, which decodes the
 * URL-encoded body into a form map and passes it to answer, and every reply is sent with status
 * 200. The devices and clicks maps are shared across requests. getADVID returns the first matching
 * "ads" row, while getAPPList joins every matching "app" row, with each image path built from
 * url().
 */
public class WebServiceStub {
    static final String ERROR = "[{'Error':'Error'}]";

    /** Registered devices: DeviceID to its fields. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** Reported clicks: "ID/Type" to their count. */
    public final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    private final List<String[]> rows = new ArrayList<>();
    private final File icon;
    private final HttpServer server;

    /** Port 0 takes a free one. */
    public WebServiceStub(int port, File dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        icon = new File(dataFile.getParentFile(), "icon.png");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        if (method.equals("icon.png") && icon.isFile()) {
            body = Files.readAllBytes(icon.toPath());
        } else {
            Map<String, String> form = new HashMap<>();
            String query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
                }
            }
            body = answer(method, form).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(String method, Map<String, String> form) {
        switch (method) {
            case "InsertDeviceID":
                if (!form.keySet().containsAll(List.of("DeviceID", "DeviceType", "AppID"))) {
                    return ERROR;
                }
                devices.put(form.get("DeviceID"), form);
                return "{\"Message\":\"\"}";
            case "InsertClickCount":
                if (!form.keySet().containsAll(List.of("ID", "Type"))) {
                    return ERROR;
                }
                clicks.merge(form.get("ID") + "/" + form.get("Type"), 1, Integer::sum);
                return "{\"Message\":\"\"}";
            case "getADVID":
                for (String[] row : rows) {
                    if (row[0].equals("ads") && row[1].equals(form.get("AppID"))) {
                        return "{\"Message\":\"\",\"Data\":{\"AdvAppID\":" + quote(row[2]) + ",\"AdvBannerID\":"
                                + quote(row[3]) + ",\"AdvInterID\":" + quote(row[4]) + "}}";
                    }
                }
                return ERROR;
            case "getAPPList":
                if (!form.containsKey("AppID")) {
                    return ERROR;
                }
                StringBuilder apps = new StringBuilder();
                for (String[] row : rows) {
                    if (row[0].equals("app") && row[1].equals(form.get("AppID"))) {
                        apps.append(apps.length() == 0 ? "" : ",").append("{\"AppName\":").append(quote(row[3]))
                                .append(",\"ImagePath\":").append(quote(url() + "icon.png"))
                                .append(",\"AppURL\":").append(quote("https://play.google.com/store/apps/details?id=" + row[4]))
                                .append(",\"AppID\":").append(quote(row[2])).append('}');
                    }
                }
                String message = apps.length() == 0 ? "No apps for this AppID" : "";
                return "{\"Message\":" + quote(message) + ",\"Data\":[" + apps + "]}";
            default:
                return ERROR;
        }
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public static void main(String[] args) throws IOException {
        WebServiceStub stub = new WebServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File("stubs/server/data.tsv"));
        System.out.println("Web service stand-in at " + stub.url());
    }
}
