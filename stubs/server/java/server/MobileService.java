package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The form posts to {base url}mobileservice, told apart by the field "method". Every answer is
 * the envelope {"RESULT": "SUCCESS" | "FAIL" | ..., "DATA": [...], "MSG": ...} (AppConfigResponse
 * and ApiResponse&lt;T&gt; of the app; DATA is always an array). Fields are read under the names the
 * app's network/MobileApi gives them (matched without case and underscores, so UserId = userId =
 * user_id). A refused request is RESULT FAIL with the reason in MSG.
 *
 * <pre>
 * method                        MobileApi call           fields read
 * getToConnectStatus            getConnectStatus         activationkey
 * doLogin                       login                    UserName, Password, FCMKEY, MobileIMEI, version, insert_fcm
 *                                                        (package, devicetype, islicence, project_id are not needed)
 * doLogout                      doLogout                 MobileIMEI, FCMKEY (AppName not needed)
 * getDashboardData              getDashboardData         UserId, status (left out = the counts), temperature
 * getLiveTrackingData           getLiveTrackingData      UserId, company, group, vehicle, branch (id lists)
 * getToolTipData                getToolTipData           userid, vehicleId (AppName not needed)
 * getGeofenceData               getGeofenceData          userId
 * getVehicleList                getVehicleList           UserId
 * getCompany                    getCompany               userId, reseller_id
 * getBranch                     getBranches              UserId, CompanyId
 * getGroup                      getGroups                userId, companyId, branchId
 * getAllVehicle                 getAllVehicles           user_id, company_id, group_id, branch_id
 * getTracknovateTrip            getTrip                  UserId, VehicleId
 * addTrip                       addTrip                  UserId, VehicleId, Datetime (epoch ms), Information
 * getPlayBackData               getPlayBackData          userId, vehicleId, fromDate, toDate
 * getDailyTravelDetail          getTravelDetail          userId, vehicleId, fromDate, toDate
 * getTravelDetailSummary        getTravelDetailSummary   UserId, vehicleId, fromDate, toDate
 * getStopPageDetailSummary      getStopDetailSummary     userId, vehicleId, fromDate, toDate
 * getAlertDashBoardData         getReportData            userId, fromDate, toDate, vehicleId
 * getTravelSummary              getTravelSummary         userId, fromDate, toDate, companyId, branchId, groupId
 * getStopPageSummary            getStoppageSummary       userId, fromDate, toDate, vehicleId, companyId, groupId, branchId
 *                                                        (callFrom not needed)
 * getRFIDData                   getRfIdData              UserId, fromDate, toDate
 * getChartData                  getChartData             VehicleId, UserId, FromDate, ToDate
 * getDigitalPortSummary         getDigitalPortSummary    UserId, fromDate, toDate, vehicleId (ProjectId not needed)
 * getDigitalPortDetailsData     getDigitalPortDetails    UserId, vehicle_id, PropertyId, fromDate, toDate
 * getVehicleService             getVehicleService        UserId
 * getDriverInfoFleetGraud       getDriverInfo            UserId (Default not needed)
 * getFindNearByData             getFindNearByData        UserId, vehicleId, range (km)
 * getPOIInRange                 getPoiInRange            UserId, Latitude, Longitude, Range (km)
 * setMobilesetting              setMobileSetting         userid, field (port_info | startupscreen), value
 * changePassword                changePassword           user_id, user_name, old_password, new_password
 * setUserLanguage               setUserLanguage          UserId, LanguageCode
 * getGpsDeviceResellerDeviceModelVehicleModel getDeviceFormData  user_id, reseller_id
 * getVTSTheme                   getVtsTheme              reseller_id
 * getGPSDeviceModel             getGpsDeviceModel        reseller_id
 * getLocation                   getLocation              company_id
 * getUsers                      getUsers                 reseller_id, company_id, branch_id
 * getPortSpecification          getPortSpecification     device_model_id
 * getGPSDeviceList              getGpsDeviceList         user_id
 * setAddDeviceData              setAddDeviceData         resellerId, companyId, companyName, branchId, branchName, UserId,
 *                                                        LoginId, Pwd, MobileNumber, ThemeId, UserGroupId, VehicleNumber,
 *                                                        VehicleModelId, SimNumber, ImeiNo, DeviceModelId,
 *                                                        UserName (the signed-in account), ExpiryDate, portdata
 * editGPSDevice                 editGpsDevice            resellerId (the app sends the user id there), gpsDeviceId,
 *                                                        companyId, locationId, deviceName, simNumber, imeiNo,
 *                                                        deviceModelId, vehicleId, port_data
 *                                                        (userId holds the project id, userName the language: not needed)
 * </pre>
 * Dates are dd-MM-yyyy HH:mm:ss (also dd-MM-yyyy, yyyy-MM-dd HH:mm:ss, epoch ms), read and written in
 * the account's TIME_ZONE. Id lists are comma-separated; "0" (the "All" row) or nothing means all.
 */
final class MobileService {

    /** A refused request: answered RESULT FAIL with this message. */
    static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    interface Op {
        JsonObject run(Req r);
    }

    /** The form of one request. */
    static final class Req {
        final Map<String, String> form;

        Req(Map<String, String> form) {
            this.form = form;
        }

        /** The first of the names that is present and not blank, trimmed; else null. */
        String get(String... names) {
            for (String n : names) {
                String v = form.get(FleetServer.key(n));
                if (v != null && !v.trim().isEmpty()) return v.trim();
            }
            return null;
        }

        String need(String label, String... names) {
            String v = get(names);
            if (v == null) throw new Refused(label + " is required");
            return v;
        }

        int needInt(String label, String... names) {
            String v = need(label, names);
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new Refused(label + " must be a number");
            }
        }

        int optInt(int otherwise, String... names) {
            String v = get(names);
            try {
                return v == null ? otherwise : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new Refused(names[0] + " must be a number");
            }
        }

        boolean bool(String name) {
            return "true".equalsIgnoreCase(get(name));
        }

