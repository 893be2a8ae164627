/*
 * Shows one stored mail as pages of text on a Canvas with a title bar, size tabs and optional
 * vertical and horizontal scroll bars, and handles the commands for that mail. The constructor
 * checks that the mail's storage root is mounted, picks commands for its box and folder, and
 * starts two threads: a PageLoader that reads the body file into segments, and run(), which waits
 * for the loader and picks the layout. Paging goes through handleScrollKey. It first walks the
 * pages of getLines() through loadPage, then asks advancePosition to move the loader and
 * fetchLines for the next body part. PageLoader.fastMode, scrollMode, pageIndex and atBoundary
 * carry the reading position between these calls. Most commands that change how the mail is shown
 * call stopLoading() and then construct a new MailPageCanvas, whose constructor shows itself, so a
 * rebuild replaces this screen.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Shows one mail body page by page. A PageLoader thread reads the body file in parts, and the
 * run() thread waits for it and sets the layout. Also handles the follow-up dialogs through
 * FormCallback.
 */
public final class MailPageCanvas extends PagedCanvas implements FormCallback, Runnable, CommandListener {
    /**
     * Title-bar text, rebuilt on every paint from the app name, the folder's category name
     * (shortened with "..." to fit before the size tabs) and the mail's position in the list.
     */
    private String headerText = "";
    /**
     * Set once a move has fetched body lines from the loader's segments instead of rebuilding from
     * getLines(); checkDirection clears it when the reading direction reverses, so the next
     * header-page move fetches again.
     */
    private boolean firstLoadDone = false;
    private boolean highlightSeen = false;
    /**
     * Lets only the first downward move onto a header page prefetch body lines; cleared right
     * after that fetch and never set again on this page.
     */
    private boolean canPrefetch = true;
    /**
     * True when the page on screen was built by loadPage from getLines(); drawContent then draws
     * lines that hold a full-width colon as label and value. Every fetchLines result sets it
     * false, so body parts are drawn plain.
     */
    private boolean linesChanged = false;
    private MailItem[] accounts = null;
    /**
     * Counts body-part moves: one more per move down, one less per move up, and held at 1 instead
     * of 0 while scrollMode is above 0.
     */
    private int pageOffset = 0;
    /**
     * Index of the current page. Below getPageCount() it selects a block of getLines() in
     * loadPage; at or above it the page comes from the loader's body parts.
     */
    private int pageIndex = 0;
    /**
     * Byte length of the visible page text encoded as UTF-16LE (two bytes per char), computed
     * while painting the proportional thumb and used to move scrollUnits.
     */
    private int pageLineCount = 0;
    /**
     * Running byte position that places the vertical thumb in layout 6: set to the first page's
     * size on page 0, grown by each forward paint and reduced after backward paints.
     */
    private int scrollUnits = 0;
    /**
     * Time of the last key press or horizontal repeat step; keyRepeated moves at most once per 100
     * ms after it.
     */
    private long lastKeyTime;
    /**
     * Set when a move reverses direction or lands in the middle of the body. With three or more
     * segments, a move that leaves it true sets busy, and up and down paging then wait.
     */
    private boolean atBoundary = true;
    /**
     * Chosen by run() once loading ends: 1 for a single page (no vertical bar, up and down
     * ignored), 2 for two pages, 6 for more. The vertical thumb length is the track divided by it.
     */
    private int layoutMode = 0;
    /**
     * Position of the shown mail in accounts; the next and previous commands build a new page at
     * one more or one less.
     */
    private int accountIndex = -1;
    /**
     * Appended to the title as a percentage whenever it differs from 100.
     */
    private int progressPercent = 100;
    private byte statusCode = 0;
    private int maxLineWidth = 0;
    private boolean redrawPending = false;
    /**
     * -1 when nothing is dragged; 0 after pressing the vertical thumb, horizontalDrag after
     * pressing the horizontal thumb, scrollDrag after a press on overflowing text. pointerDragged
     * moves something only for horizontalDrag, and pointerReleased pages only for 0.
     */
    private int dragTarget = -1;
    /**
     * Codes stored in dragTarget. pointerPressed writes the literal 0 for the vertical thumb, the
     * same value verticalDrag holds.
     */
    private int verticalDrag = 0;
    private int horizontalDrag = 1;
    private int contentDrag = 2;
    private int scrollDrag = 3;
    /**
     * Width left for text once the vertical bar is taken off; charsPerLine and the horizontal
     * scroll range derive from it.
     */
    private int textWidth = 0;
    /**
     * Row pitch in pixels for every text line, whatever the font. With the other sizes it fixes
     * getLinesPerPage(): a 320-pixel screen gives trackBottom 304 and (304 - 30) / 25 = 10 rows.
     */
    private int lineHeight = 25;
    /**
     * Length of each arrow button at the ends of both bars; every thumb range keeps this much room
     * at each end.
     */
    private int buttonSize = 15;
    private int headerHeight = 30;
    private int scrollBarWidth = 16;
    private int viewWidth = AppResources.screenWidth;
    /**
     * Vertical thumb centre in screen pixels. It is recomputed on paint from scrollMode or
     * scrollUnits and clamped between the two arrow buttons.
     */
    private int thumbCenterY = 0;
    private int thumbHeight = 0;
    private int topRow = 0;
    private int footerHeight = 16;
    /**
     * Top edge of the horizontal bar. It equals trackBottom, so the text area ends where the bar
     * begins.
     */
    private int footerTop = AppResources.screenHeight - footerHeight;
    private int thumbWidth = 0;
    /**
     * Right end of the horizontal bar and left edge of the vertical bar; the horizontal thumb
     * moves within buttonSize of both ends.
     */
    private int trackWidth = AppResources.screenWidth - scrollBarWidth;
    private int viewHeight = AppResources.screenHeight;
    private int thumbCenterX = buttonSize;
    private int trackBottom = AppResources.screenHeight - footerHeight;
    /**
     * Pixels by which every row is shifted left. clampScroll keeps it between 0 and maxLineWidth -
     * (trackWidth - 2 * buttonSize).
     */
    private int horizontalOffset = 0;
    /**
     * Pixels moved per left or right step from keys or repeats.
     */
    private int scrollStep = 100;
    /**
     * Path of the mail's mail.bdy in its Acc/Mail folder. The loader reads it, and reloadAccount
     * decodes it again before reply, forward, open and resend.
     */
    private String mailFilePath;
    private PageLoader mailLoader = null;
    private Thread pollThread = null;
    private Thread loaderThread = null;
    /**
     * Rows of the page on screen. It stays null until run() or a move fills it, and several steps
     * set it to null on purpose, because fetchLines(0) loads only when no page is shown.
     */
    private String[] visibleLines = null;
    /**
     * Text of the read-receipt dialog that run() opens for received mails that ask for a receipt.
     */
    public static String title = AppResources.receiptRequestText;
    /**
     * Decoded mail built from currentAccount. It becomes null when reloadAccount can't read the
     * body file, and later commands stop at their null checks.
     */
    private Account mailbox = null;
    /**
     * The mail's folder id; it picks the send and open commands and the list that back and the
     * alerts return to.
     */
    private int accountType = -1;
    /**
     * The mail's box type; types 1 and 3 get the reply-side commands in the constructor.
     */
    private int folderType = -1;
    /**
     * Reading position in the body parts: advancePosition sets 0 on reaching the start, 2 on
     * reaching the end and 1 between. Up stops at 0, down stops at 2, and the two-page thumb uses
     * it as its slot.
     */
    private int scrollMode = 0;
    /**
     * Shown while the account is marked; choosing it calls setMark(false). unmarkCommand does the
     * reverse.
     */
    private Command markCommand = new Command(AppResources.markLabel, Command.EXIT, 1);
    private Command unmarkCommand = new Command(AppResources.unmarkLabel, Command.EXIT, 1);
    /**
     * Set through setActionMode before perform() runs. Values 1 and 2 pick the compose modes
     * there; any other value makes perform() do nothing.
     */
    private int actionMode = -1;
    /**
     * Attachments offered in the forward selection list, filled in commandAction and trimmed by
     * perform(String).
     */
    private Vector selectedMessages = new Vector();
    private MailItem currentAccount = null;
    /**
     * Passed unchanged to every list screen and rebuilt page made from here.
     */
    private boolean rootLevel;

    /**
     * Builds the page and shows it at once. When the mail's storage root is not under a mounted,
     * usable root, it shows an alert leading back to the mail list and returns before any command,
     * loader or thread exists.
     */
    public MailPageCanvas(MailItem[] accountList, int selectedIndex, boolean rootLevel) {
        if (AppResources.pendingItems.size() > 0) {
            AppResources.pendingItems.removeAllElements();
        }

        // Keeps its own array of the same items, so accountIndex stays valid even if the caller's
        // array changes later.
        this.accounts = new MailItem[accountList.length];
        this.rootLevel = rootLevel;
        System.arraycopy(accountList, 0, this.accounts, 0, accountList.length);
        this.accountIndex = selectedIndex;
        currentAccount = this.accounts[this.accountIndex];

        // 获取账号类型和邮箱类型
        accountType = currentAccount.getFolderId();
        folderType = currentAccount.getBoxType();

        // 检查存储根目录是否有效
        boolean storageAvailable = false;
        // Looks for a mounted root that AppConfig accepts and that prefixes the mail's root path;
        // the first match is enough.
        Enumeration storageRoots = FileSystemRegistry.listRoots();
        while (storageRoots.hasMoreElements()) {
            String fullPath = AppConfig.buildRootPath((String) storageRoots.nextElement());
            if (!AppConfig.isUsableRoot(fullPath)) {
                continue;
            }
            if (currentAccount.getRootPath().startsWith(fullPath)) {
                storageAvailable = true;
                break;
            }
        }
        if (!storageAvailable) {
            MailListCanvas accountScreen = new MailListCanvas(accountType, this.rootLevel, this.accounts);
            SelectionCanvas alertScreen = new SelectionCanvas(
                AppResources.storageMissingText,
                accountScreen,
                AppResources.backCommand,
                null, null, (byte) 0);
            MIDApp.instance.showScreen(alertScreen);
            return;
        }

        // 设置页面高度
        super.index = PagedCanvas.lineCapacity * this.getLinesPerPage();
        // 启用快速模式
        PageLoader.fastMode = true;
        // Full-screen mode (Wrap) has the loader wrap the lines to the width of the font, windowed
        // mode (No Wrap) at 128 characters, the value stopLoading also restores.
        if (AppResources.fullScreenMode) {
            PagedCanvas.chunkSize = PagedCanvas.charsPerLine;
        } else {
            PagedCanvas.chunkSize = 128;
        }
        // measureByFont follows the same full-screen switch that picked chunkSize above, so the
        // loader and the layout agree on how lines are cut.
        AppResources.measureByFont = AppResources.fullScreenMode;
        textWidth = AppResources.screenWidth - scrollBarWidth;

        addCommand(AppResources.backCommand);

        // 根据当前字体设置添加对应的字体切换命令
        if (MIDApp.settings.getFontSize() == -128) {
            addCommand(AppResources.smallFontCommand);
            addCommand(AppResources.middleFontCommand);
        } else if (MIDApp.settings.getFontSize() == 0) {
            addCommand(AppResources.smallFontCommand);
            addCommand(AppResources.largeFontCommand);
        } else {
            addCommand(AppResources.middleFontCommand);
            addCommand(AppResources.largeFontCommand);
        }

        // 根据账号类型添加不同的命令
        if (folderType != 1 && folderType != 3) {
            if (accountType == 2) {
                if (currentAccount.getStatus() != 13 && currentAccount.getStatus() != 12) {
                    addCommand(AppResources.sendCommand);
                }
                addCommand(AppResources.openCommand);
            } else if (accountType == 4) {
                addCommand(AppResources.openCommand);
            }
        } else {
            if (folderType == 1) {
                addCommand(AppResources.replyCommand);
            }
            if (folderType == 3) {
                addCommand(AppResources.resendCommand);
            }
            addCommand(AppResources.replyAllCommand);
            addCommand(AppResources.forwardCommand);
            if (MIDApp.groups != null && MIDApp.groups.length > 0) {
                addCommand(AppResources.moveCommand);
            }
        }

        if (currentAccount.hasAttachment()) {
            addCommand(AppResources.attachmentDetailCommand);
        }

        if (AppResources.canAccessPBook) {
            addCommand(AppResources.saveContactCommand);
        }

        // Next and previous appear only when a neighbouring mail exists in accounts, so
        // commandAction never builds a page past either end.
        if (accountIndex + 1 < accounts.length) {
            addCommand(AppResources.nextPageCommand);
        }
        if (accountIndex - 1 >= 0) {
            addCommand(AppResources.prevPageCommand);
        }

        if (AppResources.fullScreenMode) {
            addCommand(windowedCommand);
        } else {
            addCommand(fullScreenCommand);
        }

        addCommand(AppResources.deleteCommand);
        // Offers the opposite of the account's current mark state; setMark rebuilds the page, so
        // the offered command flips.
        if (MIDApp.currentAccount.isMarked()) {
            addCommand(markCommand);
        } else {
            addCommand(unmarkCommand);
        }
        // The header detail switch offers the opposite of the stored option: PageLoader shows only
        // the sender while isBusy() holds.
        if (MIDApp.currentAccount.isBusy()) {
            addCommand(AppResources.showDetailCommand);
        } else {
            addCommand(AppResources.hideDetailCommand);
        }
        addCommand(AppResources.deleteCommand);

        setCommandListener(this);

        // Builds mailbox from the list item and points the loader at mail.bdy, with E0.bdy in the
        // same Acc/Mail folder passed alongside.
        mailbox = new Account(currentAccount);
        mailFilePath = currentAccount.getRootPath() + "Acc" + currentAccount.getAccountId() + "/"
            + "Mail" + currentAccount.getMailId() + "/mail.bdy";
        String entryPath = currentAccount.getRootPath() + "Acc" + currentAccount.getAccountId() + "/"
            + "Mail" + currentAccount.getMailId() + "/" + "E0.bdy";
        mailLoader = new PageLoader(mailFilePath, this, (byte) 1, mailbox, entryPath);

        // 设置字体
        if (MIDApp.settings.getFontSize() == -128) {
            fontSizeIndex = FONT_SIZE_LARGE;
        } else if (MIDApp.settings.getFontSize() == 0) {
            fontSizeIndex = FONT_SIZE_MEDIUM;
        } else {
            fontSizeIndex = FONT_SIZE_SMALL;
        }

        // The loader gets the same font that drawContent later selects. Full-screen mode wraps
        // lines to that font's width, so a different font would cut lines that no longer fit.
        switch (fontSizeIndex) {
            case FONT_SIZE_SMALL:
                mailLoader.setFont(AppResources.titleFont);
                break;
            case FONT_SIZE_MEDIUM:
                mailLoader.setFont(AppResources.defaultFont);
                break;
            case FONT_SIZE_LARGE:
                mailLoader.setFont(AppResources.largeFont);
                break;
            default:
                break;
        }

        // The loader thread fills the segments while the poll thread runs run(), which waits for
        // it; both start before the page is shown.
        loaderThread = new Thread(mailLoader);
        loaderThread.start();

        if (pollThread == null) {
            pollThread = new Thread(this);
        }
        pollThread.start();

        // Constructing a MailPageCanvas is enough to replace the current screen. Every rebuild in
        // this class relies on this call.
        MIDApp.instance.showScreen(this);
    }

