package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * SOAP 1.1 on port 81, /WebService.asmx, namespace http://tempuri.org/ (as a .NET web service
 * answers ksoap2 with dotNet set). The method is the local name of the body's element, its
 * parameters the local names of that element's children. The answer is one text result, which the
 * app shows as a toast.
 *
 * Methods and the parameters each reads:
 * <pre>
 * SubmitImmobilizeCommand     imeino, action (On/Off), vehicleid, actionby, commandfrom   (LiveTracking.9 CommandTask)
 * SubmitSecurityCommand       imeino, action (On/Off), vehicleid, actionby, commandfrom   (LiveTracking.9 CommandTask)
 * SubmitConfigurationCommand  imeino, action (SET), commandparameter, commandtype, vehicleid, actionby (UserConfigureSettings)
 * </pre>
 * Immobilizer and security commands set the vehicle's IMMOBILIZE / SECURITY state (shown in its
 * tooltip); configuration commands change the watch's settings that the socket command
 * FINDMEECONFIGURATORDATA returns.
 */
final class SoapService {

    private final Fleet fleet;

    SoapService(Fleet fleet) {
        this.fleet = fleet;
    }

    String handle(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element envelope = doc.getDocumentElement();
        Element bodyElement = firstChild(envelope, "Body");
        Element call = bodyElement == null ? null : firstChild(bodyElement, null);
        if (call == null) return fault("no method in the SOAP body");
        Map<String, String> params = new HashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) params.put(n.getLocalName().toLowerCase(), n.getTextContent().trim());
        }
        String method = call.getLocalName();
        String result;
        switch (method) {
            case "SubmitImmobilizeCommand":
                result = vehicleCommand(params, "IMMOBILIZE", "ISIMMOBILIZE", "Immobilizer");
                break;
            case "SubmitSecurityCommand":
                result = vehicleCommand(params, "SECURITY", "ISSECURITY", "Security");
                break;
            case "SubmitConfigurationCommand":
                result = configuration(params);
                break;
            default:
                return fault("unknown method " + method);
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                + escape(result) + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
    }

    static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + escape(message) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Switches the immobilizer or the security mode of a vehicle on or off. */
    private String vehicleCommand(Map<String, String> p, String stateKey, String fittedKey, String label) {
        Fleet.Vehicle v = null;
        String vehicleId = p.get("vehicleid");
        if (vehicleId != null && vehicleId.matches("\\d+")) v = fleet.vehicles.get(Integer.parseInt(vehicleId));
        if (v == null) {
            for (Fleet.Vehicle each : fleet.vehicles.values()) {
                if (fleet.imeiOf(each).equals(p.get("imeino"))) v = each;
            }
        }
        if (v == null) return "Vehicle not found";
        String action = p.getOrDefault("action", "");
        boolean on = action.equalsIgnoreCase("On");
        if (!on && !action.equalsIgnoreCase("Off")) return "Unknown action " + action;
        if (!v.info.get(fittedKey).getAsBoolean()) {
            return label + " is not fitted on " + v.number();
        }
        v.info.addProperty(stateKey, on ? "On" : "Off");
        v.info.addProperty(stateKey + "STATUS", "SUCCESS");
        return label + " " + (on ? "On" : "Off") + " command sent to " + v.number();
    }

    /** Applies a configuration command (commandtype, commandparameter NAME$value) to a watch. */
    private String configuration(Map<String, String> p) {
        JsonObject watch = null;
        for (JsonElement e : fleet.list("watches")) {
            if (e.getAsJsonObject().get("IMEINO").getAsString().equals(p.get("imeino"))) watch = e.getAsJsonObject();
        }
        if (watch == null) return "Device not found";
        String type = p.getOrDefault("commandtype", "");
        String parameter = p.getOrDefault("commandparameter", "");
        String value = parameter.contains("$") ? parameter.substring(parameter.indexOf('$') + 1) : parameter;
        switch (type) {
            case "DATA_INTERVAL":
                if (!value.matches("\\d+")) return "Invalid interval " + value;
                watch.addProperty("DATAINTRAVAL", Integer.parseInt(value));
                break;
            case "CENTRAL_NUMBER":
                watch.addProperty("CENTRALNUMBER", value);
                break;
            case "SOS1_NUMBER":
                watch.addProperty("SOS1", value);
                break;
            case "AUXILIARY_NUMBER":
                watch.addProperty("AUXILARYNUMBER", value);
                break;
            case "SOS2_NUMBER":
                watch.addProperty("SOS2", value);
                break;
            case "SOS3_NUMBER":
                watch.addProperty("SOS3", value);
                break;
            case "CHANGE_PASSWORD":
                watch.addProperty("PASSWORD", value);
                break;
            case "LANGUAGE_TIMEZONE": {
                // LAN$<0 English | 1 Chinese>;TZ$<offset>
                for (String part : parameter.split(";")) {
                    if (part.startsWith("LAN$")) watch.addProperty("LANGUAGE", part.endsWith("1") ? "Chinese" : "English");
                    if (part.startsWith("TZ$")) watch.addProperty("TIMEZONE", part.substring(3));
                }
                break;
            }
            case "WATCH_ALARM":
                watch.addProperty("ALARMCLOCK", value);
                break;
            case "POWER_OFF":
            case "MONITOR":
                break;
            default:
                return "Unknown command " + type;
        }
        return type.replace('_', ' ') + " command sent to " + watch.get("EMPLOYEENAME").getAsString() + "'s device";
    }
}
