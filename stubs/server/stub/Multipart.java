/*
 * Stand-in for the app's backend (stubs/server): multipart/form-data parser for the app's uploads.
 */
package stub;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The parts of one multipart/form-data body, in order. */
public class Multipart {
    public final List<Part> parts = new ArrayList<>();

    /** Parses body with the boundary named in the Content-Type header. */
    public static Multipart parse(String contentType, byte[] body) {
        String boundary = param(contentType, "boundary");
        if (boundary.isEmpty())
            throw Reply.failure(400, "multipart boundary missing");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Multipart form = new Multipart();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0)
                break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
                end -= 2;
            else if (end >= 1 && body[end - 1] == '\n')
                end -= 1;
            form.parts.add(Part.read(body, start, end));
            pos = next;
        }
        return form;
    }

    /** First value of a string (non-file) part, "" when absent. */
    public String field(String name) {
        for (Part p : parts) {
            if (p.filename == null && p.name.equals(name))
                return p.text();
        }
        return "";
    }

    /** String parts by name; repeated names keep every value in order. */
    public Map<String, List<String>> fields() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (Part p : parts) {
            if (p.filename == null)
                out.computeIfAbsent(p.name, k -> new ArrayList<>()).add(p.text());
        }
        return out;
    }

    /** Parts that carry a file (have a filename). */
    public List<Part> files() {
        List<Part> out = new ArrayList<>();
        for (Part p : parts) {
            if (p.filename != null)
                out.add(p);
        }
        return out;
    }

    /** One part: its form name, filename (null for string fields), content type and bytes. */
    public static class Part {
        public String name = "", filename, contentType = "";
        public byte[] data;

        static Part read(byte[] body, int start, int end) {
            Part p = new Part();
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int dataStart = headerEnd + 4;
            if (headerEnd < 0 || headerEnd > end) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                dataStart = headerEnd + 2;
            }
            if (headerEnd < 0 || headerEnd > end) {
                headerEnd = end;
                dataStart = end;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            for (String line : headers.split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon < 0)
                    continue;
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (key.equalsIgnoreCase("Content-Disposition")) {
                    p.name = param(value, "name");
                    if (hasParam(value, "filename"))
                        p.filename = param(value, "filename");
                } else if (key.equalsIgnoreCase("Content-Type")) {
                    p.contentType = value;
                }
            }
            p.data = new byte[Math.max(0, end - dataStart)];
            System.arraycopy(body, dataStart, p.data, 0, p.data.length);
            return p;
        }

        /** The bytes as text in the part's charset (UTF-8 by default). */
        public String text() {
            String cs = param(contentType, "charset");
            try {
                return new String(data, cs.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(cs));
            } catch (Exception e) {
                return new String(data, StandardCharsets.UTF_8);
            }
        }
    }

    /** Value of name=value (quoted or not) in a header value, "" when absent. */
    static String param(String header, String name) {
        if (header == null)
            return "";
        for (String piece : splitParams(header)) {
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = piece.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
                    v = v.substring(1, v.length() - 1).replace("\\\"", "\"");
                return v;
            }
        }
        return "";
    }

    static boolean hasParam(String header, String name) {
        for (String piece : splitParams(header)) {
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    /** Splits a header value on semicolons outside quotes. */
    static List<String> splitParams(String header) {
        List<String> out = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < header.length(); i++) {
            char c = header.charAt(i);
            if (c == '"' && (i == 0 || header.charAt(i - 1) != '\\'))
                quoted = !quoted;
            if (c == ';' && !quoted) {
                out.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        out.add(sb.toString());
        return out;
    }

    static int skipLineEnd(byte[] b, int i) {
        while (i < b.length && (b[i] == ' ' || b[i] == '\t'))
            i++;
        if (i < b.length && b[i] == '\r')
            i++;
        if (i < b.length && b[i] == '\n')
            i++;
        return i;
    }

    static int indexOf(byte[] b, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (b[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }
}
