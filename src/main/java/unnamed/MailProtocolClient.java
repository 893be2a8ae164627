/*
 * Runs one mail session over a single stream connection. connect opens the socket and checks the
 * greeting, and login does the POP USER/PASS exchange with extra SET and PROF commands. fetchMail
 * and retrieveMail pull new messages by UIDL and ERET, and parseMessage and readBody parse them
 * before DataTable and FileTool store them. sendMessage and writeMessage drive the SMTP side. All
 * traffic passes through readLine, readRawLine, readLength and the three send helpers, which share
 * the stream fields, a static read throttle and the optional TimerManager guard. quit and
 * closeStreams clear greeted and loggedIn, so the next call must connect and log in again.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.pki.CertificateException;

/**
 * MailProtocolClient - POP/SMTP mail protocol client
 * Provides connection, authentication, mail fetching via the ERET extension command and mail sending.
 */
public final class MailProtocolClient {
    /**
     * Object handed to TimerManager.bindTarget before each read or write when guardLevel is above
     * 0. Only the four-argument constructor sets it, so the two-argument form never binds a timer
     * target.
     */
    private Object guard = null;
    private TimerManager ioGuard = null;
    /**
     * Mode level for TimerManager.setModeActive. Each IO helper switches the mode on before the
     * transfer and off again in its finally block, and a value of 0 skips both steps.
     */
    private byte guardLevel = 0;
    /**
     * Static, so the throttle counts reads of every instance together. readLine and readRawLine
     * sleep readDelayMs once this reaches readDelayThreshold, reset it, and then increment it in
     * their finally. With 200 and 2 the third read sleeps 200 ms, and after that every second read
     * does.
     */
    private static byte readCount = 0;
    private static int readDelayMs = 200;
    private static int readDelayThreshold = 2;
    /**
     * Charset name put into the PROF command (upper-cased), the Subject encoded words, the text
     * part's Content-Type, attachment filenames and uploaded filter values.
     */
    private String charset = "utf-8";
    private String url;
    /**
     * Access mode taken from the account's encoding mode, passed as the second argument of
     * Connector.open for direct socket URLs. connectTimeouts is passed as the third argument,
     * asking the platform to raise timeout exceptions.
     */
    private int connectMode;
    private boolean connectTimeouts;
    private String user;
    /**
     * Display name as a UTF-8 base64 encoded word, rebuilt by writeMessage whenever the account
     * has a display name.
     */
    private String encodedSenderName;
    /**
     * Sender used by both MAIL FROM and the From header. connect copies the account address here
     * and runs it through MailUtils.encodeAddressList when it contains Chinese characters.
     */
    private String senderAddress;
    private String password;
    private StreamConnection connection = null;
    /**
     * Set by readLine when the stream reached its end or is missing. readFailed uses it to tell an
     * empty string returned at end of stream from a real blank line, which matters because a blank
     * line ends a header block.
     */
    private boolean inputEnded = false;
    /**
     * Hand-over between levels of readBody. A level that meets the first non-blank content line
     * parks it in pendingLine, sets this flag and recurses. The nested level starts its buffer
     * with that line and then appends every following line while the flag stays set.
     */
    private boolean hasPendingLine = false;
    private String pendingLine = "";
    private InputStream input = null;
    private OutputStream output = null;
    /**
     * Static and reset to 54680 by each constructor, so every instance shares it. It caps one line
     * in readLine and readRawLine, where longer lines come back in pieces. It also caps the whole
     * response buffered by readLength.
     */
    private static int maxBufferSize = 54680;
    /**
     * Bytes of the last response read by readLength. readMailMessage decodes them and sets the
     * field back to null.
     */
    private byte[] rawBody;
    /**
     * Decoded response text that nextBufferedLine consumes line by line. readMailMessage fills it
     * and empties it when done.
     */
    private String pendingText = "";
    /**
     * Set once PASS (POP) or AUTH LOGIN (SMTP) succeeded on the current connection. Most public
     * methods skip their login step while it is set.
     */
    private boolean loggedIn = false;
    /**
     * Set once connect accepted the server greeting. login and sendMessage call connect only while
     * it is false.
     */
    private boolean greeted = false;
    /**
     * UID from the last successful UIDL reply in fetchMail, or null while no UID is known.
     */
    private String currentUid = null;
    /**
     * Static monitor created by the first constructor call. fetchMail holds it for the whole
     * fetch, so only one fetch of any account runs at a time.
     */
    private static Object lock = null;
    /**
     * When 1, login sends SET DEVICE with vendor and model after a good PASS and then sets this to
     * 0, so the command goes out once per instance.
     */
    private byte deviceMode = 0;
    /**
     * Set to 1 by readLength when a response read for "mail" was cut at maxBufferSize, and to 0
     * otherwise. retrieveMail reads it after a successful save to decide whether to send disc and
     * end the session.
     */
    private int needsDisconnect = 0;
    /**
     * Static flag visible to other classes. fetchMail raises it while holding the lock and clears
     * it in its finally; login's cancel paths and clearBusy also clear it.
     */
    public static boolean busy = false;
    private String contentTransferEncodingHeader = "Content-Transfer-Encoding";
    private String errPrefix = "-ERR";
    private String okPrefix = "+OK";
    /**
     * Whether the account's own address already receives the message. sendMessage computes it.
     * When it is false and notification is enabled, the address gets an extra RCPT, writeMessage
     * adds it to Bcc and sends X-PushEmail-Bcc. It starts as true, so nothing is added unless the
     * check clears it.
     */
    private boolean selfRecipient = true;
    /**
     * Account settings read by every session step: URLs, credentials, gateway data, limits and
     * counters. login and retrieveMail also update them and save them.
     */
    private MailConfig account = null;

    /**
     * Builds a client without a TimerManager guard. id is ignored and deviceMode is 0, so login
     * never sends SET DEVICE. The shared lock is created on the first construction.
     */
    public MailProtocolClient(byte id, MailConfig acc) {
        deviceMode = 0;
        account = acc;
        maxBufferSize = 54680;
        if (lock == null) {
            lock = new Object();
        }
    }

    /**
     * Builds a client whose IO helpers bind g to TimerManager and switch mode lv on around every
     * transfer. id becomes deviceMode, so a value of 1 makes login send SET DEVICE once.
     */
    public MailProtocolClient(byte id, MailConfig acc, Object g, byte lv) {
        deviceMode = id;
        account = acc;
        maxBufferSize = 54680;
        if (lock == null) {
            lock = new Object();
        }
        if (ioGuard == null) {
            ioGuard = new TimerManager();
        }
        guardLevel = lv;
        guard = g;
    }

    /**
     * Opens the connection and reads the greeting; sc selects the protocol. When sc is null the
     * call is POP: it uses the socket URL and expects "+OK". With a send canvas it is SMTP: it
     * uses the proxy URL, expects "220" and shows progress 21. Returns 0 when already greeted or
     * on success, and -500 on a SyncLock cancel or, with checkCancel, a cancelled loader. Returns
     * -6 when opening, the gateway handshake or the greeting fails, and -12, -38, -39, -40, -1 or
     * -13 for the caught exception types.
     */
    public final int connect(MailSendCanvas sc, boolean checkCancel, AttachmentLoader loader) {
        System.gc();
        if (greeted) { return 0; }
        try {
            if (connection != null && greeted) { this.quit(); }
            if (SyncLock.cancelLoad || SyncLock.cancelSave) { return -500; }
            if (account.getServiceName().equalsIgnoreCase("cmwap")) {
                String domain = account.getSignature();
                if (domain.trim().equals("")) { domain = "10.0.0.172"; }
                int prt = account.getGatewayPort();
                if (prt == 0) { prt = 80; }
                StringBuffer sb = new StringBuffer();
                sb.append("socket://");
                sb.append(domain.trim());
                sb.append(":");
                sb.append(prt);
                url = sb.toString();
            }
            else if (sc == null) { url = account.getSocketUrl(); }
            else { url = account.getProxySocketUrl(); }
            // This cancel test recurs between the slow steps. Before the socket is opened it
            // returns -500 directly; after opening it goes through quit.
            if (SyncLock.cancelLoad || SyncLock.cancelSave) { return -500; }
            user = account.getEmailAddress();
            password = account.getPassword();
            connectMode = account.getEncodingMode();
            connectTimeouts = true;
            senderAddress = account.getEmailAddress();
            if (MailUtils.containsChinese(senderAddress)) { senderAddress = MailUtils.encodeAddressList(senderAddress); }
            if (SyncLock.cancelLoad || SyncLock.cancelSave) { return -500; }
            try {
                if (url.startsWith("socket")) { connection = (StreamConnection)Connector.open(url, connectMode, connectTimeouts); }
                else {
                    StringBuffer s = new StringBuffer();
                    s.append("socket");
                    s.append(url.substring(3, url.length()));
                    connection = (StreamConnection)Connector.open(s.toString());
                    input = ((InputConnection)connection).openInputStream();
                    output = ((OutputConnection)connection).openOutputStream();
                    ConnectOptions opt = new ConnectOptions(url);
                    DataSink ds = new DataSink(input, output);
                    ds.apply(opt);
                    input = null;
                    output = null;
                    input = ds.getInputStream();
                    output = ds.getOutputStream();
                }
            }
            catch (Exception e) {
                // Any failure while opening is logged with the URL, the streams are closed and -6
                // is returned. The outer SecurityException and CertificateException handlers
                // therefore only see failures from the later stream and handshake steps.
                Logger.open();
                StringBuffer s = new StringBuffer();
                s.append("open url is");
                s.append(url);
                s.append("and connector error is");
                s.append(e);
                Logger.write(s.toString(), (byte) 2);
                Logger.close();
                this.closeStreams();
                return -6;
            }
            if (SyncLock.cancelLoad || SyncLock.cancelSave) { this.quit(); return -500; }
            // A direct socket gets its streams only here; the DataSink branch has already set
            // input and output.
            if (url.startsWith("socket")) {
                input = ((InputConnection)connection).openInputStream();
                output = ((OutputConnection)connection).openOutputStream();
            }
            if (SyncLock.cancelLoad || SyncLock.cancelSave) { this.quit(); return -500; }
            if (sc != null) { setProgress(sc, 21); }
            String reply = null;
            boolean vr = false;
            // Gateway handshake. The connect header is sent followed by an empty line, and the
            // first reply line must contain "200". Raw lines, which keep their CR LF, are then
            // read until one holds "+OK", or "220" when sending; vr marks that the greeting was
            // found.
            if (account.getServiceName().equalsIgnoreCase("cmwap")) {
                String str = null;
                if (sc == null) { str = account.getConnectHeader(); }
                else { str = account.getProxyConnectHeader(); }
                if (SyncLock.cancelLoad || SyncLock.cancelSave) { this.quit(); return -500; }
                int err = this.sendCommandTerminated(str);
                if (err < 0) { this.closeStreams(); return -6; }
                MailUtils.sleepQuietly(50L);
                String first = this.readLine();
                if (first.length() <= 0 || first.indexOf("200") == -1) {
                    this.quit();
                    return -6;
                }
                // Preset to "-ERR" so that, when the loop ends on an empty read without vr, the
                // greeting checks below fail and connect returns -6.
                reply = this.errPrefix;
                String joined = "";
                str = this.readRawLine();
                // readRawLine may return a line in pieces when it reaches maxBufferSize or the
                // stream end. Pieces are joined until the text ends with CR LF, and the next piece
                // after a complete line starts anew. E.g. pieces "+O" and "K ready\r\n" give "+OK
                // ready\r\n", which matches.
                while (str.length() > 0) {
                    if (joined.endsWith("\r\n")) { joined = str; }
                    else {
                        StringBuffer sb = new StringBuffer();
                        sb.append(joined);
                        sb.append(str);
                        joined = sb.toString();
                    }
                    // && binds tighter than ||, so "+OK" is accepted in both modes and "220" only
                    // when sc is set. Only a complete line ending in CR LF can match.
                    if (joined.endsWith("\r\n") && (sc != null && joined.indexOf("220") != -1 || joined.indexOf(this.okPrefix) != -1)) {
                        vr = true;
                        break;
                    }
                    str = this.readRawLine();
                }
            }
            else {
                // Without a gateway, the first line read is the server greeting.
                reply = this.readLine();
            }
            if (SyncLock.cancelLoad || SyncLock.cancelSave) { this.quit(); return -500; }
            if (sc != null) {
                // An SMTP greeting must start with "220" unless the gateway loop already saw it.
                // Otherwise the streams are closed without QUIT.
                if (!vr && !MailUtils.startsWithIgnoreCase(reply, "220")) { this.closeStreams(); return -6; }
                greeted = true;
                if (checkCancel && loader != null && loader.cancelled) { this.quit(); return -500; }
                return 0;
            }
            // A POP greeting must start with "+OK". The checks after it still turn a late cancel
            // into -500 through quit.
            if (!vr && !MailUtils.startsWithIgnoreCase(reply, this.okPrefix)) { this.closeStreams(); return -6; }
            greeted = true;
            if (checkCancel && loader != null && loader.cancelled) { this.quit(); return -500; }
            if (!SyncLock.cancelLoad && !SyncLock.cancelSave) { return 0; }
            this.quit();
            return -500;
        }
        catch (SecurityException e1) {
            // The open call has its own handler, so this SecurityException comes from opening the
            // streams. It returns -12 without closing anything.
            Logger.open();
            Logger.write(AppResources.errorMessages[12], (byte) 2);
            Logger.close();
            return -12;
        }
        catch (CertificateException e) {
            // The CertificateException reason picks the code: 3 or 12 give -38, 6 gives -40 and
            // any other reason -39. Each writes the matching entry of AppResources.errorMessages.
            if (e.getReason() == 3 || e.getReason() == 12) {
                Logger.open();
                Logger.write(AppResources.errorMessages[38], (byte) 2);
                Logger.close();
                return -38;
            }
            else if (e.getReason() == 6) {
                Logger.open();
                Logger.write(AppResources.errorMessages[40], (byte) 2);
                Logger.close();
                return -40;
            }
            else {
                Logger.open();
                Logger.write(AppResources.errorMessages[39], (byte) 2);
                Logger.close();
                return -39;
            }
        }
        catch (IOException e) {
            // A read or write failure during the handshake closes the streams and gives -6, the
            // same code as a failed open.
            Logger.open();
            Logger.write(AppResources.errorMessages[6], (byte) 2);
            Logger.close();
            this.closeStreams();
            return -6;
        }
        catch (IllegalArgumentException e) {
            Logger.open();
            Logger.write(AppResources.errorMessages[1], (byte) 2);
            Logger.close();
            return -1;
        }
        catch (Exception e) {
            Logger.open();
            Logger.write(AppResources.errorMessages[13], (byte) 2);
            Logger.close();
            return -13;
        }
    }

    /**
     * Sends QUIT and reads one reply line, but only when the write worked; the streams and socket
     * are closed in either case. In every case the fields are dropped and greeted and
     * loggedIn are reset, so the next operation must connect and log in again. Always returns 0.
     */
    public final int quit() {
        System.gc();
        // QUIT is attempted even when the session never logged in. With no output stream
        // sendCommand returns -3, and the else branch below only closes.
        int err = this.sendCommand("QUIT");
        if (err >= 0) {
            this.readLine();
        }
        loggedIn = false;
        if (err >= 0) {
            try {
                if (input != null) { input.close(); }
            }
            catch (Exception e) {
                Logger.open();
                StringBuffer s = new StringBuffer();
                s.append("disconnect()\u65b9\u6cd5\u4e2d\uff0c\u5173\u95ed\u8f93\u5165\u6d41\u9519\u8bef\uff0c\u4fe1\u606f:");
                s.append(e);
                Logger.write(s.toString(), (byte) 2);
                Logger.close();
            }
            try {
                if (output != null) { output.close(); }
            }
            catch (Exception ex) {
                Logger.open();
                StringBuffer s = new StringBuffer();
                s.append("disconnect()\u65b9\u6cd5\u4e2d\uff0c\u5173\u95ed\u8f93\u51fa\u6d41\u9519\u8bef\uff0c\u4fe1\u606f:");
                s.append(ex);
                Logger.write(s.toString(), (byte) 2);
                Logger.close();
            }
            try {
                if (connection != null) { ((Connection)connection).close(); }
            }
            catch (Exception e1) {
                Logger.open();
                StringBuffer s = new StringBuffer();
                s.append("disconnect()\u65b9\u6cd5\u4e2d\uff0c\u5173\u95ed\u7f51\u7edc\u6570\u636e\u8fde\u63a5\u9519\u8bef\uff0c\u4fe1\u606f:");
                s.append(e1);
                Logger.write(s.toString(), (byte) 2);
                Logger.close();
            }
        }
        else { this.closeStreams(); }
        // The fields are cleared even when a close threw, so no later call reuses a stream that
        // may be broken.
        input = null;
        output = null;
        connection = null;
        loggedIn = false;
        greeted = false;
        System.gc();
        return 0;
    }

