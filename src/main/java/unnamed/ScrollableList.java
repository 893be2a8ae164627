package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base canvas for a vertically scrollable list of rows with a scrollbar.
 */
public abstract class ScrollableList extends BaseCanvas implements Runnable {
    protected int itemCount = 0; // the number of items in the list
    private int arrowSize = 15; // height of the scrollbar up / down arrow boxes
    public int selectedIndex = -1; // -1 when idle, 0 while the scrollbar thumb is being dragged
    protected int focusIndex = 0; // index of the focused item
    public static int visibleRows = 8; // number of rows visible at a given time
    protected int topIndex = 0; // item index shown as the first visible row
    public int rowHeight = 24; // height of a single row
    public static int headerHeight = 0; // height of the list header
    protected int scrollOffset = 0;
    public int listTop = headerHeight; // top of the list (Y coordinate)
    protected int scrollBarWidth = 16; // width of the scrollbar
    /**
     * Computed once at construction from the screen width then in effect.
     */
    protected int scrollBarX = AppResources.screenWidth - scrollBarWidth; // X of the scrollbar
    protected int listBottom = 0; // bottom of the list (Y coordinate)
    protected int thumbY = 0; // Y centre of the scrollbar thumb
    protected int thumbHeight = 0; // height of the scrollbar thumb
    protected boolean painting = false; // guards against re-entrant painting
    private int bgColor = 0x00FFFFFF; // background colour
    
    private boolean modified = false;  // modification flag
    
    private boolean loaded = false;
    private Image bgImage = null;
    private Image loadedBgImage = null;

