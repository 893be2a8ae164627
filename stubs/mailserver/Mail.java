/*
 * Stand-in for the maker's mail server (test and demo use only): one stored mail, and the MIME
 * reading and writing the stand-in needs. It reads what the phone client writes after DATA/EFWD
 * (and the seed files), and writes the ERET replies in the form the client parses.
 */
package mailserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** One mail as the server keeps it: a few headers, the text body and the attachments. */
final class Mail {
    /** One attachment: file name, MIME type and content. */
    static final class Part {
        final String name;
        final String type;
        final byte[] data;

        Part(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    String date;
    String from = "";
    String to = "";
    String cc = "";
    String subject = "";
    String receiptTo = "";
    String text = "";
    final List<Part> parts = new ArrayList<Part>();

    Mail copy() {
        Mail m = new Mail();
        m.date = date;
        m.from = from;
        m.to = to;
        m.cc = cc;
        m.subject = subject;
        m.receiptTo = receiptTo;
        m.text = text;
        m.parts.addAll(parts);
        return m;
    }

    static String now() {
        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date());
    }

    // ------------------------------------------------------------------ reading

    /** Parses an RFC 822 message (lines without CR LF, dot-stuffing already undone). */
    static Mail parse(List<String> lines) {
        Mail m = new Mail();
        int[] pos = {0};
        List<String[]> hs = readHeaders(lines, pos);
        m.date = header(hs, "Date");
        if (m.date.length() == 0) { m.date = now(); }
        m.from = header(hs, "From");
        m.to = header(hs, "To");
        m.cc = header(hs, "Cc");
        m.subject = decodeWords(header(hs, "Subject"));
        m.receiptTo = header(hs, "Disposition-Notification-To");
        m.readEntity(hs, lines, pos[0], lines.size());
        return m;
    }

    /** Reads one MIME entity whose headers are hs and whose body is lines[from, to). */
    private void readEntity(List<String[]> hs, List<String> lines, int from, int end) {
        String ctype = header(hs, "Content-Type");
        String lower = ctype.toLowerCase(Locale.ROOT);
        String disp = header(hs, "Content-Disposition");
        String cte = header(hs, "Content-Transfer-Encoding").trim().toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/")) {
            String b = param(ctype, "boundary");
            if (b.length() == 0) { return; }
            int start = -1;
            for (int i = from; i < end; i++) {
                String l = lines.get(i);
                boolean last = l.equals("--" + b + "--");
                if (last || l.equals("--" + b)) {
                    if (start >= 0) {
                        int[] p = {start};
                        List<String[]> ph = readHeaders(lines.subList(0, i), p);
                        readEntity(ph, lines, p[0], i);
                    }
                    start = i + 1;
                    if (last) { break; }
                }
            }
            return;
        }
        byte[] data = decodeBody(lines.subList(from, end), cte);
        String fname = decodeWords(param(disp, "filename"));
        if (fname.length() == 0) { fname = decodeWords(param(ctype, "name")); }
        boolean text = lower.length() == 0 || lower.startsWith("text/");
        if (!disp.toLowerCase(Locale.ROOT).startsWith("attachment") && text && fname.length() == 0 && this.text.length() == 0) {
            String cs = param(ctype, "charset");
            Charset c = StandardCharsets.UTF_8;
            try {
                if (cs.length() > 0) { c = Charset.forName(cs); }
            }
            catch (Exception e) {
            }
            this.text = new String(data, c);
            return;
        }
        if (fname.length() == 0) { fname = "part" + (parts.size() + 1) + ".bin"; }
        parts.add(new Part(fname, typeOf(fname), data));
    }

    private static List<String[]> readHeaders(List<String> lines, int[] pos) {
        List<String[]> hs = new ArrayList<String[]>();
        int i = pos[0];
        for (; i < lines.size(); i++) {
            String l = lines.get(i);
            if (l.length() == 0) { i++; break; }
            if ((l.startsWith(" ") || l.startsWith("\t")) && !hs.isEmpty()) {
                String[] h = hs.get(hs.size() - 1);
                h[1] = h[1] + " " + l.trim();
                continue;
            }
            int c = l.indexOf(':');
            if (c > 0) { hs.add(new String[] {l.substring(0, c).trim(), l.substring(c + 1).trim()}); }
        }
        pos[0] = i;
        return hs;
    }

    private static String header(List<String[]> hs, String name) {
        for (String[] h : hs) {
            if (h[0].equalsIgnoreCase(name)) { return h[1]; }
        }
        return "";
    }

    /** A MIME parameter, quoted or not, e.g. param("a/b; boundary=\"X\"", "boundary") is X. */
    static String param(String value, String name) {
        String[] items = value.split(";");
        for (int i = 1; i < items.length; i++) {
            String it = items[i].trim();
            int eq = it.indexOf('=');
            if (eq > 0 && it.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = it.substring(eq + 1).trim();
                if (v.startsWith("\"")) {
                    v = v.substring(1);
                    int q = v.indexOf('"');
                    if (q >= 0) { v = v.substring(0, q); }
                }
                return v;
            }
        }
        return "";
    }

