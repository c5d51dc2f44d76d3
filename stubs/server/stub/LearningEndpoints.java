/*
 * Stand-in for the app's backend (stubs/server): quiz answers, feedback and certificates
 * (server-api.md 4.5 Q1/Q3/Q4, 4.9 A4), and the per-employee fields of quiz-family items.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Quiz-family items are "broadcasts" with "Questions" (quiz, course, feedback) or "Courses"
 * (question bank sections, each with "Questions"). A question holds its answer options
 * ("Answers": [{AnswerID, Title}]), Points, and the correct answers (CorrectAnswerIds, comma
 * separated, and CorrectAnswers) that the app needs for its own scoring and review; Feedback
 * questions (QuestionType "Feedback") have none.
 * Collections: "quizAttempts" {EmployeeID, ModuleID, BroadcastID, CourseID, Attempt, PointsScored,
 * TotalPoints, ReportedPoints, TimeTaken, Answers}, "feedbackRecords" {EmployeeID, ModuleID,
 * BroadcastID, Category, Attempt, Answers}, "certificates" {EmployeeID, ModuleID, BroadcastID,
 * Title, IssuedOn (yyyy-MM-dd), FileName}; the seed file "certificate.pdf" is the PDF a new
 * certificate gets.
 */
public class LearningEndpoints {
    /** Elements answered in free text: full points when given (the app scores them the same way). */
    static final Set<String> FREE_TEXT = new HashSet<>(Arrays.asList("textarea", "input:numeric",
            "input:alphanumeric", "input:text", "input:email", "input:date", "input:time"));

