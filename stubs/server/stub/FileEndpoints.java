/*
 * Stand-in for the app's backend (stubs/server): file serving with byte ranges (server-api.md
 * 4.13; audio and video stream with Range requests).
 */
package stub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** GET /files/{name}: seeded files and uploads, with Content-Type, Content-Length and Range. */
public class FileEndpoints {
    static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    public static void register(BackendServer server) {
        State state = server.state;

        server.publicRoute("GET", "/files/{name}", call -> {
            State.StoredFile f = state.files.get(call.param("name"));
            if (f == null)
                return Reply.raw(404, "text/plain; charset=utf-8",
                        ("No file " + call.param("name")).getBytes(StandardCharsets.UTF_8));
            return serve(call, f);
        });
    }

    /** The file's bytes, or the requested byte range (206) when a Range header asks for one. */
    public static Reply serve(Call call, State.StoredFile f) {
        int length = f.bytes.length;
        Matcher m = RANGE.matcher(call.header("Range").trim());
        if (!m.lookingAt() || (m.group(1).isEmpty() && m.group(2).isEmpty()))
            return Reply.raw(200, f.contentType, f.bytes).header("Accept-Ranges", "bytes");
        long first, last;
        if (m.group(1).isEmpty()) {
            // bytes=-n: the last n bytes
            first = Math.max(0, length - Long.parseLong(m.group(2)));
            last = length - 1;
        } else {
            first = Long.parseLong(m.group(1));
            last = m.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(m.group(2)), length - 1);
        }
        if (first >= length || first > last)
            return Reply.raw(416, "text/plain; charset=utf-8", new byte[0])
                    .header("Content-Range", "bytes */" + length)
                    .header("Accept-Ranges", "bytes");
        byte[] part = Arrays.copyOfRange(f.bytes, (int) first, (int) last + 1);
        return Reply.raw(206, f.contentType, part)
                .header("Content-Range", "bytes " + first + "-" + last + "/" + length)
                .header("Accept-Ranges", "bytes");
    }
}