    private static byte[] decodeBody(List<String> lines, String cte) {
        if (cte.equals("base64")) {
            StringBuilder sb = new StringBuilder();
            for (String l : lines) {
                for (int i = 0; i < l.length(); i++) {
                    char ch = l.charAt(i);
                    if (Character.isLetterOrDigit(ch) || ch == '+' || ch == '/') { sb.append(ch); }
                }
            }
            while (sb.length() % 4 == 1) { sb.setLength(sb.length() - 1); }
            while (sb.length() % 4 != 0) { sb.append('='); }
            return Base64.getDecoder().decode(sb.toString());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n = 0; n < lines.size(); n++) {
            String l = lines.get(n);
            byte[] b = l.getBytes(StandardCharsets.UTF_8);
            if (cte.equals("quoted-printable")) {
                boolean soft = l.endsWith("=");
                for (int i = 0; i < b.length - (soft ? 1 : 0); i++) {
                    if (b[i] == '=' && i + 2 < b.length) {
                        out.write(Integer.parseInt(new String(b, i + 1, 2, StandardCharsets.US_ASCII), 16));
                        i += 2;
                    }
                    else { out.write(b[i]); }
                }
                if (!soft) { out.write('\r'); out.write('\n'); }
            }
            else {
                out.write(b, 0, b.length);
                if (n < lines.size() - 1) { out.write('\r'); out.write('\n'); }
            }
        }
        return out.toByteArray();
    }

    /** Decodes RFC 2047 words (B and Q); the space between two adjacent words is dropped. */
    static String decodeWords(String s) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        boolean lastWasWord = false;
        while (i < s.length()) {
            int st = s.indexOf("=?", i);
            if (st < 0) { out.append(s.substring(i)); break; }
            int q1 = s.indexOf('?', st + 2);
            int q2 = q1 < 0 ? -1 : s.indexOf('?', q1 + 1);
            int en = q2 < 0 ? -1 : s.indexOf("?=", q2 + 1);
            if (en < 0) { out.append(s.substring(i)); break; }
            String between = s.substring(i, st);
            if (!(lastWasWord && between.trim().length() == 0)) { out.append(between); }
            String cs = s.substring(st + 2, q1);
            String enc = s.substring(q1 + 1, q2);
            String txt = s.substring(q2 + 1, en);
            try {
                byte[] b;
                if (enc.equalsIgnoreCase("B")) { b = Base64.getMimeDecoder().decode(txt); }
                else {
                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    for (int k = 0; k < txt.length(); k++) {
                        char ch = txt.charAt(k);
                        if (ch == '_') { o.write(' '); }
                        else if (ch == '=' && k + 2 < txt.length()) {
                            o.write(Integer.parseInt(txt.substring(k + 1, k + 3), 16));
                            k += 2;
                        }
                        else { o.write(ch); }
                    }
                    b = o.toByteArray();
                }
                out.append(new String(b, Charset.forName(cs)));
            }
            catch (Exception e) {
                out.append(s, st, en + 2);
            }
            lastWasWord = true;
            i = en + 2;
        }
        return out.toString();
    }

    /** The word as is when ASCII, else one UTF-8 B word. */
    static String encodeWord(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 32 || c > 126 || c == '"') {
                return "=?utf-8?B?" + Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)) + "?=";
            }
        }
        return s;
    }

    static String typeOf(String fname) {
        String e = ext(fname);
        String[][] t = {{"txt", "text/plain"}, {"htm", "text/html"}, {"html", "text/html"}, {"jpg", "image/jpeg"},
            {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"}, {"bmp", "image/bmp"},
            {"pdf", "application/pdf"}, {"doc", "application/msword"}, {"xls", "application/vnd.ms-excel"},
            {"ppt", "application/vnd.ms-powerpoint"}, {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"}};
        for (String[] r : t) {
            if (r[0].equals(e)) { return r[1]; }
        }
        return "application/octet-stream";
    }

    static String ext(String fname) {
        int d = fname.lastIndexOf('.');
        return d < 0 ? "" : fname.substring(d + 1).toLowerCase(Locale.ROOT);
    }

    // ------------------------------------------------------------------ writing

    /**
     * The reply lines of "ERET uid 0 txt 0 limit": headers, then always multipart/mixed with one
     * base64 text part (cut to limit bytes) and one body-less part per attachment, announced with
     * Content-Disposition, Content-ID (1, 2, ...) and X-Attachment-Size, then "--B--".
     */
    List<String> render(String uid, int limit) {
        List<String> l = new ArrayList<String>();
        l.add("Date: " + date);
        l.add("From: " + from);
        l.add("To: " + to);
        if (cc.length() > 0) { l.add("Cc: " + cc); }
        l.add("Subject: " + encodeWord(subject));
        if (receiptTo.length() > 0) { l.add("Disposition-Notification-To: " + receiptTo); }
        l.add("MIME-Version: 1.0");
        String b = "BOUNDARY_" + uid;
        l.add("Content-Type: multipart/mixed; boundary=\"" + b + "\"");
        l.add("");
        l.add("--" + b);
        l.add("Content-Type: text/plain; charset=utf-8");
        l.add("Content-Transfer-Encoding: base64");
        l.add("");
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        if (limit > 0 && body.length > limit) {
            int n = limit;
            while (n > 0 && (body[n] & 0xC0) == 0x80) { n--; }
            byte[] cut = new byte[n];
            System.arraycopy(body, 0, cut, 0, n);
            body = cut;
        }
        base64Lines(body, l);
        for (int i = 0; i < parts.size(); i++) {
            Part p = parts.get(i);
            String fn = encodeWord(p.name);
            l.add("--" + b);
            l.add("Content-Type: " + p.type + "; name=\"" + fn + "\"");
            l.add("Content-Disposition: attachment; filename=\"" + fn + "\"");
            l.add("Content-ID: " + (i + 1));
            l.add("X-Attachment-Size: " + p.data.length);
            l.add("");
        }
        l.add("--" + b + "--");
        return l;
    }

    /** Base64 in long lines (8 KiB, a multiple of 4): the client reads one line at a time, slowly. */
    static void base64Lines(byte[] data, List<String> out) {
        String s = Base64.getEncoder().encodeToString(data);
        for (int i = 0; i < s.length(); i += 8192) {
            out.add(s.substring(i, Math.min(s.length(), i + 8192)));
        }
    }
}
