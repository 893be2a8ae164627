/*
 * Builds and runs an MIDP compose form that edits one mail. The constructor prepares a draft from
 * a source message and a mode, buildForm fills the recipient, subject and body items, and showTab
 * lays out one of up to three tabs. Recipient arrays come back through the three setters, and
 * chosen files arrive in pendingFiles, which perform() copies into the draft's mail directory. The
 * screen command handler copies the form into the draft, sets its kind, state and compose type,
 * and then either asks about saving on back or calls sendMessage. sendMessage inserts or replaces
 * the draft's header in MIDApp.entries under SyncLock.lock, writes the body and attachment
 * records, adjusts the drafts and outbox counters, and starts or queues sending.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ComposeForm extends Form
    implements FormCallback, CommandListener, ItemCommandListener, ItemStateListener {

    /**
     * Holds the last alert built here: the missing-recipient warning from the send command, or the
     * send or save failure notice from sendMessage.
     */
    private SelectionCanvas              alertScreen           = null;

    /**
     * Selects the branch taken while building, laying out and storing. The code tests the values
     * 10 to 19 directly. itemStateChanged switches 12 to 13 and back when the forward-attachments
     * box is toggled, so every later step sees the new value.
     */
    private int                      mode                  = -1;

    /**
     * Set by the save command and never cleared in this class. Once a save has started, every
     * later screen command returns at once.
     */
    private boolean                  busy                  = false;

    /**
     * Single option label for senderChoice. Index 0 is its only entry, and its check state decides
     * whether commandAction writes a ReceiptTo address into the draft.
     */
    private String[]                 senderChoices         = {AppResources.receiptRequestLabel};

    /**
     * Created near the end of buildForm with three tabs, or with two when mode is 14 or the draft
     * kind is 4 or 6. Its selected value drives showTab through itemStateChanged.
     */
    private TabBar                   tabBar                = null;

    /**
     * Shows the joined To addresses or the placeholder text and is handed to the To address
     * picker. Text that is empty or equal to placeholder counts as no recipient in the send check
     * and the empty-draft check.
     */
    public StringItem                toItem                = null;

    /**
     * Cc counterpart of toItem. It is shown only on tab 2.
     */
    public StringItem                ccItem                = null;

    /**
     * Bcc counterpart of toItem. It is shown only on tab 2, next to ccItem.
     */
    public StringItem                bccItem               = null;

    /**
     * Hyperlink item listing the name and size of each attachment that gets no numbered row, one
     * per line. It is built only when the draft has attachments and appears on tab 1.
     */
    private StringItem               summaryItem           = null;

    private TextField                subjectField          = null;

    private TextField                bodyField             = null;

    /**
     * Check box whose item 0 asks for a receipt. buildForm clears it, then checks it again only
     * for modes 15, 18 and 19 when the source already has a non-empty ReceiptTo value.
     */
    private ChoiceGroup              senderChoice          = new ChoiceGroup("", Choice.MULTIPLE,
        senderChoices, null);

    /**
     * Forward-attachments check box, built only in the forward path when the draft has
     * attachments. It is shown on tab 1 for modes 12 and 13 when the source flag is 1.
     */
    private ChoiceGroup              keepOriginalChoice    = null;

    private StringItem[]             attachmentItems       = null;

    /**
     * The object that is filled and stored. For modes 10, 15, 16, 18 and 19 it is the source
     * object itself, so every setter call here changes that same object. Other modes get a
     * separate new Account.
     */
    private Account                  draft                 = null;

    /**
     * Source message, or an empty one bound to the current account when none is given. Quote
     * headers, reply addresses and the fallback recipient strings are read from it.
     */
    private Account                  original              = null;

    /**
     * Draft attachment positions, stored as strings, of the entries that got numbered rows. New
     * files add their position, and removing row n drops element n - 1.
     */
    private Vector                   attachmentIndexes     = new Vector();

    /**
     * Handed to the file browser opened by the add-attachment command, and read by perform() as
     * FileEntry objects. It is cleared before each browse.
     */
    private Vector                   pendingFiles          = new Vector();

    /**
     * Text shown in an empty recipient item. The emptiness checks and the recipient fallbacks
     * compare item text against it.
     */
    private String                   placeholder           = AppResources.clickToAddText;

    /**
     * Body assembled in buildForm from signature, quote separator, header lines and quoted text
     * before it is put into bodyField.
     */
    private String                   bodyText              = "";

    /**
     * Scratch vector filled from one recipient array just before an address picker is built, and
     * emptied right after.
     */
    private Vector                   addressList           = new Vector();

    /**
     * Recipient arrays set by the picker setters or by buildForm. When non-empty they, not the
     * item text, become the stored To, Cc and Bcc strings.
     */
    private String[]                 bccAddresses          = null;

    private String[]                 ccAddresses           = null;

    private String[]                 toAddresses           = null;

    /**
     * Only its nullness is read. buildForm allocates it whenever the source has a body outside
     * modes 10 and 16, and a non-null value adds a Subject line to a forward quote.
     */
    private byte[]                   headerFlags           = null;

    /**
     * Tab shown by showTab, 0 to 2. The item command handler updates it without redrawing;
     * itemStateChanged updates it and redraws.
     */
    private int                      selectedTab           = 0;

    /**
     * Source body kept for quoting. In modes 11 and 17 the constructor puts the body here instead
     * of copying it into the draft.
     */
    public String                    extraText             = "";

    /**
     * Number of attachments listed in summaryItem instead of getting a row. perform(String) adds
     * it to a row position to find the draft attachment: row "2" with 3 summary entries reads
     * draft attachment 1 + 3 = 4, counting from 0.
     */
    private int                      plainItemCount        = 0;

    /**
     * Builds a compose form for the given message; {@code formMode} selects
     * whether a new message, a reply, a forward or an existing message is edited.
     */
    public ComposeForm( Account source, int formMode ) {
        // The title starts empty and buildForm sets it for each mode.
        super( "" );
        toItem = new StringItem( AppResources.toLabel, "", StringItem.HYPERLINK );
        ccItem = new StringItem( AppResources.ccLabel, "", StringItem.HYPERLINK );
        bccItem = new StringItem( AppResources.bccLabel, "", StringItem.HYPERLINK );
        // The subject holds at most 512 characters, so every prefixed or copied subject is cut to
        // 512 first. MIDP setString throws IllegalArgumentException for text longer than the
        // field's maximum size.
        subjectField = new TextField( AppResources.subjectLabel, "", 512, TextField.ANY );
        // The body capacity is AppResources.maxBodyLength. This is why each quoted body is cut to
        // that length before setString.
        bodyField = new TextField( AppResources.contentLabel, "", AppResources.maxBodyLength, TextField.ANY );
        mode = formMode;
        original = source;
        // Without a source, an empty message is made for the current account on the default
        // storage path. In this class fixStoragePath is called before every read of
        // defaultDirPath.
        if ( original == null ) {
            original = new Account();
            original.setAccountId( MIDApp.currentAccount.getAccountName() );
            MailUtils.fixStoragePath();
            original.setBasePath( AppResources.defaultDirPath );
        }
        // Modes 10, 15, 16, 18 and 19 edit the source object in place. Every other mode builds a
        // separate draft that keeps the source's account id, message id and base path.
        if ( mode != 15 && mode != 18
                && mode != 19 && mode != 10
                && mode != 16 ) {
            draft = new Account();
            // Only kinds 2, 4 and 6 carry over. Any other source kind leaves the new draft at its
            // default kind.
            if ( original.getKind() == 2 || original.getKind() == 4 || original.getKind() == 6 ) {
                draft.setKind( original.getKind() );
            }
            draft.setAccountId( original.getAccountId() );
            draft.setMessageId( original.getMessageId() );
            draft.setBasePath( original.getBasePath() );
            // Modes 11 and 17 start with no attachments and keep the source body only in extraText
            // for quoting. Other modes copy body, attachment list and attachment flag.
            if ( mode != 11 && mode != 17 ) {
                draft.setBody( original.getBody() );
                draft.setAttachments( original.getAttachments() );
                draft.setHasAttachments( original.hasAttachments() );
            } else {
                extraText = original.getBody();
                draft.setAttachments( (MailAccount[]) null );
                draft.setHasAttachments( false );
            }
        } else {
            draft = original;
        }
        // A new entry takes the index after the first cached entry: first index 7 gives 8, and an
        // empty or null list gives 1. Modes 15 and 18 keep the stored index, because sendMessage
        // then replaces the entry with that index.
        if ( mode != 18 && mode != 15 ) {
            if ( MIDApp.entries != null && MIDApp.entries.length > 0 ) {
                draft.setIndex( MIDApp.entries[0].getIndex() + 1 );
            } else {
                draft.setIndex( 1 );
            }
        } else {
            draft.setIndex( original.getIndex() );
        }
        // States 13 and 12 are mapped to 7 and 6 before buildForm reads the draft.
        if ( draft.getState() == 13 )
        {
            draft.setState( (byte) 7 );
        }
        if ( draft.getState() == 12 ) {
            draft.setState( (byte) 6 );
        }
        this.buildForm();
    }

    /**
     * Populates the form's fields (To, Cc, Bcc, Subject, Body) according to
     * the requested mode. Handles reply/forward subject prefixes, quoted
     * bodies, attachment summaries and the signature.
     */
    private void buildForm() {
        // Kinds 4 and 6 make subject and body read-only, whatever the mode.
        if ( draft.getKind() == 6 || draft.getKind() == 4 ) {
            subjectField.setConstraints( TextField.UNEDITABLE );
            bodyField.setConstraints( TextField.UNEDITABLE );
        }
        // Outside modes 10 and 16, a non-empty source body becomes extraText and headerFlags is
        // allocated. The catch block only repeats the same body assignment.
        if ( mode != 10 && mode != 16
                && original.getBody() != null && original.getBody().length() > 0 ) {
            try {
                extraText = original.getBody();
                headerFlags = new byte[4];
                headerFlags[3] = 1;
            } catch ( Exception ex ) {
                ex.printStackTrace();
                try {
                    extraText = original.getBody();
                } catch ( Exception ex1 ) {
                    ex1.printStackTrace();
                }
            }
        }
        // Three paths: modes 10 and 16 get a blank new mail at the end, modes 11 and 17 get the
        // reply setup, and all other modes either reload saved fields or build a forward.
        if ( mode != 10 && mode != 16 ) {
            if ( mode != 11 && mode != 17 ) {
                // Reload path: not one of the forward modes 12, 13 or 14, and either kind 0 or one
                // of modes 15, 18 and 19. Every other case falls through to the forward setup
                // below.
                if ( mode != 12 && mode != 14 && mode != 13
                        && ( draft.getKind() == 0 || mode == 19 || mode == 15 || mode == 18 ) ) {
                    // Only modes 15, 18 and 19 fill the items here. Another mode that reaches this
                    // branch leaves the items with their empty initial text.
                    if ( mode == 15 || mode == 19 || mode == 18 ) {
                        this.setTitle( AppResources.composeLabel );
                        // Stored recipients are split and joined for display. The split array is
                        // kept, so commandAction rebuilds the To string from it unless a picker
                        // replaces it.
                        if ( draft.getTo() != null && !draft.getTo().trim().equals( "" ) ) {
                            toAddresses = MailUtils.splitAddresses( draft.getTo() );
                            String tmpAddressList = MailUtils.joinAddresses( toAddresses );
                            toItem.setText( tmpAddressList );
                        } else {
                            toItem.setText( placeholder );
                        }
                        if ( draft.getCc() != null && !draft.getCc().trim().equals( "" ) ) {
                            ccAddresses = MailUtils.splitAddresses( draft.getCc() );
                            String tmpAddressList = MailUtils.joinAddresses( ccAddresses );
                            ccItem.setText( tmpAddressList );
                        } else {
                            ccItem.setText( placeholder );
                        }
                        if ( draft.getBcc() != null && !draft.getBcc().trim().equals( "" ) ) {
                            bccAddresses = MailUtils.splitAddresses( draft.getBcc() );
                            String tmpBccAddress = MailUtils.joinAddresses( bccAddresses );
                            bccItem.setText( tmpBccAddress );
                        } else {
                            bccItem.setText( placeholder );
                        }
                        subjectField.setString( draft.getSubject() );
                        // Here extraText holds the source body, or stays empty when the source has
                        // none.
                        bodyText = new StringBuffer( bodyText ).append( extraText ).toString();
                        bodyField.setString( bodyText );
                        MailAccount[] attachmentsList;
                        // Three layouts. Kinds 4 and 6 get a summary of every attachment. Kind 2
                        // gives type-4 entries numbered rows and puts the rest in the summary. Any
                        // other kind numbers every attachment.
                        if ( ( attachmentsList = draft.getAttachments() ) != null && attachmentsList.length > 0 ) {
                            if ( draft.getKind() != 6 && draft.getKind() != 4 ) {
                                if ( draft.getKind() == 2 ) {
                                    StringBuffer summary = new StringBuffer();
                                    Vector tmpList = new Vector();
                                    for ( int tmpIndex = 0; tmpIndex < attachmentsList.length; ++tmpIndex ) {
                                        // Entries not of type 4 go into the summary and raise
                                        // plainItemCount, while type-4 entries get a row and their
                                        // draft position. Types [1, 4, 4] give one summary line,
                                        // plainItemCount 1, and rows 1 and 2 for positions 1 and
                                        // 2.
                                        if ( attachmentsList[tmpIndex].getType() != 4 ) {
                                            summary.append( attachmentsList[tmpIndex].getName() );
                                            // A size of zero or less shows a single space instead
                                            // of a formatted size, here and in every other row or
                                            // summary line.
                                            summary.append( attachmentsList[tmpIndex].getSize() <= 0 ? " " : MailUtils.formatSizeWithUnit( (long) attachmentsList[tmpIndex].getSize() ) );
                                            summary.append( "\n" );
                                            ++plainItemCount;
                                        } else {
                                            tmpList.addElement( attachmentsList[tmpIndex] );
                                            attachmentIndexes.addElement( String.valueOf( tmpIndex ) );
                                        }
                                    }
                                    summaryItem = new StringItem( "", "", StringItem.HYPERLINK );
                                    summaryItem.setText( summary.toString() );
                                    if ( tmpList.size() > 0 ) {
                                        boolean[] shown = new boolean[tmpList.size()];
                                        attachmentItems = new StringItem[tmpList.size()];
                                        for ( int tmpIndex = 0; tmpIndex < tmpList.size(); ++tmpIndex ) {
                                            MailAccount tmpAttachment = (MailAccount) tmpList.elementAt( tmpIndex );
                                            // Row numbers restart at 1 among the type-4 entries,
                                            // so row 1 can stand for a later draft attachment.
                                            attachmentItems[tmpIndex] = new StringItem( " ", new StringBuffer( String.valueOf( tmpIndex + 1 ) ).append( "\u3001" ).append( tmpAttachment.getName() ).append( tmpAttachment.getSize() <= 0 ? " " : MailUtils.formatSizeWithUnit( (long) tmpAttachment.getSize() ) ).toString(), StringItem.PLAIN );
                                            shown[tmpIndex] = true;
                                        }
                                    }
                                } else {
                                    // Every attachment gets a row and attachmentIndexes receives 0
                                    // to n - 1. plainItemCount stays 0, so perform(String) maps
                                    // row n straight to position n - 1.
                                    boolean[] shown = new boolean[attachmentsList.length];
                                    attachmentItems = new StringItem[attachmentsList.length];
                                    for ( int tmpIndex = 0; tmpIndex < attachmentsList.length; ++tmpIndex ) {
                                        attachmentIndexes.addElement( String.valueOf( tmpIndex ) );
                                        MailAccount tmpAttachment = attachmentsList[tmpIndex];
                                        attachmentItems[tmpIndex] = new StringItem( " ", new StringBuffer( String.valueOf( tmpIndex + 1 ) ).append( "\u3001" ).append( tmpAttachment.getName() ).append( tmpAttachment.getSize() <= 0 ? " " : MailUtils.formatSizeWithUnit( (long) tmpAttachment.getSize() ) ).toString(), StringItem.PLAIN );
                                        shown[tmpIndex] = true;
                                    }
                                }
                            } else {
                                // Summary only, with no rows, so tab 1 offers nothing to remove
                                // for these kinds.
                                StringBuffer summary = new StringBuffer();
                                for ( int tmpIndex = 0; tmpIndex < attachmentsList.length; ++tmpIndex ) {
                                    summary.append( attachmentsList[tmpIndex].getName() );
                                    summary.append( attachmentsList[tmpIndex].getSize() <= 0 ? " " : MailUtils.formatSizeWithUnit( (long) attachmentsList[tmpIndex].getSize() ) );
                                    summary.append( "\n" );
                                }
                                summaryItem = new StringItem( "", "", StringItem.HYPERLINK );
                                summaryItem.setText( summary.toString() );
                            }
                        }
                    }
                } else {
                    // Forward setup: all three recipient items start empty, and the subject gets
                    // the forward prefix.
                    this.setTitle( AppResources.composeLabel );
                    toItem.setText( placeholder );
                    ccItem.setText( placeholder );
                    bccItem.setText( placeholder );
                    String tmpSubject = new StringBuffer( String.valueOf( AppResources.forwardPrefix ) ).append( original.getSubject() ).toString();
                    // The prefix can push a long subject past the field limit. A 3-character
                    // prefix and a 511-character subject make 514 characters, which are cut to
                    // 512.
                    if ( tmpSubject.length() > 512 ) {
                        tmpSubject = tmpSubject.substring( 0, 512 );
                    }
                    subjectField.setString( tmpSubject );
                    // Mode 14 and kinds 4 and 6 skip quoting. The else branch overwrites the
                    // subject with the unprefixed one and shows it read-only.
                    if ( mode != 14 && draft.getKind() != 6 && draft.getKind() != 4 ) {
                        // Only modes 12 and 13, or kind 2, quote the source. Other cases leave the
                        // body empty.
                        if ( mode == 13 || draft.getKind() == 2 || mode == 12 ) {
                            // Bit value 4 of getMaxSegments, together with a non-blank signature,
                            // puts the signature first after a leading CRLF.
                            if ( ( MIDApp.currentAccount.getMaxSegments() & 4 ) == 4 && !MIDApp.currentAccount.getSignature().trim().equals( "" ) ) {
                                bodyText = new StringBuffer( "\r\n" ).append( MIDApp.currentAccount.getSignature() ).toString();
                            }
                            bodyText = new StringBuffer( bodyText ).append( "\r\n--Original message--" ).toString();
                            // Bit value 1 of getPriority adds From, To, Cc and Date lines, each
                            // only when non-blank, plus a Subject line when headerFlags exists.
                            if ( ( MIDApp.currentAccount.getPriority() & 1 ) == 1 ) {
                                if ( !original.getFrom().trim().equals( "" ) ) {
                                    bodyText = new StringBuffer( bodyText ).append( "\r\nFrom:" ).append( original.getFrom() ).toString();
                                }
                                if ( !original.getTo().trim().equals( "" ) ) {
                                    bodyText = new StringBuffer( bodyText ).append( "\r\nTo:" ).append( original.getTo() ).toString();
                                }
                                if ( !original.getCc().trim().equals( "" ) ) {
                                    bodyText = new StringBuffer( bodyText ).append( "\r\nCc:" ).append( original.getCc() ).toString();
                                }
                                if ( !original.getDate().trim().equals( "" ) ) {
                                    // commandAction stores dates as decimal milliseconds, which is
                                    // the form parseLong expects. Any other text makes parseLong
                                    // throw NumberFormatException.
                                    bodyText = new StringBuffer( bodyText ).append( "\r\nDate:" ).append( MailUtils.formatDate( Long.parseLong( original.getDate() ), (byte) 0, false ) ).toString();
                                }
                                if ( headerFlags != null && headerFlags.length != 0 ) {
                                    bodyText = new StringBuffer( bodyText ).append( "\r\nSubject:" ).append( original.getSubject() ).toString();
                                }
                            }
                            if ( extraText != null && !extraText.trim().equals( "" ) ) {
                                bodyText = new StringBuffer( bodyText ).append( "\r\n" ).append( extraText ).toString();
                            }
                            // Cut to the body field's capacity so setString accepts the text.
                            if ( bodyText.length() > AppResources.maxBodyLength ) {
                                bodyText = bodyText.substring( 0, AppResources.maxBodyLength );
                            }
                            bodyField.setString( bodyText );
                            MailAccount[] attachmentsList;
                            // Same split as the kind-2 reload: type-4 entries get rows, the rest
                            // go to the summary and raise plainItemCount.
                            if ( ( attachmentsList = draft.getAttachments() ) != null && attachmentsList.length > 0 ) {
                                StringBuffer summary = new StringBuffer();
                                Vector tmpList = new Vector();
                                for ( int tmpIndex = 0; tmpIndex < attachmentsList.length; ++tmpIndex ) {
                                    if ( attachmentsList[tmpIndex].getType() != 4 ) {
                                        summary.append( attachmentsList[tmpIndex].getName() );
                                        summary.append( attachmentsList[tmpIndex].getSize() <= 0 ? " " : MailUtils.formatSizeWithUnit( (long) attachmentsList[tmpIndex].getSize() ) );
                                        summary.append( "\n" );
                                        ++plainItemCount;
                                    } else {
                                        tmpList.addElement( attachmentsList[tmpIndex] );
                                        attachmentIndexes.addElement( String.valueOf( tmpIndex ) );
                                    }
                                }
                                summaryItem = new StringItem( "", "", StringItem.HYPERLINK );
                                summaryItem.setText( summary.toString() );
                                // The box starts checked only in mode 13. Toggling it later
                                // switches mode between 12 and 13 in itemStateChanged.
                                keepOriginalChoice = new ChoiceGroup( "", Choice.MULTIPLE );
                                keepOriginalChoice.append( AppResources.forwardAttachmentsLabel, null );
                                if ( mode == 13 ) {
                                    keepOriginalChoice.setSelectedIndex( 0, true );
                                } else {
                                    keepOriginalChoice.setSelectedIndex( 0, false );
                                }
                                if ( tmpList.size() > 0 ) {
                                    boolean[] shown = new boolean[tmpList.size()];
                                    attachmentItems = new StringItem[tmpList.size()];
                                    for ( int tmpIndex = 0; tmpIndex < tmpList.size(); ++tmpIndex ) {
                                        MailAccount tmpAttachment = (MailAccount) tmpList.elementAt( tmpIndex );
                                        attachmentItems[tmpIndex] = new StringItem( " ", new StringBuffer( String.valueOf( tmpIndex + 1 ) ).append( "\u3001" ).append( tmpAttachment.getName() ).append( tmpAttachment.getSize() <= 0 ? " " : MailUtils.formatSizeWithUnit( (long) tmpAttachment.getSize() ) ).toString(), StringItem.PLAIN );
                                        shown[tmpIndex] = true;
                                    }
                                }
                            }
                        }
                    } else {
                        // Mode 14 and kinds 4 and 6 show the source subject without prefix and the
                        // quoted body, both read-only. bodyText is still empty here, so the body
                        // becomes a CRLF followed by extraText.
                        String tmpPlainSubject = original.getSubject();
                        if ( tmpPlainSubject.length() > 512 ) {
                            tmpPlainSubject = tmpPlainSubject.substring( 0, 512 );
                        }
                        subjectField.setString( tmpPlainSubject );
                        subjectField.setConstraints( TextField.UNEDITABLE );
                        if ( extraText != null && !extraText.trim().equals( "" ) ) {
                            bodyText = new StringBuffer( bodyText ).append( "\r\n" ).append( extraText ).toString();
                        }
                        if ( bodyText.length() > AppResources.maxBodyLength ) {
                            bodyText = bodyText.substring( 0, AppResources.maxBodyLength );
                        }
                        bodyField.setString( bodyText );
                        bodyField.setConstraints( TextField.UNEDITABLE );
                        MailAccount[] attachmentsList;
                        if ( ( attachmentsList = draft.getAttachments() ) != null && attachmentsList.length > 0 ) {
                            StringBuffer summary = new StringBuffer();
                            // Every attachment is listed in the summary. No rows are built, so
                            // there is nothing to remove.
                            for ( int tmpIndex = 0; tmpIndex < attachmentsList.length; ++tmpIndex ) {
                                summary.append( attachmentsList[tmpIndex].getName() );
                                summary.append( attachmentsList[tmpIndex].getSize() <= 0 ? " " : MailUtils.formatSizeWithUnit( (long) attachmentsList[tmpIndex].getSize() ) );
                                summary.append( "\n" );
                            }
                            summaryItem = new StringItem( "", "", StringItem.HYPERLINK );
                            summaryItem.setText( summary.toString() );
                        }
                    }
                }
            } else {
                // Reply setup for modes 11 and 17. Bcc always starts empty.
                this.setTitle( AppResources.composeLabel );
                if ( mode == 11 ) {
                    // Mode 11 replies to the sender only. toAddresses holds the raw From string as
                    // one element, while the item shows its split and joined form.
                    String[] tmpAddressList = { original.getFrom() };
                    String tmpAddressText = MailUtils.joinAddresses( MailUtils.splitAddresses( original.getFrom() ) );
                    toAddresses = tmpAddressList;
                    toItem.setText( tmpAddressText );
                    ccItem.setText( placeholder );
                    bccItem.setText( placeholder );
                    String tmpSubject = new StringBuffer( String.valueOf( AppResources.replyPrefix ) ).append( original.getSubject() ).toString();
                    if ( tmpSubject.length() > 512 ) {
                        tmpSubject = tmpSubject.substring( 0, 512 );
                    }
                    subjectField.setString( tmpSubject );
                    // Only mode 11 writes the prefixed subject to the draft here. commandAction
                    // later sets the subject from the field in every mode.
                    draft.setSubject( tmpSubject );
                } else if ( mode == 17 ) {
                    // Mode 17 collects the entries that removeOwnAddress returns for the source's
                    // To list, normalises each one, and adds the trimmed source sender last. If
                    // that call returns two entries, the array has three.
                    String[] otherAddresses = MailUtils.removeOwnAddress( MailUtils.splitAddresses( original.getTo() ) );
                    String[] tmpAddressList;
                    if ( otherAddresses != null && otherAddresses.length != 0 ) {
                        tmpAddressList = new String[otherAddresses.length + 1];
                        for ( int tmpIndex = 0; tmpIndex < otherAddresses.length; ++tmpIndex ) {
                            tmpAddressList[tmpIndex] = MailUtils.normalizeAddressList( otherAddresses[tmpIndex] );
                        }
                        tmpAddressList[tmpAddressList.length - 1] = MailUtils.trimTrailingSeparators( original.getFrom() );
                    } else {
                        tmpAddressList = new String[1];
                        tmpAddressList[0] = MailUtils.trimTrailingSeparators( original.getFrom() );
                    }
                    if ( tmpAddressList.length > 0 ) {
                        toAddresses = tmpAddressList;
                        String tmpToAddress = MailUtils.joinAddresses( tmpAddressList );
                        toItem.setText( tmpToAddress );
                    } else {
                        toItem.setText( placeholder );
                    }
                    // Cc is filled the same way from the source's Cc list, without adding the
                    // sender. An empty result shows the placeholder.
                    if ( original.getCc() != null && !original.getCc().trim().equals( "" ) ) {
                        String[] tmpCcList;
                        if ( ( tmpCcList = MailUtils.removeOwnAddress( MailUtils.splitAddresses( original.getCc() ) ) ) != null && tmpCcList.length != 0 ) {
                            for ( int tmpIndex = 0; tmpIndex < tmpCcList.length; ++tmpIndex ) {
                                tmpCcList[tmpIndex] = MailUtils.normalizeAddressList( tmpCcList[tmpIndex] );
                            }
                            ccAddresses = tmpCcList;
                            String tmpCcAddress = MailUtils.joinAddresses( tmpCcList );
                            ccItem.setText( tmpCcAddress );
                        } else {
                            ccItem.setText( placeholder );
                        }
                    } else {
                        ccItem.setText( placeholder );
                    }
                    bccItem.setText( placeholder );
                    String tmpSubject = new StringBuffer( String.valueOf( AppResources.replyPrefix ) ).append( original.getSubject() ).toString();
                    if ( tmpSubject.length() > 512 ) {
                        tmpSubject = tmpSubject.substring( 0, 512 );
                    }
                    subjectField.setString( tmpSubject );
                }
                // Bit value 8 of getMaxSegments controls the reply signature. Forwards use bit
                // value 4 and new mail uses bit value 2.
                if ( ( MIDApp.currentAccount.getMaxSegments() & 8 ) == 8 && !MIDApp.currentAccount.getSignature().trim().equals( "" ) ) {
                    bodyText = new StringBuffer( "\r\n" ).append( MIDApp.currentAccount.getSignature() ).toString();
                }
                // getMaxSmsLength is read as reply-quote bits. Any low byte above 1 adds the
                // separator, and pattern 3 or 9 adds the header lines. A value of 3 gives
                // separator and headers but no quoted body; a value of 9 also passes the
                // quoted-body test below.
                if ( ( MIDApp.currentAccount.getMaxSmsLength() & 255 ) > 1 ) {
                    bodyText = new StringBuffer( bodyText ).append( "\r\n--Original message--" ).toString();
                }
                if ( ( MIDApp.currentAccount.getMaxSmsLength() & 3 ) == 3 || ( MIDApp.currentAccount.getMaxSmsLength() & 9 ) == 9 ) {
                    if ( !original.getFrom().trim().equals( "" ) ) {
                        bodyText = new StringBuffer( bodyText ).append( "\r\nFrom:" ).append( original.getFrom() ).toString();
                    }
                    if ( !original.getTo().trim().equals( "" ) ) {
                        bodyText = new StringBuffer( bodyText ).append( "\r\nTo:" ).append( original.getTo() ).toString();
                    }
                    if ( !original.getCc().trim().equals( "" ) ) {
                        bodyText = new StringBuffer( bodyText ).append( "\r\nCc:" ).append( original.getCc() ).toString();
                    }
                    if ( !original.getDate().trim().equals( "" ) ) {
                        bodyText = new StringBuffer( bodyText ).append( "\r\nDate:" ).append( MailUtils.formatDate( Long.parseLong( original.getDate() ), (byte) 0, false ) ).toString();
                    }
                    if ( original.getSubject() != null && !original.getSubject().trim().equals( "" ) ) {
                        bodyText = new StringBuffer( bodyText ).append( "\r\nSubject:" ).append( original.getSubject() ).toString();
                    }
                    // With pattern 3 the header text is put in the field here. The final setString
                    // below repeats this for every reply.
                    if ( ( MIDApp.currentAccount.getMaxSmsLength() & 3 ) == 3 ) {
                        bodyField.setString( bodyText );
                    }
                }
                // Value 5 means bits 1 and 4, and 9 means bits 1 and 8. Either quotes the original
                // body below the header. Text past AppResources.maxBodyLength is cut off.
                if ( ( MIDApp.currentAccount.getMaxSmsLength() & 5 ) == 5 || ( MIDApp.currentAccount.getMaxSmsLength() & 9 ) == 9 ) {
                    bodyText = new StringBuffer( bodyText ).append( "\r\n" ).append( extraText ).toString();
                    if ( AppResources.maxBodyLength < bodyText.length() ) {
                        bodyField.setMaxSize( AppResources.maxBodyLength );
                        bodyText = bodyText.substring( 0, AppResources.maxBodyLength );
                        bodyField.setString( bodyText );
                    } else {
                        bodyField.setString( bodyText );
                    }
                }
                // Sets the body in every reply case, including when no bit test matched and
                // bodyText holds at most the signature.
                bodyField.setString( bodyText );
            }
        } else {
            // New mail: empty recipients and subject, with the new-mail title.
            this.setTitle( AppResources.newMailTitle );
            toItem.setText( placeholder );
            ccItem.setText( placeholder );
            bccItem.setText( placeholder );
            // Bit value 2 of getMaxSegments puts the signature after a CRLF straight into the
            // field. bodyText stays empty on this path.
            if ( ( MIDApp.currentAccount.getMaxSegments() & 2 ) == 2 ) {
                bodyField.setString( new StringBuffer( "\r\n" ).append( MIDApp.currentAccount.getSignature() ).toString() );
            }
        }
        this.addCommand( AppResources.sendCommand );
        this.addCommand( AppResources.saveCommand );
        this.addCommand( AppResources.backCommand );
        // The two-tab bar leaves out the Cc and Bcc tab for mode 14 and for kinds 4 and 6.
        if ( mode != 14 && draft.getKind() != 6 && draft.getKind() != 4 ) {
            tabBar = new TabBar( AppResources.defaultFont.getHeight(), this, 3 );
        } else {
            tabBar = new TabBar( AppResources.defaultFont.getHeight(), this, 2 );
        }
        senderChoice.setSelectedIndex( 0, false );
        // Only modes that reload a stored message restore the receipt box from the source's
        // ReceiptTo value.
        if ( mode == 19
                || mode == 18
                || mode == 15 ) {
            String tmpReceiptTo;
            if ( ( tmpReceiptTo = original.getReceiptTo() ) != null && tmpReceiptTo.length() > 0 ) {
                senderChoice.setSelectedIndex( 0, true );
            }
        }
        // The recipient items open their picker through the edit command, which the item command
        // handler receives.
        toItem.setDefaultCommand( AppResources.editCommand );
        ccItem.setDefaultCommand( AppResources.editCommand );
        bccItem.setDefaultCommand( AppResources.editCommand );
        toItem.setItemCommandListener( this );
        ccItem.setItemCommandListener( this );
        bccItem.setItemCommandListener( this );
        // selectedTab is still 0 here, so the first layout shows To, subject, body and the receipt
        // box.
        this.showTab( selectedTab );
        this.setCommandListener( this );
        this.setItemStateListener( this );
    }

    /**
     * Handles the form commands: send, save, back and add attachment.
     * Fills the draft from the form's fields and stores or sends it.
     */
    public final void commandAction( Command command, Displayable displayable ) {
        // Ignores every command once a save has set busy.
        if ( busy )
        {
            return;
        }
        // Apart from save, send and back, only add-attachment does anything here. Other commands
        // are ignored.
        if ( command != AppResources.saveCommand && command != AppResources.sendCommand && command != AppResources.backCommand ) {
            if ( command == AppResources.addAttachmentCommand ) {
                // Without free space an alert leads back to this form and no browser is opened.
                if ( !FileTool.hasFreeSpace() ) {
                    SelectionCanvas noSpaceAlert = new SelectionCanvas( AppResources.memoryNotEnoughText, this, AppResources.okCommand, null, null, (byte) 0 );
                    MIDApp.instance.showScreen( noSpaceAlert );
                    return;
                }
                // pendingFiles is cleared so that perform() sees only the files chosen in this
                // browse.
                pendingFiles.removeAllElements();
                FileBrowser browser = new FileBrowser( FileBrowser.MODE_SELECT_DIR, pendingFiles, this, this, 3, AppResources.selectFileTitle, "" );
                MIDApp.instance.showScreen( browser );
                return;
            }
            return;
        }
        if ( command != AppResources.saveCommand && command != AppResources.backCommand ) {
            if ( command == AppResources.sendCommand ) {
                // Sending needs at least one recipient item whose text is neither empty nor the
                // placeholder. Otherwise an alert with the save command is shown and nothing is
                // stored.
                if ( ( toItem.getText().trim().equals( "" )
                        || toItem.getText().trim().equals( placeholder ) )
                        && ( ccItem.getText().trim().equals( "" )
                        || ccItem.getText().trim().equals( placeholder ) )
                        && ( bccItem.getText().trim().equals( "" )
                        || bccItem.getText().trim().equals( placeholder ) ) ) {
                    alertScreen = new SelectionCanvas( AppResources.recipientNullText, this, AppResources.saveCommand, null, null );
                    MIDApp.instance.showScreen( alertScreen );
                    return;
                }
                // The form is emptied and its send, back, save and attachment commands are
                // removed, leaving only stop while the message is stored and sent.
                this.deleteAll();
                this.removeCommand( AppResources.sendCommand );
                this.removeCommand( AppResources.backCommand );
                this.removeCommand( AppResources.saveCommand );
                this.removeCommand( AppResources.editCommand );
                this.removeCommand( AppResources.addAttachmentCommand );
                this.removeCommand( AppResources.attachmentCommand );
                ccItem.removeCommand( AppResources.editCommand );
                bccItem.removeCommand( AppResources.editCommand );
                this.addCommand( AppResources.stopCommand );
            }
        } else if ( ( toItem.getText().trim().equals( "" )
                || toItem.getText().trim().equals( placeholder ) )
                && ( ccItem.getText().trim().equals( "" )
                || ccItem.getText().trim().equals( placeholder ) )
                && ( bccItem.getText().trim().equals( "" )
                || bccItem.getText().trim().equals( placeholder ) )
                && subjectField.getString().trim().equals( "" )
                & bodyField.getString().trim().equals( "" )
                && !senderChoice.isSelected( 0 ) && ( attachmentItems == null || attachmentItems.length == 0 ) ) {
            // Save or back on a form with no recipient, subject, body, receipt or attachment row
            // returns to the pending screen without storing anything.
            MIDApp.instance.showScreen( MIDApp.instance.getPendingScreen() );
            return;
        }
        if ( command == AppResources.saveCommand && !busy ) {
            busy = true;
        }
        String toList;
        // A picker array takes priority, with each address followed by ';', so {a, b} gives
        // "a;b;". Without an array, placeholder text means no recipients and any other text falls
        // back to the source's stored To.
        if ( toAddresses != null && toAddresses.length != 0 ) {
            toList = "";
            for ( int tmpIndex = 0; tmpIndex < toAddresses.length; ++tmpIndex ) {
                toList = new StringBuffer( String.valueOf( toList ) ).append( toAddresses[tmpIndex] ).append( ";" ).toString();
            }
        } else {
            toList = toItem.getText().trim().equals( placeholder ) ? "" : original.getTo().trim();
        }
        draft.setTo( toList );
        // Cc and Bcc are written only where the Cc tab exists, which excludes mode 14 and kinds 4
        // and 6.
        if ( mode != 14 && draft.getKind() != 6 && draft.getKind() != 4 ) {
            String ccList;
            if ( ccAddresses != null && ccAddresses.length != 0 ) {
                ccList = "";
                for ( int tmpIndex = 0; tmpIndex < ccAddresses.length; ++tmpIndex ) {
                    ccList = new StringBuffer( String.valueOf( ccList ) ).append( ccAddresses[tmpIndex] ).append( ";" ).toString();
                }
            } else {
                ccList = ccItem.getText().trim().equals( placeholder ) ? "" : original.getCc().trim();
            }
            draft.setCc( ccList );
            String bccList;
            if ( bccAddresses != null && bccAddresses.length != 0 ) {
                bccList = "";
                for ( int tmpIndex = 0; tmpIndex < bccAddresses.length; ++tmpIndex ) {
                    bccList = new StringBuffer( String.valueOf( bccList ) ).append( bccAddresses[tmpIndex] ).append( ";" ).toString();
                }
            } else {
                bccList = bccItem.getText().trim().equals( placeholder ) ? "" : original.getBcc().trim();
            }
            draft.setBcc( bccList );
        }
        // The receipt address is the quoted display name when one exists, then the account address
        // in angle brackets and a ';', for example "\"Name\"<addr>;". An unchecked box stores an
        // empty string.
        if ( senderChoice.isSelected( 0 ) ) {
            StringBuffer receiptTo = new StringBuffer();
            if ( MIDApp.currentAccount.getDisplayName() != null && MIDApp.currentAccount.getDisplayName().length() > 0 ) {
                receiptTo.append( "\"" );
                receiptTo.append( MIDApp.currentAccount.getDisplayName() );
                receiptTo.append( "\"" );
            }
            receiptTo.append( "<" );
            receiptTo.append( MIDApp.currentAccount.getEmailAddress() );
            receiptTo.append( ">" );
            receiptTo.append( ";" );
            this.draft.setReceiptTo( receiptTo.toString() );
        } else {
            this.draft.setReceiptTo( "" );
        }
        // Send marks the draft with folder type and kind 2, and save or back with 4. The
        // attachment and state steps below branch on this new kind.
        if ( command != AppResources.saveCommand && command != AppResources.backCommand ) {
            this.draft.setFolderType( 2 );
            this.draft.setKind( 2 );
        } else {
            this.draft.setFolderType( 4 );
            this.draft.setKind( 4 );
        }
        this.draft.setFrom( MIDApp.currentAccount.getEmailAddress() );
        this.draft.setSubject( subjectField.getString() );
        // The date is stored as the decimal milliseconds of the current time, which buildForm
        // parses back when quoting.
        this.draft.setDate( String.valueOf( MailUtils.parseDateToMillis( MailUtils.currentTimeString() ) ) );
        this.draft.setBody( bodyField.getString() );
        // State and compose type follow the mode. Mode 14 chooses state 4 or 5 depending on
        // whether the source has attachments, mode 13 sets state 4, and reply and new-mail modes
        // set compose type 0.
        if ( mode == 12 ) {
            if ( draft.getKind() != 6 && draft.getKind() != 2 && draft.getKind() != 4 ) {
                draft.setComposeType( (byte) 8 );
            }
        } else if ( mode == 14 ) {
            if ( original.getAttachments() != null && original.getAttachments().length > 0 ) {
                draft.setState( (byte) 4 );
                if ( draft.getKind() != 6 && draft.getKind() != 2 && draft.getKind() != 4 ) {
                    draft.setComposeType( (byte) 6 );
                }
            } else {
                draft.setState( (byte) 5 );
                if ( draft.getKind() != 6 && draft.getKind() != 2 && draft.getKind() != 4 ) {
                    draft.setComposeType( (byte) 4 );
                }
            }
        } else if ( mode == 13 ) {
            if ( draft.getKind() != 6 && draft.getKind() != 2 && draft.getKind() != 4 ) {
                draft.setComposeType( (byte) 2 );
            }
            draft.setState( (byte) 4 );
        } else if ( mode == 17
                || mode == 11
                || mode == 16 || mode == 10 ) {
            draft.setComposeType( (byte) 0 );
        }
        // When attachment rows exist and hasAttachments is set, mode 18 takes state 7 on send and
        // 4 on save. Other modes take state 4, after renumbering in mode 12.
        if ( attachmentItems != null && attachmentItems.length > 0 ) {
            if ( draft.hasAttachments() ) {
                if ( mode == 18 ) {
                    if ( command != AppResources.saveCommand && command != AppResources.backCommand ) {
                        draft.setState( (byte) 7 );
                    } else {
                        draft.setState( (byte) 4 );
                    }
                } else {
                    // Mode 12 with source flag 1 drops the source's own attachments from the front
                    // of the list and renumbers the rest from 1. Each file in the mail directory
                    // is renamed from old id to new id plus file type. With 2 source and 5 draft
                    // attachments, entries 3 to 5 become ids 1 to 3.
                    if ( mode == 12 && original.getFlag() == 1 ) {
                        int skipped = 0;
                        if ( original.hasAttachments() ) {
                            skipped = original.getAttachments().length;
                        }
                        MailAccount[] renumbered = new MailAccount[this.draft.getAttachments().length - skipped];
                        int count = 0;
                        for ( int tmpIndex = skipped; tmpIndex < this.draft.getAttachments().length; ++tmpIndex ) {
                            int number = count + 1;
                            // The directory is the attachment's base path plus Acc, the account
                            // id, Mail and the draft index, each part followed by a slash.
                            String directory = new StringBuffer( String.valueOf( this.draft.getAttachments()[tmpIndex].getBasePath() ) ).append( "Acc" ).append( this.draft.getAccountId() ).append( "/" ).append( "Mail" ).append( this.draft.getIndex() ).append( "/" ).toString();
                            String oldId = this.draft.getAttachments()[tmpIndex].getId();
                            String newId = Integer.toString( number );
                            String fileType = this.draft.getAttachments()[tmpIndex].getFileType();
                            FileTool fileTool = new FileTool();
                            String oldName = new StringBuffer( String.valueOf( oldId ) ).append( "." ).append( fileType ).toString();
                            String newName = new StringBuffer( String.valueOf( newId ) ).append( "." ).append( fileType ).toString();
                            fileTool.open( new StringBuffer( String.valueOf( directory ) ).append( oldName ).toString(), 3 );
                            fileTool.rename( newName );
                            fileTool.close();
                            this.draft.getAttachments()[tmpIndex].setId( Integer.toString( number ) );
                            renumbered[count] = this.draft.getAttachments()[tmpIndex];
                            ++count;
                        }
                        this.draft.setAttachments( renumbered );
                    }
                    this.draft.setState( (byte) 4 );
                }
            }
        } else if ( mode == 18 ) {
            if ( draft.getKind() != 6 && draft.getKind() != 2 ) {
                if ( command != AppResources.saveCommand && command != AppResources.backCommand ) {
                    draft.setState( original.getState() );
                    draft.setState( (byte) 6 );
                } else {
                    draft.setState( (byte) 5 );
                }
                draft.setAttachments( (MailAccount[]) null );
                draft.setHasAttachments( false );
            } else {
                if ( command != AppResources.saveCommand && command != AppResources.backCommand ) {
                    draft.setState( original.getState() );
                } else {
                    draft.setState( (byte) 4 );
                }
                draft.setHasAttachments( true );
            }
        } else if ( draft.getKind() != 6 && draft.getKind() != 2 ) {
            draft.setState( (byte) 5 );
            draft.setAttachments( (MailAccount[]) null );
            draft.setHasAttachments( false );
        } else {
            draft.setState( (byte) 4 );
            draft.setHasAttachments( true );
        }
        // Modes other than 10, 15, 16 and 18 move the draft to the default storage path before it
        // is stored.
        if ( mode != 16 && mode != 10 && mode != 15
                && mode != 18 ) {
            MailUtils.fixStoragePath();
            draft.setBasePath( AppResources.defaultDirPath );
        }
        // Back does not store anything yet. It asks through MessageScreen 10 whether to save. List
        // screens are recreated so they show the stored item.
        if ( command == AppResources.backCommand ) {
            Displayable nextScreen;
            // A source with folder id 0, or mode 10, leads home after the question. Other cases
            // use the pending screen, except that a folder or mail list is rebuilt.
            if ( original.getFolderId() != 0 && mode != 10 ) {
                if ( MIDApp.instance.getPendingScreen() instanceof FolderListScreen ) {
                    nextScreen = new FolderListScreen();
                } else if ( MIDApp.instance.getPendingScreen() instanceof MailListCanvas ) {
                    int folderId = ( (MailListCanvas) MIDApp.instance.getPendingScreen() ).category;
                    nextScreen = new MailListCanvas( folderId, false );
                } else {
                    nextScreen = MIDApp.instance.getPendingScreen();
                }
            } else {
                nextScreen = MIDApp.createHome();
            }
            MessageScreen tmpResult = new MessageScreen( 10, AppResources.saveDraftConfirm, this, nextScreen );
            MIDApp.instance.showScreen( tmpResult );
            return;
        }
        // Save and send both go straight to storing, with the command deciding folder, counters
        // and whether sending starts.
        this.sendMessage( command );
    }

    /**
     * Opens the recipient picker for the To, Cc or Bcc field, the removal
     * dialog for an attachment, and follows tab changes.
     */
    public final void commandAction( Command command, Item item ) {
        // Each recipient item opens a picker holding its current array, or an empty vector when no
        // array is set.
        if ( command == AppResources.editCommand ) {
            if ( item == toItem ) {
                Vector tmpList = new Vector();
                AddressPicker picker;
                if ( toAddresses != null && toAddresses.length != 0 ) {
                    for ( int tmpIndex = 0; tmpIndex < toAddresses.length; ++tmpIndex ) {
                        // The shared vector is filled only for building the picker and emptied
                        // right after it, so it holds nothing between calls.
                        addressList.addElement( toAddresses[tmpIndex] );
                    }
                    picker = new AddressPicker( 3, this, addressList, toItem );
                    addressList.removeAllElements();
                } else {
                    picker = new AddressPicker( 3, this, tmpList, toItem );
                }
                MIDApp.instance.showScreen( picker );
            } else if ( item == ccItem ) {
                Vector tmpList = new Vector();
                AddressPicker picker;
                if ( ccAddresses != null && ccAddresses.length != 0 ) {
                    for ( int tmpIndex = 0; tmpIndex < ccAddresses.length; ++tmpIndex ) {
                        addressList.addElement( ccAddresses[tmpIndex] );
                    }
                    picker = new AddressPicker( 3, this, addressList, ccItem );
                    addressList.removeAllElements();
                } else {
                    picker = new AddressPicker( 3, this, tmpList, ccItem );
                }
                MIDApp.instance.showScreen( picker );
            } else if ( item == bccItem ) {
                Vector tmpList = new Vector();
                AddressPicker picker;
                if ( bccAddresses != null && bccAddresses.length != 0 ) {
                    for ( int tmpIndex = 0; tmpIndex < bccAddresses.length; ++tmpIndex ) {
                        addressList.addElement( bccAddresses[tmpIndex] );
                    }
                    picker = new AddressPicker( 3, this, addressList, bccItem );
                    addressList.removeAllElements();
                } else {
                    picker = new AddressPicker( 3, this, tmpList, bccItem );
                }
                MIDApp.instance.showScreen( picker );
            }
        } else if ( command == AppResources.attachmentCommand ) {
            String text = ( (StringItem) item ).getText();
            String number = text.substring( 0, text.indexOf( "\u3001" ) );
            MessageScreen dialog = new MessageScreen( 9, AppResources.deleteAttachmentConfirm, this, this, number );
            MIDApp.instance.showScreen( dialog );
            return;
        }
        // Tab presses here only record selectedTab. Redrawing happens in itemStateChanged.
        if ( item == tabBar ) {
            if ( tabBar.selected == 0 ) {
                selectedTab = 0;
                return;
            }
            if ( tabBar.selected == 1 ) {
                selectedTab = 1;
                return;
            }
            if ( tabBar.selected == 2 ) {
                selectedTab = 2;
            }
        }
    }

    /**
     * Stores the Bcc recipients selected from the address picker.
     */
    public final void setBccAddresses( String[] bcc ) {
        // Replaces the array that commandAction joins into the stored Bcc string. A null or empty
        // array makes it fall back to the item text.
        this.bccAddresses = bcc;
    }

    /**
     * Stores the Cc recipients selected from the address picker.
     */
    public final void setCcAddresses( String[] cc ) {
        // Replaces the array joined into the stored Cc string, with the same fallback when null or
        // empty.
        this.ccAddresses = cc;
    }

    /**
     * Stores the To recipients selected from the address picker.
     */
    public final void setToAddresses( String[] to ) {
        // Replaces the array joined into the stored To string, with the same fallback when null or
        // empty.
        this.toAddresses = to;
    }

    /**
     * Reacts to item state changes inside the form: tab switches and
     * toggling whether the original attachments are kept.
     */
    public final void itemStateChanged( Item itm ) {
        if ( itm == tabBar ) {
            if ( tabBar.selected == 0 ) {
                selectedTab = 0;
            } else if ( tabBar.selected == 1 ) {
                selectedTab = 1;
            } else if ( tabBar.selected == 2 ) {
                // Tab 2 is ignored in the two-tab layout, for mode 14 and for kinds 4 and 6, and
                // the form is not redrawn.
                if ( mode == 14 || draft.getKind() == 6 || draft.getKind() == 4 ) {
                    return;
                }
                selectedTab = 2;
            }
            this.showTab( selectedTab );
            return;
        }
        // Checking the box turns mode 12 into 13 and marks the draft as carrying attachments with
        // compose type 2. Unchecking turns 13 into 12 and sets compose type 8, and it clears
        // hasAttachments only when no row exists.
        if ( itm == keepOriginalChoice ) {
            if ( keepOriginalChoice.isSelected( 0 ) ) {
                if ( mode == 12 ) {
                    mode = 13;
                }
                draft.setHasAttachments( true );
                draft.setComposeType( (byte) 2 );
                return;
            }
            if ( mode == 13 ) {
                mode = 12;
            }
            if ( attachmentItems == null || attachmentItems.length <= 0 ) {
                draft.setHasAttachments( false );
            }
            draft.setComposeType( (byte) 8 );
        }
    }

    /**
     * Rebuilds the form's items to reflect the selected tab
     * (0: To, subject, body and the receipt box; 1: attachments; 2: Cc and Bcc).
     */
    private void showTab( int tabIndex ) {
        // Every call removes the add-attachment command and all items and puts the tab bar back
        // first. Only tab 1 with an editable draft adds the command again.
        this.removeCommand( AppResources.addAttachmentCommand );
        this.deleteAll();
        this.append( tabBar );
        if ( tabIndex == 0 ) {
            // Tab 0 order is To, subject, body, then the receipt box.
            this.append( toItem );
            this.append( (Item) subjectField );
            this.append( (Item) bodyField );
            this.append( senderChoice );
            return;
        }
        if ( tabIndex == 1 ) {
            if ( mode != 14 && draft.getKind() != 6 && draft.getKind() != 4 ) {
                // New or reloaded drafts that are neither forwards nor kind 2 show numbered rows
                // only. Each row gets the attachment command so it can be removed, and the form
                // gets the add command.
                if ( mode != 13 && draft.getKind() != 2 && mode != 12 ) {
                    if ( attachmentItems != null && attachmentItems.length > 0 ) {
                        for ( int tmpIndex = 0; tmpIndex < attachmentItems.length; ++tmpIndex ) {
                            attachmentItems[tmpIndex].setLayout( Item.LAYOUT_NEWLINE_AFTER );
                            attachmentItems[tmpIndex].addCommand( AppResources.attachmentCommand );
                            attachmentItems[tmpIndex].setItemCommandListener( this );
                            this.append( attachmentItems[tmpIndex] );
                        }
                    }
                    this.addCommand( AppResources.addAttachmentCommand );
                    this.setCommandListener( this );
                    return;
                }
                // Forward modes and kind 2 show the forward box when it applies, then the summary,
                // then rows up to the first null entry.
                if ( ( mode == 13 || mode == 12 ) && original.getFlag() == 1 && keepOriginalChoice != null ) {
                    this.append( keepOriginalChoice );
                }
                if ( summaryItem != null ) {
                    this.append( summaryItem );
                }
                if ( attachmentItems != null && attachmentItems.length > 0 ) {
                    for ( int tmpIndex = 0; tmpIndex < attachmentItems.length && attachmentItems[tmpIndex] != null; ++tmpIndex ) {
                        attachmentItems[tmpIndex].setLayout( Item.LAYOUT_NEWLINE_AFTER );
                        attachmentItems[tmpIndex].addCommand( AppResources.attachmentCommand );
                        attachmentItems[tmpIndex].setItemCommandListener( this );
                        this.append( attachmentItems[tmpIndex] );
                    }
                }
                this.addCommand( AppResources.addAttachmentCommand );
                this.setCommandListener( this );
                return;
            }
            // Mode 14 and kinds 4 and 6 show only the read-only summary, with no add command.
            if ( summaryItem != null ) {
                this.append( summaryItem );
            }
        } else if ( tabIndex == 2 ) {
            this.append( ccItem );
            this.append( bccItem );
        }
    }

    /**
     * Tells the form which tab should be selected.
     */
    public final void setTab( MailItem[] items, int tabIndex ) {
        // Only the index is stored. The items argument is unused, and nothing is redrawn until
        // showTab runs.
        this.selectedTab = tabIndex;
    }

    /**
     * Copies all files of a directory, except the ".bdy" files, into the
     * draft's mail directory.
     */
    public final void setAttachmentDir( String srcPath ) {
        // srcPath must end with a separator, since file names are appended to it directly. Files
        // ending in .bdy are skipped; those are the mail.bdy and E0.bdy names sendMessage writes.
        // Each other file is copied to Acc plus account id, then Mail plus index, under the
        // draft's base path.
        FileTool fileTool = new FileTool();
        String[] tmpFileList;
        if ( ( tmpFileList = FileTool.list( srcPath ) ) != null && tmpFileList.length > 0 ) {
            for ( int index = 0; index < tmpFileList.length; ++index ) {
                if ( !tmpFileList[index].trim().endsWith( ".bdy" ) ) {
                    String targetPath = new StringBuffer( String.valueOf(
                        draft.getBasePath() ) ).append( "Acc" ).append( draft.getAccountId() ).append( "/" ).append( "Mail" ).append( draft.getIndex() ).append( "/" ).append( tmpFileList[index] ).toString();
                    fileTool.open( new StringBuffer( String.valueOf(
                        srcPath ) ).append( tmpFileList[index] ).toString(), 1 );
                    fileTool.copy( targetPath );
                    fileTool.close();
                }
            }
        }
    }

    /**
     * Imports the files selected from the file browser as new attachments of
     * the compose form.
     */
    public final void perform() {
        // With no pending files the method only returns to this form.
        if ( pendingFiles.size() > 0 ) {
            for ( int fileIndex = 0; fileIndex < pendingFiles.size(); ++fileIndex ) {
                MailAccount attachment = new MailAccount();
                FileEntry file = (FileEntry) pendingFiles.elementAt( fileIndex );
                // The browser path gets a leading slash to form the source file path.
                String srcPath = new StringBuffer( "/" ).append( file.getPath() ).toString();
                String tmpFileName = FileBrowser.baseName( srcPath );
                String tmpFileExt = MailUtils.getFileExtension( tmpFileName );
                attachment.setName( tmpFileName );
                MailUtils.fixStoragePath();
                attachment.setBasePath( AppResources.defaultDirPath );
                attachment.setType( (byte) 4 );
                attachment.setMessageId( draft.getMessageId() );
                attachment.setSize( (int) file.getSize() );
                // New ids continue after the draft's current attachment count. With 2 attachments,
                // the new id is "3", and the copy is stored as "3." plus its real extension, the
                // name every reader opens ("3.original" when the file has none).
                if ( this.draft.getAttachments() != null
                        && this.draft.getAttachments().length > 0 ) {
                    attachment.setId( String.valueOf( this.draft.getAttachments().length + 1 ) );
                } else {
                    attachment.setId( "1" );
                }
                // Both branches store "original" as the file type, so the copy's name is the id
                // followed by ".original". The real extension is kept only through setExtension.
                if ( !tmpFileExt.equals( "" ) ) {
                    attachment.setFileType( "original" );
                    attachment.setExtension( tmpFileExt );
                } else {
                    attachment.setFileType( "original" );
                    attachment.setExtension( "original" );
                }
                // With base path B, account id 5, index 8 and id 3, the copy goes to B followed by
                // "Acc5/Mail8/3.original".
                String targetPath = new StringBuffer( String.valueOf( attachment.getBasePath() ) ).append( "Acc" ).append( this.draft.getAccountId() ).append( "/Mail" ).append( this.draft.getIndex() ).append( "/" ).append( attachment.getId() ).append( "." ).append( attachment.getFileType() ).toString();
                FileTool fileTool = new FileTool();
                fileTool.open( srcPath, 1 );
                fileTool.copy( targetPath );
                fileTool.close();
                // The new row is appended to the form at once and numbered after the existing
                // rows. Those rows count type-4 entries only, so the number can differ from the
                // id.
                if ( this.attachmentItems != null && this.attachmentItems.length > 0 ) {
                    StringItem[] attachmentItemsNew = new StringItem[this.attachmentItems.length + 1];
                    System.arraycopy( this.attachmentItems, 0, attachmentItemsNew, 0, this.attachmentItems.length );
                    attachmentItemsNew[this.attachmentItems.length] = new StringItem( " ", new StringBuffer( String.valueOf( this.attachmentItems.length + 1 ) ).append( "\u3001" ).append( attachment.getName() ).append( attachment.getSize() <= 0 ? " " : MailUtils.formatSizeWithUnit( (long) attachment.getSize() ) ).toString(), StringItem.PLAIN );
                    attachmentItemsNew[this.attachmentItems.length].setLayout( Item.LAYOUT_NEWLINE_AFTER );
                    attachmentItemsNew[this.attachmentItems.length].setDefaultCommand( AppResources.attachmentCommand );
                    attachmentItemsNew[this.attachmentItems.length].setItemCommandListener( this );
                    this.append( attachmentItemsNew[this.attachmentItems.length] );
                    this.attachmentItems = null;
                    this.attachmentItems = attachmentItemsNew;
                } else {
                    attachmentItems = new StringItem[1];
                    attachmentItems[0] = new StringItem( " ", new StringBuffer( "1\u3001" ).append( attachment.getName() ).append( attachment.getSize() <= 0 ? " " : MailUtils.formatSizeWithUnit( (long) attachment.getSize() ) ).toString(), StringItem.PLAIN );
                    attachmentItems[0].setLayout( Item.LAYOUT_NEWLINE_AFTER );
                    attachmentItems[0].setDefaultCommand( AppResources.attachmentCommand );
                    attachmentItems[0].setItemCommandListener( this );
                    this.append( attachmentItems[0] );
                }
                MailAccount[] tmpAttachmentArray;
                // The attachment goes to the end of the draft's array. Since that array grows on
                // each pass, the next file in the same batch gets the next id.
                if ( this.draft.getAttachments() != null
                        && this.draft.getAttachments().length > 0 ) {
                    tmpAttachmentArray = new MailAccount[this.draft.getAttachments().length + 1];
                    System.arraycopy( this.draft.getAttachments(), 0, tmpAttachmentArray, 0, this.draft.getAttachments().length );
                } else {
                    tmpAttachmentArray = new MailAccount[1];
                }
                tmpAttachmentArray[tmpAttachmentArray.length - 1] = attachment;
                if ( !this.draft.hasAttachments() ) {
                    this.draft.setHasAttachments( true );
                }
                this.draft.setAttachments( tmpAttachmentArray );
                // Records the new attachment's draft position, matching its row.
                attachmentIndexes.addElement( String.valueOf( this.draft.getAttachments().length - 1 ) );
            }
        }
        MIDApp.instance.showScreen( this );
    }

    /**
     * Removes the attachment with the given 1-based number from the draft.
     * An empty or null number stores the draft as with the back command.
     */
    public final void perform( String pos ) {
        // The row number counts from 1, so "1" becomes index 0, and plainItemCount is added to
        // reach the draft entry.
        if ( pos != null && !pos.trim().equals( "" ) ) {
            int index = Integer.parseInt( pos ) - 1;
            MailAccount[] attachments;
            MailAccount attachment = ( attachments = this.draft.getAttachments() )[index + plainItemCount];
            if ( index >= 0 ) {
                attachmentIndexes.removeElementAt( index );
                if ( attachment != null ) {
                    // Only type-4 entries are removed, through a MailAction in alert mode that
                    // returns to this form. The rows are then rebuilt from the draft's remaining
                    // type-4 attachments, numbered from 1 and without sizes.
                    if ( attachment.getType() == 4 ) {
                        MailAction action = new MailAction( this.draft );
                        action.setIndex( index + plainItemCount );
                        action.setMode( MailAction.MODE_ALERT );
                        action.setBackScreen( this );
                        action.execute();
                        this.attachmentItems = null;
                        if ( this.draft.getAttachments() != null && this.draft.getAttachments().length > 0 ) {
                            this.attachmentItems = new StringItem[this.draft.getAttachments().length];
                        }
                        MailAccount[] remaining = this.draft.getAttachments();
                        int count = 0;
                        for ( int tmpIndex = 0; remaining != null && tmpIndex < remaining.length; ++tmpIndex ) {
                            if ( remaining[tmpIndex].getType() == 4 ) {
                                this.attachmentItems[count] = new StringItem( " ", new StringBuffer( String.valueOf( count + 1 ) ).append( "\u3001" ).append( remaining[tmpIndex].getName() ).toString(), StringItem.PLAIN );
                                ++count;
                            }
                        }
                        // The array is shrunk to the rows actually built. If none were built it
                        // becomes null, so tab 1 shows no rows.
                        if ( count > 0 ) {
                            StringItem[] items = new StringItem[count];
                            System.arraycopy( this.attachmentItems, 0, items, 0, count );
                            this.attachmentItems = null;
                            this.attachmentItems = items;
                        } else {
                            this.attachmentItems = null;
                        }
                        this.showTab( selectedTab );
                        return;
                    }
                    // Entries of other types cannot be removed here. An alert is shown instead and
                    // the draft is left unchanged.
                    SelectionCanvas cannotDeleteAlert = new SelectionCanvas( AppResources.sendboxDeleteText, this, AppResources.saveCommand, null, null, (byte) 0 );
                    MIDApp.instance.showScreen( cannotDeleteAlert );
                    return;
                }
            }
        } else {
            // A null or blank number stores the draft through the back path, as a draft.
            this.sendMessage( AppResources.backCommand );
        }
    }

    /**
     * Stores the draft in the mail list and writes its body and attachment
     * records. Save and back keep it as a draft; send starts the send task.
     */
    private void sendMessage( Command tmpCommand ) {
        boolean success;
        // Modes other than 15 and 18 add a new entry. Those two modes replace the stored entry
        // with the same index.
        if ( mode != 18 && mode != 15 ) {
            MailItem mailItem;
            synchronized ( SyncLock.lock ) {
                // A full account or full storage stops before anything is stored. The pending flag
                // lets only one such message appear while another is still showing.
                if ( MIDApp.currentAccount.getMaxPages() >= AppResources.maxAccountMails ) {
                    if ( !SelectionCanvas.isPending() ) {
                        MIDApp.instance.setScreen( MIDApp.instance.getPendingScreen() );
                        SelectionCanvas.setPending( true );
                        if ( MIDApp.currentAccount.getDisplayName() != null && !MIDApp.currentAccount.getDisplayName().trim().equals( "" ) ) {
                            SelectionCanvas.showMessage( new StringBuffer( String.valueOf( MIDApp.currentAccount.getDisplayName() ) ).append( AppResources.accountFullSuffix ).toString() );
                        } else {
                            SelectionCanvas.showMessage( new StringBuffer( String.valueOf( MIDApp.currentAccount.getEmailAddress() ) ).append( AppResources.accountFullSuffix ).toString() );
                        }
                    }
                    return;
                }
                if ( MIDApp.settings.getTotalMailCount() >= AppResources.maxTotalMails ) {
                    if ( !SelectionCanvas.isPending() ) {
                        MIDApp.instance.setScreen( MIDApp.instance.getPendingScreen() );
                        SelectionCanvas.setPending( true );
                        SelectionCanvas.showMessage( AppResources.storageFullText );
                    }
                    return;
                }
                // The new header is put in front of the cached list with the next index. A first
                // index of 7 gives 8, and an empty list gives 1.
                mailItem = this.draft.getItem();
                MailItem[] items;
                if ( MIDApp.entries != null && MIDApp.entries.length > 0 ) {
                    items = new MailItem[MIDApp.entries.length + 1];
                    System.arraycopy( MIDApp.entries, 0, items, 1, MIDApp.entries.length );
                    mailItem.setIndex( MIDApp.entries[0].getIndex() + 1 );
                } else {
                    items = new MailItem[1];
                    mailItem.setIndex( 1 );
                }
                items[0] = mailItem;
                DataTable table = new DataTable();
                // The counters and MIDApp.entries change only after the headers have been
                // written. A failed write leaves the cached list as it was.
                if ( success = table.saveHeaders( MIDApp.currentAccount.getAccountName(), items ) ) {
                    MIDApp.settings.setTotalMailCount( MIDApp.settings.getTotalMailCount() + 1 );
                    MIDApp.currentAccount.setMaxPages( MIDApp.currentAccount.getMaxPages() + 1 );
                    if ( tmpCommand != AppResources.saveCommand
                            && tmpCommand != AppResources.backCommand ) {
                        ++MIDApp.outboxCount;
                    } else {
                        ++MIDApp.draftsCount;
                    }
                    MIDApp.entries = items;
                }
            }
            if ( success ) {
                // The body record goes to mail.bdy in the mail directory, and the attachment list
                // goes to E0.bdy only when the draft has attachments. The file tool is closed even
                // when open fails.
                String bodyPath = new StringBuffer( String.valueOf( mailItem.getBasePath() ) ).append( "Acc" ).append( MIDApp.currentAccount.getAccountName() ).append( "/" ).append( "Mail" ).append( mailItem.getIndex() ).append( "/mail.bdy" ).toString();
                FileTool fileTool = new FileTool();
                if ( fileTool.open( bodyPath, 3 ) ) {
                    fileTool.write( MailCodec.writeFolder( draft ) );
                    fileTool.close();
                    if ( draft.hasAttachments() ) {
                        if ( fileTool.open( new StringBuffer( String.valueOf( mailItem.getBasePath() ) ).append( "Acc" ).append( MIDApp.currentAccount.getAccountName() ).append( "/" ).append( "Mail" ).append( mailItem.getIndex() ).append( "/E0.bdy" ).toString(), 3 ) ) {
                            fileTool.write( MailCodec.writeDirectoryItems( this.draft.getAttachments() ) );
                        }
                        fileTool.close();
                    }
                } else {
                    fileTool.close();
                }
            }
        } else {
            MailItem mailItem;
            synchronized ( SyncLock.lock ) {
                mailItem = this.draft.getItem();
                MailItem previousItem = null;
                int replacedIndex = -1;
                // The entry with the draft's index is swapped in place. If none matches, the
                // unchanged list is saved.
                for ( int tmpIndex = 0; tmpIndex < MIDApp.entries.length; ++tmpIndex ) {
                    if ( MIDApp.entries[tmpIndex].getIndex() == mailItem.getIndex() ) {
                        previousItem = MIDApp.entries[tmpIndex];
                        MIDApp.entries[tmpIndex] = mailItem;
                        replacedIndex = tmpIndex;
                        break;
                    }
                }
                DataTable table = new DataTable();
                if ( success = table.saveHeaders( MIDApp.currentAccount.getAccountName(), MIDApp.entries ) ) {
                    // Sending a mode-15 message moves one count from drafts to outbox. Saving a
                    // mode-18 message moves one from outbox to drafts.
                    if ( mode == 15 && tmpCommand == AppResources.sendCommand ) {
                        --MIDApp.draftsCount;
                        ++MIDApp.outboxCount;
                    } else if ( mode == 18
                            && ( tmpCommand == AppResources.saveCommand
                            || tmpCommand == AppResources.backCommand ) ) {
                        --MIDApp.outboxCount;
                        ++MIDApp.draftsCount;
                    }
                } else {
                    // On a failed write the previous entry is put back, so the cached list matches
                    // what was stored.
                    if ( replacedIndex >= 0 ) {
                        MIDApp.entries[replacedIndex] = previousItem;
                    }
                    mailItem = null;
                }
            }
            if ( success ) {
                String bodyPath = new StringBuffer( String.valueOf( mailItem.getBasePath() ) ).append( "Acc" ).append( MIDApp.currentAccount.getAccountName() ).append( "/" ).append( "Mail" ).append( mailItem.getIndex() ).append( "/mail.bdy" ).toString();
                FileTool fileTool = new FileTool();
                if ( fileTool.open( bodyPath, 3 ) ) {
                    fileTool.write( MailCodec.writeFolder( draft ) );
                    fileTool.close();
                    if ( draft.hasAttachments() ) {
                        if ( fileTool.open( new StringBuffer( String.valueOf( mailItem.getBasePath() ) ).append( "Acc" ).append( mailItem.getAccountId() ).append( "/" ).append( "Mail" ).append( mailItem.getIndex() ).append( "/E0.bdy" ).toString(), 3 ) ) {
                            fileTool.write( MailCodec.writeDirectoryItems( this.draft.getAttachments() ) );
                        }
                        fileTool.close();
                    }
                } else {
                    fileTool.close();
                }
            }
        }
        if ( success ) {
            if ( tmpCommand != AppResources.saveCommand && tmpCommand != AppResources.backCommand ) {
                // If no send screen is running, a send task for the current account starts at
                // once. Otherwise an alert says the message is queued and leads to a rebuilt list.
                if ( !MailSendCanvas.running ) {
                    MailSendTask sendTask = new MailSendTask( MIDApp.currentAccount, true );
                    sendTask.startSync();
                    return;
                }
                Displayable currentScreen = MIDApp.instance.getPendingScreen();
                Displayable nextScreen;
                if ( currentScreen instanceof FolderListScreen ) {
                    nextScreen = new FolderListScreen();
                } else if ( currentScreen instanceof MailListCanvas ) {
                    int folderId = ( (MailListCanvas) currentScreen ).category;
                    nextScreen = new MailListCanvas( folderId, false );
                } else {
                    nextScreen = currentScreen;
                }
                SelectionCanvas queuedAlert = new SelectionCanvas( AppResources.sendQueuedText, nextScreen, AppResources.saveCommand, null, null, (byte) 0 );
                MIDApp.instance.showScreen( queuedAlert );
                return;
            }
            // After a save, folder and mail lists are rebuilt so they show the stored entry. Any
            // other pending screen is shown again as it was.
            if ( MIDApp.instance.getPendingScreen() instanceof FolderListScreen ) {
                MIDApp.instance.showScreen( new FolderListScreen() );
                return;
            }
            if ( MIDApp.instance.getPendingScreen() instanceof MailListCanvas ) {
                int folderId = ( (MailListCanvas) MIDApp.instance.getPendingScreen() ).category;
                MIDApp.instance.showScreen( new MailListCanvas( folderId, false ) );
                return;
            }
            MIDApp.instance.showScreen( MIDApp.instance.getPendingScreen() );
            return;
        }
        // A failed store leads home when the source folder id is 0, otherwise to the draft's
        // folder list, behind an alert whose text depends on the command.
        ScrollableList previousScreen;
        if ( original.getFolderId() == 0 ) {
            previousScreen = MIDApp.createHome();
        } else {
            previousScreen = new MailListCanvas( draft.getFolderId(), false );
        }
        if ( tmpCommand != AppResources.saveCommand
                && tmpCommand != AppResources.backCommand ) {
            alertScreen = new SelectionCanvas( AppResources.sendFailedText, previousScreen, AppResources.saveCommand, null, null );
        } else {
            alertScreen = new SelectionCanvas( AppResources.saveFailedText, previousScreen, AppResources.saveCommand, null, null );
        }
        MIDApp.instance.showScreen( alertScreen );
    }

}
