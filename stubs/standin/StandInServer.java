/*
 * Stand-in servers for local runs and tests, written for this project (the StrikeCradle app,
 * au.com.brarobex.strikecradle). It is not the real services: one small HTTP server on 127.0.0.1
 * that stands in for all the servers the app talks to, with its state kept in memory:
 *   - the NetSuite back end: POST /app/site/hosting/scriptlet.nl?script=NN, JSON in and out
 *     (84 create account, 87 login, 91 account info, 92 edit account, 81 change password,
 *      82 password reminder, 85 delete vehicle, 86 set vehicle / driver, 353 check account)
 *   - the OpenGTS GPRMC servlet: GET /gprmc/Data?acct=..&dev=..[&code=0xF401]&gprmc=$GPRMC,...
 *   - the OpenGTS track service: POST /track/Service, GTSRequest XML, command "mapdata"
 *   - the car make/model look-up: GET /api/0.3/?callback=?&cmd=getMakes&year=Y | cmd=getModels&make=M
 *     (JSONP, answered from cars.txt beside this class)
 *   - the profile upload: POST /update_server.php, form field "data" (a JSON object)
 * The app rewrites scheme, host and port of each URL to http://127.0.0.1:PORT and keeps path and query.
 * Billing: card charges fail (SV05) unless a test calls setCardChargesPaid(true).
 * Run: java -cp <classes>:<gson.jar> standin.StandInServer [port]   (default 8765; prints the port)
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class StandInServer {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final long TRIAL_MS = 30 * DAY_MS;   // free trial of a new account's first vehicle
    private static final long PAID_MS = 365 * DAY_MS;   // one paid year ("$12 p.a.")
    private static final int MAX_BODY = 1 << 20;

    /** Billing stand-in: false (the default) makes every card charge fail. */
    private static volatile boolean cardChargesPaid = false;

    private final HttpServer server;
    private final ExecutorService threads;
    private final List<CarMake> cars;
    private final Map<String, Account> accounts = new HashMap<String, Account>();       // by lower-case email
    private final Map<String, List<Report>> reports = new HashMap<String, List<Report>>(); // by account key + "\n" + device
    private JsonObject lastProfile;

    private static final class Account {
        String email, password, firstName, lastName;
        boolean active = true, trialUsed, cardOnFile;
        final Map<String, Vehicle> vehicles = new LinkedHashMap<String, Vehicle>();
        final List<Long> credits = new ArrayList<Long>();  // unused paid time (expiry) left by deleted vehicles
    }

    private static final class Vehicle {
        String plate, make = "", model = "", year = "", bluetoothId = "", driverFirst = "", driverLast = "";
        boolean paid;
        long expiry;
    }

    /** One GPRMC report as received by /gprmc/Data. */
    public static final class Report {
        public final String account, device, code, sentence;
        public final double latitude, longitude, speedKnots, heading;
        public final long time; // fix time, epoch milliseconds (the sentence's date and time read as UTC)

        Report(String account, String device, String code, String sentence, double lat, double lon, double knots, double heading, long time) {
            this.account = account; this.device = device; this.code = code; this.sentence = sentence;
            this.latitude = lat; this.longitude = lon; this.speedKnots = knots; this.heading = heading; this.time = time;
        }

        public double speedKmh() { return speedKnots * 1.852; }
    }

    private static final class CarMake {
        String id, display, country;
        final List<String> models = new ArrayList<String>();
        final List<int[]> years = new ArrayList<int[]>();  // first and last year of each model
    }

    private static final class Reply {
        final int status; final String type; final String body;
        Reply(int status, String type, String body) { this.status = status; this.type = type; this.body = body; }
    }

    // ------------------------------------------------------------------ public API

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    /** The only way to make card charges succeed (tests only). */
    public static void setCardChargesPaid(boolean paid) { cardChargesPaid = paid; }

    /** The GPRMC reports received for an account (email) and device (number plate), oldest first. */
    public synchronized List<Report> reports(String account, String device) {
        List<Report> list = reports.get(key(account) + "\n" + device);
        return list == null ? Collections.<Report>emptyList() : new ArrayList<Report>(list);
    }

    /** The last profile posted to /update_server.php (a copy), or null. */
    public synchronized JsonObject lastProfile() { return lastProfile == null ? null : lastProfile.deepCopy(); }

    /** Whether an account with this email exists, active or deactivated. */
    public synchronized boolean accountExists(String email) { return accounts.containsKey(key(email)); }

    /** Whether an account with this email exists and is active. */
    public synchronized boolean accountActive(String email) {
        Account a = accounts.get(key(email));
        return a != null && a.active;
    }

    /** A vehicle as script 91 lists it (same fields), or null when the account has no such plate. */
    public synchronized JsonObject vehicle(String email, String plate) {
        Account a = accounts.get(key(email));
        Vehicle v = a == null ? null : a.vehicles.get(plate);
        return v == null ? null : vehicleJson(v);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(s.port());  // the server threads keep the JVM running until it is killed
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private StandInServer(int port) throws IOException {
        cars = loadCars();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        threads = Executors.newCachedThreadPool();
        server.setExecutor(threads);
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String method = ex.getRequestMethod();
            if (path.equals("/app/site/hosting/scriptlet.nl")) {
                r = !method.equals("POST") ? notAllowed() : netSuite(param(query, "script"), readBody(ex));
            } else if (path.equals("/gprmc/Data")) {
                r = !method.equals("GET") ? notAllowed() : gprmc(query);
            } else if (path.equals("/track/Service")) {
                r = !method.equals("POST") ? notAllowed() : track(readBody(ex));
            } else if (path.equals("/api/0.3/") || path.equals("/api/0.3")) {
                r = !method.equals("GET") ? notAllowed() : carLookup(query);
            } else if (path.equals("/update_server.php")) {
                r = !method.equals("POST") ? notAllowed() : profile(readBody(ex));
            } else {
                r = new Reply(404, "text/plain", "Not found\n");
            }
        } catch (RuntimeException e) {
            r = new Reply(500, "text/plain", "Stand-in error: " + e + "\n");
        }
        byte[] bytes = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type + "; charset=UTF-8");
        ex.sendResponseHeaders(r.status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Reply notAllowed() { return new Reply(405, "text/plain", "Method not allowed\n"); }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
            if (buf.size() > MAX_BODY) throw new IllegalArgumentException("request body too large");
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Splits a raw query at '&' and decodes %XX escapes only; '+' stays a plus (the app does not encode). */
    private static Map<String, String> params(String rawQuery, String splitRegex) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (rawQuery == null) return out;
        for (String part : rawQuery.split(splitRegex)) {
            int eq = part.indexOf('=');
            if (part.isEmpty()) continue;
            String k = percentDecode(eq < 0 ? part : part.substring(0, eq));
            if (!out.containsKey(k)) out.put(k, eq < 0 ? "" : percentDecode(part.substring(eq + 1)));
        }
        return out;
    }

    private static String param(String rawQuery, String name) { return params(rawQuery, "&").get(name); }

    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hi = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
            int lo = i + 2 < s.length() ? Character.digit(s.charAt(i + 2), 16) : -1;
            if (c == '%' && hi >= 0 && lo >= 0) {
                out.write(hi * 16 + lo);
                i += 2;
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp) - 1;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String key(String email) { return email == null ? "" : email.trim().toLowerCase(Locale.ROOT); }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    // ------------------------------------------------------------------ NetSuite back end

    private Reply netSuite(String script, String body) {
        JsonObject in;
        try {
            in = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(400, error("The request body is not a JSON object", "NS-BAD-JSON"));
        }
        JsonObject out;
        synchronized (this) {
            long now = System.currentTimeMillis();
            String s = script == null ? "" : script;
            if (s.equals("84")) out = createAccount(in);
            else if (s.equals("87")) out = accountState(in, now, true);
            else if (s.equals("91")) out = accountInfo(in);
            else if (s.equals("92")) out = editAccount(in);
            else if (s.equals("81")) out = changePassword(in);
            else if (s.equals("82")) out = passwordReminder(in);
            else if (s.equals("85")) out = deleteVehicle(in, now);
            else if (s.equals("86")) out = setVehicle(in, now);
            else if (s.equals("353")) out = accountState(in, now, false);
            else return json(404, error("Unknown script id " + s, "NS-NO-SCRIPT"));
        }
        return json(200, out);
    }

    private static Reply json(int status, JsonObject o) { return new Reply(status, "application/json", o.toString()); }

    private static JsonObject error(String text, String reference) {
        JsonObject o = new JsonObject();
        o.addProperty("error_text", text);
        o.addProperty("error_reference", reference);
        return o;
    }

    private static JsonObject ok(String flag) {
        JsonObject o = new JsonObject();
        o.addProperty(flag, true);
        return o;
    }

    /** A refusal: the reply's main flag false plus warning_code and warning_text. */
    private static JsonObject warning(String flag, String code, String text) {
        JsonObject o = new JsonObject();
        o.addProperty(flag, false);
        o.addProperty("warning_code", code);
        o.addProperty("warning_text", text);
        return o;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean bool(JsonObject o, String name) { return str(o, name).trim().equalsIgnoreCase("true"); }

    private Account find(JsonObject in) { return accounts.get(key(str(in, "email"))); }

    /** The account when email and password match an active account, else null. */
    private Account auth(JsonObject in) {
        Account a = find(in);
        return a != null && a.active && a.password.equals(str(in, "password")) ? a : null;
    }

    private static void dropExpiredCredits(Account a, long now) {
        for (int i = a.credits.size() - 1; i >= 0; i--) if (a.credits.get(i) <= now) a.credits.remove(i);
        Collections.sort(a.credits);
    }

    /** A free slot: the unused 30-day trial of a new account, or paid time left by a deleted vehicle. */
    private static boolean slotAvailable(Account a, long now) {
        dropExpiredCredits(a, now);
        return a.active && (!a.trialUsed || !a.credits.isEmpty());
    }

    private static long slotExpiry(Account a, long now) { return !a.trialUsed ? now + TRIAL_MS : a.credits.get(0); }

    // 84: email, first_name, last_name, password -> success | CA01..CA04
    private JsonObject createAccount(JsonObject in) {
        String email = str(in, "email").trim(), password = str(in, "password");
        if (email.isEmpty() || password.isEmpty() || !email.contains("@"))
            return warning("success", "CA04", "An email address and a password are required");
        Account old = find(in);
        if (old != null && !old.active)
            return warning("success", "CA03", "The email address matches a deactivated account");
        if (old != null && old.email.equals(email))
            return warning("success", "CA01", "Email already exists");
        if (old != null)  // same address, written with other capitals
            return warning("success", "CA02", "Email already exists (with different capitals)");
        Account a = new Account();
        a.email = email;
        a.password = password;
        a.firstName = str(in, "first_name");
        a.lastName = str(in, "last_name");
        accounts.put(key(email), a);
        return ok("success");
    }

    // 87 login and 353 check account: email, password. Activity_Login.onLogin only says "not active"
    // when exists_active, password_match and exists_inactive are all true, so for 87 exists_active
    // means "the email is known"; 353 keeps the plain meaning and adds slot_expiry.
    private JsonObject accountState(JsonObject in, long now, boolean loginScreen) {
        Account a = find(in);
        boolean match = a != null && a.password.equals(str(in, "password"));
        boolean slot = match && slotAvailable(a, now);
        JsonObject o = new JsonObject();
        o.addProperty("exists_active", a != null && (loginScreen || a.active));
        o.addProperty("exists_inactive", a != null && !a.active);
        o.addProperty("password_match", match);
        o.addProperty("vehicle_count", match ? a.vehicles.size() : 0);
        o.addProperty("slot_available", slot);
        if (slot && !loginScreen) o.addProperty("slot_expiry", iso(slotExpiry(a, now)));
        o.addProperty("credit_details", match && a.cardOnFile);
        return o;
    }

    // 91: email, password -> first_name, last_name, email, vehicles[] | AI01
    private JsonObject accountInfo(JsonObject in) {
        Account a = auth(in);
        if (a == null) return warning("success", "AI01", "Email and password do not match an active account");
        JsonObject o = ok("success");
        o.addProperty("first_name", a.firstName);
        o.addProperty("last_name", a.lastName);
        o.addProperty("email", a.email);
        JsonArray list = new JsonArray();
        for (Vehicle v : a.vehicles.values()) list.add(vehicleJson(v));
        o.add("vehicles", list);
        return o;
    }

    private static JsonObject vehicleJson(Vehicle v) {
        JsonObject o = new JsonObject();
        o.addProperty("numberplate", v.plate);
        o.addProperty("make", v.make);
        o.addProperty("model", v.model);
        o.addProperty("year", v.year);
        o.addProperty("bluetooth_id", v.bluetoothId);
        o.addProperty("expiry_date", iso(v.expiry));
        o.addProperty("paid", v.paid);
        o.addProperty("last_known_driver_first_name", v.driverFirst);
        o.addProperty("last_known_driver_last_name", v.driverLast);
        return o;
    }

    // 92: email, first_name, last_name, password (the password authenticates) -> success | EA01
    private JsonObject editAccount(JsonObject in) {
        Account a = auth(in);
        if (a == null) return warning("success", "EA01", "Email and password do not match an active account");
        if (!blank(str(in, "first_name"))) a.firstName = str(in, "first_name");
        if (!blank(str(in, "last_name"))) a.lastName = str(in, "last_name");
        return ok("success");
    }

    // 81: email, password_old, password_new -> password_changed | already_changed + CP03 | CP01, CP02
    private JsonObject changePassword(JsonObject in) {
        Account a = find(in);
        String oldPw = str(in, "password_old"), newPw = str(in, "password_new");
        if (a == null || !a.active || !a.password.equals(oldPw))
            return warning("password_changed", "CP01", "Email and old password do not match an active account");
        if (newPw.isEmpty()) return warning("password_changed", "CP02", "The new password is empty");
        if (newPw.equals(a.password)) {
            JsonObject o = warning("password_changed", "CP03", "The new password is the same as the old one");
            o.addProperty("already_changed", true);
            return o;
        }
        a.password = newPw;
        JsonObject o = ok("password_changed");
        o.addProperty("already_changed", false);
        return o;
    }

    // 82: email -> reminder_sent | PR01 (unknown email), PR02 (deactivated account)
    private JsonObject passwordReminder(JsonObject in) {
        Account a = find(in);
        if (a == null) return warning("reminder_sent", "PR01", "Email does not exist");
        if (!a.active) return warning("reminder_sent", "PR02", "The account is deactivated");
        return ok("reminder_sent");  // the stand-in sends no mail
    }

    // 85: email, password, numberplate -> success, account_removed | DV01, DV02
    private JsonObject deleteVehicle(JsonObject in, long now) {
        Account a = auth(in);
        if (a == null) return withRemoved(warning("success", "DV01", "Email and password do not match an active account"));
        Vehicle v = a.vehicles.remove(str(in, "numberplate").trim());
        if (v == null) return withRemoved(warning("success", "DV02", "No such vehicle on this account"));
        if (v.paid && v.expiry > now) a.credits.add(v.expiry);  // paid time left becomes a free slot
        JsonObject o = ok("success");
        if (a.vehicles.isEmpty()) a.active = false;  // removing the last vehicle removes the account
        o.addProperty("account_removed", !a.active);
        return o;
    }

    private static JsonObject withRemoved(JsonObject o) {
        o.addProperty("account_removed", false);
        return o;
    }

    // 86, three shapes (NetSuite_SetVehicle, NetSuite_SetDriver, Netsuite_SetDriver_BT): email, password,
    // numberplate, imei, model, first_name, last_name, attempt_renewal, charge_approved, and from
    // NetSuite_SetVehicle also make, year, bluetooth_id, cc_type, cc_number, cc_expiry, cc_name.
    // -> success, created, existed, paid, expiry_date | SV01..SV05
    private JsonObject setVehicle(JsonObject in, long now) {
        Account a = auth(in);
        if (a == null) return warning("success", "SV02", "Email and password do not match an active account");
        String plate = str(in, "numberplate").trim();
        if (plate.isEmpty()) return warning("success", "SV01", "A number plate is required");
        Vehicle v = a.vehicles.get(plate);
        boolean created = v == null;
        if (created) {
            v = new Vehicle();
            v.plate = plate;
            if (slotAvailable(a, now)) {
                if (!a.trialUsed) {
                    a.trialUsed = true;
                    v.expiry = now + TRIAL_MS;
                } else {
                    v.expiry = a.credits.remove(0);
                    v.paid = true;
                }
            } else {
                JsonObject refused = charge(a, in);
                if (refused != null) return refused;
                v.expiry = now + PAID_MS;
                v.paid = true;
            }
            a.vehicles.put(plate, v);
        } else if (bool(in, "attempt_renewal")) {
            JsonObject refused = charge(a, in);
            if (refused != null) return refused;
            v.expiry = Math.max(now, v.expiry) + PAID_MS;
            v.paid = true;
        }
        // fields a request shape leaves out, or sends empty, keep their value
        if (!blank(str(in, "make"))) v.make = str(in, "make");
        if (!blank(str(in, "model"))) v.model = str(in, "model");
        if (!blank(str(in, "year"))) v.year = str(in, "year");
        if (!blank(str(in, "bluetooth_id"))) v.bluetoothId = str(in, "bluetooth_id");
        if (!blank(str(in, "first_name"))) v.driverFirst = str(in, "first_name");
        if (!blank(str(in, "last_name"))) v.driverLast = str(in, "last_name");
        JsonObject o = ok("success");
        o.addProperty("created", created);
        o.addProperty("existed", !created);
        o.addProperty("paid", v.paid);
        o.addProperty("expiry_date", iso(v.expiry));
        return o;
    }

    /** Charges the card sent with a set-vehicle request: null when paid, else the refusal. */
    private static JsonObject charge(Account a, JsonObject in) {
        if (blank(str(in, "cc_number")) || blank(str(in, "cc_expiry")) || blank(str(in, "cc_name")))
            return warning("success", "SV04", "Credit card details are required");
        if (!bool(in, "charge_approved"))
            return warning("success", "SV03", "The charge to the card was not approved");
        if (!cardChargesPaid)
            return warning("success", "SV05", "Credit card charge failed");
        a.cardOnFile = true;
        return null;
    }

    // ------------------------------------------------------------------ OpenGTS GPRMC servlet

    private Reply gprmc(String rawQuery) {
        // Values are not URL-encoded by the app: split only where the next known key starts.
        Map<String, String> p = params(rawQuery, "&(?=(?:acct|dev|code|gprmc)=)");
        String acct = p.get("acct"), dev = p.get("dev"), sentence = p.get("gprmc");
        String code = p.containsKey("code") ? p.get("code") : "0xF020";
        if (blank(acct) || blank(dev) || blank(sentence))
            return new Reply(400, "text/plain", "ERROR acct, dev and gprmc are required\n");
        if (!code.matches("0[xX][0-9A-Fa-f]{1,4}"))
            return new Reply(400, "text/plain", "ERROR bad status code " + code + "\n");
        Report r;
        try {
            r = parseGprmc(acct, dev, code.toUpperCase(Locale.ROOT).replace("0X", "0x"), sentence);
        } catch (IllegalArgumentException | DateTimeException e) {
            return new Reply(400, "text/plain", "ERROR " + e.getMessage() + "\n");
        }
        synchronized (this) {
            String k = key(acct) + "\n" + dev;
            if (!reports.containsKey(k)) reports.put(k, new ArrayList<Report>());
            reports.get(k).add(r);
        }
        return new Reply(200, "text/plain", "OK\n");
    }

    /** $GPRMC,hhmmss[.sss],A,ddmm.mmmm,N|S,dddmm.mmmm,E|W,knots,course,ddmmyy,[magvar,E|W][*hh] */
    static Report parseGprmc(String acct, String dev, String code, String sentence) {
        String s = sentence.trim();
        int star = s.indexOf('*');
        if (star >= 0) {
            int sum = 0;
            for (int i = 1; i < star; i++) sum ^= s.charAt(i);
            if (!s.substring(star + 1).trim().equalsIgnoreCase(String.format("%02X", sum)))
                throw new IllegalArgumentException("bad checksum");
            s = s.substring(0, star);
        }
        String[] f = s.split(",", -1);
        if (f.length < 10 || !f[0].equals("$GPRMC")) throw new IllegalArgumentException("not a $GPRMC sentence");
        if (!f[2].equals("A")) throw new IllegalArgumentException("no valid fix (status '" + f[2] + "')");
        double lat = coordinate(f[3], f[4], "N", "S", 90);
        double lon = coordinate(f[5], f[6], "E", "W", 180);
        double knots = f[7].isEmpty() ? 0 : number(f[7]);
        double course = f[8].isEmpty() ? 0 : number(f[8]);
        if (!f[9].matches("\\d{6}") || !f[1].matches("\\d{6}(\\.\\d{1,3})?"))
            throw new IllegalArgumentException("bad date or time");
        int millis = f[1].length() > 7 ? Integer.parseInt((f[1].substring(7) + "00").substring(0, 3)) : 0;
        int yy = Integer.parseInt(f[9].substring(4, 6));
        LocalDateTime t = LocalDateTime.of(yy < 80 ? 2000 + yy : 1900 + yy,
                Integer.parseInt(f[9].substring(2, 4)), Integer.parseInt(f[9].substring(0, 2)),
                Integer.parseInt(f[1].substring(0, 2)), Integer.parseInt(f[1].substring(2, 4)),
                Integer.parseInt(f[1].substring(4, 6)));
        long time = t.toEpochSecond(ZoneOffset.UTC) * 1000 + millis;
        return new Report(acct, dev, code, sentence, lat, lon, knots, course, time);
    }

    private static double number(String s) {
        double d = Double.parseDouble(s);
        if (Double.isNaN(d) || Double.isInfinite(d) || d < 0) throw new IllegalArgumentException("bad number " + s);
        return d;
    }

    /** ddmm.mmmm (or dddmm.mmmm) plus hemisphere to signed decimal degrees. */
    private static double coordinate(String value, String hemisphere, String plus, String minus, int max) {
        double v = number(value);
        int degrees = (int) (v / 100);
        double minutes = v - degrees * 100;
        double d = degrees + minutes / 60;
        if (minutes >= 60 || d > max) throw new IllegalArgumentException("bad coordinate " + value);
        if (hemisphere.equals(minus)) return -d;
        if (hemisphere.equals(plus)) return d;
        throw new IllegalArgumentException("bad hemisphere '" + hemisphere + "'");
    }

    // ------------------------------------------------------------------ OpenGTS track service

    private static final String COLUMNS = "Device|Name|Timestamp|Date|Time|StatusCode|Status|GPSAge"
            + "|Latitude|Longitude|Satellites|Heading|Altitude|Odometer|Speed";

    private Reply track(String body) {
        Element req;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setExpandEntityReferences(false);
            req = f.newDocumentBuilder().parse(new InputSource(new StringReader(body))).getDocumentElement();
        } catch (Exception e) {
            return gtsError("", "Invalid GTSRequest XML");
        }
        String command = req.getAttribute("command");
        if (!req.getTagName().equals("GTSRequest") || !command.equals("mapdata"))
            return gtsError(command, "Unsupported request; only GTSRequest command=\"mapdata\" is served");
        Element auth = child(req, "Authorization"), mapData = child(req, "MapData");
        Element device = mapData == null ? null : child(mapData, "Device");
        if (auth == null || device == null) return gtsError(command, "Authorization and MapData/Device are required");
        Element limitEl = child(mapData, "Limit") != null ? child(mapData, "Limit") : child(req, "Limit");
        int limit = 1;
        try {
            if (limitEl != null) limit = Math.max(1, Math.min(100, Integer.parseInt(limitEl.getTextContent().trim())));
        } catch (NumberFormatException e) {
            return gtsError(command, "Bad Limit");
        }
        String dev = device.getTextContent().trim();
        StringBuilder rows = new StringBuilder();
        synchronized (this) {
            JsonObject login = new JsonObject();
            login.addProperty("email", auth.getAttribute("account"));
            login.addProperty("password", auth.getAttribute("password"));
            Account a = auth(login);
            if (a == null) return gtsError(command, "Authorization failed");
            List<Report> list = new ArrayList<Report>(reports(a.email, dev));
            Collections.reverse(list);  // newest received first; then newest fix first (stable sort)
            Collections.sort(list, (x, y) -> Long.compare(y.time, x.time));
            Vehicle v = a.vehicles.get(dev);
            for (int i = 0; i < list.size() && i < limit; i++) rows.append("<P>").append(xml(row(list.get(i), v))).append("</P>\n");
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GTSResponse command=\"mapdata\" result=\"success\">\n"
                + "<MapData>\n<DataColumns>" + COLUMNS + "</DataColumns>\n<DataSet>\n" + rows
                + "</DataSet>\n</MapData>\n</GTSResponse>\n";
        return new Reply(200, "text/xml", xml);
    }

    /** One '|'-separated row; field 1 is "first last make model", four words (see Activity_Map). */
    private static String row(Report r, Vehicle v) {
        String name = word(v == null ? "" : v.driverFirst) + " " + word(v == null ? "" : v.driverLast) + " "
                + word(v == null ? "" : v.make) + " " + word(v == null ? "" : v.model);
        SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd", Locale.US), time = new SimpleDateFormat("H:mm", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        String status = r.code.equals("0xF401") ? "IgnitionOn" : r.code.equals("0xF403") ? "IgnitionOff" : "Location";
        // Satellites, GPS age, altitude and odometer are always "0" in these rows, whereas an
        // OpenGTS server fills them from the stored event.
        String[] f = { word(r.device), name, String.valueOf(r.time / 1000), date.format(new Date(r.time)),
                time.format(new Date(r.time)), r.code, status, "0",
                String.format(Locale.US, "%.5f", r.latitude), String.format(Locale.US, "%.5f", r.longitude), "0",
                String.format(Locale.US, "%.1f", r.heading), "0", "0", String.format(Locale.US, "%.1f", r.speedKmh()) };
        return String.join("|", f);
    }

    /** The app splits field 1 at plain spaces, so inner spaces become no-break spaces; empty becomes "-". */
    private static String word(String s) {
        String w = s == null ? "" : s.trim().replaceAll("[|;]", "/").replaceAll("\\s+", "\u00A0");
        return w.isEmpty() ? "-" : w;
    }

    private static Element child(Element parent, String name) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
            if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(name)) return (Element) nodes.item(i);
        return null;
    }

    private static Reply gtsError(String command, String comment) {
        return new Reply(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GTSResponse command=\""
                + xml(command) + "\" result=\"error\">\n<Comment>" + xml(comment) + "</Comment>\n</GTSResponse>\n");
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ car make/model look-up

    private Reply carLookup(String rawQuery) {
        Map<String, String> p = params(rawQuery, "&");
        String callback = p.get("callback"), cmd = p.get("cmd");
        if (callback != null && !callback.matches("[A-Za-z0-9_$.?]+"))
            return new Reply(400, "text/plain", "ERROR bad callback name\n");
        Integer year = null;
        try {
            if (!blank(p.get("year"))) year = Integer.valueOf(p.get("year").trim());
        } catch (NumberFormatException e) {
            return new Reply(400, "text/plain", "ERROR bad year\n");
        }
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        if ("getMakes".equals(cmd)) {
            for (CarMake m : cars) {
                if (year != null && !madeIn(m, -1, year)) continue;
                JsonObject e = new JsonObject();
                e.addProperty("make_id", m.id);
                e.addProperty("make_display", m.display);
                // make_is_common is always "1" here, whereas the CarQuery API gives "0" for makes
                // it does not count as common.
                e.addProperty("make_is_common", "1");
                e.addProperty("make_country", m.country);
                list.add(e);
            }
            o.add("Makes", list);
        } else if ("getModels".equals(cmd)) {
            String make = p.get("make") == null ? "" : p.get("make").trim();
            for (CarMake m : cars) {
                if (!m.id.equalsIgnoreCase(make) && !m.display.equalsIgnoreCase(make)) continue;
                for (int i = 0; i < m.models.size(); i++) {
                    if (year != null && !madeIn(m, i, year)) continue;
                    JsonObject e = new JsonObject();
                    e.addProperty("model_name", m.models.get(i));
                    e.addProperty("model_make_id", m.id);
                    list.add(e);
                }
            }
            o.add("Models", list);
        } else {
            return new Reply(400, "text/plain", "ERROR cmd must be getMakes or getModels\n");
        }
        if (callback == null) return json(200, o);
        return new Reply(200, "text/javascript", callback + "(" + o + ");");
    }

    /** Whether model i (or any model, for i = -1) of a make was made in the year. */
    private static boolean madeIn(CarMake m, int i, int year) {
        for (int j = 0; j < m.years.size(); j++)
            if ((i < 0 || i == j) && m.years.get(j)[0] <= year && year <= m.years.get(j)[1]) return true;
        return false;
    }

    private static List<CarMake> loadCars() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("cars.txt");
        if (in == null) throw new IOException("cars.txt not found beside StandInServer.class");
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        List<CarMake> out = new ArrayList<CarMake>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] parts = line.split("\\|");
                if (parts.length != 3) throw new IOException("cars.txt: bad line: " + line);
                CarMake m = new CarMake();
                m.display = parts[0].trim();
                m.id = m.display.toLowerCase(Locale.ROOT).replace(" ", "-");  // as Task_VehicleModel sends it
                m.country = parts[1].trim();
                for (String model : parts[2].split(",")) {
                    int colon = model.lastIndexOf(':'), dash = model.lastIndexOf('-');
                    if (colon < 0 || dash < colon) throw new IOException("cars.txt: bad model: " + model);
                    String last = model.substring(dash + 1).trim();
                    m.models.add(model.substring(0, colon).trim());
                    m.years.add(new int[] { Integer.parseInt(model.substring(colon + 1, dash).trim()),
                            last.isEmpty() ? thisYear : Integer.parseInt(last) });
                }
                out.add(m);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ profile upload

    private Reply profile(String body) {
        String data = null;
        try {
            for (String part : body.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0 && URLDecoder.decode(part.substring(0, eq), "UTF-8").equals("data"))
                    data = URLDecoder.decode(part.substring(eq + 1), "UTF-8");
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return new Reply(400, "text/plain", "ERROR bad form encoding\n");
        }
        if (data == null) return new Reply(400, "text/plain", "ERROR form field data is required\n");
        JsonObject profile;
        try {
            profile = JsonParser.parseString(data).getAsJsonObject();
        } catch (RuntimeException e) {
            return new Reply(400, "text/plain", "ERROR data is not a JSON object\n");
        }
        synchronized (this) {
            lastProfile = profile;
        }
        return new Reply(200, "text/plain", "OK\n");
    }
}
