/*
 * Pages through a text file on a canvas and scrolls it sideways. The constructor accepts only
 * paths ending in txt. For those it starts a PageLoader thread, plus a runner thread that waits
 * for the loader and then sizes the vertical thumb. Keys and pointer presses move between segments
 * by calling navigate and then loadLines. navigate moves the loader's offset and sets the static
 * scrollState, and loadLines picks the TextPage whose lines paint draws. Sideways moves change
 * hScrollOffset and the thumb positions, and clampScroll bounds them. The font and layout commands
 * block until the loader finishes again. Back and error dialogs call reset, which releases the
 * reader.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Text viewer. A PageLoader on its own thread splits the file into segments, and only TextPage
 * segments are ever shown. This canvas shows one segment's lines at a time, with a vertical bar
 * for paging and, when layout is off, a horizontal bar for sideways scrolling.
 */
public final class TextPageCanvas extends PagedCanvas
    implements Runnable, CommandListener
{
	/**
	 * Account and selected index given by setSource. When source is non-null, back builds an
	 * AttachmentList instead of returning to previousScreen, and the action command hands it to
	 * MailAction.
	 */
	private Account source = null;
    private int sourceIndex = -1;
    /**
     * Items and start position given by setMenuItems. They are passed on to the MailAction or the
     * AttachmentList built when the viewer closes.
     */
    private MailItem[] menuItems = null;

    private Command backCommand;

    /**
     * Counts pages moved by handlePageKey. Whenever scrollState is 0, paint sets it back to 0.
     * While it is 0 and there are more than two segments, paint recomputes thumbHeight from rows
     * and puts the thumb at the top of the track.
     */
    private int step = 0;
    /**
     * True only while a font change reloads with layout on. In that time paint draws the loading
     * text and nothing else, and hasMoreData returns this flag.
     */
    private boolean loading = false;
    /**
     * Length of the TextPage now shown, set by loadLines. paint uses it for the thumb height on
     * the first page.
     */
    private int rows = 0;
    /**
     * currentPage places the vertical thumb in proportion to the total size. selectedPage is what
     * getPageCount returns. loadLines sets both from the shown TextPage's getPage.
     */
    private int currentPage = 0;
    private int selectedPage = 0;
    /**
     * Error code. 0 draws the text normally. The constructor sets 1 for a path not ending in txt,
     * and setErrorCode can set others. paint maps 1 to 7 to a message dialog.
     */
    private byte state = 0;
    /**
     * Time of the last key handled. keyRepeated acts at most once per 100 ms measured from it.
     */
    private long lastKeyTime;
    /**
     * navigate sets this false at the first and last positions and true elsewhere. When it is true
     * and there are three or more segments, handlePageKey sets busy, which blocks further paging.
     */
    private boolean atEnd = true;
    /**
     * Pixels added to the wide glyph's width when paint works out charsPerLine2.
     */
    private int padding = 3;
    /**
     * Static, so all instances share it. 0 means up is ignored, 2 means down is ignored, and 1
     * lies between them. paint also uses it to place the thumb.
     */
    private static int scrollState = 0;
    
    /**
     * Segment count folded to 1, 2 or 6; thumbHeight is the track divided by it. At 2 or less,
     * paint places the thumb by scrollState; above that, by size.
     */
    private int visibleCount = 0;
    private int startIndex = -1;
    /**
     * Screen size copied at construction. paint clears this whole area first.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * paint adds " (n%)" to the title whenever this is not 100.
     */
    private int percent = 100;
    private byte mode2 = 0;
    /**
     * The three font commands. Only the two that differ from fontSize are on the screen at any
     * time.
     */
    private Command largeFontCommand;
    private Command mediumFontCommand;
    private Command smallFontCommand;
    /**
     * Only one of these is on the screen: the one that flips AppResources.layoutEnabled.
     */
    private Command enableLayoutCommand;
    private Command disableLayoutCommand;
    
    /**
     * 0 selects titleFont, 1 defaultFont and 2 largeFont, both for drawing and for the reader.
     */
    private byte fontSize = 1;
    private Displayable previousScreen = null;
    /**
     * Pixel width of the widest line seen that is wider than viewWidth. Above viewWidth it brings
     * up the horizontal bar and sets the range that hScrollOffset maps to.
     */
    private int contentWidth = 0;
    private boolean painting = false;
    /**
     * -1 means no press is being tracked. pressNone marks a press on the vertical thumb, and
     * pointerReleased acts on it. pressHThumb marks a press on the horizontal thumb, and only then
     * does pointerDragged act. pressContent marks a press on text that can scroll.
     */
    private int pointerMode = -1;
    private int pressNone = 0;
    private int pressHThumb = 1;
    private int pressEmpty = 2;
    private int pressContent = 3;
    /**
     * Canvas width minus the vertical bar; a line wider than this overflows.
     */
    private int viewWidth = 0;
    /**
     * Rows per page, characters per line for layout, row pitch in pixels and the size of the arrow
     * boxes. The constructor sets all four.
     */
    private int linesPerPage;
    private int charsPerLine2;
    private int lineHeight;
    private int margin;
    private int unusedOffset = 0;
    /**
     * Text area runs from contentTop down to contentBottom. The vertical bar is scrollBarWidth
     * pixels wide at the right edge.
     */
    private int contentTop;
    private int scrollBarWidth;
    private int rightEdge;
    /**
     * Centre and height of the vertical thumb. paint sets them and the pointer handlers hit-test
     * against them.
     */
    private int thumbCenterY = 0;
    private int thumbHeight = 0;
    /**
     * Index in lines of the row drawn at the top. Paging with the pointer sets it back to 0.
     */
    private int firstLine = 0;
    /**
     * The horizontal bar takes the bottom hBarHeight pixels and starts at hBarTop.
     */
    private int hBarHeight;
    private int unusedTop = 0;
    private int hBarTop;
    /**
     * Width and centre x of the horizontal thumb.
     */
    private int hThumbWidth = 0;
    private int contentRight;
    private int bottomEdge;
    private int hThumbX;
    private int contentBottom;
    private int unusedMargin = 0;
    private int unusedCounter = 0;
    /**
     * Pixels the text is shifted left. The keys change it by hScrollStep, and pressing on the
     * horizontal track changes it by viewWidth.
     */
    private int hScrollOffset = 0;
    private int hScrollStep;
    private String filePath;
    private String title;
    /**
     * reader is null when the file is not a txt file and after reset. run() stops when it finds
     * reader null.
     */
    private PageLoader reader = null;
    private Thread runnerThread = null;
    private Thread loaderThread = null;
    /**
     * lineCapacity times linesPerPage. This is what getChunkSize returns.
     */
    private int bufferSize2;
    /**
     * Lines of the shown segment. They stay null until the loader has built a page and again after
     * a layout change.
     */
    private String[] lines = null;
    /**
     * run() polls while this is true. The layout reload also uses it as the flag of its wait loop.
     * loadLines, setFocusable and reset change it, and isListTop returns it.
     */
    private boolean running = true;
    private int unusedIndex = 0;
    /**
     * The MailAccount passed in. Its getParent chooses the MailAction and AttachmentList
     * constructors, and its getPassword value is passed to setEncoding.
     */
    private MailAccount context = null;
    private int openMode = 0;

    /**
     * mode is the open mode. Modes 2 and 3 skip setting the reader's encoding, and mode 3 also
     * hides the action command.
     */
    public TextPageCanvas(MailAccount attachment, String titleText, Displayable previous, int mode, String path)
    {
    	 this.backCommand = AppResources.backCommand;
    	    
    	    
    	    
    	    this.largeFontCommand = new Command(AppResources.largeFontLabel, 1, 1);
    	    this.mediumFontCommand = new Command(AppResources.middleFontLabel, 1, 1);
    	    this.smallFontCommand = new Command(AppResources.smallFontLabel, 1, 1);
    	    this.enableLayoutCommand = new Command(AppResources.wrapLabel, 1, 1);
    	    this.disableLayoutCommand = new Command(AppResources.noWrapLabel, 1, 1);
    	    
    	   
    	    // Pixel defaults. On a 240x320 screen they give contentRight 224, hBarTop 304,
    	    // contentBottom 304 and, below, linesPerPage (304 - 30) / 25 = 10.
    	    this.viewWidth = 0;
    	    this.linesPerPage = 8;
    	    this.charsPerLine2 = 28;
    	    this.lineHeight = 25;
    	    this.margin = 15;
    	    this.unusedOffset = 0;
    	    this.contentTop = 30;
    	    this.scrollBarWidth = 16;
    	    this.rightEdge = AppResources.screenWidth;
    	    this.thumbCenterY = 0;
    	    this.thumbHeight = 0;
    	    this.firstLine = 0;
    	    this.hBarHeight = 16;
    	    this.unusedTop = 0;
    	    this.hBarTop = (AppResources.screenHeight - this.hBarHeight);
    	    this.hThumbWidth = 0;
    	    this.contentRight = (AppResources.screenWidth - this.scrollBarWidth);
    	    this.bottomEdge = AppResources.screenHeight;
    	    this.hThumbX = this.margin;
    	    this.contentBottom = (AppResources.screenHeight - this.hBarHeight);
    	    // A page holds as many lines as rows fit between the title and the horizontal bar.
    	    this.linesPerPage = (this.contentBottom - this.contentTop) / this.lineHeight;
    	    this.unusedMargin = 0;
    	    this.unusedCounter = 0;
    	    this.hScrollOffset = 0;
    	    this.hScrollStep = 100;
    	   
    	    this.canvasWidth = AppResources.screenWidth;
    	    this.canvasHeight = AppResources.screenHeight;
        this.title = titleText;
        this.previousScreen = previous;
        this.context = attachment;
        this.openMode = mode;
        // Grows with linesPerPage; 10 rows give ten times lineCapacity.
        this.bufferSize2 = (PagedCanvas.lineCapacity * this.linesPerPage);
        // Starts the loader moving forward; navigate sets it again on every page move.
        PageLoader.fastMode = true;
        // With layout on the loader wraps the lines to the width of the font, with layout off at
        // chunkSize characters.
        AppResources.measureByFont = AppResources.layoutEnabled;
        this.filePath = path;
        // The extension is trimmed and lowercased before the test, so "notes.TXT" passes. Any
        // other path, including one with no dot, sets state 1 and creates no reader or threads, so
        // the first paint shows the file-type error.
        String str = extractExtension(this.filePath);
        if (!str.trim().toLowerCase().equals("txt"))
        {
            this.state = 1;
        }
        else
        {
        this.reader = new PageLoader(path, this, (byte)0, null, null);
        // Setting -128 selects large (2), 0 selects default (1), and any other value selects the
        // title font (0). commandAction writes -128, 0 and 64, which map back to these three.
        if (MIDApp.settings.getFontSize() == -128) this.fontSize = 2; else if (MIDApp.settings.getFontSize() == 0) { this.fontSize = 1; } else
            this.fontSize = 0; switch (this.fontSize)
        {
        case 0:
            this.reader.setFont(AppResources.titleFont);
            break;
        case 1:
            this.reader.setFont(AppResources.defaultFont);
            break;
        case 2:
            this.reader.setFont(AppResources.largeFont);
            break;
		default:
			break;
        }
        if ((this.openMode != 2) && (this.openMode != 3))
        {
        	this.reader.setEncoding(attachment.getPassword());
        }
        // Both threads start only on this branch. run() polls the reader created just above.
        this.loaderThread = new Thread(this.reader);
        this.loaderThread.start();
        if (this.runnerThread == null) this.runnerThread = new Thread(this);
        this.runnerThread.start();
        }
        // previousScreen stays the screen passed in, so buildNextScreen returns it whenever no
        // source has been set.
        previousScreen = previous;
        // Back is always present. The font commands leave out the size already in use, and exactly
        // one layout command is added.
        addCommand(backCommand);
        if (this.fontSize != 0) addCommand(this.smallFontCommand);
        if (this.fontSize != 1) addCommand(this.mediumFontCommand);
        if (this.fontSize != 2) addCommand(this.largeFontCommand);
        if (AppResources.layoutEnabled) addCommand(this.disableLayoutCommand); else
            addCommand(this.enableLayoutCommand);
        this.viewWidth = (this.canvasWidth - this.scrollBarWidth);
        if (this.openMode != 3)
        {
            addCommand(AppResources.actionCommand);
        }
        setCommandListener(this);
    }

    protected final void paint(Graphics paramGraphics)
    {
    	    // Same mapping from fontSize to font as the one used for the reader, so the widths
    	    // measured here use the font the loader was given.
    	    switch (this.fontSize)
    	    {
    	    case 0:
    	      paramGraphics.setFont(AppResources.titleFont);
    	      break;
    	    case 1:
    	      paramGraphics.setFont(AppResources.defaultFont);
    	      break;
    	    case 2:
    	      paramGraphics.setFont(AppResources.largeFont);
    	    }
       
    	    paramGraphics.getFont().stringWidth("-");
    	    // the width of a wide glyph decides how many characters fit on a line
    	    int i = paramGraphics.getFont().stringWidth("\u85aa");
    	    // For example, viewWidth 224, a 16 px glyph and padding 3 give 224 / 19 = 11. With
    	    // layout on, commandAction copies this into chunkSize.
    	    this.charsPerLine2 = (this.viewWidth / (i + this.padding));
    	    paramGraphics.setColor(16777215);
    	    paramGraphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        paramGraphics.setColor(0);
        // Any error shows a dialog whose back leads to buildNextScreen, and reset then releases
        // the reader. The return comes before any reader call, which matters for state 1 because
        // no reader exists then.
        if (this.state != 0) {
            Object message = "";
            switch (this.state) {
                case 1:
                    message = AppResources.fileTypeError;
                    break;
                case 2:
                    message = AppResources.receiveMailFailed;
                    break;
                case 3:
                    message = AppResources.mailTooBig;
                    break;
                case 4:
                    message = AppResources.unknownEncode;
                    break;
                case 5:
                    message = AppResources.zoomFailed;
                    break;
                case 6:
                    message = AppResources.unknownErrorBang;
                    break;
                case 7:
                    message = AppResources.mailDestroyedText;
            }
            Displayable next = buildNextScreen();
            SelectionCanvas dialog = new SelectionCanvas((String)message, next, AppResources.backCommand, null, null, (byte)0);
            MIDApp.instance.showScreen(dialog);
            reset();
            return;
        }
        if (this.loading) {
            paramGraphics.drawString(AppResources.dataLoadingShort, 6, 6, 20);
            return;
        }
      
        // The first paint after loading or after a layout change fetches the first page here.
        if (this.lines == null) {
            paramGraphics.drawString(AppResources.dataLoadingShort, 6, 6, 20);
            this.lines = loadLines(0);
            // Nothing to show until the loader has built its first pages.
            if (this.lines == null) return;
        }
        int k;
        int j;
        int m;
        // A line's width adds one space width for each character that trim removes. With 4 px
        // spaces, "  abc" gets 8 px added. contentWidth is only ever raised here, so an earlier
        // wide line keeps the bar until a layout command lowers it again.
        for (k = 0; k < this.lines.length; k++) {
            int i1 = paramGraphics.getFont().stringWidth(" ");
            int n = (this.lines[k].length() - this.lines[k].trim().length()) * i1;
            if ((m = paramGraphics.getFont().stringWidth(this.lines[k]) + n) <= this.viewWidth) continue;
            if (m <= this.contentWidth) continue;
            this.contentWidth = m;
        }
        // Thumb width is the share of the view in the content, applied to the track. On a 240 px
        // screen, 194 * 224 / 448 = 97.
        if (this.contentWidth > this.viewWidth) {
            this.hThumbWidth = ((this.contentRight - 2 * this.margin) * this.viewWidth / this.contentWidth);
        }
        // Without overflow there is no bar to scroll back with, so the offset goes back to 0.
        if ((this.contentWidth <= this.viewWidth) && (this.hScrollOffset > 0)) {
            this.hScrollOffset = 0;
        }
        paramGraphics.setColor(16777215);
        // Clears the text area before the rows are drawn.
        paramGraphics.fillRect(0, this.contentTop, this.rightEdge, this.contentBottom - this.contentTop);
        if (this.hScrollOffset < 0) this.hScrollOffset = 0;
        if (this.firstLine < 0) this.firstLine = 0;
        if (this.lines == null) this.lines = loadLines(0);
        // Draws row j at x 10 - hScrollOffset and y contentTop + (j - firstLine) * lineHeight,
        // with anchor 20 (TOP|LEFT). Each line is replaced in lines by AppConfig.firstLine's
        // result before it is drawn.
        for (k = 0; k < this.linesPerPage; k++)
          if (this.firstLine + k + 0 * this.linesPerPage < this.lines.length) {
            j = this.firstLine + k + 0 * this.linesPerPage;
            this.lines[j] = AppConfig.firstLine(this.lines[j]);
            paramGraphics.setColor(0);
            if (this.lines == null) this.lines = loadLines(0);
            paramGraphics.drawString(this.lines[j], -this.hScrollOffset + 10, this.contentTop + (j - this.firstLine) * this.lineHeight, 20);
          }
        
        // Repaints the left 6 px white, covering text scrolled into the margin.
        paramGraphics.setColor(16777215);
        paramGraphics.fillRect(0, 0, 6, AppResources.screenHeight);
      
        // No vertical bar when the loader has exactly one segment, since there is nothing to page
        // to.
        if ((this.reader.getSegments() == null) || (this.reader.getSegments().size() >= 2))
        {
            // Track in light grey 0xF0F0F0, then the arrow boxes, the rails and the chevrons in
            // black.
            paramGraphics.setColor(15790320);
            paramGraphics.fillRect(AppResources.screenWidth - this.scrollBarWidth, this.contentTop, this.scrollBarWidth, this.contentBottom - this.contentTop);
            paramGraphics.setColor(0);
            paramGraphics.drawRect(AppResources.screenWidth - this.scrollBarWidth, this.contentTop, this.scrollBarWidth - 1, this.margin - 1);
            paramGraphics.drawRect(AppResources.screenWidth - this.scrollBarWidth, this.contentBottom - this.margin, this.scrollBarWidth - 1, this.margin - 1);
            paramGraphics.drawLine(AppResources.screenWidth - this.scrollBarWidth, this.contentTop + this.margin, AppResources.screenWidth - this.scrollBarWidth, this.contentBottom - this.margin);
            paramGraphics.drawLine(AppResources.screenWidth - this.scrollBarWidth / 2, this.contentTop + this.margin, AppResources.screenWidth - this.scrollBarWidth / 2, this.contentBottom - this.margin);
            paramGraphics.drawLine(AppResources.screenWidth - 1, this.contentTop + this.margin, AppResources.screenWidth - 1, this.contentBottom - this.margin);
            paramGraphics.drawLine(AppResources.screenWidth - this.scrollBarWidth / 2, this.contentTop + this.margin / 3, AppResources.screenWidth - 2 * this.scrollBarWidth / 3, this.contentTop + 2 * this.margin / 3);
            paramGraphics.drawLine(AppResources.screenWidth - this.scrollBarWidth / 2, this.contentTop + this.margin / 3, AppResources.screenWidth - this.scrollBarWidth / 3, this.contentTop + 2 * this.margin / 3);
            paramGraphics.drawLine(AppResources.screenWidth - this.scrollBarWidth / 2, this.contentBottom - this.margin / 3, AppResources.screenWidth - 2 * this.scrollBarWidth / 3, this.contentBottom - 2 * this.margin / 3);
            paramGraphics.drawLine(AppResources.screenWidth - this.scrollBarWidth / 2, this.contentBottom - this.margin / 3, AppResources.screenWidth - this.scrollBarWidth / 3, this.contentBottom - 2 * this.margin / 3);
            paramGraphics.setColor(12632256);
            // Keeps the thumb centre between the two arrow boxes.
            if (this.thumbCenterY < this.contentTop + this.thumbHeight / 2 + this.margin) this.thumbCenterY = (this.contentTop + this.thumbHeight / 2 + this.margin);
            if (this.thumbCenterY > this.contentBottom - this.thumbHeight / 2 - this.margin) this.thumbCenterY = (this.contentBottom - this.thumbHeight / 2 - this.margin - 1);
            if (scrollState == 0) this.step = 0;
            k = 0;
            j = 0;
            // With two segments thumbHeight is half the track (244 / 2 = 122 on 320 px).
            // scrollState 0 then draws the thumb from 45, and scrollState 1 draws it from 45 + 122
            // = 167.
            if (this.visibleCount <= 2) {
                k = this.contentTop + this.margin + scrollState * this.thumbHeight;
            } else {
                // m is the total size from getSizeText. On the first page the thumb height is
                // track * rows / m / 2. For example, 244 * 50 / 1000 / 2 = 6.
                m = Integer.parseInt(this.reader.getSizeText());
                if (this.step == 0) {
                    this.thumbHeight = ((this.contentBottom - 2 * this.margin - this.contentTop) * this.rows / m / 2);
                    k = this.contentTop + this.margin + this.step * this.thumbHeight;
                } else if (scrollState == 2) {
                    k = this.contentBottom - this.margin - this.thumbHeight;
                } else {
                    // Between the ends the thumb top moves with currentPage. For example, 45 + 244
                    // * 500 / 1000 = 167.
                    k = this.contentTop + this.margin + (this.contentBottom - 2 * this.margin - this.contentTop) * this.currentPage / m;
                }
            }
            this.thumbCenterY = (k + this.thumbHeight / 2);
            // This minimum takes effect on the next paint, because k is already fixed by now.
            if (this.thumbHeight == 0) this.thumbHeight = 1;
            paramGraphics.fillRect(AppResources.screenWidth - this.scrollBarWidth + 1, k, this.scrollBarWidth - 2, this.thumbHeight);
        }
       
        // The horizontal bar shows only with layout off and a line wider than the view.
        if ((!AppResources.layoutEnabled) && (this.contentWidth > this.viewWidth)) {
            AppResources.layoutEnabled = false;
            paramGraphics.setColor(15790320);
            paramGraphics.fillRect(0, this.hBarTop, AppResources.screenWidth - this.scrollBarWidth, this.hBarHeight);
            paramGraphics.setColor(0);
            paramGraphics.drawRect(0, AppResources.screenHeight - this.hBarHeight, this.margin - 1, this.hBarHeight - 1);
            paramGraphics.drawRect(AppResources.screenWidth - this.scrollBarWidth - this.margin, AppResources.screenHeight - this.hBarHeight, this.margin - 1, this.hBarHeight - 1);
            paramGraphics.drawLine(0 + this.margin, AppResources.screenHeight - this.hBarHeight, this.contentRight - this.margin, AppResources.screenHeight - this.hBarHeight);
            paramGraphics.drawLine(0 + this.margin, AppResources.screenHeight - this.hBarHeight / 2, this.contentRight - this.margin, AppResources.screenHeight - this.hBarHeight / 2);
            paramGraphics.drawLine(0 + this.margin, AppResources.screenHeight - 1, this.contentRight - this.margin, AppResources.screenHeight - 1);
            paramGraphics.drawLine(0 + this.margin / 3, this.hBarTop + this.hBarHeight / 2, 0 + 2 * this.margin / 3, this.hBarTop + 2 * this.hBarHeight / 3);
            paramGraphics.drawLine(0 + this.margin / 3, this.hBarTop + this.hBarHeight / 2, 0 + 2 * this.margin / 3, this.hBarTop + this.hBarHeight / 3);
            paramGraphics.drawLine(this.contentRight - this.margin / 3, this.bottomEdge - this.hBarHeight / 2, this.contentRight - 2 * this.margin / 3, this.bottomEdge - 2 * this.hBarHeight / 3);
            paramGraphics.drawLine(this.contentRight - this.margin / 3, this.bottomEdge - this.hBarHeight / 2, this.contentRight - 2 * this.margin / 3, this.bottomEdge - this.hBarHeight / 3);
            paramGraphics.setColor(12632256);
            // Keeps the thumb centre between the two arrow boxes.
            if (this.hThumbX < 0 + this.hThumbWidth / 2 + this.margin) this.hThumbX = (0 + this.hThumbWidth / 2 + this.margin);
            if (this.hThumbX > this.contentRight - this.hThumbWidth / 2 - this.margin) this.hThumbX = (this.contentRight - this.hThumbWidth / 2 - this.margin - 1);
            // The thumb is narrowed only for drawing, so it stops at the right arrow box. The full
            // width is put back afterwards for hit-testing and for the offset mapping.
            m = this.hThumbWidth;
            if (AppResources.screenWidth - this.scrollBarWidth - this.margin - (this.hThumbX - this.hThumbWidth / 2) < this.hThumbWidth) this.hThumbWidth = (AppResources.screenWidth - this.scrollBarWidth - this.margin - (this.hThumbX - this.hThumbWidth / 2));
            paramGraphics.fillRect(this.hThumbX - this.hThumbWidth / 2, AppResources.screenHeight - this.hBarHeight + 1, this.hThumbWidth, this.hBarHeight - 2);
            this.hThumbWidth = m;
        }
       
        // Title band over the top contentTop pixels.
        ScrollableList.fillGradient(paramGraphics, 0, 0, AppResources.screenWidth, this.contentTop, 0);
        paramGraphics.setFont(AppResources.titleFont);
        String str = this.title;
        if (this.percent != 100) str = str + " (" + this.percent + "%)";
        int i2 = AppResources.screenWidth - 5;
        // Drops characters from the end until the text plus "..." fits in screenWidth - 5. If not
        // even one character fits, the title is kept whole.
        if (AppResources.titleFont.stringWidth(str) > i2)
        {
            for (int n = str.length() - 1; n > 0; n--)
            {
                if (AppResources.titleFont.stringWidth(str.substring(0, n) + "...") <= i2)
                {
                    str = str.substring(0, n) + "..."; break;
                }
            }
        }
        MailUtils.drawOutlinedString(str, 5, 5, paramGraphics, 0, 16777215);
       
        paramGraphics.setColor(16777215);
        // White fill for the corner where the two bars meet.
        paramGraphics.fillRect(this.contentRight, this.contentBottom, AppResources.screenWidth - this.contentRight, AppResources.screenHeight - this.contentBottom);
        System.gc();
        this.painting = false;
    }

    /**
     * Polls every 50 ms until the loader reports finished, then derives visibleCount and the
     * thumb height once and stops. The loop ends when running is false, which loadLines,
     * setFocusable and reset also change, or once reset has released the reader.
     */
    public final void run()
    {
        while (this.running == true) {
            PageLoader loader = this.reader;
            // reset sets reader to null; returning here ends the thread.
            if (loader == null) return;
            if (loader.isFinished() == true) {
                // Fewer than two segments give 1, two give 2 and three or more give 6. On 320 px
                // the three or more case gives thumbHeight 244 / 6 = 40.
                if (loader.getSegments().size() < 2)
                    this.visibleCount = 1;
                else if (loader.getSegments().size() == 2)
                    this.visibleCount = 2;
                else {
                    this.visibleCount = 3;
                }
                if (this.visibleCount == 3) this.visibleCount = 6;
                this.thumbHeight = ((this.contentBottom - 2 * this.margin - this.contentTop) / this.visibleCount);
                scrollState = 0;
                repaint();
                this.running = false;
            } else {
                MailUtils.sleepQuietly(50L);
            }
        }
    }

    protected final void keyPressed(int keyCode)
    {
        // Every key is ignored until a page has loaded.
        if (this.lines == null) return;
        if (this.lines.length <= 0) return;
        this.lastKeyTime = System.currentTimeMillis();
        // Up and down go through handlePageKey unless busy is set. Left and right still work while
        // busy.
        if ((!this.busy) && ((keyCode == AppResources.keyUp) || (keyCode == AppResources.keyDown))) {
            handlePageKey(keyCode);
            return;
        } else if (keyCode == AppResources.keyLeft) {
            if (AppResources.layoutEnabled || this.contentWidth <= this.viewWidth) return;
            // Already at the left end, so there is nothing to do.
            if (this.hThumbX - this.hThumbWidth / 2 - this.margin <= 0) return;
            this.hScrollOffset -= this.hScrollStep;
            // Maps offset to thumb centre as margin + free track * offset / overflow + half the
            // thumb. With a 97 px thumb on a 194 px track and 224 px of overflow, offset 100 gives
            // 15 + 97 * 100 / 224 + 48 = 106. Both keys do nothing while no line is wider than
            // the view, as no horizontal bar shows then.
            this.hThumbX = (0 + this.margin + (this.contentRight - 2 * this.margin - this.hThumbWidth) * this.hScrollOffset / (this.contentWidth - this.viewWidth) + this.hThumbWidth / 2);
        } else if (keyCode == AppResources.keyRight) {
            if (AppResources.layoutEnabled || this.contentWidth <= this.viewWidth) return;
            // Nothing checks the right end at this point. The thumb clamps below and clampScroll
            // bound the offset, capping it at contentWidth - track (448 - 194 = 254).
            this.hScrollOffset += this.hScrollStep;
            this.hThumbX = (0 + this.margin + (this.contentRight - 2 * this.margin - this.hThumbWidth) * this.hScrollOffset / (this.contentWidth - this.viewWidth) + this.hThumbWidth / 2);
        }
        // Keeps both thumbs between their arrow boxes before the repaint.
        if (this.thumbCenterY - this.thumbHeight / 2 - this.margin < this.contentTop) this.thumbCenterY = (this.thumbHeight / 2 + this.margin + this.contentTop);
        if (this.thumbCenterY + this.thumbHeight / 2 + this.margin > this.contentBottom) this.thumbCenterY = (this.contentBottom - this.thumbHeight / 2 - this.margin);
        if (this.hThumbX - this.hThumbWidth / 2 - this.margin < 0) this.hThumbX = (this.hThumbWidth / 2 + this.margin);
        if (this.hThumbX + this.hThumbWidth / 2 + this.margin > this.contentRight) this.hThumbX = (this.contentRight - this.hThumbWidth / 2 - this.margin);
        clampScroll();
        repaint();
    }

    /**
     * Keys and pointer presses both call this, and it is synchronized. navigate runs first to move
     * the loader's offset and set scrollState, then loadLines picks the segment for that position,
     * then step is adjusted.
     */
    private synchronized void handlePageKey(int direction) {
        if (direction == AppResources.keyUp) {
            // Up does nothing when scrollState is 0.
            if (scrollState == 0) return;
            navigate(-1);
            loadLines(-1);
            this.step -= 1;
            // Off the first position step is kept at 1 or more, so paint positions the thumb by
            // page or at the bottom instead of resetting it to the top.
            if ((scrollState > 0) && (this.step == 0)) this.step = 1;
            repaint();
            // With three or more segments and atEnd true, busy blocks further paging through
            // keyPressed and the pointer handlers.
            if ((this.reader.getSegments() != null) && (this.reader.getSegments().size() >= 3) && (this.atEnd)) this.busy = true; } else if (direction == AppResources.keyDown) {
            // Down does nothing when scrollState is 2.
            if (scrollState == 2) return;
            navigate(1);
            loadLines(1);
            this.step += 1;
            repaint();
            if ((this.reader.getSegments() != null) && (this.reader.getSegments().size() >= 3) && (this.atEnd)) this.busy = true;
        }
    }

    protected final void keyRepeated(int keyCode) {
        long l = System.currentTimeMillis();
        // Only left and right repeat, and only while a line overflows. Up and down reach the
        // return below.
        if ((this.lines == null) || (this.contentWidth <= this.viewWidth)) return;
        if (keyCode == AppResources.keyLeft) {
            if (AppResources.layoutEnabled) return;
            // Throttled to one move per 100 ms, so holding the key shifts the text at most 100 px
            // every 100 ms.
            if (l - this.lastKeyTime >= 100L) {
                this.lastKeyTime = l;
                if (this.hThumbX - this.hThumbWidth / 2 - this.margin < 0) return;
                this.hScrollOffset -= this.hScrollStep;
                this.hThumbX = (0 + this.margin + (this.contentRight - 2 * this.margin - this.hThumbWidth) * this.hScrollOffset / (this.contentWidth - this.viewWidth) + this.hThumbWidth / 2);
            }
        } else if (keyCode == AppResources.keyRight) {
            if (AppResources.layoutEnabled) return;
            l = System.currentTimeMillis();
            if (l - this.lastKeyTime >= 100L) {
                this.lastKeyTime = l;
                // Right stops once the thumb's right edge reaches contentRight - margin.
                if (this.hThumbX + this.hThumbWidth / 2 + this.margin >= this.contentRight) return;
                this.hScrollOffset += this.hScrollStep;
                this.hThumbX = (0 + this.margin + (this.contentRight - 2 * this.margin - this.hThumbWidth) * this.hScrollOffset / (this.contentWidth - this.viewWidth) + this.hThumbWidth / 2);
            }
        }
        if ((keyCode != AppResources.keyRight) && (keyCode != AppResources.keyLeft)) return;
        if (this.thumbCenterY - this.thumbHeight / 2 - this.margin < this.contentTop) this.thumbCenterY = (this.thumbHeight / 2 + this.margin + this.contentTop);
        if (this.thumbCenterY + this.thumbHeight / 2 + this.margin > this.contentBottom) this.thumbCenterY = (this.contentBottom - this.thumbHeight / 2 - this.margin);
        if (this.hThumbX - this.hThumbWidth / 2 - this.margin < 0) this.hThumbX = (this.hThumbWidth / 2 + this.margin);
        if (this.hThumbX + this.hThumbWidth / 2 + this.margin > this.contentRight) this.hThumbX = (this.contentRight - this.hThumbWidth / 2 - this.margin);
        clampScroll();
        repaint();
    }

    /**
     * Sets fastMode, true going forward and false going back, which loadLines reads. From the
     * loader's offset j and its total size it then sets scrollState and atEnd, and it may move the
     * offset.
     */
    private void navigate(int direction)
    {
        int i = 0;
        int j = this.reader.getOffset();
        if (direction > 0)
            PageLoader.fastMode = true;
        else
            PageLoader.fastMode = false;
        // This branch covers the end and edge positions: going back with a negative offset other
        // than -1; going forward, or sitting at scrollState 2, once offset plus dataStart reaches
        // the size; or going forward from offset 1. For example, size 1000, dataStart 200 and
        // offset 800 give 1000 >= 1000.
        if (((j < 0) && (j != -1) && (direction < 0)) || ((j + this.reader.getDataStart() >= Integer.parseInt(this.reader.getSizeText())) && (direction > 0)) || ((j + this.reader.getDataStart() >= Integer.parseInt(this.reader.getSizeText())) && (scrollState == 2)) || ((j == 1) && (direction > 0)))
        {
            this.atEnd = false;
            if (PageLoader.fastMode) scrollState = 2; else scrollState = 0;
            // Going forward from offset 1 moves to size - dataStart, for example 1000 - 200 = 800.
            if ((j == 1) && (direction > 0)) this.reader.setOffset(Integer.parseInt(this.reader.getSizeText()) - this.reader.getDataStart());
            // Only going back from exactly the end resets the offset to 0, and scrollState becomes
            // 1.
            if ((PageLoader.fastMode) || (j + this.reader.getDataStart() != Integer.parseInt(this.reader.getSizeText()))) return;
            this.reader.setOffset(0);
            scrollState = 1;
        }
        else if ((direction < 0) && ((j == -2) || (j == -1)))
        {
            this.atEnd = false;
            scrollState = 0;
            if (j != -1) return;
            this.reader.setOffset(-2);
        }
        else if ((direction > 0) && ((j == -1) || (j == -2)))
        {
            this.atEnd = true;
            scrollState = 1;
            // Going forward from -1 or -2 continues after the third segment, at its page plus its
            // length. This needs at least three segments with a TextPage at index 2.
            this.reader.setOffset(((TextPage)this.reader.getSegments().elementAt(2)).getPage() + ((TextPage)this.reader.getSegments().elementAt(2)).getLength());
        }
        else
        {
            this.atEnd = true;
            scrollState = 1;
            if ((j != -1) && (j != -2)) return;
            this.reader.setOffset(0);
        }
    }

    /**
     * Picks which segment to show. direction -1, 0 or 1 becomes index 0, 1 or 2 (previous, current,
     * next). With 0 it only loads when nothing is shown yet. It updates lines, selectedPage,
     * currentPage, rows and scrollState. It returns the current lines when there is nothing new to
     * take, and null when the chosen segment is not a TextPage in the one- or two-segment case.
     */
    private String[] loadLines(int direction)
    {
        int i = 0;
        // With direction 0 it loads only when no lines are shown yet.
        if (((direction == 0) && (this.lines == null)) || (direction != 0)) {
            int j = direction + 1;
            // Going back, offset 0 becomes 1 and -2 is kept. In both cases index 1 is chosen.
            if ((!PageLoader.fastMode) && (this.reader.getOffset() == 0)) {
                this.reader.setOffset(1);
                j = 1;
            } else if ((!PageLoader.fastMode) && (this.reader.getOffset() == -2)) {
                j = 1;
            }
            // A direction beyond plus or minus 1 keeps the lines already shown.
            if ((j > 2) || (j < 0)) return this.lines;
            // With no segments yet the lines stay as they are, but running is still updated below.
            if ((this.reader != null) && (this.reader.getSegments() != null) && (this.reader.getSegments().size() != 0)) {
                // A single segment is shown whatever the direction, and scrollState is left
                // unchanged.
                if (this.reader.getSegments().size() == 1)
                {
                    if (!(this.reader.getSegments().elementAt(0) instanceof TextPage)) return null;
                    this.selectedPage = ((TextPage)this.reader.getSegments().elementAt(0)).getPage();
                    this.lines = ((TextPage)this.reader.getSegments().elementAt(0)).getLines();
                    this.currentPage = ((TextPage)this.reader.getSegments().elementAt(0)).getPage();
                    this.rows = ((TextPage)this.reader.getSegments().elementAt(0)).getLength();
                }
                else
                {
                    // With two segments, direction -1 or 0 shows index 0 with scrollState 0, and
                    // direction 1 shows index 1 with scrollState 1.
                    if (this.reader.getSegments().size() == 2)
                    {
                        if ((j == 0) || (j == 1)) {
                            j = 0;
                            scrollState = 0;
                        } else if (j == 2) {
                            j = 1;
                            scrollState = 1;
                        }
                        if ((this.reader.getSegments().elementAt(j) instanceof TextPage)) {
                            this.selectedPage = ((TextPage)this.reader.getSegments().elementAt(j)).getPage();
                            this.lines = ((TextPage)this.reader.getSegments().elementAt(j)).getLines();
                            this.currentPage = ((TextPage)this.reader.getSegments().elementAt(j)).getPage();
                            this.rows = ((TextPage)this.reader.getSegments().elementAt(j)).getLength();
                            return this.lines;
                        }
                        return null;
                    }
                    // With three or more segments, index j is shown if that entry is not a String
                    // and no split is pending. If it is a String, a split is pending and the move
                    // is backwards, index 1 is shown with scrollState 1. Otherwise scrollState
                    // becomes 0 and the lines stay.
                    if ((!(this.reader.getSegments().elementAt(j) instanceof String)) && (!this.reader.isPendingSplit())) {
                        this.selectedPage = ((TextPage)this.reader.getSegments().elementAt(j)).getPage();
                        this.lines = ((TextPage)this.reader.getSegments().elementAt(j)).getLines();
                        this.currentPage = ((TextPage)this.reader.getSegments().elementAt(j)).getPage();
                        this.rows = ((TextPage)this.reader.getSegments().elementAt(j)).getLength();
                    } else if ((this.reader.getSegments().elementAt(j) instanceof String) && (this.reader.isPendingSplit()) && (direction < 0)) {
                        j = 1;
                        this.selectedPage = ((TextPage)this.reader.getSegments().elementAt(1)).getPage();
                        this.lines = ((TextPage)this.reader.getSegments().elementAt(1)).getLines();
                        this.currentPage = ((TextPage)this.reader.getSegments().elementAt(1)).getPage();
                        this.rows = ((TextPage)this.reader.getSegments().elementAt(1)).getLength();
                        scrollState = 1;
                    } else {
                        scrollState = 0;
                    }
                    // scrollState is set to 0 when nothing precedes the shown page: a String at
                    // index 0 while index 1 is shown, or a TextPage with page 0 reached going
                    // back.
                    if ((this.reader.getSegments().elementAt(0) instanceof String) && (j == 1) && (!this.reader.isPendingSplit())) scrollState = 0;
                    if ((this.reader.getSegments().elementAt(0) instanceof TextPage) && (!PageLoader.fastMode) && (((TextPage)this.reader.getSegments().elementAt(0)).getPage() == 0) && (j == 0)) scrollState = 0;
                }
            }
        }
        // running ends up true only when scrollState is 0.
        if (scrollState == 0) this.running = true; else
            this.running = false;
        return this.lines;
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Back shows the next screen first and then resets, and it returns before the command
        // rebuild below.
        if (command == this.backCommand) {
            Displayable next = buildNextScreen();
            MIDApp.instance.setScreen(next);
            reset();
            return;
        }
        if (command == AppResources.actionCommand) {
            // The pending screen is set to this viewer before the confirmation appears. MailAction
            // gets the context's parent when there is one.
            MIDApp.instance.setPendingScreen(this);
            Object action = null;
            MailAccount parent;
            if ((parent = this.context.getParent()) == null) {
                action = new MailAction(this.source);
                ((MailAction)action).setItems(this.menuItems, this.startIndex);
                ((MailAction)action).setIndex(this.sourceIndex);
            } else {
                action = new MailAction(parent, this.source);
                ((MailAction)action).setItems(this.menuItems, this.startIndex);
                ((MailAction)action).setIndex(this.sourceIndex);
            }
            MessageScreen confirm = new MessageScreen(AppResources.confirmDeleteAttachmentText, (Action)action, this);
            MIDApp.instance.showScreen(confirm);
        }
        // Font codes written to settings are -128 for large, 0 for medium and 64 for small. These
        // are the values the constructor reads back.
        if ((command == this.largeFontCommand) || (command == this.mediumFontCommand) || (command == this.smallFontCommand)) {
            int i = 0;
            if (command == this.largeFontCommand) {
                i = -128;
                this.fontSize = 2;
                this.reader.setFont(AppResources.largeFont);
            } else if (command == this.mediumFontCommand) {
                i = 0;
                this.fontSize = 1;
                this.reader.setFont(AppResources.defaultFont);
            } else if (command == this.smallFontCommand) {
                i = 64;
                this.fontSize = 0;
                this.reader.setFont(AppResources.titleFont);
            }
            // With layout on, text is wrapped to the width of the font, so a new font needs a full
            // reload.
            if (AppResources.layoutEnabled) {
                // fontSize is already updated, so the forced paint draws the loading text and
                // recomputes charsPerLine2 with the new font, if the canvas is shown. Only after
                // that is it copied into chunkSize.
                this.loading = true;
                repaint();
                serviceRepaints();
                chunkSize = this.charsPerLine2;
                // Reloads going forward=false. This thread then polls every 20 ms until the loader
                // reports finished. A state above 0 ends the wait without taking new lines.
                PageLoader.fastMode = false;
                this.busy = true;
                this.reader.setFinished(false);
                while (this.loading) {
                    if (this.reader.isFinished() != true) {
                        MailUtils.sleepQuietly(20L);
                    } else {
                        if (this.state > 0) {
                            this.loading = false;
                            this.running = false;
                            break;
                        }
                        if (this.reader.getSegments().size() < 2)
                            this.visibleCount = 1;
                        else if (this.reader.getSegments().size() == 2)
                            this.visibleCount = 2;
                        else {
                            this.visibleCount = 3;
                        }
                        if (this.visibleCount == 3) this.visibleCount = 6;
                        // With contentTop 30 and margin 15 this equals run()'s track, for example
                        // (304 - 60) / 6 = 40.
                        this.thumbHeight = ((this.contentBottom - 2 * this.contentTop) / this.visibleCount);
                        this.loading = false;
                        this.running = false;
                        // At the last position the last segment is shown. Otherwise index 1 is
                        // shown when there are more than two segments, or index scrollState when
                        // there are fewer.
                        if (scrollState == 2)
                            this.lines = ((TextPage)this.reader.getSegments().elementAt(this.reader.getSegments().size() - 1)).getLines();
                        else if (this.reader.getSegments().size() > 2)
                            this.lines = ((TextPage)this.reader.getSegments().elementAt(1)).getLines();
                        else {
                            this.lines = ((TextPage)this.reader.getSegments().elementAt(scrollState)).getLines();
                        }
                    }
                }
            }
            repaint();
            serviceRepaints();
            // Keeps a copy before writing the new size to record 1 of "sys". A positive result
            // from updateRecord puts the copy back in memory.
            MailSettings savedSettings = MIDApp.settings.copy();
            MIDApp.settings.setFontSize((byte)i);
            DataTable table;
            int j;
            if ((j = (table = new DataTable()).updateRecord("sys", MIDApp.settings, 1)) > 0) {
                MIDApp.settings = savedSettings;
            }
        }
       
      
        if ((command == this.enableLayoutCommand) || (command == this.disableLayoutCommand))
        {
            if (command == this.enableLayoutCommand) {
                // Layout on wraps to the width of the font, and layout off at 128 characters.
                // Segments, lines and contentWidth are cleared so the reload starts from offset 0.
                chunkSize = this.charsPerLine2;
                this.lines = null;
                this.reader.setSegments(new Vector());
                this.contentWidth = (this.canvasWidth - this.scrollBarWidth);
                scrollState = 0;
                repaint();
                AppResources.layoutEnabled = true;
            } else if (command == this.disableLayoutCommand) {
                chunkSize = 128;
                this.lines = null;
                this.reader.setSegments(new Vector());
                this.contentWidth = (this.canvasWidth - this.scrollBarWidth);
                scrollState = 0;
                repaint();
                AppResources.layoutEnabled = false;
            }
            // The reload restarts from offset 0 going forward, and this thread polls every 20 ms
            // until the loader finishes. running serves as this loop's flag.
            AppResources.measureByFont = AppResources.layoutEnabled;
            this.running = true;
            this.reader.setOffset(0);
            PageLoader.fastMode = true;
            this.reader.setFinished(false);
            this.busy = true;
            while (this.running)
            {
                if (this.reader.isFinished() != true)
                {
                    MailUtils.sleepQuietly(20L);
                }
                else
                {
                    if (this.reader.getSegments().size() < 2)
                        this.visibleCount = 1;
                    else if (this.reader.getSegments().size() == 2)
                        this.visibleCount = 2;
                    else {
                        this.visibleCount = 3;
                    }
                    if (this.visibleCount == 3) this.visibleCount = 6;
                    this.thumbHeight = ((this.contentBottom - 2 * this.contentTop) / this.visibleCount);
                    repaint();
                    serviceRepaints();
                    this.running = false;
                }
            }
        }
        
        
        // After any command other than back, the font and layout commands are rebuilt from the
        // current fontSize and layout state.
        removeCommand(this.smallFontCommand);
        removeCommand(this.mediumFontCommand);
        removeCommand(this.largeFontCommand);
        removeCommand(this.enableLayoutCommand);
        removeCommand(this.disableLayoutCommand);
        if (this.fontSize != 0) addCommand(this.smallFontCommand);
        if (this.fontSize != 1) addCommand(this.mediumFontCommand);
        if (this.fontSize != 2) addCommand(this.largeFontCommand);
        if (AppResources.layoutEnabled) addCommand(this.disableLayoutCommand); else
            addCommand(this.enableLayoutCommand);
    }

    /**
     * Needs lines to be non-null. firstLine is capped at lines.length - linesPerPage + 1 (30 lines
     * at 10 per page give 21). hScrollOffset is capped at contentWidth minus the track (448 - 194
     * = 254), and both have a floor of 0.
     */
    private void clampScroll() {
        if (this.firstLine > this.lines.length - this.linesPerPage + 1) this.firstLine = (this.lines.length - this.linesPerPage + 1);
        if (this.hScrollOffset + this.contentRight - 2 * this.margin > this.contentWidth) this.hScrollOffset = (this.contentWidth - (this.contentRight - 2 * this.margin));
        if (this.hScrollOffset < 0) this.hScrollOffset = 0;
        if (this.firstLine < 0) this.firstLine = 0;
    }

    /**
     * Returns linesPerPage, the rows that fit between the title and the horizontal bar.
     */
    public final int getLinesPerPage()
    {
        return this.linesPerPage;
    }

    /**
     * Ends a horizontal thumb drag. Otherwise acts only when the press landed on the vertical
     * thumb: releasing above or below it pages up or down, starting at the top of the new page;
     * releasing on the thumb does nothing.
     */
    public final void pointerReleased(int paramInt1, int paramInt2) {
        if (this.pointerMode == this.pressHThumb) this.pointerMode = -1;
        if (this.pointerMode == this.pressNone) {
            this.pointerMode = -1;
            if (!this.busy)
            {
                if (paramInt2 > this.thumbCenterY + this.thumbHeight / 2) {
                    this.firstLine = 0; handlePageKey(AppResources.keyDown); } else {
                    if (paramInt2 < this.thumbCenterY - this.thumbHeight / 2) {
                        this.firstLine = 0; handlePageKey(AppResources.keyUp); } else
                        return;
                }
            }
        }
    }

    /**
     * Hit regions are tested in order and the first match wins: the horizontal arrow boxes, the
     * vertical arrow boxes, the vertical track, then the horizontal track.
     */
    public final void pointerPressed(int paramInt1, int paramInt2) {
        // The left arrow box of the horizontal bar acts as the left key. That key itself does
        // nothing with layout on or without overflow.
        if ((paramInt1 > 0) && (paramInt2 > AppResources.screenHeight - this.hBarHeight) && (paramInt1 < this.margin - 1) && (paramInt2 < AppResources.screenHeight - 1))
        {
            keyPressed(AppResources.keyLeft); return;
        }
        if ((paramInt1 > AppResources.screenWidth - this.scrollBarWidth - this.margin) && (paramInt2 > AppResources.screenHeight - this.hBarHeight) && (paramInt1 < AppResources.screenWidth - this.scrollBarWidth - 1) && (paramInt2 < AppResources.screenHeight - 1))
        {
            keyPressed(AppResources.keyRight); return;
        }
        // The up and down arrow boxes act as the up and down keys.
        if ((paramInt1 > AppResources.screenWidth - this.scrollBarWidth) && (paramInt2 > this.contentTop) && (paramInt1 < AppResources.screenWidth - 1) && (paramInt2 < this.contentTop + this.margin - 1))
        {
            keyPressed(AppResources.keyUp); return;
        }
        if ((paramInt1 > AppResources.screenWidth - this.scrollBarWidth) && (paramInt2 > this.contentBottom - this.margin) && (paramInt1 < AppResources.screenWidth - 1) && (paramInt2 < this.contentBottom - 1))
        {
            keyPressed(AppResources.keyDown); return;
        }
        // On the vertical track, a press on the thumb is left for pointerReleased. A press above
        // or below it pages at once, unless busy is set, and starts at the new page's first row.
        if ((paramInt1 > AppResources.screenWidth - this.scrollBarWidth) && (paramInt2 > this.contentTop + this.margin) && (paramInt1 < this.rightEdge) && (paramInt2 < this.contentBottom - this.margin))
        {
            if ((paramInt2 >= this.thumbCenterY - this.thumbHeight / 2) && (paramInt2 <= this.thumbCenterY + this.thumbHeight / 2))
            { this.pointerMode = this.pressNone; return; }
            if (this.busy) return; else
                if (paramInt2 > this.thumbCenterY + this.thumbHeight / 2) { this.firstLine = 0; handlePageKey(AppResources.keyDown); return; } else if (paramInt2 < this.thumbCenterY - this.thumbHeight / 2) { this.firstLine = 0; handlePageKey(AppResources.keyUp); return; } else
                    return;
        }if ((paramInt1 > 0 + this.margin) && (paramInt2 > this.hBarTop) && (paramInt1 < this.contentRight - this.margin) && (paramInt2 < this.bottomEdge))
        {
            // On the horizontal track, a press on the thumb starts a drag. A press beside it
            // shifts the text by one viewWidth towards the press.
            if ((this.lines == null) || (this.contentWidth <= this.viewWidth)) return;
            if ((paramInt1 >= this.hThumbX - this.hThumbWidth / 2) && (paramInt1 <= this.hThumbX + this.hThumbWidth / 2))
            {
                this.pointerMode = this.pressHThumb; return;
            }
            if (paramInt1 > this.hThumbX)
                this.hScrollOffset += this.viewWidth;
            else
                this.hScrollOffset -= this.viewWidth;
            clampScroll();
            // Vertical thumb centre from firstLine's share of the lines. firstLine 0 gives 45 +
            // thumbHeight / 2.
            this.thumbCenterY = (this.contentTop + this.margin + this.thumbHeight / 2 + (this.contentBottom - this.contentTop - 2 * this.margin) * this.firstLine / this.lines.length);
            // Same offset-to-thumb mapping as the left and right keys.
            this.hThumbX = (0 + this.margin + (this.contentRight - 2 * this.margin - this.hThumbWidth) * this.hScrollOffset / (this.contentWidth - this.viewWidth) + this.hThumbWidth / 2);
            if (this.thumbCenterY - this.thumbHeight / 2 - this.margin < this.contentTop) this.thumbCenterY = (this.thumbHeight / 2 + this.margin + this.contentTop);
            if (this.thumbCenterY + this.thumbHeight / 2 + this.margin > this.contentBottom) this.thumbCenterY = (this.contentBottom - this.thumbHeight / 2 - this.margin);
            if (this.hThumbX - this.hThumbWidth / 2 - this.margin < 0) this.hThumbX = (this.hThumbWidth / 2 + this.margin);
            if (this.hThumbX + this.hThumbWidth / 2 + this.margin > this.contentRight) this.hThumbX = (this.contentRight - this.hThumbWidth / 2 - this.margin);
            repaint();
            return;
        }
        if (((0 > AppResources.screenHeight - this.contentTop - this.hBarHeight) || (0 > AppResources.screenWidth - this.scrollBarWidth))
            && (paramInt1 < 0) && (paramInt2 < 0) && (paramInt1 > 0) && (paramInt1 < this.contentRight) && (paramInt2 > this.contentTop) && (paramInt2 < this.contentBottom))
            this.pointerMode = this.pressEmpty;
      
        // Marks a press on content that can scroll, meaning more rows than a page or a line wider
        // than the view.
        if (((this.lines != null) && (this.lines.length > this.linesPerPage)) || (this.contentWidth > this.viewWidth))
            this.pointerMode = this.pressContent;
    }

    public final void pointerDragged(int paramInt1, int paramInt2)
    {
        // Only a drag that began on the horizontal thumb does anything.
        if (this.pointerMode == -1) return;
        int i = paramInt1;
        int j = paramInt2;
        if (this.pointerMode == this.pressNone) return;
        if (this.pointerMode != this.pressHThumb) return;

        // x is held 2 px inside the horizontal track. Any on-screen y is either above bottomEdge
        // or below hBarTop, so y is pinned to hBarTop + 2.
        if (i < 0 + this.margin) i = 0 + this.margin + 2;
        if (i > this.contentRight - this.margin) i = this.contentRight - this.margin - 2;
        if ((paramInt2 > this.hBarTop) || (paramInt2 < this.bottomEdge)) j = this.hBarTop + 2;
        if ((i > AppResources.screenWidth - this.scrollBarWidth) && (j > this.contentTop) && (i < AppResources.screenWidth - 1) && (j < this.contentTop + this.margin - 1))
        {
            keyPressed(AppResources.keyUp); return;
        }
        if ((i > AppResources.screenWidth - this.scrollBarWidth) && (j > this.contentBottom - this.margin) && (i < AppResources.screenWidth - 1) && (j < this.contentBottom - 1))
        {
            keyPressed(AppResources.keyDown); return;
        }
        if ((i > 0) && (j > AppResources.screenHeight - this.hBarHeight) && (i < this.margin - 1) && (j < AppResources.screenHeight - 1))
        {
            keyPressed(AppResources.keyLeft); return;
        }
        if ((i > AppResources.screenWidth - this.scrollBarWidth - this.margin) && (j > AppResources.screenHeight - this.hBarHeight) && (i < AppResources.screenWidth - this.scrollBarWidth - 1) && (j < AppResources.screenHeight - 1))
        {
            keyPressed(AppResources.keyRight); return;
        }
        if ((this.lines.length != 0) || (this.contentWidth > this.viewWidth))
        {
            if ((i >= this.rightEdge - this.scrollBarWidth) || (j >= this.bottomEdge - this.hBarHeight))
            {
                if ((i > this.rightEdge) || (j > this.bottomEdge) || (j < this.contentTop) || (i < 0) || ((j > this.contentBottom) && (i > this.contentRight)))
                    return;
                // The thumb follows x. At either end it snaps to the end and the offset goes to 0
                // or to contentWidth - track (254).
                if (i < this.contentRight) {
                    this.hThumbX = i;
                    if (this.hThumbX < 0 + this.hThumbWidth / 2 + this.margin) {
                        this.hThumbX = (0 + this.hThumbWidth / 2 + this.margin);
                        this.hScrollOffset = 0;
                        repaint();
                        i = this.hScrollOffset;
                    }
                    else if (this.hThumbX > this.contentRight - this.hThumbWidth / 2 - this.margin) {
                        this.hThumbX = (this.contentRight - this.hThumbWidth / 2 - this.margin);
                        this.hScrollOffset = (this.contentWidth - (this.contentRight - 2 * this.margin));
                        repaint();
                        i = this.hScrollOffset;
                    } else {
                        // Inverse of the key mapping. Thumb centre 106 gives (106 - 15 - 48) * 224
                        // / 97 = 99.
                        this.hScrollOffset = ((this.hThumbX - (0 + this.margin) - this.hThumbWidth / 2) * (this.contentWidth - this.viewWidth) / (this.contentRight - 2 * this.margin - this.hThumbWidth));
                        repaint();
                        i = this.hScrollOffset;
                    }
                }
            }
            else
            {
                i = this.firstLine;
                return;
            }
        }
    }

    /**
     * Returns shared state to defaults: scrollState 0 and chunkSize 128, the layout-off width. It
     * clears running, which ends run()'s polling; the reader is reset and released and the thread
     * fields are cleared.
     */
    private void reset() {
        scrollState = 0;
        // 1 selects the default font.
        this.fontSize = 1;
        chunkSize = 128;
        this.running = false;
        if (this.reader != null) {
            this.reader.reset();
            this.reader = null;
        }
        this.loaderThread = null;
        this.runnerThread = null;
    }

    /**
     * True while run() keeps polling or a layout reload is still waiting.
     */
    public final boolean isListTop() {
        return this.running;
    }

    /**
     * Writes the same flag that run() polls.
     */
    public final void setFocusable(boolean keepRunning) {
        this.running = keepRunning;
    }

    /**
     * Returns bufferSize2 (lineCapacity times linesPerPage), not chunkSize.
     */
    public final int getChunkSize() {
        return this.bufferSize2;
    }

    /**
     * paint shows a dialog for any code other than 0.
     */
    public final byte getErrorCode() {
        return this.state;
    }

    public final void setErrorCode(byte code) {
        this.state = code;
    }

    /**
     * Returns what follows the last dot that is not the final character. "notes.txt" gives "txt",
     * "a.b." gives "b.", and null, empty or dot-free names give "".
     */
    private static String extractExtension(String fileName) {
        String str = "";
        if ((fileName == null) || (fileName.equals("")) || (fileName.indexOf(".") < 0)) {
            return str;
        }
        char[] arrayOfChar = fileName.toCharArray();
        for (int i = arrayOfChar.length - 1; i >= 0; i--) {
            if ((arrayOfChar[i] != '.') || (i == arrayOfChar.length - 1)) continue;
            str = fileName.substring(i + 1, fileName.length());
            break;
        }

        return str;
    }

    /**
     * True only during the wait in a font reload with layout on.
     */
    public final boolean hasMoreData() {
        return this.loading;
    }

    /**
     * Page of the TextPage shown last, as loadLines recorded it.
     */
    public final int getPageCount() {
        return this.selectedPage;
    }

    public final void setPageCount(int page) {
        this.selectedPage = page;
    }

    /**
     * Must be called before back or the action command for either of them to use the account.
     */
    public final void setSource(Account account, int selectedIndex) {
        this.source = account;
        this.sourceIndex = selectedIndex;
    }

    /**
     * Stored for the list or action built when the viewer closes or acts.
     */
    public final void setMenuItems(MailItem[] items, int position) {
        this.menuItems = items;
        this.startIndex = position;
    }

    /**
     * Without a source, returns previousScreen. Otherwise returns a new AttachmentList for the source
     * (and the message's parent, if any) with the saved items and start index restored. RESET_FLAG
     * is cleared in both cases.
     */
    private Displayable buildNextScreen()
    {
        Displayable next = null;
        if (this.source == null)
        {
            next = this.previousScreen;
        }
        else
        {
            MailAccount parent;
            AttachmentList list;
            if ((parent = this.context.getParent()) != null)
            {
                AppResources.resetFlag = false;
                (list = new AttachmentList(this.source, parent)).setItems(this.menuItems, this.startIndex);
                next = list;
            }
            else
            {
                AppResources.resetFlag = false;
                (list = new AttachmentList(this.source)).setItems(this.menuItems, this.startIndex);
                next = list;
            }
        }
        return next;
    }
}
