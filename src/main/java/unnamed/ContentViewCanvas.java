/*
 * Shows one file, read from a URL on a background thread, either as lines of text or as a zoomable
 * image, with hand-drawn vertical and horizontal scroll bars. The constructor starts run(), which
 * reads the file through FileTool, turns it into lines or an Image, adds the matching commands,
 * then clears loading and repaints. paint computes the thumb sizes; keyPressed, the pointer
 * handlers and scrollToPoint change scrollX and scrollY; clampScroll bounds them; updateThumbs
 * maps them back to thumb centres. For text, the scroll values are a line index and 10-pixel
 * column steps and are kept non-negative; for images, they are pixel offsets kept at or below
 * zero.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ContentViewCanvas extends BaseCanvas
  implements Runnable, CommandListener {
  /**
   * Items passed on to AttachmentList or MailAction, together with linkIndex, when the OK or
   * action command leaves this screen.
   */
  private MailItem[] links = null;
  private int linkIndex = -1;

  private Command zoomInCommand;
  private Command zoomOutCommand;
  /**
   * Image zoom level, moved in steps of 25 between 50 and 200 by the zoom commands and shown in
   * the title whenever it is not 100.
   */
  private int zoomPercent = 100;

  /**
   * 0 means text and 1 means image. run() takes the image branch for any non-zero value passed to
   * the constructor and then sets this to 1.
   */
  private byte contentType;

  /**
   * Last pointer position during a content or text drag; each drag event applies the difference
   * from it and then stores the new position.
   */
  private int dragX,dragY;

  private Account owner = null;

  private int ownerIndex = -1;

  private String text;
  private Image originalImage, scaledImage;
  private String[] lines;
  private Displayable returnScreen;
  private int maxLineWidth = 0;
  /**
   * Set during the main paint branch so that a nested paint and any key press arriving mid-paint
   * are ignored.
   */
  private boolean painting = false;
  /**
   * -1 means no drag, 0 means dragging the vertical thumb, and the values of dragHorizontal,
   * dragContent and dragText select the other drag kinds in pointerDragged.
   */
  private int dragMode = -1;
  private int dragVertical = 0;
  private int dragHorizontal = 1;
  private int dragContent = 2;
  private int dragText = 3;

  /**
   * Pixel width available for text left of the vertical bar; it stays 0 until run() loads text.
   */
  private int viewWidth = 0;
  /**
   * maxLineWidth measured in widths of the digit "1", plus one. It is the horizontal range used to
   * map between scrollX and thumbX for text.
   */
  private int charColumns = 0;
  private int charWidth = 0;

  /**
   * Text shows 8 lines per screen, 25 pixels apart, starting at contentTop.
   */
  private int visibleLines = 8;
  private int lineSpacing = 25;
  /**
   * Length of the arrow buttons at each end of both scroll bars. It is also subtracted twice from
   * every track length in the thumb formulas.
   */
  private int scrollBarSize = 15;
  private int contentLeft = 0;
  /**
   * Height of the title band. Content, the vertical bar and all hit tests start below it.
   */
  private int contentTop = 30;
  private int scrollBarWidth = 16;
  private int contentRight = AppResources.screenWidth;

  /**
   * Centre y of the vertical thumb. thumbX below is the centre x of the horizontal thumb. Both are
   * clamped so the thumb stays between its arrow buttons.
   */
  private int thumbY = 0;
  private int thumbHeight = 0;
  private int scrollY = 0;
  private int scrollBarHeight = 16;
  private int hScrollLeft = 0;
  private int hScrollTop = AppResources.screenHeight - scrollBarHeight;

  private int thumbWidth = 0;
  /**
   * Right edge of the content area, where the vertical bar begins. contentBottom below is where
   * the horizontal bar begins.
   */
  private int viewRight = AppResources.screenWidth - scrollBarWidth;
  private int viewBottom = AppResources.screenHeight;
  private int thumbX = scrollBarSize;
  private int contentBottom = AppResources.screenHeight - scrollBarHeight;
  private int contentWidth = 0;
  private int contentHeight = 0;
  private int scrollX = 0;
  /**
   * Key step sizes: text moves one line or 6 columns per press, and images move 10 pixels either
   * way.
   */
  private int smallStepY = 1;
  private int stepX = 6;
  private int stepY = 10;
  private int panStep = 10;
  /**
   * Title text drawn by drawTitle. The message branch of paint overwrites it with the data-loading
   * label.
   */
  private String message;

  private boolean showingMessage = false;

  private boolean loading = false;

  private MailAccount session;

  private Thread loaderThread = null;

  /**
   * Becomes true only at the very end of run(), after the first repaint has been serviced.
   */
  public boolean loaded = false;

  /**
   * The value 3 keeps run() from adding the action command.
   */
  private int viewMode = 0;
  private String url = "";

  public ContentViewCanvas() {}

  /**
   * Sets up the loading state and starts run() on a new thread, and paint shows the loading text
   * until run() clears loading. contentType is set from type before the loader starts, which
   * selects the text or image branch in run().
   */
  public ContentViewCanvas(MailAccount session, byte type, String title, Displayable returnScreen, int viewMode, String url)
  {
    // The listener is registered before the loader thread starts, so commands added by run() are
    // routed to commandAction.
    setCommandListener(this);

    this.contentType = type;
    this.message = title; this.returnScreen = returnScreen;
    this.session = session;
    this.viewMode = viewMode;
    this.url = url;

    addCommand(AppResources.okCommand);

    this.loading = true;

    // A new instance always has no thread here, so run() is always started. The field keeps a
    // reference to it.
    if (this.loaderThread == null) this.loaderThread = new Thread(this); this.loaderThread.start();

    // The constructor blocks its caller for 200 ms between starting the loader and starting the
    // DelayedTask thread.
    MailUtils.sleepQuietly(200L);

    DelayedTask delayedTask = new DelayedTask(this, this);
    Thread delayThread = new Thread(delayedTask);
    delayThread.start();
  }

  /**
   * Switches paint to the message branch by clearing loading. From then on, keys and pointer
   * presses are ignored. run() calls this on failure and still clears loading and repaints
   * afterwards.
   */
  public final void showMessage(String text) { this.showingMessage = true;
    this.loading = false;
    this.titleText = text;

    addCommand(AppResources.okCommand);
    repaint();
  }

  public final void setOwner(Account account, int index) {
    this.owner = account;
    this.ownerIndex = index;
  }

  public final void setLinks(MailItem[] items, int index) {
    this.links = items;
    this.linkIndex = index;
  }

  /**
   * Paints one of three states in priority order: loading text, a wrapped message, or the content
   * with its scroll bars and title.
   */
  public final void paint(Graphics g)
  {
    if (this.painting) return;

    if (this.loading) {
      g.setColor(16777215);
      g.fillRect(0, this.contentTop, AppResources.screenWidth, AppResources.screenHeight - this.contentTop);
      drawTitle(g);

      g.setColor(16711680);
      g.drawString(AppResources.loadingText, 5, this.contentTop + 20, 20);
      return;
    }if (this.showingMessage)
    {
      // The message is wrapped into lines, and each is drawn one font height plus one pixel below
      // the previous. The title band is drawn first, and the fill below it starts at contentTop,
      // so the title survives.
      Vector wrapped = MailUtils.wrapTextToWidth(this.titleText);
      String[] messageLines = new String[0];

      if (wrapped.size() > 0) {
        messageLines = new String[wrapped.size()];
        for (int k = 0; k < wrapped.size(); k++) {
          messageLines[k] = ((String)wrapped.elementAt(k));
        }
      }
      g.setColor(16777215);
      this.message = AppResources.dataLoadingText;
      drawTitle(g);
      g.fillRect(0, this.contentTop, AppResources.screenWidth, AppResources.screenHeight - this.contentTop);

      g.setColor(16711680);
      int line = 0; for (int count = messageLines.length; line < count; line++) {
        g.drawString(messageLines[line], 6, this.contentTop + (line + 1) * (g.getFont().getHeight() + 1), 20);
      }

      return;
    }this.painting = true;
    g.setColor(16777215);
    g.fillRect(0, this.contentTop, AppResources.screenWidth, AppResources.screenHeight - this.contentTop);
    if (this.contentType == 0) {
      // Finds the widest line. The width of whitespace trimmed from either end is added again as
      // spaces. Only lines wider than viewWidth can raise maxLineWidth, so it stays 0 when
      // everything fits, and it never shrinks.
      for (int k = 0; k < this.lines.length; k++) {
        int spaceWidth = g.getFont().stringWidth(" ");
        int indent = (this.lines[k].length() - this.lines[k].trim().length()) * spaceWidth;
        int lineWidth;
        if (((lineWidth = g.getFont().stringWidth(this.lines[k]) + indent) > this.viewWidth) && (lineWidth > this.maxLineWidth)) {
          this.maxLineWidth = lineWidth;
        }
      }
      // For example, a widest line of 300 pixels and a digit width of 6 give 300/6+1 = 51 columns.
      this.charColumns = (this.maxLineWidth / g.getFont().stringWidth("1") + 1);
      this.charWidth = g.getFont().stringWidth("1");

      if (this.lines.length != 0) {
        // The thumb length is the track length times the visible share of lines. On a 320-pixel
        // screen the track is 304-30-30 = 244, so 40 lines give 244*8/40 = 48.
        this.thumbHeight = ((this.contentBottom - this.contentTop - 2 * this.scrollBarSize) * this.visibleLines / this.lines.length);
      }
      if (this.maxLineWidth > this.viewWidth) {
        // For example, on a 240-pixel screen the track is 224-30 = 194. A view of 224 pixels and a
        // 448-pixel line give a thumb of 194*224/448 = 97.
        this.thumbWidth = ((this.viewRight - 2 * this.scrollBarSize) * this.viewWidth / this.maxLineWidth);
      }
      if ((this.maxLineWidth < this.viewWidth) && (this.scrollX > 0)) {
        this.scrollX = 0;
      }

      g.setColor(16777215);
      g.fillRect(0, this.contentTop, this.contentRight, this.contentBottom - this.contentTop);
      if (this.scrollX < 0) this.scrollX = 0;
      if (this.scrollY < 0) this.scrollY = 0;
      // Draws at most visibleLines lines, starting at line scrollY. Each unit of scrollX shifts
      // the text 10 pixels left from the 6-pixel margin.
      for (int k = 0; k < this.visibleLines; k++) {
        if (this.scrollY + k < this.lines.length) {
          int index = this.scrollY + k;
          // The result of AppConfig.firstLine is written back into lines, so later paints and
          // width measurements use the replaced text.
          this.lines[index] = AppConfig.firstLine(this.lines[index]);
          g.setColor(0);
          g.drawString(this.lines[index], -this.scrollX * 10 + 6, this.contentTop + (index - this.scrollY) * this.lineSpacing, 20);
        }
      }
      // clear the left margin so scrolled text does not show there
      g.setColor(16777215);
      g.fillRect(0, 0, 6, AppResources.screenHeight);
    }
    else {
      // For images, a scrollX at or beyond the image width is snapped either to 0, when the image
      // fits the viewport, or to the width minus the viewport. scrollY is handled the same way
      // against the height.
      if (this.scrollX >= this.contentWidth) {
        if (this.contentWidth < AppResources.screenWidth - this.scrollBarWidth) {
          this.scrollX = 0;
        }
        else {
          this.scrollX = (this.contentWidth - AppResources.screenWidth + this.scrollBarWidth);
        }
      }
      if (this.scrollY >= this.contentHeight) {
        if (this.contentHeight < AppResources.screenHeight - this.contentTop - this.scrollBarHeight) {
          this.scrollY = 0;
        }
        else {
          this.scrollY = (this.contentHeight - AppResources.screenHeight + this.contentTop + this.scrollBarHeight);
        }
      }

      // Non-positive offsets move the image up and left. Anything drawn above contentTop is
      // covered when the title is drawn last.
      g.drawImage(this.scaledImage, this.scrollX, this.contentTop + this.scrollY, 20);
      // Both thumb lengths are the track length times viewport over image size, so an image must
      // be loaded before this runs. A 500-pixel-high image in a 274-pixel viewport gives
      // 244*274/500 = 133.
      this.thumbHeight = ((AppResources.screenHeight - this.contentTop - this.scrollBarHeight - 2 * this.scrollBarSize) * (AppResources.screenHeight - this.contentTop - this.scrollBarHeight) / this.contentHeight);
      this.thumbWidth = ((AppResources.screenWidth - this.scrollBarWidth - 2 * this.scrollBarSize) * (AppResources.screenWidth - this.scrollBarWidth) / this.contentWidth);
    }

    // The vertical bar appears for text with more than visibleLines lines, or for an image at
    // least as tall as the viewport.
    if (((this.contentType != 0) || (this.lines.length > this.visibleLines)) && ((this.contentHeight >= AppResources.screenHeight - this.contentTop - this.scrollBarHeight) || (this.contentType != 1)))
    {
      g.setColor(15790320);
      g.fillRect(AppResources.screenWidth - this.scrollBarWidth, this.contentTop, this.scrollBarWidth, this.contentBottom - this.contentTop);

      g.setColor(0);

      // Draws the up and down button boxes, then three rails along the track, then a two-stroke
      // chevron in each button.
      g.drawRect(AppResources.screenWidth - this.scrollBarWidth, this.contentTop, this.scrollBarWidth - 1, this.scrollBarSize - 1);

      g.drawRect(AppResources.screenWidth - this.scrollBarWidth, this.contentBottom - this.scrollBarSize, this.scrollBarWidth - 1, this.scrollBarSize - 1);

      g.drawLine(AppResources.screenWidth - this.scrollBarWidth, this.contentTop + this.scrollBarSize, AppResources.screenWidth - this.scrollBarWidth, this.contentBottom - this.scrollBarSize);

      g.drawLine(AppResources.screenWidth - this.scrollBarWidth / 2, this.contentTop + this.scrollBarSize, AppResources.screenWidth - this.scrollBarWidth / 2, this.contentBottom - this.scrollBarSize);

      g.drawLine(AppResources.screenWidth - 1, this.contentTop + this.scrollBarSize, AppResources.screenWidth - 1, this.contentBottom - this.scrollBarSize);

      g.drawLine(AppResources.screenWidth - this.scrollBarWidth / 2, this.contentTop + this.scrollBarSize / 3, AppResources.screenWidth - 2 * this.scrollBarWidth / 3, this.contentTop + 2 * this.scrollBarSize / 3);

      g.drawLine(AppResources.screenWidth - this.scrollBarWidth / 2, this.contentTop + this.scrollBarSize / 3, AppResources.screenWidth - this.scrollBarWidth / 3, this.contentTop + 2 * this.scrollBarSize / 3);

      g.drawLine(AppResources.screenWidth - this.scrollBarWidth / 2, this.contentBottom - this.scrollBarSize / 3, AppResources.screenWidth - 2 * this.scrollBarWidth / 3, this.contentBottom - 2 * this.scrollBarSize / 3);

      g.drawLine(AppResources.screenWidth - this.scrollBarWidth / 2, this.contentBottom - this.scrollBarSize / 3, AppResources.screenWidth - this.scrollBarWidth / 3, this.contentBottom - 2 * this.scrollBarSize / 3);

      g.setColor(12632256);
      // Keeps the whole thumb between the two arrow buttons. The lower clamp lands one pixel
      // higher than its test.
      if (this.thumbY < this.contentTop + this.thumbHeight / 2 + this.scrollBarSize) {
        this.thumbY = (this.contentTop + this.thumbHeight / 2 + this.scrollBarSize);
      }
      if (this.thumbY > this.contentBottom - this.thumbHeight / 2 - this.scrollBarSize) {
        this.thumbY = (this.contentBottom - this.thumbHeight / 2 - this.scrollBarSize - 1);
      }
      g.fillRect(AppResources.screenWidth - this.scrollBarWidth + 1, this.thumbY - this.thumbHeight / 2, this.scrollBarWidth - 2, this.thumbHeight);
    }

    // The horizontal bar appears for text wider than viewWidth, or for an image wider than the
    // area left of the vertical bar.
    if ((this.contentType == 0) ? this.maxLineWidth > this.viewWidth : this.contentWidth > AppResources.screenWidth - this.scrollBarWidth)
    {
      g.setColor(15790320);
      g.fillRect(0, this.hScrollTop, AppResources.screenWidth - this.scrollBarWidth, this.scrollBarHeight);

      g.setColor(0);

      g.drawRect(0, AppResources.screenHeight - this.scrollBarHeight, this.scrollBarSize - 1, this.scrollBarHeight - 1);

      g.drawRect(AppResources.screenWidth - this.scrollBarWidth - this.scrollBarSize, AppResources.screenHeight - this.scrollBarHeight, this.scrollBarSize - 1, this.scrollBarHeight - 1);

      g.drawLine(0 + this.scrollBarSize, AppResources.screenHeight - this.scrollBarHeight, this.viewRight - this.scrollBarSize, AppResources.screenHeight - this.scrollBarHeight);

      g.drawLine(0 + this.scrollBarSize, AppResources.screenHeight - this.scrollBarHeight / 2, this.viewRight - this.scrollBarSize, AppResources.screenHeight - this.scrollBarHeight / 2);

      g.drawLine(0 + this.scrollBarSize, AppResources.screenHeight - 1, this.viewRight - this.scrollBarSize, AppResources.screenHeight - 1);

      g.drawLine(0 + this.scrollBarSize / 3, this.hScrollTop + this.scrollBarHeight / 2, 0 + 2 * this.scrollBarSize / 3, this.hScrollTop + 2 * this.scrollBarHeight / 3);

      g.drawLine(0 + this.scrollBarSize / 3, this.hScrollTop + this.scrollBarHeight / 2, 0 + 2 * this.scrollBarSize / 3, this.hScrollTop + this.scrollBarHeight / 3);

      g.drawLine(this.viewRight - this.scrollBarSize / 3, this.viewBottom - this.scrollBarHeight / 2, this.viewRight - 2 * this.scrollBarSize / 3, this.viewBottom - 2 * this.scrollBarHeight / 3);

      g.drawLine(this.viewRight - this.scrollBarSize / 3, this.viewBottom - this.scrollBarHeight / 2, this.viewRight - 2 * this.scrollBarSize / 3, this.viewBottom - this.scrollBarHeight / 3);

      g.setColor(12632256);
      // Keeps the horizontal thumb between its arrow buttons, in the same way as the vertical
      // clamp above.
      if (this.thumbX < 0 + this.thumbWidth / 2 + this.scrollBarSize) {
        this.thumbX = (0 + this.thumbWidth / 2 + this.scrollBarSize);
      }
      if (this.thumbX > this.viewRight - this.thumbWidth / 2 - this.scrollBarSize) {
        this.thumbX = (this.viewRight - this.thumbWidth / 2 - this.scrollBarSize - 1);
      }
      g.fillRect(this.thumbX - this.thumbWidth / 2, AppResources.screenHeight - this.scrollBarHeight + 1, this.thumbWidth, this.scrollBarHeight - 2);
    }

    // The title is drawn after the content, so an image scrolled upward cannot cover it.
    drawTitle(g);
    g.setColor(16777215);
    // Fills the square corner where the two scroll bars meet.
    g.fillRect(this.viewRight, this.contentBottom, AppResources.screenWidth - this.viewRight, AppResources.screenHeight - this.contentBottom);

    System.gc();
    this.painting = false;
  }

  /**
   * Ends any drag, so pointerDragged ignores further moves until the next press sets a mode.
   */
  public final void pointerReleased(int x, int y) {
    this.dragMode = -1;
    this.dragX = (this.dragY = 0);
  }

  /**
   * Hit-tests in a fixed order: left arrow, right arrow, up arrow, down arrow, vertical track,
   * horizontal track, then the content area. Arrow presses are replayed as key presses, so they
   * share keyPressed's limits.
   */
  public final void pointerPressed(int x, int y)
  {
    if (this.loading || this.showingMessage) return;

    if ((x > 0) && (y > AppResources.screenHeight - this.scrollBarHeight) && (x < this.scrollBarSize - 1) && (y < AppResources.screenHeight - 1))
    {
      keyPressed(AppResources.keyLeft);
      return;
    }

    if ((x > AppResources.screenWidth - this.scrollBarWidth - this.scrollBarSize) && (y > AppResources.screenHeight - this.scrollBarHeight) && (x < AppResources.screenWidth - this.scrollBarWidth - 1) && (y < AppResources.screenHeight - 1))
    {
      keyPressed(AppResources.keyRight);
      return;
    }

    if ((x > AppResources.screenWidth - this.scrollBarWidth) && (y > this.contentTop) && (x < AppResources.screenWidth - 1) && (y < this.contentTop + this.scrollBarSize - 1))
    {
      keyPressed(AppResources.keyUp);
      return;
    }

    if ((x > AppResources.screenWidth - this.scrollBarWidth) && (y > this.contentBottom - this.scrollBarSize) && (x < AppResources.screenWidth - 1) && (y < this.contentBottom - 1))
    {
      keyPressed(AppResources.keyDown);
      return;
    }

    // A press on the thumb starts a thumb drag. A press elsewhere on the track pages by one
    // screen: visibleLines lines for text, or the viewport height for images. For images the sign
    // is reversed, because a more negative offset shows lower content.
    if ((x > AppResources.screenWidth - this.scrollBarWidth) && (y > this.contentTop + this.scrollBarSize) && (x < this.contentRight) && (y < this.contentBottom - this.scrollBarSize))
    {
      if ((y >= this.thumbY - this.thumbHeight / 2) && (y <= this.thumbY + this.thumbHeight / 2))
      {
        this.dragMode = 0; return;
      }

      if (this.contentType == 0) {
        if (y > this.thumbY) { this.scrollY += this.visibleLines; } else {
          this.scrollY -= this.visibleLines; }
      }
      else if (y > this.thumbY) {
        this.scrollY -= AppResources.screenHeight - this.contentTop - this.scrollBarHeight;
      }
      else {
        this.scrollY += AppResources.screenHeight - this.contentTop - this.scrollBarHeight;
      }

      clampScroll();
      updateThumbs();
      repaint();
      return;
    }

    // A press off the thumb pages horizontally: a tenth of viewWidth in 10-pixel units for text,
    // or the viewport width for images. A press on the thumb starts a horizontal drag.
    if ((x > 0 + this.scrollBarSize) && (y > this.hScrollTop) && (x < this.viewRight - this.scrollBarSize) && (y < this.viewBottom))
    {
      if ((x < this.thumbX - this.thumbWidth / 2) || (x > this.thumbX + this.thumbWidth / 2))
      {
        if (this.contentType == 0) {
          if (x > this.thumbX) { this.scrollX += this.viewWidth / 10; } else {
            this.scrollX -= this.viewWidth / 10; }
        }
        else if (x > this.thumbX) {
          this.scrollX -= AppResources.screenWidth - this.scrollBarWidth;
        }
        else {
          this.scrollX += AppResources.screenWidth - this.scrollBarWidth;
        }

        clampScroll();
        updateThumbs();
        repaint();
        return;
      }
      this.dragMode = this.dragHorizontal;
      return;
    }

    // Starts an image drag only when the image is larger than the viewport in either direction and
    // the press falls inside both the image and the content area. Text leaves contentWidth and
    // contentHeight at 0, so text never enters this branch.
    if (((this.contentHeight > AppResources.screenHeight - this.contentTop - this.scrollBarHeight) || (this.contentWidth > AppResources.screenWidth - this.scrollBarWidth)) && (x < this.contentWidth) && (y < this.contentHeight) && (x > 0) && (x < this.viewRight) && (y > this.contentTop) && (y < this.contentBottom))
    {
      this.dragMode = this.dragContent;
      this.dragX = x;
      this.dragY = y;
    }

    // For text that can scroll in either direction, any other press inside the content area starts
    // a text drag.
    if ((this.contentType == 0) && (
      (this.lines.length > this.visibleLines) || (this.maxLineWidth > this.viewWidth)))
    {
      this.dragMode = this.dragText;
      this.dragX = x;
      this.dragY = y;
    }
  }

  public final void pointerDragged(int x, int y)
  {
    if (this.dragMode == -1) return;

    int targetX = x; int targetY = y;

    // Clamps y into the track and always moves x onto the bar, because contentRight equals the
    // screen width and so the x test holds for every x. scrollToPoint then takes its vertical
    // branch.
    if (this.dragMode == 0) {
      if (targetY < this.contentTop + this.scrollBarSize) targetY = this.contentTop + this.scrollBarSize + 2;
      if (targetY > this.contentBottom - this.scrollBarSize) targetY = this.contentBottom - this.scrollBarSize - 2;
      if ((targetX > AppResources.screenWidth - this.scrollBarWidth) || (targetX < this.contentRight)) targetX = AppResources.screenWidth - this.scrollBarWidth + 2;

      scrollToPoint(targetX, targetY);
      return;
    }

    // Here the y test holds for every y, so y is always placed 2 pixels inside the horizontal bar
    // and scrollToPoint takes its horizontal branch.
    if (this.dragMode == this.dragHorizontal) {
      if (targetX < 0 + this.scrollBarSize) targetX = 0 + this.scrollBarSize + 2;
      if (targetX > this.viewRight - this.scrollBarSize) targetX = this.viewRight - this.scrollBarSize - 2;
      if ((targetY > this.hScrollTop) || (targetY < this.viewBottom)) targetY = this.hScrollTop + 2;

      scrollToPoint(targetX, targetY);
      return;
    }

    // Image drags move the picture with the finger. The offsets are then held between 0 and the
    // negative overhang; for a 500-pixel image in a 223-pixel-wide view, the lower bound is
    // -500+223 = -277.
    if (this.dragMode == this.dragContent)
    {
      this.scrollX += x - this.dragX;
      this.scrollY += y - this.dragY;

      this.dragX = x;
      this.dragY = y;

      if (this.scrollX > 0) this.scrollX = 0;
      if (this.scrollY > 0) this.scrollY = 0;

      if (this.scrollX < -this.contentWidth + (AppResources.screenWidth - this.scrollBarWidth - 1)) {
        this.scrollX = (-this.contentWidth + (AppResources.screenWidth - this.scrollBarWidth - 1));
      }
      if (this.scrollY < -this.contentHeight + (AppResources.screenHeight - this.contentTop - this.scrollBarHeight - 1)) {
        this.scrollY = (-this.contentHeight + (AppResources.screenHeight - this.contentTop - this.scrollBarHeight - 1));
      }
      clampScroll();
      updateThumbs();
      repaint();
      return;
    }

    // Text drags scroll against the finger. Each pixel of movement changes scrollY by one line and
    // scrollX by one 10-pixel step.
    this.scrollX -= x - this.dragX;
    this.scrollY -= y - this.dragY;

    this.dragX = x;
    this.dragY = y;

    if (this.scrollX < 0) this.scrollX = 0;
    if (this.scrollY < 0) this.scrollY = 0;

    clampScroll();

    updateThumbs();
    repaint();
  }

  /**
   * Arrow keys move the scroll position by one step and recompute the matching thumb centre
   * directly. Each direction returns early when its thumb already touches the end of its track.
   */
  protected final void keyPressed(int keyCode)
  {
    if (this.painting || this.loading || this.showingMessage) return;

    clampScroll();

    if (keyCode == AppResources.keyUp) {
      if (this.thumbY - this.thumbHeight / 2 - this.scrollBarSize < this.contentTop) return;

      if (this.contentType == 0) {
        // With the thumb at its top end, each line of scrollY adds track/lines pixels. For
        // example, 244/40 lines places scrollY 10 at 30+15+24+61 = 130.
        this.scrollY -= this.smallStepY; this.thumbY = (this.contentTop + this.scrollBarSize + this.thumbHeight / 2 + (this.contentBottom - this.contentTop - 2 * this.scrollBarSize) * this.scrollY / this.lines.length);
      }
      else
      {
        // For images, up raises scrollY toward 0, so the picture moves down. The thumb uses the
        // negated offset over the image height.
        this.scrollY += this.stepY; this.thumbY = (this.contentTop + this.scrollBarSize + this.thumbHeight / 2 + (this.contentBottom - this.contentTop - 2 * this.scrollBarSize) * -this.scrollY / this.contentHeight);
      }

    }
    else if (keyCode == AppResources.keyDown) {
      if (this.thumbY + this.thumbHeight / 2 + this.scrollBarSize > this.contentBottom) return;

      if (this.contentType == 0) {
        this.scrollY += this.smallStepY; this.thumbY = (this.contentTop + this.scrollBarSize + this.thumbHeight / 2 + (this.contentBottom - this.contentTop - 2 * this.scrollBarSize) * this.scrollY / this.lines.length);
      }
      else
      {
        this.scrollY -= this.stepY; this.thumbY = (this.contentTop + this.scrollBarSize + this.thumbHeight / 2 + (this.contentBottom - this.contentTop - 2 * this.scrollBarSize) * -this.scrollY / this.contentHeight);
      }

    }
    else if (keyCode == AppResources.keyLeft) {
      if (this.thumbX - this.thumbWidth / 2 - this.scrollBarSize < 0) return;

      if (this.contentType == 0) {
        // Text moves 6 columns per press, and the thumb is placed at scrollX/charColumns of the
        // track. For example, scrollX 12 with 51 columns on a 194-pixel track gives 15+48+45 =
        // 108.
        this.scrollX -= this.stepX; this.thumbX = (0 + this.scrollBarSize + this.thumbWidth / 2 + (this.viewRight - 2 * this.scrollBarSize) * this.scrollX / this.charColumns);
      }
      else
      {
        this.scrollX += this.panStep; this.thumbX = (0 + this.scrollBarSize + this.thumbWidth / 2 + (this.viewRight - 2 * this.scrollBarSize) * -this.scrollX / this.contentWidth);
      }

    }
    else if (keyCode == AppResources.keyRight) {
      if (this.thumbX + this.thumbWidth / 2 + this.scrollBarSize > this.viewRight) return;

      if (this.contentType == 0) {
        this.scrollX += this.stepX; this.thumbX = (0 + this.scrollBarSize + this.thumbWidth / 2 + (this.viewRight - 2 * this.scrollBarSize) * this.scrollX / this.charColumns);
      }
      else
      {
        this.scrollX -= this.panStep; this.thumbX = (0 + this.scrollBarSize + this.thumbWidth / 2 + (this.viewRight - 2 * this.scrollBarSize) * -this.scrollX / this.contentWidth);
      }

    }

    // The same thumb clamps as updateThumbs, applied after any key, including keys not handled
    // above.
    if (this.thumbY - this.thumbHeight / 2 - this.scrollBarSize < this.contentTop) {
      this.thumbY = (this.thumbHeight / 2 + this.scrollBarSize + this.contentTop);
    }
    if (this.thumbY + this.thumbHeight / 2 + this.scrollBarSize > this.contentBottom) {
      this.thumbY = (this.contentBottom - this.thumbHeight / 2 - this.scrollBarSize);
    }
    if (this.thumbX - this.thumbWidth / 2 - this.scrollBarSize < 0) {
      this.thumbX = (this.thumbWidth / 2 + this.scrollBarSize);
    }
    if (this.thumbX + this.thumbWidth / 2 + this.scrollBarSize > this.viewRight) {
      this.thumbX = (this.viewRight - this.thumbWidth / 2 - this.scrollBarSize);
    }
    clampScroll();
    repaint();
  }

  /**
   * Clamps text scroll to at most one step past the last full screen, then raises negative values
   * to 0. Five lines give an upper bound of 5-8+1 = -2, which ends at 0. Images are held between
   * their negative overhang minus one and 0.
   */
  private void clampScroll() {
    if (this.contentType == 0) {
      if (this.scrollY > this.lines.length - this.visibleLines + 1)
        this.scrollY = (this.lines.length - this.visibleLines + 1);
    }
    else if (this.scrollY < -this.contentHeight + (this.contentBottom - this.contentTop) - 1) {
      this.scrollY = (-this.contentHeight + (this.contentBottom - this.contentTop) - 1);
    }if (this.contentType == 0) {
      // charWidth is only set by the text branch of paint, so this bound relies on at least one
      // text paint having happened.
      if (this.scrollX > (this.maxLineWidth - this.viewWidth) / this.charWidth + 1)
        this.scrollX = ((this.maxLineWidth - this.viewWidth) / this.charWidth + 1);
    }
    else if (this.scrollX < -this.contentWidth + this.viewRight - 1) {
      this.scrollX = (-this.contentWidth + this.viewRight - 1);
    }
    if (this.contentType == 1) {
      if (this.scrollX > 0) this.scrollX = 0;
      if (this.scrollY > 0) { this.scrollY = 0; return;
      }
    } else {
      if (this.scrollX < 0) this.scrollX = 0;
      if (this.scrollY < 0) this.scrollY = 0;
    }
  }

  /**
   * Maps a point on a scroll bar to a thumb centre and scroll value, repaints, and returns the new
   * value. Arrow points replay a key and return 0. Points in the content area, or views that
   * cannot scroll, return -1.
   */
  private int scrollToPoint(int x, int y) {
    if ((x > AppResources.screenWidth - this.scrollBarWidth) && (y > this.contentTop) && (x < AppResources.screenWidth - 1) && (y < this.contentTop + this.scrollBarSize - 1))
    {
      keyPressed(AppResources.keyUp);
      return 0;
    }
    if ((x > AppResources.screenWidth - this.scrollBarWidth) && (y > this.contentBottom - this.scrollBarSize) && (x < AppResources.screenWidth - 1) && (y < this.contentBottom - 1))
    {
      keyPressed(AppResources.keyDown);
      return 0;
    }
    if ((x > 0) && (y > AppResources.screenHeight - this.scrollBarHeight) && (x < this.scrollBarSize - 1) && (y < AppResources.screenHeight - 1))
    {
      keyPressed(AppResources.keyLeft);
      return 0;
    }
    if ((x > AppResources.screenWidth - this.scrollBarWidth - this.scrollBarSize) && (y > AppResources.screenHeight - this.scrollBarHeight) && (x < AppResources.screenWidth - this.scrollBarWidth - 1) && (y < AppResources.screenHeight - 1))
    {
      keyPressed(AppResources.keyRight);
      return 0;
    }
    // Scrolling is possible for text that is long or wide, or for an image reaching the viewport
    // size in either direction.
    if (((this.contentType != 0) || (this.lines.length > this.visibleLines) || (this.maxLineWidth > this.viewWidth)) && ((this.contentType != 1) || ((this.contentHeight >= AppResources.screenHeight - this.contentTop - this.scrollBarHeight) || (this.contentWidth >= AppResources.screenWidth - this.scrollBarWidth))))
    {
      if ((x < this.contentRight - this.scrollBarWidth) && (y < this.viewBottom - this.scrollBarHeight)) {
        return -1;
      }if ((x <= this.contentRight) && (y <= this.viewBottom) && (y >= this.contentTop) && (x >= 0) && ((y <= this.contentBottom) || (x <= this.viewRight)))
      {
        // Points left of viewRight belong to the horizontal bar. Positions past either end snap
        // the thumb to that end and the scroll value to 0 or its maximum.
        if (x < this.viewRight) {
          this.thumbX = x;
          if (this.contentType == 0) {
            if (this.thumbX < 0 + this.thumbWidth / 2 + this.scrollBarSize) {
              this.thumbX = (0 + this.thumbWidth / 2 + this.scrollBarSize);
              this.scrollX = 0;
              repaint();
              return this.scrollX;
            }
            if (this.thumbX > this.viewRight - this.thumbWidth / 2 - this.scrollBarSize) {
              this.thumbX = (this.viewRight - this.thumbWidth / 2 - this.scrollBarSize);
              this.scrollX = ((this.maxLineWidth - this.viewWidth) / this.charWidth + 1);
              repaint();
              return this.scrollX;
            }
            // The thumb offset from the left button is scaled from the track to charColumns. With
            // a 194-pixel track, thumb 97 and centre 146, the offset is 146-48-15 = 83, and
            // 83*51/194 gives column 21.
            this.scrollX = ((this.thumbX - this.thumbWidth / 2 - this.scrollBarSize) * this.charColumns / (AppResources.screenWidth - this.scrollBarWidth - 2 * this.scrollBarSize));
          }
          else
          {
            if (this.thumbX < 0 + this.thumbWidth / 2 + this.scrollBarSize) {
              this.thumbX = (0 + this.thumbWidth / 2 + this.scrollBarSize);
              this.scrollX = 0;
              repaint();
              return this.scrollX;
            }
            if (this.thumbX > this.viewRight - this.thumbWidth / 2 - this.scrollBarSize) {
              this.thumbX = (this.viewRight - this.thumbWidth / 2 - this.scrollBarSize);
              this.scrollX = (-this.contentWidth + AppResources.screenWidth - this.scrollBarWidth);
              repaint();
              return this.scrollX;
            }
            // Image offsets use the same proportion against the image width and are negated, so
            // they run from 0 down toward minus the width.
            this.scrollX = (-((this.thumbX - this.thumbWidth / 2 - this.scrollBarSize) * this.contentWidth / (AppResources.screenWidth - this.scrollBarWidth - 2 * this.scrollBarSize)));
          }

          repaint();
          return this.scrollX;
        }

        this.thumbY = y;
        if (this.contentType == 0) {
          if (this.thumbY < this.contentTop + this.thumbHeight / 2 + this.scrollBarSize) {
            this.thumbY = (this.contentTop + this.thumbHeight / 2 + this.scrollBarSize);
            this.scrollY = 0;
            repaint();
            return this.scrollY;
          }
          if (this.thumbY > this.contentBottom - this.thumbHeight / 2 - this.scrollBarSize) {
            this.thumbY = (this.contentBottom - this.thumbHeight / 2 - this.scrollBarSize);
            this.scrollY = (this.lines.length - this.visibleLines);
            repaint();
            return this.scrollY;
          }

          int i = (this.thumbY - this.thumbHeight / 2 - this.scrollBarSize - this.contentTop) * this.lines.length / (AppResources.screenHeight - this.contentTop - this.scrollBarHeight - 2 * this.scrollBarSize);
          if (i > this.lines.length - this.visibleLines) i = this.lines.length - this.visibleLines;
          this.scrollY = i;
        }
        else
        {
          if (this.thumbY < this.contentTop + this.thumbHeight / 2 + this.scrollBarSize) {
            this.thumbY = (this.contentTop + this.thumbHeight / 2 + this.scrollBarSize);
            this.scrollY = 0;
            repaint();
            return this.scrollY;
          }
          if (this.thumbY > this.contentBottom - this.thumbHeight / 2 - this.scrollBarSize) {
            this.thumbY = (this.contentBottom - this.thumbHeight / 2 - this.scrollBarSize);
            // At the bottom end the offset is minus the overhang. It is raised to 0 when the image
            // is shorter than the viewport.
            this.scrollY = (-this.contentHeight + AppResources.screenHeight - this.contentTop - this.scrollBarHeight);
            repaint();
            if (this.scrollY > 0) this.scrollY = 0;
            return this.scrollY;
          }

          this.scrollY = (-((this.thumbY - this.thumbHeight / 2 - this.scrollBarSize - this.contentTop) * this.contentHeight / (AppResources.screenHeight - this.contentTop - this.scrollBarHeight - 2 * this.scrollBarSize)));
        }

        repaint();
        return this.scrollY;
      }
      return -1;
    }return -1;
  }

  /**
   * Paints a gradient band of height contentTop and writes message on it with an outline. Titles
   * longer than 40 UTF-8 bytes are replaced by TextCodec.previewBytes(bytes, 40).
   */
  private void drawTitle(Graphics g)
  {
    ScrollableList.fillGradient(g, 0, 0, AppResources.screenWidth, this.contentTop, 0);

    g.setFont(AppResources.titleFont);
    String title = this.message;
    byte[] bytes = null;
    try {
      bytes = title.getBytes("UTF-8");
    } catch (Exception e) {
    }
    if (bytes.length > 40) {
      title = TextCodec.previewBytes(bytes, 40);
    }

    if (this.zoomPercent != 100)
    {
      // For example, a title "photo" at zoom 125 becomes "photo (125%)".
      title = new StringBuffer(String.valueOf(title)).append(" (").append(this.zoomPercent).append("%)").toString();
    }
    MailUtils.drawOutlinedString(title, 5, 5, g, 0, 16777215);
  }

  /**
   * OK goes back to returnScreen when no owner is set. Otherwise it opens a new AttachmentList for
   * the owner, with the session's parent when there is one, restoring links and linkIndex.
   */
  public final void commandAction(Command command, Displayable displayable) {
    if (command == AppResources.okCommand)
      if (this.owner == null) {
        MIDApp.instance.showScreen(this.returnScreen);
      }
      else
      {
        MailAccount parent = this.session.getParent();
        AppResources.attachmentsPending = false;
        AttachmentList list;
        if (parent != null) {
          list = new AttachmentList(this.owner, parent);
          list.setItems(this.links, this.linkIndex);
          MIDApp.instance.showScreen(list);
        }
        else {
          list = new AttachmentList(this.owner);
          list.setItems(this.links, this.linkIndex);
          MIDApp.instance.showScreen(list);
        }

      }

    // The action command registers this canvas as the pending screen and builds a MailAction for
    // the same items. It then shows a MessageScreen asking to confirm deletion, with this canvas
    // passed as well.
    if (command == AppResources.actionCommand) {
      MIDApp.instance.setPendingScreen(this);

      MailAction action;
      MailAccount parent;
      if ((parent = this.session.getParent()) == null) {
        action = new MailAction(this.owner);
        action.setItems(this.links, this.linkIndex);
        action.setIndex(this.ownerIndex);
      }
      else {
        action = new MailAction(parent, this.owner);
        action.setItems(this.links, this.linkIndex);
        action.setIndex(this.ownerIndex);
      }
      Canvas screen = new MessageScreen(AppResources.confirmDeleteAttachmentText, action, this);

      MIDApp.instance.showScreen(screen);
      screen.repaint();
    }

    // Zoom in stops at 200. Offsets grow by a quarter of themselves, so -100 becomes -125. Any
    // exception from rescaling is caught and ignored.
    if (command == this.zoomInCommand) {
      if (this.zoomPercent == 200) return;
      try {
        this.zoomPercent += 25;
        rescaleImage();
        if (this.scrollY != 0) this.scrollY += this.scrollY * 25 / 100;
        if (this.scrollX != 0) this.scrollX += this.scrollX * 25 / 100;
        updateThumbs();
        repaint();
      }
      catch (Exception e) {
      }
    }
    // Zoom out stops at 50, and offsets shrink by a quarter, so -100 becomes -75.
    if (command == this.zoomOutCommand) {
      if (this.zoomPercent == 50) return;
      try {
        this.zoomPercent -= 25;
        rescaleImage();
        if (this.scrollY != 0) this.scrollY -= this.scrollY * 25 / 100;
        if (this.scrollX != 0) this.scrollX -= this.scrollX * 25 / 100;
        updateThumbs();
        repaint(); } catch (Exception e) {
      }
    }
  }

  /**
   * Recomputes both thumb centres from the scroll values using the same formulas as keyPressed,
   * then clamps them to their tracks. For a 500-pixel image at scrollY -100 with thumb 133, thumbY
   * is 30+15+66+244*100/500 = 159.
   */
  private void updateThumbs() {
    if (this.contentType == 0) {
      this.thumbY = (this.contentTop + this.scrollBarSize + this.thumbHeight / 2 + (this.contentBottom - this.contentTop - 2 * this.scrollBarSize) * this.scrollY / this.lines.length);
    }
    else
    {
      this.thumbY = (this.contentTop + this.scrollBarSize + this.thumbHeight / 2 + (this.contentBottom - this.contentTop - 2 * this.scrollBarSize) * -this.scrollY / this.contentHeight);
    }if (this.contentType == 0) {
      this.thumbX = (0 + this.scrollBarSize + this.thumbWidth / 2 + (this.viewRight - 2 * this.scrollBarSize) * this.scrollX / this.charColumns);
    }
    else
    {
      this.thumbX = (0 + this.scrollBarSize + this.thumbWidth / 2 + (this.viewRight - 2 * this.scrollBarSize) * -this.scrollX / this.contentWidth);
    }if (this.thumbY - this.thumbHeight / 2 - this.scrollBarSize < this.contentTop) {
      this.thumbY = (this.thumbHeight / 2 + this.scrollBarSize + this.contentTop);
    }
    if (this.thumbY + this.thumbHeight / 2 + this.scrollBarSize > this.contentBottom) {
      this.thumbY = (this.contentBottom - this.thumbHeight / 2 - this.scrollBarSize);
    }
    if (this.thumbX - this.thumbWidth / 2 - this.scrollBarSize < 0) {
      this.thumbX = (this.thumbWidth / 2 + this.scrollBarSize);
    }
    if (this.thumbX + this.thumbWidth / 2 + this.scrollBarSize > this.viewRight)
      this.thumbX = (this.viewRight - this.thumbWidth / 2 - this.scrollBarSize);
  }

  /**
   * Rebuilds scaledImage from originalImage at zoomPercent by nearest-neighbour sampling, then
   * takes contentWidth and contentHeight from the result. It holds the source and the scaled
   * pixels in memory at the same time.
   */
  private void rescaleImage()
  {
    int height = this.originalImage.getHeight();
    int width = this.originalImage.getWidth();
    int newWidth = width * this.zoomPercent / 100;
    int newHeight = height * this.zoomPercent / 100;
    int[] scaled = new int[newWidth * newHeight];
    int[] source = new int[width * height];
    this.originalImage.getRGB(source, 0, width, 0, 0, width, height);
    // nearest-neighbour sampling of the original pixels
    for (int y = 0; y < newHeight; y++) {
      for (int x = 0; x < newWidth; x++) {
        // Each target pixel reads the source pixel at its proportional position. At 150% a
        // 100-pixel row becomes 150 pixels, and x = 149 reads 149*100/150 = 99, the last source
        // column.
        scaled[x + y * newWidth] = source[x * width / newWidth + y * height / newHeight * width];
      }
    }
    this.scaledImage = createRgbImage(scaled, newWidth, newHeight);
    this.contentHeight = this.scaledImage.getHeight();
    this.contentWidth = this.scaledImage.getWidth();
  }

  /**
   * Builds an opaque image from ARGB pixels, returning null when creation throws.
   */
  private static Image createRgbImage(int[] rgb, int width, int height) {
    Image image = null;
    try {
      image = Image.createRGBImage(rgb, width, height, false);
    } catch (Exception e) {
    }
    return image;
  }

  /**
   * Loads the file once. The do-while(false) lets each failure break out to the shared ending that
   * clears loading and repaints.
   */
  public final void run()
  {
    do
    {
      FileTool fileTool = new FileTool();

      if (fileTool.open(this.url, 1)) {
        long size;
        // Files over 100000 bytes are refused, and the size is shown in thousands. For example,
        // 153600 bytes gives the prefix followed by "153K".
        if ((size = fileTool.getFileSize()) > 100000L) {
          fileTool.close();
          showMessage(new StringBuffer(String.valueOf(AppResources.tooBigFilePrefix)).append(size / 1000L).append("K").toString());
          break;
        }

        byte[] data = fileTool.readAll();
        fileTool.close();

        if (this.contentType == 0) {
          try {
            String decoded = null;
            try {
              // The whole file is decoded as UTF-8 and split into lines. A decoding failure shows
              // a message and skips the text setup.
              decoded = TextCodec.decodeUtf8Range(data, 0, data.length);
            } catch (Exception e) {
              showMessage(AppResources.dataDecodeFailedText);
              break;
            }
            this.contentType = 0;
            this.text = decoded;
            this.lines = MailUtils.splitLines(this.text);

            Displayable back = this.returnScreen;
            this.returnScreen = back;

            this.addCommand(AppResources.okCommand);

            // The text width excludes the vertical bar. pointerPressed, clampScroll and paint all
            // compare line widths against this value.
            this.viewWidth = (AppResources.screenWidth - this.scrollBarWidth);

            if (this.viewMode != 3)
              this.addCommand(AppResources.actionCommand);
          }
          catch (Exception e) {  }
        } else {
          Image image = null;
          try {
            image = Image.createImage(data, 0, data.length);
          } catch (Exception e) {
            // An exception with this exact message shows the data-decode text; any other image
            // failure shows the picture-error text.
            if ((e.getMessage() != null) && (e.getMessage().equals("Image decoding failed!")))
            {
              showMessage(AppResources.dataDecodeFailedText);
            } else
              showMessage(AppResources.pictureErrorText);
            break;
          }

          this.contentType = 1;

          this.originalImage = image;
          this.scaledImage = image;

          // The zoom commands are created for every image but added only when
          // AppResources.zoomEnabled is set. For text they remain null.
          this.zoomInCommand = new Command(AppResources.zoomInLabel, 1, 1);
          this.zoomOutCommand = new Command(AppResources.zoomOutLabel, 1, 1);

          this.contentHeight = image.getHeight();
          this.contentWidth = image.getWidth();

          if (this.viewMode != 3)
            this.addCommand(AppResources.actionCommand);
          if (AppResources.zoomEnabled) {
            this.addCommand(this.zoomInCommand);
            this.addCommand(this.zoomOutCommand);
          }
        }
      } else {
        // When the file cannot be opened, it is closed and the AppResources.zoomFailed text is
        // shown.
        fileTool.close();
        showMessage(AppResources.zoomFailed);
      }
    }while (false);

    // Reached after every path, including breaks, so paint leaves the loading state.
    // serviceRepaints waits for that paint before loaded is set.
    this.loading = false;
    repaint();
    serviceRepaints();
    this.loaded = true;
  }
}
