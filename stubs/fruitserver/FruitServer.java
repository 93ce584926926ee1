/*
 * FruitServer: a stand-in for the restaurant's order server, which can't be had for the tests.
 * It serves the app's HTTP endpoints on 127.0.0.1:4546, reads its catalogue (device, users, tables,
 * categories, products, menus, modifiers, payment methods) from stubs/fruitserver/data.json and
 * keeps the orders in memory only. Printing and the kitchen display are not rebuilt: printing
 * always succeeds, and "kitchen" state is only the called course kept per order.
 * Every answer is HTTP 200 with a one-line UTF-8 body (plain text or JSON).
 */
package fruitserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FruitServer {
    public static final int PORT = 4546;
    static final String DATA_FILE = "stubs/fruitserver/data.json";
    private static FruitServer running;

    /** The one registered device (from the data file). */
    public int gepid;
    public String apikey;

    private final HttpServer http;
    private JSONObject data;
    private final Map<Integer, JSONObject> products = new HashMap<>();   // by termekkiszerelesid
    private final Map<Integer, JSONObject> modifiers = new HashMap<>();  // by modositoid
    private final Map<Integer, JSONObject> currencies = new HashMap<>(); // by fizetoeszkozid
    private final Map<Integer, Order> orders = new LinkedHashMap<>();    // open orders only
    private int nextOrderId, nextLineId;

    static final class Order {
        final int id, asztalid;
        final String nev;
        int kor; // the called course
        final List<Line> lines = new ArrayList<>();

        Order(int id, int asztalid, String nev) { this.id = id; this.asztalid = asztalid; this.nev = nev; }

        List<Line> unpaid() {
            List<Line> r = new ArrayList<>();
            for (Line l : lines) if (!l.paid) r.add(l);
            return r;
        }

        Line unpaidLine(int rendelesid) {
            for (Line l : lines) if (!l.paid && l.rendelesid == rendelesid) return l;
            return null;
        }
    }

    static final class Line {
        int rendelesid, termekid, termekkiszerelesid, kor, vendeg, fomenu, almenu;
        Integer menuId;
        String nev, extraModos;
        double ar, darab;
        boolean paid;
        final List<Mod> mods = new ArrayList<>();

        /** Unit price with modifiers; 0 for a sub-menu line. */
        double unitPrice() {
            if (almenu == 1) return 0;
            double p = ar;
            for (Mod m : mods) p += m.felar * m.darab;
            return p;
        }
    }

    static final class Mod {
        int modositoid;
        Integer modcsoportid;
        String nev;
        double felar, darab;
    }

    private FruitServer() throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts the server once; later calls reset the running one and return it. */
    public static synchronized FruitServer start() throws IOException {
        if (running != null) {
            running.reset();
            return running;
        }
        // a copy of this class in another Robolectric sandbox may hold the port: stop it first
        Object other = System.getProperties().get("fruitserver.stop");
        if (other instanceof Runnable) ((Runnable) other).run();
        running = new FruitServer();
        System.getProperties().put("fruitserver.stop", (Runnable) running::stop);
        return running;
    }

    /** Reloads the seed data and forgets every order. */
    public synchronized void reset() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
            JSONObject dev = data.getJSONObject("eszkoz");
            gepid = dev.getInt("gepid");
            apikey = dev.getString("apikey");
            index(products, "termekek", "termekkiszerelesid");
            index(modifiers, "modositok", "modositoid");
            index(currencies, "penznemek", "fizetoeszkozid");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad " + DATA_FILE, e);
        }
        orders.clear();
        nextOrderId = 1001;
        nextLineId = 5001;
    }

    public void stop() {
        synchronized (FruitServer.class) {
            if (running == this) running = null;
        }
        http.stop(0);
    }

    private void index(Map<Integer, JSONObject> map, String array, String key) throws JSONException {
        map.clear();
        JSONArray a = data.getJSONArray(array);
        for (int i = 0; i < a.length(); i++) map.put(a.getJSONObject(i).getInt(key), a.getJSONObject(i));
    }

    private void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        String out;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object r = handle(ex.getRequestURI().getPath(), body);
            if (r == null) {
                code = 404;
                out = "Nincs ilyen végpont!";
            } else {
                out = r.toString();
            }
        } catch (Exception e) {
            code = 400;
            out = "Hibás kérés: " + e;
        }
        byte[] b = out.replace('\n', ' ').getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                (out.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private synchronized Object handle(String path, String body) throws JSONException {
        if (!path.endsWith("/")) path += "/";
        switch (path) {
            case "/products/": return products(body);
            case "/users/": return copy("userek");
            case "/counters/": return copy("helyszinek");
            case "/modifiers/": return copy("modositok", "modcsoport", "modcsoport_modositok");
            case "/asztalstatus/": return tableStatus();
            case "/login/": return login(new JSONObject(body));
            case "/fruithistory/": return history(new JSONObject(body));
            case "/fruithistorytotal/": return totals(new JSONObject(body));
            case "/fruitorder/": return order(new JSONObject(body));
            case "/fruitkovkor/": return nextCourse(new JSONObject(body));
            case "/fruitstorno/": return storno(new JSONObject(body));
            case "/fruitorderfizetes/": return pay(new JSONObject(body));
            default: return null;
        }
    }

    // ---- endpoints ----

    private Object products(String body) throws JSONException {
        String[] p = body.trim().split(",");
        if (p.length < 3 || !device(p[1].trim(), toInt(p[2].trim()))) return "-1";
        return copy("vanfizetes", "termekek", "kategoriak", "asztalok", "menuk");
    }

    private Object tableStatus() throws JSONException {
        JSONArray a = new JSONArray();
        for (Order o : orders.values()) {
            boolean waiting = false;
            for (Line l : o.unpaid()) waiting |= l.kor > o.kor;
            a.put(new JSONObject().put("asztalid", o.asztalid).put("asztalrendelesid", o.id)
                    .put("nev", o.nev).put("vankds", waiting ? "1" : "0"));
        }
        return new JSONObject().put("asztalok", a);
    }

    private Object login(JSONObject q) throws JSONException {
        if (!device(q)) return "Ismeretlen eszköz!";
        JSONArray u = data.getJSONArray("userek");
        for (int i = 0; i < u.length(); i++)
            if (u.getJSONObject(i).getInt("userid") == q.optInt("userid", -1)) return "OK";
        return "Ismeretlen felhasználó!";
    }

    private Object history(JSONObject q) throws JSONException {
        if (!device(q)) return "-1";
        Order o = findTable(q.optInt("asztalid", -1), str(q, "asztalnev"));
        JSONArray t = new JSONArray();
        if (o != null) for (Line l : o.unpaid()) t.put(lineJson(l));
        return new JSONObject().put("asztalrendelesid", o == null ? -1 : o.id).put("termekek", t);
    }

    private Object totals(JSONObject q) throws JSONException {
        Order o = orders.get(q.optInt("asztalrendelesid", -1));
        JSONArray t = new JSONArray();
        long sum = 0;
        if (o != null) {
            for (Line l : o.unpaid()) {
                JSONArray m = new JSONArray();
                for (Mod d : l.mods)
                    m.put(new JSONObject().put("modosito_nev", d.nev)
                            .put("modosito_teljesar", d.felar * d.darab).put("modosito_darab", d.darab));
                t.put(new JSONObject().put("rendelesid", l.rendelesid).put("menu_id", nul(l.menuId))
                        .put("termeknev", l.nev).put("termekdarab", l.darab)
                        .put("termekarmod", l.unitPrice()).put("modositok", m));
                sum += round(l.darab * l.unitPrice());
            }
        }
        JSONObject grid = new JSONObject().put("termekek", t).put("vendegar", sum)
                .put("vendegszervizdij", round(sum * data.getDouble("szervizdij") / 100));
        return copy("szervizdij", "penznemek").put("termekgrid", grid);
    }

    private Object order(JSONObject q) throws JSONException {
        if (!device(q)) return "-1";
        JSONArray r = q.optJSONArray("rendelesek");
        if (r == null || r.length() == 0) return "Nincs rendelhető tétel!";
        List<Line> added = new ArrayList<>();
        Map<Integer, List<Line>> menus = new LinkedHashMap<>(); // client's temporary menu_id -> its lines
        int id = nextLineId;
        for (int i = 0; i < r.length(); i++) {
            JSONObject x = r.getJSONObject(i);
            JSONObject p = products.get(x.optInt("termekkiszerelesid", -1));
            if (p == null) return "Ismeretlen termék!";
            Line l = new Line();
            l.rendelesid = id++;
            l.termekid = p.getInt("termekid");
            l.termekkiszerelesid = p.getInt("termekkiszerelesid");
            l.nev = p.getString("nev");
            l.fomenu = x.optInt("fomenu", 0);
            l.almenu = x.optInt("almenu", 0);
            l.ar = l.almenu == 1 ? 0 : p.getDouble("ar");
            l.darab = x.optDouble("darab", 1);
            l.kor = x.optInt("kor", 0);
            l.vendeg = x.optInt("vendeg", 0);
            l.extraModos = str(x, "extra_modos");
            JSONArray ms = x.optJSONArray("modositok");
            for (int j = 0; ms != null && j < ms.length(); j++) {
                JSONObject y = ms.getJSONObject(j);
                JSONObject c = modifiers.get(y.optInt("modositoid", -1));
                if (c == null) return "Ismeretlen módosító!";
                Mod d = new Mod();
                d.modositoid = c.getInt("modositoid");
                d.modcsoportid = y.isNull("modcsoportid") ? null : y.getInt("modcsoportid");
                d.nev = c.getString("modosito_nev");
                d.felar = c.getDouble("felar");
                d.darab = y.optDouble("darab", 1);
                l.mods.add(d);
            }
            if (!x.isNull("menu_id")) menus.computeIfAbsent(x.getInt("menu_id"), k -> new ArrayList<>()).add(l);
            added.add(l);
        }
        for (List<Line> g : menus.values()) {
            Integer head = null;
            for (Line l : g) if (l.fomenu == 1) head = l.rendelesid;
            for (Line l : g) l.menuId = head;
        }
        nextLineId = id;
        int asztalid = q.optInt("asztalid", -1);
        String nev = str(q, "asztalnev");
        Order o = findTable(asztalid, nev);
        if (o == null) {
            o = new Order(nextOrderId++, asztalid, tableName(asztalid, nev));
            orders.put(o.id, o);
        }
        o.lines.addAll(added);
        return "OK|" + o.id;
    }

    private Object nextCourse(JSONObject q) {
        if (!device(q)) return "Ismeretlen eszköz!";
        Order o = orders.get(q.optInt("asztalrendelesid", -1));
        if (o == null) return "A rendelés nem található!";
        Integer next = null;
        for (Line l : o.unpaid()) if (l.kor > o.kor && (next == null || l.kor < next)) next = l.kor;
        if (next == null) return "Nincs következő kör!";
        o.kor = next;
        return "OK|" + next;
    }

    private Object storno(JSONObject q) {
        if (!device(q)) return "Ismeretlen eszköz!";
        Order o = orders.get(q.optInt("asztalrendelesid", -1));
        if (o == null) return "A rendelés nem található!";
        int id = q.optInt("rendelesid", -1);
        if (o.unpaidLine(id) == null) return "A tétel nem található!";
        o.lines.removeIf(l -> l.rendelesid == id || (l.menuId != null && l.menuId == id));
        closeIfDone(o);
        return "OK";
    }

    private Object pay(JSONObject q) throws JSONException {
        if (!device(q)) return fail("Ismeretlen eszköz!");
        Order o = orders.get(q.optInt("asztalrendelesid", -1));
        if (o == null) return fail("A rendelés nem található!");
        Set<Line> paying = new LinkedHashSet<>();
        JSONArray r = q.optJSONArray("rendelesek");
        for (int i = 0; r != null && i < r.length(); i++) {
            JSONObject x = r.getJSONObject(i);
            int id = x.optInt("rendelesid", -1);
            if (id <= 0 || x.optInt("aktiv", 0) != 1) continue; // pseudo lines (service charge, rounding) and inactive ones
            Line l = o.unpaidLine(id);
            if (l == null) return fail("A tétel nem található!");
            paying.add(l);
        }
        if (paying.isEmpty()) return fail("Nincs kijelölt tétel!");
        long sum = 0;
        for (Line l : paying) sum += round(l.darab * l.unitPrice());
        double due = sum + round(sum * data.getDouble("szervizdij") / 100) + q.optDouble("kerekitesosszeg", 0);
        double paid = 0;
        JSONArray pn = q.optJSONArray("penznemek");
        for (int i = 0; pn != null && i < pn.length(); i++) {
            JSONObject y = pn.getJSONObject(i);
            JSONObject c = currencies.get(y.optInt("fizetoeszkozid", -1));
            if (c == null) return fail("Ismeretlen fizetőeszköz!");
            paid += y.optDouble("aktosszeg", 0) * c.getDouble("arfolyam");
        }
        if (paid < due - 0.005) return fail("A befizetett összeg nem fedezi a tételeket!");
        for (Line l : paying) {
            l.paid = true;
            for (Line s : o.lines) if (s.menuId != null && s.menuId == l.rendelesid) s.paid = true;
        }
        closeIfDone(o);
        return new JSONObject().put("mindenok", 1).put("hibalista", new JSONArray());
    }

    // ---- helpers ----

    private JSONObject copy(String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, data.get(k));
        return o;
    }

    private JSONObject lineJson(Line l) throws JSONException {
        JSONArray m = new JSONArray();
        for (Mod d : l.mods)
            m.put(new JSONObject().put("modositoid", d.modositoid).put("modcsoportid", nul(d.modcsoportid))
                    .put("modosito_nev", d.nev).put("felar", d.felar).put("darab", d.darab));
        return new JSONObject().put("rendelesid", l.rendelesid).put("termekid", l.termekid)
                .put("termekkiszerelesid", l.termekkiszerelesid).put("nev", l.nev).put("ar", l.ar)
                .put("darab", l.darab).put("kor", l.kor).put("vendeg", l.vendeg).put("menu_id", nul(l.menuId))
                .put("fomenu", l.fomenu).put("almenu", l.almenu).put("extra_modos", l.extraModos)
                .put("modositok", m);
    }

    private Order findTable(int asztalid, String nev) {
        for (Order o : orders.values())
            if (asztalid == -1 ? o.asztalid == -1 && o.nev.equals(nev) : o.asztalid == asztalid) return o;
        return null;
    }

    private String tableName(int asztalid, String fallback) throws JSONException {
        JSONArray a = data.getJSONArray("asztalok");
        for (int i = 0; i < a.length(); i++)
            if (a.getJSONObject(i).getInt("asztalid") == asztalid) return a.getJSONObject(i).getString("nev");
        return fallback;
    }

    private void closeIfDone(Order o) {
        if (o.unpaid().isEmpty()) orders.remove(o.id);
    }

    private boolean device(JSONObject q) {
        return device(str(q, "apikey"), q.optInt("gepid", -1));
    }

    private boolean device(String key, int gep) {
        return gep == gepid && apikey.equals(key);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("mindenok", 0).put("hibalista", new JSONArray().put(msg));
    }

    private static Object nul(Integer i) {
        return i == null ? JSONObject.NULL : i;
    }

    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key, "");
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static long round(double x) {
        return BigDecimal.valueOf(x).setScale(0, RoundingMode.HALF_UP).longValue();
    }
}
