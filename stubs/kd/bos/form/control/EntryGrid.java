// Stand-in of the host platform: an entry's grid, its selected rows and its focused row.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];
    private int focusRow = -1;

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public void selectRows(int row) {
        selectRows(row, true);
    }

    public void selectRows(int row, boolean clearOthers) {
        selectRows(row < 0 ? new int[0] : new int[] {row}, row);
    }

    public void selectRows(int[] rows, int focusRow) {
        this.selectRows = rows;
        this.focusRow = focusRow;
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    public int getEntryFocusRow() {
        return focusRow;
    }
}
