/*
 * Stand-in for the maker's mail server (test and demo use only): the POP3 side with the extension
 * commands MailProtocolClient sends. Every reply is one CR LF line; multi-line replies (ERET,
 * XGET FILTER) end with a "." line. Nothing is dot-stuffed: the content is headers and base64.
 */
package mailserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

final class PopSession {
    private final MailServer server;
    private final InputStream in;
    private final OutputStream out;
    private String user;
    private MailServer.Box box;
    /** The listing taken at PASS: numbering stays stable while "disc" marks mails. */
    private List<MailServer.Entry> listing = Collections.emptyList();

    PopSession(MailServer server, InputStream in, OutputStream out) {
        this.server = server;
        this.in = in;
        this.out = out;
    }

    void run() throws IOException {
        reply("+OK " + server.getTag() + "-V1.0 POP3 server stand-in ready");
        String line;
        while ((line = MailServer.readLine(in)) != null) {
            server.log("C: " + (line.regionMatches(true, 0, "PASS ", 0, 5) ? "PASS ****" : line));
            String[] w = line.trim().split("\\s+");
            String cmd = w[0].toUpperCase(Locale.ROOT);
            if (cmd.equals("QUIT")) {
                reply("+OK bye");
                return;
            }
            if (cmd.equals("USER")) { user(w); }
            else if (cmd.equals("PASS")) { pass(line.length() > 5 ? line.substring(5) : ""); }
            else if (cmd.equals("NOOP")) { reply("+OK"); }
            else if (cmd.equals("SET") && w.length >= 2 && !w[1].equalsIgnoreCase("account")) { set(w); }
            else if (box == null) { reply("-ERR log in first"); }
            else if (cmd.equals("SET")) { account(w); }
            else if (cmd.equals("PROF")) { reply("+OK"); }
            else if (cmd.equals("STAT")) { stat(); }
            else if (cmd.equals("UIDL")) { uidl(w); }
            else if (cmd.equals("ERET")) { eret(w); }
            else if (cmd.equals("DISC")) { disc(w); }
            else if (cmd.equals("XGET") && w.length > 1 && w[1].equalsIgnoreCase("FILTER")) { xget(); }
            else if (cmd.equals("XSET") && w.length > 1 && w[1].equalsIgnoreCase("FILTER")) { xset(); }
            else { reply("-ERR unknown command"); }
        }
    }

    private void reply(String s) throws IOException {
        server.log("S: " + s);
        MailServer.writeLines(out, Collections.singletonList(s));
    }

    private void user(String[] w) throws IOException {
        box = null;
        user = w.length > 1 ? w[1] : "";
        if (server.box(user) == null) {
            reply("-ERR no such user");
            return;
        }
        // The client reads the text between the first space and the first "-" as the server tag,
        // then "-V<major>.<minor>" followed by a space: no "." or "-" may come earlier.
        reply("+OK " + server.getTag() + "-V1.0 send the password");
    }

    private void pass(String pw) throws IOException {
        MailServer.Box b = server.box(user);
        if (b == null) {
            reply("-ERR USER first");
            return;
        }
        if (!b.password.equals(pw.trim())) {
            reply("-ERR authentication failed");
            return;
        }
        box = b;
        listing = server.undelivered(b);
        reply("+OK " + listing.size() + " new message(s)");
    }

    /**
     * SET MAXSIZE n, SET COLOR n, SET filter x, SET DEVICE v-m: accepted before or after PASS, and
     * applied to nothing: this server neither scales images nor filters.
     */
    private void set(String[] w) throws IOException {
        reply("+OK");
    }

    /** set account enable|disable: whether new-mail pushes go to this mailbox. */
    private void account(String[] w) throws IOException {
        if (w.length < 3 || !(w[2].equalsIgnoreCase("enable") || w[2].equalsIgnoreCase("disable"))) {
            reply("-ERR set account enable|disable");
            return;
        }
        box.pushEnabled = w[2].equalsIgnoreCase("enable");
        reply("+OK account " + (box.pushEnabled ? "enabled" : "disabled"));
    }

    private void stat() throws IOException {
        long octets = 0;
        for (MailServer.Entry e : listing) {
            octets += size(e.mail.render(e.uid, 0));
        }
        reply("+OK " + listing.size() + " " + octets);
    }

