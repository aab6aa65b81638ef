/*
 * Lays out a list of strings as a grid with an optional wrapped title, draws it inside a framed
 * panel, and moves a cursor through it in response to keys and pointer taps. Items are stored
 * row-major, so the index is row * columns + column, and scrollOffset is the first row on screen.
 * A static field records the single focused menu; only that one draws the cursor highlight, and
 * constructing a menu takes focus. A scrollbar is shown when there are more rows than visibleRows.
 * Selections are passed to GameController.instance.listItemSelected with the cursor index.
 */
import javax.microedition.lcdui.Graphics;


public final class ListMenu
{


    /**
     * May be null; the constructor treats null as an empty list.
     */
    public String[] items;
    /**
     * Top-left corner of the cell grid; any title lines are drawn inside the grid area and push
     * the cells down.
     */
    public int originX;
    public int originY;
    public int visibleRows;
    public int columns;
    public int cellWidth;
    public int rowHeight;
    /**
     * Row-major item index; the constructor sets it to 0.
     */
    int cursor = -1;
    /**
     * Index of the first visible row, kept between 0 and maxScroll by the scroll handling.
     */
    int scrollOffset;
    /**
     * 总行数
     */
    private int rowCount;


    public boolean enabled = true;


    public boolean showFrame = true;


    private String[] title = null;
    private int itemCount;


    /**
     * Shared by every menu; only the menu stored here draws its cursor highlight.
     */
    private static ListMenu focused;


    /**
     * A value of 1 centres each item's text across the full row width.
     */
    public byte style;


    private boolean initialized;


    /**
     * The constructor sets this to false, so focus only recentres the menu when a caller sets it
     * back to true.
     */
    boolean centered = true;
    boolean noHighlight;


    /**
     * In the zero-column branches of keyPressed, left and right move the cursor only while this is
     * 0; those branches then set it to -3 or 3.
     */
    private int repeatState;
    private boolean unusedFlag;


    /**
     * Starts at -2; an action key fires a selection only when the cursor differs from this value.
     */
    private byte lastCursor;

    public boolean hasScrollbar;

    /**
     * 最大滚动行
     */
    private int maxScroll;

    /**
     * The cellWidth argument replaces the default of 35. cols must be nonzero, because rowCount
     * divides by it.
     */
    public ListMenu(String titleText, String[] items, int x, int y, int rowsOnScreen, int cols, int cellWidth)
    {

        // Per-instance state is set here before the layout values are computed.
        repeatState = 0;
        unusedFlag = false;
        lastCursor = -2;
        this.lastSelected = 0;
        this.hitCell = false;
        this.items = items;

        int listLen;
        if (this.items == null)
        {
            listLen = 0;
        } else
        {
            listLen = this.items.length;
        }
        // This subtracts visible rows from the row count. For example, 10 items in one column and
        // 4 rows give 6; the value is negative when everything fits.
        this.maxScroll = (listLen + cols - 1) / cols - rowsOnScreen;
        this.centered = false;
        this.hasScrollbar = false;
        // A scrollbar is drawn when rows are left to scroll to.
        if (this.maxScroll > 0)
        {
            this.hasScrollbar = true;
        } else
        {
            this.hasScrollbar = false;
        }
        this.originX = x;
        this.originY = y;
        this.visibleRows = rowsOnScreen;
        this.columns = cols;


        this.cellWidth = 35;


        // Fixed row height in px, used for drawing, hit testing and vertical centring.
        this.rowHeight = 23;


        this.itemCount = listLen;


        // rowCount is rounded up. For example, 10 items in 3 columns give 3, then 4
        // below.
        this.rowCount = listLen / this.columns;


        if (this.rowCount * this.columns < listLen)
        {

            this.rowCount++;
        }
        // Must be set before the title is wrapped, because computeWidth reads cellWidth.
        this.cellWidth = cellWidth;

        if (titleText != null)
        {
            // Wraps the title to the panel width minus 20; for example, a cell width of 35 with 3
            // columns gives 113 and a wrap width of 93.
            this.title = GameCanvas.wrapText(titleText, computeWidth() - 20);
        }
        this.scrollOffset = 0;

        this.cursor = 0;

        // Makes this the focused menu and sets initialized, which draw needs before it paints
        // anything.
        this.focus();
    }

