/*
 * Serves JSON calls over HTTP on the loopback address: handle takes the last path segment as the
 * method name, parses the body as a JSON object and passes both to answer, replying 404 in plain
 * text when answer gives null and 400 with the exception text when a RuntimeException arises.
 * Users, masters and the version come from the seed file read once in the constructor;
 * ChangePassword edits that seed in memory. Audits and the observation row counter live in memory,
 * guarded by answer being synchronized; an audit takes reviews SF first, then FH, once each. start
 * must precede stop.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the app's web service, which cannot be had here: a small HTTP service on this
 * machine that answers the ten methods the app calls (POST /Method with a JSON body, JSON reply).
 * Users, masters and the app's version come from a seed file (stubs/seed.json); audits and their
 * reviews are what the app sends, kept in memory while it runs.
 * Start: mvn -q test-compile exec:java [-Dexec.args=PORT] (default port 8095).
 */
public class MiniSmatService {

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter ASKED = DateTimeFormatter.BASIC_ISO_DATE;

    /** One audit as sent with InsertMiniSMAT, and its reviews. */
    static class Audit {
        String no, auditedBy, plantCode, workCenterCode, jobTask, image, hasImage;
        LocalDate date;
        JsonArray persons;
        JsonArray observations;
        String sfRemarks = "", sfReviewer = "", fhRemarks = "", fhReviewer = "";
    }

    private final JsonObject seed;
    private final List<Audit> audits = new ArrayList<>();
    private int lastObservationRow = 0;
    private HttpServer server;

    public MiniSmatService(String seedPath) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Listens on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        byte[] reply;
        int status = 200;
        try {
            JsonObject in = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject out = answer(method, in);
            if (out == null) {
                status = 404;
                reply = ("no method " + method).getBytes(StandardCharsets.UTF_8);
            } else {
                reply = out.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(reply);
        }
    }

    public synchronized JsonObject answer(String method, JsonObject in) {
        switch (method) {
            case "GetAppVersion":
                return reply("AppVersion", row("Android", text(seed, "AppVersion")));
            case "CheckTagUser":
                return checkTagUser(text(in, "EmployeeID"), text(in, "Password"));
            case "GetMiniSMATMaster": {
                JsonObject out = new JsonObject();
                for (String key : new String[]{"PlantMaster", "WorkCenterMaster", "Organization"})
                    out.add(key, seed.get(key).deepCopy());
                return out;
            }
            case "ChangePassword":
                return changePassword(text(in, "userCode"), text(in, "keyword"), text(in, "password"), text(in, "newpassword"));
            case "InsertMiniSMAT":
                return reply("InsertMiniSMAT", row("ReferenceNo", insertAudit(in)));
            case "GetTagsStatus":
                return tagsStatus(text(in, "Role"));
            case "GetTagStatusDetail":
                return tagStatusDetail(find(text(in, "ReferenceNo")));
            case "ReviewTagDetail":
                return reply("ReviewTag", row("Success", review(in) ? "S" : "N"));
            case "GetAuditsReport":
                return auditsReport(text(in, "Role"), text(in, "EmployeeID"), text(in, "fromDate"), text(in, "toDate"));
            case "GetAuditedImages": {
                Audit audit = find(text(in, "AuditNumber"));
                JsonArray images = new JsonArray();
                if (audit != null)
                    images.add(row("AuditImage", audit.image));
                JsonObject out = new JsonObject();
                out.add("AuditDetails", images);
                return out;
            }
            default:
                return null;
        }
    }

    /** Active "N" for an unknown user or a wrong password, else the user's own flag and profile. */
    private JsonObject checkTagUser(String employeeId, String password) {
        JsonObject user = user(employeeId);
        JsonObject out = row("Active", "N");
        if (user != null && text(user, "Password").equals(password)) {
            for (String key : new String[]{"Active", "EmployeeID", "EmployeeName", "OrganizationID", "Role"})
                out.addProperty(key, text(user, key));
        }
        return reply("MiniSMATUser", out);
    }

    /** PWD checks the current password; CHNG checks it again and sets the new one. */
    private JsonObject changePassword(String userCode, String keyword, String password, String newPassword) {
        JsonObject user = user(userCode);
        JsonObject out = row("Status", "N");
        if (user == null || !text(user, "Password").equals(password)) {
            out.addProperty("Message", "Current password is incorrect");
        } else if (keyword.equals("PWD")) {
            out = row("Status", "Y");
            out.addProperty("Message", "OK");
        } else if (keyword.equals("CHNG") && !newPassword.isEmpty()) {
            user.addProperty("Password", newPassword);
            out = row("Status", "Y");
            out.addProperty("Message", "Password is successfully changed");
        } else {
            out.addProperty("Message", "New password is not valid");
        }
        return reply("ChangePwd", out);
    }

