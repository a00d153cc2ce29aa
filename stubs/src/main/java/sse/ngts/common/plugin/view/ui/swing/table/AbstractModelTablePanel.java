package sse.ngts.common.plugin.view.ui.swing.table;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

import sse.ngts.common.plugin.view.ui.swing.SwingCommon;
import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.common.plugin.view.ui.swing.popupmenu.JEzPopupMenu;

/**
 * Stand-in for the host framework's model table panel: a sortable, filterable table of model
 * objects built from the subclass's hooks when the subclass calls {@link #initTable()}, with a
 * filter panel (column combo, text field, value combo) for others to place, and clear / export
 * actions. Row changes run on the event thread.
 */
public abstract class AbstractModelTablePanel<T> extends JEzPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(AbstractModelTablePanel.class);

	protected JScrollPane scrollpane;

	private EzTable table;
	private ModelTableModel<T> tableModel;
	private TableRowSorter<ModelTableModel<T>> sorter;
	private List<String> columnNames = new ArrayList<String>();
	private JPanel filterPanel;
	private JComboBox<String> columnsCombox;
	private JTextField filterTextField;
	private JComboBox<Object> filterComboxField;
	private MouseEvent lastPopupEvent;
	private Action clearAction;
	private Action exportSelectedAction;
	private Action exportPageAction;

	public AbstractModelTablePanel() {
		super();
	}

	protected abstract String[] getColumnsCodes();

	protected abstract String[] getColumnsNames();

	protected abstract int[] getColumnWidths();

	protected abstract int getTableAutoResizeMode();

	protected abstract ModelTableModel<T> constructModelTableModel();

	protected abstract JEzPopupMenu constructPopupMenu();

	/**
	 * Called once the filter components exist, so a subclass can listen to them.
	 */
	protected void columnsComboxAction() {
	}

	/**
	 * The columns offered by the filter's column combo.
	 */
	public String[] getFilterColumnsNames() {
		return getColumnsNames();
	}

	protected void tableValueChange(ListSelectionEvent e) {
	}

	protected void doubleMouseClickOnTable(MouseEvent e) {
	}

	/**
	 * Builds the table, its scroll pane and the filter panel from the hooks.
	 */
	protected void initTable() {
		columnNames = Arrays.asList(getColumnsNames());
		tableModel = constructModelTableModel();
		table = new EzTable(tableModel);
		sorter = new TableRowSorter<ModelTableModel<T>>(tableModel);
		table.setRowSorter(sorter);
		table.setAutoResizeMode(getTableAutoResizeMode());
		int[] widths = getColumnWidths();
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setIdentifier(tableModel.getColumnName(column.getModelIndex()));
			if (widths != null && i < widths.length) {
				column.setPreferredWidth(widths[i]);
			}
		}
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				tableValueChange(e);
			}
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					// Later, so a subclass listener that calls rightMouseClicked itself for this
					// click (after adjusting the selection) is the one that shows the menu.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (e == lastPopupEvent) {
								return;
							}
							int row = table.rowAtPoint(e.getPoint());
							if (row >= 0 && !table.isRowSelected(row)) {
								table.setRowSelectionInterval(row, row);
							}
							rightMouseClicked(e);
						}
					});
				} else if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
					doubleMouseClickOnTable(e);
				}
			}
		});
		scrollpane = new JScrollPane(table);
		setLayout(new BorderLayout());
		add(scrollpane, BorderLayout.CENTER);

		columnsCombox = new JComboBox<String>();
		String[] filterColumns = getFilterColumnsNames();
		if (filterColumns != null) {
			for (String name : filterColumns) {
				columnsCombox.addItem(name);
			}
		}
		filterTextField = new JTextField(12);
		filterTextField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				doFilter();
			}

			public void removeUpdate(DocumentEvent e) {
				doFilter();
			}

			public void changedUpdate(DocumentEvent e) {
				doFilter();
			}
		});
		filterComboxField = new JComboBox<Object>();
		filterComboxField.setVisible(false);
		filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		filterPanel.add(columnsCombox);
		filterPanel.add(filterTextField);
		filterPanel.add(filterComboxField);
		columnsComboxAction();
	}

	protected EzTable getTable() {
		return table;
	}

	public JScrollPane getScrollPane() {
		return scrollpane;
	}

	public JPanel getFilterPanel() {
		return filterPanel;
	}

	public JComboBox<String> getColumnsCombox() {
		return columnsCombox;
	}

	public JComboBox<Object> getFilterComboxField() {
		return filterComboxField;
	}

	public JTextField getFilterTextField() {
		return filterTextField;
	}

	/**
	 * Shows only the rows whose cell in the chosen (model) column contains the trimmed text of the
	 * filter field; all rows when it is empty. The value combo's listener puts its value there.
	 */
	public void doFilter() {
		if (sorter == null) {
			return;
		}
		SwingCommon.onEdt(new Runnable() {
			public void run() {
				final String text = filterTextField.getText() == null ? "" : filterTextField.getText().trim();
				final int column = columnNames.indexOf(columnsCombox.getSelectedItem());
				if (text.isEmpty() || column < 0) {
					sorter.setRowFilter(null);
					return;
				}
				sorter.setRowFilter(new RowFilter<ModelTableModel<T>, Integer>() {
					@Override
					public boolean include(Entry<? extends ModelTableModel<T>, ? extends Integer> entry) {
						Object value = entry.getValue(column);
						return value != null && value.toString().contains(text);
					}
				});
			}
		});
	}

	/**
	 * Shows a fresh popup menu at the click, once per click.
	 */
	protected void rightMouseClicked(MouseEvent e) {
		if (e == lastPopupEvent) {
			return;
		}
		lastPopupEvent = e;
		JEzPopupMenu menu = constructPopupMenu();
		if (menu != null) {
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * The model of a view row, or null.
	 */
	protected T getRowObjectModel(int viewRow) {
		if (table == null || viewRow < 0) {
			return null;
		}
		try {
			if (viewRow >= table.getRowCount()) {
				return null;
			}
			return tableModel.getModel(table.convertRowIndexToModel(viewRow));
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	protected T getSelectRowModel() {
		List<T> selected = getSelectRowsModels();
		return selected.isEmpty() ? null : selected.get(0);
	}

	/**
	 * The models of the selected rows, in view order; empty when none.
	 */
	public List<T> getSelectRowsModels() {
		List<T> selected = new ArrayList<T>();
		if (table == null) {
			return selected;
		}
		for (int viewRow : table.getSelectedRows()) {
			T model = getRowObjectModel(viewRow);
			if (model != null) {
				selected.add(model);
			}
		}
		return selected;
	}

	protected List<T> getAllRowsModels() {
		return tableModel == null ? new ArrayList<T>() : tableModel.getModels();
	}

	protected void addRow(final T model) {
		SwingCommon.onEdt(new Runnable() {
			public void run() {
				tableModel.add(tableModel.getRowCount(), model);
			}
		});
	}

	/**
	 * Appends the models; with replace the rows there are removed first.
	 */
	protected void addRows(final List<T> models, final boolean replace) {
		SwingCommon.onEdt(new Runnable() {
			public void run() {
				if (replace) {
					tableModel.clear();
				}
				if (models != null) {
					for (T model : models) {
						tableModel.add(tableModel.getRowCount(), model);
					}
				}
			}
		});
	}

	/**
	 * Inserts at a model row (0 is the top while the rows are not sorted).
	 */
	protected void insertRow(final int index, final T model) {
		SwingCommon.onEdt(new Runnable() {
			public void run() {
				tableModel.add(index, model);
			}
		});
	}

	protected void updateRow(final T model) {
		SwingCommon.onEdt(new Runnable() {
			public void run() {
				tableModel.update(model);
			}
		});
	}

	protected void removeRow(final T model) {
		SwingCommon.onEdt(new Runnable() {
			public void run() {
				tableModel.remove(model);
			}
		});
	}

	protected void removeRow(final List<T> models) {
		if (models == null) {
			return;
		}
		SwingCommon.onEdt(new Runnable() {
			public void run() {
				for (T model : new ArrayList<T>(models)) {
					tableModel.remove(model);
				}
			}
		});
	}

	protected Action getClearAction() {
		if (clearAction == null) {
			clearAction = new AbstractAction("清空") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					SwingCommon.onEdt(new Runnable() {
						public void run() {
							tableModel.clear();
						}
					});
				}
			};
		}
		return clearAction;
	}

	protected Action getExportSelectedDataAction() {
		if (exportSelectedAction == null) {
			exportSelectedAction = new AbstractAction("导出选中记录") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					int[] rows = table.getSelectedRows();
					if (rows.length == 0) {
						JOptionPane.showMessageDialog(AbstractModelTablePanel.this, "请选择要导出的记录！", "提示",
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					export(rows);
				}
			};
		}
		return exportSelectedAction;
	}

	protected Action getExportCurrentPageDataAction() {
		if (exportPageAction == null) {
			exportPageAction = new AbstractAction("导出当前页") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					int[] rows = new int[table.getRowCount()];
					for (int i = 0; i < rows.length; i++) {
						rows[i] = i;
					}
					export(rows);
				}
			};
		}
		return exportPageAction;
	}

	/**
	 * Asks for a file and writes the view rows there: a header line of the shown column names,
	 * then one tab-separated line a row (UTF-8).
	 */
	private void export(int[] viewRows) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("导出");
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return;
		}
		File file = chooser.getSelectedFile();
		String lineEnd = System.getProperty("line.separator");
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
			try {
				StringBuilder line = new StringBuilder();
				for (int c = 0; c < table.getColumnCount(); c++) {
					line.append(c == 0 ? "" : "\t").append(table.getColumnName(c));
				}
				out.write(line.append(lineEnd).toString());
				for (int row : viewRows) {
					line.setLength(0);
					for (int c = 0; c < table.getColumnCount(); c++) {
						Object value = table.getValueAt(row, c);
						line.append(c == 0 ? "" : "\t").append(value == null ? "" : value.toString().trim());
					}
					out.write(line.append(lineEnd).toString());
				}
			} finally {
				out.close();
			}
		} catch (IOException ex) {
			log.error("export to " + file + " failed", ex);
			JOptionPane.showMessageDialog(this, "导出失败：" + ex.getMessage(), "错误", JOptionPane.ERROR_MESSAGE);
		}
	}
}