    public final void centerHorizontally()
    {
        // For example, a 240 px screen and a menu width of 113 give originX 63.
        this.originX = (GameCanvas.screenWidth - this.computeWidth()) / 2;
    }

    public final void centerVertically()
    {
        int totalHeight = GameCanvas.screenHeight;
        int titleHeight = 0;
        if (this.title != null)
        {
            titleHeight += 14 * this.title.length;
        }
        // Centres the rows plus title and 16 px of padding; for example, a 320 px screen with 4
        // rows and no title gives (320 - 108) / 2 = 106.
        this.originY = (totalHeight - (this.rowHeight * this.visibleRows + titleHeight + 16)) / 2;
    }

    public final int computeWidth()
    {
        // Cell grid width plus 8 px of frame padding.
        return this.cellWidth * this.columns + 8;
    }

    private void fireSelect(int end, int index)
    {
        // Passes this menu and the index to the game controller; the end argument is not read.
        GameController.instance.listItemSelected(this, index);
    }


    public final void focus()
    {


        focused = this;

        if (this.centered)
        {
            this.centerHorizontally();
        }
        this.initialized = true;
    }

    public final boolean isFocused()
    {
        if (focused == this)
        {
            return true;
        }
        return false;
    }

    public final void draw(Graphics graphics)
    {
        try
        {
            // Draws nothing until focus has run at least once.
            if (!this.initialized)
            {
                return;
            }
            int titleHeight = 0;
            if (this.title == null)
            {
                titleHeight = 0;
            } else
            {
                // Each title line takes 18 px plus 2 px of padding; for example, two lines give
                // 38.
                titleHeight += this.title.length * 18 + 2;
            }


            if (this.showFrame)
            {
                //边框绘制
                int actualRows = 8;
                // The frame is 2 px shorter when there are no rows, no columns or no items.
                if (this.visibleRows == 0 || this.columns == 0 || this.items == null)
                {
                    actualRows = 6;
                }
                try
                {
                    // The background is tiled first and then the panel is drawn. A second panel
                    // call with the last argument true comes after the items, so that call is
                    // painted over them.
                    GameCanvas.tileImage(graphics, null, this.originX - 1, this.originY - 1, this.cellWidth * this.columns + 10, this.rowHeight * this.visibleRows + actualRows + titleHeight + 4);
                    GameCanvas.drawPanel(graphics, null, this.originX - 2, this.originY - 2, this.cellWidth * this.columns + 12, this.rowHeight * this.visibleRows + actualRows + titleHeight + 6, false);
                } catch (Exception local)
                {
                    // A failure while drawing the frame is logged, and the title and items are
                    // still drawn.
                    System.out.println("list" + local);
                }
            }

            if (this.title != null)
            {
                for (int i = 0; i < this.title.length; i++)
                {
                    graphics.setColor(GameCanvas.colorBlack);
                    graphics.drawString(this.title[i], this.originX + 7, this.originY + i * 18 + 4, Graphics.TOP | Graphics.LEFT);
                }
            }
            /**
             * 绘制各项
             */
            // Cells are indexed row-major. For example, row 2, column 1 with 3 columns is index 7.
            for (int i = this.scrollOffset; i < this.scrollOffset + this.visibleRows; i++)
            {
                for (int j = 0; j < this.columns; j++)
                {
                    int cellX = this.originX + this.cellWidth * j;
                    int cellY = this.originY + this.rowHeight * (i - this.scrollOffset);

                    int idx = i * this.columns + j;
                    if (this.items == null)
                    {
                        continue;
                    }
                    int offsetX = 0;
                    graphics.setColor(0x4c3818);

                    // The highlight bar spans the whole row width, so with several columns the row
                    // that holds the cursor is marked, and only while this menu is enabled and
                    // focused.
                    if (!this.noHighlight && this.enabled && this.cursor == idx && focused == this)
                    {
                        GameCanvas.drawPanel(graphics, GameCanvas.frameImages, this.originX + 3, cellY + titleHeight + 3, this.cellWidth * this.columns + 2, 24, false);
                    }


                    // For example, a 105 px row and a 45 px string give an offset of (105 - 45) /
                    // 2 - 5 = 25.
                    if (this.style == 1 && idx < this.items.length)
                    {
                        // 居中显示
                        offsetX = (this.cellWidth * this.columns - GameCanvas.getStringWidth(this.items[idx], GameCanvas.smallFont)) / 2 - 5;
                    }
                    if (!this.noHighlight && this.cursor == idx && this.lastCursor != idx)
                    {
                        //光标色
                        graphics.setColor(0x4c3818);
                    } else
                    {
                        //文字颜色
                        graphics.setColor(GameCanvas.colorLight);
                        graphics.setFont(GameCanvas.smallFont);
                    }
                    // Cells past the end of a partly filled last row, and null entries, are left
                    // blank.
                    if (idx < this.items.length && this.items[idx] != null)
                    {
                        graphics.setColor(GameCanvas.colorBlack);
                        graphics.drawString(this.items[idx], cellX + 10 + offsetX, cellY + titleHeight + 5, Graphics.TOP | Graphics.LEFT);
                        graphics.setFont(GameCanvas.smallFont);
                    }
                }
            }
            if (this.showFrame)
            {
                //边框绘制
                int offsetRows = 8;
                if (this.visibleRows == 0 || this.columns == 0 || this.items == null)
                {
                    offsetRows = 6;
                }
                GameCanvas.drawPanel(graphics, null,
                        this.originX - 2, this.originY - 2, this.cellWidth * this.columns + 12, this.rowHeight * this.visibleRows + offsetRows + titleHeight + 6, true);
            }


            if (this.hasScrollbar)
            {
                /**
                 * 绘制滚动条
                 */
                graphics.drawImage(GameCanvas.scrollArrows[0], this.originX + this.cellWidth * this.columns - 2, this.originY + 4, 0);
                graphics.drawImage(GameCanvas.scrollArrows[1], this.originX - 2 + this.cellWidth * this.columns, this.originY + this.rowHeight * this.visibleRows + titleHeight, 0);
                // Track height between the arrows, which also grows with the title height.
                int barHeight = this.rowHeight * this.visibleRows - 4 + titleHeight - GameCanvas.scrollArrows[0].getHeight();
                graphics.setColor(0x602108);
                graphics.fillRect(this.originX + this.cellWidth * this.columns - 2, this.originY + 3 + GameCanvas.scrollArrows[0].getHeight(), GameCanvas.scrollArrows[0].getWidth(), barHeight);
                graphics.setColor(0xe8d478);
                graphics.drawRect(this.originX + this.cellWidth * this.columns - 2, this.originY + 3 + GameCanvas.scrollArrows[0].getHeight(), GameCanvas.scrollArrows[0].getWidth(), barHeight);

                // Clips the thumb to the inside of the track; the full-screen clip is restored
                // straight after.
                graphics.setClip(this.originX + this.cellWidth * this.columns - 2, this.originY + 5 + GameCanvas.scrollArrows[0].getHeight(), GameCanvas.scrollArrows[0].getWidth(), barHeight - 3);
                // The thumb starts at scrollOffset * barHeight / rowCount and its length shrinks
                // by maxScroll * barHeight / rowCount. For example, barHeight 80, 10 rows,
                // maxScroll 6 and offset 2 give a 32 px thumb at 16.
                graphics.fillRect(this.originX + this.cellWidth * this.columns, this.originY + 4 + GameCanvas.scrollArrows[0].getHeight() + this.scrollOffset * barHeight / this.rowCount, GameCanvas.scrollArrows[0].getWidth() - 3, barHeight - this.maxScroll * barHeight / this.rowCount);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }


            // Restores the full-screen clip so later drawing is not limited to the scrollbar.
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            return;
        } catch (Exception local)
        {
            // Any exception during drawing is logged and the frame is left partly drawn.
            System.out.println("list" + local);
        }
    }

