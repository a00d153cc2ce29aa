package sse.ngts.common.plugin.view.ui.swing.table;

import java.awt.Color;

import javax.swing.DefaultRowSorter;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.TableModel;

/**
 * Stand-in for the host framework's table: a JTable with a selection-colour setter and
 * header-click sorting that can be turned off.
 */
public class EzTable extends JTable {

	private static final long serialVersionUID = 1L;

	public EzTable(TableModel model) {
		super(model);
	}

	public void setSelectionColor(Color selectionForeground, Color selectionBackground) {
		setSelectionForeground(selectionForeground);
		setSelectionBackground(selectionBackground);
	}

	/**
	 * This stand-in has no type-to-search, so there is nothing to turn on or off.
	 */
	public void setTableSearchable(boolean searchable) {
	}

	/**
	 * Whether a header click sorts the rows (on by default); filtering still works when off.
	 */
	public void setRowSorting(boolean sorting) {
		RowSorter<? extends TableModel> sorter = getRowSorter();
		if (sorter instanceof DefaultRowSorter) {
			DefaultRowSorter<?, ?> rowSorter = (DefaultRowSorter<?, ?>) sorter;
			for (int i = 0; i < getModel().getColumnCount(); i++) {
				rowSorter.setSortable(i, sorting);
			}
			if (!sorting) {
				rowSorter.setSortKeys(null);
			}
		}
	}
}
