/*
 * Stand-in for the app's backend (stubs/server): content dashboard (server-api.md M4 and the two
 * tab endpoints the app's SummaryFragment / OverviewFragment call).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Collections: the object "contentDashboard" (ShowSummaryScreen, SummaryScreenTitle,
 * ShowOverviewScreen, OverviewScreenTitle, CardBackgroundColor, ShowTeamFilter,
 * ShowDesignationFilter), "teams" ({TeamID, TeamName, Color}), "designations" ({ActualValue,
 * DisplayValue}) and the users' Team (a TeamName) and Designation. Every item counts as assigned to
 * every employee in scope; an item is completed by an employee who has its Read action in
 * "statistics". Items are the "broadcasts" ({ModuleID, BroadcastID, and a date in UnixTimestamp,
 * SentDate, CustomTimezoneTimestamp or CreatedAt}); with none stored, the items named by
 * "statistics" and "notifications". Filters (query): Team = TeamID, Designation, MonthYear = "yyyy-MM";
 * "" or absent = all.
 */
public class DashboardEndpoints {

    public static void register(BackendServer server) {
        State state = server.state;

        // M4: which tabs, their titles, the card colour and the filter values.
        server.route("GET", "/api/content-dashboard/{userId}", call -> {
            HomeEndpoints.userOf(call);
            JsonObject data = state.data.has("contentDashboard") && state.data.get("contentDashboard").isJsonObject()
                    ? state.data.getAsJsonObject("contentDashboard").deepCopy() : new JsonObject();
            JsonArray teams = new JsonArray();
            teams.add(option("TeamID", "", "TeamName", "All teams"));
            for (JsonElement e : state.array("teams"))
                teams.add(option("TeamID", State.str(e.getAsJsonObject(), "TeamID"), "TeamName", State.str(e.getAsJsonObject(), "TeamName")));
            JsonArray designations = new JsonArray();
            designations.add(option("ActualValue", "", "DisplayValue", "All designations"));
            for (JsonElement e : state.array("designations"))
                designations.add(option("ActualValue", State.str(e.getAsJsonObject(), "ActualValue"), "DisplayValue", State.str(e.getAsJsonObject(), "DisplayValue")));
            JsonArray months = new JsonArray();
            months.add(option("ActualValue", "", "DisplayValue", "All months"));
            TreeSet<String> seen = new TreeSet<>();
            for (JsonObject item : items(state, ""))
                if (!State.str(item, "Month").isEmpty())
                    seen.add(State.str(item, "Month"));
            for (String month : seen.descendingSet())
                months.add(option("ActualValue", month, "DisplayValue", monthName(month)));
            data.add("TeamsFilterValues", teams);
            data.add("DesignationFilterValues", designations);
            data.add("MonthYearFilterValues", months);
            return Reply.ok(data, "Content dashboard");
        });

        // Summary tab: MgtDashData, sections of rings with their users.
        server.route("GET", "/api/content-dashboard/summary/{userId}", call -> {
            HomeEndpoints.userOf(call);
            List<JsonObject> users = scope(call);
            int assigned = 0, completed = 0;
            for (JsonObject u : users) {
                assigned += number(State.str(u, "TotalBroadcasts"));
                completed += number(State.str(u, "TotalReads"));
            }
            JsonArray progress = new JsonArray();
            String[][] rings = {{"Completed", "#43A047", "All items read"}, {"In progress", "#FB8C00", "Some items read"},
                    {"Not started", "#E53935", "No item read"}};
            for (int r = 0; r < rings.length; r++) {
                JsonArray members = new JsonArray();
                for (JsonObject u : users) {
                    int a = number(State.str(u, "TotalBroadcasts")), c = number(State.str(u, "TotalReads"));
                    int ring = a > 0 && c >= a ? 0 : c > 0 ? 1 : 2;
                    if (ring == r)
                        members.add(u);
                }
                progress.add(ring(String.valueOf(r + 1), rings[r][0], members.size() + " of " + users.size() + " employees",
                        rings[r][2], percent(members.size(), users.size()), rings[r][1], members));
            }
            JsonArray byTeam = new JsonArray();
            int priority = 1;
            for (JsonObject team : teams(call)) {
                JsonArray members = new JsonArray();
                int a = 0, c = 0;
                for (JsonObject u : users) {
                    if (State.str(u, "EmployeeSubFunction").equals(State.str(team, "TeamName"))) {
                        members.add(u);
                        a += number(State.str(u, "TotalBroadcasts"));
                        c += number(State.str(u, "TotalReads"));
                    }
                }
                byTeam.add(ring(String.valueOf(priority++), State.str(team, "TeamName"), c + " of " + a + " read",
                        members.size() + " employees", percent(c, a), State.str(team, "Color"), members));
            }
            JsonArray sections = new JsonArray();
            sections.add(section("1", "Progress", progress));
            sections.add(section("2", "Teams", byTeam));
            JsonObject data = new JsonObject();
            data.addProperty("AssignedTitle", "Assigned");
            data.addProperty("AssignedCount", String.valueOf(assigned));
            data.addProperty("CompletedTitle", "Completed");
            data.addProperty("CompletedCount", String.valueOf(completed));
            data.add("Sections", sections);
            return Reply.ok(data, "Summary");
        });

        // Overview tab: MgtDashOverview with BroadcastSummary and ChartData as MgtDashOverData.
        server.route("GET", "/api/content-dashboard/overview/{userId}", call -> {
            HomeEndpoints.userOf(call);
            List<JsonObject> items = items(state, call.query.getOrDefault("MonthYear", ""));
            List<JsonObject> users = scope(call);
            String read = readActionId(state);
            int assigned = 0, completed = 0;
            for (JsonObject u : users) {
                assigned += number(State.str(u, "TotalBroadcasts"));
                completed += number(State.str(u, "TotalReads"));
            }
            JsonObject summary = new JsonObject();
            summary.addProperty("HeaderTitle", "Content");
            summary.addProperty("HeaderSubTitle", items.size() + " items · " + users.size() + " employees");
            summary.addProperty("CenterTitle", percent(completed, assigned) + "%");
            summary.addProperty("CenterSubTitle", "Completed");
            summary.addProperty("SectionTitle1", "Assigned");
            summary.addProperty("SectionTitle2", "Completed");
            summary.addProperty("SectionTitle3", "Pending");
            JsonArray values = new JsonArray();
            values.add(String.valueOf(assigned));
            values.add(String.valueOf(completed));
            values.add(String.valueOf(assigned - completed));
            summary.add("SectionData", values);

            Map<String, int[]> byModule = new LinkedHashMap<>();
            for (JsonObject item : items) {
                int[] counts = byModule.computeIfAbsent(State.str(item, "ModuleID"), k -> new int[2]);
                for (JsonObject u : users) {
                    counts[0]++;
                    if (hasRead(state, State.str(u, "EmployeeID"), item, read))
                        counts[1]++;
                }
            }
            JsonArray bars = new JsonArray();
            for (Map.Entry<String, int[]> m : byModule.entrySet()) {
                JsonObject module = state.find("modules", "ModuleID", m.getKey());
                String name = State.str(module, "ModuleClientName");
                bars.add(bar(m.getKey(), name.isEmpty() ? m.getKey() : name, m.getValue()[1] + " of " + m.getValue()[0],
                        percent(m.getValue()[1], m.getValue()[0]), State.str(module, "ModuleColor")));
            }
            JsonObject chart = new JsonObject();
            chart.addProperty("HeaderTitle", "By module");
            chart.add("DataSetValues", bars);

            JsonArray groups = new JsonArray();
            for (JsonObject team : teams(call)) {
                int a = 0, c = 0;
                for (JsonObject u : users) {
                    if (State.str(u, "EmployeeSubFunction").equals(State.str(team, "TeamName"))) {
                        a += number(State.str(u, "TotalBroadcasts"));
                        c += number(State.str(u, "TotalReads"));
                    }
                }
                groups.add(bar(State.str(team, "TeamID"), State.str(team, "TeamName"), c + " of " + a + " read", percent(c, a), State.str(team, "Color")));
            }
            JsonObject data = new JsonObject();
            data.add("BroadcastSummary", summary);
            data.add("ChartData", chart);
            data.add("Groups", groups);
            return Reply.ok(data, "Overview");
        });
    }