    public ScrollableList() {
        new Vector();
        try {
            loadedBgImage = Image.createImage("/bg.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bgImage = loadedBgImage;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Updates the height of the list header from the given font.
     *
     * @param font
     */
    public static void updateHeaderHeight(Font font) {
        // The header is one and a half font heights, so a 16 px font gives 24 px.
        headerHeight = font.getHeight() + (font.getHeight() / 2);
    }
    
    /**
     * @return Returns the current height of the header
     *
     * @see #updateHeaderHeight(Font)
     */
    public static int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * Returns the index of the focused item
     *
     * @return
     */
    public final int getSelected() {
        return focusIndex;
    }

    /**
     * Returns the height of a row
     *
     * @return
     */
    public final int getRowHeight() {
        return rowHeight;
    }

    /**
     * Sets the focus to the given item
     *
     * @param selected
     */
    public final void setSelected(int selected) {
        this.focusIndex = selected;
    }

    public final void setListTop(int listTop) {
        this.listTop = (listTop);
    }

    public final int getListTop() {
        return (listTop);
    }

    /**
     * Returns the number of items of the list
     *
     * @return
     */
    public final int getItemCount() {
        return itemCount;
    }

    /**
     * Implemented by subclasses to refresh the list content.
     */
    public abstract void updateContent();

    /**
     * Moves the focus cyclically by the given delta.
     *
     * @param d
     */
    public final void moveSelection(int d) {
        if (itemCount == 0) {
            return;
        }
        // Adding itemCount keeps the sum non-negative for any d >= -itemCount. With focus 0, 5
        // items and d = -1, the focus wraps to 4.
        focusIndex = (focusIndex + itemCount + d) % itemCount;
    }

    public void pointerReleased(int x, int y) {
        selectedIndex = -1;
    }

    public void paint(Graphics g) {
        // Guard against re-entrant painting
        if (painting) {
            // A paint that starts while another is running draws nothing.
            return;
        } else {
            painting = true;
        }

        // Clean up the screen
        g.setColor(bgColor);
        g.fillRect(0, 0, AppResources.screenWidth, AppResources.screenHeight);
        // Set the font
        g.setFont(AppResources.defaultFont);
        // Update the height of the list header
        ScrollableList.updateHeaderHeight(g.getFont());
        try {
            // Fill the list area and draw the background image centred in it
            g.setColor(0x00EFEFEF);
            g.fillRect(0, headerHeight, AppResources.screenWidth, AppResources.screenHeight - headerHeight);
            // bgImage stays null if loading failed. Exceptions from this block are caught so the
            // rest of the list still paints.
            g.drawImage(this.bgImage, AppResources.screenWidth / 2, headerHeight + (AppResources.screenHeight - headerHeight) / 2, Graphics.HCENTER | Graphics.VCENTER);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        paintExtras(g);

        // visibleRows is static, so this recomputation is shared by every list. Rows are counted
        // from the space below the header, while listBottom is measured from listTop.
        visibleRows = (AppResources.screenHeight - headerHeight) / rowHeight;
        listBottom = listTop + (visibleRows * rowHeight);
        if (itemCount != 0) {
            // The thumb gets the share of the track (list height minus both arrow boxes) that the
            // visible rows are of all items. With 8 rows of 24 px and 15 px arrows, that is 162 *
            // 8 / 20 = 64 px for 20 items. It is skipped for an empty list to avoid dividing by
            // zero.
            thumbHeight = (listBottom - listTop - 2 * arrowSize) * visibleRows / itemCount;
        }
        // Draw the list items        
        g.setColor(0);
        // Correcting focusIndex
        if (focusIndex < topIndex) {
            focusIndex = topIndex;
        }
        // The focus is pulled into the visible window, so scrolling by thumb or arrow drags the
        // focus along.
        if (focusIndex > topIndex + visibleRows - 1) {
            focusIndex = topIndex + visibleRows - 1;
        }
        // Draw rows
        for (int i = 0; i < visibleRows; i++) {
            try {
                // Rows are painted for every visible slot, so topIndex + i may reach itemCount or
                // beyond. One failing row does not stop the others.
                paintRow(topIndex + i, g);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Draw the vertical scrollbar
        g.setColor(0x00FFFFFF);
        if (itemCount > visibleRows) {
            // Erase older drawing
            g.fillRect(AppResources.screenWidth - scrollBarWidth, listTop, scrollBarWidth, (listBottom - listTop) + 1);
            // Draw the grey scrollbar track
            g.setColor(0x00F0F0F0);
            g.fillRect(AppResources.screenWidth - scrollBarWidth, listTop, scrollBarWidth, listBottom - listTop);
            // Draw a dark border
            g.setColor(0);
            g.drawRect(AppResources.screenWidth - scrollBarWidth, listTop, scrollBarWidth - 1, arrowSize - 1);
            g.drawRect(AppResources.screenWidth - scrollBarWidth, listBottom - arrowSize, scrollBarWidth - 1, arrowSize);
            // Draw the track lines
            g.drawLine(AppResources.screenWidth - scrollBarWidth, listTop + arrowSize, AppResources.screenWidth - scrollBarWidth, listBottom - arrowSize);
            g.drawLine(AppResources.screenWidth - scrollBarWidth / 2, listTop + arrowSize, AppResources.screenWidth - scrollBarWidth / 2, listBottom - arrowSize);
            g.drawLine(AppResources.screenWidth - 1, listTop + arrowSize, AppResources.screenWidth - 1, listBottom - arrowSize);
            // Draw arrows inside the gray field
            g.drawLine(AppResources.screenWidth - scrollBarWidth / 2, listTop + arrowSize / 3, AppResources.screenWidth - (scrollBarWidth * 2) / 3, listTop + (arrowSize * 2) / 3);
            g.drawLine(AppResources.screenWidth - scrollBarWidth / 2, listTop + arrowSize / 3, AppResources.screenWidth - scrollBarWidth / 3, listTop + (arrowSize * 2) / 3);
            g.drawLine(AppResources.screenWidth - scrollBarWidth / 2, listBottom - arrowSize / 3, AppResources.screenWidth - (scrollBarWidth * 2) / 3, listBottom - (arrowSize * 2) / 3);
            g.drawLine(AppResources.screenWidth - scrollBarWidth / 2, listBottom - arrowSize / 3, AppResources.screenWidth - scrollBarWidth / 3, listBottom - (arrowSize * 2) / 3);
            // Draw the thumb
            g.setColor(0x00C0C0C0);
            if (thumbY < (listTop + thumbHeight / 2 + arrowSize)) {
                // updateThumb and scrollBy set thumbY to 0 at the top of the list; this clamp
                // turns that into the first position below the upper arrow.
                thumbY = listTop + thumbHeight / 2 + arrowSize;
            }
            if (thumbY > (listBottom - thumbHeight / 2 - arrowSize)) {
                thumbY = listBottom - thumbHeight / 2 - arrowSize;
            }
            g.fillRect(AppResources.screenWidth - scrollBarWidth + 1, thumbY - thumbHeight / 2, scrollBarWidth - 2, thumbHeight - 1);
        }
        painting = false;
    }

    // Hook for subclasses to draw extra content before the rows
    public void paintExtras(Graphics g) {
    }

    public final int getIndexAt(int x, int y) {
       
        // Hit on the scrollbar
        if (x > scrollBarX) {
            return -1;
        }
        if (y < listTop) {
            return -1;
        }
        if (y > listBottom) {
            return -1;
        }

        // The result is the row offset below the header and is not shifted by topIndex. With
        // headerHeight 18, rowHeight 24 and y = 70, the result is 2.
        y = y - headerHeight;
        int index = y / rowHeight;

        if (index >= itemCount) {
            return -1;
        }
        return index;
    }

    public void pointerDragged(int lastX, int lastY) {
        int yy = lastY;
        int xx = lastX;
        if (selectedIndex == -1) {
            return;
        }
        if (selectedIndex == 0) {
            if (yy < listTop + arrowSize) // keep the thumb within the track
            {
                yy = listTop + arrowSize + 2;
            }
            if (yy > listBottom - arrowSize) // keep the thumb within the track
            {
                yy = (listBottom - arrowSize) - 2;
            }
            // Forces x onto the scrollbar column so the range checks below accept the drag.
            if (xx > AppResources.screenWidth - scrollBarWidth || xx < scrollBarX) // keep the drag on the scrollbar horizontally
            {
                xx = (AppResources.screenWidth - scrollBarWidth + 2);
            }
        }

        if (xx > AppResources.screenWidth - scrollBarWidth && yy > listTop && xx < AppResources.screenWidth - 1 && yy < listTop + arrowSize - 1) {
            // The up arrow moves the thumb by one item's share of the track plus a pixel. With a
            // 162 px track and 20 items, that is 9 px. This division needs itemCount above zero.
            yy = thumbY - (listBottom - listTop - 2 * arrowSize) / itemCount - 1;
        }

        if (xx > AppResources.screenWidth - scrollBarWidth && yy > listBottom - arrowSize && xx < AppResources.screenWidth - 1 && yy < listBottom - 1) {
            yy = thumbY + (listBottom - listTop - 2 * arrowSize) / itemCount + 1;
        }

        if (itemCount < visibleRows) {
            return;
        }
        if (xx < scrollBarX) {
            return;
        }
        if (xx > scrollBarX + scrollBarWidth) // outside the scrollbar
        {
            return;
        }
        if (yy < listTop) {
            return;
        }
        if (yy > listBottom) {
            return;
        }

        thumbY = yy;

        if (thumbY < listTop + thumbHeight / 2 + arrowSize) {
            thumbY = listTop + thumbHeight / 2 + arrowSize;
            topIndex = (0);
            repaint();
        } else {
            if (thumbY > listBottom - thumbHeight / 2 - arrowSize) {
                thumbY = listBottom - thumbHeight / 2 - arrowSize;
                // The thumb at the bottom shows the last full page.
                topIndex = (itemCount - visibleRows);
                repaint();
            } else {
                // Derive topIndex from the thumb position
                topIndex = ((thumbY - thumbHeight / 2 - arrowSize - listTop) * itemCount / (listBottom - listTop - 2 * arrowSize));
                repaint();
            }
        }
    }

    // Clamps topIndex and repositions the thumb
    private void updateThumb() {
        // The upper bound is applied first so that a list shorter than the window ends with
        // topIndex 0.
        if (topIndex > itemCount - visibleRows) {
            topIndex = itemCount - visibleRows;
        }
        if (topIndex < 0) {
            topIndex = 0;
        }
        if (itemCount > visibleRows) {
            thumbY = listTop + thumbHeight / 2 + arrowSize + (topIndex * (listBottom - listTop - 2 * arrowSize)) / itemCount;
        }
        if (topIndex == 0) {
            thumbY = 0;

        }
        if (topIndex == itemCount - visibleRows) {
            thumbY = listBottom - scrollBarWidth / 2;
        }

    }

    public void pointerPressed(int pressedX, int pressedY) {
        // Hit on the scrollbar track
        if ((pressedX > AppResources.screenWidth - scrollBarWidth) && (pressedY > listTop + arrowSize) && (pressedX < AppResources.screenWidth) && (pressedY < listBottom - arrowSize))
        {
            // A press on the thumb starts dragging. Only pointerDragged acts on selectedIndex 0,
            // and pointerReleased ends the drag.
            if ((pressedY >= thumbY - thumbHeight / 2) && (pressedY <= thumbY + thumbHeight / 2)) // on the thumb
            {
                selectedIndex = 0;
            } else // above / below the thumb: page up / down
            {
                if (pressedY >= thumbY) {
                    // Pages by a full window; updateThumb clamps the result into range.
                    topIndex = (topIndex + visibleRows);
                } else {
                    topIndex = (topIndex - visibleRows);
                }
                updateThumb();
                repaint();
            }

        }
        // The arrow boxes lie outside the track range checked above, so at most one of these
        // branches runs per press.
        if ((pressedX > AppResources.screenWidth - scrollBarWidth) && (pressedY > listTop) && (pressedX < AppResources.screenWidth - 1) && (pressedY < listTop + arrowSize - 1)) // upper arrow of the scrollbar
        {
            topIndex = (topIndex - 1);
            updateThumb();
            repaint();
        }

        if (pressedX > AppResources.screenWidth - scrollBarWidth && pressedY > listBottom - arrowSize && pressedX < AppResources.screenWidth - 1 && pressedY < listBottom - 1) // lower arrow of the scrollbar
        {
            topIndex = (topIndex + 1);
            updateThumb();
            repaint();
        }
    }

    public final boolean isRowHit(int x, int y, int row)
    {
        if (x > 30) // only the leftmost 30 pixels count
        {
            return false;
        }

        // row counts visible rows from listTop, and each row's hit area is inset by 2 px.
        int rowY = listTop + row * rowHeight + 2;
        return (y >= rowY && y <= rowY + rowHeight - 2);
    }

    public void paintRow(int row, Graphics g) {
        if ((row % 2) == 0) {
            g.setColor(0x00F0F0F0);
        } else {
            g.setColor(0x00FFFFFF);
        }

        if (row == focusIndex) {
            g.setColor(0x00CBEFEC);
            g.fillRect(0, listTop + (row - topIndex) * rowHeight, AppResources.screenWidth, rowHeight);
            ScrollableList.fillGradient(g, 0, listTop + (row - topIndex) * rowHeight, AppResources.screenWidth, rowHeight, 1);
        }
    }

    public final void resetModified(boolean value) {
        modified = false;
    }
    
    public final boolean isModified() {
        return modified;
    }
       
    
    /**
     * Adjusts the first visible row for a focus move by the given delta
     * and repositions the thumb.
     *
     * @param delta
     */
    protected final void scrollBy(int delta) {
        if (itemCount == 0) {
            return;
        }
        // Computes where the focus will land without changing focusIndex. topIndex moves only when
        // that item would leave the visible window.
        int newIndex = (delta + itemCount + focusIndex) % itemCount;
        if ((newIndex > topIndex + visibleRows - 1) || (newIndex < topIndex)) {
            // wrap from the first item to the end of the list
            if ((delta < 0) && (focusIndex == 0)) {
                // Moving up from the first item shows the last page.
                topIndex = (itemCount - visibleRows);
            } // wrap from the last item back to the top
            else if ((delta > 0) && (focusIndex == itemCount - 1)) {
                // Moving down from the last item shows the first page.
                topIndex = 0;
            } else {
                topIndex = (topIndex + delta);
            }

        }
        // Position the thumb if the list can scroll
        if (itemCount > visibleRows) {
            thumbY = listTop + thumbHeight / 2 + arrowSize + (topIndex * (listBottom - listTop - 2 * arrowSize)) / itemCount;
        }
        // Special thumb position when the first item is shown
        if (topIndex == 0) {
            // 0 marks the top position; paint clamps it to just below the upper arrow.
            thumbY = 0;
        }
        // Special thumb position when the last item is shown
        if (topIndex == itemCount - visibleRows) {
            // Marks the bottom position; paint clamps it to just above the lower arrow.
            thumbY = listBottom - scrollBarWidth / 2;
        }
    }

    protected void prepare() {
    }

    public void run() {
        prepare();
    }
    
    
    /**
     * Draws a horizontal-line gradient into the given box.
     *
     * @param g - graphics context
     * @param x - left edge
     * @param y - top edge
     * @param w - width
     * @param h - height
     * @param fType - 0 for the dark gradient, otherwise the light one
     */
    public static void fillGradient(Graphics g, int x, int y, int w, int h, int fType) {
        int[] redGradient = {0xBDEDE9, 0xAFE2DE, 0xA1D6D2, 0x94CBC6, 0x88C0BB, 0x7CB4AF, 0x71A9A4, 0x659D98, 0x5A918C, 0x508682, 0x508682, 0x477A76, 0x477A76, 0x3E6F6B, 0x3E6F6B};
        int[] grayGradient = {0xA1D6D2, 0xA7DAD6, 0xADDFDB, 0xB4E4E0, 0xB9E8E4, 0xC0EEEB, 0xC6F3F0, 0xCBF7F4, 0xD0FAF7, 0xD6FBF8, 0xDBFBF9, 0xDFFBF9};
        int paintColor = 0;

        int gdtLen = fType == 0 ? redGradient.length : grayGradient.length;

        // Loops while i <= h, so h + 1 lines are drawn.
        for (int i = 0; i <= h; i++) {
            int toPaint = i;

            // Rows below the table use its last entry up to the mirror point, then walk back down
            // it. With the light table (12 entries) and h = 24, rows 0 to 11 take entries 0 to 11,
            // rows 12 and 13 take 11, and row 24 takes 0, so the band is symmetric.
            if ((toPaint >= gdtLen) && (toPaint <= gdtLen + 2 * (h / 2 - gdtLen))) {
                toPaint = gdtLen - 1;
            } else if (toPaint >= gdtLen) {
                toPaint = gdtLen - ((toPaint - 2 * (h / 2 - gdtLen) - 1) % gdtLen) - 1;
            }

            paintColor = fType == 0 ? redGradient[toPaint] : grayGradient[toPaint];
            g.setColor(paintColor);
            g.drawLine(x, y + i, x + w, y + i);
        }
    }
}