        /** A comma-separated id list; null when left out or when it holds the "All" id 0. */
        List<Integer> ids(String... names) {
            String v = get(names);
            if (v == null) return null;
            List<Integer> list = new ArrayList<>();
            for (String part : v.split(",")) {
                String p = part.trim();
                if (p.isEmpty()) continue;
                try {
                    int id = Integer.parseInt(p);
                    if (id == 0) return null;
                    list.add(id);
                } catch (NumberFormatException e) {
                    throw new Refused(names[0] + " must be a list of ids");
                }
            }
            return list.isEmpty() ? null : list;
        }
    }

    private final Fleet fleet;
    private final Map<String, Op> ops = new LinkedHashMap<>();
    /** Signed-in devices: MobileIMEI -> {USERID, FCMKEY}. */
    private final Map<String, JsonObject> sessions = new HashMap<>();

    MobileService(Fleet fleet) {
        this.fleet = fleet;
        ops.put("getToConnectStatus", this::connectStatus);
        ops.put("doLogin", this::login);
        ops.put("doLogout", this::logout);
        ops.put("getDashboardData", this::dashboard);
        ops.put("getLiveTrackingData", this::liveTracking);
        ops.put("getToolTipData", this::toolTip);
        ops.put("getGeofenceData", this::geofences);
        ops.put("getVehicleList", this::vehicleList);
        ops.put("getCompany", this::companies);
        ops.put("getBranch", this::branches);
        ops.put("getGroup", this::groups);
        ops.put("getAllVehicle", this::allVehicles);
        ops.put("getTracknovateTrip", this::trip);
        ops.put("addTrip", this::addTrip);
        ops.put("getPlayBackData", this::playback);
        ops.put("getDailyTravelDetail", this::dailyTravelDetail);
        ops.put("getTravelDetailSummary", this::travelDetailSummary);
        ops.put("getStopPageDetailSummary", this::stopDetail);
        ops.put("getAlertDashBoardData", this::alerts);
        ops.put("getTravelSummary", this::travelSummary);
        ops.put("getStopPageSummary", this::stoppageSummary);
        ops.put("getRFIDData", this::rfid);
        ops.put("getChartData", this::fuelChart);
        ops.put("getDigitalPortSummary", this::portSummary);
        ops.put("getDigitalPortDetailsData", this::portDetails);
        ops.put("getVehicleService", this::vehicleService);
        ops.put("getDriverInfoFleetGraud", this::drivers);
        ops.put("getFindNearByData", this::nearby);
        ops.put("getPOIInRange", this::poiInRange);
        ops.put("setMobilesetting", this::mobileSetting);
        ops.put("changePassword", this::changePassword);
        ops.put("setUserLanguage", this::userLanguage);
        ops.put("getGpsDeviceResellerDeviceModelVehicleModel", this::deviceFormData);
        ops.put("getVTSTheme", this::themes);
        ops.put("getGPSDeviceModel", this::deviceModels);
        ops.put("getLocation", this::locations);
        ops.put("getUsers", this::users);
        ops.put("getPortSpecification", this::portSpecification);
        ops.put("getGPSDeviceList", this::gpsDeviceList);
        ops.put("setAddDeviceData", this::addDevice);
        ops.put("editGPSDevice", this::editDevice);
    }

    JsonObject handle(Map<String, String> form) {
        String method = form.get("method");
        Op op = method == null ? null : ops.get(method);
        if (op == null) {
            for (Map.Entry<String, Op> e : ops.entrySet()) {
                if (e.getKey().equalsIgnoreCase(method)) op = e.getValue();
            }
        }
        if (op == null) return fail("Unknown method " + method);
        try {
            return op.run(new Req(form));
        } catch (Refused e) {
            return fail(e.getMessage());
        }
    }

    // ---- envelope ----

    static JsonObject ok(JsonArray data) {
        JsonObject o = new JsonObject();
        o.addProperty("RESULT", "SUCCESS");
        o.add("DATA", data);
        return o;
    }

    static JsonObject ok(JsonObject row) {
        JsonArray data = new JsonArray();
        data.add(row);
        return ok(data);
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("RESULT", "FAIL");
        o.addProperty("MSG", message);
        o.add("DATA", new JsonArray());
        return o;
    }

    static JsonObject done(String message) {
        JsonObject o = ok(new JsonArray());
        o.addProperty("MSG", message);
        return o;
    }

    // ---- shared lookups ----

    /** The signed-in account named by the request's user id; refused when unknown or no longer valid. */
    private JsonObject user(Req r, String... names) {
        String id = r.get(names.length == 0 ? new String[]{"UserId"} : names);
        JsonObject account = fleet.account(id);
        if (account == null) throw new Refused("Invalid user");
        if (fleet.expired(account)) throw new Refused("Your account validity has ended. Please contact your service provider.");
        return account;
    }

    private Fleet.Vehicle vehicle(JsonObject account, String id) {
        if (id == null) throw new Refused("Vehicle is required");
        Fleet.Vehicle v = null;
        try {
            v = fleet.vehicles.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            for (Fleet.Vehicle each : fleet.vehicles.values()) {
                if (each.number().equalsIgnoreCase(id.trim())) v = each;
            }
        }
        if (v == null || !fleet.vehiclesOf(account).contains(v)) throw new Refused("Vehicle not found");
        return v;
    }

    /** [from, to] of the request, in the account's zone; a date alone runs to its day's end for 'to'. */
    private Instant[] range(Req r, ZoneId zone, String fromName, String toName) {
        Instant from = Fleet.parse(r.need("From date", fromName), zone, false);
        Instant to = Fleet.parse(r.need("To date", toName), zone, true);
        if (from == null || to == null) throw new Refused("Dates must be dd-MM-yyyy HH:mm:ss");
        if (to.isBefore(from)) throw new Refused("From date must be before to date");
        return new Instant[]{from, to};
    }

    private Instant startOfToday(ZoneId zone) {
        return LocalDate.now(zone).atStartOfDay(zone).toInstant();
    }

    /** The account's vehicles that pass the company, branch, group and vehicle filters (null = any). */
    private List<Fleet.Vehicle> filtered(JsonObject account, List<Integer> companies, List<Integer> branches,
                                         List<Integer> groups, List<Integer> vehicles) {
        List<Fleet.Vehicle> list = new ArrayList<>();
        for (Fleet.Vehicle v : fleet.vehiclesOf(account)) {
            if (companies != null && !companies.contains(v.company())) continue;
            if (branches != null && !branches.contains(v.branch())) continue;
            if (groups != null && !groups.contains(v.group())) continue;
            if (vehicles != null && !vehicles.contains(v.id())) continue;
            list.add(v);
        }
        return list;
    }

    private static List<Fleet.Vehicle> one(Fleet.Vehicle v) {
        List<Fleet.Vehicle> list = new ArrayList<>();
        list.add(v);
        return list;
    }

    private static String f1(double d) {
        return String.format(Locale.US, "%.1f", d);
    }

    private static String onOff(boolean b) {
        return b ? "ON" : "OFF";
    }

    private boolean hasPort(Fleet.Vehicle v, String port) {
        JsonArray ports = v.info.getAsJsonArray("PORTS");
        if (ports == null) return false;
        for (JsonElement e : ports) {
            if (e.getAsString().equalsIgnoreCase(port)) return true;
        }
        return false;
    }

    private boolean hasTemperature(Fleet.Vehicle v) {
        for (Fleet.Pos p : v.track) {
            if (p.temp != null) return true;
        }
        return false;
    }

    private boolean hasFuel(Fleet.Vehicle v) {
        for (Fleet.Pos p : v.track) {
            if (p.fuel != null) return true;
        }
        return false;
    }

    /**
     * A vehicle as the status lists, the live map and find-nearby read it: ids, number, type,
     * status, the current position and the port states of its last report.
     */
    private JsonObject vehicleRow(Fleet.Vehicle v, ZoneId zone) {
        JsonObject row = new JsonObject();
        Fleet.Pos p = fleet.current(v);
        String status = fleet.status(v);
        row.addProperty("VEHICLE_ID", v.id());
        row.addProperty("VEHICLEID", v.id());
        row.addProperty("VEHICLE_NUMBER", v.number());
        row.addProperty("VEHICLENO", v.number());
        row.addProperty("VEHICLETYPE", v.type());
        row.addProperty("VEHICLE_TYPE", v.type());
        row.addProperty("VEHICLESTATUS", status);
        row.addProperty("COMPANY", fleet.companyName(v.company()));
        row.addProperty("COMPANYID", v.company());
        row.addProperty("BRANCHID", v.branch());
        row.addProperty("GROUPID", v.group());
        row.addProperty("IMEINO", fleet.imeiOf(v));
        row.addProperty("SPEEDUNIT", v.speedUnit());
        row.addProperty("BATTERYPERCENT", v.info.get("BATTERYPERCENT").getAsString());
        if (p == null) {
            row.addProperty("LAT", "0");
            row.addProperty("LON", "0");
            row.addProperty("ANGLE", "0");
            row.addProperty("SPEED", "0");
            row.addProperty("LOCATION", "No data");
            row.addProperty("DATETIME", "--");
            row.addProperty("DURATION", "--");
            for (String port : new String[]{"IGNITION", "AC", "FUEL", "POWER", "DOOR", "GPS"}) row.addProperty(port, "na");
            row.addProperty("TEMPERATURE", "0");
            row.addProperty("TEMPERATUREUNIT", "C");
            return row;
        }
        row.addProperty("LAT", String.format(Locale.US, "%.6f", p.lat));
        row.addProperty("LON", String.format(Locale.US, "%.6f", p.lon));
        row.addProperty("ANGLE", String.valueOf(p.angle));
        row.addProperty("SPEED", String.valueOf(status.equals("RUNNING") ? p.speed : 0));
        row.addProperty("LOCATION", fleet.location(p.lat, p.lon));
        row.addProperty("DATETIME", Fleet.format(Fleet.min(p.t, fleet.now()), zone));
        Instant since = fleet.statusSince(v);
        row.addProperty("DURATION", since == null ? "--" : Fleet.hhmm(Duration.between(since, fleet.now()).getSeconds()));
        row.addProperty("IGNITION", hasPort(v, "IGNITION") ? onOff(p.ign) : "na");
        row.addProperty("AC", hasPort(v, "AC") ? onOff(p.ac) : "na");
        row.addProperty("FUEL", p.fuel != null ? f1(p.fuel) : "na");
        row.addProperty("POWER", hasPort(v, "POWER") ? onOff(p.power) : "na");
        row.addProperty("DOOR", hasPort(v, "DOOR") ? onOff(p.door) : "na");
        row.addProperty("GPS", hasPort(v, "GPS") ? onOff(!status.equals("INACTIVE")) : "na");
        row.addProperty("TEMPERATURE", p.temp != null ? f1(p.temp) : "0");
        row.addProperty("TEMPERATUREUNIT", "C");
        return row;
    }

    // ---- start and account ----

    /** The server-name lookup: a known server name gives this server's URL and address. */
    private JsonObject connectStatus(Req r) {
        String name = r.need("Server name", "activationkey");
        for (JsonElement e : fleet.list("servers")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("SERVERNAME").getAsString().equalsIgnoreCase(name)) {
                JsonObject row = new JsonObject();
                row.addProperty("SERVERNAME", s.get("SERVERNAME").getAsString());
                row.addProperty("IPADDRESS", FleetServer.HOST);
                row.addProperty("SERVERURL", FleetServer.BASE_URL);
                row.addProperty("SENDERID", s.get("SENDERID").getAsString());
                return ok(row);
            }
        }
        throw new Refused("Invalid server name");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /**
     * Checks the user name and password. A wrong pair is refused; an account whose validity has
     * ended is BLOCK; an app older than the server's app version is UPDATE. Otherwise the account's
     * settings (screen rights, time zone, ports...), and the device is recorded as signed in.
     */
    private JsonObject login(Req r) {
        String name = r.get("UserName");
        String password = r.form.get(FleetServer.key("Password"));
        if (name == null || password == null || password.isEmpty()) throw new Refused("Please enter user name and password");
        JsonObject account = fleet.accountByName(name);
        if (account == null || !account.get("PASSWORD").getAsString().equals(password)) {
            JsonObject refused = fail("Invalid user name or password");
            refused.addProperty("LNGCODE", account == null ? "en" : account.get("LANGUAGE").getAsString());
            return refused;
        }
        ZoneId zone = Fleet.zone(account);
        LocalDate validTill = LocalDate.parse(account.get("VALIDTILL").getAsString());
        if (fleet.expired(account)) {
            JsonObject blocked = new JsonObject();
            blocked.addProperty("RESULT", "BLOCK");
            blocked.addProperty("title", "Account blocked");
            blocked.addProperty("MSG", "Your account validity ended on " + Fleet.DATE.format(validTill)
                    + ". Please contact your service provider.");
            blocked.addProperty("exittext", "Exit");
            blocked.add("DATA", new JsonArray());
            return blocked;
        }
        String latest = fleet.root.getAsJsonObject("settings").get("appVersion").getAsString();
        String version = r.get("version");
        if (version != null && compareVersions(version, latest) < 0) {
            JsonObject update = new JsonObject();
            update.addProperty("RESULT", "UPDATE");
            update.addProperty("title", "Update available");
            update.addProperty("MSG", "Version " + latest + " is available. Please update the app to continue.");
            update.addProperty("updatetext", "Update");
            update.add("DATA", new JsonArray());
            return update;
        }
        String imei = r.get("MobileIMEI");
        if (imei != null) {
            JsonObject session = sessions.containsKey(imei) ? sessions.get(imei) : new JsonObject();
            session.addProperty("USERID", account.get("USERID").getAsInt());
            if (r.bool("insert_fcm") && r.get("FCMKEY") != null) session.addProperty("FCMKEY", r.get("FCMKEY"));
            sessions.put(imei, session);
        }

        JsonObject row = new JsonObject();
        row.addProperty("USERID", account.get("USERID").getAsString());
        row.addProperty("USERNAME", account.get("USERNAME").getAsString());
        row.addProperty("USERTYPE", account.get("USERTYPE").getAsString());
        row.addProperty("RESELLERID", account.get("RESELLERID").getAsInt());
        row.addProperty("USERGROUPID", account.get("USERGROUPID").getAsInt());
        row.addProperty("COMPANYID", account.get("COMPANYID").getAsInt());
        row.addProperty("PORTINFO", account.get("PORTINFO").getAsString());
        row.addProperty("STARTUPSCREEN", account.get("STARTUPSCREEN").getAsString());
        row.addProperty("TIMEFORMAT", account.get("TIMEFORMAT").getAsString());
        row.addProperty("TIME_ZONE", zone.getId());
        row.addProperty("SERVER_TIME", fleet.now().toEpochMilli());
        row.addProperty("is_smooth", true);
        row.addProperty("VALIDTILL", Fleet.DATE.format(validTill));
        row.addProperty("PRIVACYPOLICYURL", FleetServer.BASE_URL
                + fleet.root.getAsJsonObject("settings").get("privacyPolicyPath").getAsString());
        row.add("SCREENINFO", account.getAsJsonArray("SCREENINFO").deepCopy());
        JsonObject reply = ok(row);
        reply.addProperty("LNGCODE", account.get("LANGUAGE").getAsString());
        long daysLeft = ChronoUnit.DAYS.between(LocalDate.now(zone), validTill);
        if (daysLeft <= fleet.root.getAsJsonObject("settings").get("licenceWarningDays").getAsLong()) {
            reply.addProperty("MSG", "Your account validity ends on " + Fleet.DATE.format(validTill) + " (" + daysLeft + " days left).");
        }
        return reply;
    }

    /** Ends the device's session (whichever account it was). Logging out twice is not an error. */
    private JsonObject logout(Req r) {
        String imei = r.get("MobileIMEI");
        String token = r.get("FCMKEY");
        boolean ended = imei != null && sessions.remove(imei) != null;
        if (!ended && token != null) {
            ended = sessions.values().removeIf(s -> s.has("FCMKEY") && s.get("FCMKEY").getAsString().equals(token));
        }
        return done(ended ? "Logged out" : "No open session");
    }

    // ---- dashboard, status lists, live map ----

    private static final String[] STATUSES = {"RUNNING", "IDLE", "STOP", "INACTIVE", "NODATA"};

    /** Without status: the counts per status (and today's alerts). With one: the vehicles in it (TOTAL = all). */
    private JsonObject dashboard(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        List<Fleet.Vehicle> vehicles = fleet.vehiclesOf(account);
        boolean temperature = r.bool("temperature");
        String status = r.get("status");
        if (status == null) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (String s : STATUSES) counts.put(s, 0);
            for (Fleet.Vehicle v : vehicles) counts.merge(fleet.status(v), 1, Integer::sum);
            JsonObject row = new JsonObject();
            for (Map.Entry<String, Integer> e : counts.entrySet()) row.addProperty(e.getKey(), String.valueOf(e.getValue()));
            row.addProperty("TOTAL", String.valueOf(vehicles.size()));
            row.addProperty("ALERTS", String.valueOf(fleet.alerts(vehicles, startOfToday(zone), fleet.now()).size()));
            return ok(row);
        }
        status = status.toUpperCase(Locale.ROOT);
        if (!status.equals("TOTAL") && !java.util.Arrays.asList(STATUSES).contains(status)) throw new Refused("Unknown status " + status);
        JsonArray rows = new JsonArray();
        for (Fleet.Vehicle v : vehicles) {
            if (temperature && !hasTemperature(v)) continue;
            if (status.equals("TOTAL") || fleet.status(v).equals(status)) rows.add(vehicleRow(v, zone));
        }
        return ok(rows);
    }

    /** The filtered vehicles that have a position, where they are now. */
    private JsonObject liveTracking(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        JsonArray rows = new JsonArray();
        for (Fleet.Vehicle v : filtered(account, r.ids("company"), r.ids("branch"), r.ids("group"), r.ids("vehicle"))) {
            if (fleet.current(v) == null) continue;
            JsonObject row = vehicleRow(v, zone);
            row.addProperty("VEHICLE_ID", String.valueOf(v.id()));
            rows.add(row);
        }
        return ok(rows);
    }

    /** Everything the live map's tooltip shows for one vehicle, computed for now and for today. */
    private JsonObject toolTip(Req r) {
        JsonObject account = user(r, "userid");
        ZoneId zone = Fleet.zone(account);
        Fleet.Vehicle v = vehicle(account, r.get("vehicleId"));
        Fleet.Pos p = fleet.current(v);
        if (p == null) throw new Refused("No data received from " + v.number());
        Instant now = fleet.now();
        JsonObject row = vehicleRow(v, zone);
        row.addProperty("VEHICLE_ID", v.id());
        row.addProperty("LAT", p.lat);
        row.addProperty("LON", p.lon);
        row.addProperty("isSpeed", true);
        for (String port : new String[]{"IGNITION", "AC", "POWER", "GPS", "DOOR"}) {
            if (hasPort(v, port)) row.addProperty(port + "PORT", row.get(port).getAsString());
        }
        if (hasPort(v, "FUEL") && p.fuel != null) {
            row.addProperty("FUELPORT", "ON");
            row.addProperty("FUEL", f1(p.fuel));
        }
        if (p.temp != null) {
            JsonArray temps = new JsonArray();
            JsonObject t = new JsonObject();
            t.addProperty("TEMPERATURE", f1(p.temp));
            t.addProperty("TEMPERATURE_PORT", "T1");
            t.addProperty("UNIT", "C");
            temps.add(t);
            row.add("TEMPERATURE_DATA", temps);
        }
        Fleet.Usage today = fleet.usage(v, startOfToday(zone), now);
        row.addProperty("MAX_SPEED", String.valueOf(today.maxSpeed));
        row.addProperty("AVG_SPEED", f1(today.avgSpeed()));
        row.addProperty("TRAVELDISTANCE", Fleet.km(today.runKm));
        row.addProperty("TRAVELDURATION", Fleet.hhmm(today.runSec));
        row.addProperty("STOPDURATION", Fleet.hhmm(today.stopSec + today.idleSec));
        // the last drive and the last halt, looked for over the last few days
        Fleet.Usage recent = fleet.usage(v, now.minus(3, ChronoUnit.DAYS), now);
        List<Fleet.Stop> stops = recent.stops;
        Fleet.Stop lastStop = null, lastDone = null;
        for (Fleet.Stop s : stops) {
            lastStop = s;
            if (s.departure != null) lastDone = s;
        }
        if (lastDone != null) row.addProperty("LASTPARKDURATION", Fleet.hhmm(lastDone.seconds));
        if (lastStop != null) {
            // the drive that ended at the last halt (or that is going on after it)
            boolean driving = lastStop.departure != null;
            Fleet.Stop before = null;
            for (Fleet.Stop s : stops) {
                if (s == lastStop) break;
                before = s;
            }
            double km = driving ? recent.runKm - lastStop.kmBefore : lastStop.kmBefore - (before == null ? 0 : before.kmBefore);
            long sec = driving ? recent.runSec - lastStop.drivenSecBefore : lastStop.drivenSecBefore - (before == null ? 0 : before.drivenSecBefore);
            row.addProperty("LASTRUNNINGDISTANCE", Fleet.km(km));
            row.addProperty("LASTRUNNINGDURATION", Fleet.hhmm(sec));
        }
        row.addProperty("ODOMETER", Fleet.km(fleet.odometer(v, now)));
        JsonObject driver = fleet.driverOf(v);
        if (driver != null) {
            JsonArray drivers = new JsonArray();
            drivers.add(driverInfo(driver));
            row.addProperty("DRIVER_INFO", drivers.toString());
        }
        int i = Fleet.indexAt(v, now);
        row.addProperty("DATA_RECEIVED_TIME", Fleet.format(v.track.get(i).t.plusSeconds(4), zone));
        row.addProperty("ALERT", String.valueOf(fleet.alerts(one(v), startOfToday(zone), now).size()));
        row.addProperty("ISIMMOBILIZE", v.info.get("ISIMMOBILIZE").getAsBoolean() ? "TRUE" : "FALSE");
        row.addProperty("ISSECURITY", v.info.get("ISSECURITY").getAsBoolean() ? "TRUE" : "FALSE");
        row.addProperty("IMMOBILIZE", v.info.get("IMMOBILIZE").getAsString());
        row.addProperty("SECURITY", v.info.get("SECURITY").getAsString());
        row.addProperty("IMMOBILIZESTATUS", v.info.has("IMMOBILIZESTATUS") ? v.info.get("IMMOBILIZESTATUS").getAsString() : "SUCCESS");
        row.addProperty("SECURITYSTATUS", v.info.has("SECURITYSTATUS") ? v.info.get("SECURITYSTATUS").getAsString() : "SUCCESS");
        row.addProperty("VEHICLE_LICENCE_EXPIRE", v.info.get("LICENCE_EXPIRE").getAsString());
        JsonObject device = fleet.deviceOf(v);
        JsonObject model = device == null ? null : fleet.find("deviceModels", "DEVICEMODELID", device.get("DEVICEMODELID").getAsString());
        row.addProperty("DEVICEMODEL", model == null ? "--" : model.get("DEVICEMODEL").getAsString());
        return ok(row);
    }

    private static JsonObject driverInfo(JsonObject driver) {
        JsonObject d = new JsonObject();
        d.addProperty("DRIVER_NAME", driver.get("DRIVER_NAME").getAsString());
        d.addProperty("DRIVER_NO", driver.get("DRIVER_NO").getAsString());
        if (driver.has("DRIVER_NO2")) d.addProperty("DRIVER_NO2", driver.get("DRIVER_NO2").getAsString());
        d.addProperty("DRIVER_IMG", driver.get("IMAGEID").getAsString());
        return d;
    }

    private JsonObject geofences(Req r) {
        JsonObject account = user(r);
        List<Integer> companies = Fleet.ints(account.getAsJsonArray("COMPANIES"));
        JsonArray rows = new JsonArray();
        for (JsonElement e : fleet.list("geofences")) {
            JsonObject g = e.getAsJsonObject();
            if (!companies.contains(g.get("COMPANYID").getAsInt())) continue;
            JsonObject row = new JsonObject();
            for (String key : new String[]{"GEOID", "GEONAME", "GEOTYPE", "REGION", "GEOPOINT"}) row.add(key, g.get(key).deepCopy());
            rows.add(row);
        }
        return ok(rows);
    }

    private JsonObject vehicleList(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        JsonArray rows = new JsonArray();
        for (Fleet.Vehicle v : fleet.vehiclesOf(account)) rows.add(vehicleRow(v, zone));
        return ok(rows);
    }

    // ---- filter lists ----

    /** The account's companies; with reseller_id, only that reseller's. */
    private JsonObject companies(Req r) {
        JsonObject account = user(r);
        List<Integer> mine = Fleet.ints(account.getAsJsonArray("COMPANIES"));
        String reseller = r.get("reseller_id");
        JsonArray rows = new JsonArray();
        for (JsonElement e : fleet.list("companies")) {
            JsonObject c = e.getAsJsonObject();
            if (!mine.contains(c.get("COMPANYID").getAsInt())) continue;
            if (reseller != null && !reseller.equals("0") && !c.get("RESELLERID").getAsString().equals(reseller)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("COMPANYID", c.get("COMPANYID").getAsInt());
            row.addProperty("COMPANYNAME", c.get("COMPANYNAME").getAsString());
            rows.add(row);
        }
        return ok(rows);
    }

    /** Branches of the asked companies (of the account's companies when none is asked). */
    private JsonObject branches(Req r) {
        JsonObject account = user(r);
        List<Integer> mine = Fleet.ints(account.getAsJsonArray("COMPANIES"));
        List<Integer> asked = r.ids("CompanyId");
        JsonArray rows = new JsonArray();
        for (JsonElement e : fleet.list("branches")) {
            JsonObject b = e.getAsJsonObject();
            int company = b.get("COMPANYID").getAsInt();
            if (!mine.contains(company) || asked != null && !asked.contains(company)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("branch_id", b.get("BRANCHID").getAsString());
            row.addProperty("branch_name", b.get("BRANCHNAME").getAsString());
            row.addProperty("COMPANYID", company);
            rows.add(row);
        }
        return ok(rows);
    }

    private JsonObject groups(Req r) {
        JsonObject account = user(r);
        List<Integer> mine = Fleet.ints(account.getAsJsonArray("COMPANIES"));
        List<Integer> companies = r.ids("companyId");
        List<Integer> branches = r.ids("branchId");
        JsonArray rows = new JsonArray();
        for (JsonElement e : fleet.list("groups")) {
            JsonObject g = e.getAsJsonObject();
            int company = g.get("COMPANYID").getAsInt();
            if (!mine.contains(company) || companies != null && !companies.contains(company)) continue;
            if (branches != null && !branches.contains(g.get("BRANCHID").getAsInt())) continue;
            JsonObject row = new JsonObject();
            row.addProperty("GROUPID", g.get("GROUPID").getAsString());
            row.addProperty("GROUPNAME", g.get("GROUPNAME").getAsString());
            rows.add(row);
        }
        return ok(rows);
    }

    private JsonObject allVehicles(Req r) {
        JsonObject account = user(r, "user_id");
        JsonArray rows = new JsonArray();
        for (Fleet.Vehicle v : filtered(account, r.ids("company_id"), r.ids("branch_id"), r.ids("group_id"), null)) {
            JsonObject row = new JsonObject();
            row.addProperty("VEHICLEID", String.valueOf(v.id()));
            row.addProperty("VEHICLENO", v.number());
            rows.add(row);
        }
        return ok(rows);
    }

    // ---- trip note ----

    private JsonObject trip(Req r) {
        JsonObject account = user(r);
        Fleet.Vehicle v = vehicle(account, r.get("VehicleId"));
        JsonArray rows = new JsonArray();
        if (v.info.has("TRIP")) {
            JsonObject t = v.info.getAsJsonObject("TRIP");
            JsonObject row = new JsonObject();
            row.addProperty("DATETIME", t.get("DATETIME").getAsString());
            row.addProperty("INFORMATION", t.get("INFORMATION").getAsString());
            row.addProperty("DATEFORMAT", "dd-MM-yyyy");
            row.addProperty("TIMEFORMAT", account.get("TIMEFORMAT").getAsString());
            rows.add(row);
        }
        return ok(rows);
    }

    private JsonObject addTrip(Req r) {
        JsonObject account = user(r);
        Fleet.Vehicle v = vehicle(account, r.get("VehicleId"));
        String when = r.need("Trip time", "Datetime");
        if (!when.matches("\\d+")) throw new Refused("Trip time must be epoch milliseconds");
        String information = r.need("Trip information", "Information");
        JsonObject t = new JsonObject();
        t.addProperty("DATETIME", when);
        t.addProperty("INFORMATION", information);
        v.info.add("TRIP", t);
        return done("Trip saved for " + v.number());
    }

    // ---- playback and reports from positions ----

    private JsonObject playback(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        Fleet.Vehicle v = vehicle(account, r.get("vehicleId"));
        Instant[] range = range(r, zone, "fromDate", "toDate");
        List<Fleet.Pos> points = new ArrayList<>(fleet.positions(v, range[0], range[1]));
        Instant now = fleet.now();
        if (!range[1].isBefore(now)) {
            Fleet.Pos p = fleet.current(v);
            if (p != null && (points.isEmpty() || p.t.isAfter(points.get(points.size() - 1).t))) points.add(p);
        }
        JsonArray path = new JsonArray();
        double km = 0;
        for (int i = 0; i < points.size(); i++) {
            Fleet.Pos p = points.get(i);
            if (i > 0) km += Fleet.distance(points.get(i - 1), p);
            JsonObject pt = new JsonObject();
            pt.addProperty("lat", p.lat);
            pt.addProperty("lon", p.lon);
            pt.addProperty("spd", String.valueOf(p.speed));
            pt.addProperty("spdUnit", v.speedUnit());
            pt.addProperty("tm", Fleet.format(p.t, zone));
            pt.addProperty("km", Fleet.km(km));
            pt.addProperty("agl", String.valueOf(p.angle));
            pt.addProperty("sts", p.ign ? (p.speed > 0 ? "RUNNING" : "IDLE") : "STOP");
            path.add(pt);
        }
        JsonArray stoppage = new JsonArray();
        if (!points.isEmpty()) {
            Instant first = points.get(0).t, last = points.get(points.size() - 1).t;
            Fleet.Usage u = fleet.usage(v, first, last.equals(first) ? first.plusSeconds(1) : last);
            stoppage = stops(v, zone, u, points.get(0), points.get(points.size() - 1), true);
        }
        JsonObject info = new JsonObject();
        info.addProperty("VehicleNumber", v.number());
        info.addProperty("VEHICLE_ID", v.id());
        info.addProperty("VEHICLETYPE", v.type());
        JsonArray infos = new JsonArray();
        infos.add(info);
        JsonObject row = new JsonObject();
        row.add("PATH", path);
        row.add("STOPPAGE", stoppage);
        row.add("VECHICLEINFO", infos);
        return ok(row);
    }

    /**
     * The halts of a usage as TripSummary rows (LAT, LON, LOCATION, DISTANCE and DURATION driven since
     * the previous mark, TOTALDISTANCE, TOTALDURATION, PARKING minutes, ARRIVAL, DEPARTURE,
     * NOOFALERT, STOPNO, AVGSPEED, spdUnit, millis). With marks, a "Start" row opens at the first
     * point, and the last point is "End" when the vehicle stands there, else "Continue".
     */
    private JsonArray stops(Fleet.Vehicle v, ZoneId zone, Fleet.Usage u, Fleet.Pos first, Fleet.Pos last, boolean marks) {
        JsonArray rows = new JsonArray();
        double prevKm = 0;
        long prevSec = 0;
        Instant prevT = first == null ? null : first.t;
        int n = 0;
        if (marks) rows.add(stopRow(v, zone, "Start", first.lat, first.lon, first.t, null, first.t, 0, 0, 0, 0, 0, 0, 0));
        for (Fleet.Stop s : u.stops) {
            boolean atStart = marks && !s.arrival.isAfter(first.t);
            if (atStart) continue;
            boolean atEnd = marks && s.departure == null;
            int alerts = prevT == null ? 0 : fleet.alerts(one(v), prevT, s.arrival).size();
            rows.add(stopRow(v, zone, atEnd ? "End" : String.valueOf(++n), s.lat, s.lon, s.arrival, s.departure, s.arrival,
                    s.seconds, s.kmBefore - prevKm, s.drivenSecBefore - prevSec, s.kmBefore, s.drivenSecBefore, alerts,
                    s.drivenSecBefore - prevSec == 0 ? 0 : (s.kmBefore - prevKm) / ((s.drivenSecBefore - prevSec) / 3600.0)));
            prevKm = s.kmBefore;
            prevSec = s.drivenSecBefore;
            prevT = s.departure;
            if (atEnd) return rows;
        }
        if (marks) {
            int alerts = prevT == null ? 0 : fleet.alerts(one(v), prevT, last.t).size();
            long sec = u.runSec - prevSec;
            rows.add(stopRow(v, zone, "Continue", last.lat, last.lon, last.t, null, last.t.plusMillis(1), 0, u.runKm - prevKm, sec,
                    u.runKm, u.runSec, alerts, sec == 0 ? 0 : (u.runKm - prevKm) / (sec / 3600.0)));
        }
        return rows;
    }

    private JsonObject stopRow(Fleet.Vehicle v, ZoneId zone, String number, double lat, double lon, Instant arrival,
                               Instant departure, Instant key, long parkedSec, double km, long drivenSec,
                               double totalKm, long totalSec, int alerts, double avg) {
        JsonObject row = new JsonObject();
        row.addProperty("LAT", lat);
        row.addProperty("LON", lon);
        row.addProperty("LOCATION", fleet.location(lat, lon));
        row.addProperty("DISTANCE", Fleet.km(km));
        row.addProperty("TOTALDISTANCE", Fleet.km(totalKm));
        row.addProperty("DURATION", Fleet.hhmm(drivenSec));
        row.addProperty("TOTALDURATION", Fleet.hhmm(totalSec));
        row.addProperty("PARKING", String.valueOf(parkedSec / 60));
        row.addProperty("ARRIVAL", number.equals("Start") ? "--" : Fleet.format(arrival, zone));
        row.addProperty("DEPARTURE", departure == null ? (number.equals("Start") ? Fleet.format(arrival, zone) : "--") : Fleet.format(departure, zone));
        row.addProperty("NOOFALERT", String.valueOf(alerts));
        row.addProperty("STOPNO", number);
        row.addProperty("AVGSPEED", f1(avg));
        row.addProperty("spdUnit", v.speedUnit());
        row.addProperty("millis", String.valueOf(key.toEpochMilli()));
        row.addProperty("VEHICLE_NUMBER", v.number());
        return row;
    }

    /** The halts of one vehicle in the range, numbered (StopDetailItem = TripSummary keys). */
    private JsonObject stopDetail(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        Fleet.Vehicle v = vehicle(account, r.get("vehicleId"));
        Instant[] range = range(r, zone, "fromDate", "toDate");
        return ok(stops(v, zone, fleet.usage(v, range[0], range[1]), null, null, false));
    }

    /** One row per day of the range: the day's distance and average speed, where and how the vehicle ended it. */
    private JsonObject dailyTravelDetail(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        Fleet.Vehicle v = vehicle(account, r.get("vehicleId"));
        Instant[] range = range(r, zone, "fromDate", "toDate");
        JsonArray rows = new JsonArray();
        for (Instant[] day : days(range[0], Fleet.min(range[1], fleet.now()), zone)) {
            Fleet.Pos p = fleet.positionAt(v, day[1]);
            if (p == null) continue;
            Fleet.Usage u = fleet.usage(v, day[0], day[1]);
            JsonObject row = new JsonObject();
            row.addProperty("VEHICLE_ID", v.id());
            row.addProperty("COMPANY", fleet.companyName(v.company()));
            row.addProperty("VEHICLETYPE", v.type());
            row.addProperty("VEHICLE_NUMBER", v.number());
            row.addProperty("IGNITION", onOff(p.ign));
            row.addProperty("DATETIME", Fleet.format(Fleet.min(p.t, day[1]), zone));
            row.addProperty("DISTANCE", Fleet.km(u.runKm));
            row.addProperty("AVGSPEED", f1(u.avgSpeed()));
            row.addProperty("LOCATION", fleet.location(p.lat, p.lon));
            row.addProperty("LAT", p.lat);
            row.addProperty("LON", p.lon);
            rows.add(row);
        }
        return ok(rows);
    }

    /** The range cut at midnights of the zone: [start, end] of each day part, oldest first. */
    private static List<Instant[]> days(Instant from, Instant to, ZoneId zone) {
        List<Instant[]> list = new ArrayList<>();
        Instant s = from;
        while (s.isBefore(to)) {
            Instant next = s.atZone(zone).toLocalDate().plusDays(1).atStartOfDay(zone).toInstant();
            Instant e = Fleet.min(next, to);
            list.add(new Instant[]{s, e});
            s = next;
        }
        return list;
    }

    private void usageFields(JsonObject row, Fleet.Usage u, int alerts) {
        row.addProperty("RUNNINGDISTANCE", Fleet.km(u.runKm));
        row.addProperty("RUNNINGTIME", Fleet.hhmm(u.runSec));
        row.addProperty("IDELTIME", Fleet.hhmm(u.idleSec));
        row.addProperty("STOPTIME", Fleet.hhmm(u.stopSec));
        row.addProperty("INACTIVETIME", Fleet.hhmm(u.inactiveSec));
        row.addProperty("AVGSPEED", f1(u.avgSpeed()));
        row.addProperty("MAXSPEED", String.valueOf(u.maxSpeed));
        row.addProperty("ALERT", String.valueOf(alerts));
    }

    private void vehicleFields(JsonObject row, Fleet.Vehicle v) {
        row.addProperty("VEHICLE_ID", v.id());
        row.addProperty("VEHICLE_NUMBER", v.number());
        row.addProperty("COMPANY", fleet.companyName(v.company()));
        row.addProperty("VEHICLE_TYPE", v.type());
    }

    /** One row per day of the range for one vehicle. */
    private JsonObject travelDetailSummary(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        Fleet.Vehicle v = vehicle(account, r.get("vehicleId"));
        Instant[] range = range(r, zone, "fromDate", "toDate");
        JsonArray rows = new JsonArray();
        for (Instant[] day : days(range[0], Fleet.min(range[1], fleet.now()), zone)) {
            JsonObject row = new JsonObject();
            row.addProperty("DATE", Fleet.DATE.format(day[0].atZone(zone)));
            usageFields(row, fleet.usage(v, day[0], day[1]), fleet.alerts(one(v), day[0], day[1]).size());
            vehicleFields(row, v);
            rows.add(row);
        }
        return ok(rows);
    }

    /** One row per filtered vehicle: its travel over the range. */
    private JsonObject travelSummary(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        Instant[] range = range(r, zone, "fromDate", "toDate");
        JsonArray rows = new JsonArray();
        for (Fleet.Vehicle v : filtered(account, r.ids("companyId"), r.ids("branchId"), r.ids("groupId"), null)) {
            JsonObject row = new JsonObject();
            vehicleFields(row, v);
            usageFields(row, fleet.usage(v, range[0], range[1]), fleet.alerts(one(v), range[0], range[1]).size());
            rows.add(row);
        }
        return ok(rows);
    }

    /** One row per filtered vehicle (or the one asked): its travel and number of halts over the range. */
    private JsonObject stoppageSummary(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        Instant[] range = range(r, zone, "fromDate", "toDate");
        List<Integer> only = r.ids("vehicleId");
        JsonArray rows = new JsonArray();
        for (Fleet.Vehicle v : filtered(account, r.ids("companyId"), r.ids("branchId"), r.ids("groupId"), only)) {
            Fleet.Usage u = fleet.usage(v, range[0], range[1]);
            JsonObject row = new JsonObject();
            vehicleFields(row, v);
            usageFields(row, u, fleet.alerts(one(v), range[0], range[1]).size());
            row.addProperty("TOTALSTOP", String.valueOf(u.stops.size()));
            rows.add(row);
        }
        return ok(rows);
    }

    /** Alerts of the range (of one vehicle when asked), latest first. */
    private JsonObject alerts(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        Instant[] range = range(r, zone, "fromDate", "toDate");
        String only = r.get("vehicleId");
        List<Fleet.Vehicle> of = only == null ? fleet.vehiclesOf(account) : one(vehicle(account, only));
        List<Fleet.Alert> list = fleet.alerts(of, range[0], range[1]);
        JsonArray rows = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fleet.Alert a = list.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("VEHICLE_ID", a.vehicle.id());
            row.addProperty("VEHICLENO", a.vehicle.number());
            row.addProperty("ALERTDATE", Fleet.format(a.t, zone));
            row.addProperty("ALERT", a.type);
            row.addProperty("CATEGORY", a.category);
            double lat = a.pos == null ? 0 : a.pos.lat, lon = a.pos == null ? 0 : a.pos.lon;
            row.addProperty("LOCATION", a.pos == null ? "--" : fleet.location(lat, lon));
            row.addProperty("LAT", lat);
            row.addProperty("LON", lon);
            rows.add(row);
        }
        return ok(rows);
    }

    private JsonObject rfid(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        Instant[] range = range(r, zone, "fromDate", "toDate");
        List<Fleet.Vehicle> mine = fleet.vehiclesOf(account);
        Instant end = Fleet.min(range[1], fleet.now());
        JsonArray rows = new JsonArray();
        for (JsonElement e : fleet.list("rfid")) {
            JsonObject o = e.getAsJsonObject();
            Fleet.Vehicle v = fleet.vehicles.get(o.get("VEHICLE_ID").getAsInt());
            Instant t = fleet.at(o.get("AGO_MIN").getAsDouble());
            if (v == null || !mine.contains(v) || t.isBefore(range[0]) || t.isAfter(end)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("VEHICLE_ID", v.number());
            row.addProperty("COMPANYNAME", fleet.companyName(v.company()));
            row.addProperty("BRANCHNAME", fleet.branchName(v.branch()));
            row.addProperty("RFID", o.get("RFID").getAsString());
            row.addProperty("WEAPONTYPE", o.get("WEAPONTYPE").getAsString());
            row.addProperty("DATETIME", Fleet.format(t, zone));
            rows.add(row);
        }
        return ok(rows);
    }

    /** The fuel sensor's readings of one vehicle in the range (FuelRecord keys). */
    private JsonObject fuelChart(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        Fleet.Vehicle v = vehicle(account, r.get("VehicleId"));
        Instant[] range = range(r, zone, "FromDate", "ToDate");
        if (!hasFuel(v)) throw new Refused(v.number() + " has no fuel sensor");
        double tank = v.info.has("FUELTANK") ? v.info.get("FUELTANK").getAsDouble() : 200;
        JsonArray rows = new JsonArray();
        double km = 0;
        Fleet.Pos prev = null;
        for (Fleet.Pos p : fleet.positions(v, range[0], range[1])) {
            if (prev != null) km += Fleet.distance(prev, p);
            prev = p;
            if (p.fuel == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("TIMESTAMP", String.valueOf(p.t.toEpochMilli()));
            row.addProperty("TIME", Fleet.format(p.t, zone));
            row.addProperty("FUEL", f1(p.fuel));
            row.addProperty("FUELPERCENT", f1(p.fuel / tank * 100));
            row.addProperty("VOLTAGE", String.format(Locale.US, "%.2f", 0.5 + p.fuel / tank * 4.0));
            row.addProperty("DISTANCE", Fleet.km(km));
            row.addProperty("SPEED", String.valueOf(p.speed));
            row.addProperty("IGNITION", p.ign ? 1 : 0);
            row.addProperty("ISIGNITION", true);
            rows.add(row);
        }
        return ok(rows);
    }

    // ---- digital ports ----

    private static final String[] DIGITAL_PORTS = {"IGNITION", "AC", "DOOR", "POWER"};

    private static boolean portState(Fleet.Pos p, String port) {
        switch (port) {
            case "IGNITION": return p.ign;
            case "AC": return p.ac;
            case "DOOR": return p.door;
            default: return p.power;
        }
    }

    /** The ON stretches of one port in the range: [on, off or null while still on]. */
    private List<Instant[]> onPeriods(Fleet.Vehicle v, String port, Instant from, Instant to) {
        List<Instant[]> list = new ArrayList<>();
        Instant end = Fleet.min(to, fleet.now());
        Instant on = null;
        int start = Math.max(0, Fleet.indexAt(v, from));
        for (int i = start; i < v.track.size(); i++) {
            Fleet.Pos p = v.track.get(i);
            if (p.t.isAfter(end)) break;
            boolean state = portState(p, port);
            if (state && on == null) on = Fleet.max(p.t, from);
            if (!state && on != null) {
                if (p.t.isAfter(from)) list.add(new Instant[]{on, p.t});
                on = null;
            }
        }
        if (on != null && on.isBefore(end)) list.add(new Instant[]{on, null});
        return list;
    }

    private JsonObject portSummary(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        Instant[] range = range(r, zone, "fromDate", "toDate");
        Instant end = Fleet.min(range[1], fleet.now());
        List<Integer> only = r.ids("vehicleId");
        JsonArray rows = new JsonArray();
        for (Fleet.Vehicle v : filtered(account, null, null, null, only)) {
            if (fleet.positions(v, range[0], range[1]).isEmpty()) continue;
            JsonArray ports = new JsonArray();
            for (int n = 0; n < DIGITAL_PORTS.length; n++) {
                String port = DIGITAL_PORTS[n];
                if (!hasPort(v, port)) continue;
                List<Instant[]> on = onPeriods(v, port, range[0], range[1]);
                long onSec = 0;
                int closes = 0;
                for (Instant[] p : on) {
                    onSec += Duration.between(p[0], p[1] == null ? end : p[1]).getSeconds();
                    if (p[1] != null) closes++;
                }
                long offSec = Duration.between(range[0], end).getSeconds() - onSec;
                JsonObject row = new JsonObject();
                row.addProperty("PORTNO", String.valueOf(n + 1));
                row.addProperty("PORTNAME", port);
                row.addProperty("PORTTYPE", port);
                row.addProperty("EVENTS", String.valueOf(on.size() + closes));
                row.addProperty("OPENCOUNT", String.valueOf(on.size()));
                row.addProperty("CLOSECOUNT", String.valueOf(closes));
                row.addProperty("OPENDURATION", Fleet.hhmm(onSec));
                row.addProperty("CLOSEDURATION", Fleet.hhmm(offSec));
                ports.add(row);
            }
            JsonObject row = new JsonObject();
            row.addProperty("VEHICLE_ID", String.valueOf(v.id()));
            row.addProperty("VEHICLE_NUMBER", v.number());
            row.add("PORTS", ports);
            rows.add(row);
        }
        return ok(rows);
    }

    private JsonObject portDetails(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        Fleet.Vehicle v = vehicle(account, r.get("vehicle_id"));
        Instant[] range = range(r, zone, "fromDate", "toDate");
        String portNo = r.need("Port", "PropertyId");
        String port = null;
        for (int n = 0; n < DIGITAL_PORTS.length; n++) {
            if (portNo.equals(String.valueOf(n + 1)) || portNo.equalsIgnoreCase(DIGITAL_PORTS[n])) port = DIGITAL_PORTS[n];
        }
        if (port == null || !hasPort(v, port)) throw new Refused("No such port on " + v.number());
        JsonArray trips = new JsonArray();
        Instant end = Fleet.min(range[1], fleet.now());
        for (Instant[] p : onPeriods(v, port, range[0], range[1])) {
            Fleet.Pos where = fleet.positionAt(v, p[0]);
            JsonObject trip = new JsonObject();
            trip.addProperty("OPENTIME", Fleet.format(p[0], zone));
            trip.addProperty("CLOSETIME", p[1] == null ? "--" : Fleet.format(p[1], zone));
            trip.addProperty("DURATION", Fleet.hhmm(Duration.between(p[0], p[1] == null ? end : p[1]).getSeconds()));
            trip.addProperty("LOCATION", where == null ? "--" : fleet.location(where.lat, where.lon));
            trips.add(trip);
        }
        JsonObject row = new JsonObject();
        row.addProperty("PORTNAME", port);
        row.add("TRIPDETAILS", trips);
        return ok(row);
    }

    // ---- vehicle info, drivers, nearby ----

    /** Service and insurance rows of the account's vehicles; REMARK says how far the service is. */
    private JsonObject vehicleService(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        List<Fleet.Vehicle> mine = fleet.vehiclesOf(account);
        JsonArray rows = new JsonArray();
        for (JsonElement e : fleet.list("services")) {
            JsonObject s = e.getAsJsonObject();
            Fleet.Vehicle v = fleet.vehicles.get(s.get("VEHICLE_ID").getAsInt());
            if (v == null || !mine.contains(v)) continue;
            LocalDate due = LocalDate.parse(s.get("DUEDATE").getAsString());
            long days = ChronoUnit.DAYS.between(LocalDate.now(zone), due);
            double odometer = fleet.odometer(v, fleet.now());
            double kmLeft = s.get("DUE_ODOMETER").getAsDouble() - odometer;
            String remark = days < 0 || kmLeft < 0 ? "Overdue" : "Due in " + days + " days or " + Math.round(kmLeft) + " km";
            JsonObject row = new JsonObject();
            row.addProperty("VEHICLE_ID", v.id());
            row.addProperty("VEHICLE_NUMBER", v.number());
            row.addProperty("SERVICE", s.get("SERVICE").getAsString());
            row.addProperty("DUEDATE", Fleet.DATE.format(due));
            row.addProperty("DUE_ODOMETER", s.get("DUE_ODOMETER").getAsString());
            row.addProperty("ODOMETER", Fleet.km(odometer));
            row.addProperty("INSURANCE", s.get("INSURANCE").getAsString());
            row.addProperty("REMARK", remark);
            rows.add(row);
        }
        return ok(rows);
    }

    private JsonObject drivers(Req r) {
        JsonObject account = user(r);
        List<Fleet.Vehicle> mine = fleet.vehiclesOf(account);
        JsonArray rows = new JsonArray();
        for (JsonElement e : fleet.list("drivers")) {
            JsonObject d = e.getAsJsonObject();
            Fleet.Vehicle v = fleet.vehicles.get(d.get("VEHICLE_ID").getAsInt());
            if (v == null || !mine.contains(v)) continue;
            JsonObject row = driverInfo(d);
            row.addProperty("DRIVERID", d.get("DRIVERID").getAsInt());
            row.addProperty("VEHICLE_ID", v.id());
            row.addProperty("VEHICLE_NUMBER", v.number());
            row.addProperty("LICENCE_NO", d.get("LICENCE_NO").getAsString());
            rows.add(row);
        }
        return ok(rows);
    }

    /** The account's vehicles within 'range' km of the asked vehicle (itself too, at DISTANCE 0), nearest first. */
    private JsonObject nearby(Req r) {
        JsonObject account = user(r);
        ZoneId zone = Fleet.zone(account);
        Fleet.Vehicle centre = vehicle(account, r.get("vehicleId"));
        int range = r.needInt("Range", "range");
        Fleet.Pos c = fleet.current(centre);
        if (c == null) throw new Refused("No data received from " + centre.number());
        List<JsonObject> found = new ArrayList<>();
        for (Fleet.Vehicle v : fleet.vehiclesOf(account)) {
            Fleet.Pos p = fleet.current(v);
            if (p == null) continue;
            double d = Fleet.distance(c.lat, c.lon, p.lat, p.lon);
            if (d > range) continue;
            JsonObject row = vehicleRow(v, zone);
            row.addProperty("DISTANCE", Fleet.km(d));
            found.add(row);
        }
        found.sort((a, b) -> Double.compare(a.get("DISTANCE").getAsDouble(), b.get("DISTANCE").getAsDouble()));
        JsonArray rows = new JsonArray();
        for (JsonObject row : found) rows.add(row);
        return ok(rows);
    }

    /** Points of interest within 'Range' km of the asked point, nearest first. */
    private JsonObject poiInRange(Req r) {
        user(r);
        double lat, lon;
        try {
            lat = Double.parseDouble(r.need("Latitude", "Latitude"));
            lon = Double.parseDouble(r.need("Longitude", "Longitude"));
        } catch (NumberFormatException e) {
            throw new Refused("Latitude and longitude must be numbers");
        }
        int range = r.needInt("Range", "Range");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : fleet.list("pois")) {
            JsonObject p = e.getAsJsonObject();
            double d = Fleet.distance(lat, lon, p.get("LAT").getAsDouble(), p.get("LON").getAsDouble());
            if (d > range) continue;
            JsonObject row = new JsonObject();
            row.addProperty("POIID", p.get("POIID").getAsInt());
            row.addProperty("POINAME", p.get("POINAME").getAsString());
            row.addProperty("LAT", p.get("LAT").getAsDouble());
            row.addProperty("LON", p.get("LON").getAsDouble());
            row.addProperty("DISTANCE", Fleet.km(d));
            found.add(row);
        }
        found.sort((a, b) -> Double.compare(a.get("DISTANCE").getAsDouble(), b.get("DISTANCE").getAsDouble()));
        JsonArray rows = new JsonArray();
        for (JsonObject row : found) rows.add(row);
        return ok(rows);
    }

    // ---- settings ----

    private JsonObject mobileSetting(Req r) {
        JsonObject account = user(r, "userid");
        String field = r.need("Setting", "field");
        String value = r.get("value");
        switch (field.toLowerCase(Locale.ROOT)) {
            case "port_info": {
                List<String> known = java.util.Arrays.asList("IGNITION", "AC", "POWER", "DOOR", "GPS", "FUEL");
                String ports = value == null ? "" : value;
                for (String p : ports.split(",")) {
                    if (!p.trim().isEmpty() && !known.contains(p.trim().toUpperCase(Locale.ROOT))) throw new Refused("Unknown port " + p);
                }
                account.addProperty("PORTINFO", ports);
                return done("Port settings saved");
            }
            case "startupscreen": {
                if (value == null) throw new Refused("Start-up screen is required");
                boolean allowed = false;
                for (JsonElement e : account.getAsJsonArray("SCREENINFO")) allowed |= e.getAsString().equals(value);
                if (!allowed) throw new Refused("Screen " + value + " is not allowed for this account");
                account.addProperty("STARTUPSCREEN", value);
                return done("Start-up screen saved");
            }
            default:
                throw new Refused("Unknown setting " + field);
        }
    }

    private JsonObject changePassword(Req r) {
        JsonObject account = user(r, "user_id");
        String name = r.get("user_name");
        if (name != null && !name.equalsIgnoreCase(account.get("USERNAME").getAsString())) throw new Refused("Invalid user");
        String old = r.form.get(FleetServer.key("old_password"));
        String next = r.form.get(FleetServer.key("new_password"));
        if (old == null || !old.equals(account.get("PASSWORD").getAsString())) {
            JsonObject refused = fail("Old password is incorrect");
            refused.addProperty("LNGCODE", account.get("LANGUAGE").getAsString());
            return refused;
        }
        if (next == null || next.trim().isEmpty() || next.contains(" ")) throw new Refused("New password must not be empty or contain spaces");
        if (next.equals(old)) throw new Refused("New password must differ from the old one");
        account.addProperty("PASSWORD", next);
        JsonObject reply = done("Password changed");
        reply.addProperty("LNGCODE", account.get("LANGUAGE").getAsString());
        return reply;
    }

    private JsonObject userLanguage(Req r) {
        JsonObject account = user(r);
        String code = r.need("Language", "LanguageCode").toLowerCase(Locale.ROOT);
        boolean known = false;
        for (JsonElement e : fleet.list("languages")) known |= e.getAsString().equals(code);
        if (!known) throw new Refused("Language " + code + " is not available");
        account.addProperty("LANGUAGE", code);
        JsonObject reply = done("Language saved");
        reply.addProperty("LNGCODE", code);
        return reply;
    }

    // ---- GPS devices ----

    private static JsonArray pick(JsonArray from, String key, String value, String... keys) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : from) {
            JsonObject o = e.getAsJsonObject();
            if (key != null && !o.get(key).getAsString().equals(value)) continue;
            JsonObject row = new JsonObject();
            for (String k : keys) row.add(k, o.get(k).deepCopy());
            rows.add(row);
        }
        return rows;
    }

    private JsonObject deviceFormData(Req r) {
        JsonObject account = user(r, "user_id");
        String reseller = r.get("reseller_id");
        if (reseller == null || reseller.equals("0")) reseller = account.get("RESELLERID").getAsString();
        List<Integer> mine = Fleet.ints(account.getAsJsonArray("COMPANIES"));
        JsonArray companies = new JsonArray();
        for (JsonElement e : pick(fleet.list("companies"), "RESELLERID", reseller, "COMPANYID", "COMPANYNAME")) {
            if (mine.contains(e.getAsJsonObject().get("COMPANYID").getAsInt())) companies.add(e);
        }
        JsonObject row = new JsonObject();
        row.add("DEVICEMODELDATA", pick(fleet.list("deviceModels"), "RESELLERID", reseller, "DEVICEMODELID", "DEVICEMODEL"));
        row.add("VEHICLEMODELDATA", pick(fleet.list("vehicleModels"), null, null, "VEHICLEMODELID", "VEHICLEMODEL"));
        row.add("RESELLERDATA", pick(fleet.list("resellers"), "RESELLERID", account.get("RESELLERID").getAsString(), "RESELLERID", "RESELLERNAME"));
        row.add("COMPANYDATA", companies);
        return ok(row);
    }

    private JsonObject themes(Req r) {
        return ok(pick(fleet.list("themes"), "RESELLERID", r.need("Reseller", "reseller_id"), "THEMEID", "THEMENAME"));
    }

    private JsonObject deviceModels(Req r) {
        return ok(pick(fleet.list("deviceModels"), "RESELLERID", r.need("Reseller", "reseller_id"), "DEVICEMODELID", "DEVICEMODEL"));
    }

    /** The branches (locations) of a company. */
    private JsonObject locations(Req r) {
        String company = r.need("Company", "company_id");
        JsonArray rows = new JsonArray();
        for (JsonElement e : fleet.list("branches")) {
            JsonObject b = e.getAsJsonObject();
            if (!b.get("COMPANYID").getAsString().equals(company)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("LOCATIONID", b.get("BRANCHID").getAsInt());
            row.addProperty("LOCATIONNAME", b.get("BRANCHNAME").getAsString());
            rows.add(row);
        }
        return ok(rows);
    }

    /** The accounts of a company (and branch, when one is given). */
    private JsonObject users(Req r) {
        String company = r.need("Company", "company_id");
        String branch = r.get("branch_id");
        JsonArray rows = new JsonArray();
        for (JsonElement e : fleet.list("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("COMPANYID").getAsString().equals(company)) continue;
            if (branch != null && !branch.equals("0") && !a.get("BRANCHID").getAsString().equals(branch)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("USERID", a.get("USERID").getAsInt());
            row.addProperty("USERNAME", a.get("USERNAME").getAsString());
            rows.add(row);
        }
        return ok(rows);
    }

    private JsonObject portSpecification(Req r) {
        JsonObject model = fleet.find("deviceModels", "DEVICEMODELID", r.need("Device model", "device_model_id"));
        if (model == null) throw new Refused("Unknown device model");
        return ok(pick(model.getAsJsonArray("PORTS"), null, null,
                "MODELPORTSPECIFICATIONID", "PROPERTYNAME", "PROPERTYCATEGORY", "PORTALLOCATIONDATA"));
    }

    private static String day(String isoDate) {
        return isoDate == null || isoDate.isEmpty() ? "" : Fleet.DATE.format(LocalDate.parse(isoDate.substring(0, 10)));
    }

    /** The GPS devices of the account's companies, with their wiring in PORTDATA. */
    private JsonObject gpsDeviceList(Req r) {
        JsonObject account = user(r);
        List<Integer> mine = Fleet.ints(account.getAsJsonArray("COMPANIES"));
        JsonArray rows = new JsonArray();
        for (JsonElement e : fleet.list("gpsDevices")) {
            JsonObject d = e.getAsJsonObject();
            if (!mine.contains(d.get("COMPANYID").getAsInt())) continue;
            Fleet.Vehicle v = d.has("VEHICLE_ID") ? fleet.vehicles.get(d.get("VEHICLE_ID").getAsInt()) : null;
            JsonObject model = fleet.find("deviceModels", "DEVICEMODELID", d.get("DEVICEMODELID").getAsString());
            JsonObject row = new JsonObject();
            row.addProperty("GPSDEVICEID", d.get("GPSDEVICEID").getAsString());
            row.addProperty("DEVICENAME", d.get("DEVICENAME").getAsString());
            row.addProperty("IMEINO", d.get("IMEINO").getAsString());
            row.addProperty("SIMNUMBER", d.get("SIMNO").getAsString());
            row.addProperty("VEHICLEID", v == null ? "0" : String.valueOf(v.id()));
            row.addProperty("VEHICLENUMBER", v == null ? "" : v.number());
            row.addProperty("COMPANYID", d.get("COMPANYID").getAsString());
            row.addProperty("LOCATIONID", d.get("LOCATIONID").getAsString());
            row.addProperty("LOCATIONNAME", fleet.branchName(d.get("LOCATIONID").getAsInt()));
            row.addProperty("DEVICEMODELID", d.get("DEVICEMODELID").getAsString());
            row.addProperty("DEVICEMODEL", model == null ? "" : model.get("DEVICEMODEL").getAsString());
            row.addProperty("CREATEDDATE", day(d.get("CREATEDDATE").getAsString()));
            row.addProperty("EXPIREDATE", d.has("EXPIREDATE") && !d.get("EXPIREDATE").isJsonNull() ? day(d.get("EXPIREDATE").getAsString()) : "");
            row.add("PORTDATA", pick(d.getAsJsonArray("PORTS"), null, null, "PROPERTYNAME", "PORTALLOCATION", "DEVICEPORTSPECIFICATIONID"));
            rows.add(row);
        }
        return ok(rows);
    }

    /** The entries of a port_data / portdata field: {"port_data":[{..., MODE I | U | D}]}. */
    private static JsonArray portEntries(String text) {
        if (text == null) return new JsonArray();
        try {
            JsonElement e = new JsonParser().parse(text);
            if (e.isJsonArray()) return e.getAsJsonArray();
            JsonObject o = e.getAsJsonObject();
            return o.has("port_data") ? o.getAsJsonArray("port_data") : new JsonArray();
        } catch (RuntimeException ex) {
            throw new Refused("Port data is not valid JSON");
        }
    }

    /** Applies port entries to a device's wiring: I adds, U changes, D removes. */
    private void applyPorts(JsonObject device, JsonArray entries) {
        JsonArray ports = device.getAsJsonArray("PORTS");
        JsonObject model = fleet.find("deviceModels", "DEVICEMODELID", device.get("DEVICEMODELID").getAsString());
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            String property = entry.get("PROPERTYNAME").getAsString();
            String mode = entry.has("MODE") ? entry.get("MODE").getAsString() : "I";
            JsonObject current = null;
            for (JsonElement p : ports) {
                if (p.getAsJsonObject().get("PROPERTYNAME").getAsString().equals(property)) current = p.getAsJsonObject();
            }
            if (mode.equals("D")) {
                if (current != null) ports.remove(current);
                continue;
            }
            boolean offered = false;
            if (model != null) {
                for (JsonElement spec : model.getAsJsonArray("PORTS")) {
                    if (!spec.getAsJsonObject().get("PROPERTYNAME").getAsString().equals(property)) continue;
                    for (JsonElement a : spec.getAsJsonObject().getAsJsonArray("PORTALLOCATIONDATA")) {
                        offered |= a.getAsJsonObject().get("PORTNAME").getAsString().equals(entry.get("PORTNAME").getAsString());
                    }
                }
            }
            if (!offered) throw new Refused("Port " + entry.get("PORTNAME").getAsString() + " cannot carry " + property + " on this device model");
            if (current == null) {
                current = new JsonObject();
                int next = 1;
                for (JsonElement p : ports) next = Math.max(next, p.getAsJsonObject().get("DEVICEPORTSPECIFICATIONID").getAsInt() + 1);
                for (JsonElement d : fleet.list("gpsDevices")) {
                    for (JsonElement p : d.getAsJsonObject().getAsJsonArray("PORTS")) {
                        next = Math.max(next, p.getAsJsonObject().get("DEVICEPORTSPECIFICATIONID").getAsInt() + 1);
                    }
                }
                current.addProperty("DEVICEPORTSPECIFICATIONID", next);
                current.addProperty("PROPERTYNAME", property);
                ports.add(current);
            }
            current.addProperty("MODELPORTSPECIFICATIONID", entry.get("MODELPORTSPECIFICATIONID").getAsInt());
            current.addProperty("PORTALLOCATIONID", entry.get("PORTALLOCATIONID").getAsInt());
            current.addProperty("PORTALLOCATION", entry.get("PORTNAME").getAsString());
        }
    }

    private void checkImei(String imei, JsonObject except) {
        if (!imei.matches("\\d{15}")) throw new Refused("IMEI must be 15 digits");
        for (JsonElement e : fleet.list("gpsDevices")) {
            if (e.getAsJsonObject() != except && e.getAsJsonObject().get("IMEINO").getAsString().equals(imei)) {
                throw new Refused("IMEI " + imei + " is already registered");
            }
        }
    }

    /**
     * Registers a GPS device with its vehicle, and when asked a new company, branch and user
     * account. The new vehicle has no data yet.
     */
    private JsonObject addDevice(Req r) {
        String actor = r.need("Signed-in account", "UserName");
        JsonObject account = fleet.account(actor) != null ? fleet.account(actor) : fleet.accountByName(actor);
        if (account == null || fleet.expired(account)) throw new Refused("Invalid user");
        int reseller = r.needInt("Reseller", "resellerId");
        if (fleet.find("resellers", "RESELLERID", String.valueOf(reseller)) == null) throw new Refused("Unknown reseller");
        String vehicleNumber = r.need("Vehicle number", "VehicleNumber").toUpperCase(Locale.ROOT);
        for (Fleet.Vehicle v : fleet.vehicles.values()) {
            if (v.number().equalsIgnoreCase(vehicleNumber)) throw new Refused("Vehicle " + vehicleNumber + " already exists");
        }
        JsonObject vehicleModel = fleet.find("vehicleModels", "VEHICLEMODELID", r.need("Vehicle model", "VehicleModelId"));
        if (vehicleModel == null) throw new Refused("Unknown vehicle model");
        JsonObject deviceModel = fleet.find("deviceModels", "DEVICEMODELID", r.need("Device model", "DeviceModelId"));
        if (deviceModel == null) throw new Refused("Unknown device model");
        String sim = r.need("SIM number", "SimNumber");
        String imei = r.need("IMEI", "ImeiNo");
        checkImei(imei, null);
        Instant expiry = Fleet.parse(r.get("ExpiryDate"), Fleet.zone(account), false);
        if (r.get("ExpiryDate") != null && expiry == null) throw new Refused("Expiry date must be yyyy-MM-dd");

        int companyId = r.optInt(0, "companyId");
        if (companyId == 0) {
            String name = r.need("Company name", "companyName");
            for (JsonElement e : fleet.list("companies")) {
                if (e.getAsJsonObject().get("COMPANYNAME").getAsString().equalsIgnoreCase(name)) throw new Refused("Company " + name + " already exists");
            }
            companyId = fleet.nextId("companies", "COMPANYID");
            JsonObject c = new JsonObject();
            c.addProperty("COMPANYID", companyId);
            c.addProperty("COMPANYNAME", name);
            c.addProperty("RESELLERID", reseller);
            fleet.list("companies").add(c);
            account.getAsJsonArray("COMPANIES").add(companyId);
        } else if (!Fleet.ints(account.getAsJsonArray("COMPANIES")).contains(companyId)) {
            throw new Refused("Unknown company");
        }
        int branchId = r.optInt(0, "branchId");
        if (branchId == 0) {
            String name = r.need("Branch name", "branchName");
            branchId = fleet.nextId("branches", "BRANCHID");
            JsonObject b = new JsonObject();
            b.addProperty("BRANCHID", branchId);
            b.addProperty("BRANCHNAME", name);
            b.addProperty("COMPANYID", companyId);
            fleet.list("branches").add(b);
        } else {
            JsonObject b = fleet.find("branches", "BRANCHID", String.valueOf(branchId));
            if (b == null || b.get("COMPANYID").getAsInt() != companyId) throw new Refused("Unknown branch");
        }
        int userId = r.optInt(0, "UserId");
        if (userId == 0 && r.get("LoginId") != null) {
            String login = r.get("LoginId");
            if (fleet.accountByName(login) != null) throw new Refused("Login id " + login + " is already taken");
            String pwd = r.need("Password", "Pwd");
            JsonObject a = new JsonObject();
            userId = fleet.nextId("accounts", "USERID");
            a.addProperty("USERID", userId);
            a.addProperty("USERNAME", login);
            a.addProperty("PASSWORD", pwd);
            a.addProperty("USERTYPE", "User");
            a.addProperty("RESELLERID", reseller);
            a.addProperty("USERGROUPID", r.optInt(account.get("USERGROUPID").getAsInt(), "UserGroupId"));
            a.addProperty("COMPANYID", companyId);
            a.addProperty("BRANCHID", branchId);
            JsonArray companies = new JsonArray();
            companies.add(companyId);
            a.add("COMPANIES", companies);
            for (String k : new String[]{"TIME_ZONE", "TIMEFORMAT", "VALIDTILL", "LANGUAGE", "STARTUPSCREEN", "PORTINFO"}) a.add(k, account.get(k).deepCopy());
            a.addProperty("MOBILENO", r.get("MobileNumber") == null ? "" : r.get("MobileNumber"));
            a.addProperty("THEMEID", r.optInt(0, "ThemeId"));
            a.add("SCREENINFO", account.getAsJsonArray("SCREENINFO").deepCopy());
            fleet.list("accounts").add(a);
        } else if (userId != 0 && fleet.account(String.valueOf(userId)) == null) {
            throw new Refused("Unknown user");
        }

        int vehicleId = 1;
        for (int id : fleet.vehicles.keySet()) vehicleId = Math.max(vehicleId, id + 1);
        int groupId = 0;
        for (JsonElement e : fleet.list("groups")) {
            if (groupId == 0 && e.getAsJsonObject().get("BRANCHID").getAsInt() == branchId) groupId = e.getAsJsonObject().get("GROUPID").getAsInt();
        }
        int deviceId = fleet.nextId("gpsDevices", "GPSDEVICEID");
        JsonObject device = new JsonObject();
        device.addProperty("GPSDEVICEID", deviceId);
        device.addProperty("DEVICENAME", vehicleNumber + " tracker");
        device.addProperty("IMEINO", imei);
        device.addProperty("SIMNO", sim);
        device.addProperty("DEVICEMODELID", deviceModel.get("DEVICEMODELID").getAsInt());
        device.addProperty("VEHICLE_ID", vehicleId);
        device.addProperty("COMPANYID", companyId);
        device.addProperty("LOCATIONID", branchId);
        device.addProperty("CREATEDDATE", LocalDate.now(Fleet.zone(account)).toString());
        if (expiry != null) device.addProperty("EXPIREDATE", expiry.atZone(Fleet.zone(account)).toLocalDate().toString());
        device.add("PORTS", new JsonArray());
        applyPorts(device, portEntries(r.get("portdata")));

        JsonObject info = new JsonObject();
        info.addProperty("VEHICLE_ID", vehicleId);
        info.addProperty("VEHICLE_NUMBER", vehicleNumber);
        info.addProperty("VEHICLETYPE", vehicleModel.get("VEHICLEMODEL").getAsString());
        info.addProperty("VEHICLEMODELID", vehicleModel.get("VEHICLEMODELID").getAsInt());
        info.addProperty("COMPANYID", companyId);
        info.addProperty("BRANCHID", branchId);
        info.addProperty("GROUPID", groupId);
        info.addProperty("GPSDEVICEID", deviceId);
        info.addProperty("USERID", userId);
        info.addProperty("SPEEDUNIT", "km/h");
        info.addProperty("SPEEDLIMIT", 55);
        info.addProperty("ODOMETER", 0.0);
        info.addProperty("BATTERYPERCENT", "--");
        info.addProperty("LICENCE_EXPIRE", expiry == null ? "--" : Fleet.DATE.format(expiry.atZone(Fleet.zone(account))));
        info.addProperty("ISIMMOBILIZE", false);
        info.addProperty("ISSECURITY", false);
        info.addProperty("IMMOBILIZE", "Off");
        info.addProperty("SECURITY", "Off");
        JsonArray ports = new JsonArray();
        for (JsonElement p : device.getAsJsonArray("PORTS")) ports.add(p.getAsJsonObject().get("PROPERTYNAME").getAsString());
        info.add("PORTS", ports);
        fleet.list("gpsDevices").add(device);
        fleet.list("vehicles").add(info);
        fleet.vehicles.put(vehicleId, new Fleet.Vehicle(info));
        JsonObject reply = done("Device " + imei + " added for " + vehicleNumber);
        reply.addProperty("LNGCODE", account.get("LANGUAGE").getAsString());
        return reply;
    }

    /** Changes a GPS device's name, SIM, IMEI and wiring. */
    private JsonObject editDevice(Req r) {
        // The app fills the field resellerId with the user id (and userId with the project id).
        JsonObject account = fleet.account(r.get("resellerId"));
        if (account == null) account = fleet.account(r.get("userId"));
        if (account == null || fleet.expired(account)) throw new Refused("Invalid user");
        JsonObject device = fleet.find("gpsDevices", "GPSDEVICEID", r.need("Device", "gpsDeviceId"));
        if (device == null || !Fleet.ints(account.getAsJsonArray("COMPANIES")).contains(device.get("COMPANYID").getAsInt())) {
            throw new Refused("Device not found");
        }
        String name = r.need("Device name", "deviceName");
        String sim = r.need("SIM number", "simNumber");
        String imei = r.need("IMEI", "imeiNo");
        checkImei(imei, device);
        String model = r.get("deviceModelId");
        if (model != null && !model.equals(device.get("DEVICEMODELID").getAsString())) throw new Refused("The device model cannot be changed");
        JsonObject copy = device.deepCopy();
        applyPorts(copy, portEntries(r.get("port_data")));
        device.add("PORTS", copy.getAsJsonArray("PORTS"));
        device.addProperty("DEVICENAME", name);
        device.addProperty("SIMNO", sim);
        device.addProperty("IMEINO", imei);
        JsonObject reply = done("Device " + name + " updated");
        reply.addProperty("LNGCODE", account.get("LANGUAGE").getAsString());
        return reply;
    }

    // ---- photos and pages ----

    /** A driver's photo as PNG, drawn in the colour the data file gives it. Null when unknown. */
    byte[] photo(String imageId) throws IOException {
        if (imageId == null) return null;
        JsonObject p = fleet.find("photos", "IMAGEID", imageId);
        if (p == null) return null;
        Color colour = Color.decode(p.get("COLOR").getAsString());
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xEE, 0xEE, 0xEE));
        g.fillRect(0, 0, 120, 120);
        g.setColor(colour);
        g.fillOval(38, 18, 44, 44);   // head
        g.fillOval(18, 70, 84, 80);   // shoulders
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    String privacyPolicy() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Privacy policy</title></head><body>"
                + "<h1>Privacy policy</h1><p>This service keeps the positions, alerts and sensor readings of your "
                + "vehicles to show them to your account. It keeps your login and device token to sign you in and "
                + "to send you alerts. Nothing is shared with others.</p></body></html>";
    }
}