    public final int getCursor()
    {
        // Returns -1 for an empty list or a cursor past the end; a negative cursor is not
        // filtered.
        if (this.itemCount > 0 && this.cursor < this.itemCount)
        {
            return this.cursor;
        }
        return -1;
    }

    public final void pointerPressed(int x, int y)
    {
        if (!this.enabled)
        {
            return;
        }
        int titleHeight = 0;
        if (this.title == null)
        {
            titleHeight = 0;
        } else
        {
            titleHeight += this.title.length * 18 + 2;
        }
        // Track height used to place the scroll zones above and below the thumb.
        int barHeight = this.rowHeight * this.visibleRows - 8 + titleHeight - GameCanvas.scrollArrows[0].getHeight();

        // 点在滚动条上
        if (this.hasScrollbar && x >= this.originX + this.cellWidth * this.columns && x <= this.originX + this.cellWidth * this.columns + GameCanvas.scrollArrows[0].getWidth())
        {
            System.out.println("maxline=" + this.maxScroll);
            if (y > this.originY + 5 + GameCanvas.scrollArrows[0].getHeight() && y < this.originY + 5 + GameCanvas.scrollArrows[0].getHeight() + this.scrollOffset * barHeight / this.rowCount)
            {
                if (this.scrollOffset > 0)
                {
                    this.scrollOffset--;
                }
                return;
            }
            if (y > this.originY + 5 + GameCanvas.scrollArrows[0].getHeight() + barHeight + (this.scrollOffset - this.maxScroll) * barHeight / this.rowCount && y < this.originY + 5 + GameCanvas.scrollArrows[0].getHeight() + barHeight)
            {
                if (this.scrollOffset < this.maxScroll)
                {
                    this.scrollOffset++;
                }
            }
            return;
        }

        // cellAt sets hitCell, and any tap that lands on no cell becomes -1 here.
        int cell = cellAt(x, y);
        if (!this.hitCell)
        {
            cell = -1;
        }

        if (cell != -1)
        {
            this.cursor = cell;
        }
        // 再次点击同一项时触发选择
        if (cell != -1 && (getCursor() >= 0 || getCursor() < this.itemCount))
        {

            if (this.lastSelected == getCursor())
            {
                fireSelect(0, getCursor());
            }
        }
        if (cell != -1)
        {
            this.lastSelected = cell;
        }
    }

