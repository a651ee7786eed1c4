/*
 * Stand-in for the app's web backend, which cannot be had here. Written from the app's own calls
 * (Login_Activity, MarketManagerActivity, JSONParser, GSheetUtility, DeleteWebRecords,
 * DisplayDataCheckOption, MMRecordsActivity, HistoryRecordsActivity, AvgRateActivity,
 * GoodsGradewiseActivity, AvgRate): one HTTPS server on 127.0.0.1:443 answers every made-up host
 * the app names, routing by path only (GET / is the web portal's login page). It signs in the
 * users of data/users.json, serves data/config-<UserId>.xml, stores exported records (a later copy
 * of an Id updates it and the changed fields are remembered for the history report), marks records
 * deleted or converted, and computes the reports from the stored records. Licence operations are
 * always refused. State is in memory, loaded from the data files at start.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class BackendServer {

    /** Record fields compared for the history report, with the RecordStatus flag each one sets. */
    private static final String[][] TRACKED = {
        {"Rate", "areRatesDiff"}, {"Amount", "areAmountDiff"}, {"BagNumbers", "areBagNosDiff"},
        {"GoodsNameWeight", "areGoodsDiff"}, {"Grade", "areGradeDiff"},
        {"TotalQuintal", "areTotalQuintalDiff"}, {"LooseWeight", "areLooseWeightDiff"},
        {"BrokerId", "areBrokerIdDiff"}, {"DynamicBrokerage", "areDynamicBrokerageDiff"}};
    /** Date forms the app sends: export "dd-MMM-yyyy", reports the same, DisplayData the DB form. */
    private static final String[] DATE_PATTERNS =
        {"dd-MMM-yyyy", "EEE, MMM dd, yyyy", "dd/MM/yyyy", "yyyy-MM-dd"};
    private static final Pattern KG_PER_BAG = Pattern.compile("([0-9]+(?:\\.[0-9]+)?)\\s*kg/bag");

    private static final class Rec {
        JSONObject first;     // as first exported
        JSONObject current;   // as last exported
        boolean deleted;
    }

    private final HttpsServer server;
    private final ExecutorService pool;
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, String> configs = new HashMap<>();              // UserId -> xml
    private final Map<String, Map<String, String>> names = new HashMap<>();   // UserId -> "firm:id" -> name
    private final Set<String> devicesSeen = new HashSet<>();
    private final Map<String, Rec> records = new LinkedHashMap<>();
    private final Set<String> converted = new HashSet<>();

    /** Starts on 127.0.0.1:443 with the keystore of system property test.server.keystore. */
    public static BackendServer start() throws Exception {
        String dir = System.getProperty("backend.data.dir", "stubs/backend/data");
        return new BackendServer(Paths.get(dir), System.getProperty("test.server.keystore"), "changeit");
    }

    private BackendServer(Path dataDir, String keystore, String pass) throws Exception {
        JSONArray u = new JSONArray(new String(Files.readAllBytes(dataDir.resolve("users.json")),
                StandardCharsets.UTF_8));
        for (int i = 0; i < u.length(); i++) {
            users.add(u.getJSONObject(i));
        }
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dataDir, "config-*.xml")) {
            for (Path p : ds) {
                String f = p.getFileName().toString();
                String id = f.substring("config-".length(), f.length() - ".xml".length());
                String xml = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
                configs.put(id, xml);
                names.put(id, masterNames(xml));
            }
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, pass)));
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Models a password changed on the backend (the app's resume-time sign-in then fails). */
    public synchronized void setPassword(String phone, String newPassword) throws JSONException {
        for (JSONObject u : users) {
            if (phone.equals(str(u, "PhoneNumber"))) {
                u.put("Password", newPassword);
            }
        }
    }

    /** Models a record converted on another device (as UpdateAuctionRecord marks it). */
    public synchronized void markConverted(String guid) {
        converted.add(guid);
    }

    /** The stored record as last exported, plus State (new/updated/deleted) and IsConverted. */
    public synchronized JSONObject record(String guid) throws JSONException {
        Rec r = records.get(guid);
        if (r == null) {
            return null;
        }
        JSONObject o = new JSONObject(r.current.toString());
        o.put("State", state(r));
        o.put("IsConverted", String.valueOf(converted.contains(guid)));
        return o;
    }

    /** Number of records stored, deleted ones included (they are kept, marked deleted). */
    public synchronized int recordCount() {
        return records.size();
    }

    private static SSLContext sslContext(String keystore, String pass) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt first among the providers; JSSE's one-time init then asks it
        // for binary-curve parameters and fails, and the server resets every connection. Run that
        // init once with Conscrypt out of the way.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            int pos = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
            Security.removeProvider("Conscrypt");
            try {
                ctx.createSSLEngine();
            } finally {
                Security.insertProviderAt(conscrypt, pos);
            }
        } else {
            ctx.createSSLEngine();
        }
        return ctx;
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            if (path.equals("/") && method.equals("GET")) {
                send(ex, 200, "text/html; charset=utf-8", loginPage(""));
            } else if (path.equals("/account/login") && method.equals("POST")) {
                send(ex, 200, "text/html; charset=utf-8", portalLogin(form(body)));
            } else if (path.startsWith("/api/xml/getxml")) {
                String id = path.startsWith("/api/xml/getxml/")
                        ? ex.getRequestURI().getPath().substring("/api/xml/getxml/".length())
                        : form(query == null ? "" : query).getOrDefault("id", "");
                String xml = configs.get(id);
                if (xml == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "No settings file for user " + id + ".");
                } else {
                    send(ex, 200, "application/xml; charset=utf-8", xml);
                }
            } else if (path.equals("/api/mobiledata") && method.equals("POST")) {
                exportRecords(new JSONArray(body));
                send(ex, 200, "application/json; charset=utf-8", "\"success\"");
            } else if (path.equals("/api/mobiledata/deleterecords") && method.equals("POST")) {
                markDeleted(new JSONArray(body));
                send(ex, 200, "application/json; charset=utf-8", "\"success\"");
            } else if (path.equals("/api/mobiledata/delete")) {
                String id = form(query == null ? "" : query).getOrDefault("id", "");
                markDeleted(new JSONArray().put(id));
                send(ex, 200, "application/json; charset=utf-8", "\"success\"");
            } else if (path.startsWith("/api/")) {
                JSONObject in = new JSONObject(body.isEmpty() ? "{}" : body);
                JSONObject out;
                switch (path) {
                    case "/api/mobileaccount/login": out = login(in); break;
                    case "/api/mobiledata/fetchrecords": out = fetchRecords(in); break;
                    case "/api/mobiledata/updateauctionrecord": out = updateAuctionRecord(in); break;
                    case "/api/mobiledata/getrecords": out = getRecords(in); break;
                    case "/api/reports/gethistoryrecords": out = historyRecords(in); break;
                    case "/api/reports/getaverageratereport": out = averageRateReport(in); break;
                    case "/api/reports/getgoodsgradewiseaverageratereport": out = gradewiseReport(in); break;
                    default: out = null;
                }
                if (out == null) {
                    send(ex, 404, "application/json; charset=utf-8", fail("No such endpoint.").toString());
                } else {
                    send(ex, 200, "application/json; charset=utf-8", out.toString());
                }
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found");
            }
        } catch (Exception e) {
            send(ex, 400, "application/json; charset=utf-8", "{\"Status\":\"false\",\"Message\":\"Bad request.\"}");
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- sign-in

    private synchronized JSONObject login(JSONObject in) throws JSONException {
        if (in.has("operation")) {   // getlicense / create_license_request from Login_Activity
            return fail("Licences are not issued by this server.");
        }
        String phone = str(in, "PhoneNumber");
        JSONObject u = user(phone, str(in, "Password"));
        if (u == null) {
            return fail("Invalid mobile number or password.");
        }
        String first = String.valueOf(devicesSeen.add(phone + "|" + str(in, "DeviceId")));
        JSONObject data = new JSONObject();
        for (String k : new String[] {"Name", "Id", "IsOwner", "UserId", "PhoneNumber"}) {
            data.put(k, str(u, k));
        }
        data.put("IsFirstLogin", first);
        data.put("IsDataOrSettingsUpdated", first);
        return ok("Login successful.", data.toString())
                .put("IsFirstLogin", first).put("IsDataOrSettingsUpdated", first);
    }

    private JSONObject user(String phone, String password) throws JSONException {
        for (JSONObject u : users) {
            if (!phone.isEmpty() && phone.equals(str(u, "PhoneNumber")) && password.equals(str(u, "Password"))) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- records

    private synchronized void exportRecords(JSONArray arr) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject r = arr.getJSONObject(i);
            String id = str(r, "Id");
            if (id.isEmpty()) {
                continue;
            }
            Rec rec = records.get(id);
            if (rec == null) {
                rec = new Rec();
                rec.first = new JSONObject(r.toString());
                records.put(id, rec);
            }
            rec.current = new JSONObject(r.toString());
            if (str(r, "IsConverted").equals("true")) {
                converted.add(id);
            }
        }
    }

    private synchronized void markDeleted(JSONArray ids) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            Rec rec = records.get(String.valueOf(ids.get(i)));
            if (rec != null) {
                rec.deleted = true;
            }
        }
    }

    private synchronized JSONObject fetchRecords(JSONObject in) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray guids = in.optJSONArray("Guids");
        for (int i = 0; guids != null && i < guids.length(); i++) {
            String g = String.valueOf(guids.get(i));
            out.put(new JSONObject().put(g, String.valueOf(converted.contains(g))));
        }
        return ok("", out.toString());
    }

    /** The record's Guid comes as "UserID"; it is marked converted (kept if not yet exported). */
    private synchronized JSONObject updateAuctionRecord(JSONObject in) throws JSONException {
        String guid = str(in, "UserID");
        if (guid.isEmpty()) {
            return fail("Record id missing.");
        }
        converted.add(guid);
        return ok("Auction record marked converted.", "");
    }

    /** Auction records of the user in the date range, as MMRecordsActivity reads them. */
    private synchronized JSONObject getRecords(JSONObject in) throws JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Rec> e : select(in, null)) {
            if (!e.getValue().deleted && isAuction(e.getValue().current)) {
                out.put(row(e.getKey(), e.getValue()));
            }
        }
        return ok("", out.toString());
    }

    /** Updated or deleted records, auction and purchase apart, with the changed fields flagged. */
    private synchronized JSONObject historyRecords(JSONObject in) throws JSONException {
        JSONArray auction = new JSONArray();
        JSONArray purchase = new JSONArray();
        String firm = str(in, "FirmId");
        String goods = str(in, "Goods");
        String broker = str(in, "BrokerName");
        for (Map.Entry<String, Rec> e : select(in, null)) {
            Rec rec = e.getValue();
            JSONObject r = rec.current;
            if (state(rec).equals("new")
                    || !isAll(firm) && !firm.equals(str(r, "FirmId")) && !firm.equals(firmName(r))
                    || !isAll(goods) && !goods.equalsIgnoreCase(goodsName(r)) && !goods.equals(str(r, "GoodsNameWeight"))
                    || !isAll(broker) && !broker.equalsIgnoreCase(brokerName(r))) {
                continue;
            }
            (isAuction(r) ? auction : purchase).put(row(e.getKey(), rec));
        }
        JSONObject data = new JSONObject().put("auction", auction.toString()).put("purchase", purchase.toString());
        return ok("", data.toString());
    }

    private static boolean isAll(String s) {
        return s.isEmpty() || s.equalsIgnoreCase("All");
    }

    /** Records of the request's UserID (and, for a non-owner, its MobileUserId) in its date range. */
    private List<Map.Entry<String, Rec>> select(JSONObject in, Boolean auction) throws JSONException {
        String uid = str(in, "UserID");
        boolean ownOnly = str(in, "IsOwner").equals("false") && !str(in, "MobileUserId").isEmpty();
        LocalDate from = date(str(in, "FromDate"));
        LocalDate to = date(str(in, "ToDate"));
        List<Map.Entry<String, Rec>> out = new ArrayList<>();
        for (Map.Entry<String, Rec> e : records.entrySet()) {
            JSONObject r = e.getValue().current;
            LocalDate d = date(str(r, "Date"));
            if (uid.equals(str(r, "UserId"))
                    && (!ownOnly || str(in, "MobileUserId").equals(str(r, "MobileId")))
                    && (auction == null || auction == isAuction(r))
                    && (from == null || d != null && !d.isBefore(from))
                    && (to == null || d != null && !d.isAfter(to))) {
                out.add(e);
            }
        }
        return out;
    }

    /** One record in the shape MMRecordsActivity and HistoryRecordsActivity read. */
    private JSONObject row(String id, Rec rec) throws JSONException {
        JSONObject r = rec.current;
        JSONObject status = new JSONObject();
        for (String[] t : TRACKED) {
            status.put(t[1], !same(str(rec.first, t[0]), str(r, t[0])));
        }
        LocalDate d = date(str(r, "Date"));
        return new JSONObject()
                .put("Id", id).put("MobileDataId", id)
                .put("FirmId", str(r, "FirmId")).put("FirmName", firmName(r))
                .put("BrokerName", brokerName(r))
                .put("Goods", goodsFull(r)).put("GoodsName", goodsName(r)).put("GoodsWeight", kgPerBagText(r))
                .put("BagNumbers", or(str(r, "BagNumbers"), "0")).put("Rate", or(str(r, "Rate"), "0"))
                .put("Grade", str(r, "Grade")).put("LooseWeight", or(str(r, "LooseWeight"), "0"))
                .put("TotalQuintal", String.valueOf(quintal(r))).put("Amount", or(str(r, "Amount"), "0"))
                .put("DynamicBrokerage", or(str(r, "DynamicBrokerage"), "0"))
                .put("ReciptNo", str(r, "ReciptNo"))
                .put("DateStr", d == null ? str(r, "Date")
                        : new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.ENGLISH).format(
                                Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant())))
                .put("TimeStr", str(r, "Time"))
                .put("Farmer", or(name(r, "farmer", str(r, "FarmerId")), ""))
                .put("IsFarmerRecord", String.valueOf(str(r, "IsFarmerRecord").equals("true")))
                .put("IsConverted", String.valueOf(converted.contains(id)))
                .put("TranscationType", str(r, "TranscationType"))
                .put("MobileUser", mobileUser(r))
                .put("State", state(rec))
                .put("RecordStatus", status);
    }

    private static String state(Rec rec) throws JSONException {
        if (rec.deleted) {
            return "deleted";
        }
        for (String[] t : TRACKED) {
            if (!same(str(rec.first, t[0]), str(rec.current, t[0]))) {
                return "updated";
            }
        }
        return "new";
    }

    // ---------------------------------------------------------------- reports

    /** Per goods: quintal-weighted average rate, quintal and bags, auction and purchase apart. */
    private synchronized JSONObject averageRateReport(JSONObject in) throws JSONException {
        JSONObject data = new JSONObject();
        for (boolean auction : new boolean[] {true, false}) {
            Map<String, List<JSONObject>> byGoods = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, Rec> e : select(in, auction)) {
                if (!e.getValue().deleted) {
                    byGoods.computeIfAbsent(goodsName(e.getValue().current), k -> new ArrayList<>())
                            .add(e.getValue().current);
                }
            }
            JSONArray rows = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> g : byGoods.entrySet()) {
                rows.put(totals(g.getValue()).put("Goods", g.getKey()));
            }
            data.put(auction ? "auction" : "purchase", rows.toString());
        }
        return ok("", data.toString());
    }

    /** For one goods and a firm (or "All"): per grade totals and every row, both trade kinds. */
    private synchronized JSONObject gradewiseReport(JSONObject in) throws JSONException {
        String goods = str(in, "GoodsName");
        String firm = str(in, "FirmName");
        boolean owner = str(in, "IsOwner").equals("true");
        JSONObject data = new JSONObject();
        for (boolean auction : new boolean[] {true, false}) {
            Map<String, List<JSONObject>> byGrade = new TreeMap<>(BackendServer::compareGrades);
            JSONArray full = new JSONArray();
            for (Map.Entry<String, Rec> e : select(in, auction)) {
                JSONObject r = e.getValue().current;
                if (e.getValue().deleted
                        || !goods.equalsIgnoreCase(goodsName(r)) && !goods.equals(str(r, "GoodsNameWeight"))
                        || !isAll(firm) && !firm.equals(firmName(r)) && !firm.equals(str(r, "FirmId"))) {
                    continue;
                }
                String grade = or(str(r, "Grade"), "-");
                byGrade.computeIfAbsent(owner ? grade + "\u0000" + mobileUser(r) : grade, k -> new ArrayList<>()).add(r);
                full.put(new JSONObject().put("Broker", brokerName(r)).put("Quintal", String.valueOf(quintal(r)))
                        .put("Rate", or(str(r, "Rate"), "0")).put("Grade", grade).put("MobileUser", mobileUser(r))
                        .put("Firm", firmName(r)).put("Date", str(r, "Date")));
            }
            JSONArray summary = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> g : byGrade.entrySet()) {
                summary.put(totals(g.getValue()).put("Grade", g.getKey().split("\u0000")[0])
                        .put("MobileUser", owner ? mobileUser(g.getValue().get(0)) : "-"));
            }
            data.put(auction ? "auction" : "purchase", summary.toString());
            data.put(auction ? "fullauction" : "fullpurchase", full.toString());
        }
        return ok("", data.toString());
    }

    /** AvgRate = sum(rate x quintal) / sum(quintal), as ResultDisplay; bags once per multi-entry. */
    private static JSONObject totals(List<JSONObject> rs) throws JSONException {
        double q = 0;
        double rq = 0;
        double bags = 0;
        Set<String> multi = new HashSet<>();
        for (JSONObject r : rs) {
            double qi = quintal(r);
            q += qi;
            rq += num(str(r, "Rate")) * qi;
            String parent = str(r, "MultiWtEntryRecordId");
            if (parent.isEmpty() || multi.add(parent)) {
                bags += num(str(r, "BagNumbers"));
            }
        }
        q = round(q, 3);
        return new JSONObject()
                .put("AvgRate", String.format(Locale.US, "%.2f", q == 0 ? 0 : rq / q))
                .put("Quintal", String.valueOf(q))
                .put("Bags", bags == Math.rint(bags) ? String.valueOf((long) bags) : String.valueOf(round(bags, 3)));
    }

    private static int compareGrades(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a.split("\u0000")[0]), Double.parseDouble(b.split("\u0000")[0]));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /**
     * Quintal as the entry screens compute it: TotalQuintal when sent, else bags x kg/bag / 100,
     * plus loose weight / 100 for purchases (auction rows carry kg/bag in LooseWeight).
     */
    private static double quintal(JSONObject r) throws JSONException {
        String t = str(r, "TotalQuintal");
        if (isNum(t)) {
            return round(Double.parseDouble(t), 3);
        }
        double kg = kgPerBag(r);
        double loose = isAuction(r) ? 0 : num(str(r, "LooseWeight"));
        return round(num(str(r, "BagNumbers")) * kg / 100 + loose / 100, 3);
    }

    private static double kgPerBag(JSONObject r) throws JSONException {
        String k = kgPerBagText(r);
        return isNum(k) ? Double.parseDouble(k) : isAuction(r) ? num(str(r, "LooseWeight")) : 0;
    }

    private static String kgPerBagText(JSONObject r) throws JSONException {
        Matcher m = KG_PER_BAG.matcher(str(r, "GoodsNameWeight"));
        return m.find() ? m.group(1) : "";
    }

    private static boolean isAuction(JSONObject r) throws JSONException {
        String t = str(r, "TranscationType").toUpperCase(Locale.ROOT);
        return t.startsWith("AUCTION") || t.startsWith("WITHOUT_BROKER");
    }

    // ---------------------------------------------------------------- names from users.json and configs

    private String goodsFull(JSONObject r) throws JSONException {
        return or(str(r, "GoodsNameWeight"), or(name(r, "goods", str(r, "GoodsId")), str(r, "GoodsId")));
    }

    private String goodsName(JSONObject r) throws JSONException {
        return goodsFull(r).replaceFirst("\\s*-\\s*[0-9.]+\\s*kg/bag\\s*$", "").trim();
    }

    private String firmName(JSONObject r) throws JSONException {
        return or(name(r, "firm", str(r, "FirmId")), str(r, "FirmId"));
    }

    private String brokerName(JSONObject r) throws JSONException {
        return or(str(r, "NewBrokerName"), or(name(r, "broker", str(r, "BrokerId")), str(r, "BrokerId")));
    }

    private String mobileUser(JSONObject r) throws JSONException {
        String id = str(r, "MobileId");
        for (JSONObject u : users) {
            if (id.equals(str(u, "Id"))) {
                return str(u, "Name");
            }
        }
        return or(id, "-");
    }

    private String name(JSONObject r, String kind, String id) throws JSONException {
        Map<String, String> m = names.get(str(r, "UserId"));
        return m == null ? "" : m.getOrDefault(kind + ":" + id, "");
    }

    /** Id -> name maps from a config.xml: firm (firmId), broker (brokerid), farmer, goods (goodsId). */
    private static Map<String, String> masterNames(String xml) {
        Map<String, String> m = new HashMap<>();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            NodeList all = doc.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Map<String, String> kids = new HashMap<>();
                for (Node c = all.item(i).getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element) {
                        kids.putIfAbsent(((Element) c).getTagName(), c.getTextContent().trim());
                    }
                }
                String n = kids.get("name");
                if (n == null) {
                    continue;
                }
                if (kids.containsKey("firmId")) m.put("firm:" + kids.get("firmId"), n);
                if (kids.containsKey("brokerid")) m.put("broker:" + kids.get("brokerid"), n);
                if (kids.containsKey("directfarmerId")) m.put("farmer:" + kids.get("directfarmerId"), n);
                if (kids.containsKey("farmerId")) {
                    m.put("farmer:" + kids.get("farmerId"),
                            n + "-" + kids.getOrDefault("place", "") + "-" + kids.getOrDefault("contactno", ""));
                }
                if (kids.containsKey("goodsId")) {
                    m.put("goods:" + kids.get("goodsId"), n + " - " + kids.getOrDefault("weight", "") + " kg/bag");
                }
            }
        } catch (Exception e) {
            // an unreadable config only loses the names; ids are shown instead
        }
        return m;
    }

    // ---------------------------------------------------------------- web portal (AvgRate's WebView)

    private static String loginPage(String message) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Market Manager portal</title></head>"
                + "<body><h2>Market Manager</h2><p id=\"message\">" + esc(message) + "</p>"
                + "<form method=\"post\" action=\"/Account/Login\">"
                + "<input type=\"text\" id=\"txtMobileNumber\" name=\"PhoneNumber\" placeholder=\"Mobile number\">"
                + "<input type=\"password\" id=\"txtPassword\" name=\"Password\" placeholder=\"Password\">"
                + "<button type=\"submit\" id=\"btnLogin\">Login</button></form></body></html>";
    }

    /** The form post from the portal page: the user's average-rate report over all stored days. */
    private synchronized String portalLogin(Map<String, String> f) throws JSONException {
        JSONObject u = user(f.getOrDefault("PhoneNumber", ""), f.getOrDefault("Password", ""));
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Market Manager portal</title></head><body>"
                + "<div id=\"topHeader\"><h2>Market Manager</h2></div>"
                + "<div id=\"leftSidebar\"><a href=\"/\">Log out</a></div><div id=\"content\">");
        if (u == null) {
            sb.append("<p id=\"message\">Invalid mobile number or password.</p><a href=\"/\">Back</a>");
        } else {
            sb.append("<p id=\"message\">Welcome ").append(esc(str(u, "Name"))).append("</p>");
            JSONObject data = new JSONObject(averageRateReport(new JSONObject().put("UserID", str(u, "UserId"))
                    .put("IsOwner", str(u, "IsOwner")).put("MobileUserId", str(u, "Id"))).getString("Data"));
            for (String kind : new String[] {"auction", "purchase"}) {
                JSONArray rows = new JSONArray(data.getString(kind));
                sb.append("<h3>").append(kind.equals("auction") ? "Auction" : "Purchase").append(" average rate</h3>")
                        .append("<table id=\"").append(kind).append("\" border=\"1\"><tr><th>#</th><th>Goods</th>"
                        + "<th>Avg.Rate</th><th>Quintal</th><th>Bags</th></tr>");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject r = rows.getJSONObject(i);
                    sb.append("<tr><td>").append(i + 1).append("</td><td>").append(esc(r.getString("Goods")))
                            .append("</td><td>").append(r.getString("AvgRate")).append("</td><td>")
                            .append(r.getString("Quintal")).append("</td><td>").append(r.getString("Bags"))
                            .append("</td></tr>");
                }
                sb.append("</table>");
            }
        }
        return sb.append("</div></body></html>").toString();
    }

    // ---------------------------------------------------------------- small helpers

    private static JSONObject ok(String message, String data) throws JSONException {
        return new JSONObject().put("Status", "true").put("Message", message).put("Data", data);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("Status", "false").put("Message", message);
    }

    /** The value as text, "" when missing or JSON null (org.json and Android's differ there). */
    private static String str(JSONObject o, String key) throws JSONException {
        Object v = o.opt(key);
        return v == null || JSONObject.NULL.equals(v) ? "" : String.valueOf(v).trim();
    }

    private static String or(String s, String fallback) {
        return s == null || s.isEmpty() ? fallback : s;
    }

    private static boolean isNum(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static double num(String s) {
        return isNum(s) ? Double.parseDouble(s) : 0;
    }

    /** Equal as numbers when both are numbers ("2000" = "2000.0"), else as text. */
    private static boolean same(String a, String b) {
        return isNum(a) && isNum(b) ? Double.parseDouble(a) == Double.parseDouble(b) : a.equals(b);
    }

    private static double round(double v, int places) {
        double f = Math.pow(10, places);
        return Math.round(v * f) / f;
    }

    /** A date in any of the app's forms; trailing text (a time) is ignored. */
    private static LocalDate date(String s) {
        for (String p : DATE_PATTERNS) {
            for (Locale l : new Locale[] {Locale.ENGLISH, Locale.getDefault()}) {
                SimpleDateFormat f = new SimpleDateFormat(p, l);
                f.setLenient(false);
                Date d = f.parse(s, new ParsePosition(0));
                if (d != null) {
                    return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                }
            }
        }
        return null;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        }
    }
}
