/*
 * Stand-in for the app's backend (stubs/server): login, OTP, MPIN, profile and logout
 * (server-api.md 4.1, L1-L9).
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Session endpoints. Users come from the seed collection "users". */
public class LoginEndpoints {
    /** User fields the profile update (L8) never overwrites. */
    static final String[] FIXED_FIELDS = {"EmployeeID", "UserID", "UserName", "Password", "MPIN", "AccessToken", "APIToken"};

    public static void register(BackendServer server) {
        State state = server.state;

        // L1: is this a valid employee? data is an object.
        server.publicRoute("PUT", "/api/login/employee/{userName}", call -> {
            boolean valid = state.userByName(call.param("userName")) != null;
            JsonObject data = new JsonObject();
            data.addProperty("IsValidEmployee", valid);
            return Reply.ok(data, valid ? "Employee found" : "No employee with this user name");
        });

        // OTP (the app's OTP screen is still to be written): send keeps a 6-digit code per user.
        server.publicRoute("PUT", "/api/login/otp/send", call -> {
            JsonObject user = state.userByName(call.required("UserName"));
            if (user == null)
                return Reply.error(404, "No employee with this user name");
            String code = state.newCode();
            state.otps.put(State.str(user, "UserName").toLowerCase(), code);
            String mobile = State.str(user, "EmployeeMobileNumber");
            String masked = mobile.length() > 4 ? "******" + mobile.substring(mobile.length() - 4) : mobile;
            JsonObject data = new JsonObject();
            data.addProperty("UserName", State.str(user, "UserName"));
            data.addProperty("EmployeeMobileNumber", masked);
            return Reply.ok(data, "OTP sent to " + masked);
        });

        server.publicRoute("PUT", "/api/login/otp/verify", call -> {
            String userName = call.required("UserName");
            String otp = call.required("OTP");
            String expected = state.otp(userName);
            if (expected == null)
                return Reply.error(400, "No OTP was sent to this user");
            if (!expected.equals(otp))
                return Reply.error(401, "Invalid OTP");
            state.otps.remove(userName.trim().toLowerCase());
            JsonObject data = new JsonObject();
            data.addProperty("UserName", userName);
            data.addProperty("IsVerified", true);
            return Reply.ok(data, "OTP verified");
        });

        // L3: password login; the path segment comes from a preference, empty by default.
        BackendServer.Handler passwordLogin = call -> {
            JsonObject user = state.userByName(call.required("UserName"));
            if (user == null || !State.str(user, "Password").equals(call.field("Password")))
                return Reply.error(401, "Invalid Credentials");
            return loggedIn(state, user, "Login successful");
        };
        server.publicRoute("PUT", "/api/login", passwordLogin);
        server.publicRoute("PUT", "/api/login/{segment}", passwordLogin);

        // L4: set a new MPIN.
        server.route("PUT", "/api/login/mpin", call -> {
            call.employee.addProperty("MPIN", mpin(call));
            return Reply.ok(Reply.list(state.publicEmployee(call.employee)), "MPIN set successfully");
        });

        // L5: verify against the stored MPIN; without a token the body names the user and a
        // correct MPIN logs in.
        server.publicRoute("PUT", "/api/login/mpin/verify", call -> {
            JsonObject user = call.employee;
            if (user == null && !call.field("UserName").isEmpty())
                user = state.userByName(call.field("UserName"));
            if (user == null && !call.field("EmployeeID").isEmpty())
                user = state.user(call.field("EmployeeID"));
            if (user == null)
                return Reply.error(401, "Unauthorized: log in first");
            String pin = mpin(call);
            if (State.str(user, "MPIN").isEmpty())
                return Reply.error(404, "No MPIN is set for this employee");
            if (!State.str(user, "MPIN").equals(pin))
                return Reply.error(401, "Invalid MPIN");
            if (call.employee == null)
                return loggedIn(state, user, "MPIN verified");
            return Reply.ok(Reply.list(state.publicEmployee(user)), "MPIN verified");
        });

        // L6: forgot MPIN for this user: the stored MPIN is cleared.
        server.route("PUT", "/api/login/mpin/reset/{userId}", call -> {
            JsonObject user = state.user(call.param("userId"));
            if (user == null)
                return Reply.error(404, "No employee " + call.param("userId"));
            if (user != call.employee)
                return Reply.error(403, "MPIN can be reset only for the logged-in employee");
            user.addProperty("MPIN", "");
            return Reply.ok("MPIN reset requested");
        });

        // L7: new MPIN after a reset.
        server.route("PUT", "/api/login/mpin/reset", call -> {
            call.employee.addProperty("MPIN", mpin(call));
            return Reply.ok(Reply.list(state.publicEmployee(call.employee)), "MPIN reset successfully");
        });

        // L8: profile update (FCM token and whatever else is sent) is kept on the user.
        server.route("PUT", "/api/employee/profile", call -> {
            for (Map.Entry<String, JsonElement> e : call.object().entrySet()) {
                if (!isFixed(e.getKey()))
                    call.employee.add(e.getKey(), e.getValue().deepCopy());
            }
            return Reply.ok(Reply.list(state.publicEmployee(call.employee)), "Profile updated");
        });

        // L9: logout drops the session of the token used.
        server.route("PUT", "/api/logout", call -> {
            state.endSession(call.session);
            return Reply.ok("Logged out successfully");
        });
    }

    /** New session for user: token in the Authorization-Token header, data[0] = employee. */
    static Reply loggedIn(State state, JsonObject user, String message) {
        State.Session s = state.newSession(user);
        JsonObject employee = state.publicEmployee(user);
        employee.addProperty("AccessToken", s.accessToken);
        employee.addProperty("APIToken", s.apiToken);
        return Reply.ok(Reply.list(employee), message).header("Authorization-Token", s.authToken);
    }

    /** The 6-digit MPIN of the body; a 400 failure otherwise. */
    static String mpin(Call call) {
        String pin = call.required("MPIN");
        if (!pin.matches("\\d{6}"))
            throw Reply.failure(400, "MPIN must be 6 digits");
        return pin;
    }

    static boolean isFixed(String key) {
        for (String k : FIXED_FIELDS) {
            if (k.equals(key))
                return true;
        }
        return false;
    }
}