    /** The employees the filters select, each as MgtDashUserList with its assigned and read counts. */
    static List<JsonObject> scope(Call call) {
        State state = call.state;
        List<JsonObject> items = items(state, call.query.getOrDefault("MonthYear", ""));
        String teamId = call.query.getOrDefault("Team", "");
        JsonObject team = state.find("teams", "TeamID", teamId);
        String teamName = teamId.isEmpty() ? "" : State.str(team, "TeamName");
        String designation = call.query.getOrDefault("Designation", "");
        String read = readActionId(state);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!teamId.isEmpty() && !State.str(u, "Team").equals(teamName))
                continue;
            if (!designation.isEmpty() && !State.str(u, "Designation").equals(designation))
                continue;
            int reads = 0;
            for (JsonObject item : items)
                if (hasRead(state, State.str(u, "EmployeeID"), item, read))
                    reads++;
            JsonObject row = new JsonObject();
            row.addProperty("EmployeeID", State.str(u, "EmployeeID"));
            row.addProperty("EmployeeName", State.str(u, "EmployeeName"));
            row.addProperty("EmployeeRole", State.str(u, "Designation"));
            row.addProperty("EmployeeSubFunction", State.str(u, "Team"));
            row.addProperty("EmployeeProfilePictureURL", State.str(u, "EmployeeProfilePictureURL"));
            row.addProperty("TotalBroadcasts", String.valueOf(items.size()));
            row.addProperty("TotalReads", String.valueOf(reads));
            row.addProperty("CompletionPercent", String.valueOf(percent(reads, items.size())));
            out.add(row);
        }
        return out;
    }

    /** The teams the Team filter selects (all when it is empty). */
    static List<JsonObject> teams(Call call) {
        String teamId = call.query.getOrDefault("Team", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : call.state.array("teams")) {
            if (teamId.isEmpty() || State.str(e.getAsJsonObject(), "TeamID").equals(teamId))
                out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** {ModuleID, BroadcastID, Month} of every item, of one month when month is not empty. */
    static List<JsonObject> items(State state, String month) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        JsonArray source = state.array("broadcasts");
        if (source.isEmpty()) {
            source = new JsonArray();
            source.addAll(state.array("statistics"));
            for (JsonElement e : state.array("notifications")) {
                JsonObject n = e.getAsJsonObject().deepCopy();
                n.addProperty("ModuleID", HomeEndpoints.moduleId(e.getAsJsonObject()));
                source.add(n);
            }
        }
        for (JsonElement e : source) {
            JsonObject b = e.getAsJsonObject();
            String moduleId = State.str(b, "ModuleID"), broadcastId = State.str(b, "BroadcastID");
            if (moduleId.isEmpty() || broadcastId.isEmpty() || broadcastId.equals("0"))
                continue;
            JsonObject item = new JsonObject();
            item.addProperty("ModuleID", moduleId);
            item.addProperty("BroadcastID", broadcastId);
            item.addProperty("Month", monthOf(b));
            if (month.isEmpty() || month.equals(State.str(item, "Month")))
                out.putIfAbsent(moduleId + "/" + broadcastId, item);
        }
        return new ArrayList<>(out.values());
    }

    /** "yyyy-MM" of an item's date, "" when it has none. */
    static String monthOf(JsonObject b) {
        String unix = State.str(b, "UnixTimestamp");
        if (!unix.isEmpty()) {
            long t = HomeEndpoints.number(unix);
            if (t > 0) {
                return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date(t < 100_000_000_000L ? t * 1000 : t));
            }
        }
        for (String key : new String[]{"SentDate", "CustomTimezoneTimestamp", "CreatedAt", "Timestamp"}) {
            String v = State.str(b, key).trim();
            if (v.matches("\\d{4}-\\d{2}.*"))
                return v.substring(0, 7);
        }
        return "";
    }

    static String monthName(String month) {
        try {
            return new DateFormatSymbols(Locale.US).getMonths()[Integer.parseInt(month.substring(5, 7)) - 1] + " " + month.substring(0, 4);
        } catch (Exception e) {
            return month;
        }
    }

    /** Id of the Read action (modulesMeta.StatisticsActions.Read, "1002" without one). */
    static String readActionId(State state) {
        JsonObject meta = state.data.has("modulesMeta") && state.data.get("modulesMeta").isJsonObject()
                ? state.data.getAsJsonObject("modulesMeta") : new JsonObject();
        String id = meta.has("StatisticsActions") && meta.get("StatisticsActions").isJsonObject()
                ? State.str(meta.getAsJsonObject("StatisticsActions"), "Read") : "";
        return id.isEmpty() ? "1002" : id;
    }

    static boolean hasRead(State state, String employeeId, JsonObject item, String readId) {
        for (JsonElement e : state.array("statistics")) {
            JsonObject s = e.getAsJsonObject();
            if (State.str(s, "EmployeeID").equals(employeeId) && State.str(s, "ActionID").equals(readId)
                    && State.str(s, "ModuleID").equals(State.str(item, "ModuleID"))
                    && State.str(s, "BroadcastID").equals(State.str(item, "BroadcastID")))
                return true;
        }
        return false;
    }

    static JsonObject ring(String priority, String title, String subTitle, String belowTitle, int percent, String color, JsonArray users) {
        JsonObject o = new JsonObject();
        o.addProperty("Priority", priority);
        o.addProperty("CircleTitle", title);
        o.addProperty("CircleSubTitle", subTitle);
        o.addProperty("CircleBelowTitle", belowTitle);
        o.addProperty("CircleFillPercent", String.valueOf(percent));
        o.addProperty("CircleStrokeColor", color);
        o.add("UserList", users);
        return o;
    }

    static JsonObject section(String priority, String title, JsonArray rings) {
        JsonObject o = new JsonObject();
        o.addProperty("Priority", priority);
        o.addProperty("SectionTitle", title);
        o.add("SectionData", rings);
        return o;
    }

    static JsonObject bar(String id, String name, String label, int percent, String color) {
        JsonObject o = new JsonObject();
        o.addProperty("GroupID", id);
        o.addProperty("GroupName", name);
        o.addProperty("Label", label);
        o.addProperty("Value", String.valueOf(percent));
        o.addProperty("Color", color);
        return o;
    }

    static JsonObject option(String key, String value, String nameKey, String name) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        o.addProperty(nameKey, name);
        return o;
    }

    static int percent(int part, int whole) {
        return whole <= 0 ? 0 : Math.round(100f * part / whole);
    }

    static int number(String s) {
        return (int) HomeEndpoints.number(s);
    }
}
