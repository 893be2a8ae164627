/*
 * Stand-in for the maker's mail server (test and demo use only): the SMTP side as
 * MailProtocolClient uses it. EHLO (multi-line), AUTH LOGIN, MAIL FROM, RCPT TO, DATA, and EFWD
 * <uid>: a forward made on the server, which adds the original's attachments (and, when the
 * client sends no message after EFWD, the original's text too). Several mails per session.
 */
package mailserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class SmtpSession {
    private final MailServer server;
    private final InputStream in;
    private final OutputStream out;
    private MailServer.Box box;
    private String from;
    private final List<String> rcpts = new ArrayList<String>();

    SmtpSession(MailServer server, InputStream in, OutputStream out) {
        this.server = server;
        this.in = in;
        this.out = out;
    }

    void run() throws IOException {
        reply("220 localhost ESMTP server stand-in ready");
        String line;
        while ((line = MailServer.readLine(in)) != null) {
            server.log("C: " + line);
            String[] w = line.trim().split("\\s+");
            String cmd = w[0].toUpperCase(Locale.ROOT);
            String up = line.toUpperCase(Locale.ROOT);
            if (cmd.equals("QUIT")) {
                reply("221 bye");
                return;
            }
            if (cmd.equals("EHLO")) {
                reply("250-localhost hello " + (w.length > 1 ? w[1] : ""), "250-AUTH LOGIN", "250 8BITMIME");
            }
            else if (cmd.equals("HELO")) { reply("250 localhost"); }
            else if (cmd.equals("NOOP")) { reply("250 OK"); }
            else if (cmd.equals("RSET")) {
                from = null;
                rcpts.clear();
                reply("250 OK");
            }
            else if (cmd.equals("AUTH")) { auth(w); }
            else if (box == null) { reply("530 authentication required"); }
            else if (up.startsWith("MAIL FROM:")) {
                from = address(line.substring(10));
                rcpts.clear();
                reply("250 OK");
            }
            else if (up.startsWith("RCPT TO:")) { rcpt(address(line.substring(8))); }
            else if (cmd.equals("DATA")) { data(null); }
            else if (cmd.equals("EFWD")) { data(w.length > 1 ? w[1] : ""); }
            else { reply("500 unknown command"); }
        }
    }

    private void reply(String... lines) throws IOException {
        for (String l : lines) {
            server.log("S: " + l);
        }
        List<String> l = new ArrayList<String>();
        Collections.addAll(l, lines);
        MailServer.writeLines(out, l);
    }

    /** AUTH LOGIN: 334 for the base64 user, 334 for the base64 password, then 235 or 535. */
    private void auth(String[] w) throws IOException {
        if (w.length < 2 || !w[1].equalsIgnoreCase("LOGIN")) {
            reply("504 only AUTH LOGIN");
            return;
        }
        String u;
        if (w.length > 2) { u = w[2]; }
        else {
            reply("334 VXNlcm5hbWU6");
            u = MailServer.readLine(in);
        }
        reply("334 UGFzc3dvcmQ6");
        String p = MailServer.readLine(in);
        try {
            MailServer.Box b = server.box(new String(Base64.getMimeDecoder().decode(u.trim()), StandardCharsets.UTF_8));
            String pw = new String(Base64.getMimeDecoder().decode(p.trim()), StandardCharsets.UTF_8);
            if (b != null && b.password.equals(pw)) {
                box = b;
                reply("235 authentication successful");
                return;
            }
        }
        catch (RuntimeException e) {
        }
        reply("535 authentication failed");
    }

    /** "<a@x>", "a@x" or "=?utf-8?B?..?=" (the client's form for non-ASCII addresses) to "a@x". */
    private static String address(String s) {
        s = Mail.decodeWords(s.trim());
        int lt = s.indexOf('<');
        int gt = s.indexOf('>', lt + 1);
        if (lt >= 0 && gt > lt) { s = s.substring(lt + 1, gt); }
        return s.trim();
    }

    private void rcpt(String a) throws IOException {
        if (server.box(a) == null) {
            reply("550 no such user here: " + a);
            return;
        }
        rcpts.add(a);
        reply("250 OK");
    }

    /**
     * After DATA or EFWD: 354, the message lines up to ".", then delivery and 250. For EFWD the
     * original (any mailbox, by uid) gives its attachments; with no lines sent it gives the whole
     * mail as a forward.
     */
    private void data(String fwd) throws IOException {
        MailServer.Entry orig = null;
        if (fwd != null) {
            orig = server.find(box, fwd);
            if (orig == null) {
                reply("550 no such message: " + fwd);
                return;
            }
        }
        if (rcpts.isEmpty()) {
            reply("554 no valid recipients");
            return;
        }
        reply("354 end data with <CR><LF>.<CR><LF>");
        List<String> lines = new ArrayList<String>();
        String l;
        while ((l = MailServer.readLine(in)) != null && !l.equals(".")) {
            lines.add(l.startsWith("..") ? l.substring(1) : l);
        }
        if (l == null) { return; }
        server.log("C: (" + lines.size() + " message lines) .");
        Mail m;
        if (orig != null && lines.isEmpty()) {
            m = orig.mail.copy();
            m.from = "<" + box.user + ">";
            m.to = join(rcpts);
            m.cc = "";
            m.receiptTo = "";
            m.date = Mail.now();
            m.subject = "Fw: " + orig.mail.subject;
        }
        else {
            m = Mail.parse(lines);
            if (m.from.indexOf('<') < 0) { m.from = "<" + (m.from.length() > 0 ? m.from.trim() : from) + ">"; }
            if (orig != null) { m.parts.addAll(orig.mail.parts); }
        }
        server.deliver(m, rcpts);
        reply("250 OK message accepted");
        rcpts.clear();
    }

    private static String join(List<String> a) {
        StringBuilder sb = new StringBuilder();
        for (String s : a) {
            if (sb.length() > 0) { sb.append(','); }
            sb.append('<').append(s).append('>');
        }
        return sb.toString();
    }
}
