package sse.ngts.common.plugin.view.ui.swing.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Stand-in for the host framework's model table model: one row per model object, made by
 * {@link #convertModelToRow}; a row holds one cell per column followed by the model itself.
 * Changes are made on the event thread by {@link AbstractModelTablePanel}.
 */
public abstract class ModelTableModel<T> extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final List<T> models = new ArrayList<T>();
	private final List<List<Object>> rows = new ArrayList<List<Object>>();
	private final List<String> columnNames;
	private final List<String> columnCodes;

	public ModelTableModel(List<T> models, List<String> columnNames, List<String> columnCodes) {
		this.columnNames = new ArrayList<String>(columnNames);
		this.columnCodes = new ArrayList<String>(columnCodes);
		if (models != null) {
			for (T model : models) {
				add(this.models.size(), model);
			}
		}
	}

	/**
	 * The cells of a model's row, one per column code, followed by the model; null for null.
	 */
	public abstract List<Object> convertModelToRow(T model);

	protected List<String> getColumnCodes() {
		return columnCodes;
	}

	public int getRowCount() {
		synchronized (models) {
			return rows.size();
		}
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnNames.get(column);
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		synchronized (models) {
			if (rowIndex < 0 || rowIndex >= rows.size()) {
				return null;
			}
			List<Object> row = rows.get(rowIndex);
			return row == null || columnIndex >= row.size() ? null : row.get(columnIndex);
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * The model of a model row, or null.
	 */
	public T getModel(int rowIndex) {
		synchronized (models) {
			return rowIndex < 0 || rowIndex >= models.size() ? null : models.get(rowIndex);
		}
	}

	public List<T> getModels() {
		synchronized (models) {
			return new ArrayList<T>(models);
		}
	}

	void add(int index, T model) {
		if (model == null) {
			return;
		}
		List<Object> row = convertModelToRow(model);
		synchronized (models) {
			index = Math.max(0, Math.min(index, models.size()));
			models.add(index, model);
			rows.add(index, row);
		}
		fireTableRowsInserted(index, index);
	}

	void update(T model) {
		int index = indexOf(model);
		if (index < 0) {
			return;
		}
		List<Object> row = convertModelToRow(model);
		synchronized (models) {
			models.set(index, model);
			rows.set(index, row);
		}
		fireTableRowsUpdated(index, index);
	}

	void remove(T model) {
		int index = indexOf(model);
		if (index < 0) {
			return;
		}
		synchronized (models) {
			models.remove(index);
			rows.remove(index);
		}
		fireTableRowsDeleted(index, index);
	}

	void clear() {
		synchronized (models) {
			models.clear();
			rows.clear();
		}
		fireTableDataChanged();
	}

	/**
	 * The row of this very object, else of an equal one.
	 */
	private int indexOf(T model) {
		synchronized (models) {
			for (int i = 0; i < models.size(); i++) {
				if (models.get(i) == model) {
					return i;
				}
			}
			return model == null ? -1 : models.indexOf(model);
		}
	}
}
