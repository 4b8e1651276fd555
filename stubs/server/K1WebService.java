// Stand-in for the company's web service k1webservices/webservicesupdated.php, which can't be had here.
// It answers the operations the app calls from the seed data in seed.txt beside it and keeps every
// change in memory. Run alone from the project's root: java stubs/server/K1WebService.java [port]
// (default 8080, the port of the string resource host); tests start it inside their JVM.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class K1WebService {
    public static final String SEED = "stubs/server/seed.txt";

    // siteid -> {sitename, supervisor id}; guardid -> {guardname, siteid}
    final Map<String, String[]> sites = new LinkedHashMap<>();
    final Map<String, String[]> guards = new LinkedHashMap<>();
    // {guardid, paidamount, paiddate}; {oprc, itemid, itemname}
    final List<String[]> payments = new ArrayList<>();
    final List<String[]> items = new ArrayList<>();

    // what the app sent: each record holds the request's parameters
    public final Map<String, String> online = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, Map<String, String>> positions = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Map<String, String>> attendances = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> moves = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> requisitions = Collections.synchronizedList(new ArrayList<>());

    private HttpServer server;

    public K1WebService(String seedFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 4) continue;
            if (f[0].equals("site")) sites.put(f[1], new String[]{f[2], f[3]});
            else if (f[0].equals("guard")) guards.put(f[1], new String[]{f[2], f[3]});
            else if (f[0].equals("payment")) payments.add(new String[]{f[1], f[2], f[3]});
            else if (f[0].equals("item")) items.add(new String[]{f[1], f[2], f[3]});
        }
    }

    public static void main(String[] args) throws IOException {
        new K1WebService(SEED).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/k1webservices/webservicesupdated.php", this::handle);
        server.start();
        System.out.println("K1WebService listening on port " + port);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if (ex.getRequestMethod().equals("POST")) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        String op = p.getOrDefault("operation", "");
        System.out.println(ex.getRequestMethod() + " " + op + " " + p);
        String reply;
        synchronized (this) {
            reply = answer(op, p);
        }
        byte[] body = (reply == null ? "{\"error\":\"unknown operation\"}" : reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(reply == null ? 400 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String op, Map<String, String> p) {
        List<String> a = new ArrayList<>(), b = new ArrayList<>(), c = new ArrayList<>();
        switch (op) {
            case "site_list_spv":
            case "site_list":
                for (Map.Entry<String, String[]> s : sites.entrySet()) {
                    if (op.equals("site_list") || s.getValue()[1].equals(p.get("supvid"))) {
                        a.add(s.getKey());
                        b.add(s.getValue()[0]);
                    }
                }
                return json("siteid", a, "sitename", b);
            case "site_online":
                online.put(p.get("supvid"), p.get("siteid"));
                return json("status", List.of("online"));
            case "doLogout":
                online.remove(p.get("supvid"));
                return json("status", List.of("offline"));
            case "live_updt":
                positions.put(p.get("supvid"), p);
                return json("status", List.of("updated"));
            case "guard_list":
            case "guard_rqs_lst_spv":
                // both take the site's id as supvid
                for (Map.Entry<String, String[]> g : guards.entrySet()) {
                    if (g.getValue()[1].equals(p.get("supvid"))) {
                        a.add(g.getKey());
                        b.add(g.getValue()[0]);
                        Map<String, String> open = openAttendance(g.getKey());
                        c.add(open == null ? "-" : open.get("intime"));
                    }
                }
                return op.equals("guard_list") ? json("guardid", a, "guardname", b, "time", c) : json("guardid", a, "guardname", b);
            case "guard_iotime":
                Map<String, String> last = null;
                for (Map<String, String> at : attendances) {
                    if (at.get("guardid").equals(p.get("grid"))) last = at;
                }
                return json("intime", List.of(last == null ? "" : last.get("intime")),
                        "outtime", List.of(last == null ? "" : last.get("outtime")));
            case "guard_attendance":
                p.put("intime", now());
                p.put("outtime", "");
                attendances.add(p);
                return json("status", List.of("success"));
            case "guard_mk_over":
                Map<String, String> open = openAttendance(p.get("grid"));
                if (open != null) open.put("outtime", now());
                return json("status", List.of(open == null ? "not on duty" : "success"));
            case "guard_new_pay_lst_mgr":
                for (String[] pay : payments) {
                    String[] g = guards.get(pay[0]);
                    if (g != null && g[1].equals(p.get("siteid"))) {
                        a.add(g[0]);
                        b.add(pay[1]);
                        c.add(pay[2]);
                    }
                }
                return json("guardname", a, "paidamount", b, "paiddate", c);
            case "move_guard":
                String[] moved = guards.get(p.get("guardid"));
                if (moved == null || !sites.containsKey(p.get("tosite"))) {
                    return json("status", List.of("unknown guard or site"));
                }
                moved[1] = p.get("tosite");
                moves.add(p);
                return json("status", List.of("success"));
            case "rqs_list":
                for (String[] it : items) {
                    if (it[0].equals(p.get("oprc"))) {
                        a.add(it[1]);
                        b.add(it[2]);
                    }
                }
                return json("itemid", a, "itemname", b);
            case "rqs_ins":
                requisitions.add(p);
                return json("status", List.of("success"));
            default:
                return null;
        }
    }

    private Map<String, String> openAttendance(String guardid) {
        for (Map<String, String> at : attendances) {
            if (at.get("guardid").equals(guardid) && at.get("outtime").isEmpty()) return at;
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // each field's values joined with '#'; an empty list gives ""
    @SuppressWarnings("unchecked")
    private static String json(Object... keysAndLists) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < keysAndLists.length; i += 2) {
            String v = String.join("#", (List<String>) keysAndLists[i + 1]);
            s.append(i == 0 ? "" : ",").append('"').append(keysAndLists[i]).append("\":\"")
                    .append(v.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return s.append('}').toString();
    }
}