    private int lastSelected;

    private int cellAt(int x, int y)
    {
        int titleHeight = 0;
        if (this.title == null)
        {
            titleHeight = 0;
        } else
        {
            titleHeight += this.title.length * 18 + 2;
        }
        int res = -1;
        this.hitCell = false;
        for (int i = this.scrollOffset; i < this.scrollOffset + this.visibleRows; i++)
        {
            for (int j = 0; j < this.columns; j++)
            {
                int cellX = this.originX + this.cellWidth * j;
                int cellY = this.originY + this.rowHeight * (i - this.scrollOffset);

                int hitX = cellX + 6;
                int hitY = cellY + titleHeight + 7;
                // The index test is the same as idx < itemCount. The hit area is inset 6 px from
                // the cell's left edge and 7 px plus the title height from its top, with edges
                // excluded.
                if (x > hitX && y > hitY && x < hitX + this.cellWidth - 1 && y < hitY + this.rowHeight && i * this.columns + j - 1 < this.itemCount - 1)
                {
                    res = i * this.columns + j;
                    this.hitCell = true;
                }
            }
        }

        return res;
    }

    private boolean hitCell;


    public final void keyPressed(int key)
    {
        if (!this.enabled)
        {
            return;
        }

        // getCursor can be -1 for an empty list, and the action key then fires with -1.
        int t = getCursor();
        if (GameCanvas.isActionKey(key))
        {
            if (t >= 0 || t < this.itemCount)
            {
                if (t != this.lastCursor)
                {
                    this.fireSelect(0, t);
                }
            }
        }
        switch (key)
        {
            default:
                break;


            case 1:    // 向上
            case 50:
                if (this.rowCount > 1)
                {
                    // Scrolls up once the cursor is on the top visible row.
                    if (this.scrollOffset > 0 && this.cursor / this.columns - this.scrollOffset <= 0)
                    {
                        this.scrollOffset--;
                    }
                    if (this.cursor >= this.columns)
                    {
                        this.cursor -= this.columns;
                    } else
                    {
                        // 从首行向上时跳到末行同列
                        int posInRow = this.cursor % this.columns;
                        int lastRowPos = (this.itemCount - 1) % this.columns;
                        if (posInRow >= lastRowPos)
                        {
                            this.cursor = this.itemCount - 1;
                        } else
                        {
                            this.cursor = (this.itemCount - 1) + posInRow - lastRowPos;
                        }
                        // Scrolls so that the last rows are on screen after the wrap.
                        if (this.visibleRows > this.rowCount)
                        {
                            this.scrollOffset = 0;
                        } else
                        {
                            this.scrollOffset = this.rowCount - this.visibleRows;
                        }
                    }
                }
                break;

            case 2:    // 向下
            case 56:
                if (this.rowCount > 1)
                {
                    // Scrolls down when the cursor is on the bottom visible row and rows remain
                    // below.
                    if (this.rowCount - this.scrollOffset > this.visibleRows && this.cursor / this.columns - this.scrollOffset >= this.visibleRows - 1)
                    {
                        this.scrollOffset++;
                    }

                    this.cursor += this.columns;
                    // Passing the last item wraps to the same column of the first row; for
                    // example, with 8 items in 3 columns, cursor 5 becomes 8 and then 2, and
                    // scrolling returns to the top.
                    if (this.cursor > this.itemCount - 1)
                    {
                        this.scrollOffset = 0;
                        this.cursor %= this.columns;
                    }
                }
                break;
            case 3:    // 向左
            case 52:
                if (this.columns > 0)
                {
                    // Moving left from a column-0 cell lands on the previous row's last column,
                    // and the view scrolls up when that row is in the upper half of the view.
                    // Moving left from item 0 wraps to the last item and scrolls to the end.
                    if (this.cursor >= 1)
                    {
                        this.cursor--;
                        if (this.cursor % this.columns == this.columns - 1 && this.rowCount > this.visibleRows && this.cursor / this.columns - this.scrollOffset <= this.visibleRows / 2 && this.scrollOffset > 0)
                        {
                            this.scrollOffset--;
                        }
                    } else
                    {
                        this.cursor = this.itemCount - 1;
                        if (this.rowCount > this.visibleRows)
                        {
                            this.scrollOffset = this.rowCount - this.visibleRows;
                        } else
                        {
                            this.scrollOffset = 0;
                        }
                    }
                } else if (this.repeatState == 0)
                {
                    // With no columns, the cursor cycles from 0 to 4 instead.
                    this.cursor--;
                    if (this.cursor < 0)
                    {
                        this.cursor = 4;
                    }
                    this.repeatState = -3;
                }

                break;

            case 4:    // 向右
            case 54:
                if (this.columns > 0)
                {
                    // Moving right scrolls down once the cursor's row reaches the middle of the
                    // view and rows remain below; from the last item the cursor wraps to 0 and the
                    // view returns to the top.
                    if (this.cursor < this.itemCount - 1)
                    {
                        this.cursor++;
                        if (this.rowCount - this.scrollOffset > this.visibleRows && this.cursor / this.columns - this.scrollOffset >= this.visibleRows / 2)
                        {
                            this.scrollOffset++;
                        }
                    } else
                    {
                        this.cursor = 0;
                        this.scrollOffset = 0;
                    }


                } else
                {
                    if (this.repeatState == 0)
                    {

                        // In the zero-column case the cursor cycles through 0 to 4, wrapping from
                        // 4 back to 0.
                        this.cursor++;
                        if (this.cursor > 4)
                        {
                            this.cursor = 0;
                        }
                        this.repeatState = 3;
                    }
                }
                break;
        }
    }
}