    private void uidl(String[] w) throws IOException {
        if (w.length < 2) {
            List<String> l = new ArrayList<String>();
            l.add("+OK");
            for (int i = 0; i < listing.size(); i++) {
                l.add((i + 1) + " " + listing.get(i).uid);
            }
            l.add(".");
            lines(l);
            return;
        }
        int n;
        try {
            n = Integer.parseInt(w[1]);
        }
        catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1 || n > listing.size()) {
            reply("-ERR no such message");
            return;
        }
        reply("+OK " + n + " " + listing.get(n - 1).uid);
    }

    /** disc uid: the mail counts as delivered from the next login on; it stays fetchable. */
    private void disc(String[] w) throws IOException {
        MailServer.Entry e = w.length > 1 ? server.find(box, w[1]) : null;
        if (e == null) {
            reply("-ERR no such message");
            return;
        }
        e.delivered = true;
        reply("+OK");
    }

    /**
     * ERET uid 0 txt 0 limit: the whole mail. ERET uid cid variant: one attachment (cid "n", or
     * "n.k" for entry k of a zip attachment), as base64 lines; "+zip" lists the zip's entries.
     */
    private void eret(String[] w) throws IOException {
        MailServer.Entry e = w.length > 2 ? server.find(box, w[1]) : null;
        if (e == null) {
            reply("-ERR no such message");
            return;
        }
        if (w[2].equals("0")) {
            int limit = 0;
            try {
                limit = w.length > 5 ? Integer.parseInt(w[5]) : 0;
            }
            catch (NumberFormatException x) {
            }
            List<String> l = e.mail.render(e.uid, limit);
            l.add(0, "+OK " + size(l) + " octets");
            l.add(".");
            lines(l);
            return;
        }
        String variant = w.length > 3 ? w[3] : "ORIGINAL";
        String[] cid = w[2].split("\\.");
        Mail.Part p = null;
        try {
            p = e.mail.parts.get(Integer.parseInt(cid[0]) - 1);
            if (cid.length > 1) { p = zipEntries(p).get(Integer.parseInt(cid[1]) - 1); }
        }
        catch (Exception x) {
            p = null;
        }
        if (p == null) {
            reply("-ERR no such attachment");
            return;
        }
        if (variant.startsWith("+")) {
            listing(e, w[2], p, variant);
            return;
        }
        byte[] data = convert(p, variant);
        if (data == null) {
            reply("-ERR cannot convert " + p.name + " to " + variant);
            return;
        }
        List<String> l = new ArrayList<String>();
        l.add("+OK " + data.length + " octets");
        Mail.base64Lines(data, l);
        l.add(".");
        lines(l);
    }

    /**
     * The "+" variants answer with a parts list (headers only, one empty line after each block),
     * which the client stores as sub-attachments and fetches one by one. Only zip has entries here.
     */
    private void listing(MailServer.Entry e, String cid, Mail.Part p, String variant) throws IOException {
        if (!variant.equalsIgnoreCase("+zip") || !Mail.ext(p.name).equals("zip")) {
            reply("-ERR " + variant + " is not available on this server");
            return;
        }
        List<Mail.Part> entries = zipEntries(p);
        if (entries == null) {
            reply("-ERR not a zip file");
            return;
        }
        List<String> l = new ArrayList<String>();
        l.add("Content-Type: multipart/mixed; boundary=\"L\"");
        l.add("");
        for (int i = 0; i < entries.size(); i++) {
            Mail.Part q = entries.get(i);
            l.add("--L");
            l.add("Content-Type: " + q.type + "; name=\"" + Mail.encodeWord(q.name) + "\"");
            l.add("Content-ID: " + cid + "." + (i + 1));
            l.add("X-Attachment-Size: " + q.data.length);
            l.add("");
        }
        l.add("--L--");
        List<String> r = new ArrayList<String>();
        r.add("+OK");
        // The client base64-decodes the whole reply (ByteUtil.decodeRange) before parsing it.
        StringBuilder sb = new StringBuilder();
        for (String s : l) {
            sb.append(s).append("\r\n");
        }
        Mail.base64Lines(sb.toString().getBytes(StandardCharsets.UTF_8), r);
        r.add(".");
        lines(r);
    }

    /** The file entries of a zip attachment, or null when it is not one. */
    private static List<Mail.Part> zipEntries(Mail.Part p) {
        List<Mail.Part> l = new ArrayList<Mail.Part>();
        try {
            ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(p.data));
            ZipEntry ze;
            while ((ze = z.getNextEntry()) != null) {
                if (ze.isDirectory()) { continue; }
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = z.read(buf)) > 0) {
                    b.write(buf, 0, n);
                }
                String name = ze.getName().substring(ze.getName().lastIndexOf('/') + 1);
                l.add(new Mail.Part(name, Mail.typeOf(name), b.toByteArray()));
            }
            return l;
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * ORIGINAL: the bytes as stored. txt: text as UTF-8 with a BOM (the client's viewer wants a
     * BOM); other files get a short note, since this server converts no documents. jpg/png (with
     * or without "-"): the image rewritten in that format, the original when it cannot be read.
     */
    private byte[] convert(Mail.Part p, String variant) {
        String v = variant.startsWith("-") ? variant.substring(1) : variant;
        String ext = Mail.ext(p.name);
        if (v.equalsIgnoreCase("txt")) {
            if (p.type.startsWith("text/")) {
                if (hasBom(p.data)) { return p.data; }
                byte[] b = new byte[p.data.length + 3];
                b[0] = (byte) 0xEF;
                b[1] = (byte) 0xBB;
                b[2] = (byte) 0xBF;
                System.arraycopy(p.data, 0, b, 3, p.data.length);
                return b;
            }
            return ("\uFEFF" + p.name + " (" + p.data.length + " bytes): this test server converts no documents to text."
                    + " Download the original instead.").getBytes(StandardCharsets.UTF_8);
        }
        if (v.equalsIgnoreCase("jpg") || v.equalsIgnoreCase("png")) {
            if (!p.type.startsWith("image/")) { return null; }
            String fmt = v.equalsIgnoreCase("jpg") ? "jpeg" : "png";
            if (ext.equals(v.toLowerCase(Locale.ROOT)) || (fmt.equals("jpeg") && ext.equals("jpeg"))) { return p.data; }
            try {
                java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(p.data));
                if (img == null) { return p.data; }
                if (fmt.equals("jpeg") && img.getColorModel().hasAlpha()) {
                    java.awt.image.BufferedImage rgb = new java.awt.image.BufferedImage(img.getWidth(), img.getHeight(),
                            java.awt.image.BufferedImage.TYPE_INT_RGB);
                    rgb.createGraphics().drawImage(img, 0, 0, java.awt.Color.WHITE, null);
                    img = rgb;
                }
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                if (!ImageIO.write(img, fmt, b)) { return p.data; }
                return b.toByteArray();
            }
            catch (IOException e) {
                return p.data;
            }
        }
        return p.data;
    }

    private static boolean hasBom(byte[] b) {
        return b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF
                || b.length >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE;
    }

    /** XGET FILTER: "+OK n", the n stored rule lines as the client sent them, then ".". */
    private void xget() throws IOException {
        List<String> l = new ArrayList<String>();
        l.add("+OK " + box.filters.size());
        l.addAll(box.filters);
        l.add(".");
        lines(l);
    }

    /** XSET FILTER: "+OK", then rule lines ("ADDR N =?utf-8?B?..?=") up to ".", which replace the old. */
    private void xset() throws IOException {
        reply("+OK send the rules, end with .");
        List<String> rules = new ArrayList<String>();
        String l;
        while ((l = MailServer.readLine(in)) != null && !l.equals(".")) {
            server.log("C: " + l);
            if (l.length() >= 7) { rules.add(l); }
        }
        box.filters = rules;
        reply("+OK " + rules.size() + " rule(s) saved");
    }

    private void lines(List<String> l) throws IOException {
        server.log("S: " + l.get(0) + (l.size() > 1 ? " (+" + (l.size() - 1) + " lines)" : ""));
        MailServer.writeLines(out, l);
    }

    private static long size(List<String> l) {
        long n = 0;
        for (String s : l) {
            n += s.getBytes(StandardCharsets.UTF_8).length + 2;
        }
        return n;
    }
}
