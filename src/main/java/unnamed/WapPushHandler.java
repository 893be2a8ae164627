/*
 * Parses one WAP push PDU received by SMS and acts on its content type. The constructor buffers up
 * to 2048 bytes, and run() walks them with a cursor: the WSP header gives the PDU type and the
 * content type, and then the body goes down one of three paths. Signed "bomb" pushes are checked
 * against an MD5 signature and start a reset task for the matching account. Setting pushes create
 * or update a stored account from the server and proxy addresses they carry. EMN pushes queue the
 * named mailbox and fetch its mail. Handlers share the static busy flag, the lock and the settings
 * queue: the first handler that finds busy clear drains the queue, while later ones only add to
 * it.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Each instance handles one received message and keeps its parse state in instance fields, while
 * queue coordination across handlers lives in the static fields.
 */
public final class WapPushHandler implements Runnable {

   private ByteArrayInputStream stream;
   /**
    * Sender prefix read from the application property; when it is null or "0000", isAllowedNumber
    * lets any sender through.
    */
   private String allowedNumber;
   /**
    * Holds the whole PDU; bytes past 2048 are never read.
    */
   private byte[] buffer = new byte[2048];
   /**
    * Read cursor into buffer, advanced by every read helper except peekByte.
    */
   private int position = 0;
   /**
    * Byte count returned by the single read in the constructor; the setting path compares it with
    * position to tell whether optional trailing strings remain.
    */
   private int length = 0;
   /**
    * Offset where the WSP headers end and the body begins.
    */
   private int segmentEnd = 0;
   /**
    * Scratch space for readString, so one string can hold at most 256 bytes before its terminator.
    */
   private byte[] stringBuffer = new byte[256];
   /**
    * PDU type byte, -1 until run() reads it; isPushPdu tests it for 6.
    */
   private int pduType = -1;
   /**
    * Content type given as a number, or -1 when it was given as text.
    */
   private long headerValue = -1L;
   /**
    * Content type given as text, or null when it was given as a number.
    */
   private String contentType = null;
   /**
    * Set when the pushed number carries a '#' suffix; the part after the '#' then becomes the
    * account password.
    */
   private boolean hasFragment = false;
   /**
    * True while some handler is draining the fetch queue; it is read and written under lock.
    */
   private static boolean busy = false;
   /**
    * Raised when an account is queued and lowered when an entry is removed.
    */
   private static int queuedCount = 0;
   /**
    * Shared monitor for queue and state changes, created by the first constructor that runs.
    */
   private static Object lock = null;
   private boolean active = false;
   /**
    * Pairs of [mail count as a string, account] shown by a MessageScreen in mode 8; the field is
    * set to null once that screen is no longer current.
    */
   public static Vector pendingItems = new Vector();


   public WapPushHandler(ByteArrayInputStream stream) {
      this.stream = stream;
      // The PDU is read once into buffer, and all later parsing works on that copy.
      this.length = this.stream.read(this.buffer, 0, this.buffer.length);
      this.allowedNumber = ((MIDlet)MIDApp.instance).getAppProperty("allowedNumber");
      if(lock == null) {
         lock = new Object();
      }

   }

