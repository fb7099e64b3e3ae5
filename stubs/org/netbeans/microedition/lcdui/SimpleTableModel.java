/*
 * Stand-in for the NetBeans MIDP component library's SimpleTableModel (not served by any
 * registry): a fixed table of values[row][column] with column names, shown by a TableItem.
 */
package org.netbeans.microedition.lcdui;

public class SimpleTableModel {

    final String[][] values;
    final String[] columnNames;
    /** The TableItem showing this model, set by TableItem.setModel. */
    TableItem item;

    public SimpleTableModel(String[][] values, String[] columnNames) {
        this.values = (values == null) ? new String[0][] : values;
        this.columnNames = (columnNames == null) ? new String[0] : columnNames;
    }

    /** Tells the TableItem showing this model to lay itself out again. */
    public void fireTableModelChanged() {
        if (item != null) {
            item.tableModelChanged(this);
        }
    }

    /** The value in the given column and row (note: column first). */
    public Object getValue(int col, int row) {
        return values[row][col];
    }
}
