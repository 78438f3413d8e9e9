package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * The socket commands on port 2129 (extra/SocketClient and RequestTask): one command per
 * connection, sent with DataOutputStream.writeUTF, pipe-delimited with a trailing '|'; the answer
 * is one line (JSON without line breaks, or the plain IMEI list), then the connection closes.
 *
 * <pre>
 * command                                    answer
 * TICKETSUMMARY|user|                        [{TICKETID, SUBJECT, ISOPEN "true"/"false", UPDATEDDATE, UPDATEDBY, TOTALCONVERSATION}]
 * GETPROJECTS|user|                          [{PROJECTID, PROJECTNAME}]
 * GETMODULES|project|user|                   [{MODULEID, MODULENAME}]
 * GETSCREENS|module|user|project|            [{MODULESCREENID, MODULESCREENNAME}]
 * GETVEHICLELIST|user|                       [{VEHICLEID, VEHICLENO}]
 * TICKETREGISTER|status|subject|category|project|module|screen|vehicle|extra|priority|message|userName|flag|user|
 *                                            {"TICKETID": n} (the last five fields are read from the end)
 * GETTICKETDATA|ticket|                      [{TICKETID, UPDATEDDATE, UPDATEDBY, DESCRIPTION, STATUS}]
 * SENDTICKETDATA|ticket|message|user|userName|          {"STATUS":"SUCCESS"}
 * TICKETSTATUSREGISTER|ticket|Open/Close|user|userName| {"STATUS":"SUCCESS"}
 * getIMEI|user|                              IMEI,&lt;imei&gt;,&lt;imei&gt;...  (the account's GPS devices)
 * Systemlog|imei|                            [{Company, Branch, Vehicle, Device_model, Simno, Imei, Latitude, Longitude,
 *                                              Ignition, Power, Speed, Odometer, Data_actual_time, Data_recived_time, Status}]
 *                                            (the device's last reports, latest last)
 * GETIMEINO|user|                            [{IMEINO, EMPLOYEENAME}]  (watches of the account's companies)
 * FINDMEECONFIGURATORDATA|imei|              {CENTRALNUMBER, AUXILARYNUMBER, SOS3, DATAINTRAVAL, PASSWORD, ALARMCLOCK, LANGUAGE}
 * FINDMEEAUXILARYNUMBERDATA|imei|no|SOS1|, ...|SOS2|, FINDMEESOS3DATA|imei|no|SOS3|, FINDMEEPASSWORDDATA|imei|pw|PW|,
 * FINDMEEDATAINTERVALDATA|imei|n|UPLOAD|, FINDMEEALARMCLOCKDATA|imei|H:m|REMIND|
 *                                            {"RESULT": whether the watch holds that value}
 * </pre>
 * An unknown command or a malformed one is answered with {"RESULT":"FAIL","MSG":...}.
 */
final class SocketCommands {

    private final Fleet fleet;

    SocketCommands(Fleet fleet) {
        this.fleet = fleet;
    }

    void serve(ServerSocket server, ExecutorService pool) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                pool.execute(() -> answer(s));
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    private void answer(Socket s) {
        try (Socket socket = s) {
            String command = new DataInputStream(socket.getInputStream()).readUTF();
            String reply;
            try {
                synchronized (fleet) {
                    reply = handle(command);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = fail(String.valueOf(e));
            }
            OutputStream out = socket.getOutputStream();
            out.write((reply.replace("\n", " ") + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("RESULT", "FAIL");
        o.addProperty("MSG", message);
        return o.toString();
    }

    private static String status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("STATUS", status);
        return o.toString();
    }

    String handle(String command) {
        List<String> f = new ArrayList<>(Arrays.asList(command.split("\\|", -1)));
        if (!f.isEmpty() && f.get(f.size() - 1).isEmpty()) f.remove(f.size() - 1);
        String name = f.get(0);
        switch (name) {
            case "TICKETSUMMARY":
                return ticketSummary(arg(f, 1));
            case "GETPROJECTS":
                return projects();
            case "GETMODULES":
                return modules(arg(f, 1));
            case "GETSCREENS":
                return screens(arg(f, 1));
            case "GETVEHICLELIST":
                return vehicleList(arg(f, 1));
            case "TICKETREGISTER":
                return registerTicket(f);
            case "GETTICKETDATA":
                return ticketData(arg(f, 1));
            case "SENDTICKETDATA":
                return sendTicketData(f);
            case "TICKETSTATUSREGISTER":
                return ticketStatus(f);
            case "getIMEI":
                return imeiList(arg(f, 1));
            case "Systemlog":
                return systemLog(arg(f, 1));
            case "GETIMEINO":
                return watches(arg(f, 1));
            case "FINDMEECONFIGURATORDATA":
                return configuratorData(arg(f, 1));
            case "FINDMEEAUXILARYNUMBERDATA":
            case "FINDMEESOS3DATA":
            case "FINDMEEPASSWORDDATA":
            case "FINDMEEDATAINTERVALDATA":
            case "FINDMEEALARMCLOCKDATA":
                return check(arg(f, 1), arg(f, 2), arg(f, 3));
            default:
                return fail("unknown command " + name);
        }
    }

    private static String arg(List<String> f, int i) {
        return i < f.size() ? f.get(i).trim() : "";
    }

    private JsonObject ticket(String id) {
        return fleet.find("tickets", "TICKETID", id);
    }

    private String ticketSummary(String userId) {
        JsonObject account = fleet.account(userId);
        ZoneId zone = Fleet.zone(account);
        JsonArray out = new JsonArray();
        for (JsonElement e : fleet.list("tickets")) {
            JsonObject t = e.getAsJsonObject();
            if (!t.get("USERID").getAsString().equals(userId)) continue;
            JsonArray messages = t.getAsJsonArray("MESSAGES");
            JsonObject last = messages.size() == 0 ? null : messages.get(messages.size() - 1).getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("TICKETID", t.get("TICKETID").getAsInt());
            row.addProperty("SUBJECT", t.get("SUBJECT").getAsString());
            row.addProperty("ISOPEN", String.valueOf(t.get("ISOPEN").getAsBoolean()));
            row.addProperty("UPDATEDDATE", last == null ? "" : Fleet.format(fleet.at(last.get("AGO_MIN").getAsDouble()), zone));
            row.addProperty("UPDATEDBY", last == null ? "" : last.get("UPDATEDBY").getAsString());
            row.addProperty("TOTALCONVERSATION", String.valueOf(messages.size()));
            out.add(row);
        }
        return out.toString();
    }

    private String projects() {
        JsonArray out = new JsonArray();
        for (JsonElement e : fleet.root.getAsJsonObject("support").getAsJsonArray("projects")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("PROJECTID", p.get("PROJECTID").getAsInt());
            row.addProperty("PROJECTNAME", p.get("PROJECTNAME").getAsString());
            out.add(row);
        }
        return out.toString();
    }

    private String modules(String projectId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : fleet.root.getAsJsonObject("support").getAsJsonArray("projects")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.get("PROJECTID").getAsString().equals(projectId)) continue;
            for (JsonElement m : p.getAsJsonArray("MODULES")) {
                JsonObject row = new JsonObject();
                row.addProperty("MODULEID", m.getAsJsonObject().get("MODULEID").getAsInt());
                row.addProperty("MODULENAME", m.getAsJsonObject().get("MODULENAME").getAsString());
                out.add(row);
            }
        }
        return out.toString();
    }

    private String screens(String moduleId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : fleet.root.getAsJsonObject("support").getAsJsonArray("projects")) {
            for (JsonElement m : e.getAsJsonObject().getAsJsonArray("MODULES")) {
                if (!m.getAsJsonObject().get("MODULEID").getAsString().equals(moduleId)) continue;
                for (JsonElement s : m.getAsJsonObject().getAsJsonArray("SCREENS")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("MODULESCREENID", s.getAsJsonObject().get("MODULESCREENID").getAsInt());
                    row.addProperty("MODULESCREENNAME", s.getAsJsonObject().get("MODULESCREENNAME").getAsString());
                    out.add(row);
                }
            }
        }
        return out.toString();
    }

    private String vehicleList(String userId) {
        JsonArray out = new JsonArray();
        for (Fleet.Vehicle v : fleet.vehiclesOf(fleet.account(userId))) {
            JsonObject row = new JsonObject();
            row.addProperty("VEHICLEID", v.id());
            row.addProperty("VEHICLENO", v.number());
            out.add(row);
        }
        return out.toString();
    }

    private String registerTicket(List<String> f) {
        int n = f.size();
        if (n < 9) return fail("too few fields");
        String userId = f.get(n - 1).trim();
        String userName = f.get(n - 3).trim();
        String message = f.get(n - 4);
        String priority = f.get(n - 5);
        JsonObject account = fleet.account(userId);
        if (account == null) return fail("unknown user " + userId);
        String subject = f.get(2).trim();
        if (subject.isEmpty() || message.trim().isEmpty()) return fail("subject and message are required");
        JsonObject t = new JsonObject();
        int id = fleet.nextId("tickets", "TICKETID");
        t.addProperty("TICKETID", id);
        t.addProperty("USERID", account.get("USERID").getAsInt());
        t.addProperty("SUBJECT", subject);
        t.addProperty("ISOPEN", !"Close".equalsIgnoreCase(f.get(1).trim()));
        t.addProperty("CATEGORY", f.get(3).trim());
        t.addProperty("PRIORITY", priority.trim());
        t.addProperty("DETAIL", String.join("|", f.subList(4, n - 5)));
        JsonArray messages = new JsonArray();
        messages.add(message(userName.isEmpty() ? account.get("USERNAME").getAsString() : userName, message.trim(), "Open"));
        t.add("MESSAGES", messages);
        fleet.list("tickets").add(t);
        JsonObject reply = new JsonObject();
        reply.addProperty("TICKETID", id);
        return reply.toString();
    }

    /** A conversation entry made now (its AGO_MIN is counted from the server's start). */
    private JsonObject message(String by, String text, String status) {
        JsonObject m = new JsonObject();
        double ago = (fleet.start.toEpochMilli() - fleet.now().toEpochMilli()) / 60000.0;
        m.addProperty("AGO_MIN", ago);
        m.addProperty("UPDATEDBY", by);
        m.addProperty("DESCRIPTION", text);
        m.addProperty("STATUS", status);
        return m;
    }

    private String ticketData(String ticketId) {
        JsonObject t = ticket(ticketId);
        JsonArray out = new JsonArray();
        if (t == null) return out.toString();
        ZoneId zone = Fleet.zone(fleet.account(t.get("USERID").getAsString()));
        for (JsonElement e : t.getAsJsonArray("MESSAGES")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("TICKETID", t.get("TICKETID").getAsInt());
            row.addProperty("UPDATEDDATE", Fleet.format(fleet.at(m.get("AGO_MIN").getAsDouble()), zone));
            row.addProperty("UPDATEDBY", m.get("UPDATEDBY").getAsString());
            row.addProperty("DESCRIPTION", m.get("DESCRIPTION").getAsString());
            row.addProperty("STATUS", m.get("STATUS").getAsString());
            out.add(row);
        }
        return out.toString();
    }

    private String sendTicketData(List<String> f) {
        JsonObject t = ticket(arg(f, 1));
        if (t == null) return status("FAIL");
        // SENDTICKETDATA|ticket|message|user|userName| : the message is what lies between, even with a '|' in it
        if (f.size() < 5) return status("FAIL");
        String text = String.join("|", f.subList(2, f.size() - 2)).trim();
        String userName = f.get(f.size() - 1).trim();
        if (text.isEmpty()) return status("FAIL");
        if (!t.get("ISOPEN").getAsBoolean()) return status("CLOSED");
        t.getAsJsonArray("MESSAGES").add(message(userName, text, "Open"));
        return status("SUCCESS");
    }

    private String ticketStatus(List<String> f) {
        JsonObject t = ticket(arg(f, 1));
        String state = arg(f, 2);
        if (t == null || !(state.equalsIgnoreCase("Open") || state.equalsIgnoreCase("Close"))) return status("FAIL");
        boolean open = state.equalsIgnoreCase("Open");
        t.addProperty("ISOPEN", open);
        t.getAsJsonArray("MESSAGES").add(message(arg(f, 4), "Ticket " + (open ? "reopened" : "closed"), open ? "Open" : "Close"));
        return status("SUCCESS");
    }

    private String imeiList(String userId) {
        StringBuilder sb = new StringBuilder("IMEI");
        for (Fleet.Vehicle v : fleet.vehiclesOf(fleet.account(userId))) {
            String imei = fleet.imeiOf(v);
            if (!imei.isEmpty()) sb.append(',').append(imei);
        }
        return sb.toString();
    }

    private String systemLog(String imei) {
        JsonArray out = new JsonArray();
        JsonObject device = fleet.find("gpsDevices", "IMEINO", imei);
        if (device == null || !device.has("VEHICLE_ID")) return out.toString();
        Fleet.Vehicle v = fleet.vehicles.get(device.get("VEHICLE_ID").getAsInt());
        if (v == null) return out.toString();
        JsonObject model = fleet.find("deviceModels", "DEVICEMODELID", device.get("DEVICEMODELID").getAsString());
        int last = Fleet.indexAt(v, fleet.now());
        ZoneId zone = Fleet.DEFAULT_ZONE;
        for (int i = Math.max(0, last - 9); i <= last; i++) {
            Fleet.Pos p = v.track.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("Company", fleet.companyName(v.company()));
            row.addProperty("Branch", fleet.branchName(v.branch()));
            row.addProperty("Vehicle", v.number());
            row.addProperty("Device_model", model == null ? "" : model.get("DEVICEMODEL").getAsString());
            row.addProperty("Simno", device.get("SIMNO").getAsString());
            row.addProperty("Imei", imei);
            row.addProperty("Latitude", String.format(Locale.US, "%.6f", p.lat));
            row.addProperty("Longitude", String.format(Locale.US, "%.6f", p.lon));
            row.addProperty("Ignition", p.ign ? "ON" : "OFF");
            row.addProperty("Power", p.power ? "ON" : "OFF");
            row.addProperty("Speed", p.speed + " " + v.speedUnit());
            row.addProperty("Odometer", Fleet.km(fleet.odometer(v, p.t)));
            row.addProperty("Data_actual_time", Fleet.format(p.t, zone));
            // the device's report reaches the server a few seconds after it was taken
            row.addProperty("Data_recived_time", Fleet.format(p.t.plusSeconds(4), zone));
            row.addProperty("Status", i == last ? fleet.status(v) : (p.ign ? (p.speed > 0 ? "RUNNING" : "IDLE") : "STOP"));
            out.add(row);
        }
        return out.toString();
    }

    private String watches(String userId) {
        JsonArray out = new JsonArray();
        JsonObject account = fleet.account(userId);
        if (account == null) return out.toString();
        List<Integer> companies = Fleet.ints(account.getAsJsonArray("COMPANIES"));
        for (JsonElement e : fleet.list("watches")) {
            JsonObject w = e.getAsJsonObject();
            if (!companies.contains(w.get("COMPANYID").getAsInt())) continue;
            JsonObject row = new JsonObject();
            row.addProperty("IMEINO", w.get("IMEINO").getAsLong());
            row.addProperty("EMPLOYEENAME", w.get("EMPLOYEENAME").getAsString());
            out.add(row);
        }
        return out.toString();
    }

    private JsonObject watch(String imei) {
        return fleet.find("watches", "IMEINO", imei);
    }

    private String configuratorData(String imei) {
        JsonObject w = watch(imei);
        if (w == null) return fail("no device " + imei);
        JsonObject row = new JsonObject();
        for (String key : new String[]{"CENTRALNUMBER", "AUXILARYNUMBER", "SOS3", "PASSWORD", "ALARMCLOCK", "LANGUAGE"}) {
            row.addProperty(key, w.get(key).getAsString());
        }
        row.addProperty("DATAINTRAVAL", w.get("DATAINTRAVAL").getAsInt());
        return row.toString();
    }

    /** Tells whether the watch holds the given value in the given slot (SOS1, SOS2, SOS3, PW, UPLOAD, REMIND). */
    private String check(String imei, String value, String slot) {
        JsonObject w = watch(imei);
        JsonObject reply = new JsonObject();
        if (w == null) {
            reply.addProperty("RESULT", "Device not found");
            return reply.toString();
        }
        String key, label;
        switch (slot) {
            case "SOS1": key = "SOS1"; label = "Central number"; break;
            case "SOS2": key = "SOS2"; label = "Auxiliary number"; break;
            case "SOS3": key = "SOS3"; label = "SOS number"; break;
            case "PW": key = "PASSWORD"; label = "Password"; break;
            case "UPLOAD": key = "DATAINTRAVAL"; label = "Data interval"; break;
            case "REMIND": key = "ALARMCLOCK"; label = "Alarm clock"; break;
            default:
                reply.addProperty("RESULT", "Unknown setting " + slot);
                return reply.toString();
        }
        String held = w.get(key).getAsString();
        boolean same = normal(held, slot).equals(normal(value, slot));
        reply.addProperty("RESULT", same ? label + " " + value + " is set on the device"
                : label + " on the device is " + (held.isEmpty() ? "not set" : held) + ", not " + value);
        return reply.toString();
    }

    /** Numbers compare without a leading 0 (the app adds one to 10-digit numbers), times as H:mm. */
    private static String normal(String value, String slot) {
        String v = value.trim();
        if (slot.startsWith("SOS")) return v.replaceFirst("^0+", "");
        if (slot.equals("REMIND") && v.matches("\\d{1,2}:\\d{1,2}")) {
            String[] hm = v.split(":");
            return Integer.parseInt(hm[0]) + ":" + String.format(Locale.US, "%02d", Integer.parseInt(hm[1]));
        }
        return v;
    }
}