   public final void run() {
      // Waits two seconds before any parsing; the pause is taken even for PDUs that end up
      // ignored.
      MailUtils.sleepQuietly(2000L);
      // Skips the transaction id byte that starts a connectionless WSP PDU.
      this.readByte();
      this.pduType = this.readByte();
      // Only type 6 has its headers parsed. Type 0 skips one more byte and its body starts right
      // after it; any other type leaves segmentEnd at 0.
      switch(this.pduType) {
      case 0:
         this.readByte();
         this.segmentEnd = this.position;
         break;
      case 6:
         // Header length is a uintvar. For example, bytes 0x81 0x20 give 160, and with the cursor
         // then at 4 the body starts at 164.
         int headersLength = (int)this.readUintvar();
         this.segmentEnd = headersLength + this.position;
         // Reset so that after parsing exactly one of headerValue and contentType describes the
         // type.
         this.headerValue = -1L;
         this.contentType = null;
         int firstByte = this.peekByte();
         // A first byte of 0..31 starts a value-length block, 128 and above is a short numeric
         // code, and anything else starts a text type.
         if(firstByte <= 31) {
            // content type given as a value-length block
            long valueLength = this.readByte();
            // A length byte of 31 means the real length follows as a uintvar.
            if(valueLength == 31L) {
               valueLength = this.readUintvar();
            }

            int typeByte = this.peekByte();
            // High bit set: a short numeric code, kept as its low seven bits (0..127).
            if((typeByte & 0x80) != 0) {
               this.headerValue = this.readByte() & 0x7f;
            } else if(typeByte <= 30) {
               long value = 0L;
               long count = this.readByte();
               while(count > 0L) {
                  --count;
                  // Each byte is shifted by eight times the number of bytes still to come, so the
                  // first byte read ends up most significant.
                  value |= (long)this.readByte() << (int)(count << 3);
               }

               this.headerValue = value;
            } else {
               this.contentType = this.readContentType();
            }

            this.readFixedString(0);
            break;
         }

         if((firstByte & 0x80) != 0) {
            this.headerValue = this.readByte() & 0x7f;
            break;
         }

         this.contentType = this.readContentType();
         break;
      default:
         break;
      }

      // Jumps past any header bytes not consumed above, so the body readers start exactly at the
      // body.
      this.position = this.segmentEnd;
      boolean isBombing;
      // Also sets the shared AppResources.bombingWbxml: false for the first bomb type, true for
      // every other push. The digest below reads it to decide whether ports are hashed.
      if(this.isPushPdu() && this.contentType != null) {
         if(this.contentType.equals("application/cmcc.bomb")) {
            AppResources.bombingWbxml = false;
            isBombing = true;
         } else {
            AppResources.bombingWbxml = true;
            isBombing = this.contentType.equals("application/vnd.cmcc.bombing+wbxml");
         }
      } else {
         isBombing = false;
      }

      if(isBombing) {
         try {
            // A sender that fails the prefix check ends the push here; pushState changes only when
            // it was 4.
            if(!this.isAllowedNumber()) {
               if(MailConstants.pushState == 4) {
                  MailConstants.pushState = 5;
               }

               return;
            }

            if(MailConstants.pushState == 4) {
               MailConstants.pushState = 9;
            }

            // Stored accounts are loaded first so the pushed number can be matched against them.
            DataTable table = new DataTable();
            MailConfig[] accounts = table.getAccounts(MIDApp.settings.getAccountList(), false);
            MailConfig account = new MailConfig();
            // Body layout: a skipped short, a message type that must be 6, another short, a 32-bit
            // value, a 16-byte signature, a 20-byte nonce and a null-terminated number.
            this.readShort();
            int messageType = this.readByte();
            if(messageType != 6) {
               return;
            }

            this.readShort();
            this.readLong32();
            String signature = this.readFixedString(16);
            String nonce = this.readFixedString(20);
            String number = this.readString();
            // Anything after '#' is dropped before matching, but hashIndex still records it and
            // changes the digest below.
            int hashIndex = number.indexOf('#');
            if(hashIndex != -1) {
               number = number.substring(0, hashIndex);
            }

            MD5Digest digest = new MD5Digest();
            int matches = 0;
            // The first account whose trimmed address equals the number wins, so matches is at
            // most 1.
            if(accounts != null && accounts.length > 0) {
               for(int index = 0; index < accounts.length; ++index) {
                  if(number.trim().equals(accounts[index].getEmailAddress().trim())) {
                     account = accounts[index];
                     ++matches;
                     break;
                  }
               }
            }

            if(matches > 0) {
               // verify the push signature before fetching
               digest.update(number.getBytes());
               if(hashIndex != -1) {
                  digest.update("#".getBytes());
                  digest.update(account.getPassword().getBytes());
               }

               digest.update(account.getPassword().getBytes());
               if(AppResources.bombingWbxml) {
                  digest.update(Integer.toString(account.getServerPort()).getBytes());
                  digest.update(Integer.toString(account.getProxyPort()).getBytes());
               }

               digest.update(nonce.getBytes());
               byte[] hash = digest.digest();
               TextCodec.decodeUtf8Range(hash, 0, hash.length);
               // The digest, decoded as text, must equal the 16-byte signature. On a match a sound
               // is played and a reset task is started for the matched account.
               if(TextCodec.decodeUtf8Range(digest.digest(), 0, digest.digest().length).equals(signature)) {
                  new MailSyncTask(MailSyncTask.ACTION_PLAY_SOUND, (byte) 1);
                  new MailSyncTask(MailSyncTask.ACTION_RESET, (byte)-1, account);
                  return;
               }
            }

            // With no match or a wrong signature, pushState becomes 11 only when it was 9.
            if(MailConstants.pushState != 9) {
               return;
            }

            MailConstants.pushState = 11;
            return;
         } catch (Exception e) {
            return;
         }
      }

      // Setting path: a push PDU with either setting content type.
      if(this.isPushPdu() && this.contentType != null && (this.contentType.equals("application/vnd.cmcc.setting+wbxml") || this.contentType.equals("application/cmcc.setting"))) {
         String sender = SmsPushManager.senderAddress.substring(0, SmsPushManager.senderAddress.length());
         if(sender.startsWith("sms://")) {
            sender = sender.substring("sms://".length(), sender.length());
         }

         String senderDigits = lastElevenDigits(sender);
         String message = "";
         MailConfig config = new MailConfig();
         this.readShort();
         int messageType = this.readByte();
         // Setting bodies must carry message type 5.
         if(messageType != 5) {
            return;
         }

         // the answer to Get Parameter (MIDApp.sendClientInfo waits while this is 2)
         synchronized(AppState.stateLock) {
            if(MailConstants.pushState == 2) {
               MailConstants.pushState = 3;
            }
         }

         // Flag bit 0 clear means a direct connection, stored as mode 0; bit 0 set gives mode 1.
         int flags = this.readByte();
         this.readByte();
         boolean directConnection = (flags & 1) != 1;
         this.readLong32();
         this.readShort();
         String proxyHost = this.readByte() + "." + this.readByte() + "." + this.readByte() + "." + this.readByte();
         int proxyPort = this.readShort();
         String serverHost = this.readByte() + "." + this.readByte() + "." + this.readByte() + "." + this.readByte();
         int serverPort = this.readShort();
         String number = this.readString().trim();
         String serviceCode = "";
         // A '#' splits the number: the part after it becomes serviceCode and sets hasFragment.
         int hashIndex = number.indexOf('#');
         if(hashIndex != -1) {
            this.hasFragment = true;
            serviceCode = number.substring(hashIndex + 1, number.length());
            number = number.substring(0, hashIndex);
         }

         String serviceName = "";
         // Up to two optional strings may follow, each read only while unread bytes remain; the
         // first is skipped and the second becomes the service name.
         if(this.length > this.position) {
            this.readString();
         }

         if(this.length > this.position) {
            serviceName = this.readString();
         }

         config.setProxyHost(proxyHost);
         config.setProxyPort(proxyPort);
         config.setServerHost(serverHost);
         config.setServerPort(serverPort);
         config.setConnectionMode(directConnection ? (byte)0 : (byte)1);
         if(number != null && number.trim().length() > 0) {
            config.setDisplayName(number);
         }

         config.setEmailAddress(number);
         config.setTemplate(sender);
         if(serviceName != null && serviceName.trim().length() > 0) {
            config.setServiceName(serviceName);
         }

         // The account list is read and written under accountLock so concurrent account edits do
         // not interleave.
         synchronized(AppState.accountLock) {
            DataTable table = new DataTable();
            MailConfig[] accounts = table.getAccounts(MIDApp.settings.getAccountList(), false);
            boolean isNew = true;
            int index = 0;
            while(accounts != null && index < accounts.length) {
               // Accounts are matched on the last eleven digits of their stored template, which
               // holds the sender address written below, not on the pushed number.
               if(accounts[index].getTemplate() == null || accounts[index].getTemplate().trim().equals("") || !lastElevenDigits(accounts[index].getTemplate()).trim().equals(senderDigits)) {
                  ++index;
                  continue;
               }

               isNew = false;
               // Without a '#', the password is cleared only when the pushed address differs from
               // the stored one; with a '#', the service code replaces it.
               if(!this.hasFragment) {
                  if(config.getEmailAddress() != null && !config.getEmailAddress().equals("") && !config.getEmailAddress().equals(accounts[index].getEmailAddress())) {
                     accounts[index].setPassword("");
                  }
               } else {
                  accounts[index].setPassword(serviceCode);
               }

               accounts[index].setEmailAddress(config.getEmailAddress());
               accounts[index].setConnectionMode(config.getConnectionMode());
               accounts[index].setProxyHost(config.getProxyHost());
               accounts[index].setProxyPort(config.getProxyPort());
               accounts[index].setServerHost(config.getServerHost());
               accounts[index].setServerPort(config.getServerPort());
               accounts[index].setDisplayName(config.getDisplayName());
               accounts[index].setTemplate(config.getTemplate());
               DataTable updateTable = new DataTable();
               // A positive return from updateRecord is handled as failure: a sound plays, a
               // dialog is shown and handling stops.
               if(updateTable.updateRecord("acc" + accounts[index].getAccountName(), accounts[index], 1) > 0) {
                  new MailSyncTask(MailSyncTask.ACTION_PLAY_SOUND, (byte) 1);
                  String text = "" + AppResources.updateAccountFailedText + (this.hasFragment ? AppResources.fragmentSuffixText : AppResources.settingSuffixText);
                  SelectionCanvas dialog = new SelectionCanvas(text, MIDApp.instance.getCurrentScreen(), AppResources.okCommand, null, null, (byte)0);
                  MIDApp.instance.showScreen(dialog);
                  return;
               }

               // From here config is the stored account, so the screens below receive its name and
               // its other stored fields.
               config = accounts[index];
               // If the updated account is the current one, it is swapped in but keeps the
               // previous maxPages value.
               if(MIDApp.currentAccount != null && MIDApp.currentAccount.getAccountName().equals(accounts[index].getAccountName())) {
                  int maxPages = MIDApp.currentAccount.getMaxPages();
                  MIDApp.currentAccount = null;
                  (MIDApp.currentAccount = accounts[index]).setMaxPages(maxPages);
               }

               message = "" + AppResources.configSuccessText + AppResources.settingSuffixText;
               break;
            }

            if(isNew) {
               // At the account limit no account is created; a dialog reports the limit instead.
               if(MIDApp.settings.getAccountCount() >= AppResources.maxAccounts) {
                  new MailSyncTask(MailSyncTask.ACTION_PLAY_SOUND, (byte) 1);
                  String text = "" + AppResources.accountLimitPrefix + AppResources.maxAccounts + AppResources.accountLimitSuffix;
                  SelectionCanvas dialog = new SelectionCanvas(text, MIDApp.instance.getCurrentScreen(), AppResources.okCommand, null, null, (byte)0);
                  MIDApp.instance.showScreen(dialog);
                  return;
               }

               String accountList = MIDApp.settings.getAccountList();
               String newAccountList;
               if(MIDApp.settings.getAccountCount() > 0) {
                  // the next account id follows the last id in the list
                  int lastSpace = accountList.lastIndexOf(32);
                  String lastId;
                  // For example, the list "*1 2 5" gives lastId "5" and next id "6". A list with
                  // no space, such as "*1", is used whole, and after its '*' is stripped it gives
                  // next id "2".
                  if(lastSpace > -1 && lastSpace < accountList.length() - 1) {
                     lastId = accountList.substring(lastSpace + 1, accountList.length());
                  } else {
                     lastId = accountList;
                  }

                  if(lastId.startsWith("*")) {
                     lastId = lastId.substring(1, lastId.length());
                  }

                  String nextId = String.valueOf(Integer.parseInt(lastId) + 1);
                  config.setAccountName(nextId);
                  newAccountList = accountList + " " + nextId;
               } else {
                  // The first account is written into the list as "*1".
                  config.setAccountName("1");
                  newAccountList = "*1";
               }

               if(this.hasFragment) {
                  config.setPassword(serviceCode);
                  config.setVerified(false);
                  config.setSmsPort(AppResources.defaultSmsPort);
               }

               // The list is saved before the record. If saving fails, the old list is restored in
               // memory; if adding the record fails, the old list is restored and saved again.
               MIDApp.settings.setAccountList(newAccountList);
               DataTable saveTable = new DataTable();
               if(saveTable.updateRecord("sys", MIDApp.settings, 1) > 0) {
                  MIDApp.settings.setAccountList(accountList);
                  new MailSyncTask(MailSyncTask.ACTION_PLAY_SOUND, (byte) 1);
                  String text = "" + AppResources.settingsSaveFailedText + (this.hasFragment ? AppResources.fragmentSuffixText : AppResources.settingSuffixText);
                  SelectionCanvas dialog = new SelectionCanvas(text, MIDApp.instance.getCurrentScreen(), AppResources.okCommand, null, null, (byte)0);
                  MIDApp.instance.showScreen(dialog);
                  return;
               }

               // A return of zero or less from addRecord is handled as failure.
               if(saveTable.addRecord("acc" + config.getAccountName(), config) <= 0) {
                  MIDApp.settings.setAccountList(accountList);
                  saveTable.updateRecord("sys", MIDApp.settings, 1);
                  new MailSyncTask(MailSyncTask.ACTION_PLAY_SOUND, (byte) 1);
                  String text = "" + AppResources.accountAddFailedText + (this.hasFragment ? AppResources.fragmentSuffixText : AppResources.settingSuffixText);
                  SelectionCanvas dialog = new SelectionCanvas(text, MIDApp.instance.getCurrentScreen(), AppResources.okCommand, null, null, (byte)0);
                  MIDApp.instance.showScreen(dialog);
                  return;
               }

               // A second record under the same key stores a freshly built file-type summary for
               // the new account.
               FileTypeRegistry registry = new FileTypeRegistry();
               registry.buildSummary();
               saveTable.addRecord("acc" + config.getAccountName(), registry);
               // When this is the only account, it becomes current with maxPages 0.
               if(MIDApp.settings.getAccountCount() <= 1) {
                  MIDApp.currentAccount = null;
                  MIDApp.currentAccount = config;
                  config.setMaxPages(0);
               }

               message = "" + AppResources.configSuccessText + AppResources.settingSuffixText;
            }

            int unsentCount = 0;
            // Without a '#', a sound plays and a message screen leads either to the account form
            // or, when more than one account has sending disabled, to a chooser over those
            // accounts. With a '#', a LoginScreen is built instead.
            if(!this.hasFragment) {
               new MailSyncTask(MailSyncTask.ACTION_PLAY_SOUND, (byte) 1);
               if(isNew) {
                  MessageScreen screen = new MessageScreen((byte)6, message, MIDApp.instance.getCurrentScreen(), new AccountForm((byte)3, config), config);
                  MIDApp.instance.setScreen(screen);
                  return;
               }

               Vector candidates = new Vector();
               DataTable listTable = new DataTable();
               MailConfig[] allAccounts = listTable.getAccounts(MIDApp.settings.getAccountList(), false);
               for(int i = 0; i < allAccounts.length; ++i) {
                  if(!allAccounts[i].isSendEnabled()) {
                     ++unsentCount;
                     candidates.addElement(allAccounts[i]);
                  }
               }

               if(unsentCount > 1) {
                  MailConfig[] choices = new MailConfig[candidates.size()];
                  candidates.copyInto(choices);
                  MessageScreen screen = new MessageScreen((byte)6, message, MIDApp.instance.getCurrentScreen(), new MailAccountScreen(choices, MIDApp.instance.getCurrentScreen()), config);
                  MIDApp.instance.setScreen(screen);
                  return;
               }

               MessageScreen screen = new MessageScreen((byte)6, message, MIDApp.instance.getCurrentScreen(), new AccountForm((byte)3, config), config);
               MIDApp.instance.setScreen(screen);
               return;
            }

            new LoginScreen(new AccountForm((byte)3, config), config, false, true);
         }
      }

      // The numeric codes 772 and 778 count as EMN just like the two EMN text types; when a
      // numeric code is present it decides on its own.
      boolean isEmn;
      if(this.isPushPdu()) {
         if(this.headerValue != -1L) {
            if(this.headerValue == 772L || this.headerValue == 778L) {
               isEmn = true;
            } else {
               isEmn = false;
            }
         } else if(this.contentType != null && (this.contentType.equals("text/vnd.wap.emn+xml") || this.contentType.equals("application/vnd.wap.emn+wbxml"))) {
            isEmn = true;
         } else {
            isEmn = false;
         }
      } else {
         isEmn = false;
      }

      if(isEmn) {
         DataTable storage = new DataTable();
         int availableSize = storage.getAvailableSize();
         Displayable currentScreen = MIDApp.instance.getCurrentScreen();
         // Less than 51200 bytes of available storage stops the fetch; the dialog is not shown
         // again when the same text is already on screen.
         if(availableSize < 51200) {
            if(!(currentScreen instanceof SelectionCanvas) || ((SelectionCanvas)currentScreen).getContent() == null || !((SelectionCanvas)currentScreen).getContent().equals(AppResources.memoryNotEnoughText)) {
               SelectionCanvas dialog = new SelectionCanvas(AppResources.memoryNotEnoughText, MIDApp.instance.getCurrentScreen(), AppResources.okCommand, null, null, (byte)0);
               MIDApp.instance.showScreen(dialog);
            }

            return;
         }

         // When the queue already holds maxQueued entries, the push is dropped and the queue-full
         // message is shown only if no message is pending.
         if(MIDApp.settings.getItems() != null && MIDApp.settings.getItems().size() >= AppResources.maxQueued) {
            if(!SelectionCanvas.isPending()) {
               SelectionCanvas.setPending(true);
               SelectionCanvas.showMessage(AppResources.queueFullText);
            }

            return;
         }

         if(!FileTool.hasFreeSpace()) {
            if(!(currentScreen instanceof SelectionCanvas) || ((SelectionCanvas)currentScreen).getContent() == null || !((SelectionCanvas)currentScreen).getContent().equals(AppResources.storageMissingText)) {
               SelectionCanvas dialog = new SelectionCanvas(AppResources.storageMissingText, MIDApp.instance.getCurrentScreen(), AppResources.okCommand, null, null, (byte)0);
               MIDApp.instance.showScreen(dialog);
            }

            return;
         }

         MailConfig account = null;
         String mailbox;
         try {
            // The EMN body runs from the cursor to the last byte read.
            ByteArrayInputStream emnStream = new ByteArrayInputStream(this.buffer, this.position, this.length - this.position);
            EmnWbxmlDecoder decoder = new EmnWbxmlDecoder(emnStream);
            mailbox = decoder.getMailboxes();
            int hashIndex = mailbox.indexOf('#');
            if(hashIndex != -1) {
               mailbox = mailbox.substring(0, hashIndex);
            }

            DataTable table = new DataTable();
            MailConfig[] accounts = table.getAccounts(MIDApp.settings.getAccountList(), true);
            // With no accounts, pushState becomes 5 and nothing is fetched.
            if(accounts == null || accounts.length <= 0) {
               MailConstants.pushState = 5;
               return;
            }

            synchronized(lock) {
               for(int index = 0; index < accounts.length; ++index) {
                  if(mailbox.trim().equals(accounts[index].getEmailAddress().trim())) {
                     account = accounts[index];
                     String.valueOf(index);
                     break;
                  }
               }

               // pushState moves from 4 to 5 when no account matches and to 8 when one does.
               if(MailConstants.pushState == 4) {
                  if(account == null) {
                     MailConstants.pushState = 5;
                  } else {
                     MailConstants.pushState = 8;
                  }
               }

               // Only a matched account with both receiving and sending enabled is fetched.
               if(account == null || !account.isReceiveEnabled() || !account.isSendEnabled()) {
                  return;
               }

               // An account at its page limit is not fetched; the limit message is shown only if
               // no other message is pending.
               if(account.getMaxPages() >= AppResources.maxAccountMails) {
                  if(!SelectionCanvas.isPending()) {
                     SelectionCanvas.setPending(true);
                     SelectionCanvas.showMessage("" + account.getDisplayName() + AppResources.pageLimitSuffix);
                  }

                  return;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }

         try {
            Vector queue = MIDApp.settings.getItems();
            synchronized(lock) {
               if(queue != null && queue.size() != 0) {
                  int sameCount = 0;
                  boolean found = false;
                  for(int i = 0; i < queue.size(); ++i) {
                     if(((MailConfig)queue.elementAt(i)).getEmailAddress().trim().equals(mailbox)) {
                        found = true;
                        ++sameCount;
                     }
                  }

                  // A mailbox is queued when it is not queued yet, or, while another handler is
                  // busy, when it is queued only once. For example, with busy set and one entry
                  // for it a second is added, but not a third.
                  if(!found || busy && (sameCount == 0 || sameCount == 1)) {
                     queue.addElement(account);
                     MIDApp.settings.setItems(queue);
                     ++queuedCount;
                  }
               } else {
                  queue = new Vector();
                  queue.addElement(account);
                  MIDApp.settings.setItems(queue);
                  ++queuedCount;
               }

               // another handler is already working through the queue
               if(busy) {
                  return;
               }

               // This handler becomes the one that drains the queue, starting with its own
               // account.
               busy = true;
            }

            while(true) {
               // Breaking out of this block drops the handled entry and continues with the next
               // queued account; finishing it normally reaches the cleanup below, which stops the
               // loop.
               fetch: {
                  try {
                     try {
                        // MailProtocolClient.busy is set before each fetch, and client.clearBusy()
                        // is called once fetchMail returns.
                        MailProtocolClient.busy = true;
                        MailProtocolClient client = new MailProtocolClient((byte)0, account);
                        Hashtable result = client.fetchMail(new SyncScreen(false, client));
                        client.clearBusy();
                        Object resultValue = result.get(AppResources.resultKey);
                        int resultCode;
                        if(resultValue != null) {
                           resultCode = ((Integer)resultValue).intValue();
                        } else {
                           // A result without the result key is treated as code -13.
                           resultCode = -13;
                        }

                        MailPoller.recordResult(resultCode);
                        // A send task is started for the current account unless
                        // MailSendCanvas.running is set or SyncLock.stopAccount names that account
                        // or "All".
                        if(MIDApp.currentAccount != null && !MailSendCanvas.running && !SyncLock.stopAccount.equals(MIDApp.currentAccount.getAccountName()) && !SyncLock.stopAccount.equals("All")) {
                           MailSendTask sendTask = new MailSendTask(MIDApp.currentAccount, false);
                           sendTask.startSync();
                        }

                        // A positive code is handled as new mail, with the message list stored in
                        // result under "mail".
                        if(resultCode > 0) {
                           String title = account.getDisplayName();
                           if(account.getDisplayName() == null || account.getDisplayName().trim().equals("")) {
                              title = account.getEmailAddress().trim();
                           }

                           Vector entry = new Vector(2);
                           boolean merged = false;
                           // While a MessageScreen in mode 8 is shown, the new count is added to
                           // this account's pair or a new pair is appended; for example, a stored
                           // "2" plus 3 new messages becomes "5".
                           if(pendingItems != null && pendingItems.size() > 0 && MIDApp.instance.getCurrentScreen() instanceof MessageScreen && ((MessageScreen)MIDApp.instance.getCurrentScreen()).getMode() == 8) {
                              for(int i = 0; i < pendingItems.size(); ++i) {
                                 MailConfig pendingAccount = (MailConfig)((Vector)pendingItems.elementAt(i)).elementAt(1);
                                 if(pendingAccount.getAccountName().trim().equals(account.getAccountName().trim())) {
                                    int total = Integer.parseInt(((Vector)pendingItems.elementAt(i)).elementAt(0).toString().trim()) + ((Vector)result.get("mail")).size();
                                    entry.removeAllElements();
                                    entry.addElement(Integer.toString(total));
                                    entry.addElement(account);
                                    pendingItems.setElementAt(entry, i);
                                    merged = true;
                                    break;
                                 }
                              }

                              if(!merged) {
                                 entry.removeAllElements();
                                 entry.addElement(Integer.toString(((Vector)result.get("mail")).size()));
                                 entry.addElement(account);
                                 pendingItems.addElement(entry);
                              }
                           } else if(pendingItems != null && pendingItems.size() > 0 && (!(MIDApp.instance.getCurrentScreen() instanceof MessageScreen) || MIDApp.instance.getCurrentScreen() instanceof MessageScreen && ((MessageScreen)MIDApp.instance.getCurrentScreen()).getMode() != 8)) {
                              pendingItems.removeAllElements();
                              pendingItems = null;
                           }

                           new MailSyncTask(MailSyncTask.ACTION_PLAY_SOUND, (byte) 0);
                           // When pairs are pending, the open screen only reloads its list.
                           if(pendingItems != null && pendingItems.size() > 0) {
                              MessageScreen screen = (MessageScreen)MIDApp.instance.getCurrentScreen();
                              ((Vector)result.get("mail")).size();
                              screen.loadList();
                              break fetch;
                           }

                           // Otherwise a new message screen opens only when new-mail notices are
                           // enabled, and pendingItems is seeded with this single pair.
                           if(MIDApp.settings.isNewMailNoticeEnabled()) {
                              if(pendingItems != null) {
                                 pendingItems.removeAllElements();
                              } else {
                                 pendingItems = new Vector();
                              }

                              entry.removeAllElements();
                              entry.addElement(Integer.toString(((Vector)result.get("mail")).size()));
                              entry.addElement(account);
                              pendingItems.addElement(entry);
                              MessageScreen screen = new MessageScreen((Vector)result.get("mail"), new StartupChecker((Vector)result.get("mail"), account), MIDApp.instance.getCurrentScreen(), title, account);
                              MIDApp.instance.showScreen(screen);
                           }

                           break fetch;
                        }

                        // Code -501 shows no dialog; other codes show their message unless the
                        // same text is already displayed. Either way the block ends normally and
                        // the cleanup below stops the loop.
                        if(resultCode != -501) {
                           String errorText = AppResources.getErrorMessage(resultCode);
                           Displayable screen = MIDApp.instance.getCurrentScreen();
                           if(!(screen instanceof SelectionCanvas) || ((SelectionCanvas)screen).getContent() == null || !((SelectionCanvas)screen).getContent().equals(errorText)) {
                              SelectionCanvas dialog = new SelectionCanvas(errorText, MIDApp.instance.getCurrentScreen(), AppResources.okCommand, null, null, (byte)0);
                              MIDApp.instance.setScreen(dialog);
                              MIDApp.instance.showScreen(dialog);
                           }
                        }
                     } catch (Exception e) {
                        // A thrown Exception is handled like success: the entry is dropped and the
                        // loop goes on.
                        break fetch;
                     }
                  } catch (Throwable error) {
                     // Throwables that are not Exceptions drop the entry, clear busy and are
                     // rethrown.
                     synchronized(lock) {
                        for(int i = 0; i < queue.size(); ++i) {
                           if(((MailConfig)queue.elementAt(i)).getEmailAddress().trim().equals(account.getEmailAddress().trim())) {
                              queue.removeElementAt(i);
                              --queuedCount;
                              MIDApp.settings.setItems(queue);
                              break;
                           }
                        }

                        if(queue.size() == 0) {
                           busy = false;
                           MIDApp.settings.setItems(null);
                           return;
                        }

                        queue.elementAt(queue.size() - 1);
                        busy = false;
                     }

                     throw error;
                  }

                  // the fetch failed: drop this entry and stop
                  synchronized(lock) {
                     for(int i = 0; i < queue.size(); ++i) {
                        if(((MailConfig)queue.elementAt(i)).getEmailAddress().trim().equals(account.getEmailAddress().trim())) {
                           queue.removeElementAt(i);
                           --queuedCount;
                           MIDApp.settings.setItems(queue);
                           break;
                        }
                     }

                     // An empty queue also clears the stored items.
                     if(queue.size() == 0) {
                        busy = false;
                        MIDApp.settings.setItems(null);
                        return;
                     }

                     queue.elementAt(queue.size() - 1);
                     busy = false;
                     return;
                  }
               }

               // drop the handled entry and continue with the last queued account
               synchronized(lock) {
                  // Entries are matched by trimmed email address, and only the first match is
                  // removed.
                  for(int i = 0; i < queue.size(); ++i) {
                     if(((MailConfig)queue.elementAt(i)).getEmailAddress().trim().equals(account.getEmailAddress().trim())) {
                        queue.removeElementAt(i);
                        --queuedCount;
                        MIDApp.settings.setItems(queue);
                        break;
                     }
                  }

                  if(queue.size() == 0) {
                     busy = false;
                     MIDApp.settings.setItems(null);
                     return;
                  }

                  // The next account is the last one queued, so the most recent arrival is fetched
                  // next.
                  account = (MailConfig)queue.elementAt(queue.size() - 1);
               }
            }
         } catch (Exception e) {
            return;
         }
      }

      // Every path that reaches this point, rather than returning early, leaves pushState at 5
      // unless it is 3.
      if(MailConstants.pushState != 3) {
         MailConstants.pushState = 5;
      }
   }

   /**
    * Reads a WSP uintvar: seven bits per byte, most significant first, with the high bit set while
    * more bytes follow. For example, 0x81 0x20 gives 1*128+32 = 160.
    */
   private long readUintvar() {
      long value = 0L;

      int current;
      do {
         current = this.readByte();
         value <<= 7;
         value |= (long)(current & 127);
      } while((current & 128) != 0);

      return value;
   }

   /**
    * Returns the next byte as 0..255 and advances the cursor.
    */
   private int readByte() {
      byte value;
      return (value = this.buffer[this.position++]) >= 0?value:value & 255;
   }

   /**
    * A leading 127 byte is skipped before the null-terminated text is read.
    */
   private String readContentType() {
      int first;
      if((first = this.peekByte()) == 127) {
         ++this.position;
      }

      return this.readString();
   }

   /**
    * Copies bytes up to the zero terminator into stringBuffer and decodes them, consuming the
    * terminator. For example, bytes 'a' 'b' 0 give count 3 and decode 2 bytes.
    */
   private String readString() {
      int count = 0;

      int current;
      while((current = this.readByte()) != -1) {
         ++count;
         if(current == 0) {
            break;
         }

         this.stringBuffer[count - 1] = (byte)current;
      }

      return TextCodec.decodeUtf8Range(this.stringBuffer, 0, count - 1);
   }

   /**
    * Returns the next byte as 0..255 without moving the cursor.
    */
   private int peekByte() {
      return this.buffer[this.position] & 0xff;
   }

   /**
    * Decodes exactly size bytes without looking for a terminator, then moves past them.
    */
   private String readFixedString(int size) {
      String text = TextCodec.decodeUtf8Range(this.buffer, this.position, size);
      this.position += size;
      return text;
   }

   private boolean isPushPdu() {
      return this.pduType == 6;
   }

   /**
    * Big-endian, with the left read evaluated first; for example, bytes 0x12 0x34 give 0x1234 =
    * 4660.
    */
   private int readShort() {
      return this.readByte() << 8 | this.readByte();
   }

   /**
    * Joins two big-endian shorts, the first read as the high half.
    */
   private long readLong32() {
      return (long)(this.readShort() << 16 | this.readShort());
   }

   /**
    * Also changes the shared sender address by cutting it after "://", so later readers see it
    * without the scheme.
    */
   private boolean isAllowedNumber() {
      try {
         int schemeIndex = SmsPushManager.senderAddress.trim().indexOf("://");
         SmsPushManager.senderAddress = SmsPushManager.senderAddress.substring(schemeIndex + 3);
         // A missing property or "0000" accepts every sender; otherwise the sender must start with
         // the number or with "+86" followed by it.
         if(this.allowedNumber != null && !this.allowedNumber.trim().equals("0000")) {
            String number = this.allowedNumber.trim();
            String internationalNumber = "+86" + this.allowedNumber.trim();
            if(SmsPushManager.senderAddress.trim().indexOf(number) == 0 || SmsPushManager.senderAddress.trim().indexOf(internationalNumber) == 0) {
               return true;
            } else {
               return false;
            }
         } else {
            return true;
         }
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Keeps at most the last eleven characters after the country code and any ':' suffix are
    * removed. For example, "0086123456789012" becomes "123456789012" and then "23456789012";
    * shorter numbers come back whole, and empty input gives "".
    */
   private static String lastElevenDigits(String number) {
      String digits = stripCountryCode(number);
      if(digits != null && !digits.trim().equals("") && digits.length() > 0) {
         int start;
         if((start = digits.length() - 11) >= 0) {
            digits = digits.substring(start, digits.length());
         }

         return digits;
      } else {
         return "";
      }
   }

   /**
    * Returns what lastElevenDigits drops: the leading characters before the last eleven, or ""
    * when eleven or fewer remain. For example, "123456789012" gives "1".
    */
   public static String numberPrefix(String number) {
      String digits = stripCountryCode(number);
      if(digits != null && !digits.trim().equals("") && digits.length() > 0) {
         int prefixLength;
         String prefix;
         if((prefixLength = digits.length() - 11) > 0) {
            prefix = digits.substring(0, prefixLength);
         } else {
            prefix = "";
         }

         return prefix;
      } else {
         return "";
      }
   }

   /**
    * Removes one leading "86", "+86" or "0086", checked in that order, then cuts at the first ':'.
    * For example, "+86123:5000" gives "123", a ':' at the start gives "", and null or blank input
    * gives "".
    */
   private static String stripCountryCode(String number) {
      String shortCode = "86";
      String plusCode = "+86";
      String zeroCode = "0086";
      if(number != null && !number.trim().equals("") && number.length() > 0) {
         String local;
         if(number.startsWith(shortCode)) {
            local = number.substring(shortCode.length(), number.length());
         } else if(number.startsWith(plusCode)) {
            local = number.substring(plusCode.length(), number.length());
         } else if(number.startsWith(zeroCode)) {
            local = number.substring(zeroCode.length(), number.length());
         } else {
            local = number;
         }

         int colonIndex;
         if((colonIndex = local.indexOf(":")) > 0) {
            return local.substring(0, colonIndex);
         }

         if(colonIndex == 0) {
            return "";
         }

         return local;
      } else {
         return "";
      }
   }

}