    /** The new reference number, or "0" when the auditor, plant, work centre or observations are not valid. */
    private String insertAudit(JsonObject in) {
        Audit audit = new Audit();
        audit.auditedBy = text(in, "AuditedBy");
        audit.plantCode = text(in, "PlantCode");
        audit.workCenterCode = text(in, "WorkCenterCode");
        audit.jobTask = text(in, "JobTask");
        audit.image = text(in, "TaggedImage");
        audit.hasImage = text(in, "HasImage");
        audit.date = LocalDate.now();
        try {
            audit.persons = JsonParser.parseString(text(in, "ObservedPersons")).getAsJsonObject().getAsJsonArray("ObservedPersons");
            audit.observations = JsonParser.parseString(text(in, "Observation")).getAsJsonObject().getAsJsonArray("Observation");
        } catch (RuntimeException e) {
            return "0";
        }
        if (user(audit.auditedBy) == null || workCenter(audit.plantCode, audit.workCenterCode) == null
                || audit.observations == null || audit.observations.size() == 0 || audit.jobTask.trim().isEmpty())
            return "0";
        for (JsonElement observation : audit.observations) {
            observation.getAsJsonObject().addProperty("ObservationRow", String.valueOf(++lastObservationRow));
            observation.getAsJsonObject().addProperty("Status", "");
        }
        audit.no = String.valueOf(audits.size() + 1);
        audits.add(audit);
        return audit.no;
    }

    /** SF: audits no SF has reviewed; FH: audits SF has reviewed and no FH has; "" when none. */
    private JsonObject tagsStatus(String role) {
        JsonArray rows = new JsonArray();
        for (Audit audit : audits) {
            boolean waiting = role.equals("SF") ? audit.sfReviewer.isEmpty()
                    : role.equals("FH") && !audit.sfReviewer.isEmpty() && audit.fhReviewer.isEmpty();
            if (!waiting)
                continue;
            rows.add(row(audit, "Tag", "Tagged"));
        }
        JsonObject out = new JsonObject();
        if (rows.size() == 0)
            out.addProperty("TagsStatus", "");
        else
            out.add("TagsStatus", rows);
        return out;
    }

    private JsonObject tagStatusDetail(Audit audit) {
        JsonArray persons = new JsonArray();
        JsonArray observations = new JsonArray();
        if (audit != null) {
            for (JsonElement person : audit.persons) {
                JsonObject row = row("EmployeeID", text(person.getAsJsonObject(), "ObservedPersonsID"));
                row.addProperty("EmployeeName", text(person.getAsJsonObject(), "ObservedPersonsName"));
                persons.add(row);
            }
            for (JsonElement observation : audit.observations) {
                JsonObject row = row("ObservationsDesc", text(observation.getAsJsonObject(), "ObservationsDesc"));
                row.addProperty("ObservationsType", text(observation.getAsJsonObject(), "ObservationsType"));
                row.addProperty("ObservationRow", text(observation.getAsJsonObject(), "ObservationRow"));
                observations.add(row);
            }
        }
        JsonObject out = new JsonObject();
        out.add("PersonStatus", persons);
        out.add("ObservationStatus", observations);
        return out;
    }

    /**
     * Stores the role's remarks, reviewer and the A/R of each named row ("A1;R2;" beside "7;8;").
     * Refused for an unknown audit, a role out of turn, or rows that are not this audit's.
     */
    private boolean review(JsonObject in) {
        Audit audit = find(text(in, "ReferenceNo"));
        String role = text(in, "Role");
        JsonObject reviewer = user(text(in, "ReviewedBy"));
        if (audit == null || reviewer == null || !text(reviewer, "Role").equals(role))
            return false;
        boolean sfTurn = role.equals("SF") && audit.sfReviewer.isEmpty();
        boolean fhTurn = role.equals("FH") && !audit.sfReviewer.isEmpty() && audit.fhReviewer.isEmpty();
        if (!sfTurn && !fhTurn)
            return false;
        String[] statuses = text(in, "Status").split(";");
        String[] rows = text(in, "ObservationRows").split(";");
        if (statuses.length != rows.length)
            return false;
        List<JsonObject> decided = new ArrayList<>();
        for (int i = 0; i < rows.length && !rows[i].isEmpty(); i++) {
            for (JsonElement observation : audit.observations)
                if (text(observation.getAsJsonObject(), "ObservationRow").equals(rows[i]))
                    decided.add(observation.getAsJsonObject());
            if (decided.size() != i + 1 || statuses[i].isEmpty() || "AR".indexOf(statuses[i].charAt(0)) < 0)
                return false;
        }
        for (int i = 0; i < decided.size(); i++)
            decided.get(i).addProperty("Status", statuses[i].substring(0, 1));
        if (sfTurn) {
            audit.sfRemarks = text(in, "Remarks");
            audit.sfReviewer = text(reviewer, "EmployeeName");
        } else {
            audit.fhRemarks = text(in, "Remarks");
            audit.fhReviewer = text(reviewer, "EmployeeName");
        }
        return true;
    }

