// Stand-in for the brand cloud (the firmware hub that net/ApiService talks to): reads the
// multipart/form-data body of the statistics upload into its named parts.
package com.ixtabex.stub.cloud;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Splits a multipart/form-data body at the boundary from its content type into parts, each keyed
 * by the name in its Content-Disposition header and keeping that header's filename and its raw
 * bytes; parse walks from delimiter to delimiter and gives null on any malformed step.
 */
final class MultipartForm {

    static final class Part {
        final String name;
        final String fileName;
        final byte[] bytes;

        Part(String name, String fileName, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.bytes = bytes;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    final Map<String, Part> parts = new LinkedHashMap<>();

    /** Returns null when the content type is not multipart with a boundary or the body is malformed. */
    static MultipartForm parse(String contentType, byte[] body) {
        String boundary = boundaryOf(contentType);
        if (boundary == null) return null;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        MultipartForm form = new MultipartForm();

        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) return null;
        while (true) {
            pos += delimiter.length;
            // "--" after a delimiter closes the body
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') return form;
            pos = skipLineEnd(body, pos);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headersEnd < 0) return null;
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), contentStart);
            if (next < 0) return null;
            byte[] content = new byte[next - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);

            String name = null;
            String fileName = null;
            for (String header : headers.split("\r\n")) {
                int colon = header.indexOf(':');
                if (colon < 0) continue;
                if (!header.substring(0, colon).trim().toLowerCase(Locale.US).equals("content-disposition")) continue;
                name = parameter(header.substring(colon + 1), "name");
                fileName = parameter(header.substring(colon + 1), "filename");
            }
            // A later part with the same name replaces the earlier one, though form-data allows
            // repeated names.
            if (name != null) form.parts.put(name, new Part(name, fileName, content));
            pos = next + 2;
        }
    }

    private static String boundaryOf(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.US).startsWith("multipart/")) return null;
        return parameter(contentType, "boundary");
    }

    /** Value of key=value or key="value" among the ;-separated parameters of a header value. */
    private static String parameter(String headerValue, String key) {
        for (String piece : headerValue.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq < 0 || !p.substring(0, eq).trim().equalsIgnoreCase(key)) continue;
            String value = p.substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            return value;
        }
        return null;
    }

    private static int skipLineEnd(byte[] body, int pos) {
        if (pos < body.length && body[pos] == '\r') pos++;
        if (pos < body.length && body[pos] == '\n') pos++;
        return pos;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
