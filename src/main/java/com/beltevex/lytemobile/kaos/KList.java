/*
 * Draws a paged list with one icon per row on a MIDP canvas and moves a selection through it with
 * keys or touch. On first paint, a header image is rendered once from the superclass paint, an
 * optional header image and optional scroller text, and the number of rows that fit is computed.
 * Each paint then draws rows from the current page's first row, records every row's vertical span
 * in touchY, and sets the hit boxes for the up and down arrows. Pages are PageView objects kept in
 * a Vector, and pagePtr holds the 1-based position of the current page. Key and pointer handlers
 * step through stored pages or append a new one, and the touch handlers rely on spans recorded by
 * the latest paint.
 */
package com.beltevex.lytemobile.kaos;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KList extends AbstractWidget {

    /**
     * The default icon for row r is widgetIcons[widgetTypes[r-1]], so each widgetTypes entry must
     * be a valid index into this array.
     */
    public static String[] widgetIcons = {"browsewidget.png", "addwidget.png",
        "synctablewidget.png", "chartwidget.png", "calendarwidget.png",
        "groupedcolumn.png", "templatemanager.png", "complexwidget.png"};
    /**
     * Selection is 1-based; getSelectedIndex and getSelectedObject subtract one.
     */
    int selectedRow = 1;
    int maxRows = 3;
    private static Image menuhighlight;
    /**
     * Upper bound on rows per page, applied in init after the height-based estimate.
     */
    private static int MAXROWSPERSCREEN = 8;
    int pagePtr = 0;
    PageView currentPage = null;
    private Vector pages = new Vector();
    protected String listOptions[] = {"Option 1", "Option 2", "Option 3",
        "Option 4", "Option 5", "Option 6", "Option 7", "Option 8", "Option 9",
        "Option 10"};
    /**
     * Holds one icon type per entry of listOptions, indexed the same way.
     */
    protected byte widgetTypes[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    protected int scrollerStart = 0;
    protected String scrollerText;
    protected boolean separator = true;
    protected Image listHeader = null;
    protected Image customIconList[] = null;
    protected boolean customIcons = false;
    protected boolean multiline = false;
    private Image cachedHeader;
    private int halfil;
    private int cachedHeaderHeight;
    /**
     * Vertical gap added per row; half of it pads above the first row and positions the separator
     * line.
     */
    private int STDFILLER = 14;
    private static boolean firstRun = true;
    /**
     * Static, so every KList shares it, and init overwrites it with the tallest of the first icon
     * and the highlight image.
     */
    private static int MAXICONHEIGHT = 32;
    /**
     * For each painted slot, [0] is the row's top y and [1] its bottom y; a top of 0 marks an
     * unused slot for pointerPressed.
     */
    private int touchY[][];
    protected boolean validClickSelection = false;
    AbstractWidget helpLauncher = null;

    public KList(String title, Display display) {
        super(title, display);
    }

    public KList(String title, Display display, String scrollerText) {
        super(title, display);
        this.scrollerText = scrollerText;
    }
    protected static Image downarrow = null,  uparrow = null,  leftindic = null;
    static {
        // Runs once per class load; the highlight image is optional, while any failure loading the
        // arrows is only printed.
        try {
            InputStream is = AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/KList_Highlight.png");
            if(is != null){
                menuhighlight = Image.createImage(is);
            }

            downarrow = Image.createImage(AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/downarrow.png"));
            uparrow = Image.createImage(AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/uparrow.png"));
            leftindic = Image.createImage(AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/leftarrow.png"));
        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }

    /**
     * Computes rows per page from the clip height left below the header, with one row taking
     * MAXICONHEIGHT plus STDFILLER pixels.
     */
    private void init(Graphics g) {
        if (customIcons) {
            if (customIconList != null) {
                MAXICONHEIGHT = customIconList[0].getHeight();
            }
        } else {
            try {
                MAXICONHEIGHT = Image.createImage(
                        AbstractWidget.class.getResourceAsStream(
                        "/com/beltevex/lytemobile/kaos/icons/" + widgetIcons[widgetTypes[0]])).getHeight();
            } catch (Exception e) {
            }
        }

        if(menuhighlight != null && menuhighlight.getHeight() > MAXICONHEIGHT){
                MAXICONHEIGHT = menuhighlight.getHeight();
        }
        // For example, with clip height 320, header y 60, icon 32 and filler 14, (320-60)/46 gives
        // 5 rows; the loop below then removes rows while marginY would overflow.
        maxRows = (g.getClipHeight() - y) / (MAXICONHEIGHT + STDFILLER);

        if (maxRows > MAXROWSPERSCREEN) {
            maxRows = MAXROWSPERSCREEN;
        }

        while (maxRows * (MAXICONHEIGHT + STDFILLER) + marginY > (g.getClipHeight() - y)) {
            maxRows--;
        }

        // Nav boxes store left, top, right and bottom, which the pointer handlers compare against.
        touchY = new int[maxRows][2];
        upNav = new int[4];
        downNav = new int[4];

    }

    /**
     * Renders everything above the rows into an off-screen image and leaves y at the header's
     * bottom edge.
     */
    private void createCachedHeader(int width, int height) {
        cachedHeader = Image.createImage(width, height);
        Graphics g = cachedHeader.getGraphics();

        maxX = g.getClipWidth();
        x = marginX;
        y = marginY;

        g.setColor(Theme.foreground);
        super.paint(g);

        if (listHeader != null) {
            g.drawImage(listHeader, 0, y, 0);
            y += listHeader.getHeight();
        }

        // The scroller text column starts 100 px in on screens wider than 200 px, otherwise 50 px.
        if (maxX > 200) {
            scrollerStart = 100;
        } else {
            scrollerStart = 50;
        }

        halfil = STDFILLER / 2;

        //scroller
        if (scrollerText != null) {
            //draw scrollertext
            x = scrollerStart;

            Font origFont = g.getFont();
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

            // Passes 1 instead of 2 to printParagraph once the header already fills more than a
            // fifth of the clip height.
            if (y > (g.getClipHeight() / 5)) {
                printParagraph(scrollerText, g, maxX - marginX - x, 1);
            } else {
                printParagraph(scrollerText, g, maxX - marginX - x, 2);
            }
            x = marginX;
            g.setFont(origFont);

            if (firstRun) {
                maxRows--;
            }
        }

        // Saved before init so that init and paint measure rows from below the header.
        cachedHeaderHeight = y;
        init(g);
    }

    public void paint(Graphics g) {
        if (!readyToRender) {
            return;
        }

        // The header is built only while cachedHeader is null, so later header or scroller changes
        // are not redrawn by this code.
        if (cachedHeader == null) {
            createCachedHeader(g.getClipWidth(), g.getClipHeight());
        }

        // Clears old spans so that a shorter page cannot match clicks on rows it no longer shows.
        for (int i = 0; i < maxRows; i++) {
            touchY[i][0] = 0;
            touchY[i][1] = 0;
        }

        g.drawImage(cachedHeader, 0, 0, 0);

        y = cachedHeaderHeight;
        x = marginX;

        int i = 1;

        // The first paint creates a page starting at row 1; later paints resume at the current
        // page's first row.
        if (currentPage == null) {
            newPage(i);
        }
        else
            i = currentPage.getFirstRow();

        int rowCount = 0;

        y += halfil;
        if (listOptions == null || listOptions.length < 1) {
            return;
        }
        // An up arrow appears only when the page starts after row 1, and its hit box is stored for
        // touch.
        if (i>1) {
            //paint up arrow
            int origx = x;
            int origy = y;

            x = maxX - marginX - uparrow.getWidth() - iconPad;
            y -= halfil;
            upNavEnabled = true;

            upNav[0] = x + iconPad;
            upNav[1] = y;
            upNav[2] = x + iconPad + uparrow.getWidth();
            upNav[3] = y + uparrow.getHeight();

            printString("", g, uparrow, Theme.foreground);
            x = origx;
            y = origy;
        } else {
            upNavEnabled = false;
        }

        boolean outofbounds = false;


        // Stops at the end of the options, when the page is full, or when a row reaches the bottom
        // margin.
        for (; i <= listOptions.length && rowCount < maxRows && !outofbounds; i++) {
            int starty = y;
            touchY[rowCount][0] = starty;

            //draw the highlight behind the selected row
            if (i == selectedRow) {
                // Clips the highlight to the row width, then restores a full-width clip from the
                // origin.
                int origClipHeight = g.getClipHeight();

                if (menuhighlight != null) {
                    g.setClip(x, y, maxX - marginX - x, menuhighlight.getHeight());
                    g.drawImage(menuhighlight, x, y, 0);
                    g.setClip(0, 0, maxX, origClipHeight);
                }
            }

            int color = Theme.foreground;
            Image icon = null;

            int yindent = 0;

            try {
                if (customIcons && customIconList != null) {
                    // Custom icons cycle: with 3 icons, row 5 uses index (5-1)%3 = 1.
                    icon = customIconList[(i - 1) % customIconList.length];
                } else {

                    // Default icons are reloaded from resources for every row on every paint.
                    icon = Image.createImage(AbstractWidget.class.getResourceAsStream("/com/beltevex/lytemobile/kaos/icons/" + widgetIcons[widgetTypes[i - 1]]));
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                noIcons = true;
            }

            // Centres a shorter icon vertically: a 24 px icon with MAXICONHEIGHT 32 is shifted
            // down 4 px.
            if (icon != null) {
                if (icon.getHeight() < MAXICONHEIGHT) {
                    yindent = (MAXICONHEIGHT - icon.getHeight()) / 2;
                }

                y += yindent;
            }

            //traverse newlines
            String txtChunk = listOptions[i - 1];
            boolean firstline = true;

            do {
                String printable=null;

                // Splits at the first newline; a newline at position 0 does not split, and trim
                // removes it instead.
                if (txtChunk.indexOf('\n') > 0) {
                    printable = txtChunk.substring(0, txtChunk.indexOf('\n'));
                    txtChunk = txtChunk.substring(txtChunk.indexOf('\n') + 1);
                } else {
                    printable = txtChunk;
                    txtChunk = null;
                }

                printable = printable.trim();
                // The first line is printed beside the icon; continuation lines go through
                // printParagraph, indented past the icon.
                if (firstline) {
                    firstline = false;
                    printString(printable, g, icon, color);
                    if (txtChunk != null) {
                        newLine(g);
                    }
                    if(txtChunk==null)
                        y += yindent;
                } else {
                    printParagraph(printable, g, maxX - (x + padX), 2);
                }

                if (txtChunk != null) {
                    x = marginX + icon.getWidth() + padX;
                }
            } while (txtChunk != null);

            // Closes this row's touch span; reaching the bottom margin prevents further rows on
            // this page.
            touchY[rowCount][1] = y;
            if (y >= g.getClipHeight() - marginY) {
                outofbounds = true;
            }


            // Two-tone separator; the filler spacing is added only when separators are on.
            if (separator) {
                g.setColor(200, 200, 200);
                g.drawLine(marginX, y + halfil, maxX - marginX, y + halfil);
                g.setColor(245, 245, 245);
                g.drawLine(marginX, y + halfil + 1, maxX - marginX, y + halfil + 1);
                y += STDFILLER;
            }

            rowCount++;
            if (rowCount >= maxRows) {
                break;
            }

            x = marginX;
        }

        // A left indicator is drawn at mid-height whenever there is a previous widget, and its hit
        // box is recorded.
        if(previousWidget != null){
            //draw the left indicator
            x = 0;
            int origy = y;
            y = g.getClipHeight()/2;
            g.drawImage(leftindic, x,y, 0);
            if(leftNav==null)
                leftNav = new int[4];
            leftNav[0] = x;
            leftNav[1] = y;
            leftNav[2] = x + leftindic.getWidth();
            leftNav[3] = y + leftindic.getHeight();
            y = origy;
        }

        // After an out-of-bounds stop, the loop has already advanced i past the last painted row,
        // so it is stepped back.
        if (outofbounds && i > 0) {
            i--;
        }

        // With 3 options and 5 rows per page the loop ends at i=4, so the last row is recorded as
        // 3.
        if (rowCount >= maxRows) {
            currentPage.setLastRow(i);
        } else {
            currentPage.setLastRow(i > 1 ? i-1 : 1);
        }
        // A down arrow, anchored to the bottom margin, is shown only when options remain beyond
        // this page.
        if (currentPage.getLastRow() < listOptions.length) {
            int origx = x;
            int origy = y;

            x = maxX - marginX - downarrow.getWidth() - iconPad;
            y = g.getClipHeight() - marginY - downarrow.getHeight();
            downNavEnabled = true;

            downNav[0] = x + iconPad;
            downNav[1] = y;
            downNav[2] = x + iconPad + downarrow.getWidth();
            downNav[3] = y + downarrow.getHeight();

            printString("", g, downarrow, Theme.foreground);
            y = origy;
            x = origx;
        } else {
            downNavEnabled = false;
        }

    }

    /**
     * Appends the page and sets pagePtr to the new size, which makes pagePtr the 1-based position
     * of the current page.
     */
    private void newPage(int firstRow) {
        currentPage = new PageView(firstRow);
        pages.addElement(currentPage);
        pagePtr = pages.size();
    }

    public void keyPressed(int keyCode) {
        if (listOptions == null || listOptions.length < 1) {
            return;
        }


        int gameAction = getGameAction(keyCode);
        if (gameAction == Canvas.UP) {
            if (selectedRow > 1) {
                selectedRow--;

                if (selectedRow < currentPage.getFirstRow()) {
                    // Steps back one page, clamped at index 0: pagePtr 3 becomes 2 and selects
                    // element 1, while pagePtr 2 becomes 1 and selects element 0.
                    currentPage = (PageView) pages.elementAt(--pagePtr > 1 ? pagePtr-1 : 0);
                }
            }
        } else if (gameAction == Canvas.DOWN) {
            if (selectedRow < listOptions.length) {
                selectedRow++;
                if (selectedRow > currentPage.getLastRow()) {
                    // Moving past the last row creates a page starting at the new selection if
                    // this is the newest page; otherwise it moves to the next stored page.
                    if (pagePtr == pages.size()) {
                        newPage(selectedRow);
                    } else {
                        currentPage = (PageView) pages.elementAt(++pagePtr-1);
                    }
                }
            }
        }

        // Repaints even when the selection did not change.
        repaint();
    }

    /**
     * A press on an arrow only arms validScroll; the page changes in pointerReleased if the
     * release lands inside the same arrow.
     */
    public void pointerPressed(int x, int y) {
        validClickSelection = false;
        validScroll = false;

        int i = 0;
        if (downNavEnabled && x > downNav[0] && y > downNav[1] && x < downNav[2] && y < downNav[3]) {
            validScroll = true;
            return;
        }

        if (upNavEnabled && x > upNav[0] && y > upNav[1] && x < upNav[2] && y < upNav[3]) {
            validScroll = true;
            return;
        }

        // Scans painted slots until the first unused one; the strict comparisons mean a tap
        // exactly on a row border selects nothing.
        while (i < maxRows && touchY[i][0] != 0) {
            if (y > touchY[i][0] && y < touchY[i][1]) {
                validClickSelection = true;
                break;
            }
            i++;
        }

        if (validClickSelection) {
            //select the touched row
            int newSelection = currentPage.getFirstRow() + i;
            if (selectedRow != newSelection) {
                selectedRow = newSelection;
                repaint();
            }
        }
    }

    public void pointerReleased(int x, int y) {
        if (validScroll) {
            if (downNavEnabled && x > downNav[0] && y > downNav[1] && x < downNav[2] && y < downNav[3]) {
                //go to next page;
                selectedRow = currentPage.getLastRow() + 1;

                if (pagePtr == pages.size()) {
                    newPage(selectedRow);
                } else {
                    currentPage = (PageView) pages.elementAt(++pagePtr-1);
                }

                repaint();
                return;
            }

            if (upNavEnabled && x > upNav[0] && y > upNav[1] && x < upNav[2] && y < upNav[3]) {
                //go to previous page
                selectedRow = currentPage.getFirstRow() - 1;
                currentPage = (PageView) pages.elementAt(--pagePtr > 1 ? pagePtr-1 : 0);
                repaint();
                return;
            }

        }
    }

    public int getSelectedIndex() {
        return selectedRow - 1;
    }

    public Object getSelectedObject() {
        return listOptions[selectedRow - 1];
    }

    public void setListHeader(Image listHeader) {
        this.listHeader = listHeader;
    }

    public void setCustomIcons(Image[] icons) {
        customIconList = icons;
    }

    public void setHelpLauncher(AbstractWidget helpLauncher){
        this.helpLauncher = helpLauncher;
    }
}