    /**
     * Closes input, output and connection, each in its own try so that one failure still lets the
     * others close, then clears the fields and both session flags. Unlike quit it writes nothing,
     * which suits paths where writing failed or the server is mid-command. Always returns 0.
     */
    public final int closeStreams() {
        try {
            if (input != null) { input.close(); }
        }
        catch (Exception e) {
            Logger.open();
            StringBuffer s = new StringBuffer();
            s.append("disconn()\u65b9\u6cd5\u4e2d\uff0c\u5173\u95ed\u8f93\u5165\u6d41\u9519\u8bef\uff0c\u4fe1\u606f:");
            s.append(e);
            Logger.write(s.toString(), (byte) 2);
            Logger.close();
        }
        try {
            if (output != null) { output.close(); }
        }
        catch (Exception ex) {
            Logger.open();
            StringBuffer s = new StringBuffer();
            s.append("disconn()\u65b9\u6cd5\u4e2d\uff0c\u5173\u95ed\u8f93\u51fa\u6d41\u9519\u8bef\uff0c\u4fe1\u606f:");
            s.append(ex);
            Logger.write(s.toString(), (byte) 2);
            Logger.close();
        }
        try {
            if (connection != null) { ((Connection)connection).close(); }
        }
        catch (Exception e1) {
            Logger.open();
            StringBuffer s = new StringBuffer();
            s.append("disconn()\u65b9\u6cd5\u4e2d\uff0c\u5173\u95ed\u7f51\u7edc\u6570\u636e\u8fde\u63a5\u9519\u8bef\uff0c\u4fe1\u606f:");
            s.append(e1);
            Logger.write(s.toString(), (byte) 2);
            Logger.close();
        }
        input = null;
        output = null;
        connection = null;
        loggedIn = false;
        greeted = false;
        System.gc();
        return 0;
    }

