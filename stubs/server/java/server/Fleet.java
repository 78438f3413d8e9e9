package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fleet data file (fleet.json) as the server holds it, plus what every answer is computed
 * from: a vehicle's position at a time, its status, and its travel, idle and stop times over a
 * range. Times in the file are minutes before the server's start (AGO_MIN), so the data always
 * lies around "now". What the app adds or edits is kept in these same objects, in memory.
 *
 * The server's clock is {@link Instant#now()} (never System.currentTimeMillis, which Robolectric
 * replaces with its own clock in the classes it loads).
 */
final class Fleet {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss", Locale.US);
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    static final ZoneId DEFAULT_ZONE = ZoneId.of("Asia/Kolkata");

    /** One position report of a vehicle. */
    static final class Pos {
        Instant t;
        double lat, lon;
        int speed, angle;
        boolean ign, ac, door, power;
        Double fuel, temp;
    }

    /** A vehicle: its row of the data file (kept up to date) and its positions, oldest first. */
    static final class Vehicle {
        final JsonObject info;
        final List<Pos> track = new ArrayList<>();

        Vehicle(JsonObject info) {
            this.info = info;
        }

        int id() {
            return info.get("VEHICLE_ID").getAsInt();
        }

        String number() {
            return info.get("VEHICLE_NUMBER").getAsString();
        }

        String type() {
            return info.get("VEHICLETYPE").getAsString();
        }

        int company() {
            return info.get("COMPANYID").getAsInt();
        }

        int branch() {
            return info.get("BRANCHID").getAsInt();
        }

        int group() {
            return info.get("GROUPID").getAsInt();
        }

        String speedUnit() {
            return info.get("SPEEDUNIT").getAsString();
        }
    }

    /** Travel figures of one vehicle over a range, see {@link #usage}. */
    static final class Usage {
        double runKm;
        long runSec, idleSec, stopSec, inactiveSec;
        int maxSpeed;
        final List<Stop> stops = new ArrayList<>();

        double avgSpeed() {
            return runSec == 0 ? 0 : runKm / (runSec / 3600.0);
        }
    }

    /** A halt (engine idling or off) between two drives. departure is null while it lasts. */
    static final class Stop {
        Instant arrival, departure;
        long seconds;
        double lat, lon;
        double kmBefore;      // distance driven in the range before this stop
        long drivenSecBefore; // driving time in the range before this stop
    }

    final Instant start = Instant.now();
    final JsonObject root;
    final Map<Integer, Vehicle> vehicles = new LinkedHashMap<>();
    final long inactiveAfterSec;

    private Fleet(JsonObject root) {
        this.root = root;
        JsonObject settings = root.getAsJsonObject("settings");
        inactiveAfterSec = settings.get("inactiveAfterHours").getAsLong() * 3600;
        JsonArray columns = root.getAsJsonArray("positionColumns");
        List<String> cols = new ArrayList<>();
        for (JsonElement c : columns) cols.add(c.getAsString());
        for (JsonElement e : root.getAsJsonArray("vehicles")) {
            JsonObject info = e.getAsJsonObject();
            Vehicle v = new Vehicle(info);
            JsonArray rows = (JsonArray) info.remove("POSITIONS");
            if (rows != null) {
                for (JsonElement r : rows) v.track.add(position(cols, r.getAsJsonArray()));
            }
            vehicles.put(v.id(), v);
        }
    }

    private Pos position(List<String> cols, JsonArray row) {
        Pos p = new Pos();
        p.t = at(row.get(cols.indexOf("AGO_MIN")).getAsDouble());
        p.lat = row.get(cols.indexOf("LAT")).getAsDouble();
        p.lon = row.get(cols.indexOf("LON")).getAsDouble();
        p.speed = row.get(cols.indexOf("SPEED")).getAsInt();
        p.angle = row.get(cols.indexOf("ANGLE")).getAsInt();
        p.ign = row.get(cols.indexOf("IGNITION")).getAsInt() == 1;
        p.ac = row.get(cols.indexOf("AC")).getAsInt() == 1;
        p.door = row.get(cols.indexOf("DOOR")).getAsInt() == 1;
        p.power = row.get(cols.indexOf("POWER")).getAsInt() == 1;
        JsonElement fuel = row.get(cols.indexOf("FUEL"));
        p.fuel = fuel.isJsonNull() ? null : fuel.getAsDouble();
        JsonElement temp = row.get(cols.indexOf("TEMPERATURE"));
        p.temp = temp.isJsonNull() ? null : temp.getAsDouble();
        return p;
    }