    public static void register(BackendServer server) {
        State state = server.state;

        // Q1 / Q3: the employee's answers to a quiz, course quiz or question-bank section, scored
        // against the correct answers held here; refused once the attempt limit is used up.
        server.route("POST", "/api/question/answers", call -> {
            JsonObject item = quizItem(state, call);
            String employeeId = call.employeeId(), moduleId = State.str(item, "ModuleID"), broadcastId = State.str(item, "BroadcastID");
            JsonArray answers = answers(call);
            String courseId = answers.size() > 0 ? State.str(answers.get(0).getAsJsonObject(), "CourseID") : "";
            List<JsonObject> questions = quizQuestions(item, courseId);
            if (questions.isEmpty())
                return Reply.error(400, "This item has no quiz questions");
            int attempts = attempts(state, "quizAttempts", employeeId, moduleId, broadcastId).size();
            int limit = (int) HomeEndpoints.number(State.str(item, "AttemptLimit"));
            if (limit > 0 && attempts >= limit)
                return Reply.error(403, "You already attempted " + attempts + " from Attempt Limit " + limit);

            int points = 0, total = 0;
            for (JsonObject question : questions) {
                int value = (int) HomeEndpoints.number(State.str(question, "Points"));
                total += value;
                JsonObject answer = answerTo(answers, State.str(question, "QuestionID"));
                if (isCorrect(question, answer))
                    points += value;
            }
            JsonObject attempt = new JsonObject();
            attempt.addProperty("EmployeeID", employeeId);
            attempt.addProperty("ModuleID", moduleId);
            attempt.addProperty("BroadcastID", broadcastId);
            attempt.addProperty("CourseID", courseId);
            attempt.addProperty("Attempt", attempts + 1);
            attempt.addProperty("PointsScored", points);
            attempt.addProperty("TotalPoints", total);
            attempt.addProperty("ReportedPoints", call.field("PointsScored"));
            attempt.addProperty("TimeTaken", call.field("TimeTaken"));
            attempt.add("Answers", answers.deepCopy());
            state.array("quizAttempts").add(attempt);

            int percent = total == 0 ? 0 : points * 100 / total;
            String certificatePercent = State.str(item, "CertificatePassingPercentage");
            if (!certificatePercent.isEmpty() && HomeEndpoints.number(certificatePercent) >= 0
                    && percent >= HomeEndpoints.number(certificatePercent))
                issueCertificate(state, employeeId, item);

            JsonObject data = new JsonObject();
            data.addProperty("BroadcastID", broadcastId);
            data.addProperty("AttemptCount", attempts + 1);
            data.addProperty("PointsScored", points);
            data.addProperty("TotalPoints", total);
            data.addProperty("PointsScoredInPercent", percent);
            data.addProperty("Passed", points >= HomeEndpoints.number(State.str(item, "PassingPoints")));
            return Reply.ok(Reply.list(data), "Answers saved");
        });

        // Q4: the employee's answers to the Feedback questions of a survey or a course; every
        // required question must be answered, and the attempt limit (a course: one) holds.
        server.route("POST", "/api/feedback/record", call -> {
            JsonObject item = quizItem(state, call);
            String employeeId = call.employeeId(), moduleId = State.str(item, "ModuleID"), broadcastId = State.str(item, "BroadcastID");
            List<JsonObject> questions = new ArrayList<>();
            for (JsonObject q : questions(item))
                if (isFeedback(q))
                    questions.add(q);
            if (questions.isEmpty())
                return Reply.error(400, "This item has no feedback questions");
            int attempts = attempts(state, "feedbackRecords", employeeId, moduleId, broadcastId).size();
            int limit = State.str(item, "Type").equalsIgnoreCase("course") ? 1 : (int) HomeEndpoints.number(State.str(item, "AttemptLimit"));
            if (limit > 0 && attempts >= limit)
                return Reply.error(403, "You already attempted " + attempts + " from Attempt Limit " + limit);
            JsonArray answers = answers(call);
            for (JsonObject q : questions) {
                JsonObject answer = answerTo(answers, State.str(q, "QuestionID"));
                if (!ListEndpoints.isTrue(State.str(q, "IsOptional")) && (answer == null || State.str(answer, "AnswerValue").trim().isEmpty()))
                    return Reply.error(400, "Please answer: " + State.str(q, "Title"));
            }
            JsonObject record = new JsonObject();
            record.addProperty("EmployeeID", employeeId);
            record.addProperty("ModuleID", moduleId);
            record.addProperty("BroadcastID", broadcastId);
            record.addProperty("Category", call.field("Category"));
            record.addProperty("Attempt", attempts + 1);
            record.add("Answers", answers.deepCopy());
            state.array("feedbackRecords").add(record);
            JsonObject data = new JsonObject();
            data.addProperty("BroadcastID", broadcastId);
            data.addProperty("AttemptCount", attempts + 1);
            return Reply.ok(Reply.list(data), "Feedback recorded");
        });

        // A4: the employee's certificates issued in one month, newest first, with their PDFs.
        server.route("GET", "/api/certificates/{userId}/{year}/{month}", call -> {
            JsonObject user = state.user(call.param("userId"));
            if (user == null)
                return Reply.error(404, "No employee " + call.param("userId"));
            if (user != call.employee)
                return Reply.error(403, "Only the logged-in employee's certificates can be fetched");
            String month = call.param("year") + "-" + call.param("month");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : state.array("certificates")) {
                JsonObject c = e.getAsJsonObject();
                if (State.str(c, "EmployeeID").equals(call.employeeId()) && State.str(c, "IssuedOn").startsWith(month))
                    rows.add(c);
            }
            rows.sort((a, b) -> State.str(b, "IssuedOn").compareTo(State.str(a, "IssuedOn")));
            JsonArray data = new JsonArray();
            for (JsonObject c : rows) {
                State.StoredFile file = state.files.get(State.str(c, "FileName"));
                JsonObject out = new JsonObject();
                out.addProperty("BroadcastID", State.str(c, "BroadcastID"));
                out.addProperty("ModuleID", State.str(c, "ModuleID"));
                out.addProperty("Title", State.str(c, "Title"));
                out.addProperty("IssuedOn", State.str(c, "IssuedOn"));
                out.addProperty("FileURL", state.fileUrl(State.str(c, "FileName")));
                out.addProperty("FileSize", String.valueOf(file == null ? 0 : file.bytes.length));
                data.add(out);
            }
            return Reply.ok(data, data.size() + " certificates");
        });
    }

    /**
     * The per-employee part of a quiz-family item as listed (ListEndpoints.present): attempts
     * made (feedback records for a survey), the last attempt's points, each question's attempt
     * count, and for a course each file's IsRead (the employee's file View statistic).
     */
    static void present(State state, JsonObject out, String employeeId) {
        if (!out.has("Questions") && !out.has("Courses"))
            return;
        String moduleId = State.str(out, "ModuleID"), broadcastId = State.str(out, "BroadcastID");
        List<JsonObject> quizAttempts = attempts(state, "quizAttempts", employeeId, moduleId, broadcastId);
        int feedbackAttempts = attempts(state, "feedbackRecords", employeeId, moduleId, broadcastId).size();
        String type = State.str(out, "Type");
        if (type.equalsIgnoreCase("feedback") || type.equalsIgnoreCase("survey")) {
            out.addProperty("AttemptCount", String.valueOf(feedbackAttempts));
        } else {
            out.addProperty("AttemptCount", String.valueOf(quizAttempts.size()));
            JsonObject last = quizAttempts.isEmpty() ? null : quizAttempts.get(quizAttempts.size() - 1);
            out.addProperty("PointsScored", last == null ? "0" : State.str(last, "PointsScored"));
            out.addProperty("PointsScoredInPercent", last == null || HomeEndpoints.number(State.str(last, "TotalPoints")) == 0 ? "0"
                    : String.valueOf(HomeEndpoints.number(State.str(last, "PointsScored")) * 100 / HomeEndpoints.number(State.str(last, "TotalPoints"))));
        }
        for (JsonObject q : questions(out))
            q.addProperty("AttemptCount", String.valueOf(isFeedback(q) ? feedbackAttempts : quizAttempts.size()));
        if (type.equalsIgnoreCase("course") && out.has("FileInfo") && out.get("FileInfo").isJsonArray()) {
            String view = ListEndpoints.actionId(state, "View");
            for (JsonElement e : out.getAsJsonArray("FileInfo")) {
                JsonObject file = e.getAsJsonObject();
                file.addProperty("IsRead", String.valueOf(viewedFile(state, employeeId, State.str(file, "FileID"), view)));
            }
        }
    }

    /** The item named by the body's BroadcastID and ModuleID; 404 when there is none. */
    static JsonObject quizItem(State state, Call call) {
        // the answers to a quiz inside an announcement (category mobcast) carry no ModuleID
        String moduleId = call.field("ModuleID").trim(), broadcastId = call.required("BroadcastID");
        JsonObject item = moduleId.isEmpty() ? state.find("broadcasts", "BroadcastID", broadcastId) : ListEndpoints.item(state, moduleId, broadcastId);
        if (item == null || (!item.has("Questions") && !item.has("Courses")))
            throw Reply.failure(404, "No such quiz item");
        return item;
    }

    static JsonArray answers(Call call) {
        JsonObject body = call.object();
        return body.has("Answers") && body.get("Answers").isJsonArray() ? body.getAsJsonArray("Answers") : new JsonArray();
    }

    /** Every question of the item: its own and its sections'. */
    static List<JsonObject> questions(JsonObject item) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : ListEndpoints.list(item, "Questions"))
            out.add(e.getAsJsonObject());
        for (JsonElement c : ListEndpoints.list(item, "Courses"))
            for (JsonElement e : ListEndpoints.list(c.getAsJsonObject(), "Questions"))
                out.add(e.getAsJsonObject());
        return out;
    }

    /** The scored questions: a section's (courseId) for a question bank, else the item's non-feedback ones. */
    static List<JsonObject> quizQuestions(JsonObject item, String courseId) {
        List<JsonObject> out = new ArrayList<>();
        if (item.has("Courses")) {
            for (JsonElement c : ListEndpoints.list(item, "Courses")) {
                if (State.str(c.getAsJsonObject(), "CourseID").equals(courseId))
                    for (JsonElement e : ListEndpoints.list(c.getAsJsonObject(), "Questions"))
                        out.add(e.getAsJsonObject());
            }
            return out;
        }
        for (JsonElement e : ListEndpoints.list(item, "Questions"))
            if (!isFeedback(e.getAsJsonObject()))
                out.add(e.getAsJsonObject());
        return out;
    }

    static boolean isFeedback(JsonObject question) {
        return State.str(question, "QuestionType").equalsIgnoreCase("Feedback");
    }

    static JsonObject answerTo(JsonArray answers, String questionId) {
        for (JsonElement e : answers) {
            if (e.isJsonObject() && State.str(e.getAsJsonObject(), "QuestionID").equals(questionId))
                return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * A single choice must be the correct answer, several choices exactly the correct set; a
     * free-text answer counts whatever it says (an empty one too, as the app scores it).
     */
    static boolean isCorrect(JsonObject question, JsonObject answer) {
        String element = State.str(question, "Element").toLowerCase(Locale.US);
        if (FREE_TEXT.contains(element))
            return true;
        String given = answer == null ? "" : State.str(answer, "AnswerID").trim();
        if (given.isEmpty())
            return false;
        return ids(given).equals(ids(State.str(question, "CorrectAnswerIds")));
    }

    static Set<String> ids(String commaSeparated) {
        Set<String> out = new HashSet<>();
        for (String id : commaSeparated.split(","))
            if (!id.trim().isEmpty())
                out.add(id.trim());
        return out;
    }

    static List<JsonObject> attempts(State state, String collection, String employeeId, String moduleId, String broadcastId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.array(collection)) {
            JsonObject a = e.getAsJsonObject();
            if (State.str(a, "EmployeeID").equals(employeeId) && State.str(a, "ModuleID").equals(moduleId)
                    && State.str(a, "BroadcastID").equals(broadcastId))
                out.add(a);
        }
        return out;
    }

    static boolean viewedFile(State state, String employeeId, String fileId, String viewActionId) {
        for (JsonElement e : state.array("fileStatistics")) {
            JsonObject s = e.getAsJsonObject();
            if (State.str(s, "EmployeeID").equals(employeeId) && State.str(s, "FileID").equals(fileId)
                    && State.str(s, "ActionID").equals(viewActionId))
                return true;
        }
        return false;
    }

    /** The employee's certificate for the item, issued today with its own copy of certificate.pdf; once. */
    static void issueCertificate(State state, String employeeId, JsonObject item) {
        if (!attempts(state, "certificates", employeeId, State.str(item, "ModuleID"), State.str(item, "BroadcastID")).isEmpty())
            return;
        State.StoredFile template = state.files.get("certificate.pdf");
        if (template == null)
            return;
        String fileName = "certificate-" + employeeId + "-" + State.str(item, "BroadcastID") + ".pdf";
        state.addFile(fileName, "application/pdf", template.bytes);
        JsonObject certificate = new JsonObject();
        certificate.addProperty("EmployeeID", employeeId);
        certificate.addProperty("ModuleID", State.str(item, "ModuleID"));
        certificate.addProperty("BroadcastID", State.str(item, "BroadcastID"));
        certificate.addProperty("Title", State.str(item, "Title"));
        certificate.addProperty("IssuedOn", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        certificate.addProperty("FileName", fileName);
        state.array("certificates").add(certificate);
    }
}