    /** Audits dated fromDate to toDate (yyyyMMdd); role US sees only its own. */
    private JsonObject auditsReport(String role, String employeeId, String fromDate, String toDate) {
        LocalDate from = LocalDate.parse(fromDate, ASKED), to = LocalDate.parse(toDate, ASKED);
        JsonArray rows = new JsonArray();
        for (Audit audit : audits) {
            if (audit.date.isBefore(from) || audit.date.isAfter(to) || (role.equals("US") && !audit.auditedBy.equals(employeeId)))
                continue;
            JsonObject row = row(audit, "Audit", "Audited");
            row.addProperty("FHRemarks", audit.fhRemarks);
            row.addProperty("FHReviewer", audit.fhReviewer);
            row.addProperty("PositiveObservation", observations(audit, "P"));
            row.addProperty("NegativeObservation", observations(audit, "N"));
            List<String> persons = new ArrayList<>();
            for (JsonElement person : audit.persons)
                persons.add(text(person.getAsJsonObject(), "ObservedPersonsName") + " (" + text(person.getAsJsonObject(), "ObservedPersonsID") + ")");
            // Line breaks travel as the two characters \n, which the app turns back into breaks.
            row.addProperty("ObservedPerson", String.join("\\n", persons));
            rows.add(row);
        }
        JsonObject out = new JsonObject();
        out.add("AuditsReport", rows);
        return out;
    }

    /** The fields a review row and a report row share; the two name the number, date and auditor apart ("TagNo", "AuditNo"). */
    private JsonObject row(Audit audit, String noPrefix, String prefix) {
        JsonObject row = row(noPrefix + "No", audit.no);
        row.addProperty(prefix + "Date", SHOWN.format(audit.date).toUpperCase(Locale.ENGLISH));
        row.addProperty(prefix + "By", text(user(audit.auditedBy), "EmployeeName"));
        row.addProperty("JobTask", audit.jobTask);
        row.addProperty("HasImage", audit.hasImage);
        row.addProperty("Plant", text(first("PlantMaster", "PlantCode", audit.plantCode, null, null), "PlantDesc"));
        row.addProperty("WorkCenter", text(workCenter(audit.plantCode, audit.workCenterCode), "WorkCenter"));
        row.addProperty("SFRemarks", audit.sfRemarks);
        row.addProperty("SFReviewer", audit.sfReviewer);
        return row;
    }

    private static String observations(Audit audit, String type) {
        List<String> lines = new ArrayList<>();
        for (JsonElement observation : audit.observations)
            if (text(observation.getAsJsonObject(), "ObservationsType").equals(type))
                lines.add((lines.size() + 1) + ") " + text(observation.getAsJsonObject(), "ObservationsDesc"));
        return String.join("\\n", lines);
    }

    private Audit find(String no) {
        for (Audit audit : audits)
            if (audit.no.equals(no))
                return audit;
        return null;
    }

    private JsonObject user(String employeeId) {
        return first("Users", "EmployeeID", employeeId, null, null);
    }

    private JsonObject workCenter(String plantCode, String workCenterCode) {
        return first("WorkCenterMaster", "PlantCode", plantCode, "WorkCenterCode", workCenterCode);
    }

    /** The first seed row of that list whose key (and second key, when given) match. */
    private JsonObject first(String list, String key, String value, String key2, String value2) {
        for (JsonElement element : seed.getAsJsonArray(list)) {
            JsonObject row = element.getAsJsonObject();
            if (text(row, key).equals(value) && (key2 == null || text(row, key2).equals(value2)))
                return row;
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        return object == null || !object.has(key) || object.get(key).isJsonNull() ? "" : object.get(key).getAsString();
    }

    private static JsonObject row(String key, String value) {
        JsonObject row = new JsonObject();
        row.addProperty(key, value);
        return row;
    }

    private static JsonObject reply(String key, JsonObject row) {
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject out = new JsonObject();
        out.add(key, rows);
        return out;
    }

    public static void main(String[] args) throws IOException {
        int port = new MiniSmatService("stubs/seed.json").start(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
        System.out.println("MiniSMAT stand-in listening on http://127.0.0.1:" + port + "/");
    }
}
