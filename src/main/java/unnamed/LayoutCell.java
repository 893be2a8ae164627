/*
 * Holds one rectangular cell: a type code, position, size and text fixed at construction, plus
 * mutable display state (active, subtext, index, count, visible). right and bottom are computed
 * once from position and size. Cells of type 2 also carry an item Vector.
 */
package unnamed;

import java.util.Vector;

public final class LayoutCell
{
    private byte type;
    private int x;
    private int y;
    private int right;
    private int bottom;
    private int height;
    private int width;
    private String text;
    private String subtext;
    private boolean active = false;
    private Vector items = null;
    /**
     * Stays -1 until setIndex is called, and copy carries it over.
     */
    private int index = -1;
    private int count = 0;
    private boolean visible = true;

    /**
     * Arguments go in the order type, x, y, width, height, text. Example: x 10, width 30, y 5,
     * height 20 gives right 40 and bottom 25.
     */
    public LayoutCell(byte t, int l, int r, int c, int b, String s)
    {
        type = t;
        x = l;
        y = r;
        width = c;
        height = b;
        text = s;
        right = x + width;
        bottom = y + height;

        // cells of type 2 carry a list of items
        if(t == 2)
            items = new Vector(1);
    }

    public final boolean isActive()
    {
        return active;
    }

    public final byte getType()
    {
        return type;
    }

    public final int getBottom()
    {
        return bottom;
    }

    public final int getX()
    {
        return x;
    }

    public final int getRight()
    {
        return right;
    }

    public final int getY()
    {
        return y;
    }

    public final String getText()
    {
        return text;
    }

    public final String getSubtext()
    {
        return subtext;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public final Vector getItems()
    {
        return items;
    }

    public final int getIndex()
    {
        return index;
    }

    public final int getCount()
    {
        return count;
    }

    public final boolean isVisible()
    {
        return visible;
    }

    public final void setActive(boolean a)
    {
        active = a;
    }

    public final void setSubtext(String txt)
    {
        subtext = txt;
    }

    public final void setIndex(int i)
    {
        index = i;
    }

    public final void setCount(int c)
    {
        count = c;
    }

    public final void setVisible(boolean v)
    {
        visible = v;
    }

    /**
     * The copy gets the same geometry, text, index, count and active flag. Its subtext and visible
     * fall back to null and true, and a type 2 copy starts with a new empty item Vector rather
     * than sharing this one.
     */
    public final LayoutCell copy()
    {
        LayoutCell result = new LayoutCell(type, x, y, width, height, text);
        result.index = index;
        result.count = count;
        result.active = active;
        return result;
    }

}