    /** Reads the data file: the setting fleet.data, else stubs/server/fleet.json under the working directory. */
    static Fleet load() throws IOException {
        Path file = Paths.get(System.getProperty("fleet.data", "stubs/server/fleet.json"));
        if (!Files.exists(file)) {
            throw new IOException("fleet data not found at " + file.toAbsolutePath()
                    + " (start from the project directory or set -Dfleet.data=...)");
        }
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Fleet(new JsonParser().parse(r).getAsJsonObject());
        }
    }

    // ---- time ----

    Instant now() {
        return Instant.now();
    }

    /** The instant AGO_MIN minutes before the server's start. */
    Instant at(double agoMinutes) {
        return start.minusSeconds(Math.round(agoMinutes * 60));
    }

    static String format(Instant t, ZoneId zone) {
        return t == null ? "--" : DATE_TIME.format(t.atZone(zone));
    }

    private static final String[] DATE_PATTERNS = {
            "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "dd/MM/yyyy HH:mm:ss", "dd-MM-yyyy hh:mm:ss a", "dd-MM-yyyy hh:mm a"};

    /**
     * Parses a date-time field of a request in the account's zone: the app's patterns
     * (dd-MM-yyyy HH:mm:ss, dd-MM-yyyy for the fuel graph, yyyy-MM-dd 00:00:00 for devices) or epoch
     * milliseconds. A date alone means that day's start, or its end when endOfDay is set.
     */
    static Instant parse(String text, ZoneId zone, boolean endOfDay) {
        if (text == null) return null;
        String s = text.trim();
        if (s.isEmpty()) return null;
        if (s.matches("\\d{9,}")) return Instant.ofEpochMilli(Long.parseLong(s));
        for (String pattern : DATE_PATTERNS) {
            try {
                return LocalDateTime.parse(s, DateTimeFormatter.ofPattern(pattern, Locale.US)).atZone(zone).toInstant();
            } catch (DateTimeParseException ignored) {
                // next pattern
            }
        }
        for (String pattern : new String[]{"dd-MM-yyyy", "yyyy-MM-dd", "dd/MM/yyyy"}) {
            try {
                LocalDate d = LocalDate.parse(s, DateTimeFormatter.ofPattern(pattern, Locale.US));
                return endOfDay ? d.plusDays(1).atStartOfDay(zone).toInstant().minusSeconds(1) : d.atStartOfDay(zone).toInstant();
            } catch (DateTimeParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    /** Seconds as hours and minutes, e.g. 5400 -> "01:30"; hours may pass 24. */
    static String hhmm(long seconds) {
        long m = Math.max(0, seconds) / 60;
        return String.format(Locale.US, "%02d:%02d", m / 60, m % 60);
    }

    static String km(double km) {
        return String.format(Locale.US, "%.2f", km);
    }

    // ---- accounts ----

    JsonObject account(String userId) {
        if (userId == null) return null;
        for (JsonElement e : root.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("USERID").getAsString().equals(userId.trim())) return a;
        }
        return null;
    }

    JsonObject accountByName(String userName) {
        if (userName == null) return null;
        for (JsonElement e : root.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("USERNAME").getAsString().equalsIgnoreCase(userName.trim())) return a;
        }
        return null;
    }

    static ZoneId zone(JsonObject account) {
        return account == null ? DEFAULT_ZONE : ZoneId.of(account.get("TIME_ZONE").getAsString());
    }

    /** The day after which the account is no longer valid has passed (checked in the account's zone). */
    boolean expired(JsonObject account) {
        LocalDate validTill = LocalDate.parse(account.get("VALIDTILL").getAsString());
        return LocalDate.now(zone(account)).isAfter(validTill);
    }

    /** The vehicles of the account's companies. */
    List<Vehicle> vehiclesOf(JsonObject account) {
        List<Vehicle> list = new ArrayList<>();
        if (account == null) return list;
        List<Integer> companies = ints(account.getAsJsonArray("COMPANIES"));
        for (Vehicle v : vehicles.values()) {
            if (companies.contains(v.company())) list.add(v);
        }
        return list;
    }

    static List<Integer> ints(JsonArray array) {
        List<Integer> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsInt());
        return list;
    }

    /** The rows of a list in the data file (companies, branches, drivers...). */
    JsonArray list(String name) {
        JsonArray a = root.getAsJsonArray(name);
        if (a == null) {
            a = new JsonArray();
            root.add(name, a);
        }
        return a;
    }

    /** The row of a list whose key has the given value, or null. */
    JsonObject find(String list, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value.trim())) return o;
        }
        return null;
    }

    /** The next free id of a list: one more than the largest. */
    int nextId(String list, String key) {
        int max = 0;
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key)) max = Math.max(max, o.get(key).getAsInt());
        }
        return max + 1;
    }

    String companyName(int companyId) {
        JsonObject c = find("companies", "COMPANYID", String.valueOf(companyId));
        return c == null ? "" : c.get("COMPANYNAME").getAsString();
    }

    String branchName(int branchId) {
        JsonObject b = find("branches", "BRANCHID", String.valueOf(branchId));
        return b == null ? "" : b.get("BRANCHNAME").getAsString();
    }

    JsonObject deviceOf(Vehicle v) {
        return find("gpsDevices", "VEHICLE_ID", String.valueOf(v.id()));
    }

    String imeiOf(Vehicle v) {
        JsonObject d = deviceOf(v);
        return d == null ? "" : d.get("IMEINO").getAsString();
    }

    JsonObject driverOf(Vehicle v) {
        return find("drivers", "VEHICLE_ID", String.valueOf(v.id()));
    }

    // ---- positions and what follows from them ----

    /** Distance in km between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    static double distance(Pos a, Pos b) {
        return distance(a.lat, a.lon, b.lat, b.lon);
    }

    /** Index of the last position at or before t, or -1. */
    static int indexAt(Vehicle v, Instant t) {
        int found = -1;
        for (int i = 0; i < v.track.size(); i++) {
            if (v.track.get(i).t.isAfter(t)) break;
            found = i;
        }
        return found;
    }

    /**
     * The vehicle's position at t: the last report at or before it, moved on along the way to the
     * next report while the vehicle is driving (so a running vehicle moves between two polls).
     * Null when it has reported nothing by then.
     */
    Pos positionAt(Vehicle v, Instant t) {
        int i = indexAt(v, t);
        if (i < 0) return null;
        Pos last = v.track.get(i);
        if (i + 1 >= v.track.size() || !moving(last, v.track.get(i + 1))) return last;
        Pos next = v.track.get(i + 1);
        double f = (double) Duration.between(last.t, t).toMillis() / Duration.between(last.t, next.t).toMillis();
        Pos p = new Pos();
        p.t = t;
        p.lat = last.lat + (next.lat - last.lat) * f;
        p.lon = last.lon + (next.lon - last.lon) * f;
        p.speed = last.speed > 0 ? last.speed : next.speed;
        p.angle = next.angle;
        p.ign = last.ign;
        p.ac = last.ac;
        p.door = last.door;
        p.power = last.power;
        p.fuel = last.fuel == null || next.fuel == null ? last.fuel : Double.valueOf(last.fuel + (next.fuel - last.fuel) * f);
        p.temp = last.temp;
        return p;
    }

    Pos current(Vehicle v) {
        return positionAt(v, now());
    }

    /** The vehicle covered ground between two consecutive reports. */
    static boolean moving(Pos a, Pos b) {
        return distance(a, b) > 0.05;
    }

    /** RUNNING, IDLE, STOP, INACTIVE (nothing for inactiveAfterHours) or NODATA (never reported). */
    String status(Vehicle v) {
        Instant now = now();
        int i = indexAt(v, now);
        if (i < 0) return "NODATA";
        Pos last = v.track.get(i);
        if (Duration.between(last.t, now).getSeconds() > inactiveAfterSec) return "INACTIVE";
        boolean driving = last.speed > 0 || (i + 1 < v.track.size() && moving(last, v.track.get(i + 1)));
        if (last.ign && driving) return "RUNNING";
        return last.ign ? "IDLE" : "STOP";
    }

    /** Since when the vehicle has been in its current status (the first report of the current run). */
    Instant statusSince(Vehicle v) {
        int i = indexAt(v, now());
        if (i < 0) return null;
        String state = state(v, i);
        int j = i;
        while (j > 0 && state(v, j - 1).equals(state)) j--;
        return v.track.get(j).t;
    }

    private String state(Vehicle v, int i) {
        Pos p = v.track.get(i);
        boolean driving = p.speed > 0 || (i + 1 < v.track.size() && moving(p, v.track.get(i + 1)));
        return p.ign && driving ? "RUNNING" : p.ign ? "IDLE" : "STOP";
    }

    /** The reports from 'from' to 'to' (never past now), oldest first. */
    List<Pos> positions(Vehicle v, Instant from, Instant to) {
        Instant end = min(to, now());
        List<Pos> list = new ArrayList<>();
        for (Pos p : v.track) {
            if (!p.t.isBefore(from) && !p.t.isAfter(end)) list.add(p);
        }
        return list;
    }

    static Instant min(Instant a, Instant b) {
        return a.isBefore(b) ? a : b;
    }

    static Instant max(Instant a, Instant b) {
        return a.isAfter(b) ? a : b;
    }

    /**
     * Splits the range (never past now) into driving, idling (engine on, not moving), stopped
     * (engine off) and inactive (no report for inactiveAfterHours, or before the first report)
     * time, with the distance driven, the top speed and the halts. Each stretch between two reports
     * takes the state of the first; a stretch still under way at the range's end is cut there.
     */
    Usage usage(Vehicle v, Instant from, Instant to) {
        Usage u = new Usage();
        Instant end = min(to, now());
        if (!end.isAfter(from)) return u;
        Stop open = null;
        Instant covered = from;
        for (int i = 0; i < v.track.size(); i++) {
            Pos a = v.track.get(i);
            if (a.t.isAfter(end)) break;
            Pos b = i + 1 < v.track.size() ? v.track.get(i + 1) : null;
            Instant segEnd = b == null ? end : b.t;
            Instant s = max(a.t, from), e = min(segEnd, end);
            if (!e.isAfter(s)) continue;
            if (s.isAfter(covered)) u.inactiveSec += Duration.between(covered, s).getSeconds();
            covered = e;
            long sec = Duration.between(s, e).getSeconds();
            long full = Duration.between(a.t, segEnd).getSeconds();
            if (!a.t.isBefore(from)) u.maxSpeed = Math.max(u.maxSpeed, a.speed);
            if (full > inactiveAfterSec) {
                u.inactiveSec += sec;
                open = closeStop(u, open, s);
            } else if (b != null && moving(a, b)) {
                u.runSec += sec;
                u.runKm += distance(a, b) * sec / Math.max(1, full);
                open = closeStop(u, open, s);
            } else {
                if (a.ign) u.idleSec += sec;
                else u.stopSec += sec;
                if (open == null) {
                    open = new Stop();
                    open.arrival = s;
                    open.lat = a.lat;
                    open.lon = a.lon;
                    open.kmBefore = u.runKm;
                    open.drivenSecBefore = u.runSec;
                }
            }
        }
        if (covered.isBefore(end)) u.inactiveSec += Duration.between(covered, end).getSeconds();
        if (open != null) {
            open.seconds = Duration.between(open.arrival, end).getSeconds();
            if (open.seconds >= 60) u.stops.add(open);
        }
        return u;
    }

    private static Stop closeStop(Usage u, Stop open, Instant at) {
        if (open != null) {
            open.departure = at;
            open.seconds = Duration.between(open.arrival, at).getSeconds();
            if (open.seconds >= 60) u.stops.add(open);
        }
        return null;
    }

    /** Odometer reading at t: the vehicle's starting reading plus all it drove by then. */
    double odometer(Vehicle v, Instant t) {
        double km = v.info.get("ODOMETER").getAsDouble();
        for (int i = 0; i + 1 < v.track.size() && !v.track.get(i + 1).t.isAfter(t); i++) {
            km += distance(v.track.get(i), v.track.get(i + 1));
        }
        return km;
    }

    /** A place name for a point: the nearest named place of the data file, with the distance to it. */
    String location(double lat, double lon) {
        String best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : list("places")) {
            JsonObject p = e.getAsJsonObject();
            double d = distance(lat, lon, p.get("LAT").getAsDouble(), p.get("LON").getAsDouble());
            if (d < bestKm) {
                bestKm = d;
                best = p.get("NAME").getAsString();
            }
        }
        if (best == null) return String.format(Locale.US, "%.5f, %.5f", lat, lon);
        return bestKm < 0.5 ? best : String.format(Locale.US, "%.1f km from %s", bestKm, best);
    }

    // ---- alerts ----

    /** One alert of the data file (or added by the server), placed where the vehicle was. */
    static final class Alert {
        Vehicle vehicle;
        Instant t;
        String type, category;
        Pos pos;
    }

    /** Alerts of the given vehicles in the range (never past now), oldest first. */
    List<Alert> alerts(List<Vehicle> of, Instant from, Instant to) {
        List<Alert> list = new ArrayList<>();
        Instant end = min(to, now());
        for (JsonElement e : list("alerts")) {
            JsonObject o = e.getAsJsonObject();
            Vehicle v = vehicles.get(o.get("VEHICLE_ID").getAsInt());
            if (v == null || !of.contains(v)) continue;
            Instant t = at(o.get("AGO_MIN").getAsDouble());
            if (t.isBefore(from) || t.isAfter(end)) continue;
            Alert a = new Alert();
            a.vehicle = v;
            a.t = t;
            a.type = o.get("ALERT").getAsString();
            a.category = o.get("CATEGORY").getAsString();
            a.pos = positionAt(v, t);
            if (a.pos == null && !v.track.isEmpty()) a.pos = v.track.get(0);
            list.add(a);
        }
        list.sort((x, y) -> x.t.compareTo(y.t));
        return list;
    }
}
