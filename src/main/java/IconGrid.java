/*
 * A scrollable grid of icon cells with text labels, drawn on a MIDP Graphics and driven by key
 * codes. The constructor builds the layout with initLayout, sets the cell width, wraps the title,
 * resets focus and makes this grid the static activeGrid. paint draws the rows from firstRow to
 * firstRow+visibleRows-1, with images, focus outlines and labels. handleKeyEvent moves focusIndex
 * and firstRow and reports confirm and edge moves to the static listener through fireFocusEvent.
 * Every instance shares activeGrid, and an icon focus outline is drawn only on the grid held
 * there.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconGrid {
    public int cellHeight;
    public byte alignment;
    public int cellWidth;
    public int offsetX;
    public int offsetY;
    /**
     * When false, handleKeyEvent ignores every key and paint draws all labels in white.
     */
    public boolean enabled = true;
    /**
     * With wrap set, left and right stop at a row edge and fire events -1 or -2 instead of moving.
     * Without it, the first and last cells jump to the opposite end.
     */
    public boolean wrap;
    public int columns;
    public int visibleRows;
    public String[] labels;
    public Image[] images;
    public String[] captions;//have not allocated space of this array
    public String[] titleLines = null;
    /**
     * Starts at -1, but the constructor sets it to 0 through resetFocus.
     */
    public int focusIndex = -1;
    public int firstRow;
    /**
     * Static, so one listener receives the events of every grid.
     */
    public static GridListener listener;
    public int reserved = 0;
    /**
     * Rows needed for itemCount at the given column count, rounded up by initLayout.
     */
    public int totalRows;
    public int itemCount;
    public int borderWidth = 2;
    public boolean ready = true;
    /**
     * When non-null, paint uses the four per-cell arrays instead of computed positions. cellYs,
     * cellWidths and cellHeights must then be at least as long as the rows being painted.
     */
    public int[] cellXs; // 每个图片的x坐标
    public int[] cellYs; // 每个图片的y坐标
    public int[] cellWidths; // 每个图片的宽度
    public int[] cellHeights; // 每个图片的高度
    public boolean visible;
    /**
     * Grows by 70 on each paint and returns to 0 past 10000; pulse%255 sets the shade of the
     * pulsing yellow outline.
     */
    public int pulse;
    public static IconGrid activeGrid;
    public boolean autoCenter = true;
    public boolean pulseFocus = false;
    /**
     * When set, paint clips to the grid's inner area and paints label shadows in black instead of
     * dark gold.
     */
    public boolean clipped = false;
    public int scrollOffset;//移动偏移量
    // Set by showMessage; any key closes a message either way
    public boolean waitForKey;

    public IconGrid(String title, String[] labels, int offsetX, int offsetY, int visibleRows, int columns, int cellWidth){
        this.labels = labels;
        this.initLayout(this.labels == null ? 0 : this.labels.length, offsetX, offsetY, visibleRows, columns);
        // Must follow initLayout, which sets the default width of 35, and must come before
        // wrapText, because getWidth reads cellWidth.
        this.cellWidth = cellWidth;
        // The title wraps at getWidth()-16. With cellWidth 35 and 3 columns, that is 113-16 = 97
        // pixels.
        if (title != null)
        {
            this.titleLines = GameCanvas.wrapText(title, this.getWidth() - 16);
        }
        // activate comes last so the grid is already focused when it becomes the active, visible
        // one.
        this.resetFocus();
        this.activate();
    }

    public  void centerHorizontally() {
        this.offsetX = (GameCanvas.screenWidth - this.getWidth()) / 2;
    }
    public  void centerVertically() {
        this.offsetY = (GameCanvas.screenHeight - this.getHeight()) / 2;
    }

    public void setOffsetY(int y){
        this.offsetY = y;
    }
    public int getWidth(){
        // Eight pixels of border width are added, so 3 columns of 35 give 113.
        return this.cellWidth * this.columns + 8;
    }
    public int getHeight()
    {
        int titleHeight = 0;
        if (this.titleLines != null)
        {
            titleHeight = 14 * this.titleLines.length;
        }
        // Title lines count 14 pixels each here. For example, 2 lines and 3 rows of 20 give
        // 60+28+16 = 104.
        return this.cellHeight * this.visibleRows + titleHeight + 16;
    }
    private void initLayout(int count, int x, int y, int rows, int cols)
    {
        this.offsetX = x;
        this.offsetY = y;
        this.visibleRows = rows;
        this.columns = cols;
        this.cellWidth = 35;
        this.cellHeight = 20;
        this.itemCount = count;
        // Rounds up: 7 items in 3 columns give 2 rows, then 6 < 7 adds a third. A count of 0 gives
        // 0 rows.
        this.totalRows = count / this.columns;
        if (this.totalRows * this.columns < count)
        {
            this.totalRows++;
        }
    }
    public void resetFocus()
    {
        this.firstRow = 0;
        this.focusIndex = 0;
    }
    /**
     * Event codes used by handleKeyEvent are 0 for confirm (param is the focus index), -1 for the
     * left edge and -2 for the right edge.
     */
    protected final void fireFocusEvent(int event, int param)
    {
        if (listener != null)
        {
            listener.onFocusEvent(this, event, param);
        }
    }
    public  void activate()
    {
        // Replaces any previously active grid, so only this one gets the focus outline on icons.
        IconGrid.activeGrid = this;
        this.setVisible(true);
    }
    // Shows no more rows than fit in the given height
    public void setMaxHeight(int height)
    {
        // Never drops below one row, even if the grid is still taller than the height.
        while (this.visibleRows > 1 && this.getHeight() > height)
        {
            this.visibleRows--;
        }
    }
    public void setVisible(boolean visible)
    {
        // Centering happens on hiding as well as showing, whenever autoCenter is set.
        if (this.autoCenter)
        {
            this.centerHorizontally();
        }
        this.visible = visible;
    }
    public void paint(Graphics graphics)
    {
        if (!visible)
        {
            return;
        }
        pulse +=70;
        if (pulse>10000) {
            pulse = 0;
        }
        // Title offset in paint uses cellHeight+1 per line plus 2, not the 14 per line used by
        // getHeight: 2 lines at height 20 give 44 here.
        int titleHeight = this.titleLines == null ? 0 : this.titleLines.length * (cellHeight + 1) + 2;
        // The clip is always reset to the full screen at the end of paint.
        if (clipped) {
            graphics.setClip(this.offsetX + 3, this.offsetY + 3, this.getWidth() - 6, this.getHeight() - 6);
        }
        int labelShift = 0;
        int i = 0;
        // Cells past the last item are still visited. The image and label length checks skip them.
        for (int row = firstRow; row < firstRow + visibleRows; row++)
        {
            for (i = 0; i < columns; i++)
            {
                int x = this.offsetX + this.cellWidth * i;
                int y = this.offsetY + this.cellHeight * (row - firstRow);
                int itemIndex = row * columns + i;
                labelShift = 0;
                if (images != null && itemIndex < images.length) {
                    // With cellXs set, cell geometry comes from the per-cell arrays, indexed by
                    // row rather than by itemIndex.
                    if (cellXs == null) {
                        //paint icon background
                        graphics.setColor(0x000000);
                        // The black background is inset by borderWidth so the focus outline drawn
                        // one pixel outside it stays visible.
                        graphics.fillRect(x + 5, y + titleHeight -scrollOffset+ 5, cellWidth - borderWidth, cellHeight - borderWidth);
                        //paint icon
                        if (images[itemIndex] != null)
                            GameCanvas.drawImageIfPresent(graphics, images[itemIndex], x + 5 + (cellWidth - images[itemIndex].getWidth() -1)/ 2, y + titleHeight - scrollOffset + 5 + (cellHeight - images[itemIndex].getHeight()-1) / 2);
                        // A focused cell on a grid that is not active gets no outline, only the
                        // label colour change.
                        if (this.focusIndex == itemIndex && activeGrid == this) {
                            if (pulseFocus)
                                graphics.setColor(pulse % 255, pulse % 255, 0);
                            else
                                graphics.setColor(0xffff00);
                            graphics.drawRoundRect(x + 4, y + titleHeight-scrollOffset + 4, cellWidth - 1, cellHeight - 1, 3, 3);
                        }
                    } else {
                        if (images[itemIndex] != null)
                            GameCanvas.drawImageIfPresent(graphics, images[itemIndex], cellXs[row] + (cellWidths[row] - images[itemIndex].getWidth()-1) / 2+1, cellYs[row] + (cellHeights[row] - images[itemIndex].getHeight()) / 2+1);
                        if (this.focusIndex == itemIndex && activeGrid == this) {
                            if (pulseFocus) {
                                graphics.setColor(pulse%255, pulse%255, 0);
                                // In pulse mode an extra outer rectangle is drawn, and the inner
                                // one below also uses the pulse colour.
                                graphics.drawRoundRect(cellXs[row]-1, cellYs[row]-1, cellWidths[row]+2, cellHeights[row]+2, 3, 3);
                            }
                            else graphics.setColor(0xffff00);
                            graphics.drawRoundRect(cellXs[row], cellYs[row], cellWidths[row], cellHeights[row], 3, 3);
                        }
                    }
                }
                // Each label is drawn twice: first one pixel to the right in a shadow colour, then
                // in its main colour on top.
                if (this.labels != null)
                {
                    // labels paint
					if(clipped)
						graphics.setColor(0);
					else
						graphics.setColor(0x998000);
					graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
					// Alignment 1 centres across the whole grid width, not the cell. For example,
					// with grid width 105 and text 45, the shift is (105-45)/2-5 = 25.
					if (alignment == 1 && itemIndex < labels.length)
						labelShift = ((this.cellWidth * this.columns - GameCanvas.measureText(labels[itemIndex], GameCanvas.smallFont)) / 2) - 5;
                    if(itemIndex < labels.length)
                    	graphics.drawString(labels[itemIndex], x + 8 + labelShift+1, y + titleHeight -scrollOffset + 10,
                    	Graphics.TOP | Graphics.LEFT);

                    // The focused label is white, others grey. A disabled grid overrides both with
                    // white.
                    if (this.focusIndex == itemIndex)
                    {
                        graphics.setColor(0xffffff);//标题文字颜色
                    } else {
                        graphics.setColor(0x5a5a5a);
                    }

                    if (!enabled)
                    {
                        graphics.setColor(0xffffff);
                    }
                    if (alignment == 1 && itemIndex < labels.length)
                        labelShift = ((this.cellWidth * this.columns - GameCanvas.measureText(labels[itemIndex], GameCanvas.smallFont)) / 2) - 5;
                    if(itemIndex < labels.length)
                    	graphics.drawString(labels[itemIndex], x + 8 + labelShift, y + titleHeight -scrollOffset + 10, 
                    	Graphics.TOP | Graphics.LEFT);
                }
                // The caption for the focused cell is drawn 18 pixels above the title offset,
                // without scrollOffset.
                if (this.focusIndex == row * this.columns + i && captions != null)
                {
                    GameCanvas.drawOutlinedText(graphics, captions[row * this.columns + i], x, y + titleHeight - 18,
                    		0, 0xffffff);
                }
            }
        }
        graphics.setClip(0,0,GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public int getFocusIndex()
    {
        // Returns -1 for an empty grid or when focus rests past the last item.
        if (this.itemCount > 0 && this.focusIndex < this.itemCount)
        {
            return this.focusIndex;
        }
        return -1;
    }
    
    public void handleKeyEvent(int keyCode)
    {
        // Prints scroll and focus state before the key is handled; the same values print again
        // afterwards.
        System.out.println("totalLines"+totalRows);
        System.out.println("lineIndex"+firstRow);
        System.out.println("focusIndex"+focusIndex);
        if (this.enabled)
        {
            if (GameCanvas.isConfirmKey(keyCode))
            {
                // Fires confirm with getFocusIndex, which is -1 when no valid item is focused.
                if (getFocusIndex() >= 0 || getFocusIndex() < this.itemCount)
                {
                    this.fireFocusEvent(0, this.getFocusIndex());
                }
            }
            switch (keyCode)
            {
            case -3:
            case Canvas.KEY_NUM4:
                if (columns > 1)
                {
                    // 左移动
                    if (this.focusIndex == 0 && wrap)
                    {
                        fireFocusEvent(-1, 0);
                    }
                    if (this.focusIndex >= 1)
                    {
                        focusIndex--;
                        // Stepping back across a row start is undone. For example, with 3 columns,
                        // 3 becomes 2, and 2%3 == 2 restores 3.
                        if (wrap && focusIndex % columns == columns -1) {
                            focusIndex++;
                            fireFocusEvent(-1, 0);
                        }
                    }
                    else if (!wrap)
                    {
                        // Only reached at index 0 without wrap. It jumps to the last item and
                        // scrolls so the final rows are visible.
                        this.focusIndex = this.itemCount - 1;
                        this.firstRow = Math.max(0, this.totalRows - this.visibleRows);
                    }
                }
                break;

            case -1:
            case Canvas.KEY_NUM2:// up(row num--)
                if (this.totalRows > 1)
                {
                    // Scrolls before focus moves, when the focus row sits in the top half of the
                    // view. With 4 visible rows, firstRow 2 and focus row 3, 3-2 = 1 <= 2, so
                    // firstRow becomes 1.
                    if(this.firstRow > 0 && (this.focusIndex/ columns - this.firstRow) <= this.visibleRows / 2){
                        this.firstRow --;
                    }
                    if (this.focusIndex >= this.columns)
                    {
                        this.focusIndex -= this.columns;
                    }
                    else if (!wrap)
                    {
                        // From the top row without wrap, focus jumps to the last item. firstRow
                        // becomes 0 if every row fits.
                        this.focusIndex = this.itemCount - 1;
                        if (this.visibleRows > this.totalRows)
                        {
                            this.firstRow = 0;
                        }
                        else
                        {
                            this.firstRow = this.totalRows - this.visibleRows;
                        }
                    }
                }
                break;

            case -4:
            case Canvas.KEY_NUM6: // 右移动
                if (columns > 1)
                {
                    // The bound counts every cell of the last row. With 7 items in 3 columns,
                    // focus can reach 8, where getFocusIndex gives -1.
                    if (this.focusIndex < this.totalRows * this.columns - 1)
                    {
                        this.focusIndex++;
                        // Crossing into the next row is undone and reported as -2.
                        if (wrap && this.focusIndex % columns == 0) {
                            focusIndex--;
                            fireFocusEvent(-2, 0);
                        }
                    }
                    else if (!wrap)
                    {
                        this.focusIndex = 0;
                        this.firstRow = 0;
                    }
                }
                break;
            case -2:
            case Canvas.KEY_NUM8: {
                if (this.totalRows > 1)
                {
                    // Scrolls down only while rows remain below the view and the focus row is in
                    // the lower half of it.
                    if ((totalRows - firstRow > visibleRows  && this.focusIndex/ columns - this.firstRow >= this.visibleRows / 2))
                    {
                        this.firstRow++;
                    }
                    // Moves down a row unless focus is already in the last row. There, without
                    // wrap, it returns to the first cell.
                    if (this.focusIndex < (this.totalRows - 1) * this.columns)
                    {
                        this.focusIndex += this.columns;
                    }
                    else if (!wrap)
                    {
                        this.focusIndex = 0;
                        this.firstRow = 0;
                    }
                }
            } // down
            }
        }
        System.out.println("totalLines"+totalRows);
        System.out.println("lineIndex"+firstRow);
        System.out.println("focusIndex"+focusIndex);
    }
}