    private int unusedLeft = 0;
    private int unusedTop = 0;
    private int unusedOffset = 0;
    private int unusedCounter = 0;
    private int unusedCounter2 = 0;
    private int unusedIndex = 0;

    /**
     * Paints the page. While loading, or before any page exists, it shows the loading text. A
     * loader error code leaves this page for an alert. Otherwise it draws the rows, then the
     * scroll bars and the title bar over them, so text shifted past the view is covered.
     */
    public final void drawContent(Graphics g) {
        // 设置字体
        switch (fontSizeIndex) {
            case FONT_SIZE_SMALL:
                g.setFont(AppResources.titleFont);
                break;
            case FONT_SIZE_MEDIUM:
                g.setFont(AppResources.defaultFont);
                break;
            case FONT_SIZE_LARGE:
                g.setFont(AppResources.largeFont);
                break;
            default:
                break;
        }
        g.getFont().stringWidth("-");
        // Sets how many characters fit on a row from the width of one sample character plus
        // charSpacing. For example, textWidth 224 with a 16-pixel character and spacing 0 gives
        // 14.
        PagedCanvas.charsPerLine = textWidth / (g.getFont().stringWidth("\u85aa") + super.charSpacing);

        byte errorCode;
        if ((errorCode = this.getErrorCode()) == 0) {
            if (!this.isLoading() && visibleLines != null) {
                if (visibleLines != null) {
                    // 计算最长行的宽度
                    int spaceWidth = g.getFont().stringWidth(" ");

                    // Grows maxLineWidth to the widest row that overflows textWidth. It never
                    // shrinks while this page lives, so the horizontal range covers every row seen
                    // so far. The added width counts each character trim() removes, at both ends,
                    // as one space.
                    for (int i = 0; i < visibleLines.length; ++i) {
                        int leadingWidth = (visibleLines[i].length() - visibleLines[i].trim().length()) * spaceWidth;
                        int lineWidth;
                        if ((lineWidth = g.getFont().stringWidth(visibleLines[i]) + leadingWidth) > textWidth && lineWidth > maxLineWidth) {
                            maxLineWidth = lineWidth;
                        }
                    }

                    if (maxLineWidth != 0) {
                        if (maxLineWidth > textWidth) {
                            // Thumb length is the share of the track the view takes. For example,
                            // trackWidth 224, 15-pixel buttons and textWidth 224 with a 448-pixel
                            // row give (224 - 30) * 224 / 448 = 97.
                            thumbWidth = (trackWidth - 2 * buttonSize) * textWidth / maxLineWidth;
                        }
                        if (maxLineWidth < textWidth && horizontalOffset > 0) {
                            horizontalOffset = 0;
                        }
                    }

                    // Each newly built page restarts label colouring from its first row.
                    if (linesChanged) {
                        highlightSeen = false;
                    }
                    // Clears only the text area between the title and the bottom bar; the bars and
                    // the title repaint their own areas.
                    g.setColor(16777215);
                    g.fillRect(0, headerHeight, viewWidth, trackBottom - headerHeight);

                    if (horizontalOffset < 0) {
                        horizontalOffset = 0;
                    }
                    if (topRow < 0) {
                        topRow = 0;
                    }

                    // Row r shows visibleLines[topRow + r] at y = headerHeight + r * lineHeight
                    // (row 2 at 30 + 2 * 25 = 80), with a 10-pixel margin less horizontalOffset.
                    for (int row = 0; row < this.getLinesPerPage(); ++row) {
                        if (topRow + row + 0 * this.getLinesPerPage() < visibleLines.length) {
                            int lineIndex = topRow + row + 0 * this.getLinesPerPage();
                            visibleLines[lineIndex] = AppConfig.firstLine(visibleLines[lineIndex]);

                            // Rows of a page built from getLines() that hold a full-width colon
                            // are drawn in two parts, label then value. This holds until the
                            // status line, or the attachments line when the mail has attachments,
                            // has been drawn; every row after it is plain.
                            if (linesChanged) {
                                g.setColor(0);
                                // Only rows with a matching entry in lineIndexes, the ones copied
                                // from getLines(), get the second label colour. Body rows appended
                                // after them keep the default.
                                if (lineIndexes.length > lineIndex && lineIndexes[lineIndex] == lineIndex) {
                                    g.setColor(31743);
                                }

                                if (highlightSeen || visibleLines[lineIndex].indexOf("：") < 0) {
                                    g.setColor(0);
                                    g.drawString(visibleLines[lineIndex], -horizontalOffset + 10,
                                        headerHeight + (lineIndex - topRow) * lineHeight, Graphics.LEFT | Graphics.TOP);
                                } else {
                                    String label = visibleLines[lineIndex].substring(0, visibleLines[lineIndex].indexOf("：") + 1);
                                    String value = visibleLines[lineIndex].substring(visibleLines[lineIndex].indexOf("：") + 1);
                                    g.drawString(label, -horizontalOffset + 10,
                                        headerHeight + (lineIndex - topRow) * lineHeight, Graphics.LEFT | Graphics.TOP);
                                    int labelWidth = g.getFont().stringWidth(label);
                                    g.setColor(0);
                                    g.drawString(value, -horizontalOffset + 10 + labelWidth,
                                        headerHeight + (lineIndex - topRow) * lineHeight, Graphics.LEFT | Graphics.TOP);
                                    // Reaching this header line sets highlightSeen, so the rows
                                    // after it on this page draw in one colour.
                                    if (!currentAccount.hasAttachment() && visibleLines[lineIndex].startsWith(AppResources.statusLabel) ||
                                        currentAccount.hasAttachment() && visibleLines[lineIndex].startsWith(AppResources.attachmentLabel)) {
                                        highlightSeen = true;
                                    }
                                }
                            } else {
                                g.setColor(0);
                                g.drawString(visibleLines[lineIndex], -horizontalOffset + 10,
                                    headerHeight + (lineIndex - topRow) * lineHeight, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    }

                    // Covers the left 6 pixels so text scrolled left does not show in the margin.
                    g.setColor(16777215);
                    g.fillRect(0, 0, 6, AppResources.screenHeight);
                    // Clears the loader's finished flag after each painted page; run() polls that
                    // flag.
                    mailLoader.setFinished(false);

                    // 垂直滚动条
                    if (layoutMode >= 2) {
                        // The vertical bar is drawn only for two or more pages (layoutMode 2 or
                        // 6): track, both buttons with their arrows, then the thumb.
                        g.setColor(15790320);
                        g.fillRect(AppResources.screenWidth - scrollBarWidth, headerHeight, scrollBarWidth, trackBottom - headerHeight);
                        g.setColor(0);
                        g.drawRect(AppResources.screenWidth - scrollBarWidth, headerHeight, scrollBarWidth - 1, buttonSize - 1);
                        g.drawRect(AppResources.screenWidth - scrollBarWidth, trackBottom - buttonSize, scrollBarWidth - 1, buttonSize - 1);
                        g.drawLine(AppResources.screenWidth - scrollBarWidth, headerHeight + buttonSize, AppResources.screenWidth - scrollBarWidth, trackBottom - buttonSize);
                        g.drawLine(AppResources.screenWidth - scrollBarWidth / 2, headerHeight + buttonSize, AppResources.screenWidth - scrollBarWidth / 2, trackBottom - buttonSize);
                        g.drawLine(AppResources.screenWidth - 1, headerHeight + buttonSize, AppResources.screenWidth - 1, trackBottom - buttonSize);
                        g.drawLine(AppResources.screenWidth - scrollBarWidth / 2, headerHeight + buttonSize / 3, AppResources.screenWidth - scrollBarWidth * 2 / 3, headerHeight + buttonSize * 2 / 3);
                        g.drawLine(AppResources.screenWidth - scrollBarWidth / 2, headerHeight + buttonSize / 3, AppResources.screenWidth - scrollBarWidth / 3, headerHeight + buttonSize * 2 / 3);
                        g.drawLine(AppResources.screenWidth - scrollBarWidth / 2, trackBottom - buttonSize / 3, AppResources.screenWidth - scrollBarWidth * 2 / 3, trackBottom - buttonSize * 2 / 3);
                        g.drawLine(AppResources.screenWidth - scrollBarWidth / 2, trackBottom - buttonSize / 3, AppResources.screenWidth - scrollBarWidth / 3, trackBottom - buttonSize * 2 / 3);
                        g.setColor(12632256);

                        // Keeps the thumb centre between the two arrow buttons before the thumb
                        // top is worked out.
                        if (thumbCenterY < headerHeight + thumbHeight / 2 + buttonSize) {
                            thumbCenterY = headerHeight + thumbHeight / 2 + buttonSize;
                        }
                        if (thumbCenterY > trackBottom - thumbHeight / 2 - buttonSize) {
                            thumbCenterY = trackBottom - thumbHeight / 2 - buttonSize - 1;
                        }

                        int thumbTop;
                        // Two-page layout: the thumb is half the track and sits in slot 0 or 1.
                        // scrollMode 2 also maps to slot 1, so scrollMode 1 and 2 both draw it in
                        // the lower half.
                        if (layoutMode <= 2) {
                            if (scrollMode == 2) {
                                thumbTop = headerHeight + buttonSize + (scrollMode - 1) * thumbHeight;
                            } else {
                                thumbTop = headerHeight + buttonSize + scrollMode * thumbHeight;
                            }
                            thumbCenterY = thumbTop + thumbHeight / 2;
                        } else {
                            // Layout 6 places the thumb by how much of the body file has been
                            // read. totalSize comes from the loader's size text, and the page size
                            // is measured in UTF-16LE bytes to match it.
                            int totalSize = Integer.parseInt(mailLoader.getSizeText());
                            String pageText = MailUtils.joinLines(visibleLines, 0, visibleLines.length);
                            pageLineCount = TextCodec.encodeUtf16Le(pageText.toCharArray()).length;
                            if (PageLoader.fastMode) {
                                scrollUnits += pageLineCount;
                            }
                            // On the first page, the thumb length is half the page's share of the
                            // file. For example, a 244-pixel track and a 2000-byte page of 10000
                            // give 244 * 2000 / 10000 / 2 = 24 pixels.
                            if (pageIndex == 0) {
                                scrollUnits = pageLineCount;
                                thumbHeight = (trackBottom - buttonSize * 2 - headerHeight) * scrollUnits / totalSize / 2;
                                thumbTop = headerHeight + buttonSize + pageIndex * thumbHeight;
                            } else if (scrollMode == 2) {
                                thumbTop = trackBottom - buttonSize - thumbHeight;
                            } else {
                                // Other pages put the thumb top at the share read so far:
                                // scrollUnits 5000 of 10000 places it 122 pixels down a 244-pixel
                                // track.
                                thumbTop = headerHeight + buttonSize + (trackBottom - buttonSize * 2 - headerHeight) * scrollUnits / totalSize;
                            }
                            thumbCenterY = thumbTop + thumbHeight / 2;
                        }

                        // Integer division can yield a zero length, which would draw no thumb at
                        // all.
                        if (thumbHeight == 0) {
                            thumbHeight = 1;
                        }
                        g.fillRect(AppResources.screenWidth - scrollBarWidth + 1, thumbTop, scrollBarWidth - 2, thumbHeight);
                        // After drawing, backward reading past page 1 and the end position take
                        // this page's bytes back off scrollUnits.
                        if (layoutMode > 2) {
                            if (!PageLoader.fastMode && pageIndex > 1) {
                                scrollUnits -= pageLineCount;
                            }
                            if (scrollMode == 2) {
                                scrollUnits -= pageLineCount;
                            }
                        }
                    }

                    // 水平滚动条
                    if (!AppResources.fullScreenMode) {
                        AppResources.fullScreenMode = false;
                        // The horizontal bar is drawn only in windowed (No Wrap) mode; the left
                        // and right keys and repeats also do nothing in full-screen mode.
                        g.setColor(15790320);
                        g.fillRect(0, footerTop, AppResources.screenWidth - scrollBarWidth, footerHeight);
                        g.setColor(0);
                        g.drawRect(0, AppResources.screenHeight - footerHeight, buttonSize - 1, footerHeight - 1);
                        g.drawRect(AppResources.screenWidth - scrollBarWidth - buttonSize, AppResources.screenHeight - footerHeight, buttonSize - 1, footerHeight - 1);
                        g.drawLine(0 + buttonSize, AppResources.screenHeight - footerHeight, trackWidth - buttonSize, AppResources.screenHeight - footerHeight);
                        g.drawLine(0 + buttonSize, AppResources.screenHeight - footerHeight / 2, trackWidth - buttonSize, AppResources.screenHeight - footerHeight / 2);
                        g.drawLine(0 + buttonSize, AppResources.screenHeight - 1, trackWidth - buttonSize, AppResources.screenHeight - 1);
                        g.drawLine(0 + buttonSize / 3, footerTop + footerHeight / 2, 0 + buttonSize * 2 / 3, footerTop + footerHeight * 2 / 3);
                        g.drawLine(0 + buttonSize / 3, footerTop + footerHeight / 2, 0 + buttonSize * 2 / 3, footerTop + footerHeight / 3);
                        g.drawLine(trackWidth - buttonSize / 3, viewHeight - footerHeight / 2, trackWidth - buttonSize * 2 / 3, viewHeight - footerHeight * 2 / 3);
                        g.drawLine(trackWidth - buttonSize / 3, viewHeight - footerHeight / 2, trackWidth - buttonSize * 2 / 3, viewHeight - footerHeight / 3);
                        g.setColor(12632256);

                        // Keeps the horizontal thumb centre between its two arrow buttons.
                        if (thumbCenterX < 0 + thumbWidth / 2 + buttonSize) {
                            thumbCenterX = 0 + thumbWidth / 2 + buttonSize;
                        }
                        if (thumbCenterX > trackWidth - thumbWidth / 2 - buttonSize) {
                            thumbCenterX = trackWidth - thumbWidth / 2 - buttonSize - 1;
                        }

                        // Narrows the thumb for this draw only, so it stops at the right arrow
                        // button, then restores the stored width that the hit tests and offset
                        // formulas use.
                        int savedThumbWidth = thumbWidth;
                        int availableWidth;
                        if ((availableWidth = AppResources.screenWidth - scrollBarWidth - buttonSize - (thumbCenterX - thumbWidth / 2)) < thumbWidth) {
                            thumbWidth = availableWidth;
                        }

                        g.fillRect(thumbCenterX - thumbWidth / 2, AppResources.screenHeight - footerHeight + 1, thumbWidth, footerHeight - 2);
                        thumbWidth = savedThumbWidth;
                    }

                    // 标题栏
                    g.setFont(AppResources.titleFont);
                    ScrollableList.fillGradient(g, 0, 0, AppResources.screenWidth, headerHeight, 0);

                    // The title reads app name, "(", category, " i/n)" and, while progress is
                    // below 100, " (p%)".
                    String headerPrefix = AppResources.appName + "(";
                    String pageInfo = " " + (accountIndex + 1) + "/" + accounts.length + ")";
                    if (progressPercent != 100) {
                        pageInfo = pageInfo + " (" + progressPercent + "%)";
                    }
                    String text = MailListCanvas.getCategoryName(accountType);
                    int prefixWidth = AppResources.titleFont.stringWidth(headerPrefix);
                    int infoWidth = AppResources.titleFont.stringWidth(pageInfo);

                    // Room for the category is what is left before the size tabs, less a 10-pixel
                    // gap and the fixed prefix and suffix widths.
                    int maxInfoWidth = calcTabStart() - 10 - prefixWidth - infoWidth;

                    // Drops characters from the end until the shortened text plus "..." fits. If
                    // no length fits, the full text stays.
                    if (AppResources.titleFont.stringWidth(text) > maxInfoWidth) {
                        for (int textLen = text.length() - 1; textLen > 0; --textLen) {
                            if (AppResources.titleFont.stringWidth(text.substring(0, textLen) + "...") <= maxInfoWidth) {
                                text = text.substring(0, textLen) + "...";
                                break;
                            }
                        }
                    }

                    headerText = headerPrefix + text + pageInfo;
                    MailUtils.drawOutlinedString(headerText, 5, 5, g, 0, 16777215);
                    // Size tabs are drawn everywhere except on platform 1.
                    if (AppConfig.platform != 1) {
                        drawTabBar(g);
                    }
                    g.setColor(16777215);
                    // Fills the corner square where the two bars meet, below the vertical bar and
                    // right of the horizontal one.
                    g.fillRect(trackWidth, trackBottom, AppResources.screenWidth - trackWidth, AppResources.screenHeight - trackBottom);
                    System.gc();
                    redrawPending = false;
                    return;
                }
                return;
            }
            // Shown while the loader is still loading or before any page has been built.
            g.setColor(16777215);
            g.fillRect(0, 0, AppResources.screenWidth, AppResources.screenHeight);
            g.setColor(0);
            g.drawString(AppResources.loadingText, 6, 6, Graphics.LEFT | Graphics.TOP);
        } else {
            String text = "";
            // Each loader error code maps to a message; an unknown code leaves the alert text
            // empty.
            switch (errorCode) {
                case 1:
                    text = AppResources.fileTypeError;
                    break;
                case 2:
                    text = AppResources.receiveMailFailed;
                    break;
                case 3:
                    text = AppResources.mailTooBig;
                    break;
                case 4:
                    text = AppResources.unknownEncode;
                    break;
                case 5:
                    text = AppResources.zoomFailed;
                    break;
                case 6:
                    text = AppResources.unknownErrorBang;
                    break;
                case 7:
                    text = AppResources.mailDestroyedText;
                    break;
                default:
                    break;
            }
            // The error alert leads back to the mail list. The account is marked and the loader
            // stopped, so run() returns the next time it reads the loader.
            MailListCanvas accountScreen = new MailListCanvas(this.accountType, this.rootLevel, this.accounts);
            SelectionCanvas alertScreen = new SelectionCanvas(
                text,
                accountScreen,
                AppResources.backCommand,
                null, null, (byte) 0);
            MIDApp.instance.showScreen(alertScreen);
            MIDApp.currentAccount.setMarked(true);
            stopLoading();
        }
    }

    /**
     * Position of each row that loadPage copied from getLines(); drawContent reads it to pick the
     * label colour.
     */
    private int[] lineIndexes;

    // 字体大小常量
    private static final int FONT_SIZE_SMALL = 0;
    private static final int FONT_SIZE_MEDIUM = 1;
    private static final int FONT_SIZE_LARGE = 2;

    /**
     * Current size tab: SMALL uses titleFont, MEDIUM defaultFont and LARGE largeFont, both for
     * drawing and for the loader.
     */
    private byte fontSizeIndex = FONT_SIZE_MEDIUM;

    /**
     * Only one of these two is added, the one that switches away from the current mode.
     */
    private Command fullScreenCommand = new Command(AppResources.fullScreenLabel, Command.OK, 1);
    private Command windowedCommand = new Command(AppResources.windowedLabel, Command.OK, 1);

    /**
     * Draws the three size labels left to right from calcTabStart(), 2 pixels apart, with the
     * current size in its own colour. It then sets the font back for the current size, because the
     * labels use titleFont.
     */
    private void drawTabBar(Graphics g) {
        g.setFont(AppResources.titleFont);
        g.setColor(16777215);
        String[] tabs = new String[]{AppResources.smallSizeLabel, AppResources.middleSizeLabel, AppResources.largeSizeLabel};
        int tabStart = calcTabStart();
        int offset = 0;

        for (int i = 0; i < tabs.length; ++i) {
            if (fontSizeIndex == i) {
                g.setColor(3100495);
            } else {
                g.setColor(16777215);
            }

            g.drawString(tabs[i], tabStart + offset, 5, Graphics.LEFT | Graphics.TOP);
            offset = offset + AppResources.titleFont.stringWidth(tabs[i]) + 2;
        }

        switch (fontSizeIndex) {
            case FONT_SIZE_SMALL:
                g.setFont(AppResources.titleFont);
                break;
            case FONT_SIZE_MEDIUM:
                g.setFont(AppResources.defaultFont);
                break;
            case FONT_SIZE_LARGE:
                g.setFont(AppResources.largeFont);
                break;
            default:
                break;
        }

    }

    /**
     * Dispatches every command. The display toggles, back, detail, group, mark and resend work at
     * any time. The rest need a built page (visibleLines not null) and must pass the send-queue
     * check and the space and limit checks before acting.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // 全屏模式命令
        if (command == this.fullScreenCommand) {
            // stopLoading() resets and drops the old loader and restores chunkSize before the new
            // page starts its own loader with the new mode.
            stopLoading();
            AppResources.fullScreenMode = true;
            new MailPageCanvas(this.accounts, this.accountIndex, this.rootLevel);
        }
        // 窗口模式命令
        else if (command == this.windowedCommand) {
            stopLoading();
            AppResources.fullScreenMode = false;
            new MailPageCanvas(this.accounts, this.accountIndex, this.rootLevel);
        }
        // 返回命令
        else if (command == AppResources.backCommand) {
            MailListCanvas accountScreen = new MailListCanvas(this.mailbox.getFolderId(), this.rootLevel, this.accounts);
            MIDApp.instance.showScreen(accountScreen);
            // Marks the account before leaving, as the error path and next or previous do.
            MIDApp.currentAccount.setMarked(true);
            stopLoading();
        } else if (command == AppResources.hideDetailCommand) {
            // The detail commands go through setFontSize, which stores the account option they
            // toggle and rebuilds the page.
            this.setFontSize(false);
        } else if (command == AppResources.showDetailCommand) {
            this.setFontSize(true);
        } else if (command == AppResources.cmdShowAll) {
            this.setGroupView(false);
        } else if (command == AppResources.cmdShowOne) {
            this.setGroupView(true);
        } else if (command == this.markCommand) {
            this.setMark(false);
        } else if (command == this.unmarkCommand) {
            this.setMark(true);
        } else if (command == AppResources.resendCommand) {
            DataTable store;
            int freeSpace;
            // Resend needs at least 51200 bytes free in the record store, or it stops at a
            // storage-full alert.
            if ((freeSpace = (store = new DataTable()).getAvailableSize()) < 51200) {
                SelectionCanvas alert = new SelectionCanvas(AppResources.storageFullText, this, AppResources.okCommand, null, null, (byte) 0);
                MIDApp.instance.showScreen(alert);
            } else {
                // Below the mail-count limit but at the page limit, the account is full. The
                // message names the display name, or the address when the name is blank.
                // setPending keeps a second message from opening while one is pending.
                if (MIDApp.settings.getTotalMailCount() < AppResources.minSendCount) {
                    if (MIDApp.currentAccount.getMaxPages() >= AppResources.minSendSize) {
                        if (SelectionCanvas.isPending()) {
                            return;
                        }

                        SelectionCanvas.setPending(true);
                        if (MIDApp.currentAccount.getDisplayName() == null || MIDApp.currentAccount.getDisplayName().trim().equals("")) {
                            SelectionCanvas.showMessage(MIDApp.currentAccount.getEmailAddress() + AppResources.accountFullSuffix);
                            return;
                        }

                        SelectionCanvas.showMessage(MIDApp.currentAccount.getDisplayName() + AppResources.accountFullSuffix);
                    } else {
                        if (!FileTool.hasFreeSpace()) {
                            SelectionCanvas alert = new SelectionCanvas(AppResources.storageMissingText, this, AppResources.okCommand, null, null, (byte) 0);
                            MIDApp.instance.showScreen(alert);
                            return;
                        }

                        // Decodes the mail fresh from mail.bdy; a null mailbox means reloadAccount
                        // has already shown its alert.
                        this.reloadAccount();
                        if (this.mailbox == null) {
                            return;
                        }
                        // For mails with attachments, the directory list in E0.bdy is read into
                        // the body before copying; if the file won't open, the body stays as it
                        // was.
                        if (this.mailbox.hasAttachment()) {
                            String entryPath = this.currentAccount.getRootPath() + "Acc" + this.currentAccount.getAccountId() + "/" + "Mail" + this.currentAccount.getMailId() + "/" + "E0.bdy";
                            FileTool fileStore;
                            boolean opened;
                            if (opened = (fileStore = new FileTool()).open(entryPath, 1)) {
                                byte[] data = fileStore.readAll();
                                fileStore.close();
                                this.mailbox.setBody(MailCodec.readDirectoryItems(data));
                            } else {
                                fileStore.close();
                            }
                        }

                        Account copy = this.mailbox.copy();
                        String attachmentDir = null;
                        if (copy.hasAttachment()) {
                            attachmentDir = copy.getRootPath() + "Acc" + copy.getAccountId() + "/" + "Mail" + copy.getMailId() + "/";
                        }

                        // The copy changes state 11 to 4 and 10 to 5; other states carry over
                        // unchanged.
                        if (copy.getState() == 11) {
                            copy.setState((byte) 4);
                        } else if (copy.getState() == 10) {
                            copy.setState((byte) 5);
                        }

                        // The copy is dated now and filed in folder 4. ComposeForm gets mode 19
                        // and, when there are attachments, the mail folder to take them from.
                        copy.setDate(MailUtils.parseDateToMillis(MailUtils.currentTimeString()));
                        copy.setFolderId(4);
                        MIDApp.instance.setPendingScreen(this);
                        ComposeForm screen = new ComposeForm(copy, 19);
                        if (copy.hasAttachment()) {
                            screen.setAttachmentDir(attachmentDir);
                        }

                        MIDApp.instance.showScreen(screen);
                    }
                } else if (!SelectionCanvas.isPending()) {
                    // At or over the mail-count limit, only the wait message is shown, once while
                    // pending.
                    SelectionCanvas.setPending(true);
                    SelectionCanvas.showMessage(AppResources.sendingWaitText);
                }
            }
        } else if (this.visibleLines != null) {
            // Every command below needs the decoded mail; after a failed reload they do nothing.
            if (this.mailbox == null) {
                return;
            }

            syncCheck:
            {
                // For these commands on a folder 2 mail, send is refused while MailSendCanvas
                // runs. With a non-empty send queue, the mail is removed from
                // MailSendTask.accountList under syncLock, unless it is the one named in
                // MailSettings.lastError; then a retry alert is shown and the command is dropped.
                if (command == AppResources.deleteCommand || command == AppResources.sendCommand || command == AppResources.forwardCommand
                    || command == AppResources.replyCommand || command == AppResources.replyAllCommand || command == AppResources.openCommand
                    || command == AppResources.saveContactCommand) {
                    if (this.mailbox.getFolderId() == 2 && command == AppResources.sendCommand && MailSendCanvas.running) {
                        SelectionCanvas alert = new SelectionCanvas(AppResources.sendingRetryText, this, AppResources.backCommand, null, null, (byte) 0);
                        MIDApp.instance.showScreen(alert);
                        return;
                    }

                    if (this.mailbox.getFolderId() == 2 && MailSendTask.accountList != null && MailSendTask.accountList.length > 0) {
                        synchronized (SyncLock.syncLock) {
                            if (MailSettings.lastError == null || MailSettings.lastError.length() <= 0 || !MailSettings.lastError.equals(this.mailbox.getUid())) {
                                // 从待同步列表中移除当前邮件
                                int index = 0;
                                // Finds the mail by mail id and rebuilds the queue one shorter
                                // without it. For example, length 4 with the mail at index 2
                                // copies items 0 and 1, then item 3 into slot 2.
                                while (index < MailSendTask.accountList.length) {
                                    if (MailSendTask.accountList[index].getMailId() != this.mailbox.getMailId()) {
                                        ++index;
                                        continue;
                                    }
                                    MailItem[] remaining = new MailItem[MailSendTask.accountList.length - 1];
                                    if (index == 0) {
                                        System.arraycopy(MailSendTask.accountList, 1, remaining, 0, remaining.length);
                                    } else if (index == MailSendTask.accountList.length - 1) {
                                        System.arraycopy(MailSendTask.accountList, 0, remaining, 0, remaining.length);
                                    } else {
                                        System.arraycopy(MailSendTask.accountList, 0, remaining, 0, index);
                                        System.arraycopy(MailSendTask.accountList, index + 1, remaining, index, remaining.length - index);
                                    }

                                    MailSendTask.accountList = null;
                                    MailSendTask.accountList = remaining;
                                    break;
                                }
                                // Leaves the check block and goes on with the command, whether or
                                // not the mail was found in the queue.
                                break syncCheck;
                            }
                            SelectionCanvas alert = new SelectionCanvas(AppResources.sendingRetryText, this, AppResources.backCommand, null, null, (byte) 0);
                            MIDApp.instance.showScreen(alert);
                        }

                        // Reached only after the retry alert, so the command is dropped.
                        return;
                    }
                }
            }

            // Forward, reply, reply-all and open need 51200 bytes free and storage space. All but
            // open are also blocked at the mail-count or page limit, with the same messages as
            // resend.
            if (command == AppResources.forwardCommand || command == AppResources.replyCommand || command == AppResources.replyAllCommand || command == AppResources.openCommand) {
                DataTable store;
                int freeSpace;
                if ((freeSpace = (store = new DataTable()).getAvailableSize()) < 51200) {
                    SelectionCanvas alert = new SelectionCanvas(AppResources.storageFullText, this, AppResources.okCommand, null, null, (byte) 0);
                    MIDApp.instance.showScreen(alert);
                    return;
                }

                if (command != AppResources.openCommand && MIDApp.settings.getTotalMailCount() >= AppResources.minSendCount) {
                    if (!SelectionCanvas.isPending()) {
                        SelectionCanvas.setPending(true);
                        SelectionCanvas.showMessage(AppResources.sendingWaitText);
                    }

                    return;
                }

                if (command != AppResources.openCommand && MIDApp.currentAccount.getMaxPages() >= AppResources.minSendSize) {
                    if (!SelectionCanvas.isPending()) {
                        SelectionCanvas.setPending(true);
                        if (MIDApp.currentAccount.getDisplayName() != null && !MIDApp.currentAccount.getDisplayName().trim().equals("")) {
                            SelectionCanvas.showMessage(MIDApp.currentAccount.getDisplayName() + AppResources.accountFullSuffix);
                            return;
                        }
                        SelectionCanvas.showMessage(MIDApp.currentAccount.getEmailAddress() + AppResources.accountFullSuffix);
                    }

                    return;
                }

                if (!FileTool.hasFreeSpace()) {
                    SelectionCanvas alert = new SelectionCanvas(AppResources.storageMissingText, this, AppResources.okCommand, null, null, (byte) 0);
                    MIDApp.instance.showScreen(alert);
                    return;
                }
            }

            if (command == AppResources.sendCommand) {
                // While a send runs, only an alert over the current screen appears.
                if (MailSendCanvas.running) {
                    SelectionCanvas alert = new SelectionCanvas(AppResources.loginOkText, MIDApp.instance.getCurrentScreen(), AppResources.backCommand, null, null, (byte) 0);
                    MIDApp.instance.showScreen(alert);
                } else {
                    MIDApp.instance.setPendingScreen(this);
                    // Status 7 becomes 4 and 6 becomes 5 before the headers are saved and the send
                    // task starts.
                    if (this.currentAccount.getStatus() == 7) {
                        this.currentAccount.setStatus((byte) 4);
                    } else if (this.currentAccount.getStatus() == 6) {
                        this.currentAccount.setStatus((byte) 5);
                    }

                    boolean saved;
                    // Writes the item into MIDApp.entries at accountIndex, so it uses that index
                    // as a position in the shared entries too. A failed save puts the earlier
                    // entry back, and the method returns without sending.
                    synchronized (SyncLock.entriesLock) {
                        MailItem previous = MIDApp.entries[this.accountIndex];
                        MIDApp.entries[this.accountIndex] = null;
                        MIDApp.entries[this.accountIndex] = this.currentAccount;
                        DataTable store;
                        if (!(saved = (store = new DataTable()).saveHeaders(MIDApp.currentAccount.getAccountName(), MIDApp.entries))) {
                            MIDApp.entries[this.accountIndex] = null;
                            MIDApp.entries[this.accountIndex] = previous;
                        }
                    }

                    if (!saved) {
                        return;
                    }

                    // The send task starts from the current account once its headers are stored.
                    MailSendTask syncTask;
                    (syncTask = new MailSendTask(MIDApp.currentAccount, true)).startSync();
                }
            } else if (command == AppResources.deleteCommand) {
                // Deletion waits for confirmation: the dialog carries a MailAction on the mail's
                // item and the box type.
                MessageScreen dialog = new MessageScreen(AppResources.confirmDeleteMailsText, new MailAction(this.mailbox.getItem()), this, this.mailbox.getBoxType());
                MIDApp.instance.showScreen(dialog);
            } else if (command == AppResources.forwardCommand) {
                this.reloadAccount();
                if (this.mailbox == null) {
                    return;
                }
                MIDApp.instance.setPendingScreen(this);
                // Forward from box 1 opens an ItemListScreen with this page passed as its
                // callback.
                if (this.mailbox.getBoxType() == 1) {
                    ItemListScreen progress = new ItemListScreen(1, MIDApp.currentAccount, AppResources.backCommand, this, null, AppResources.okCommand, this);
                    MIDApp.instance.showScreen(progress);
                } else if (this.mailbox.getBoxType() == 3) {
                    // Box 3 forwards a copy flagged for resend through ComposeForm mode 12, with
                    // its mail folder for attachments.
                    MIDApp.instance.setPendingScreen(this);
                    Account copy;
                    (copy = this.mailbox.copy()).setResend(true);
                    String attachmentDir = null;
                    if (copy.hasAttachment()) {
                        attachmentDir = copy.getRootPath() + "Acc" + copy.getAccountId() + "/" + "Mail" + copy.getMailId() + "/";
                    }

                    ComposeForm screen = new ComposeForm(copy, 12);
                    if (copy.hasAttachment() && attachmentDir != null) {
                        screen.setAttachmentDir(attachmentDir);
                    }

                    MIDApp.instance.showScreen(screen);
                } else {
                    // Other boxes offer their state-0 attachments in a MultiSelectList that gets
                    // this page as callback; perform(String) handles the chosen indexes. With
                    // none, or with compose mode 6, 2 or 4, a copy goes straight to ComposeForm
                    // mode 12.
                    MIDApp.instance.setPendingScreen(this);
                    this.selectedMessages.removeAllElements();
                    MailAccount[] messages;
                    if ((messages = this.mailbox.getAttachments()) != null && messages.length > 0) {
                        for (int i = 0; i < messages.length; ++i) {
                            if (messages[i].getState() == 0) {
                                this.selectedMessages.addElement(messages[i]);
                            }
                        }
                    }

                    if (this.selectedMessages != null && this.selectedMessages.size() != 0 && this.mailbox.getComposeMode() != 6 && this.mailbox.getComposeMode() != 2 && this.mailbox.getComposeMode() != 4) {
                        MultiSelectList selector = new MultiSelectList(this, this.selectedMessages, this, null);
                        MIDApp.instance.showScreen(selector);
                    } else {
                        Account copy;
                        (copy = this.mailbox.copy()).setComposeMode((byte) 0);
                        String attachmentDir = null;
                        if (copy.hasAttachment()) {
                            attachmentDir = copy.getRootPath() + "Acc" + copy.getAccountId() + "/" + "Mail" + copy.getMailId() + "/";
                        }

                        // Compose modes 6, 2 and 4 carry over to the copy only for boxes 2, 3 and
                        // 4; otherwise the copy starts at mode 0.
                        if ((this.mailbox.getBoxType() == 3 || this.mailbox.getBoxType() == 4 || this.mailbox.getBoxType() == 2) && (this.mailbox.getComposeMode() == 6 || this.mailbox.getComposeMode() == 2 || this.mailbox.getComposeMode() == 4)) {
                            copy.setComposeMode(this.mailbox.getComposeMode());
                        }

                        ComposeForm screen = new ComposeForm(copy, 12);
                        if (copy.hasAttachment() && attachmentDir != null) {
                            screen.setAttachmentDir(attachmentDir);
                        }

                        MIDApp.instance.showScreen(screen);
                    }
                }
            } else if (command == AppResources.replyCommand) {
                this.reloadAccount();
                if (this.mailbox == null) {
                    return;
                }
                MIDApp.instance.setPendingScreen(this);
                Account copy;
                (copy = this.mailbox.copy()).setComposeMode((byte) 0);
                // Reply opens a copy at compose mode 0 in ComposeForm mode 11; reply-all below
                // uses mode 17.
                ComposeForm screen = new ComposeForm(copy, 11);
                MIDApp.instance.showScreen(screen);
            } else if (command == AppResources.replyAllCommand) {
                this.reloadAccount();
                if (this.mailbox == null) {
                    return;
                }
                MIDApp.instance.setPendingScreen(this);
                Account copy;
                (copy = this.mailbox.copy()).setComposeMode((byte) 0);
                ComposeForm screen = new ComposeForm(copy, 17);
                MIDApp.instance.showScreen(screen);
            } else if (command == AppResources.attachmentDetailCommand) {
                // Opens the attachment list only when the mail has attachments, emptying the
                // shared message cache first. The loader is stopped because this page is being
                // left.
                if (this.mailbox.getAttachments() != null && this.mailbox.getAttachments().length > 0) {
                    if (AppResources.messageCache.size() != 0) {
                        AppResources.messageCache.removeAllElements();
                        AppResources.messageCacheValid = true;
                    }

                    AttachmentList messageList;
                    (messageList = new AttachmentList(this.mailbox)).setItemsWithFlag(this.accounts, this.accountIndex, 0, this.rootLevel);
                    MIDApp.instance.showScreen(messageList);
                    stopLoading();
                    return;
                }
            } else if (command == AppResources.moveCommand) {
                MIDApp.instance.setPendingScreen(this);
                // Moves this single item. ItemListScreen mode 3 gets the mail's current folder id.
                MailItem[] selection = new MailItem[]{this.currentAccount};
                ItemListScreen progress = new ItemListScreen(3, MIDApp.currentAccount, selection, this.mailbox.getFolderId(), AppResources.backCommand, this, AppResources.okCommand);
                MIDApp.instance.showScreen(progress);
            } else if (command == AppResources.openCommand) {
                this.reloadAccount();
                if (this.mailbox == null) {
                    return;
                }
                // Open reads the E0.bdy attachment list into the body first, as resend does.
                if (this.mailbox.hasAttachment()) {
                    String entryPath = this.currentAccount.getRootPath() + "Acc" + this.currentAccount.getAccountId() + "/" + "Mail" + this.currentAccount.getMailId() + "/" + "E0.bdy";
                    FileTool fileStore;
                    boolean opened;
                    if (opened = (fileStore = new FileTool()).open(entryPath, 1)) {
                        byte[] data = fileStore.readAll();
                        fileStore.close();
                        this.mailbox.setBody(MailCodec.readDirectoryItems(data));
                    } else {
                        fileStore.close();
                    }
                }

                int folderId = this.mailbox.getFolderId();
                MIDApp.instance.setPendingScreen(this);
                ComposeForm screen = null;
                // Open is added only for folders 2 and 4, which map to ComposeForm modes 18 and
                // 15.
                if (folderId == 4) {
                    screen = new ComposeForm(this.mailbox, 15);
                } else if (folderId == 2) {
                    screen = new ComposeForm(this.mailbox, 18);
                }

                // The form gets the list and position, so it can refer back to this mail among the
                // others.
                screen.setTab(this.accounts, this.accountIndex);
                MIDApp.instance.showScreen(screen);
            } else if (command == AppResources.nextPageCommand) {
                // Next stops the loader, moves the list focus one down, marks the account and
                // builds the page for the next mail. Previous does the same one up.
                stopLoading();
                int nextIndex = this.accountIndex + 1;
                this.changePage(1);
                MIDApp.currentAccount.setMarked(true);
                new MailPageCanvas(this.accounts, nextIndex, this.rootLevel);
            } else if (command == AppResources.prevPageCommand) {
                stopLoading();
                int prevIndex = this.accountIndex - 1;
                this.changePage(-1);
                MIDApp.currentAccount.setMarked(true);
                new MailPageCanvas(this.accounts, prevIndex, this.rootLevel);
            } else if (command == AppResources.saveContactCommand) {
                // Collects addresses: the sender unless the mail is in box 2 or 3 or folder 4,
                // then To and Cc, and Bcc only for those boxes and that folder. Each list is
                // merged into the last with mode 2.
                Vector addresses = new Vector();
                if (this.mailbox.getBoxType() != 2 && this.mailbox.getBoxType() != 3 && this.mailbox.getFolderId() != 4) {
                    addresses.addElement(this.mailbox.getFrom());
                }

                Vector merged = MailUtils.mergeAddresses(MailUtils.splitAddresses(this.mailbox.getTo()), addresses, (byte) 2);
                merged = MailUtils.mergeAddresses(MailUtils.splitAddresses(this.mailbox.getCc()), merged, (byte) 2);
                if (this.mailbox.getBoxType() == 2 || this.mailbox.getBoxType() == 3 || this.mailbox.getFolderId() == 4) {
                    merged = MailUtils.mergeAddresses(MailUtils.splitAddresses(this.mailbox.getBcc()), merged, (byte) 2);
                }

                AddressPicker picker = new AddressPicker(1, this, merged, null);
                MIDApp.instance.showScreen(picker);
            } else if (command == AppResources.smallFontCommand) {
                // Size changes from commands need a built page. The tabs in pointerReleased work
                // at any time.
                fontSizeIndex = FONT_SIZE_SMALL;
                this.applyFontChange();
            } else if (command == AppResources.middleFontCommand) {
                fontSizeIndex = FONT_SIZE_MEDIUM;
                this.applyFontChange();
            } else if (command == AppResources.largeFontCommand) {
                fontSizeIndex = FONT_SIZE_LARGE;
                this.applyFontChange();
            }
        }
    }

    /**
     * Stores the option the detail commands toggle and rebuilds the page; when the store fails,
     * the option goes back to its old value.
     */
    private void setFontSize(boolean enabled) {
        MIDApp.currentAccount.setOption(enabled);
        if (!storeAccountAndRebuild()) {
            MIDApp.currentAccount.setOption(!enabled);
        }
    }

    /**
     * As setFontSize, for the attachment lines of the info page: Show Current keeps only their
     * count and total size, Show All lists each one.
     */
    private void setGroupView(boolean groupView) {
        MIDApp.currentAccount.setGroupView(groupView);
        if (!storeAccountAndRebuild()) {
            MIDApp.currentAccount.setGroupView(!groupView);
        }
    }

    /**
     * Stores the current account's record and rebuilds the page with its options; when the store
     * fails, shows the failure and returns false, so that the caller undoes its change.
     */
    private boolean storeAccountAndRebuild() {
        // The record key is "acc" plus the account name; a result above zero counts as failure
        // here.
        if (new DataTable().updateRecord("acc" + MIDApp.currentAccount.getAccountName(), MIDApp.currentAccount, 1) > 0) {
            MIDApp.instance.showScreen(new SelectionCanvas(AppResources.failedText, this, AppResources.backCommand, null, null, (byte) 0));
            return false;
        }
        this.stopLoading();
        new MailPageCanvas(this.accounts, this.accountIndex, this.rootLevel);
        return true;
    }

    /**
     * Changes the mark only in memory and rebuilds the page, so the opposite command is offered;
     * nothing is stored here.
     */
    private void setMark(boolean marked) {
        MIDApp.currentAccount.setMarked(marked);
        this.stopLoading();
        new MailPageCanvas(this.accounts, this.accountIndex, this.rootLevel);
    }

    /**
     * A page holds as many lines as rows fit between the title and the bottom bar.
     */
    public final int getLinesPerPage() {
        return (this.trackBottom - this.headerHeight) / this.lineHeight;
    }

    /**
     * Keys act only once a page with rows is shown. Up and down page unless busy. Left and right
     * shift the text by scrollStep in windowed mode. Every other key ends with thumb clamps,
     * clampScroll and a repaint.
     */
    protected final void keyPressed(int keyCode) {
        if (this.visibleLines != null && this.visibleLines.length > 0) {
            this.lastKeyTime = System.currentTimeMillis();
            if (!super.busy && (keyCode == AppResources.keyUp || keyCode == AppResources.keyDown)) {
                this.handleScrollKey(keyCode);
            } else {
                if (keyCode == AppResources.keyLeft) {
                    if (AppResources.fullScreenMode) {
                        return;
                    }
                    // Ignores left when the thumb already touches the left button.
                    if (this.thumbCenterX - this.thumbWidth / 2 - this.buttonSize <= 0) {
                        return;
                    }

                    this.handleScrollKey(keyCode);
                    this.horizontalOffset = this.horizontalOffset - this.scrollStep;
                    // Maps the offset to a thumb centre over the free track. For example, track
                    // 224, 15-pixel buttons, thumb 97, maxLineWidth 448, textWidth 224 and offset
                    // 100 give 15 + 97 * 100 / 224 + 48 = 106.
                    this.thumbCenterX = 0 + this.buttonSize + (this.trackWidth - 2 * this.buttonSize - this.thumbWidth) * this.horizontalOffset / (this.maxLineWidth - this.textWidth) + this.thumbWidth / 2;
                } else if (keyCode == AppResources.keyRight) {
                    if (AppResources.fullScreenMode) {
                        return;
                    }

                    this.handleScrollKey(keyCode);
                    this.horizontalOffset = this.horizontalOffset + this.scrollStep;
                    this.thumbCenterX = 0 + this.buttonSize + (this.trackWidth - 2 * this.buttonSize - this.thumbWidth) * this.horizontalOffset / (this.maxLineWidth - this.textWidth) + this.thumbWidth / 2;
                }

                // Keeps both thumbs between their arrow buttons; clampScroll then pulls a negative
                // offset back to 0.
                if (this.thumbCenterY - this.thumbHeight / 2 - this.buttonSize < this.headerHeight) {
                    this.thumbCenterY = this.thumbHeight / 2 + this.buttonSize + this.headerHeight;
                }

                if (this.thumbCenterY + this.thumbHeight / 2 + this.buttonSize > this.trackBottom) {
                    this.thumbCenterY = this.trackBottom - this.thumbHeight / 2 - this.buttonSize;
                }

                if (this.thumbCenterX - this.thumbWidth / 2 - this.buttonSize < 0) {
                    this.thumbCenterX = this.thumbWidth / 2 + this.buttonSize;
                }

                if (this.thumbCenterX + this.thumbWidth / 2 + this.buttonSize > this.trackWidth) {
                    this.thumbCenterX = this.trackWidth - this.thumbWidth / 2 - this.buttonSize;
                }

                this.clampScroll();
                this.repaint();
            }
        }

    }

    /**
     * Moves one page up or down. Within the header pages it steps pageIndex through getLines() via
     * loadPage or an initial fetchLines. Past them it has advancePosition move the loader and
     * fetchLines return the next part. Key and pointer handlers both call it.
     */
    private synchronized void handleScrollKey(int keyCode) {
        if (keyCode == AppResources.keyUp) {
            // A single-page mail has nothing to page.
            if (this.layoutMode == 1) {
                return;
            }

            // Steps back, undoing the step when already on page 0.
            --this.pageIndex;
            if (this.pageIndex < 0) {
                ++this.pageIndex;
                return;
            }

            if (this.getPageCount() > this.pageIndex) {
                if (this.pageIndex == 0) {
                    this.scrollMode = 0;
                }

                // The first upward move with more data fetches the part before once, instead of
                // rebuilding the page from getLines().
                if (this.hasMoreData() && !this.firstLoadDone) {
                    this.visibleLines = this.fetchLines(-1);
                    this.firstLoadDone = true;
                    this.linesChanged = false;
                } else {
                    this.visibleLines = this.loadPage(-1);
                }
            } else {
                // In the body, up stops once the reader is at the start (scrollMode 0).
                if (this.scrollMode == 0) {
                    return;
                }

                if (this.checkDirection(-1)) {
                    this.atBoundary = true;
                }

                // With exactly two parts and no reversal, the increment undoes the step, so
                // pageIndex stays put.
                if (!this.atBoundary && this.mailLoader.getSegments().size() == 2) {
                    ++this.pageIndex;
                }

                this.advancePosition(-1);
                this.visibleLines = this.fetchLines(-1);
                this.linesChanged = false;

                // pageOffset counts the move back but is held at 1 while not at the start.
                --this.pageOffset;
                if (this.scrollMode > 0 && this.pageOffset == 0) {
                    this.pageOffset = 1;
                }
            }

            this.repaint();
            // With three or more parts, a move that ends with atBoundary set makes busy true, so
            // further key and pointer paging waits until busy clears.
            if (this.mailLoader.getSegments() != null && this.mailLoader.getSegments().size() >= 3) {
                if (this.atBoundary) {
                    super.busy = true;
                }
            }
        } else if (keyCode == AppResources.keyDown) {
            // Down stops at the end (scrollMode 2) and on single-page mails.
            if (this.scrollMode == 2) {
                return;
            }
            if (this.layoutMode == 1) {
                return;
            }

            ++this.pageIndex;
            if (this.getPageCount() > this.pageIndex) {
                // visibleLines is set to null first because fetchLines(0) loads only when it finds
                // no page.
                if (this.hasMoreData() && !this.firstLoadDone && this.canPrefetch) {
                    this.visibleLines = null;
                    this.visibleLines = this.fetchLines(0);
                    this.linesChanged = false;
                    this.firstLoadDone = true;
                    this.canPrefetch = false;
                    this.atBoundary = false;
                } else if (this.hasMoreData() && this.pageIndex == this.getPageCount() - 1) {
                    this.visibleLines = null;
                    this.visibleLines = this.fetchLines(0);
                    this.linesChanged = false;
                    this.atBoundary = false;
                } else {
                    this.visibleLines = this.loadPage(1);
                }

                // In the two-page layout the second page is the last, so reaching it sets the end
                // position.
                if (this.layoutMode == 2) {
                    this.scrollMode = 2;
                }
            } else {
                if (this.checkDirection(1)) {
                    this.atBoundary = true;
                }

                // With two parts and no reversal, pageIndex steps back by one but never below the
                // page count, the index of the page after the header pages.
                if (!this.atBoundary && this.mailLoader.getSegments().size() == 2) {
                    int newIndex;
                    if (this.pageIndex <= this.getPageCount()) {
                        newIndex = this.getPageCount();
                    } else {
                        this.pageIndex = newIndex = this.pageIndex - 1;
                    }

                    this.pageIndex = newIndex;
                }

                this.advancePosition(1);
                String[] lines = this.fetchLines(1);
                this.linesChanged = false;
                // A null fetch keeps the previous page on screen.
                if (lines != null) {
                    this.visibleLines = lines;
                }

                ++this.pageOffset;
            }

            this.repaint();
            if (this.mailLoader.getSegments() != null && this.mailLoader.getSegments().size() >= 3) {
                if (this.atBoundary) {
                    super.busy = true;
                }
            }
        }

    }

    /**
     * Repeats only left and right, at most one scrollStep every 100 ms, stopping once the thumb
     * meets a button. Up and down repeats change nothing.
     */
    protected final void keyRepeated(int keyCode) {
        long now = System.currentTimeMillis();
        if (this.visibleLines == null) {
            return;
        }

        if (keyCode == AppResources.keyLeft) {
            if (AppResources.fullScreenMode) {
                return;
            }

            // Throttles to one step per 100 ms after the last press or step.
            if (now - this.lastKeyTime >= 100L) {
                this.lastKeyTime = now;
                if (this.thumbCenterX - this.thumbWidth / 2 - this.buttonSize < 0) {
                    return;
                }

                this.horizontalOffset = this.horizontalOffset - this.scrollStep;
                this.thumbCenterX = 0 + this.buttonSize + (this.trackWidth - 2 * this.buttonSize - this.thumbWidth) * this.horizontalOffset / (this.maxLineWidth - this.textWidth) + this.thumbWidth / 2;
            }
        } else if (keyCode == AppResources.keyRight) {
            if (AppResources.fullScreenMode) {
                return;
            }

            long current;
            if ((current = System.currentTimeMillis()) - this.lastKeyTime >= 100L) {
                this.lastKeyTime = current;
                if (this.thumbCenterX + this.thumbWidth / 2 + this.buttonSize >= this.trackWidth) {
                    return;
                }

                this.horizontalOffset = this.horizontalOffset + this.scrollStep;
                this.thumbCenterX = 0 + this.buttonSize + (this.trackWidth - 2 * this.buttonSize - this.thumbWidth) * this.horizontalOffset / (this.maxLineWidth - this.textWidth) + this.thumbWidth / 2;
            }
        }

        // The same thumb clamps and clampScroll as keyPressed, then a repaint.
        if (keyCode == AppResources.keyRight || keyCode == AppResources.keyLeft) {
            if (this.thumbCenterY - this.thumbHeight / 2 - this.buttonSize < this.headerHeight) {
                this.thumbCenterY = this.thumbHeight / 2 + this.buttonSize + this.headerHeight;
            }

            if (this.thumbCenterY + this.thumbHeight / 2 + this.buttonSize > this.trackBottom) {
                this.thumbCenterY = this.trackBottom - this.thumbHeight / 2 - this.buttonSize;
            }

            if (this.thumbCenterX - this.thumbWidth / 2 - this.buttonSize < 0) {
                this.thumbCenterX = this.thumbWidth / 2 + this.buttonSize;
            }

            if (this.thumbCenterX + this.thumbWidth / 2 + this.buttonSize > this.trackWidth) {
                this.thumbCenterX = this.trackWidth - this.thumbWidth / 2 - this.buttonSize;
            }

            this.clampScroll();
            this.repaint();
        }

    }

    /**
     * Ends a horizontal drag, switches size when a tab is hit, and pages once when a press on the
     * vertical thumb is released.
     */
    public final void pointerReleased(int x, int y) {
        // Releasing ends a horizontal thumb drag.
        if (this.dragTarget == this.horizontalDrag) {
            this.dragTarget = -1;
        }

        byte selectedTab = -1;
        String[] tabs = new String[]{AppResources.smallSizeLabel, AppResources.middleSizeLabel, AppResources.largeSizeLabel};
        int tabStart = calcTabStart();
        // Tab hit test: y must be in the title text band and x from calcTabStart() on. Each label
        // spans its text width, and a point in a 2-pixel gap between labels matches no tab.
        if (y >= 4 && y <= AppResources.titleFont.getHeight() + 1 && x >= tabStart) {
            int left = tabStart;
            int right = tabStart;

            for (int i = 0; i < tabs.length; ++i) {
                right += AppResources.titleFont.stringWidth(tabs[i]);
                if (x >= left && x <= right) {
                    // 保存选中的字体类型索引
                    selectedTab = (byte) i;
                    break;
                }

                left = right + 2;
            }
        }

        // 如果点击了字体切换标签
        if (selectedTab >= 0) {
            // 确保不是当前已选中的字体
            if (this.fontSizeIndex != selectedTab) {
                // 切换字体类型
                this.fontSizeIndex = selectedTab;
                // 应用字体更改
                this.applyFontChange();
            }
        } else if (this.dragTarget == 0) {
            // Releasing after a press on the vertical thumb pages once: below the thumb pages
            // down, above pages up, within it nothing. topRow resets so the new page shows from
            // its first row.
            this.dragTarget = -1;
            if (!super.busy) {
                int key;
                if (y > this.thumbCenterY + this.thumbHeight / 2) {
                    this.topRow = 0;
                    key = AppResources.keyDown;
                } else {
                    if (y >= this.thumbCenterY - this.thumbHeight / 2) {
                        return;
                    }

                    this.topRow = 0;
                    key = AppResources.keyUp;
                }

                this.handleScrollKey(key);
            }
        }

    }

    /**
     * Hit-tests in order: the left and right buttons of the horizontal bar, the up and down
     * buttons and the track of the vertical bar, then the horizontal track. Button presses reuse
     * keyPressed.
     */
    public final void pointerPressed(int x, int y) {
        if (x > 0 && y > AppResources.screenHeight - this.footerHeight && x < this.buttonSize - 1 && y < AppResources.screenHeight - 1) {
            this.keyPressed(AppResources.keyLeft);
        } else if (x > AppResources.screenWidth - this.scrollBarWidth - this.buttonSize && y > AppResources.screenHeight - this.footerHeight && x < AppResources.screenWidth - this.scrollBarWidth - 1 && y < AppResources.screenHeight - 1) {
            this.keyPressed(AppResources.keyRight);
        } else if (x > AppResources.screenWidth - this.scrollBarWidth && y > this.headerHeight && x < AppResources.screenWidth - 1 && y < this.headerHeight + this.buttonSize - 1) {
            this.keyPressed(AppResources.keyUp);
        } else if (x > AppResources.screenWidth - this.scrollBarWidth && y > this.trackBottom - this.buttonSize && x < AppResources.screenWidth - 1 && y < this.trackBottom - 1) {
            this.keyPressed(AppResources.keyDown);
        } else if (x > AppResources.screenWidth - this.scrollBarWidth && y > this.headerHeight + this.buttonSize && x < this.viewWidth && y < this.trackBottom - this.buttonSize) {
            // A press on the vertical thumb only arms dragTarget 0, and paging waits for the
            // release. Outside the thumb, the track pages at once unless busy.
            if (y >= this.thumbCenterY - this.thumbHeight / 2 && y <= this.thumbCenterY + this.thumbHeight / 2) {
                this.dragTarget = 0;
            } else if (!super.busy) {
                int key;
                if (y > this.thumbCenterY + this.thumbHeight / 2) {
                    this.topRow = 0;
                    key = AppResources.keyDown;
                } else {
                    if (y >= this.thumbCenterY - this.thumbHeight / 2) {
                        return;
                    }
                    this.topRow = 0;
                    key = AppResources.keyUp;
                }

                this.handleScrollKey(key);
            }
        } else if (x > 0 + this.buttonSize && y > this.footerTop && x < this.trackWidth - this.buttonSize && y < this.viewHeight) {
            // Outside the horizontal thumb, the track scrolls one view width (textWidth) toward
            // the press; both thumbs are then recomputed and clamped.
            if (x >= this.thumbCenterX - this.thumbWidth / 2 && x <= this.thumbCenterX + this.thumbWidth / 2) {
                this.dragTarget = this.horizontalDrag;
            } else {
                if (this.visibleLines == null) {
                    return;
                }

                if (x > this.thumbCenterX) {
                    this.horizontalOffset += this.textWidth;
                } else {
                    this.horizontalOffset -= this.textWidth;
                }

                this.clampScroll();
                // Vertical centre from topRow as a share of the rows: topRow 0 gives headerHeight
                // + buttonSize + thumbHeight / 2.
                this.thumbCenterY = this.headerHeight + this.buttonSize + this.thumbHeight / 2 + (this.trackBottom - this.headerHeight - 2 * this.buttonSize) * this.topRow / this.visibleLines.length;
                this.thumbCenterX = 0 + this.buttonSize + (this.trackWidth - 2 * this.buttonSize - this.thumbWidth) * this.horizontalOffset / (this.maxLineWidth - this.textWidth) + this.thumbWidth / 2;
                if (this.thumbCenterY - this.thumbHeight / 2 - this.buttonSize < this.headerHeight) {
                    this.thumbCenterY = this.thumbHeight / 2 + this.buttonSize + this.headerHeight;
                }

                if (this.thumbCenterY + this.thumbHeight / 2 + this.buttonSize > this.trackBottom) {
                    this.thumbCenterY = this.trackBottom - this.thumbHeight / 2 - this.buttonSize;
                }

                if (this.thumbCenterX - this.thumbWidth / 2 - this.buttonSize < 0) {
                    this.thumbCenterX = this.thumbWidth / 2 + this.buttonSize;
                }

                if (this.thumbCenterX + this.thumbWidth / 2 + this.buttonSize > this.trackWidth) {
                    this.thumbCenterX = this.trackWidth - this.thumbWidth / 2 - this.buttonSize;
                }

                this.repaint();
            }
        } else {
            if ((0 > AppResources.screenHeight - this.headerHeight - this.footerHeight || 0 > AppResources.screenWidth - this.scrollBarWidth) && x < 0 && y < 0 && x > 0 && x < this.trackWidth && y > this.headerHeight && y < this.trackBottom) {
                this.dragTarget = this.contentDrag;
            }

            // A press on the text arms scrollDrag only when the rows overflow the page in height
            // or in width.
            if (this.visibleLines != null && (this.visibleLines.length > this.getLinesPerPage() || this.maxLineWidth > this.textWidth)) {
                this.dragTarget = this.scrollDrag;
            }
        }

    }

    /**
     * Only a horizontal thumb drag moves anything. The point is pinned onto the horizontal track,
     * then the thumb follows x and the offset is derived from its position.
     */
    public final void pointerDragged(int pointerX, int pointerY) {
        if (this.dragTarget != -1) {
            int x = pointerX;
            int y = pointerY;
            if (this.dragTarget != 0 && this.dragTarget == this.horizontalDrag) {
                // Keeps x 2 pixels inside the arrow buttons.
                if (x < 0 + this.buttonSize) {
                    x = 0 + this.buttonSize + 2;
                }

                if (x > this.trackWidth - this.buttonSize) {
                    x = this.trackWidth - this.buttonSize - 2;
                }

                // Pins y just below the top of the horizontal bar, so the drag stays on that bar
                // whatever the finger's height.
                if (y > this.footerTop || y < this.viewHeight) {
                    y = this.footerTop + 2;
                }

                if (x > AppResources.screenWidth - this.scrollBarWidth && y > this.headerHeight && x < AppResources.screenWidth - 1 && y < this.headerHeight + this.buttonSize - 1) {
                    this.keyPressed(AppResources.keyUp);
                } else if (x > AppResources.screenWidth - this.scrollBarWidth && y > this.trackBottom - this.buttonSize && x < AppResources.screenWidth - 1 && y < this.trackBottom - 1) {
                    this.keyPressed(AppResources.keyDown);
                } else if (x > 0 && y > AppResources.screenHeight - this.footerHeight && x < this.buttonSize - 1 && y < AppResources.screenHeight - 1) {
                    this.keyPressed(AppResources.keyLeft);
                } else if (x > AppResources.screenWidth - this.scrollBarWidth - this.buttonSize && y > AppResources.screenHeight - this.footerHeight && x < AppResources.screenWidth - this.scrollBarWidth - 1 && y < AppResources.screenHeight - 1) {
                    this.keyPressed(AppResources.keyRight);
                } else if ((this.visibleLines.length != 0 || this.maxLineWidth > this.textWidth) && (x >= this.viewWidth - this.scrollBarWidth || y >= this.viewHeight - this.footerHeight) && x <= this.viewWidth && y <= this.viewHeight && y >= this.headerHeight && x >= 0 && (y <= this.trackBottom || x <= this.trackWidth)) {
                    if (x < this.trackWidth) {
                        this.thumbCenterX = x;
                        if (this.thumbCenterX < 0 + this.thumbWidth / 2 + this.buttonSize) {
                            this.thumbCenterX = 0 + this.thumbWidth / 2 + this.buttonSize;
                            // At the left end the text starts at offset 0.
                            this.horizontalOffset = 0;
                            this.repaint();
                        } else if (this.thumbCenterX > this.trackWidth - this.thumbWidth / 2 - this.buttonSize) {
                            this.thumbCenterX = this.trackWidth - this.thumbWidth / 2 - this.buttonSize;
                            // At the right end the offset takes the clampScroll maximum. For
                            // example, maxLineWidth 448 with a 224-pixel track and 15-pixel
                            // buttons gives 448 - 194 = 254.
                            this.horizontalOffset = this.maxLineWidth - (this.trackWidth - 2 * this.buttonSize);
                            this.repaint();
                        } else {
                            // Between the ends the offset inverts the thumb formula: centre 106
                            // with thumb 97 gives (106 - 15 - 48) * 224 / 97 = 99.
                            this.horizontalOffset = (this.thumbCenterX - (0 + this.buttonSize) - this.thumbWidth / 2) * (this.maxLineWidth - this.textWidth) / (this.trackWidth - 2 * this.buttonSize - this.thumbWidth);
                            this.repaint();
                        }
                    }
                }
            }
        }

    }

    /**
     * Puts back the static state that a new page depends on and releases the loader. The threads
     * are not interrupted; run() returns once it reads a null loader.
     */
    private void stopLoading() {
        this.scrollMode = 0;
        // chunkSize goes back to 128, the windowed wrap width that the constructor also uses.
        PagedCanvas.chunkSize = 128;
        if (this.mailLoader != null) {
            this.mailLoader.reset();
            this.mailLoader = null;
        }

        this.loaderThread = null;
        this.pollThread = null;
    }

    /**
     * Polls every 50 ms until the loader reports loaded, then lays out the first page once:
     * setFocusable(false) at the end of that pass ends the loop.
     */
    public final void run() {
        while (this.isListTop()) {
            PageLoader loader = this.mailLoader;
            if (loader == null) {
                return;
            }

            if (!loader.isFinished()) {
                MailUtils.sleepQuietly(50L);
            } else {
                // Picks the layout from the header page count and the number of loaded parts. One
                // page with fewer than two parts is layout 1. One page with two parts, or two
                // pages with fewer than two parts, is layout 2. Anything else is layout 3, stored
                // as 6.
                if (this.getPageCount() == 1 && (loader.getSegments() == null || loader.getSegments() != null && loader.getSegments().size() < 2)) {
                    this.layoutMode = 1;
                } else if (this.getPageCount() == 1 && loader.getSegments() != null && loader.getSegments().size() == 2 || this.getPageCount() == 2 && (loader.getSegments() == null || loader.getSegments() != null && loader.getSegments().size() < 2)) {
                    this.layoutMode = 2;
                } else {
                    this.layoutMode = 3;
                }

                if (this.layoutMode == 3) {
                    this.layoutMode = 6;
                }

                // The vertical thumb length splits the track by the layout: a 244-pixel track
                // gives 122 pixels in layout 2 and 40 in layout 6.
                this.thumbHeight = (this.trackBottom - this.buttonSize * 2 - this.headerHeight) / this.layoutMode;
                this.scrollMode = 0;
                if (this.mailbox == null) {
                    MailListCanvas accountScreen = new MailListCanvas(this.accountType, this.rootLevel, this.accounts);
                    SelectionCanvas alertScreen = new SelectionCanvas(
                        AppResources.receiveMailFailed,
                        accountScreen,
                        AppResources.backCommand,
                        null, null, (byte) 0);
                    MIDApp.instance.showScreen(alertScreen);
                } else {
                    // 保存邮件状态
                    this.saveMailState();
                    // A received mail (box 1) with a non-blank receipt request opens a confirm
                    // dialog whose action is a MailSendTask addressed to the receipt target.
                    if (this.mailbox.getBoxType() == 1 && this.mailbox.getReceiptRequest() != null && !this.mailbox.getReceiptRequest().trim().equals("")) {
                        Canvas dialog = new MessageScreen(title, new MailSendTask(this.mailbox.getReceiptTarget(), this.currentAccount, MIDApp.currentAccount), this, "");
                        MIDApp.instance.showScreen(dialog);
                        dialog.repaint();
                    }
                }

                // 如果没有可显示的行，则加载第一页
                if (this.visibleLines == null) {
                    this.visibleLines = this.loadPage(0);
                }

                // 结束加载状态
                this.setFocusable(false);
                // 重绘页面
                Canvas canvas = this;
                // The loader has cleared busy, so drawContent draws lines instead of the loading
                // text. serviceRepaints then forces the paint right away.
                this.repaint();
                canvas.serviceRepaints();
            }
        }

    }

    // 检查加载方向是否与当前方向相反
    private boolean checkDirection(int direction) {
        // Reports a reversal: moving up after reading forward, or down after reading backward. For
        // example, fastMode true with direction -1 returns true. A reversal also clears
        // firstLoadDone.
        if (PageLoader.fastMode && direction < 0 || !PageLoader.fastMode && direction > 0) {
            this.firstLoadDone = false;
            return true;
        }
        return false;
    }

    // 根据加载方向推进加载位置
    private void advancePosition(int direction) {
        // 获取当前加载器的偏移量
        int offset = this.mailLoader.getOffset();

        // 根据加载方向设置 fastMode
        if (direction > 0) {
            // fastMode is static and means "reading forward". The constructor sets it true, and it
            // is shared with every other instance and with PageLoader.
            PageLoader.fastMode = true;
        } else {
            PageLoader.fastMode = false;
        }

        // 已到达开头或邮件末尾
        if (offset < 0 && offset != -1 && direction < 0 || offset + this.mailLoader.getDataStart() >= Integer.parseInt(this.mailLoader.getSizeText()) && direction > 0 || offset + this.mailLoader.getDataStart() >= Integer.parseInt(this.mailLoader.getSizeText()) && this.scrollMode == 2 || offset == 1 && direction > 0) {
            // At a boundary the reader is at the end when reading forward (scrollMode 2) and at
            // the start otherwise.
            this.atBoundary = false;

            if (PageLoader.fastMode) {
                this.scrollMode = 2;
            } else {
                this.scrollMode = 0;
            }

            // Going down from offset 1 jumps the loader to the end of the data.
            if (offset == 1 && direction > 0) {
                this.mailLoader.setOffset(Integer.parseInt(this.mailLoader.getSizeText()) - this.mailLoader.getDataStart());
            }

            // Going up from exactly the end restarts the loader at offset 0 in the middle state.
            if (!PageLoader.fastMode && offset + this.mailLoader.getDataStart() == Integer.parseInt(this.mailLoader.getSizeText())) {
                this.mailLoader.setOffset(0);
                this.scrollMode = 1;
                return;
            }
        }
        // 偏移量为 -2 或 -1 且向上加载
        else if (direction < 0 && (offset == -2 || offset == -1)) {
            // Going up from offset -1 or -2 is the start; -1 is moved on to -2.
            this.atBoundary = false;
            this.scrollMode = 0;
            if (offset == -1) {
                this.mailLoader.setOffset(-2);
                return;
            }
        } else {
            // Going down from -1 or -2 moves the loader just past the third part, its offset plus
            // its length, so at least three segments must be loaded.
            if (direction > 0 && (offset == -1 || offset == -2)) {
                this.atBoundary = true;
                this.scrollMode = 1;
                this.mailLoader.setOffset(((TextPage) this.mailLoader.getSegments().elementAt(2)).getOffset() + ((TextPage) this.mailLoader.getSegments().elementAt(2)).getLength());
                return;
            }

            // Any other move lands in the middle.
            this.atBoundary = true;
            this.scrollMode = 1;
            if (offset == -1 || offset == -2) {
                this.mailLoader.setOffset(0);
            }
        }

    }

    /**
     * Returns the lines of one loaded body part, picked by direction: -1, 0 and 1 map to part 0, 1
     * and 2. Direction 0 loads only when no page is shown and otherwise returns null. It sets
     * scrollMode for the part it picks.
     */
    private String[] fetchLines(int loadDirection) {
        String[] lines = null;
        if (loadDirection == 0 && this.visibleLines == null || loadDirection != 0) {
            int partIndex = loadDirection + 1;

            // Reading backward from offset 0 steps the loader to offset 1 and reads the middle
            // part; offset -2 also reads the middle part.
            if (!PageLoader.fastMode && this.mailLoader.getOffset() == 0) {
                this.mailLoader.setOffset(1);
                partIndex = 1;
            } else if (!PageLoader.fastMode && this.mailLoader.getOffset() == -2) {
                partIndex = 1;
            }

            if (partIndex > 2 || partIndex < 0) {
                return this.visibleLines;
            }

            if (this.mailLoader != null && this.mailLoader.getSegments() != null && this.mailLoader.getSegments().size() != 0) {
                // A single loaded part is returned whatever the direction; it returns null if that
                // part carries no lines.
                if (this.mailLoader.getSegments().size() == 1) {
                    if (!(this.mailLoader.getSegments().elementAt(0) instanceof TextPage)) {
                        return null;
                    }

                    this.setTextOffset(((TextPage) this.mailLoader.getSegments().elementAt(0)).getOffset());
                    lines = ((TextPage) this.mailLoader.getSegments().elementAt(0)).getLines();
                    this.mailLoader.getSegments().elementAt(0);
                    this.mailLoader.getSegments().elementAt(0);
                } else if (this.mailLoader.getSegments().size() == 2) {
                    // With two parts, up and none read the first part (start state), and down
                    // reads the second (middle state).
                    if (partIndex == 0 || partIndex == 1) {
                        partIndex = 0;
                        this.scrollMode = 0;
                    } else if (partIndex == 2) {
                        partIndex = 1;
                        this.scrollMode = 1;
                    }

                    if (this.mailLoader.getSegments().elementAt(partIndex) instanceof TextPage) {
                        this.setTextOffset(((TextPage) this.mailLoader.getSegments().elementAt(partIndex)).getOffset());
                        String[] partLines = ((TextPage) this.mailLoader.getSegments().elementAt(partIndex)).getLines();
                        this.mailLoader.getSegments().elementAt(partIndex);
                        this.mailLoader.getSegments().elementAt(partIndex);
                        return partLines;
                    }

                    return null;
                } else {
                    // With three or more parts, a String element stands in the slot where no
                    // TextPage is loaded. Only TextPage elements carry lines and an offset.
                    if (!(this.mailLoader.getSegments().elementAt(partIndex) instanceof String) && !this.mailLoader.isPendingSplit()) {
                        this.setTextOffset(((TextPage) this.mailLoader.getSegments().elementAt(partIndex)).getOffset());
                        lines = ((TextPage) this.mailLoader.getSegments().elementAt(partIndex)).getLines();
                        this.mailLoader.getSegments().elementAt(partIndex);
                        this.mailLoader.getSegments().elementAt(partIndex);
                    } else if (this.mailLoader.getSegments().elementAt(partIndex) instanceof String && this.mailLoader.isPendingSplit() && loadDirection < 0) {
                        // When a split is pending and the slot holds a String, going up falls back
                        // to the middle part in the middle state. Other cases return no lines with
                        // scrollMode 0.
                        partIndex = 1;
                        this.setTextOffset(((TextPage) this.mailLoader.getSegments().elementAt(1)).getOffset());
                        lines = ((TextPage) this.mailLoader.getSegments().elementAt(1)).getLines();
                        this.mailLoader.getSegments().elementAt(1);
                        this.mailLoader.getSegments().elementAt(1);
                        this.scrollMode = 1;
                    } else {
                        this.scrollMode = 0;
                    }

                    // A String first part with the middle part read, or the first part read
                    // backward from offset 0, is also treated as the start.
                    if (this.mailLoader.getSegments().elementAt(0) instanceof String && partIndex == 1 && !this.mailLoader.isPendingSplit()) {
                        this.scrollMode = 0;
                    }

                    if (this.mailLoader.getSegments().elementAt(0) instanceof TextPage && !PageLoader.fastMode && ((TextPage) this.mailLoader.getSegments().elementAt(0)).getOffset() == 0 && partIndex == 0) {
                        this.scrollMode = 0;
                    }
                }
            } else {
                lines = null;
            }
        }

        // focusable mirrors the result: true only when the reader is at the start.
        if (this.scrollMode == 0) {
            super.focusable = true;
        } else {
            super.focusable = false;
        }

        return lines;
    }

    /**
     * Needs visibleLines set. Upper limits are applied before lower ones, so a negative cap from
     * narrow content is lifted to 0. For example, maxLineWidth 0 gives a cap of -194, then 0; 12
     * rows with 10 per page allow topRow up to 3.
     */
    private void clampScroll() {
        if (this.topRow > this.visibleLines.length - this.getLinesPerPage() + 1) {
            this.topRow = this.visibleLines.length - this.getLinesPerPage() + 1;
        }

        if (this.horizontalOffset + this.trackWidth - 2 * this.buttonSize > this.maxLineWidth) {
            this.horizontalOffset = this.maxLineWidth - (this.trackWidth - 2 * this.buttonSize);
        }

        if (this.horizontalOffset < 0) {
            this.horizontalOffset = 0;
        }

        if (this.topRow < 0) {
            this.topRow = 0;
        }

    }

    // 根据滚动方向获取并构建当前页面要显示的行
    private String[] loadPage(int scrollDirection) {
        // 如果邮箱未初始化则直接返回null
        if (this.mailbox == null) {
            return null;
        }

        String[] pageLines = new String[this.getLinesPerPage()];
        // 计算当前页面数据截取起点
        int pageStartIndex = this.pageIndex * this.getLinesPerPage();
        // 已加载部分中剩余的行数
        int loadedLineCount;

        // 剩余行数足够填满一页
        if ((loadedLineCount = this.getLines().length - pageStartIndex) >= this.getLinesPerPage()) {
            // 构建索引数组
            this.lineIndexes = new int[this.getLinesPerPage()];
            for (int i = 0; i < this.getLinesPerPage(); ++i) {
                this.lineIndexes[i] = i;
            }

            // 复制已加载内容到页面数据
            System.arraycopy(this.getLines(), pageStartIndex, pageLines, 0, this.getLinesPerPage());
            // 标记行内容已变更
            this.linesChanged = true;
            // 重置高亮状态
            this.highlightSeen = false;
            return pageLines;
        }

        // 需要追加到页面后部的行
        String[] appendedLines;
        // 首次加载且允许预加载
        if (!this.firstLoadDone && this.canPrefetch) {
            // First prefetch: the page is cleared because fetchLines(0) loads only with no page
            // shown.
            this.visibleLines = null;
            appendedLines = this.fetchLines(0);
            this.atBoundary = false;
            this.firstLoadDone = true;
            this.canPrefetch = false;
        } else if (scrollDirection > 0 && this.pageIndex == this.getPageCount() - 1) {
            // 向下滚动到最后一页
            this.visibleLines = null;
            appendedLines = this.fetchLines(0);
            this.atBoundary = false;
        } else if (scrollDirection < 0) {
            // 向上滚动，调整加载位置
            this.advancePosition(scrollDirection);
            appendedLines = this.fetchLines(scrollDirection);
            if (scrollDirection < 0) {
                --this.pageOffset;
            } else {
                ++this.pageOffset;
            }

            if (this.scrollMode > 0 && this.pageOffset == 0) {
                this.pageOffset = 1;
            }
        } else {
            if (scrollDirection == 0) {
                // Direction 0 clears the page for the same reason before fetching.
                this.visibleLines = null;
                this.atBoundary = false;
            }

            appendedLines = this.fetchLines(scrollDirection);
        }

        // 初始化索引数组
        this.lineIndexes = new int[loadedLineCount];
        for (int i = 0; i < loadedLineCount; ++i) {
            this.lineIndexes[i] = i;
        }

        System.arraycopy(this.getLines(), pageStartIndex, pageLines, 0, loadedLineCount);
        // 如果加载行数有效则标记内容已变更
        if (loadedLineCount > 0) {
            this.linesChanged = true;
            this.highlightSeen = false;
        } else {
            this.linesChanged = false;
        }

        // 如果存在追加行则拼接到页面内容
        if (appendedLines != null) {
            int appendCount;
            // 如果追加行长度小于页面剩余空间，则直接拼接
            if ((appendCount = appendedLines.length) < this.getLinesPerPage() - loadedLineCount) {
                // Fewer body lines than free rows means the whole body fits, so the page shrinks
                // to tail plus body and is marked as the end. For example, 5 tail rows with 10 per
                // page and 3 body lines give 8 rows; 40 body lines fill the 5 free rows instead.
                pageLines = new String[appendCount + loadedLineCount];
                // 构建索引数组
                this.lineIndexes = new int[loadedLineCount];

                for (int i = 0; i < loadedLineCount; ++i) {
                    this.lineIndexes[i] = i;
                }

                System.arraycopy(this.getLines(), pageStartIndex, pageLines, 0, loadedLineCount);
                // 标记处于底部模式
                this.scrollMode = 2;
            } else {
                // 计算可追加的行数
                appendCount = this.getLinesPerPage() - loadedLineCount;
            }

            // 将追加行拼接到页面内容
            System.arraycopy(appendedLines, 0, pageLines, loadedLineCount, appendCount);
        } else {
            // 只显示非追加行内容
            pageLines = new String[loadedLineCount];
            // 构建索引数组
            this.lineIndexes = new int[loadedLineCount];

            for (int i = 0; i < loadedLineCount; ++i) {
                this.lineIndexes[i] = i;
            }

            System.arraycopy(this.getLines(), pageStartIndex, pageLines, 0, loadedLineCount);
        }

        return pageLines;
    }

    // 更新列表中的选中位置和滚动位置
    private void changePage(int offset) {
        // 计算新的选中位置
        int newIndex;
        // 如果新位置超出可见范围
        if ((newIndex = (AppResources.focusIndexCopy + this.accounts.length + offset) % this.accounts.length) > AppResources.topIndexCopy + ScrollableList.visibleRows - 1 || newIndex < AppResources.topIndexCopy) {
            // 从第一项向前翻，则滚动到末尾
            if (offset < 0 && AppResources.focusIndexCopy == 0) {
                // Wrapping back from the first item shows the last visibleRows items.
                AppResources.topIndexCopy = this.accounts.length - ScrollableList.visibleRows;
            }
            // 从最后一项向后翻，则滚动到开头
            else if (offset > 0 && AppResources.focusIndexCopy == this.accounts.length - 1) {
                AppResources.topIndexCopy = 0;
            }
            // 调整滚动位置
            else {
                // Otherwise the window shifts by one in the paging direction, keeping the new
                // focus in view.
                AppResources.topIndexCopy += offset;
            }
        }

        // Focus wraps around the list: 5 mails with focus 4 and offset +1 give (4 + 5 + 1) % 5 =
        // 0.
        AppResources.focusIndexCopy = newIndex;
    }

    /**
     * Updates the status of a mail in folder 1 or a group folder (ids above 6): state 1 gives
     * status 3, 0 gives 2 and 4 gives 5, and other states change nothing. The item is written into
     * MIDApp.entries under entriesLock and the headers saved. Only a successful save lowers the
     * unread count, never below 0.
     */
    private void saveMailState() {
        if (this.mailbox != null && (this.mailbox.getFolderId() == 1 || this.mailbox.getFolderId() > 6)) {
            MailItem account = this.currentAccount;
            int index = -1;
            if (this.mailbox.getState() == 1) {
                account.setStatus((byte) 3);
            } else if (this.mailbox.getState() == 0) {
                account.setStatus((byte) 2);
            } else {
                if (this.mailbox.getState() != 4) {
                    return;
                }
                account.setStatus((byte) 5);
            }

            synchronized (SyncLock.entriesLock) {
                // 更新本地列表中的对应项
                for (int i = 0; i < MIDApp.entries.length; ++i) {
                    if (MIDApp.entries[i].getMailId() == account.getMailId()) {
                        index = i;
                        MIDApp.entries[i] = null;
                        MIDApp.entries[i] = account;
                        break;
                    }
                }

                DataTable store;
                boolean saved;
                if (saved = (store = new DataTable()).saveHeaders(MIDApp.currentAccount.getAccountName(), MIDApp.entries)) {
                    if (this.mailbox.getFolderId() == 1) {
                        if (MIDApp.inboxUnreadCount >= 1) {
                            --MIDApp.inboxUnreadCount;
                        }
                    } else if (MIDApp.groups != null && MIDApp.groups.length > 0) {
                        for (int i = 0; i < MIDApp.groups.length; ++i) {
                            if (this.mailbox.getFolderId() == MIDApp.groups[i].getId() + 6) {
                                if (MIDApp.groups[i].getUnreadCount() >= 1) {
                                    MIDApp.groups[i].adjustUnreadCount(-1);
                                }
                                break;
                            }
                        }
                    }

                    // After the save, mailbox state follows the new status and the account is told
                    // it changed.
                    this.currentAccount = account;
                    this.mailbox.setState(this.currentAccount.getStatus());
                    MIDApp.currentAccount.notifyChanged();
                } else {
                    MIDApp.entries[index] = null;
                    MIDApp.entries[index] = this.currentAccount;
                }
                return;
            }
        }

    }

    /**
     * Callback with chosen indexes as a space-separated string; null or blank forwards with all
     * attachments. Indexes are removed from selectedMessages from last to first, which assumes
     * ascending order ("0 2" removes 2, then 0). The copy then keeps only attachments whose state
     * is 6, or none, and opens ComposeForm mode 12.
     */
    public final void perform(String selection) {
        Vector remaining = new Vector();
        Account copy;
        (copy = this.mailbox.copy()).setComposeMode((byte) 0);
        if (selection != null && !selection.trim().equals("")) {
            String[] indexes;

            // 解析输入的索引，并进行处理
            for (int i = (indexes = MailUtils.split(selection.trim(), " ")).length - 1; i >= 0; --i) {
                // Removing from the end first leaves the positions of earlier indexes unchanged.
                this.selectedMessages.removeElementAt(Integer.parseInt(indexes[i].trim()));
            }

            MailAccount[] messages;
            if ((messages = copy.getAttachments()) != null && messages.length > 0) {
                for (int i = 0; i < messages.length; ++i) {
                    if (messages[i].getState() == 6) {
                        this.selectedMessages.addElement(messages[i]);
                        remaining.addElement(messages[i]);
                    }
                }
            }

            if (remaining.size() == 0) {
                copy.setAttachments((MailAccount[]) null);
                copy.setHasAttachment(false);
            } else {
                MailAccount[] kept = new MailAccount[remaining.size()];
                remaining.copyInto(kept);
                copy.setAttachments(kept);
                copy.setHasAttachment(true);
            }
        }

        MIDApp.instance.setPendingScreen(this);
        ComposeForm screen = new ComposeForm(copy, 12);
        MIDApp.instance.showScreen(screen);
    }

    /**
     * Callback after setActionMode. Mode 1 opens ComposeForm 13 at compose mode 2 when the mail
     * has attachments, else 12 at mode 0 without attachments. Mode 2 opens form 14 at compose mode
     * 6 with attachments or 4 without. Any other mode does nothing.
     */
    public final void perform() {
        Account copy;
        if (this.actionMode == 1 && this.mailbox.getAttachments() != null && this.mailbox.getAttachments().length > 0) {
            (copy = this.mailbox.copy()).setComposeMode((byte) 2);
            ComposeForm screen = new ComposeForm(copy, 13);
            MIDApp.instance.showScreen(screen);
        } else if (this.actionMode == 1) {
            (copy = this.mailbox.copy()).setAttachments((MailAccount[]) null);
            copy.setComposeMode((byte) 0);
            ComposeForm screen = new ComposeForm(copy, 12);
            MIDApp.instance.showScreen(screen);
        } else if (this.actionMode == 2 && (this.mailbox.getAttachments() == null || this.mailbox.getAttachments().length <= 0)) {
            MIDApp.instance.setPendingScreen(this);
            (copy = this.mailbox.copy()).setComposeMode((byte) 4);
            ComposeForm screen = new ComposeForm(copy, 14);
            MIDApp.instance.showScreen(screen);
        } else if (this.actionMode == 2) {
            (copy = this.mailbox.copy()).setComposeMode((byte) 6);
            ComposeForm screen = new ComposeForm(copy, 14);
            MIDApp.instance.showScreen(screen);
        }
    }

    /**
     * Reads mail.bdy again and decodes the mail at getOffset() into mailbox. If the file can't be
     * opened, mailbox becomes null and an alert leading back to the list is shown, so callers need
     * only check for null.
     */
    private void reloadAccount() {
        boolean opened;
        FileTool fileStore;
        if (opened = (fileStore = new FileTool()).open(this.mailFilePath, 1)) {
            byte[] data = fileStore.readAll();
            fileStore.close();
            MailCodec.readFolderAt(this.mailbox, data, this.getOffset());
        } else {
            fileStore.close();
            this.mailbox = null;
        }

        if (this.mailbox == null) {
            MailListCanvas accountScreen = new MailListCanvas(this.accountType, this.rootLevel, this.accounts);
            SelectionCanvas alertScreen = new SelectionCanvas(
                AppResources.receiveMailFailed,
                accountScreen,
                AppResources.backCommand,
                null, null, (byte) 0);
            MIDApp.instance.showScreen(alertScreen);
        }

    }

    /**
     * Stores the mode that perform() reads.
     */
    public final void setActionMode(int actionMode) {
        this.actionMode = actionMode;
    }

    // 计算标签页起始位置
    private static int calcTabStart() {
        // 定义标签数组
        String[] tabs = new String[]{AppResources.smallSizeLabel, AppResources.middleSizeLabel, AppResources.largeSizeLabel};
        // 计算起始 X 坐标，位于屏幕右侧，留出 5px 边距
        int startX = AppResources.screenWidth - 5;

        // 从右向左计算每个标签的起始坐标
        for (int i = tabs.length - 1; i >= 0; --i) {
            // 减去当前标签宽度
            startX -= AppResources.titleFont.stringWidth(tabs[i]);
            // 标签之间留出 2px 间距
            startX -= 2;
        }

        // 去掉最后多减的间距
        startX += 2;

        // For example, a 240-pixel screen with three 12-pixel labels gives 235 - 3 * 14 + 2 = 195,
        // so the tabs span 195 to 235.
        return startX;
    }

    // 保存字体设置并重新打开邮件页面
    private void applyFontChange() {
        // Stops the old loader before the rebuild below starts a new one with the new font.
        stopLoading();

        // 原有字号
        byte prevType = MIDApp.settings.getFontSize();
        // The settings store small as 64, medium as 0 and large as -128, the values the
        // constructor maps back to tabs.
        switch (fontSizeIndex) {
            case FONT_SIZE_SMALL:
                MIDApp.settings.setFontSize((byte) 64);
                break;
            case FONT_SIZE_MEDIUM:
                MIDApp.settings.setFontSize((byte) 0);
                break;
            case FONT_SIZE_LARGE:
                MIDApp.settings.setFontSize((byte) -128);
                break;
            default:
                break;
        }

        DataTable store;
        // The new page is built from the updated setting. When the "sys" record store reports
        // failure (result above zero), the previous value is put back in memory afterwards.
        int result = (store = new DataTable()).updateRecord("sys", MIDApp.settings, 1);
        new MailPageCanvas(this.accounts, this.accountIndex, this.rootLevel);
        if (result > 0) {
            MIDApp.settings.setFontSize(prevType);
        }
    }
}
