/*
 * Stand-in for the NetBeans MIDP component library's TableItem (not served by any registry):
 * a CustomItem that draws a SimpleTableModel as a grid under a row of column headers, with one
 * selected cell that the arrow keys move.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TableItem extends CustomItem {

    private static final int PAD = 2;

    private final Display display;
    private SimpleTableModel model;
    private Font valuesFont = Font.getDefaultFont();
    private Font headerFont;
    private int rows;
    private int cols;
    private int[] colX = new int[1]; // left edge of each column, plus the right edge at the end
    private int rowHeight;
    private int selRow;
    private int selCol;
    private int scrollX;
    private boolean inside; // true while the item has the focus

    public TableItem(Display display, String label) {
        super(label);
        this.display = display;
        layoutTable();
    }

    public void setValuesFont(Font font) {
        valuesFont = (font == null) ? Font.getDefaultFont() : font;
        layoutTable();
    }

    public void setModel(SimpleTableModel model) {
        if (this.model != null && this.model.item == this) {
            this.model.item = null;
        }
        this.model = model;
        if (model != null) {
            model.item = this;
        }
        tableModelChanged(model);
    }

    /** Lays the table out again after its model's values changed. */
    public void tableModelChanged(SimpleTableModel changed) {
        if (changed == model) {
            layoutTable();
        }
    }

    /** The selected row, counted from 0 below the headers; -1 when the table has no rows. */
    public int getSelectedCellRow() {
        return (rows == 0) ? -1 : selRow;
    }

    private String text(int row, int col) {
        String[] line = model.values[row];
        return (line == null || col >= line.length || line[col] == null) ? "" : line[col];
    }

    private void layoutTable() {
        headerFont = Font.getFont(valuesFont.getFace(), Font.STYLE_BOLD, valuesFont.getSize());
        rows = (model == null) ? 0 : model.values.length;
        cols = (model == null) ? 0 : model.columnNames.length;
        rowHeight = Math.max(valuesFont.getHeight(), headerFont.getHeight()) + 2 * PAD;
        colX = new int[cols + 1];
        for (int c = 0; c < cols; c++) {
            String name = model.columnNames[c];
            int width = headerFont.stringWidth(name == null ? "" : name);
            for (int r = 0; r < rows; r++) {
                width = Math.max(width, valuesFont.stringWidth(text(r, c)));
            }
            colX[c + 1] = colX[c] + width + 2 * PAD;
        }
        selRow = Math.max(0, Math.min(selRow, rows - 1));
        selCol = Math.max(0, Math.min(selCol, cols - 1));
        invalidate();
        repaint();
    }

    protected int getMinContentWidth() {
        return Math.min(colX[cols], 40);
    }

    protected int getMinContentHeight() {
        return rowHeight + 1;
    }

    protected int getPrefContentWidth(int height) {
        return colX[cols] + 1;
    }

    protected int getPrefContentHeight(int width) {
        return (rows + 1) * rowHeight + 1;
    }

    /** Scrolls sideways so that the selected column fits in the given width. */
    private void showSelectedColumn(int width) {
        if (cols == 0) {
            return;
        }
        if (colX[selCol + 1] - scrollX > width) {
            scrollX = colX[selCol + 1] - width;
        }
        if (colX[selCol] < scrollX) {
            scrollX = colX[selCol];
        }
    }

    private int color(int which, int fallback) {
        return (display == null) ? fallback : display.getColor(which);
    }

    protected void paint(Graphics g, int w, int h) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        showSelectedColumn(w);
        g.translate(-scrollX, 0);
        int bottom = (rows + 1) * rowHeight;
        for (int c = 0; c < cols; c++) {
            int x = colX[c];
            int width = colX[c + 1] - x;
            g.setColor(0xDDDDDD);
            g.fillRect(x, 0, width, rowHeight);
            g.setColor(0x000000);
            g.setFont(headerFont);
            String name = model.columnNames[c];
            g.drawString(name == null ? "" : name, x + PAD, PAD, Graphics.TOP | Graphics.LEFT);
            g.setFont(valuesFont);
            for (int r = 0; r < rows; r++) {
                int y = (r + 1) * rowHeight;
                boolean selected = inside && r == selRow && c == selCol;
                if (selected) {
                    g.setColor(color(Display.COLOR_HIGHLIGHTED_BACKGROUND, 0x0000A0));
                    g.fillRect(x, y, width, rowHeight);
                    g.setColor(color(Display.COLOR_HIGHLIGHTED_FOREGROUND, 0xFFFFFF));
                } else {
                    g.setColor(0x000000);
                }
                g.drawString(text(r, c), x + PAD, y + PAD, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(0x808080);
        for (int r = 0; r <= rows + 1; r++) {
            g.drawLine(0, r * rowHeight, colX[cols], r * rowHeight);
        }
        for (int c = 0; c <= cols; c++) {
            g.drawLine(colX[c], 0, colX[c], bottom);
        }
        g.translate(scrollX, 0);
    }

    /** Moves the selection one cell; false when the move would leave the table. */
    private boolean move(int gameAction) {
        if (gameAction == Canvas.UP && selRow > 0) {
            selRow--;
        } else if (gameAction == Canvas.DOWN && selRow < rows - 1) {
            selRow++;
        } else if (gameAction == Canvas.LEFT && selCol > 0) {
            selCol--;
        } else if (gameAction == Canvas.RIGHT && selCol < cols - 1) {
            selCol++;
        } else {
            return false;
        }
        repaint();
        return true;
    }

    protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect) {
        if (rows == 0 || cols == 0) {
            return false;
        }
        if (!inside) {
            inside = true;
            if (dir == Canvas.UP) {
                selRow = rows - 1;
            } else if (dir == Canvas.DOWN) {
                selRow = 0;
            }
            repaint();
        } else if (!move(dir) && (dir == Canvas.UP || dir == Canvas.DOWN)) {
            return false; // past the first or last row: let the form move on
        }
        showSelectedColumn(viewportWidth);
        visRect[0] = colX[selCol] - scrollX;
        visRect[1] = (selRow + 1) * rowHeight;
        visRect[2] = colX[selCol + 1] - colX[selCol];
        visRect[3] = rowHeight;
        return true;
    }

    protected void traverseOut() {
        inside = false;
        repaint();
    }

    /** Arrow keys reach keyPressed only on devices that do not traverse into items. */
    protected void keyPressed(int keyCode) {
        if ((getInteractionModes() & (TRAVERSE_HORIZONTAL | TRAVERSE_VERTICAL)) == 0) {
            inside = true;
            move(getGameAction(keyCode));
        }
    }
}