    /**
     * POP login on the current connection, connecting first when no greeting was seen. s and
     * loader only receive status texts and are polled for cancel, info decides whether SET MAXSIZE
     * is sent, and status enables the progress texts. Returns 0 when logged in, -500 on cancel,
     * -501 on stop, -25 when USER is refused and -4 when PASS is refused or the session ends not
     * logged in. Otherwise it returns the code from connect or from a failed write.
     */
    public final int login(SyncScreen s, MailAccount info, AttachmentLoader loader, boolean status) {
        System.gc();
        try {
            int err = 0;
            if (!greeted) {
                if (status) {
                    if (s != null) {
                        s.message = AppResources.connectingText;
                        s.repaint();
                        s.serviceRepaints();
                    }
                    if (loader != null) {
                        loader.titleText = AppResources.connectingText;
                        loader.repaint();
                        loader.serviceRepaints();
                    }
                }
                if (s != null && s.cancelled) {
                    busy = false;
                    return -500;
                }
                if (loader != null && loader.cancelled) { return -500; }
                // A stopAccount value equal to this account's name or to "All" ends the call with
                // -501 and clears busy. A cancelled screen also clears busy; a cancelled loader
                // returns without doing so.
                if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                    busy = false;
                    return -501;
                }
                if (SyncLock.cancelLoad || SyncLock.cancelSave || SyncLock.cancelSetting) { return -500; }
                // connect runs in POP mode, since no send canvas is passed.
                err = this.connect(null, loader != null, null);
                if (s != null && s.cancelled) {
                    busy = false;
                    return -500;
                }
                if (loader != null && loader.cancelled) { return -500; }
                if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                    busy = false;
                    return -501;
                }
                if (SyncLock.cancelLoad || SyncLock.cancelSave || SyncLock.cancelSetting) { return -500; }
                if (err < 0) { return err; }
            }
            // A session that is already logged in is reused without sending anything.
            if (loggedIn) { return 0; }
            if (status) {
                if (s != null) {
                    s.message = AppResources.loginProgress;
                    s.repaint();
                    s.serviceRepaints();
                }
                if (loader != null) {
                    loader.titleText = AppResources.loginProgress;
                    loader.repaint();
                    loader.serviceRepaints();
                }
            }
            if (s != null && s.cancelled) {
                busy = false;
                return -500;
            }
            if (loader != null && loader.cancelled) { return -500; }
            if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                busy = false;
                return -501;
            }
            if (SyncLock.cancelLoad || SyncLock.cancelSave || SyncLock.cancelSetting) { return -500; }
            // USER carries the full email address from the account.
            StringBuffer s1 = new StringBuffer();
            s1.append("USER ");
            s1.append(user);
            String str = s1.toString();
            err = this.sendCommand(str);
            if (err < 0) { return err; }
            String reply = this.readLine();
            if (loader != null && loader.cancelled) { return -500; }
            if (SyncLock.cancelLoad || SyncLock.cancelSave || SyncLock.cancelSetting) { return -500; }
            // A refused USER is logged and gives -25 while the connection stays open and greeted
            // stays set.
            if (MailUtils.startsWithIgnoreCase(reply, this.errPrefix)) {
                Logger.open();
                StringBuffer s2 = new StringBuffer();
                s2.append(str);
                s2.append(",\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\uff1a");
                s2.append(reply);
                Logger.write(s2.toString(), (byte) 2);
                Logger.close();
                return -25;
            }
            if (MailUtils.startsWithIgnoreCase(reply, this.okPrefix)) {
                try {
                    // The USER reply is parsed for a server tag: the text between the first space
                    // and the first "-" must equal pushServerTag. E.g. "+OK TAG-V1.2 ready" gives
                    // startPos 3 and the word "TAG". Without any "-", substring throws and the
                    // empty catch skips the rest of this block. pushServer, the status flags and
                    // the saved record then stay as they were.
                    int startPos = reply.indexOf(" ");
                    if (reply.substring(startPos + 1, reply.indexOf("-")).equals(AppResources.pushServerTag)) {
                        AppResources.pushServer = true;
                    }
                    else { AppResources.pushServer = false; }
                    int vPos = reply.indexOf("-V");
                    int cPos = reply.indexOf(".");
                    int rPos = reply.indexOf(" ", startPos + 1);
                    if (rPos == -1) { rPos = reply.length(); }
                    // the version parts are only checked to be present
                    reply.substring(vPos + 2, cPos);
                    reply.substring(cPos, rPos);
                    // After a parsed reply the status flags are zeroed on this account and on
                    // MIDApp.currentAccount when it equals this account. The account is then saved
                    // again under "acc" plus its name.
                    account.setStatusFlags((byte)0);
                    if (MIDApp.currentAccount != null && MIDApp.currentAccount.equals(account)) {
                        MIDApp.currentAccount.setStatusFlags((byte)0);
                    }
                    DataTable da = new DataTable();
                    StringBuffer name = new StringBuffer();
                    name.append("acc");
                    name.append(account.getAccountName());
                    da.updateRecord(name.toString(), account, 1);
                }
                catch (Exception et) {
                }
                // The extra SET commands go only to a push server and only when a screen or loader
                // is attached. Exceptions inside are swallowed and login continues with PASS; only
                // a failed write returns its code.
                if ((s != null || loader != null) && AppResources.pushServer) {
                    if (s != null && s.cancelled) {
                        busy = false;
                        return -500;
                    }
                    if (loader != null && loader.cancelled) { return -500; }
                    if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                        busy = false;
                        return -501;
                    }
                    try {
                        if (info != null) {
                            int smax = 0;
                            // SET MAXSIZE is maxLines kilobytes, used when the backoff mode is 8
                            // or info's password starts with "-". E.g. maxLines 20 sends "SET
                            // MAXSIZE 20480", while a result of 0 sends nothing. The replies to
                            // all SET commands are read and ignored.
                            if (account.getBackoffMode() == 8) { smax = account.getMaxLines() * 1024; }
                            else if (info.getPassword().startsWith("-")) { smax = account.getMaxLines() * 1024; }
                            if (loader != null && loader.cancelled) { return -500; }
                            if (smax != 0) {
                                StringBuffer s3 = new StringBuffer();
                                s3.append("SET MAXSIZE ");
                                s3.append(smax);
                                err = this.sendCommand(s3.toString());
                                if (err < 0) { return err; }
                                this.readLine();
                            }
                            if (loader != null && loader.cancelled) { return -500; }
                        }
                        err = this.sendCommand("SET COLOR 4");
                        if (err < 0) { return err; }
                        this.readLine();
                        if (s != null && s.cancelled) {
                            busy = false;
                            return -500;
                        }
                        if (loader != null && loader.cancelled) { return -500; }
                        if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                            busy = false;
                            return -501;
                        }
                        err = this.sendCommand("SET filter new");
                        if (err < 0) { return err; }
                        this.readLine();
                        if (s != null && s.cancelled) {
                            busy = false;
                            return -500;
                        }
                        if (loader != null && loader.cancelled) { return -500; }
                        if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                            busy = false;
                            return -501;
                        }
                    }
                    catch (Exception etc) {
                    }
                }
                // loginAttempted is raised before PASS, whatever its outcome.
                AppResources.loginAttempted = true;
                StringBuffer s4 = new StringBuffer();
                s4.append("PASS ");
                s4.append(password);
                err = this.sendCommand(s4.toString());
                if (err < 0) { return err; }
                reply = this.readLine();
                // A refused PASS ends the session with quit and gives -4. A reply that is neither
                // "-ERR" nor "+OK" leaves loggedIn false, so the final check also quits with -4.
                if (MailUtils.startsWithIgnoreCase(reply, this.errPrefix)) {
                    Logger.open();
                    StringBuffer s5 = new StringBuffer();
                    s5.append("PASS");
                    s5.append(",\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\uff1a");
                    s5.append(reply);
                    Logger.write(s5.toString(), (byte) 2);
                    Logger.close();
                    this.quit();
                    return -4;
                }
                if (MailUtils.startsWithIgnoreCase(reply, this.okPrefix)) {
                    loggedIn = true;
                    // SET DEVICE goes out once, because deviceMode is reset to 0 before the write
                    // result is checked.
                    if (deviceMode == 1) {
                        StringBuffer s6 = new StringBuffer();
                        s6.append("SET DEVICE ");
                        s6.append(AppResources.deviceVendor);
                        s6.append("-");
                        s6.append(AppResources.deviceModel);
                        err = this.sendCommand(s6.toString());
                        deviceMode = 0;
                        if (err < 0) { return err; }
                        this.readLine();
                    }
                    // An account not marked send-enabled is switched on with "set account enable".
                    // The reply is read but not checked.
                    if (!account.isSendEnabled()) {
                        this.sendCommand("set account enable");
                        this.readLine();
                    }
                }
            }
            if (status) {
                if (s != null) {
                    s.message = AppResources.loginOkText;
                    s.repaint();
                    s.serviceRepaints();
                }
                if (loader != null) {
                    loader.titleText = AppResources.loginOkText;
                    loader.repaint();
                    loader.serviceRepaints();
                }
            }
            if (s != null && s.cancelled) {
                busy = false;
                return -500;
            }
            if (loader != null && loader.cancelled) { return -500; }
            if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                busy = false;
                return -501;
            }
            if (SyncLock.cancelLoad || SyncLock.cancelSave || SyncLock.cancelSetting) { return -500; }
            // PROF with the upper-cased charset, e.g. "PROF UTF-8", is sent only for a screen or
            // info caller. Its reply is read and the comparison result is dropped.
            if ((s != null || info != null) && loggedIn) {
                StringBuffer s7 = new StringBuffer();
                s7.append("PROF ");
                s7.append(charset.toUpperCase());
                err = this.sendCommand(s7.toString());
                if (err < 0) { return err; }
                MailUtils.equalsIgnoreCase(this.readLine(), this.okPrefix);
            }
        }
        catch (Exception eee) {
        }
        // An exception in the body lands in the empty catch above, so the result is decided here.
        // The cancel and stop checks come first; then loggedIn gives 0, and otherwise quit runs
        // and -4 is returned.
        if (s != null && s.cancelled) {
            busy = false;
            return -500;
        }
        if (loader != null && loader.cancelled) { return -500; }
        if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
            busy = false;
            return -501;
        }
        if (SyncLock.cancelLoad || SyncLock.cancelSave || SyncLock.cancelSetting) { return -500; }
        if (loggedIn) { return 0; }
        this.quit();
        return -4;
    }

    /**
     * Fetches all new messages of the POP account. The result always holds "mail", a Vector of the
     * stored Account objects. Normally it also holds statusKey with the number fetched or a
     * negative code: -500 cancel, -501 stop, -5 storage low, -8 STAT refused, or a login or write
     * error. The finally always clears busy, resets stopAccount to "No" and ends the session.
     */
    public final Hashtable fetchMail(SyncScreen s) {
        Hashtable res = new Hashtable();
        Vector v = new Vector();
        // "mail" is stored first, so every return carries the Vector, including a cancel before
        // the lock.
        res.put("mail", v);
        if (s != null && s.cancelled) {
            res.put(AppResources.statusKey, new Integer(-500));
            busy = false;
            return res;
        }
        if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
            res.put(AppResources.statusKey, new Integer(-501));
            busy = false;
            return res;
        }
        // The static lock runs fetches of all instances one at a time. The checks above return
        // without waiting for it when the user has already cancelled.
        synchronized (lock) {
            try {
                if (s != null && s.cancelled) {
                    res.put(AppResources.statusKey, new Integer(-500));
                    return res;
                }
                if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                    res.put(AppResources.statusKey, new Integer(-501));
                    return res;
                }
                // busy stays raised until the finally block clears it.
                busy = true;
                int err = 0;
                // Login happens only when needed. Its error code becomes the status, and the
                // finally still ends the session.
                if (!loggedIn && (err = this.login(s, null, null, true)) < 0) {
                    res.put(AppResources.statusKey, new Integer(err));
                    return res;
                }
                // From here s is used without a null check, so a caller must pass a screen.
                s.message = AppResources.receivingMailsText;
                s.repaint();
                if (s != null && s.cancelled) {
                    res.put(AppResources.statusKey, new Integer(-500));
                    return res;
                }
                if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                    res.put(AppResources.statusKey, new Integer(-501));
                    return res;
                }
                DataTable da = new DataTable();
                int num;
                err = this.sendCommand("STAT");
                if (err >= 0) {
                    String str = this.readLine();
                    if (!MailUtils.startsWithIgnoreCase(str, this.okPrefix)) {
                        Logger.open();
                        StringBuffer s2 = new StringBuffer();
                        s2.append("STAT\uff0c\u8fd4\u56de\u4fe1\u606f\u5982\u4e0b\uff1a");
                        s2.append(str);
                        Logger.write(s2.toString(), (byte) 2);
                        Logger.close();
                        num = -8;
                    }
                    else {
                        // Element 0 of MailUtils.splitAfterFirstSpace is parsed as the message
                        // count. A non-numeric value throws into the outer catch, which stores no
                        // status, so the finally treats the result as -13 and quits.
                        int count = Integer.parseInt(MailUtils.splitAfterFirstSpace(str)[0]);
                        if (s != null && s.cancelled) {
                            this.quit();
                            busy = false;
                            num = -500;
                        }
                        else {
                            num = count;
                        }
                    }
                }
                else {
                    // A failed STAT write gives its code, -3 or -66, as the status.
                    num = err;
                }
                if (num < 0) {
                    res.put(AppResources.statusKey, new Integer(num));
                    return res;
                }
                int fetched = 0;
                StringBuffer s2 = new StringBuffer();
                s2.append(AppResources.youHaveText);
                s2.append(num);
                s2.append(AppResources.newMailsSuffix);
                String statMsg = s2.toString();
                s.message = statMsg;
                s.repaint();
                if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                    res.put(AppResources.statusKey, new Integer(-501));
                    return res;
                }
                // UIDs whose drop on the server failed earlier. A message whose UID is listed is
                // not downloaded again, only dropped.
                Vector vec = da.getReceivedUidls(account.getAccountName());
                // Messages are fetched only while the account is below maxAccountMails and the
                // total is below maxTotalMails. Otherwise a notice is shown through
                // SelectionCanvas, its pending flag keeps the notice from repeating, and the count
                // stays 0.
                if (account.getMaxPages() < AppResources.maxAccountMails && MIDApp.settings.getTotalMailCount() < AppResources.maxTotalMails) {
                    for (int i1 = 1; i1 <= num; i1++) {
                        if (s != null && s.cancelled) {
                            res.put(AppResources.statusKey, new Integer(-500));
                            return res;
                        }
                        if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                            res.put(AppResources.statusKey, new Integer(-501));
                            return res;
                        }
                        // Storage is checked before each message. No free space, or under 51200
                        // bytes available in DataTable, stops the fetch with -5.
                        if (!FileTool.hasFreeSpace()) {
                            res.put(AppResources.statusKey, new Integer(-5));
                            return res;
                        }
                        if (da.getAvailableSize() < 51200) {
                            res.put(AppResources.statusKey, new Integer(-5));
                            return res;
                        }
                        int status;
                        if (s != null && s.cancelled) {
                            this.quit();
                            busy = false;
                            status = -500;
                        }
                        else {
                            // "UIDL n" is sent and the reply must start with "+OK". A failed
                            // write, a refused reply (-29, logged) or an empty UID (-1) skips this
                            // number, and the loop goes on with the next.
                            err = this.sendCommand(new StringBuffer().append("UIDL ").append(i1).toString());
                            if (err < 0) { status = err; }
                            else {
                                String uidlLine = this.readLine();
                                if (!MailUtils.startsWithIgnoreCase(uidlLine, this.okPrefix)) {
                                    Logger.open();
                                    StringBuffer s5 = new StringBuffer();
                                    s5.append("UIDL ");
                                    s5.append(i1);
                                    s5.append(",\u8fd4\u56de\u4fe1\u606f\u5982\u4e0b\uff1a");
                                    s5.append(uidlLine);
                                    Logger.write(s5.toString(), (byte) 2);
                                    Logger.close();
                                    status = -29;
                                }
                                else {
                                    currentUid = null;
                                    // Element 1 of the split reply, trimmed, is the UID.
                                    if (MailUtils.splitAfterFirstSpace(uidlLine) != null) { currentUid = MailUtils.trimToEmpty(MailUtils.splitAfterFirstSpace(uidlLine)[1]); }
                                    status = (currentUid != null && !currentUid.equals("")) ? 1 : -1;
                                }
                            }
                        }
                        if (s != null && s.cancelled) {
                            res.put(AppResources.statusKey, new Integer(-500));
                            return res;
                        }
                        if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                            res.put(AppResources.statusKey, new Integer(-501));
                            return res;
                        }
                        if (status < 0) {
                            if (status == -500) { return res; }
                            continue;
                        }
                        String uid = currentUid;
                        // For a UID seen before, only "disc uid" is sent. On "+OK" the UID is
                        // removed from the stored list so the drop is not retried.
                        if (vec != null && vec.size() > 0 && vec.indexOf(uid) != -1) {
                            // already received earlier: only tell the server to drop it
                            this.sendCommand(new StringBuffer().append("disc ").append(uid).toString());
                            int pos = vec.indexOf(uid);
                            String discr = this.readLine();
                            if (MailUtils.startsWithIgnoreCase(discr, this.okPrefix)) {
                                vec.removeElementAt(pos);
                                da.saveReceivedUidls(account.getAccountName(), vec);
                            }
                            continue;
                        }
                        StringBuffer s3 = new StringBuffer();
                        s3.append(statMsg);
                        s3.append("\r\n");
                        s3.append(AppResources.receivingPrefix);
                        s3.append(i1);
                        s3.append(AppResources.numMailsText);
                        s.message = s3.toString();
                        s.repaint();
                        // The progress line shows the number of the message being fetched.
                        Hashtable pr = this.retrieveMail(uid, s);
                        Object o = pr.get(AppResources.statusKey);
                        if (o == null) { continue; }
                        int st = ((Integer)o).intValue();
                        // Codes -500, -501, -5 and -47 end the whole fetch with that status. -502,
                        // which retrieveMail returns at a storage limit, leaves the loop so the
                        // summary is still shown. Any other negative code skips this message.
                        if (st < 0) {
                            if (st == -500 || st == -501 || st == -5 || st == -47) {
                                res.put(AppResources.statusKey, new Integer(st));
                                return res;
                            }
                            if (st == -502) { break; }
                            continue;
                        }
                        fetched++;
                        v.addElement(pr.get("mail"));
                        // When retrieval lost the login, login runs again without status texts.
                        // Status 200 is the exception: retrieveMail has then already sent disc and
                        // ended the session itself.
                        if (!loggedIn && st != 200 && (st = this.login(s, null, null, false)) < 0) {
                            res.put(AppResources.statusKey, new Integer(st));
                            return res;
                        }
                        // On a push server a stored message is dropped with "disc uid". When that
                        // write fails, the UID is saved for a later retry and the fetch ends with
                        // the write code. A reply other than "+OK" only saves the UID.
                        if (st != 200 && AppResources.pushServer) {
                            err = this.sendCommand(new StringBuffer().append("disc ").append(uid).toString());
                            if (err < 0) {
                                if (vec == null) { vec = new Vector(1); }
                                vec.addElement(uid);
                                da.saveReceivedUidls(account.getAccountName(), vec);
                                res.put(AppResources.statusKey, new Integer(err));
                                return res;
                            }
                            String discr = this.readLine();
                            if (!MailUtils.startsWithIgnoreCase(discr, this.okPrefix)) {
                                if (vec == null) { vec = new Vector(1); }
                                vec.addElement(uid);
                                da.saveReceivedUidls(account.getAccountName(), vec);
                            }
                        }
                        // When this account is on screen, the view is rebuilt so the new mail
                        // shows. That applies to a MailListCanvas of category 1 or above 6 that is
                        // not read-only, and to the folder list.
                        if (MIDApp.currentAccount != null && account.getAccountName().equals(MIDApp.currentAccount.getAccountName())) {
                            Displayable sc = MIDApp.getCurrentDisplayable();
                            if (sc instanceof MailListCanvas) {
                                int catg = ((MailListCanvas)sc).category;
                                if ((catg == 1 || catg > 6) && !((MailListCanvas)sc).readOnly) { MIDApp.instance.showScreen(new MailListCanvas(catg, false)); }
                            }
                            else if (sc instanceof FolderListScreen) { MIDApp.instance.showScreen(new FolderListScreen()); }
                        }
                    }
                }
                else if (account.getMaxPages() >= AppResources.maxAccountMails) {
                    if (!SelectionCanvas.isPending()) {
                        SelectionCanvas.setPending(true);
                        if (account.getDisplayName() == null || account.getDisplayName().trim().equals("")) {
                            StringBuffer s3 = new StringBuffer();
                            s3.append(account.getEmailAddress());
                            s3.append(AppResources.accountFullSuffix);
                            SelectionCanvas.showMessage(s3.toString());
                        }
                        else {
                            StringBuffer s4 = new StringBuffer();
                            s4.append(account.getDisplayName());
                            s4.append(AppResources.accountFullSuffix);
                            SelectionCanvas.showMessage(s4.toString());
                        }
                    }
                }
                else if (MIDApp.settings.getTotalMailCount() >= AppResources.maxTotalMails && !SelectionCanvas.isPending()) {
                    // Same one-time notice, for a full total store.
                    SelectionCanvas.setPending(true);
                    SelectionCanvas.showMessage(AppResources.storageFullText);
                }
                // "@" in the template becomes the count, and a count of 1 also turns "mails" into
                // "mail".
                this.currentUid = null;
                s.message = MailUtils.replaceAllOccurrences(AppResources.mailsReceivedText, "@", Integer.toString(fetched));
                s.message = fetched == 1 ? MailUtils.replaceAllOccurrences(s.message, "mails", "mail") : s.message;
                s.repaint();
                // exitAllowed lets the user leave the screen once the summary is shown.
                s.exitAllowed = true;
                if (s != null && s.cancelled) {
                    res.put(AppResources.statusKey, new Integer(-500));
                    return res;
                }
                if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                    res.put(AppResources.statusKey, new Integer(-501));
                    return res;
                }
                res.put(AppResources.statusKey, new Integer(fetched));
            }
            catch (Exception err3) {
                Logger.open();
                StringBuffer s8 = new StringBuffer();
                s8.append("\u6536\u53d6\u90ae\u4ef6\u9519\u8bef\uff0c\u4fe1\u606f\u5982\u4e0b\uff1a");
                s8.append(err3);
                Logger.write(s8.toString(), (byte) 2);
                Logger.close();
            }
            finally {
                // stopAccount is reset to "No" however the fetch ended. Status -3 means the output
                // stream is missing or failed, so only the streams are closed. Any other status,
                // or none (taken as -13), ends the session with quit.
                busy = false;
                SyncLock.stopAccount = "No";
                Object o = res.get(AppResources.statusKey);
                int st = -13;
                if (o != null) { st = ((Integer)o).intValue(); }
                if (st != -3) { this.quit(); }
                else { this.closeStreams(); }
            }
            return res;
        }
    }

    /**
     * Downloads and stores one message by UID with "ERET uid 0 txt 0 size ", where size is
     * downloadSize times 1024 (10 gives 10240). The reply goes through parseMessage and the mail
     * is filed by move rules. Storage limits are checked, its header is prepended to the saved
     * list, and body and attachment list files are written. The result holds 1 when saved, 200
     * when saved then dropped with the session ended, -502 at a limit, -19 when ERET is refused,
     * -1 on failure, or a cancel, stop, login or write code.
     */
    private Hashtable retrieveMail(String uidl, SyncScreen s) {
        Hashtable v = new Hashtable();
        System.gc();
        int err = 0;
        // Login is repeated first when an earlier step ended the session.
        if (!loggedIn && (err = this.login(s, null, null, false)) < 0) {
            v.put(AppResources.statusKey, new Integer(err));
            return v;
        }
        if (s != null && s.cancelled) {
            v.put(AppResources.statusKey, new Integer(-500));
            return v;
        }
        if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
            v.put(AppResources.statusKey, new Integer(-501));
            return v;
        }
        int vl = 1024;
        vl = account.getDownloadSize() * vl;
        StringBuffer s2 = new StringBuffer();
        s2.append("ERET ");
        s2.append(uidl);
        s2.append(" 0 txt 0 ");
        s2.append(vl);
        s2.append(" ");
        err = this.sendCommand(s2.toString());
        if (err < 0) {
            v.put(AppResources.statusKey, new Integer(err));
            return v;
        }
        if (s != null && s.cancelled) {
            v.put(AppResources.statusKey, new Integer(-500));
            return v;
        }
        if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
            v.put(AppResources.statusKey, new Integer(-501));
            return v;
        }
        String reply = this.readLine();
        // One empty line before the status line is tolerated.
        if (reply.trim().equals("")) { reply = this.readLine(); }
        if (!MailUtils.startsWithIgnoreCase(reply, this.okPrefix)) {
            Logger.open();
            StringBuffer s3 = new StringBuffer();
            s3.append("ERET ");
            s3.append(uidl);
            s3.append("\u56de\u590d\u9519\u8bef\uff0c\u56de\u590d\u5982\u4e0b\uff1a");
            s3.append(reply);
            Logger.write(s3.toString(), (byte) 2);
            Logger.close();
            v.put(AppResources.statusKey, new Integer(-19));
            return v;
        }
        try {
            if (s != null && s.cancelled) {
                v.put(AppResources.statusKey, new Integer(-500));
                return v;
            }
            if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                v.put(AppResources.statusKey, new Integer(-501));
                return v;
            }
            // The second space-separated field is taken, e.g. "2048" from "+OK 2048 ...". It is
            // parsed, and a parse failure is ignored.
            int i = reply.indexOf(" ");
            int i2 = reply.indexOf(" ", i + 1);
            String sizeStr = "";
            if (i > 0 && i2 > 0) { sizeStr = reply.substring(i + 1, i2); }
            try {
                Integer.parseInt(MailUtils.trimToEmpty(sizeStr));
            }
            catch (Exception ex) {
            }
        }
        catch (Exception err2) {
            Logger.open();
            StringBuffer s4 = new StringBuffer();
            s4.append("\u89e3\u6790ERET\u6307\u4ee4\u9519\u8bef\uff0c\u9519\u8bef\u5982\u4e0b\uff1a");
            s4.append(err2);
            Logger.write(s4.toString(), (byte) 2);
            Logger.close();
        }
        if (s != null && s.cancelled) {
            v.put(AppResources.statusKey, new Integer(-500));
            return v;
        }
        // parseMessage returns null on cancel or error. The checks below then give -500, -501 or
        // -1.
        Account mail = this.parseMessage(uidl, s);
        if (s != null && s.cancelled) {
            v.put(AppResources.statusKey, new Integer(-500));
            return v;
        }
        if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
            v.put(AppResources.statusKey, new Integer(-501));
            return v;
        }
        if (mail == null) {
            v.put(AppResources.statusKey, new Integer(-1));
            return v;
        }
        try {
            boolean saved;
            // mailLock covers filing, the limit checks and the file writes, so two saves never
            // interleave. ruleLock is held only while the move conditions are read.
            synchronized (SyncLock.mailLock) {
                DataTable da = new DataTable();
                MailFolderInfo[] folderArray = null;
                MailFolderInfo folder = null;
                synchronized (SyncLock.ruleLock) {
                    folderArray = da.getMoveConditions(account.getAccountName());
                }
                // Each rule picks a field by priority: 0 sender, 1 To, 2 Cc, 3 subject. With
                // statusBits 0 the rule matches when that field contains the rule's label, and the
                // first match wins.
                if (folderArray != null && folderArray.length > 0) {
                    for (int i = 0; i < folderArray.length; i++) {
                        boolean iclude = false;
                        String tmp = null;
                        switch (folderArray[i].getPriority()) {
                            case 0:
                                tmp = mail.getSender();
                                break;
                            case 1:
                                tmp = mail.getRecipients();
                                break;
                            case 2:
                                tmp = mail.getCcList();
                                break;
                            case 3:
                                tmp = mail.getSubject();
                                break;
                            default:
                                break;
                        }
                        switch (folderArray[i].getStatusBits()) {
                            case 0:
                                if (tmp != null && !tmp.trim().equals("") && tmp.indexOf(folderArray[i].getLabel()) > -1) { iclude = true; }
                                break;
                            default:
                                break;
                        }
                        if (iclude) {
                            folder = folderArray[i];
                            break;
                        }
                    }
                }
                // setVisible receives the rule's primaryId plus 6, e.g. primaryId 2 gives 8. That
                // offset of 6 is the one the counter update below uses when comparing with
                // groups[m].getId() + 6.
                if (folder != null) { mail.setVisible(folder.getPrimaryId() + 6); }
                if (s != null && s.cancelled) {
                    v.put(AppResources.statusKey, new Integer(-500));
                    return v;
                }
                if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                    v.put(AppResources.statusKey, new Integer(-501));
                    return v;
                }
                // countLock makes the limit check and the counter update one step. The on-screen
                // account's maxPages is copied first, since that copy may have grown.
                synchronized (SyncLock.countLock) {
                    if (MIDApp.currentAccount != null && account.getAccountName().equals(MIDApp.currentAccount.getAccountName())) { account.setMaxPages(MIDApp.currentAccount.getMaxPages()); }
                    // A reached limit gives -502 and a one-time notice, and fetchMail then stops
                    // fetching.
                    if (MIDApp.settings.getTotalMailCount() >= AppResources.maxTotalMails) {
                        if (!SelectionCanvas.isPending()) {
                            SelectionCanvas.setPending(true);
                            SelectionCanvas.showMessage(AppResources.storageFullText);
                        }
                        v.put(AppResources.statusKey, new Integer(-502));
                        return v;
                    }
                    if (account.getMaxPages() >= AppResources.maxAccountMails) {
                        if (!SelectionCanvas.isPending()) {
                            SelectionCanvas.setPending(true);
                            if (account.getDisplayName() == null || account.getDisplayName().trim().equals("")) {
                                StringBuffer s5 = new StringBuffer();
                                s5.append(account.getEmailAddress());
                                s5.append(AppResources.accountFullSuffix);
                                SelectionCanvas.showMessage(s5.toString());
                            }
                            else {
                                StringBuffer s6 = new StringBuffer();
                                s6.append(account.getDisplayName());
                                s6.append(AppResources.accountFullSuffix);
                                SelectionCanvas.showMessage(s6.toString());
                            }
                        }
                        v.put(AppResources.statusKey, new Integer(-502));
                        return v;
                    }
                    // The header list is newest first. The new header goes to index 0 with an id
                    // one above the current first entry, e.g. existing ids 7, 6, 5 give 8; an
                    // empty list starts at 1.
                    MailItem headers[] = null;
                    MailItem headers2[] = null;
                    headers = da.getHeaders(account.getAccountName());
                    if (headers != null && headers.length > 0) {
                        headers2 = new MailItem[headers.length + 1];
                        System.arraycopy(headers, 0, headers2, 1, headers.length);
                        mail.setHeaderId(headers[0].getId() + 1);
                    }
                    else {
                        headers2 = new MailItem[1];
                        mail.setHeaderId(1);
                    }
                    headers2[0] = mail.toHeader();
                    saved = da.saveHeaders(account.getAccountName(), headers2);
                    // The in-memory entries and counters are updated only when the save succeeded
                    // and this account is on screen. Folder 1 raises inboxCount and
                    // inboxUnreadCount. A user folder marks its group through setCount(1) and
                    // setSecondaryId(1).
                    if (saved && MIDApp.currentAccount != null && MIDApp.currentAccount.getAccountName().equals(account.getAccountName())) {
                        MIDApp.clearItems();
                        MIDApp.entries = headers2;
                        MIDApp.currentAccount.setMaxPages(MIDApp.currentAccount.getMaxPages() + 1);
                        account.setMaxPages(MIDApp.currentAccount.getMaxPages());
                        if (mail.getFolderId() == 1) {
                            MIDApp.inboxCount++;
                            MIDApp.inboxUnreadCount++;
                        }
                        else if (MIDApp.groups != null && MIDApp.groups.length > 0) {
                            for (int m = 0; m < MIDApp.groups.length; m++) {
                                if (mail.getFolderId() == MIDApp.groups[m].getId() + 6) {
                                    MIDApp.groups[m].addTotal(1);
                                    MIDApp.groups[m].addReady(1);
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        // Reached when the save failed or the account is not on screen, and only
                        // this account's counter grows. The total count below grows in both cases.
                        account.setMaxPages(account.getMaxPages() + 1);
                    }
                    MIDApp.settings.setTotalMailCount(MIDApp.settings.getTotalMailCount() + 1);
                }
                if (saved) {
                    // The body path is the folder path plus "Acc", the account id, "/Mail", the
                    // mail id and "/mail.bdy". E.g. account 2 and mail 15 end in
                    // "Acc2/Mail15/mail.bdy". The attachment list is written to "E0.bdy" beside
                    // it.
                    String path = new StringBuffer().append(mail.getFolderPath()).append("Acc").append(mail.getAccountId())
                            .append("/").append("Mail").append(mail.getMailId()).append("/mail.bdy").toString();
                    FileTool tb = new FileTool();
                    if (tb.open(path, 3)) {
                        tb.write(MailCodec.writeFolder(mail));
                    }
                    tb.close();
                    if (mail.hasAttachments()) {
                        String path2 = new StringBuffer().append(mail.getFolderPath()).append("Acc").append(mail.getAccountId())
                                .append("/").append("Mail").append(mail.getMailId()).append("/E0.bdy").toString();
                        FileTool tb2 = new FileTool();
                        if (tb2.open(path2, 3)) {
                            tb2.write(MailCodec.writeDirectoryItems(mail.getAttachments()));
                        }
                        tb2.close();
                    }
                }
            }
            if (saved) {
                v.put(AppResources.statusKey, new Integer(1));
                // needsDisconnect is left by the last readLength. When it is set, "disc uid" is
                // sent without reading a reply and the session ends; status 200 stops fetchMail
                // from logging in again or sending its own disc.
                if (needsDisconnect == 1) {
                    try {
                        needsDisconnect = 0;
                        err = this.sendCommand(new StringBuffer().append("disc ").append(uidl).toString());
                        v.put(AppResources.statusKey, new Integer(200));
                        if (err == -3) { this.closeStreams(); }
                        else { this.quit(); }
                    }
                    catch (Exception eee) {
                    }
                }
                v.put("mail", mail);
                return v;
            }
            // Reached only when saveHeaders failed.
            v.put(AppResources.statusKey, new Integer(-1));
            return v;
        }
        catch (Exception ee) {
            Logger.open();
            StringBuffer s7 = new StringBuffer();
            s7.append("\u6536\u53d6\u67d0\u5c01\u90ae\u4ef6\u8fc7\u7a0b\u4e2d\uff0c\u89e3\u6790MIME\u6b63\u786e\uff0c\u4fdd\u5b58\u90ae\u4ef6\u6570\u636e\u64cd\u4f5c\u9519\u8bef\uff0c\u4fe1\u606f\u5982\u4e0b\uff1a");
            s7.append(ee);
            Logger.write(s7.toString(), (byte) 2);
            Logger.close();
            v.put(AppResources.statusKey, new Integer(-1));
            return v;
        }
    }

    /**
     * Reads the header block of an ERET response into a new Account, then the body through
     * readBody. b keeps the last header name, so a continuation line with a leading space is added
     * to that header's value. Returns the mail, including a partial one when the response ends
     * inside the headers, or null on cancel or exception.
     */
    private Account parseMessage(String uidl, SyncScreen s) {
        Account mail = new Account();
        String b = "";
        String ss = "";
        String tag = "";
        try {
            // The message id is the UID. Port 1, setVisible 1 and mode 0 are set before any header
            // is read.
            mail.setAccountName(account.getAccountName());
            mail.setMessageId(uidl);
            mail.setPort(1);
            mail.setVisible(1);
            mail.setMode((byte)0);
            while (true) {
                if (s != null && s.cancelled) { return null; }
                String so = this.readLine();
                // "\r\n" and "IO" here are readLine's error values, not data, since readLine strips
                // CR LF.
                if (so.equals(".\n") || so.equals(".") || so.equals("\r\n") || so.equals("IO")) { return mail; }
                // A blank line ends the headers and leads to the body.
                if (so.equals("\n") || so.equals("")) { break; }
                String str;
                int c;
                // A header line is split at the first colon, and a line without a colon is
                // skipped. "Subject:" alone gives an empty value.
                if (!so.startsWith(" ") && !so.startsWith("  ")) {
                    c = 0;
                    int a = so.indexOf(":");
                    if (a < 0) { continue; }
                    b = so.substring(0, a);
                    if (a == so.length() - 1) { str = ""; }
                    else { str = MailUtils.trimToEmpty(so.substring(a + 1, so.length())); }
                }
                else {
                    // For a continuation the leading space is dropped and c is set to 1, so the
                    // handlers below append to the stored value. E.g. " world" after "Subject:
                    // Hello" gives "Helloworld" before decoding again.
                    str = so.substring(1, so.length());
                    c = 1;
                }
                if (MailUtils.equalsIgnoreCase(b, "Date")) {
                    str = MailUtils.trimToEmpty(str);
                    mail.setDate(MailUtils.normalizeDate(str));
                }
                if (MailUtils.equalsIgnoreCase(b, "From")) {
                    if (c != 0) {
                        StringBuffer s2 = new StringBuffer();
                        s2.append(mail.getSender());
                        s2.append(str);
                        str = s2.toString();
                    }
                    mail.setSender(MailUtils.decodeMimeWords(str));
                }
                if (MailUtils.equalsIgnoreCase(b, "To")) {
                    if (c != 0) {
                        StringBuffer s3 = new StringBuffer();
                        s3.append(mail.getRecipients());
                        s3.append(str);
                        str = s3.toString();
                    }
                    mail.setRecipients(MailUtils.decodeMimeWords(str));
                }
                if (MailUtils.equalsIgnoreCase(b, "Cc")) {
                    if (c != 0) {
                        StringBuffer s4 = new StringBuffer();
                        s4.append(mail.getCcList());
                        s4.append(str);
                        str = s4.toString();
                    }
                    mail.setCcList(MailUtils.decodeMimeWords(str));
                }
                if (MailUtils.equalsIgnoreCase(b, "Subject")) {
                    if (c != 0) {
                        StringBuffer s5 = new StringBuffer();
                        s5.append(mail.getSubject());
                        s5.append(str);
                        str = s5.toString();
                    }
                    String subject = MailUtils.decodeMimeWords(str);
                    // Subjects are cut to 512 characters.
                    if (subject.length() > 512) { subject = subject.substring(0, 512); }
                    mail.setSubject(subject);
                }
                if (MailUtils.equalsIgnoreCase(b, "Disposition-Notification-To")) {
                    if (c != 0) {
                        StringBuffer s6 = new StringBuffer();
                        s6.append(mail.getReceiptTo());
                        s6.append(str);
                        str = s6.toString();
                    }
                    mail.setReceiptTo(MailUtils.decodeMimeWords(str));
                }
                if (MailUtils.equalsIgnoreCase(b, "Content-Type")) {
                    // Content-Type keeps the whole raw line, not just the value, and appends
                    // continuations. A multipart type sets tag to its boundary, which later
                    // chooses readBody mode 1 over 4.
                    if (c != 0) {
                        StringBuffer s7 = new StringBuffer();
                        s7.append(ss);
                        s7.append(str);
                        ss = s7.toString();
                    }
                    else { ss = so; }
                    if (ss.toUpperCase().indexOf("multipart".toUpperCase()) >= 0) { tag = MailUtils.extractAttribute(ss, "boundary"); }
                }
                if (b.equals(contentTransferEncodingHeader)) {
                    MailUtils.extractTrimmedValue(so, contentTransferEncodingHeader);
                }
            }
            // Without a Date header the current time is used.
            if (mail.getDate() == null || mail.getDate().equals("")) {
                mail.setDate(MailUtils.parseDateToMillis(MailUtils.currentRfc822Date()));
            }
            MailUtils.fixStoragePath();
            mail.setFolder(AppResources.defaultDirPath);
            // ConfigState drives readBody. Mode 1 walks parts separated by tag; mode 4 reads one
            // body.
            ConfigState ms = new ConfigState();
            ms.setTag(tag);
            if (!tag.equals("")) { ms.setMode(1); }
            else { ms.setMode(4); }
            if (s != null && s.cancelled) { return null; }
            int rc = this.readBody(mail, ms, s);
            // A cancelled body read gives null; any other outcome returns the mail with what was
            // read.
            if (rc == -500) { return null; }
            return mail;
        }
        catch (Exception err) {
            Logger.open();
            StringBuffer s2 = new StringBuffer();
            s2.append("\u89e3\u6790MIME\u5230mail\u65f6\u9519\u8bef\uff0c\u9519\u8bef\u5982\u4e0b\uff1a");
            s2.append(err);
            Logger.write(s2.toString(), (byte) 2);
            Logger.close();
            return null;
        }
    }

    /**
     * Parses an attachment-list response from buffered text rather than from the stream.
     * readLength reads it into rawBody and ByteUtil.decodeRange turns it into pendingText. The
     * top-level headers give the boundary, and each part header becomes a MailAccount appended to
     * the mail's attachments. Parsing stops at "." or at the closing boundary.
     */
    private Account readMailMessage() {
        Account mail = new Account();
        String str = "";
        String fname;
        String ss = "";
        String tag = "";
        int c;
        new AttachmentLoader();
        int length = this.readLength("mail");
        byte[] bc = ByteUtil.decodeRange(this.rawBody, 0, length);
        this.rawBody = null;
        // A String built without a charset uses the platform default encoding.
        this.pendingText = new String(bc, 0, bc.length);
        while (true) {
            String so = this.nextBufferedLine();
            // nextBufferedLine also returns "." once the text is used up, so this check ends the
            // headers either way.
            if (so.equals(".")) { return mail; }
            if (so == null || so.equals("")) { break; }
            if (!so.startsWith(" ") && !so.startsWith("  ")) {
                c = 0;
                int a = so.indexOf(":");
                if (a < 0) { continue; }
                str = so.substring(0, a);
                if (a == so.length() - 1) { fname = ""; }
                else { fname = MailUtils.trimToEmpty(so.substring(a + 1, so.length())); }
            }
            else {
                fname = so.substring(1, so.length());
                c = 1;
            }
            if (MailUtils.equalsIgnoreCase(str, "Content-Type")) {
                if (c != 0) {
                    StringBuffer s1 = new StringBuffer();
                    s1.append(ss);
                    s1.append(fname);
                    ss = s1.toString();
                }
                else { ss = so; }
                tag = MailUtils.extractAttribute(ss, "boundary");
            }
        }
        // Without a boundary there are no parts, and the mail comes back with no attachments.
        if (!tag.equals("")) {
            new ByteArrayOutputStream();
            MailAccount c1 = null;
            String so2;
            while (!(so2 = this.nextBufferedLine()).equals(".") && !so2.equals(new StringBuffer().append("--").append(tag).append("--").toString())) {
                // A blank line closes the part in progress and appends it. A blank line while no
                // part is open starts an empty one with address "png".
                if (so2.equals("")) {
                    if (c1 != null) {
                        MailAccount tms[] = null;
                        if (mail.getAttachments() != null && mail.getAttachments().length > 0) {
                            tms = new MailAccount[mail.getAttachments().length + 1];
                            System.arraycopy(mail.getAttachments(), 0, tms, 0, tms.length - 1);
                        }
                        else {
                            tms = new MailAccount[1];
                        }
                        c1.setMode((byte)0);
                        tms[tms.length - 1] = c1;
                        mail.setChildren(tms);
                        mail.setEnabled(true);
                        c1 = null;
                        continue;
                    }
                    c1 = new MailAccount();
                    c1.setMode((byte)0);
                    c1.setAddress("png");
                    continue;
                }
                // The first header line of a part starts the entry when no blank line did.
                if (c1 == null) {
                    c1 = new MailAccount();
                    c1.setMode((byte)0);
                    c1.setAddress("png");
                }
                if (!so2.startsWith(" ") && !so2.startsWith("  ")) {
                    c = 0;
                    int a = so2.indexOf(":");
                    if (a < 0) { continue; }
                    str = so2.substring(0, a);
                    if (a == so2.length() - 1) { fname = ""; }
                    else { fname = MailUtils.trimToEmpty(so2.substring(a + 1, so2.length())); }
                }
                else {
                    fname = so2.substring(1, so2.length());
                    c = 1;
                }
                if (MailUtils.equalsIgnoreCase(str, "Content-Type")) {
                    if (c != 0) {
                        StringBuffer s8 = new StringBuffer();
                        s8.append(ss);
                        s8.append(fname);
                        ss = s8.toString();
                    }
                    else { ss = so2; }
                    // The MIME-decoded name attribute becomes the user field. Its lower-cased text
                    // after the last dot becomes the address, e.g. "Photo.JPG" gives "jpg";
                    // without a dot the address is "unknow".
                    String name = FileTool.getFileName(MailUtils.decodeMimeWords(MailUtils.extractAttribute(ss, "name")));
                    c1.setUser(name);
                    String stg;
                    if (name.lastIndexOf('.') >= 0) {
                        stg = name.substring(name.lastIndexOf('.') + 1, name.length()).toLowerCase();
                    }
                    else { stg = "unknow"; }
                    c1.setAddress(toPathSegment(stg));
                }
                if (MailUtils.equalsIgnoreCase(str, "Content-ID")) {
                    // Content-ID, with "/" and "\" replaced, becomes the host so it can serve as a
                    // file name.
                    c1.setHost(toPathSegment(MailUtils.extractTrimmedValue(so2, "Content-ID")));
                }
                if (MailUtils.equalsIgnoreCase(str, "X-Attachment-Size")) {
                    int stype = -1;
                    try {
                        stype = Integer.parseInt(MailUtils.extractTrimmedValue(so2, "X-Attachment-Size"));
                        // A size of 0 and an unreadable value both leave -1 in port.
                        if (stype == 0) { stype = -1; }
                    }
                    catch (Exception errs) {
                        Logger.open();
                        StringBuffer s18 = new StringBuffer();
                        s18.append("\u83b7\u53d6 X-Attachment-Size \u9519\u8bef\uff0c\u4fe1\u606f\u5982\u4e0b\uff1a");
                        s18.append(errs);
                        Logger.write(s18.toString(), (byte) 2);
                        Logger.close();
                    }
                    c1.setPort(stype);
                }
            }
        }
        // Leftover text is dropped so the next call starts with an empty buffer.
        this.pendingText = "";
        return mail;
    }

    /**
     * Recursive MIME reader driven by ConfigState. Mode 1 walks parts separated by tag, and any
     * other mode collects content lines. dirty marks the end of the whole response, selected a
     * part header being read, locked an attachment and visible a text part. Header name and value
     * go to name and description, disposition to label and its filename to icon; Content-Type
     * name, Content-ID, size and X-No-Attachment go to extra, summary, index and defaultValue.
     * Returns 1 when done and -500 on cancel.
     */
    private int readBody(Account mail, ConfigState ms, SyncScreen s) {
        try {
            if (ms.getMode() != 1) {
                StringBuffer buff = new StringBuffer();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // A parent level that found the first content line passes it in through
                // pendingLine.
                if (this.hasPendingLine) { buff.append(this.pendingLine); }
                while (true) {
                    if (s != null && s.cancelled) { return -500; }
                    String so = this.readLine();
                    // ".", readLine's error values "\r\n" and "IO", or the end of the stream marks
                    // the end of the whole response. dirty tells every level of the recursion to stop.
                    if (so.equals(".") || readFailed(so)) {
                        ms.setDirty(true);
                        break;
                    }
                    // A boundary ends this content. "--tag" leaves selected set so the parent
                    // reads the next part's headers, while "--tag--" clears it.
                    if (!ms.getTag().equals("")) {
                        if (so.equals(new StringBuffer().append("--").append(ms.getTag()).append("--").toString())) {
                            ms.setSelected(false);
                            break;
                        }
                        if (so.equals(new StringBuffer().append("--").append(ms.getTag()).toString())) {
                            ms.setSelected(true);
                            break;
                        }
                    }
                    // Leading blank lines are skipped, and once a pending line exists every later
                    // line is appended. Line breaks are not kept, since the content is decoded as
                    // base64.
                    if (so.equals("") || this.hasPendingLine) {
                        if (!so.equals("") && this.hasPendingLine) { buff.append(so); }
                        // Once the text exceeds decodeChunkSize, ByteUtil.decodeChunk decodes a
                        // prefix to bytes and returns the undecoded rest under "str", which starts
                        // the next buffer.
                        if (buff.length() > AppResources.decodeChunkSize) {
                            Hashtable ts = ByteUtil.decodeChunk(buff.toString());
                            buff = new StringBuffer();
                            buff.append(ts.get("str"));
                            byte[] body = (byte[])ts.get("data");
                            try {
                                stream.write(body, 0, body.length);
                            }
                            catch (Exception er) {
                                Logger.open();
                                StringBuffer s4 = new StringBuffer();
                                s4.append("getContent error,line is 2051,info is");
                                s4.append(er);
                                Logger.write(s4.toString(), (byte) 2);
                                Logger.close();
                            }
                        }
                        continue;
                    }
                    // The first non-blank line starts the content. It is parked in pendingLine, a
                    // nested call reads from it to the next boundary, and this level then only
                    // flushes its own empty buffer.
                    this.pendingLine = so;
                    this.hasPendingLine = true;
                    this.readBody(mail, ms, s);
                    break;
                }
                if (s != null && s.cancelled) { return -500; }
                // The remaining text is decoded with ByteUtil.decodeText and added to the bytes.
                if (buff.length() > 0) {
                    byte[] tbb = ByteUtil.decodeText(buff.toString());
                    try {
                        stream.write(tbb, 0, tbb.length);
                    }
                    catch (Exception err) {
                        Logger.open();
                        StringBuffer s5 = new StringBuffer();
                        s5.append("getContent error,line is 2076,info is");
                        s5.append(err);
                        Logger.write(s5.toString(), (byte) 2);
                        Logger.close();
                    }
                }
                if (s != null && s.cancelled) { return -500; }
                // Collected bytes go through TextCodec.decodeUtf8ToBytes and decodeUtf16Le and are
                // passed to setBody. A level with no bytes leaves the body alone.
                if (stream.size() > 0) {
                    byte[] dt = stream.toByteArray();
                    mail.setBody(TextCodec.decodeUtf16Le(TextCodec.decodeUtf8ToBytes(dt, 0, dt.length)));
                }
                // Mode 4 returns with hasPendingLine still set. Part modes clear the buffers and
                // the flag for the next part.
                if (ms.getMode() == 4) { return 1; }
                stream.reset();
                buff.delete(0, buff.length());
                this.hasPendingLine = false;
                return 1;
            }
            // Multipart walker: the state is reset as for a new part, then lines are read until
            // dirty is set or the screen is cancelled.
            if (s != null && s.cancelled) { return -500; }
            ms.setName("");
            ms.setDescription("");
            ms.setVisible(true);
            ms.setLocked(false);
            ms.setHint("");
            ms.setUrl("");
            ms.setLabel("");
            ms.setIcon("");
            ms.setExtra("");
            ms.setDefaultValue("False");
            ms.setIndex(-1);
            ms.setSummary("");
            ms.setMode(1);
            String ss = "";
            while (s == null || !s.cancelled) {
                if (ms.isDirty()) { return 1; }
                String so = this.readLine();
                // At the end of the response dirty is set, and the loop returns 1 on its next
                // pass.
                if (so.equals(".") || readFailed(so)) {
                    ms.setDirty(true);
                    continue;
                }
                // A closing boundary clears selected and is treated as a blank line.
                if (so.equals(new StringBuffer().append("--").append(ms.getTag()).append("--").toString())) {
                    ms.setSelected(false);
                    so = "";
                }
                // An opening boundary starts a part header.
                if (so.equals(new StringBuffer().append("--").append(ms.getTag()).toString())) {
                    ms.setSelected(true);
                    continue;
                }
                // A blank line while selected completes the part header.
                if (ms.isSelected() && so.equals("")) {
                    if (ms.isLocked()) {
                        if (s != null && s.cancelled) { return -500; }
                        mail.setEnabled(true);
                        MailAccount tms[] = null;
                        if (mail.getAttachments() != null && mail.getAttachments().length > 0) {
                            tms = new MailAccount[mail.getAttachments().length + 1];
                            System.arraycopy(mail.getAttachments(), 0, tms, 0, tms.length - 1);
                        }
                        else {
                            tms = new MailAccount[1];
                        }
                        // The attachment entry is filled as follows. name is the message id and
                        // host is the path-safe Content-ID. user is the cleaned, decoded filename, which
                        // overwrites the display name set just before. port is the size, or -1.
                        // mode is 0 when the default value is "false" (any case) and 2 otherwise.
                        // address is the lower-case extension, or "unknow".
                        MailAccount mail2 = new MailAccount();
                        mail2.setMessageId(mail.getMessageId());
                        mail2.setHost(toPathSegment(ms.getSummary()));
                        if (ms.getExtra() == null) { mail2.setUser(""); }
                        else { mail2.setUser(MailUtils.decodeMimeWords(ms.getExtra())); }
                        mail2.setUser(MailUtils.sanitizeFileName(MailUtils.decodeMimeWords(ms.getIcon())));
                        mail2.setPort(ms.getIndex());
                        if (MailUtils.equalsIgnoreCase(ms.getDefaultValue(), "false")) { mail2.setMode((byte)0); }
                        else { mail2.setMode((byte)2); }
                        String a = MailUtils.decodeMimeWords(ms.getIcon());
                        if (a.lastIndexOf('.') >= 0) {
                            a = a.substring(a.lastIndexOf('.') + 1, a.length()).toLowerCase();
                        }
                        else { a = "unknow"; }
                        mail2.setAddress(toPathSegment(a));
                        tms[tms.length - 1] = mail2;
                        mail.setChildren(tms);
                        mail.setEnabled(true);
                        mail.setMode((byte)1);
                        ms.setMode(3);
                    }
                    // The content mode is 1 for a nested boundary, 2 for text and 4 for other
                    // non-attachments. Attachments keep the 3 set just above.
                    if (!ss.equals("") && !ms.isLocked()) { ms.setMode(1); }
                    if (!ms.isLocked() && ms.isVisible() && ss.equals("")) { ms.setMode(2); }
                    if (!ms.isLocked() && !ms.isVisible() && ss.equals("")) { ms.setMode(4); }
                    if (s != null && s.cancelled) { return -500; }
                    // Inside this block selected is set and so is empty. Content is therefore
                    // skipped only for an attachment whose defaultValue equals "false" in any
                    // case, which includes the reset value "False"; other parts are read by a
                    // nested call.
                    if (!ms.isLocked() || !ms.isSelected() || !so.equals("") || !MailUtils.equalsIgnoreCase(ms.getDefaultValue(), "false")) {
                        if (!ss.equals("")) {
                            // For a nested multipart, a copy of the state carrying the inner
                            // boundary walks the inner parts, leaving this level's tag untouched.
                            ConfigState ms2 = ms.copy();
                            ms2.setTag(ss);
                            this.readBody(mail, ms2, s);
                        }
                        else {
                            // Plain content is read by a nested call on the same state, and dirty
                            // set there ends this walk too.
                            this.readBody(mail, ms, s);
                            if (ms.isDirty()) { return 1; }
                        }
                    }
                    // The state is reset for the next part. selected is set again because the
                    // nested read stopped at a boundary line.
                    ms.setSelected(true);
                    ms.setName("");
                    ms.setDescription("");
                    ms.setVisible(true);
                    ms.setLocked(false);
                    ms.setHint("");
                    ms.setUrl("");
                    ms.setLabel("");
                    ms.setIcon("");
                    ms.setDefaultValue("False");
                    ms.setIndex(-1);
                    ms.setExtra("");
                    ms.setSummary("");
                    ms.setMode(1);
                    ss = "";
                }
                else {
                    if (s != null && s.cancelled) { return -500; }
                    // Lines seen while no part header is open, such as a preamble, are ignored.
                    if (ms.isSelected()) {
                        // Blank lines were handled above, so so has at least one character here. A
                        // continuation line replaces description and keeps the header name.
                        if (!so.substring(0, 1).equals(" ") && !so.substring(0, 1).equals("  ")) {
                            int i = so.indexOf(":");
                            if (i < 0) { continue; }
                            ms.setName(so.substring(0, i));
                            // description keeps the space after the colon, e.g. "Content-Type:
                            // text/plain" gives " text/plain".
                            ms.setDescription(so.substring(i + 1, so.length()));
                        }
                        else {
                            so = so.substring(1, so.length());
                            ms.setDescription(so);
                        }
                        // A type containing "text" is shown as body text. Any other type is
                        // hidden, and its boundary, if any, starts a nested walk.
                        if (ms.getName().equals("Content-Type")) {
                            ms.setUrl(new StringBuffer().append(ms.getDescription()).append(ms.getSummary()).toString());
                            if (ms.getDescription().indexOf("text") >= 0) { ms.setVisible(true); }
                            else {
                                ms.setVisible(false);
                                ss = MailUtils.extractAttribute(ms.getDescription(), "boundary");
                            }
                            ms.setExtra(MailUtils.extractAttribute(ms.getDescription(), "name"));
                        }
                        if (ms.getName().equals(contentTransferEncodingHeader)) {
                            ms.setHint(MailUtils.extractTrimmedValue(so, contentTransferEncodingHeader));
                        }
                        if (ms.getName().equals("Content-Disposition")) {
                            // Disposition text accumulates over continuation lines. "attachment"
                            // in it marks the part as an attachment and takes the filename
                            // attribute.
                            ms.setLabel(new StringBuffer().append(ms.getLabel()).append(ms.getDescription()).toString());
                            if (ms.getLabel().indexOf("attachment") >= 0) {
                                ms.setLocked(true);
                                mail.setEnabled(true);
                                ms.setIcon(MailUtils.extractAttribute(ms.getLabel(), "filename"));
                            }
                            else {
                                ms.setLocked(false);
                                ms.setIcon("");
                            }
                        }
                        if (s != null && s.cancelled) { return -500; }
                        // A size of 0 becomes -1, and an unparsable value leaves the previous
                        // index.
                        if (ms.getName().equals("X-Attachment-Size")) {
                            try {
                                ms.setIndex(Integer.parseInt(MailUtils.extractTrimmedValue(so, "X-Attachment-Size")) == 0 ? -1
                                        : Integer.parseInt(MailUtils.extractTrimmedValue(so, "X-Attachment-Size")));
                            }
                            catch (Exception e) {
                            }
                        }
                        // Either header sets defaultValue. It decides whether an attachment's
                        // content is read and whether its entry gets mode 0 or 2.
                        if (ms.getName().equals("X-No-Attachment")) {
                            ms.setDefaultValue(MailUtils.extractTrimmedValue(so, "X-No-Attachment"));
                        }
                        if (ms.getName().equals("X-Attachment-False")) {
                            ms.setDefaultValue(MailUtils.extractTrimmedValue(so, "X-Attachment-False"));
                        }
                        if (ms.getName().equals("Content-ID")) {
                            ms.setSummary(MailUtils.extractTrimmedValue(so, "Content-ID"));
                        }
                    }
                }
            }
            // The walk loop is left only through a cancel.
            return -500;
        }
        catch (Exception ez) {
            Logger.open();
            StringBuffer s26 = new StringBuffer();
            s26.append("getContent error,line is 2425,info is");
            s26.append(ez);
            Logger.write(s26.toString(), (byte) 2);
            Logger.close();
            // An exception ends this level as if it were done, so the caller keeps the partly
            // parsed mail.
            return 1;
        }
    }

    /**
     * Sends tm over SMTP. Without a login it connects in send mode and runs EHLO and AUTH LOGIN.
     * Then come MAIL FROM, one RCPT TO per address, DATA or EFWD, writeMessage and the final ".".
     * s must not be null, since setProgress writes to it. Returns 0, -500, -501, -26 (EHLO), -27
     * (AUTH), -4 (credentials refused), -30 (MAIL FROM), -31 (DATA or EFWD) or -11 (final reply).
     * It also returns -66 for a read error or the code of a failed write.
     */
    public final int sendMessage(MailSendCanvas s, Account tm) {
        int err = 0;
        // selfRecipient starts as true, and only the own-address check below can clear it.
        selfRecipient = true;
        if (!loggedIn) {
            if (s != null && s.cancelled) { return -500; }
            if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) { return -501; }
            System.gc();
            // connect with the canvas uses the proxy URL and expects "220".
            if (!greeted && (err = this.connect(s, false, null)) < 0) { return err; }
            if (s != null && s.cancelled) {
                this.closeStreams();
                return -500;
            }
            if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                this.closeStreams();
                return -501;
            }
            setProgress(s, 23);
            if (!loggedIn) {
                StringBuffer s3 = new StringBuffer();
                s3.append("EHLO ");
                s3.append(user);
                err = this.sendCommand(s3.toString());
                if (err < 0) { return err; }
                // The first EHLO reply line is read without a check. The loop then reads lines
                // until one starts with "250" without a dash, the last line of a multi-line reply.
                // Any line not starting with "250" quits with -26.
                String str = this.readLine();
                if (s != null && s.cancelled) {
                    this.closeStreams();
                    return -500;
                }
                if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                    this.closeStreams();
                    return -501;
                }
                setProgress(s, 24);
                boolean v = false;
                while (!v) {
                    str = this.readLine();
                    if (!MailUtils.startsWithIgnoreCase(str, "250-")) {
                        if (MailUtils.startsWithIgnoreCase(str, "250")) {
                            v = true;
                            continue;
                        }
                        Logger.open();
                        s3 = new StringBuffer();
                        s3.append("EHLO ");
                        s3.append(user);
                        s3.append("\uff0c\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
                        s3.append(str);
                        Logger.write(s3.toString(), (byte) 2);
                        Logger.close();
                        this.quit();
                        return -26;
                    }
                }
                // Each AUTH LOGIN prompt must start with "334". User and password are sent base64
                // encoded, and "235" confirms the login.
                err = this.sendCommand("AUTH LOGIN");
                if (err < 0) { return err; }
                str = this.readLine();
                if (s != null && s.cancelled) {
                    this.closeStreams();
                    return -500;
                }
                if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                    this.closeStreams();
                    return -501;
                }
                setProgress(s, 25);
                if (!MailUtils.startsWithIgnoreCase(str, "334")) {
                    Logger.open();
                    s3 = new StringBuffer();
                    s3.append("AUTH LOGIN\uff0c\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
                    s3.append(str);
                    Logger.write(s3.toString(), (byte) 2);
                    Logger.close();
                    this.quit();
                    return -27;
                }
                err = this.sendCommand(new String(ByteUtil.encode(user.getBytes())));
                if (err < 0) { return err; }
                MailUtils.sleepQuietly(50L);
                str = this.readLine();
                if (s != null && s.cancelled) {
                    this.closeStreams();
                    return -500;
                }
                if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                    this.closeStreams();
                    return -501;
                }
                setProgress(s, 26);
                if (!MailUtils.startsWithIgnoreCase(str, "334")) {
                    Logger.open();
                    StringBuffer s5 = new StringBuffer();
                    s5.append(user);
                    s5.append("\uff0c\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
                    s5.append(str);
                    Logger.write(s5.toString(), (byte) 2);
                    Logger.close();
                    this.quit();
                    return -27;
                }
                err = this.sendCommand(new String(ByteUtil.encode(password.getBytes())));
                if (err < 0) { return err; }
                str = this.readLine();
                if (s != null && s.cancelled) {
                    this.closeStreams();
                    return -500;
                }
                if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                    this.closeStreams();
                    return -501;
                }
                setProgress(s, 27);
                if (MailUtils.startsWithIgnoreCase(str, "235")) { loggedIn = true; }
                else {
                    Logger.open();
                    StringBuffer s6 = new StringBuffer();
                    s6.append("\uff0c\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
                    s6.append(str);
                    Logger.write(s6.toString(), (byte) 2);
                    Logger.close();
                    this.quit();
                    return -4;
                }
            }
            if (s != null && s.cancelled) {
                this.quit();
                return -500;
            }
            if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                this.quit();
                return -501;
            }
            setProgress(s, 28);
        }
        // The own-address check runs for notify accounts unless the mail is a read receipt, one
        // whose subject and body both start with the receipt texts. The address is bracketed and
        // compared with each To, Cc and Bcc entry, and any match sets selfRecipient.
        if (account.isNotifyEnabled() && (!tm.getSubject().startsWith(AppResources.readPrefixLabel) || !tm.getBody().startsWith(AppResources.receiptBodyText))) {
            String[] toTmp = MailUtils.splitAddresses(tm.getRecipients());
            String[] ccTmp = MailUtils.splitAddresses(tm.getCcList());
            String[] bccTmp = MailUtils.splitAddresses(tm.getBccList());
            String email = account.getEmailAddress();
            selfRecipient = false;
            if (!email.startsWith("<")) {
                StringBuffer s10 = new StringBuffer();
                s10.append("<");
                s10.append(email);
                s10.append(">");
                email = s10.toString();
            }
            for (int i = 0; !selfRecipient && toTmp != null && i < toTmp.length; i++) {
                if (MailUtils.extractAngleAddress(toTmp[i]).equals(email)) { selfRecipient = true; }
            }
            for (int i = 0; !selfRecipient && ccTmp != null && i < ccTmp.length; i++) {
                if (MailUtils.extractAngleAddress(ccTmp[i]).equals(email)) { selfRecipient = true; }
            }
            for (int i = 0; !selfRecipient && bccTmp != null && i < bccTmp.length; i++) {
                if (MailUtils.extractAngleAddress(bccTmp[i]).equals(email)) { selfRecipient = true; }
            }
        }
        if (s != null && s.cancelled) {
            this.quit();
            return -500;
        }
        // MAIL FROM uses senderAddress. A reply of "IO" means the read failed and gives -66, and
        // any reply not starting with "250" gives -30.
        err = this.sendCommand(new StringBuffer().append("MAIL FROM:<").append(senderAddress).append(">").toString());
        if (err < 0) { return err; }
        String str = this.readLine();
        if (str.equals("IO")) { return -66; }
        if (!MailUtils.startsWithIgnoreCase(str, "250")) {
            Logger.open();
            StringBuffer s12 = new StringBuffer();
            s12.append("MAIL FROM:<");
            s12.append(senderAddress);
            s12.append(">\uff0c\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\uff1a");
            s12.append(str);
            Logger.write(s12.toString(), (byte) 2);
            Logger.close();
            return -30;
        }
        if (s != null && s.cancelled) {
            this.quit();
            return -500;
        }
        setProgress(s, 30);
        // RCPT replies are read but not checked, so a refused recipient does not stop the send.
        // Addresses with Chinese characters are sent as one "=?utf-8?B?...?=" word of their UTF-8
        // bytes.
        String[] toTmp = MailUtils.splitAddresses(tm.getRecipients());
        for (int i = 0; toTmp != null && i < toTmp.length; i++) {
            if (s != null && s.cancelled) {
                this.quit();
                return -500;
            }
            String tmp = MailUtils.extractAngleAddress(toTmp[i]);
            if (MailUtils.containsChinese(tmp)) {
                err = this.sendCommand(new StringBuffer().append("RCPT TO:=?utf-8?B?").append(new String(ByteUtil.encode(TextCodec.toUtf8(tmp.toCharArray())))).append("?=").toString());
            }
            else {
                err = this.sendCommand(new StringBuffer().append("RCPT TO:").append(MailUtils.extractAngleAddress(toTmp[i])).toString());
            }
            if (err < 0) { return err; }
            this.readLine();
        }
        setProgress(s, 33);
        String[] ccTmp = MailUtils.splitAddresses(tm.getCcList());
        for (int i = 0; ccTmp != null && i < ccTmp.length; i++) {
            if (s != null && s.cancelled) {
                this.quit();
                return -500;
            }
            String tmp = MailUtils.extractAngleAddress(ccTmp[i]);
            if (MailUtils.containsChinese(tmp)) {
                err = this.sendCommand(new StringBuffer().append("RCPT TO:=?utf-8?B?").append(new String(ByteUtil.encode(TextCodec.toUtf8(tmp.toCharArray())))).append("?=").toString());
            }
            else {
                err = this.sendCommand(new StringBuffer().append("RCPT TO:").append(MailUtils.extractAngleAddress(ccTmp[i])).toString());
            }
            if (err < 0) { return err; }
            this.readLine();
        }
        setProgress(s, 35);
        String[] bccTmp = MailUtils.splitAddresses(tm.getBccList());
        for (int i = 0; bccTmp != null && i < bccTmp.length; i++) {
            if (s != null && s.cancelled) {
                this.quit();
                return -500;
            }
            String tmp = MailUtils.extractAngleAddress(bccTmp[i]);
            if (MailUtils.containsChinese(tmp)) {
                err = this.sendCommand(new StringBuffer().append("RCPT TO:=?utf-8?B?").append(new String(ByteUtil.encode(TextCodec.toUtf8(tmp.toCharArray())))).append("?=").toString());
            }
            else {
                err = this.sendCommand(new StringBuffer().append("RCPT TO:").append(MailUtils.extractAngleAddress(bccTmp[i])).toString());
            }
            if (err < 0) { return err; }
            this.readLine();
        }
        if (s != null && s.cancelled) {
            this.quit();
            return -500;
        }
        // send a copy to the own address when it is not already a recipient
        if (account.isNotifyEnabled() && !selfRecipient && tm.getComposeMode() != 6 && tm.getComposeMode() != 4) {
            String email = account.getEmailAddress();
            if (!email.startsWith("<")) {
                StringBuffer s15 = new StringBuffer();
                s15.append("<");
                s15.append(email);
                s15.append(">");
                email = s15.toString();
            }
            if (MailUtils.containsChinese(email)) {
                StringBuffer s16 = new StringBuffer("RCPT TO:=?utf-8?B?");
                err = this.sendCommand(s16.append(new String(ByteUtil.encode(TextCodec.toUtf8(email.toCharArray())))).append("?=").toString());
            }
            else {
                err = this.sendCommand(new StringBuffer().append("RCPT TO:").append(MailUtils.extractAngleAddress(email)).toString());
            }
            if (err < 0) { return err; }
            this.readLine();
        }
        if (s != null && s.cancelled) {
            this.quit();
            return -500;
        }
        if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
            this.quit();
            return -501;
        }
        setProgress(s, 38);
        // Compose modes 4 and 6 use EFWD only and send no content, mode 2 uses EFWD and then
        // writes the message, and other modes use DATA. Each requires a reply starting with "354".
        if (tm.getComposeMode() != 6 && tm.getComposeMode() != 4) {
            if (tm.getComposeMode() != 2) {
                err = this.sendCommand("DATA");
                if (err < 0) { return err; }
                str = this.readLine();
                if (str.equals("IO")) { return -66; }
                if (!MailUtils.startsWithIgnoreCase(str, "354")) {
                    Logger.open();
                    StringBuffer s18 = new StringBuffer();
                    s18.append("DATA\uff0c\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\uff1a");
                    s18.append(str);
                    Logger.write(s18.toString(), (byte) 2);
                    Logger.close();
                    return -31;
                }
            }
            else if (tm.getComposeMode() == 2) {
                err = this.sendCommand(new StringBuffer().append("EFWD ").append(tm.getMessageId()).toString());
                if (err < 0) { return err; }
                str = this.readLine();
                if (str.equals("IO")) { return -66; }
                if (!MailUtils.startsWithIgnoreCase(str, "354")) {
                    Logger.open();
                    StringBuffer s18 = new StringBuffer();
                    s18.append("EFWD ");
                    s18.append(tm.getMessageId());
                    s18.append("\uff0c\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\uff1a");
                    s18.append(str);
                    Logger.write(s18.toString(), (byte) 2);
                    Logger.close();
                    return -31;
                }
            }
            if (s != null && s.cancelled) {
                this.quit();
                return -500;
            }
            setProgress(s, 44);
            if (s != null && s.cancelled) {
                this.quit();
                return -500;
            }
            if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                this.quit();
                return -501;
            }
            if (tm.getComposeMode() != 6 && tm.getComposeMode() != 4) {
                err = this.writeMessage(tm, s);
                if (err < 0) {
                    // A cancel while writing leaves the server inside the data, so the streams are
                    // closed without QUIT.
                    if (err == -500) { this.closeStreams(); }
                    return err;
                }
            }
        }
        else {
            err = this.sendCommand(new StringBuffer().append("EFWD ").append(tm.getMessageId()).toString());
            if (err < 0) { return err; }
            str = this.readLine();
            if (str.equals("IO")) { return -66; }
            if (!MailUtils.startsWithIgnoreCase(str, "354")) {
                Logger.open();
                StringBuffer s21 = new StringBuffer();
                s21.append("EFWD ");
                s21.append(tm.getMessageId());
                s21.append("\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\uff1a");
                s21.append(str);
                Logger.write(s21.toString(), (byte) 2);
                Logger.close();
                return -31;
            }
            if (s != null && s.cancelled) {
                this.quit();
                return -500;
            }
        }
        setProgress(s, 70);
        if (s != null && s.cancelled) {
            this.closeStreams();
            return -500;
        }
        if (SyncLock.stopAccount.equals(account.getAccountName()) || SyncLock.stopAccount.equals("All")) {
            this.closeStreams();
            return -501;
        }
        // "." ends the data. After a 500 ms pause the reply must start with "250", else -11.
        this.sendCommand(".");
        MailUtils.sleepQuietly(500L);
        str = this.readLine();
        if (str.equals("IO")) { return -66; }
        setProgress(s, 75);
        if (!MailUtils.startsWithIgnoreCase(str, "250")) {
            Logger.open();
            StringBuffer s22 = new StringBuffer();
            s22.append("\u53d1\u9001\u7ed3\u675f\u6807\u8bb0.\uff0c\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\uff1a");
            s22.append(str);
            Logger.write(s22.toString(), (byte) 2);
            Logger.close();
            return -11;
        }
        // Success leaves the session open with loggedIn set, so a later send can reuse it.
        return 0;
    }

    /**
     * Writes the header block and a multipart/mixed body line by line. The body holds a base64
     * text part and one part per sendable attachment, read from its stored file. Returns 0, -500
     * on cancel, a write code, or -3 for any exception.
     */
    private int writeMessage(Account tm, MailSendCanvas s) {
        try {
            String str;
            int err = this.sendCommand(new StringBuffer().append("Date: ").append(MailUtils.currentRfc822Date()).toString());
            if (err < 0) { return err; }
            if (s != null && s.cancelled) { return -500; }
            // With a display name, From is the quoted encoded word followed by <senderAddress>;
            // without one, From is only the address.
            if (!account.getDisplayName().trim().equals("")) {
                String in = account.getDisplayName().trim();
                encodedSenderName = new StringBuffer().append("=?utf-8?B?").append(new String(ByteUtil.encode(TextCodec.toUtf8(in.toCharArray())))).append("?=").toString();
                err = this.sendCommand(new StringBuffer().append("From: \"").append(encodedSenderName).append("\"<").append(senderAddress).append(">").toString());
            }
            else {
                err = this.sendCommand(new StringBuffer().append("From: ").append(senderAddress).toString());
            }
            if (err < 0) { return err; }
            if (s != null && s.cancelled) { return -500; }
            if (tm.getSubject().length() > 30) {
                // long subjects are sent as several encoded words of 30 characters
                String st = new String(ByteUtil.encode(TextCodec.toUtf8(tm.getSubject().substring(0, 30).toCharArray())));
                err = this.sendCommand(new StringBuffer().append("Subject: =?").append(charset).append("?B?").append(st).append("?=").toString());
                if (err < 0) { return err; }
                // For a 70-character subject, the first line carries characters 0-30. The loop
                // then sends 30-60, caps len at 70, sends 60-70 and stops. Each continuation line
                // starts with a space, folding the header.
                int pos = 30;
                int len = 60;
                while (true) {
                    if (len > tm.getSubject().length()) { len = tm.getSubject().length(); }
                    st = new String(ByteUtil.encode(TextCodec.toUtf8(tm.getSubject().substring(pos, len).toCharArray())));
                    err = this.sendCommand(new StringBuffer().append(" =?").append(charset).append("?B?").append(st).append("?=").toString());
                    if (err < 0) {
                        return err;
                    }
                    if (len == tm.getSubject().length()) {
                        break;
                    }
                    pos += 30;
                    len += 30;
                }
            }
            else {
                // An empty subject gives "Subject: " with nothing after it.
                StringBuffer s5 = new StringBuffer();
                s5.append("Subject: ");
                s5.append(tm.getSubject().length() == 0 ? ""
                        : new StringBuffer().append("=?utf-8?B?").append(new String(ByteUtil.encode(TextCodec.toUtf8(tm.getSubject().toCharArray())))).append("?=").toString());
                err = this.sendCommand(s5.toString());
                if (err < 0) { return err; }
            }
            if (s != null && s.cancelled) { return -500; }
            // Sent when the own address was added as an extra recipient.
            if (account.isNotifyEnabled() && !selfRecipient) {
                err = this.sendCommand("X-PushEmail-Bcc: 1");
                if (err < 0) { return err; }
            }
            if (s != null && s.cancelled) { return -500; }
            StringBuffer s7 = new StringBuffer();
            s7.append("To: ");
            s7.append(MailUtils.encodeAddressList(tm.getRecipients()));
            err = this.sendCommand(s7.toString());
            if (err < 0) { return err; }
            if (s != null && s.cancelled) { return -500; }
            if (tm.getCcList() != null && !tm.getCcList().equals("")) {
                StringBuffer s8 = new StringBuffer();
                s8.append("Cc: ");
                s8.append(MailUtils.encodeAddressList(tm.getCcList()));
                err = this.sendCommand(s8.toString());
                if (err < 0) { return err; }
            }
            if (s != null && s.cancelled) { return -500; }
            // The own address is appended to the Bcc text as an optional quoted name, the
            // bracketed address and ";". E.g. an empty Bcc with name Ann and address a@b gives
            // "\"Ann\"<a@b>;".
            String in = tm.getBccList();
            if (account.isNotifyEnabled() && !selfRecipient) {
                String email = account.getEmailAddress();
                String name = "";
                if (!account.getDisplayName().trim().equals("")) {
                    name = new StringBuffer().append("\"").append(account.getDisplayName()).append("\"").toString();
                }
                if (!email.startsWith("<")) {
                    email = new StringBuffer().append("<").append(email).append(">").toString();
                }
                in = new StringBuffer().append(in).append(name).append(email).append(";").toString();
            }
            if (in != null && !in.equals("")) {
                StringBuffer s9 = new StringBuffer();
                s9.append("Bcc: ");
                s9.append(MailUtils.encodeAddressList(in));
                err = this.sendCommand(s9.toString());
                if (err < 0) { return err; }
            }
            if (s != null && s.cancelled) { return -500; }
            if (tm.getReceiptTo() != null && !tm.getReceiptTo().equals("")) {
                StringBuffer s10 = new StringBuffer();
                s10.append("Disposition-Notification-To: ");
                s10.append(MailUtils.encodeAddressList(tm.getReceiptTo()));
                err = this.sendCommand(s10.toString());
                if (err < 0) { return err; }
            }
            if (s != null && s.cancelled) { return -500; }
            setProgress(s, 46);
            // The boundary joins the current time in milliseconds with a fixed suffix, so it
            // differs from message to message.
            String boundary = new StringBuffer().append(System.currentTimeMillis()).append("@mail-java-client").toString();
            err = this.sendCommand(new StringBuffer().append("Content-Type: multipart/mixed;boundary=\"").append(boundary).append("\"").toString());
            if (err < 0) { return err; }
            if (s != null && s.cancelled) { return -500; }
            // This blank line ends the message headers, and the first part follows.
            err = this.sendBlankLine();
            if (err < 0) { return err; }
            err = this.sendCommand(new StringBuffer().append("--").append(boundary).toString());
            if (err < 0) { return err; }
            if (s != null && s.cancelled) { return -500; }
            err = this.sendCommand(new StringBuffer().append("Content-Type: text/plain;charset=").append(charset).toString());
            if (err < 0) { return err; }
            if (s != null && s.cancelled) { return -500; }
            err = this.sendCommand(new StringBuffer().append(contentTransferEncodingHeader).append(": base64").toString());
            if (err < 0) { return err; }
            err = this.sendBlankLine();
            if (err < 0) { return err; }
            if (s != null && s.cancelled) { return -500; }
            ByteArrayOutputStream buff = new ByteArrayOutputStream();
            if (tm.getBody() != null && tm.getBody().length() > 0) {
                if (s != null && s.cancelled) { return -500; }
                byte[] da = TextCodec.toUtf8(tm.getBody().toCharArray());
                DataInputStream sr = new DataInputStream(new ByteArrayInputStream(da));
                ByteArrayOutputStream chunk = new ByteArrayOutputStream();
                int i2;
                // the body goes out base64 encoded in 63 byte pieces
                while ((i2 = sr.read()) != -1) {
                    chunk.write(i2);
                    // 63 bytes encode to exactly 84 base64 characters with no padding, so each
                    // full line is a complete base64 unit. A 50 ms pause follows each line.
                    if (chunk.size() == 63) {
                        if (s != null && s.cancelled) {
                            sr.close();
                            return -500;
                        }
                        err = this.sendCommand(new String(ByteUtil.encode(chunk.toByteArray())));
                        if (err < 0) { return err; }
                        MailUtils.sleepQuietly(50L);
                        chunk.reset();
                    }
                }
                if (chunk.size() != 0) {
                    if (s != null && s.cancelled) { return -500; }
                    err = this.sendCommand(new String(ByteUtil.encode(chunk.toByteArray())));
                    if (err < 0) { return err; }
                    MailUtils.sleepQuietly(50L);
                    chunk.reset();
                }
            }
            else {
                // An empty body is sent as three encoded spaces, so the part is not empty.
                err = this.sendCommand(new String(ByteUtil.encode("   ".getBytes())));
                if (err < 0) { return err; }
            }
            if (s != null && s.cancelled) { return -500; }
            err = this.sendBlankLine();
            if (err < 0) { return err; }
            if (s != null && s.cancelled) { return -500; }
            setProgress(s, 50);
            // Attachments in mode 0 or 6 are never sent. For compose modes 2, 4 and 6, entries in
            // mode 2 are skipped as well.
            MailAccount tms[] = tm.getAttachments();
            if (tms != null && tms.length > 0) {
                for (int i = 0; i < tms.length; i++) {
                    if (s != null && s.cancelled) { return -500; }
                    MailAccount tm2 = tms[i];
                    if (tm2.getMode() != 0 && tm2.getMode() != 6
                            && (tm.getComposeMode() != 6 && tm.getComposeMode() != 2 && tm.getComposeMode() != 4 || tm2.getMode() != 2)) {
                        FileTypeRegistry fr = new FileTypeRegistry();
                        String image = fr.classify(tm2.getAddress());
                        // Files classified as png or jpg go out as image/jpeg, and everything else
                        // as text/plain in the charset.
                        int c = image.equals("png") ? 1 : 0;
                        if (image.equals("jpg")) { c = 1; }
                        err = this.sendBlankLine();
                        if (err < 0) { return err; }
                        err = this.sendCommand(new StringBuffer().append("--").append(boundary).toString());
                        if (err < 0) { return err; }
                        if (s != null && s.cancelled) { return -500; }
                        if (c == 0) {
                            err = this.sendCommand(new StringBuffer().append("Content-Type: text/plain;charset=\"").append(charset).append("\"").toString());
                            if (err < 0) { return err; }
                        }
                        else {
                            err = this.sendCommand("Content-Type: image/jpeg");
                            if (err < 0) { return err; }
                        }
                        if (s != null && s.cancelled) { return -500; }
                        err = this.sendCommand(new StringBuffer().append(contentTransferEncodingHeader).append(": base64").toString());
                        if (err < 0) { return err; }
                        if (s != null && s.cancelled) { return -500; }
                        err = this.sendCommand("Content-Disposition: attachment;");
                        if (err < 0) { return err; }
                        if (s != null && s.cancelled) { return -500; }
                        new FileTypeRegistry();
                        // The filename is a base64 encoded word on a continuation line of
                        // Content-Disposition.
                        String fn = new String(ByteUtil.encode(TextCodec.toUtf8(tm2.getUser().toCharArray())));
                        err = this.sendCommand(new StringBuffer().append(" filename=\"=?").append(charset).append("?B?").append(fn).append("?=\"").toString());
                        if (err < 0) { return err; }
                        if (s != null && s.cancelled) { return -500; }
                        err = this.sendBlankLine();
                        if (err < 0) { return err; }
                        if (s != null && s.cancelled) { return -500; }
                        buff.reset();
                        // The stored file name is the base path, "Acc", the account id, "/Mail",
                        // the mail id, "/", the host, "." and the address. When the password names
                        // a conversion, "." and the password without a leading "-" follow. E.g.
                        // host 3, address jpg and password "-png" give "3.jpg.png", the name
                        // uploadAttachment saves under.
                        fn = new StringBuffer().append(tm2.getBasePath()).append("Acc").append(tm.getAccountId()).append("/").append("Mail").append(tm.getMailId()).append("/").append(tm2.getHost()).append(".").append(tm2.getAddress()).toString();
                        if (tm2.getPassword() != null && !tm2.getPassword().equals("") && !tm2.getPassword().equals("original") && !tm2.getPassword().equals("notconvert") && !tm2.getPassword().equals("unsurport")) {
                            fn = new StringBuffer().append(fn).append(".")
                                    .append(tm2.getPassword().startsWith("-") ? tm2.getPassword().substring(1, tm2.getPassword().length()) : tm2.getPassword())
                                    .toString();
                        }
                        if (s != null && s.cancelled) { return -500; }
                        FileTool tb = new FileTool();
                        // The file is read byte by byte into 63-byte base64 lines. When it cannot
                        // be opened, the part keeps its headers and has no content lines.
                        if (tb.open(fn, 1)) {
                            InputStream is = tb.openInput();
                            ByteArrayOutputStream chunk = new ByteArrayOutputStream();
                            int i2;
                            while ((i2 = is.read()) != -1) {
                                chunk.write(i2);
                                if (chunk.size() == 63) {
                                    if (s != null && s.cancelled) {
                                        is.close();
                                        tb.close();
                                        return -500;
                                    }
                                    err = this.sendCommand(new String(ByteUtil.encode(chunk.toByteArray())));
                                    if (err < 0) {
                                        is.close();
                                        tb.close();
                                        return err;
                                    }
                                    MailUtils.sleepQuietly(50L);
                                    chunk.reset();
                                }
                            }
                            if (chunk.size() != 0) {
                                if (s != null && s.cancelled) {
                                    is.close();
                                    tb.close();
                                    return -500;
                                }
                                err = this.sendCommand(new String(ByteUtil.encode(chunk.toByteArray())));
                                if (err < 0) {
                                    is.close();
                                    tb.close();
                                    return err;
                                }
                                MailUtils.sleepQuietly(50L);
                                chunk.reset();
                            }
                            is.close();
                            tb.close();
                            if (s != null && s.cancelled) { return -500; }
                            continue;
                        }
                        tb.close();
                    }
                }
            }
            // Closing boundary. The data terminator "." is sent by sendMessage.
            err = this.sendCommand(new StringBuffer().append("--").append(boundary).append("--").toString());
            if (err < 0) { return err; }
            if (s != null && s.cancelled) { return -500; }
            setProgress(s, 55);
            return 0;
        }
        catch (Exception err3) {
            return -3;
        }
    }

    /**
     * Fetches attachment tm2 of message tm with ERET and stores it. tm2's password field holds the
     * requested conversion. A "+" prefix asks for a list of sub-parts stored as a directory file;
     * other values deliver base64 content saved as a file. Both paths then update tm2's entry in
     * the parent list file. Returns 0, -500, -22 (not allowed), -33 (no space), -28 on refusal or
     * storage failure, or a login or write code.
     */
    public final int uploadAttachment(Account tm, MailAccount tm2, AttachmentLoader loader) {
        try {
            int err;
            if (!loggedIn && (err = this.login(null, tm2, loader, true)) < 0) { return err; }
            if (loader != null && loader.cancelled) { return -500; }
            new FileTypeRegistry();
            // "unsurport" is fetched as "notconvert", and only when allowUnconverted is set.
            String str = tm2.getPassword();
            if (str.equals("unsurport")) {
                if (!AppResources.allowUnconverted) { return -22; }
                str = "notconvert";
            }
            // Free space is checked only when file content will be stored, not for a sub-part
            // list.
            if (!str.startsWith("+") && !FileTool.hasFreeSpace()) { return -33; }
            if (loader != null && loader.cancelled) { return -500; }
            // The command is "ERET", the message id, the host and then the conversion, or "
            // ORIGINAL" for "notconvert" and "original", e.g. "ERET m1 2 -jpg".
            String str2 = new StringBuffer().append("ERET ").append(tm2.getMessageId()).append(" ").toString();
            String cmd = new StringBuffer().append(str2).append(tm2.getHost()).toString();
            if (!str.equals("notconvert") && !str.equalsIgnoreCase("original")) {
                if (!str.equals("-png") && !str.equals("-jpg") || !AppResources.pushServer) { cmd = new StringBuffer().append(cmd).append(" ").append(str).toString(); }
                else { cmd = new StringBuffer().append(cmd).append(" ").append(str).toString(); }
            }
            else { cmd = new StringBuffer().append(cmd).append(" ORIGINAL").toString(); }
            err = this.sendCommand(cmd);
            if (err < 0) { return err; }
            if (loader != null && loader.cancelled) { return -500; }
            str2 = this.readLine();
            if (MailUtils.startsWithIgnoreCase(str2, this.errPrefix)) {
                Logger.open();
                StringBuffer name = new StringBuffer();
                name.append(cmd);
                name.append("\uff0c\u8fd4\u56de\u9519\u8bef\u6d88\u606f\uff1a");
                name.append(str2);
                Logger.write(name.toString(), (byte) 2);
                Logger.close();
                return -28;
            }
            if (loader != null && loader.cancelled) { return -500; }
            if (!MailUtils.startsWithIgnoreCase(str2, this.okPrefix)) { return -28; }
            StringBuffer s = new StringBuffer();
            ByteArrayOutputStream buff = new ByteArrayOutputStream();
            if (loader != null && loader.cancelled) { return -500; }
            if (str.startsWith("+")) {
                // the server answers with a mail whose parts become sub attachments
                Account mail = this.readMailMessage();
                if (loader != null && loader.cancelled) { return -500; }
                // Sub-parts are linked to tm2, set to mode 0 and given the message id.
                MailAccount tms[] = mail.getAttachments();
                if (tms != null && tms.length > 0) {
                    for (int i = 0; i < tms.length; i++) {
                        tms[i].setParent(tm2);
                        tms[i].setMode((byte)0);
                        tms[i].setMessageId(tm.getMessageId());
                    }
                }
                MailUtils.fixStoragePath();
                tm2.setBasePath(AppResources.defaultDirPath);
                // The sub-part list goes to "E" plus tm2's host plus ".bdy" in the mail's folder.
                String str5 = new StringBuffer().append(tm2.getBasePath()).append("Acc").append(tm.getAccountId()).append("/").append("Mail").append(tm.getMailId()).append("/E").append(tm2.getHost()).append(".bdy").toString();
                if (loader != null && loader.cancelled) { return -500; }
                FileTool tb = new FileTool();
                if (tb.open(str5, 3)) {
                    tb.write(MailCodec.writeDirectoryItems(tms));
                }
                tb.close();
                if (loader != null && loader.cancelled) { return -500; }
                // tm2 becomes mode 2 with its children. The parent list file ("E" plus the
                // parent's host, or "E0.bdy" at top level) is then read, the entry with the same
                // host replaced and the file written back. Every failure resets tm2's mode,
                // enabled flag and children and gives -28.
                tm2.setMode((byte)2);
                tm2.setChildren(tms);
                tm2.setEnabled(true);
                if (tm2.getParent() != null) {
                    str5 = new StringBuffer().append(tm2.getParent().getBasePath()).append("Acc").append(tm.getAccountId()).append("/").append("Mail").append(tm.getMailId()).append("/E").append(tm2.getParent().getHost()).append(".bdy").toString();
                }
                else {
                    str5 = new StringBuffer().append(tm.getFolderPath()).append("Acc").append(tm.getAccountId()).append("/").append("Mail").append(tm.getMailId()).append("/E0.bdy").toString();
                }
                if (loader != null && loader.cancelled) { return -500; }
                if (tb.open(str5, 3)) {
                    byte[] tbyte = tb.readAll();
                    MailAccount tms1[] = MailCodec.readDirectoryItems(tbyte);
                    if (tms1 != null && tms1.length > 0) {
                        for (int i = 0; i < tms1.length; i++) {
                            if (tms1[i].getHost().equals(tm2.getHost())) {
                                tms1[i] = tm2;
                                break;
                            }
                        }
                        boolean result = tb.write(MailCodec.writeDirectoryItems(tms1));
                        tb.close();
                        if (result) {
                            if (loader != null && loader.cancelled) { return -500; }
                            return 0;
                        }
                        tm2.setMode((byte)0);
                        tm2.setEnabled(false);
                        tm2.setChildren((MailAccount[])null);
                        return -28;
                    }
                    tm2.setMode((byte)0);
                    tm2.setEnabled(false);
                    tm2.setChildren((MailAccount[])null);
                    tb.close();
                    return -28;
                }
                tm2.setMode((byte)0);
                tm2.setEnabled(false);
                tm2.setChildren((MailAccount[])null);
                tb.close();
                return -28;
            }
            // Plain variant: lines are collected until ".". Base64 is decoded in chunks once
            // decodeChunkSize is passed, and the undecoded remainder is kept. The read-error values
            // "\r\n" and "IO" and the end of the stream give -28.
            while (loader == null || !loader.cancelled) {
                str2 = this.readLine();
                // At "." the rest of the base64 text is decoded and the file is written.
                if (str2.equals(".")) {
                    if (loader != null && loader.cancelled) { return -500; }
                    if (s.length() > 0) {
                        byte[] data = ByteUtil.decodeText(s.toString());
                        try {
                            buff.write(data, 0, data.length);
                        }
                        catch (Exception err2) {
                            Logger.open();
                            StringBuffer s11 = new StringBuffer();
                            s11.append("atta error,line is 3662,info is");
                            s11.append(err2);
                            Logger.write(s11.toString(), (byte) 2);
                            Logger.close();
                        }
                    }
                    MailUtils.fixStoragePath();
                    tm2.setBasePath(AppResources.defaultDirPath);
                    // Same name scheme as writeMessage reads, e.g. host 3, address jpg and
                    // password "-png" give "3.jpg.png".
                    String str5 = new StringBuffer().append(tm2.getBasePath()).append("Acc").append(tm.getAccountId()).append("/").append("Mail").append(tm.getMailId()).append("/").append(tm2.getHost()).append(".").append(tm2.getAddress()).toString();
                    if (tm2.getPassword() != null && !tm2.getPassword().equals("") && !tm2.getPassword().equals("original") && !tm2.getPassword().equals("notconvert") && !tm2.getPassword().equals("unsurport")) {
                        str5 = new StringBuffer().append(str5).append(".")
                                .append(tm2.getPassword().startsWith("-") ? tm2.getPassword().substring(1, tm2.getPassword().length()) : tm2.getPassword())
                                .toString();
                    }
                    if (loader != null && loader.cancelled) { return -500; }
                    FileTool tb = new FileTool();
                    if (tb.open(str5, 3)) {
                        if (buff.size() > 0) { tb.write(buff.toByteArray()); }
                        tb.close();
                        if (loader != null && loader.cancelled) { return -500; }
                        // Stored content marks tm2 as mode 2 and not enabled before the parent
                        // list is rewritten with it.
                        tm2.setMode((byte)2);
                        tm2.setEnabled(false);
                        String str6;
                        if (tm2.getParent() != null) {
                            str6 = new StringBuffer().append(tm2.getParent().getBasePath()).append("Acc").append(tm.getAccountId()).append("/").append("Mail").append(tm.getMailId()).append("/E").append(tm2.getParent().getHost()).append(".bdy").toString();
                        }
                        else {
                            str6 = new StringBuffer().append(tm.getFolderPath()).append("Acc").append(tm.getAccountId()).append("/").append("Mail").append(tm.getMailId()).append("/E0.bdy").toString();
                        }
                        if (loader != null && loader.cancelled) { return -500; }
                        if (tb.open(str6, 3)) {
                            byte[] tbyte = tb.readAll();
                            MailAccount tms[] = MailCodec.readDirectoryItems(tbyte);
                            if (tms != null && tms.length > 0) {
                                for (int i = 0; i < tms.length; i++) {
                                    if (tms[i].getHost().equals(tm2.getHost())) {
                                        tms[i] = tm2;
                                        break;
                                    }
                                }
                                tb.write(MailCodec.writeDirectoryItems(tms));
                                tb.close();
                                if (loader != null) {
                                    loader.titleText = AppResources.downloadDoneText;
                                    loader.repaint();
                                }
                                if (loader != null && loader.cancelled) { return -500; }
                                return 0;
                            }
                            tb.close();
                            return -28;
                        }
                        tm2.setMode((byte)0);
                        tm2.setEnabled(false);
                        tb.close();
                        return -28;
                    }
                    tb.close();
                    return -28;
                }
                if (readFailed(str2)) {
                    return -28;
                }
                s.append(str2);
                // Chunked decoding bounds the text held in memory, keeping the undecoded rest for
                // the next round.
                if (s.length() > AppResources.decodeChunkSize) {
                    Hashtable ts = ByteUtil.decodeChunk(s.toString());
                    s.delete(0, s.length());
                    s.append(ts.get("str"));
                    byte[] data = (byte[])ts.get("data");
                    try {
                        buff.write(data, 0, data.length);
                    }
                    catch (Exception eee) {
                        Logger.open();
                        StringBuffer s13 = new StringBuffer();
                        s13.append("atta error,line is 3636,info is");
                        s13.append(eee);
                        Logger.write(s13.toString(), (byte) 2);
                        Logger.close();
                        return -28;
                    }
                }
            }
            return -500;
        }
        catch (Exception err2) {
            Logger.open();
            StringBuffer s14 = new StringBuffer();
            s14.append("atta error,line is 3794,info is");
            s14.append(err2);
            Logger.write(s14.toString(), (byte) 2);
            Logger.close();
            return -28;
        }
    }

    /**
     * Whether a line from readLine is no data but its error values "\r\n" or "IO", or the empty
     * line it returns at the end of the stream.
     */
    private boolean readFailed(String line) {
        return line.equals("\r\n") || line.equals("IO") || (line.equals("") && inputEnded);
    }

    /**
     * Reads one line up to CR LF and returns it without them. A CR followed by another byte keeps
     * both, and a lone LF does not end the line, e.g. "a\rb\r\n" gives "a\rb". Lines longer than
     * maxBufferSize come back in pieces. Returns "" for an empty line or at stream end, "IO" after
     * an IOException and "\r\n" after other exceptions; neither can be data, since CR LF is
     * stripped. Bytes are decoded with the platform default charset.
     */
    private String readLine() {
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        if (guard != null && guardLevel > 0) {
            TimerManager.bindTarget(guard);
            TimerManager.setModeActive(true, guardLevel);
            TimerManager.scheduleEnabledTasks();
        }
        try {
            if (readCount >= readDelayThreshold) {
                MailUtils.sleepQuietly((long) readDelayMs);
                readCount = 0;
            }
            // inputEnded reflects only this read.
            inputEnded = false;
            if (input != null) {
                do {
                    int i2 = input.read();
                    if (i2 == -1) {
                        inputEnded = true;
                        break;
                    }
                    if (i2 != 13) { buff.write(i2); }
                    else {
                        // A CR at the end of the stream ends the line and marks the stream as
                        // ended.
                        int i4 = input.read();
                        if (i4 == -1 || i4 == 10) {
                            inputEnded = i4 == -1;
                            break;
                        }
                        buff.write(i2);
                        buff.write(i4);
                    }
                } while (buff.size() < maxBufferSize);
            }
            else {
                inputEnded = true;
                Logger.open();
                Logger.write("inputStream is null", (byte) 2);
                Logger.close();
            }
        }
        catch (IOException io) {
            Logger.open();
            StringBuffer s = new StringBuffer();
            s.append("\u7f51\u7edc\u64cd\u4f5c\uff0c\u8bfb\u53d6\u6570\u636e\u5931\u8d25\uff0c\u9519\u8bef\u6d88\u606f\uff1a");
            s.append(io);
            Logger.write(s.toString(), (byte) 2);
            Logger.close();
            return "IO";
        }
        catch (Exception e) {
            Logger.open();
            StringBuffer s2 = new StringBuffer();
            s2.append("\u7f51\u7edc\u64cd\u4f5c\uff0c\u8bfb\u53d6\u6570\u636e\u5931\u8d25\uff0c\u9519\u8bef\u6d88\u606f\uff1a");
            s2.append(e);
            Logger.write(s2.toString(), (byte) 2);
            Logger.close();
            return "\r\n";
        }
        finally {
            readCount++;
            // The guard mode is switched off and the read counted even when the read failed.
            if (guardLevel > 0) { TimerManager.setModeActive(false, guardLevel); }
        }
        if (buff.size() <= 0) { return ""; }
        return new String(buff.toByteArray());
    }

    /**
     * Returns the next line of pendingText, cut at its first CR, and removes it. Without a newline
     * the rest is returned once, then "." on every call, which callers treat as the end. E.g. "A:
     * 1\r\nB" gives "A: 1", then "B", then ".".
     */
    private String nextBufferedLine() {
        String str = ".";
        int pos = this.pendingText.indexOf("\n");
        if (pos < 0) {
            if (this.pendingText.length() != 0) {
                str = this.pendingText;
                this.pendingText = "";
            }
            return str;
        }
        str = this.pendingText.substring(0, pos);
        int crPos = str.indexOf("\r");
        if (crPos >= 0) { str = str.substring(0, crPos); }
        this.pendingText = this.pendingText.substring(pos + 1, this.pendingText.length());
        return str;
    }

    /**
     * Reads response lines into rawBody, each followed by CR LF, until a line starting with "."
     * (which is kept) or until maxBufferSize bytes. Returns the byte count, or -13 when nothing
     * was read or on exception. needsDisconnect becomes 1 when a read named "mail" was cut short.
     */
    private int readLength(String nm) {
        try {
            String reVal = "";
            ByteArrayOutputStream buff = new ByteArrayOutputStream();
            boolean flag = true;
            while (!MailUtils.startsWithIgnoreCase(reVal, ".")) {
                ByteArrayOutputStream str1 = new ByteArrayOutputStream();
                if (guard != null && guardLevel > 0) {
                    TimerManager.bindTarget(guard);
                    TimerManager.setModeActive(true, guardLevel);
                    TimerManager.scheduleEnabledTasks();
                }
                int i2;
                while ((i2 = input.read()) != -1) {
                    if (i2 != 13) { str1.write(i2); }
                    else {
                        int i3 = input.read();
                        if (i3 == -1 || i3 == 10) { break; }
                        str1.write(i2);
                        str1.write(i3);
                    }
                    // A single line that reaches maxBufferSize minus 4 bytes stops the read and
                    // marks it cut short.
                    if (str1.toByteArray().length + 4 >= maxBufferSize) {
                        flag = false;
                        break;
                    }
                }
                if (guardLevel > 0) { TimerManager.setModeActive(false, guardLevel); }
                if (str1.size() <= 0) { reVal = ""; }
                else { reVal = new String(str1.toByteArray()); }
                str1.write("\r\n".getBytes());
                int length = str1.toByteArray().length;
                int ss = buff.toByteArray().length;
                int end;
                // With 54677 bytes buffered, "abc\r\n" (5 bytes) needs 5 + 54677 + 2 = 54684, more
                // than 54680. Only 54680 - 54677 = 3 bytes, "abc", are written, flag is cleared
                // and the buffer stops at exactly maxBufferSize.
                if (str1.toByteArray().length + buff.toByteArray().length + 2 <= maxBufferSize) { end = length; }
                else {
                    end = maxBufferSize - ss;
                    flag = false;
                }
                buff.write(str1.toByteArray(), 0, end);
                if (!flag || buff.toByteArray().length >= maxBufferSize) { break; }
            }
            if (buff.size() <= 0) { return -13; }
            int size;
            // size never exceeds maxBufferSize, which is also the upper bound of rawBody.
            if (buff.toByteArray().length >= maxBufferSize) { size = maxBufferSize; }
            else { size = buff.toByteArray().length; }
            rawBody = new byte[size];
            try {
                DataInputStream ds2 = new DataInputStream(new ByteArrayInputStream(buff.toByteArray()));
                ds2.read(rawBody, 0, size);
            }
            catch (Exception err) {
                Logger.open();
                StringBuffer s = new StringBuffer();
                s.append("\u590d\u5236buffer\u4fe1\u606f\u9519\u8bef\uff0c\u6d88\u606f\uff1a");
                s.append(err);
                Logger.write(s.toString(), (byte) 2);
                Logger.close();
            }
            // a truncated mail must be dropped on the server afterwards
            if (!flag && nm.equals("mail")) {
                needsDisconnect = 1;
                return size;
            }
            needsDisconnect = 0;
            return size;
        }
        catch (Exception e) {
            Logger.open();
            StringBuffer s = new StringBuffer();
            s.append("\u7f51\u7edc\u64cd\u4f5c\uff0c\u8bfb\u53d6\u6570\u636e\u5931\u8d25\uff0c\u9519\u8bef\u6d88\u606f\uff1a");
            s.append(e);
            Logger.write(s.toString(), (byte) 2);
            Logger.close();
            return -13;
        }
        finally {
            if (guardLevel > 0) { TimerManager.setModeActive(false, guardLevel); }
        }
    }

    /**
     * Writes str plus CR LF and flushes. Returns 0, -66 on IOException, or -3 when there is no
     * output stream or another exception occurs. Callers treat any negative value as a failed
     * write.
     */
    private int sendCommand(String str) {
        if (guard != null && guardLevel > 0) {
            TimerManager.bindTarget(guard);
            TimerManager.setModeActive(true, guardLevel);
            TimerManager.scheduleEnabledTasks();
        }
        try {
            if (output == null) {
                Logger.open();
                Logger.write("OutputStream is null", (byte) 2);
                Logger.close();
                return -3;
            }
            output.write(str.getBytes());
            output.write("\r\n".getBytes());
            output.flush();
        }
        catch (IOException io) {
            Logger.open();
            StringBuffer s = new StringBuffer();
            s.append("\u7f51\u7edc\u64cd\u4f5c\uff0c\u5199\u5165 ");
            // Commands starting with "PASS " are logged only as "PASS", so the password is not
            // written to the log.
            s.append(str.startsWith("PASS ") ? "PASS" : str);
            s.append("\u9519\u8bef\uff0c\u6d88\u606f\uff1a");
            s.append(io);
            Logger.write(s.toString(), (byte) 2);
            Logger.close();
            return -66;
        }
        catch (Exception e) {
            Logger.open();
            StringBuffer s2 = new StringBuffer();
            s2.append("\u7f51\u7edc\u64cd\u4f5c\uff0c\u5199\u5165 ");
            s2.append(str.startsWith("PASS ") ? "PASS" : str);
            s2.append("\u9519\u8bef\uff0c\u6d88\u606f\uff1a");
            s2.append(e);
            Logger.write(s2.toString(), (byte) 2);
            Logger.close();
            return -3;
        }
        finally {
            if (guardLevel > 0) { TimerManager.setModeActive(false, guardLevel); }
        }
        return 0;
    }

    /**
     * Like sendCommand, but ends with an extra empty line that closes a header block such as the
     * gateway connect header. Every failure gives -3.
     */
    private int sendCommandTerminated(String str) {
        if (guard != null && guardLevel > 0) {
            TimerManager.bindTarget(guard);
            TimerManager.setModeActive(true, guardLevel);
            TimerManager.scheduleEnabledTasks();
        }
        try {
            if (output == null) {
                Logger.open();
                Logger.write("OutputStream is null", (byte) 2);
                Logger.close();
                return -3;
            }
            output.write(str.getBytes());
            output.write("\r\n".getBytes());
            output.write("\r\n".getBytes());
            output.flush();
        }
        catch (Exception e) {
            Logger.open();
            StringBuffer s2 = new StringBuffer();
            s2.append("\u7f51\u7edc\u64cd\u4f5c\uff0c\u5199\u5165 ");
            s2.append(str);
            s2.append("\u9519\u8bef\uff0c\u6d88\u606f\uff1a");
            s2.append(e);
            Logger.write(s2.toString(), (byte) 2);
            Logger.close();
            return -3;
        }
        finally {
            if (guardLevel > 0) { TimerManager.setModeActive(false, guardLevel); }
        }
        return 0;
    }

    /**
     * Writes only CR LF, the blank line between MIME headers and content. Failures give -3.
     */
    private int sendBlankLine() {
        if (guard != null && guardLevel > 0) {
            TimerManager.bindTarget(guard);
            TimerManager.setModeActive(true, guardLevel);
            TimerManager.scheduleEnabledTasks();
        }
        try {
            if (output == null) {
                Logger.open();
                Logger.write("OutputStream is null", (byte) 2);
                Logger.close();
                return -3;
            }
            output.write("\r\n".getBytes());
            output.flush();
        }
        catch (Exception e) {
            Logger.open();
            StringBuffer s = new StringBuffer();
            s.append("\u7f51\u7edc\u64cd\u4f5c\uff0c\u5199\u5165\r\n\u9519\u8bef\uff0c\u6d88\u606f\uff1a");
            s.append(e);
            Logger.write(s.toString(), (byte) 2);
            Logger.close();
            return -3;
        }
        finally {
            if (guardLevel > 0) { TimerManager.setModeActive(false, guardLevel); }
        }
        return 0;
    }

    /**
     * The value is static, so it is the same for all instances.
     */
    public final int getMaxBufferSize() { return maxBufferSize; }

    /**
     * Logs in, sends "set account enable" or "set account disable" on a push server, and always
     * ends with quit. s must not be null. Returns 0 only for a "+OK" reply. On a server without
     * push support no command goes out, the reply stays "" and the result is -13 after logging.
     */
    public final int setAccountEnabled(boolean enable, SelectionCanvas s) {
        int err = this.login(null, null, null, false);
        if (err < 0) {
            s.titleText = AppResources.connectFailedText;
            s.repaint();
            return err;
        }
        s.titleText = AppResources.loginOkText;
        s.repaint();
        if (!SyncLock.cancelSetting) {
            String reply = "";
            String str = "";
            if (AppResources.pushServer) {
                if (SyncLock.cancelSetting) {
                    this.quit();
                    return -500;
                }
                if (enable) { str = "set account enable"; }
                else { str = "set account disable"; }
                this.sendCommand(str);
                if (SyncLock.cancelSetting) {
                    this.quit();
                    return -500;
                }
                reply = this.readLine();
                s.titleText = AppResources.settingDoneText;
                s.repaint();
            }
            if (SyncLock.cancelSetting) {
                this.quit();
                return -500;
            }
            this.quit();
            if (MailUtils.startsWithIgnoreCase(reply, this.okPrefix)) { return 0; }
            if (SyncLock.cancelSetting) {
                this.quit();
                return -500;
            }
            Logger.open();
            StringBuffer s2 = new StringBuffer();
            s2.append("\u53d1\u9001");
            s2.append(str);
            s2.append("\u5931\u8d25\uff0c\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\uff1a");
            s2.append(reply);
            Logger.write(s2.toString(), (byte) 2);
            Logger.close();
            return -13;
        }
        this.quit();
        return -500;
    }

    /**
     * busy is static, so this clears it for every instance.
     */
    public final void clearBusy() { busy = false; }

    /**
     * Makes a value from the server usable as one path element: "a/b\c" becomes "a_b_c", and null
     * stays null.
     */
    private static String toPathSegment(String value) {
        if (value == null) { return null; }
        return value.replace('/', '_').replace('\\', '_');
    }

    /**
     * s must not be null.
     */
    private static void setProgress(MailSendCanvas s, int progress) {
        s.progress = progress;
        s.repaint();
    }

    /**
     * Downloads filter rules into filters. Logs in if needed and sends PROF, whose failures are
     * only logged. Then "XGET FILTER" must answer "+OK" with the rule count, and rule lines are
     * read until the count is reached and "." arrives. Ends with quit. s must not be null. Returns
     * 0, -500, -34 when XGET is refused, or a login code.
     */
    public final int loadFilterRules(Vector filters, SelectionCanvas s) {
        if (SyncLock.cancelLoad) { return -500; }
        if (!loggedIn) {
            int err = this.login(null, null, null, false);
            if (err < 0) {
                s.setContent(AppResources.connectFailedText);
                return err;
            }
            s.setContent(AppResources.loginOkText);
        }
        if (SyncLock.cancelLoad) {
            this.quit();
            return -500;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("PROF ");
        sb.append(charset.toUpperCase());
        String str = sb.toString();
        int err = this.sendCommand(str);
        if (err < 0) {
            Logger.open();
            StringBuffer s2 = new StringBuffer();
            s2.append("\u53d1\u9001 ");
            s2.append(str);
            s2.append(" \u5931\u8d25\uff0c\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\uff1a");
            s2.append(err);
            Logger.write(s2.toString(), (byte) 2);
            Logger.close();
        }
        String str2 = this.readLine();
        if (!MailUtils.equalsIgnoreCase(str2, this.okPrefix)) {
            Logger.open();
            StringBuffer s3 = new StringBuffer();
            s3.append("\u8bbe\u7f6e ");
            s3.append(str);
            s3.append(" \u5931\u8d25\uff0c\u670d\u52a1\u5668\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\uff1a");
            s3.append(str2);
            Logger.write(s3.toString(), (byte) 2);
            Logger.close();
        }
        this.sendCommand("XGET FILTER");
        if (SyncLock.cancelLoad) {
            this.quit();
            return -500;
        }
        str2 = this.readLine();
        if (!MailUtils.startsWithIgnoreCase(str2, this.okPrefix)) {
            Logger.open();
            StringBuffer s4 = new StringBuffer();
            s4.append("\u53d1\u9001 XGET FILTER \u5931\u8d25\uff0c\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\uff1a");
            s4.append(str2);
            Logger.write(s4.toString(), (byte) 2);
            Logger.close();
            this.quit();
            s.setContent(AppResources.filterDownloadFailText);
            return -34;
        }
        s.setContent(AppResources.ruleFetchedText);
        if (SyncLock.cancelLoad) {
            this.quit();
            return -500;
        }
        // The count comes from the reply: "+OK 5 rules" gives " 5 rules", trimmed to "5 rules",
        // first word "5". An unparsable count stays 0.
        String p = str2.substring(3, str2.length());
        p = p.trim();
        int c = p.indexOf(" ");
        if (c != -1) { p = p.substring(0, c); }
        int counts = 0;
        try {
            counts = Integer.parseInt(p);
        }
        catch (Exception ee) {
        }
        if (SyncLock.cancelLoad) {
            this.quit();
            return -500;
        }
        int i1 = 0;
        String str3 = this.readLine();
        // The loop runs while fewer than counts lines were taken or the current line is not ".".
        // With a count of 0 it stops at the first ".".
        for (; i1 < counts || !str3.equals("."); str3 = this.readLine()) {
            // Each stored entry keeps characters 0-3, the character at 5 and the MIME-decoded text
            // from index 7, dropping the separators at 4 and 6. E.g. "abcd 1 =?...?=" becomes
            // "abcd1" plus the decoded text.
            String res2 = new StringBuffer().append(str3.substring(0, 4)).append(str3.substring(5, 6))
                    .append(MailUtils.decodeMimeWords(str3.substring(7, str3.length()))).toString();
            filters.addElement(res2);
            i1++;
            if (SyncLock.cancelLoad) {
                this.quit();
                return -500;
            }
        }
        this.quit();
        return 0;
    }

    /**
     * Uploads filters after "XSET FILTER". Each rule is sent as its first four characters, the
     * character at 5 and, from index 7, the value as a base64 encoded word, separated by spaces.
     * E.g. "abcd 1 text" goes out as "abcd 1 =?utf-8?B?...?=". Rule lines get no replies. "." ends
     * the list, and a "+OK" reply gives 0 after quit. A refused XSET or a final reply other than
     * "+OK" gives -35.
     */
    public final int saveFilterRules(Vector filters) {
        int err = 0;
        if (!loggedIn && (err = this.login(null, null, null, false)) < 0) { return err; }
        if (SyncLock.cancelSave) {
            this.quit();
            return -500;
        }
        this.sendCommand("XSET FILTER");
        if (SyncLock.cancelSave) {
            this.quit();
            return -500;
        }
        String res = this.readLine();
        if (!MailUtils.startsWithIgnoreCase(res, this.okPrefix)) {
            Logger.open();
            StringBuffer s = new StringBuffer();
            s.append("\u53d1\u9001 XSET FILTER \u5931\u8d25\uff0c\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\uff1a");
            s.append(res);
            Logger.write(s.toString(), (byte) 2);
            Logger.close();
            this.quit();
            return -35;
        }
        for (int i = 0; i < filters.size(); i++) {
            String filter = (String)filters.elementAt(i);
            String p1 = filter.substring(7, filter.length());
            p1 = new StringBuffer("=?").append(charset).append("?B?").append(new String(ByteUtil.encode(TextCodec.toUtf8(p1.toCharArray())))).append("?=").toString();
            if (SyncLock.cancelSave) {
                this.quit();
                return -500;
            }
            this.sendCommand(new StringBuffer().append(filter.substring(0, 4)).append(" ").append(filter.substring(5, 6)).append(" ").append(p1).toString());
        }
        if (SyncLock.cancelSave) {
            this.quit();
            return -500;
        }
        this.sendCommand(".");
        if (SyncLock.cancelSave) {
            this.quit();
            return -500;
        }
        res = this.readLine();
        if (!MailUtils.startsWithIgnoreCase(res, this.okPrefix)) {
            Logger.open();
            StringBuffer s = new StringBuffer();
            s.append("\u4e0a\u4f20\u8fc7\u6ee4\u89c4\u5219\u7ed3\u675f\uff0c\u8fd4\u56de\u9519\u8bef\u4fe1\u606f\uff1a");
            s.append(res);
            Logger.write(s.toString(), (byte) 2);
            Logger.close();
            return -35;
        }
        this.quit();
        return 0;
    }

    /**
     * Like readLine, but keeps each CR and the byte after it, so a complete line ends with "\r\n"
     * and a piece cut by maxBufferSize or the stream end does not. connect's gateway loop relies
     * on this to join pieces. Returns "" when nothing was read and "\r\n" after an exception, and
     * leaves inputEnded unchanged.
     */
    private String readRawLine() {
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        if (guard != null && guardLevel > 0) {
            TimerManager.bindTarget(guard);
            TimerManager.setModeActive(true, guardLevel);
            TimerManager.scheduleEnabledTasks();
        }
        try {
            if (readCount >= readDelayThreshold) {
                MailUtils.sleepQuietly((long) readDelayMs);
                readCount = 0;
            }
            if (input != null) {
                do {
                    int i1 = input.read();
                    if (i1 == -1) { break; }
                    if (i1 != 13) { buff.write(i1); }
                    else {
                        // the line ending is kept in the returned text
                        int i2 = input.read();
                        buff.write(i1);
                        buff.write(i2);
                        if (i2 == -1 || i2 == 10) { break; }
                    }
                } while (buff.size() < maxBufferSize);
            }
            else {
                Logger.open();
                Logger.write("inputStream is null", (byte) 2);
                Logger.close();
            }
        }
        catch (Exception e) {
            Logger.open();
            StringBuffer s = new StringBuffer();
            s.append("\u7f51\u7edc\u64cd\u4f5c\uff0c\u8bfb\u53d6\u6570\u636e\u5931\u8d25\uff0c\u9519\u8bef\u6d88\u606f\uff1a");
            s.append(e);
            Logger.write(s.toString(), (byte) 2);
            Logger.close();
            return "\r\n";
        }
        finally {
            readCount++;
            if (guardLevel > 0) { TimerManager.setModeActive(false, guardLevel); }
        }
        if (buff.size() <= 0) { return ""; }
        return new String(buff.toByteArray());
    }
}
