/*
 * Builds a dialog panel that manages which trading units may download this unit's reports and
 * files. Two toolbar buttons switch the white center pane between two views, and each switch
 * discards and rebuilds every component in it. One view is an editable list of units this unit has
 * authorized; the other is a read-only list of units that authorized this unit. All data moves
 * through events fired on the shared ChainServiceImpl chain: query events fill a list the caller
 * supplies, and add and delete events carry one PBU each. initData must run before any add or
 * clear, because the text field and info label exist only once the authorized view has been built.
 */
package sse.ngts.ezcast.plugin.view.ui;

import com.jidesoft.swing.JideButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.common.plugin.view.ui.swing.button.JEzToolBarButton;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialog;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialogInterface;
import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.common.plugin.view.ui.swing.text.SimpleDocument;
import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.chain.EzCastEID;
import sse.ngts.ezcast.core.constant.EzCastContant;

public class AuthorizePanel extends JEzPanel implements JEzDialogInterface {

	private static final long serialVersionUID = -2981734009780820715L;
	/**
	 * Uses a null layout, so every child is placed with setBounds; both views empty this pane and
	 * refill it.
	 */
	private JEzPanel centerPane;
	/**
	 * Recreated on each rebuild of the authorized view and null until that view is first built.
	 */
	JTextField field;
	/**
	 * Red error label, created hidden on each rebuild and hidden again at the start of each add.
	 */
	JLabel info;

	private JEzToolBarButton authorizeBtn;
	private JEzToolBarButton beAuthorizeBtn;

	/**
	 * Plain form of the panel's inherited font, shared by the labels, buttons and both cell
	 * renderers.
	 */
	private Font fontPlain = getFont().deriveFont(Font.PLAIN);

	public AuthorizePanel() {
		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		setBackground(new Color(255, 255, 255));
		add(getTabPanel(), BorderLayout.NORTH);

		// With no layout manager, the pixel bounds below must fit inside the 537x539 dialog that
		// showAsDialog opens.
		this.centerPane = new JEzPanel(null);
		this.centerPane.setBackground(Color.WHITE);
		add(this.centerPane, BorderLayout.CENTER);

	}

	/**
	 * Opens on the authorized view; this must run before clearField or the add path, which
	 * dereference field and info.
	 */
	public void initData() {
		this.authorizedActionPerformed(null);
	}

	public JEzPanel getTabPanel() {
		// The toolbar is made non-opaque so TitlePanel's stretched background image shows through
		// behind the buttons.
		TitlePanel panel = new TitlePanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));

		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setOpaque(false);

		this.authorizeBtn = new JEzToolBarButton(EzCastUIConstant.ICON_LABEL_AUTHORIZED);
		this.authorizeBtn.setText("授权");
		this.authorizeBtn.setFont(fontPlain);
		this.authorizeBtn.setHorizontalTextPosition(SwingConstants.CENTER);
		this.authorizeBtn.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.authorizeBtn.setFocusable(false);

		this.authorizeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				authorizedActionPerformed(e);
			}
		});

		this.beAuthorizeBtn = new JEzToolBarButton(EzCastUIConstant.ICON_LABEL_BEAUTHORIZED);
		this.beAuthorizeBtn.setText("被授权");
		this.beAuthorizeBtn.setFont(fontPlain);
		this.beAuthorizeBtn.setHorizontalTextPosition(SwingConstants.CENTER);
		this.beAuthorizeBtn.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.beAuthorizeBtn.setFocusable(false);
		this.beAuthorizeBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				beauthorizedActionPerformed(e);
			}
		});

		// Blank labels act as spacers in front of each button.
		toolbar.add(new JLabel("  "));
		toolbar.add(this.authorizeBtn);
		toolbar.add(new JLabel("  "));
		toolbar.add(this.beAuthorizeBtn);

		panel.add(toolbar, BorderLayout.WEST);

		JSeparator separator = new JSeparator();
		separator.setForeground(new Color(238, 238, 238));
		panel.add(separator, BorderLayout.SOUTH);
		return panel;
	}


	/**
	 * Clears whichever field the most recent rebuild created.
	 */
	public void clearField() {
		this.field.setText("");
	}

	/**
	 * Rebuilds the whole view each time, reloading the list through event EID_APP_QUERY_AUTH. The
	 * field, info label and their listeners are replaced, so any earlier reference to them goes
	 * stale.
	 */
	private void authorizedActionPerformed(ActionEvent e) {
		// Drops the old table, field, button and label before the new ones are built.
		this.centerPane.removeAll();
		// 允许下列交易单元下载本交易单元的报表和文件-L
		JLabel lbl = new JLabel("允许下列交易单元下载本交易单元的报表和文件");
		lbl.setFont(fontPlain);
		lbl.setBounds(23, 18, 480, 12);
		this.centerPane.add(lbl);
		// Vertical layout: table from y 37 to 307, prompt at 328, field and add button at 350,
		// error label at 380.
		this.centerPane.add(createAuthorizedTable());
		// 授权更多交易单元,以逗号隔开-L
		lbl = new JLabel("授权更多交易单元,以逗号隔开");
		lbl.setFont(fontPlain);
		lbl.setBounds(23, 328, 250, 12);
		this.centerPane.add(lbl);

		this.field = new JTextField();
		this.field.setBounds(23, 350, 420, 25);
		this.field.setBorder(new LineBorder(new Color(150, 150, 150)));
		this.field.setDocument(new SimpleDocument());
		this.centerPane.add(this.field);

		final JideButton addBtn = new JideButton();
		addBtn.setIcon(EzCastUIConstant.ICON_ADD_AUTHORIZED);
		addBtn.setBounds(463, 350, 40, 25);
		addBtn.setBorder(new LineBorder(new Color(150, 150, 150)));
		this.centerPane.add(addBtn);

		this.info = new JLabel();
		this.info.setFont(fontPlain);
		this.info.setBounds(23, 380, 200, 25);
		this.info.setForeground(Color.RED);
		this.info.setVisible(false);

		this.centerPane.add(this.info);

		// Enter clicks the add button, whose own listener adds and then clears, so this clearField
		// clears the same new field a second time.
		this.field.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					addBtn.doClick();
					clearField();
				}
			}

		});
		// Clears even when the add stops early, as after "No" in the invalid-input dialog. After a
		// successful add the view has already been rebuilt, so this clears the new field.
		addBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addAuthorizedActionPerformed(e);
				clearField();
			}
		});
		// Re-applies the look and feel so the swapped children are laid out and repainted.
		this.centerPane.updateUI();

	}

	/**
	 * Builds no field or add button, so field and info still point at the components of the last
	 * authorized view.
	 */
	private void beauthorizedActionPerformed(ActionEvent e) {
		this.centerPane.removeAll();
		// 允许本交易单元下载下列交易单元的报表和文件
		JLabel lbl = new JLabel("允许本交易单元下载下列交易单元的报表和文件");
		lbl.setFont(fontPlain);
		lbl.setBounds(23, 18, 480, 12);
		this.centerPane.add(lbl);
		this.centerPane.add(createBeAuthTable());
		this.centerPane.updateUI();
	}

	/**
	 * Read-only view: the list comes from event EID_APP_QUERY_BEAUTH, and the option column is only
	 * hidden from view.
	 */
	public JScrollPane createBeAuthTable() {
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().setBackground(new Color(255, 255, 255));
		scrollPane.getViewport().setForeground(new Color(255, 255, 255));
		scrollPane.setOpaque(true);
		scrollPane.setBorder(new LineBorder(new Color(150, 150, 150)));
		scrollPane.setBounds(23, 37, 480, 270);
		
		JTable table = new JTable();
		scrollPane.setViewportView(table);
		table.getTableHeader().setReorderingAllowed(true);
		table.setShowHorizontalLines(false);
		table.setShowVerticalLines(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setSelectionBackground(EzCastContant.COLOR_TABLE_SELECTED);
		table.setGridColor(new Color(220, 220, 220));
		table.setTableHeader(null);
		table.setIntercellSpacing(new Dimension(0, 0));

		AuthorizedTableModel tbModel = new AuthorizedTableModel();
		List<String> list = new ArrayList<String>();
		// The chain handler fills list in place; the model then reads that same list.
		Event event = new SimpleEvent(EzCastEID.EID_APP_QUERY_BEAUTH, list, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
		tbModel.setTblList(list);
		table.setModel(tbModel);
		table.setRowSorter(new TableRowSorter<TableModel>(table.getModel()));
		// Sorts ascending on the option column, which holds the same PBU string, so rows come out
		// ordered by PBU.
		table.getRowSorter().toggleSortOrder(AuthorizedTableModel.COL_CHK);

		table.removeColumn(table.getColumn("选项"));
		table.getColumn("PBU").setCellRenderer(new PBURender());
		table.setRowHeight(30);
		return scrollPane;
	}

	/**
	 * Splits the field on commas and keeps each piece that is exactly five digits and differs from
	 * the first five characters of the user name. Spaces count as characters, so " 12345" is
	 * rejected. For "12345,abc,12345" the dialog lists [abc]; on "Yes", the two 12345 entries
	 * collapse into one map key and a single add event is sent.
	 */
	private void addAuthorizedActionPerformed(ActionEvent e) {
		this.info.setVisible(false);
		String txt = this.field.getText();
		if (txt == null) {
			return;
		}
		// 验证合法性
		String[] pbuArray = txt.split(",");
		List<String> pbus = new ArrayList<String>();
		List<String> authPbus = new ArrayList<String>();
		for (int i = 0; i < pbuArray.length; i++) {
			pbus.add(pbuArray[i]);
		}
		String content = "";// 非法pbu
		// Needs a user name of at least five characters, or substring throws.
		String user = EnvMgr.getInstance().getUser().getUserName().substring(0, 5);
		for (String pbu : pbus) {
			// "[0-9]*" on its own would match an empty string; the length check makes the rule
			// exactly five digits.
			if (pbu.length() == 5 && Pattern.compile("[0-9]*").matcher(pbu).matches() && !user.equals(pbu)) {
				// 合法
				authPbus.add(pbu);
			} else {
				content += pbu +",";
			}
		}
		if (!content.equals("")) {
			// Drops the trailing comma, so "abc,1234x," is shown as [abc,1234x].
			content = content.substring(0, content.length() - 1);
			String contentShow = "[" + content + "]";
			if (JOptionPane.showConfirmDialog(null, "授权交易单元: " + contentShow + "非法。点击“是”跳过该交易单元，点击“否”终止本次操作", "提示", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
		}

		if (authPbus.size() == 0) {
			// 全部不合法
			return;
		}

		// Map keys remove repeated entries; HashMap iteration order decides the order of the add
		// events.
		HashMap<String, String> map = new HashMap<String, String>();
		for (String pbu : authPbus) {
			map.put(pbu, pbu);
		}

		String pbu = EnvMgr.getInstance().getUser().getUserName().substring(0, 5);
		map.remove(pbu);
		boolean valid = false;
		for (Iterator<String> itor = map.values().iterator(); itor.hasNext();) {
			String item = itor.next();
			Map m = new HashMap();
			m.put("pbu", item);
			Event event = new SimpleEvent(EzCastEID.EID_APP_ADD_AUTHORIZE, m, null, null);
			ChainServiceImpl.getInstance().getChain().fireEvent(event);
			// The handler must store a Boolean under "result"; a missing entry fails when it is
			// unboxed.
			if ((Boolean) m.get("result")) {
				valid = true;
			}
		}

		// Re-queries and rebuilds, replacing field and info, so the calling listener's clearField
		// acts on the new field.
		authorizedActionPerformed(null);
	}

	private JScrollPane createAuthorizedTable() {
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().setBackground(new Color(255, 255, 255));
		scrollPane.getViewport().setForeground(new Color(255, 255, 255));
		scrollPane.setOpaque(true);
		scrollPane.setBorder(new LineBorder(new Color(150, 150, 150)));
		scrollPane.setBounds(23, 37, 480, 270);

		JTable table = new JTable();
		scrollPane.setViewportView(table);
		table.getTableHeader().setReorderingAllowed(true);
		table.setShowHorizontalLines(false);
		table.setShowVerticalLines(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setSelectionBackground(EzCastContant.COLOR_TABLE_SELECTED);
		table.setGridColor(new Color(220, 220, 220));
		table.setTableHeader(null);
		table.setIntercellSpacing(new Dimension(0, 0));

		List<String> list = new ArrayList<String>();
		Event event = new SimpleEvent(EzCastEID.EID_APP_QUERY_AUTH, list, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);

		AuthorizedTableModel tbModel = new AuthorizedTableModel();
		tbModel.setTblList(list);
		table.setModel(tbModel);

		// The option column is fixed at 90 px, and auto-resize gives the remaining width to PBU.
		table.getColumn("选项").setMaxWidth(90);
		table.getColumn("选项").setMinWidth(90);
		table.getColumn("PBU").setCellRenderer(new PBURender());
		table.getColumn("选项").setCellRenderer(new DisConnectRender());

		// Delete gathers the PBU of every selected row and asks once for the whole batch.
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					// With no selection this is an empty array, not null;
					// deleteAuthorizedActionPerformed then returns on size 0.
					int[] rows = table.getSelectedRows();
					if (table.getSelectedRows() == null) {
						return;
					}
					List<String> pbus = new ArrayList<String>();
					for (int row : rows) {
						pbus.add((String) table.getValueAt(row, AuthorizedTableModel.COL_PBU));
					}
					deleteAuthorizedActionPerformed(pbus);
				}
			};
		});
		table.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			// A click anywhere in the option column deletes that row's unit. Both model columns
			// return the PBU, so the value read from the clicked column is the PBU itself.
			@Override
			public void mouseClicked(MouseEvent e) {
				int column = table.columnAtPoint(e.getPoint());
				if (column == AuthorizedTableModel.COL_CHK) {
					int row = table.rowAtPoint(e.getPoint());
					List<String> pbus = new ArrayList<String>();
					pbus.add((String) table.getValueAt(row, column));
					deleteAuthorizedActionPerformed(pbus);
				}
			}
		});
		table.setRowHeight(30);
		return scrollPane;
	}

	// DELETE: 删除授权
	private void deleteAuthorizedActionPerformed(List<String> pbus) {
		// One confirmation covers the whole list: a single unit is named, as in [12345], while
		// more are only counted. Each confirmed PBU is sent as the event's last argument, and the
		// view is rebuilt after every event, so deleting three units queries and rebuilds three
		// times.
		if (pbus.size() == 0) {
			return;
		}
		if (pbus.size() == 1) {
			if (JOptionPane.showConfirmDialog(null, "删除授权交易单元: " + pbus, "删除授权交易单元", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
		} else {
			if (JOptionPane.showConfirmDialog(null, "确定要删除选中的" + pbus.size() + "个授权交易单元吗？", "删除授权交易单元",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
		}

		for (String pbu : pbus) {

			Event event = new SimpleEvent(EzCastEID.EID_APP_DELETE_AUTHORIZE, null, null, pbu);
			ChainServiceImpl.getInstance().getChain().fireEvent(event);
			authorizedActionPerformed(null);
		}

	}

	/**
	 * Returns true for every resource ID, case 2 included.
	 */
	@Override
	public boolean perform(int nResourceID) {
		switch (nResourceID) {
			case 2: {
				return true;
			}
			default:
				break;
		}
		return true;
	}

	/**
	 * The panel serves as both the dialog's content and its JEzDialogInterface callback; the fixed
	 * size matches the absolute bounds used in centerPane.
	 */
	public void showAsDialog() {
		JEzDialog dialog = new JEzDialog(UIManager.getInstance().getFrame(), this, this, 16, "授权");
		dialog.getButtonInstance(16).setPreferredSize(new Dimension(70, 25));
		dialog.setSize(new Dimension(537, 539));
		dialog.setResizable(false);
		dialog.centerDialog();
		dialog.setVisible(true);
	}

	// 给授权交易单元表格提供数据
	private class AuthorizedTableModel extends DefaultTableModel {

		private static final long serialVersionUID = 1L;

		/**
		 * Both columns read the same string from tblList; COL_CHK differs only in being editable
		 * and in how it is rendered.
		 */
		public static final int COL_PBU = 0;
		public static final int COL_CHK = 1;

		private final String[] name = { "PBU", "选项" };

		/**
		 * Starts empty; setTblList stores the caller's list itself, so later changes to that list
		 * show up in the model.
		 */
		private List<String> tblList = new ArrayList<String>();

		public AuthorizedTableModel() {
		}

		public void setTblList(List<String> tblList) {
			// A null list is ignored and the previous rows stay.
			if (tblList == null) {
				return;
			}
			this.tblList = tblList;
			this.fireTableDataChanged();
		}

		public boolean isCellEditable(int row, int col) {

			if (col == COL_CHK)
				return true;
			else
				return false;
		}

		public Class<?> getColumnClass(int columnIndex) {

			// Probes row 0. An empty list gives null here, so String.class is the fallback;
			// otherwise the class is that of the PBU string.
			Object obj = getValueAt(0, columnIndex);

			if (obj == null)
				return String.class;
			else
				return obj.getClass();
		}

		public int getColumnCount() {
			return name.length;
		}

		public String getColumnName(int column) {
			return name[column];
		}

		public int getRowCount() {
			return tblList == null ? 0 : tblList.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Rows past the end read as null instead of throwing.
			if (rowIndex >= this.tblList.size())
				return null;
			String t = this.tblList.get(rowIndex);
			switch (columnIndex) {
				case COL_PBU: {
					return t;
				}
				case COL_CHK: {
					return t;
				}
				default:
					return null;
			}

		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Stores nothing and only tells listeners the cell changed, so every row keeps its
			// PBU.
			if (rowIndex >= this.tblList.size())
				return;
			this.fireTableCellUpdated(rowIndex, columnIndex);
		}

	}

	/**
	 * Draws the PBU text beside an icon at fixed bounds; a single panel instance is reused for
	 * every cell and recoloured by selection state.
	 */
	private class PBURender extends JEzPanel implements TableCellRenderer {

		private static final long serialVersionUID = -1164536236900878837L;

		private JLabel lbl = new JLabel();

		public PBURender() {
			this.setOpaque(true);
			this.setLayout(null);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			// Two leading spaces separate the text from the icon.
			this.lbl.setText("  " + (String) value);
			this.lbl.setIcon(EzCastUIConstant.ICON_LABEL_PBU);
			this.lbl.setFont(fontPlain);
			this.lbl.setBounds(15, 2, 100, 26);
			this.add(this.lbl);

			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			return this;
		}
	}

	/**
	 * Shows only the disconnect icon at the top centre of the option cell; the cell's value is not
	 * displayed.
	 */
	private class DisConnectRender extends JLabel implements TableCellRenderer {

		private static final long serialVersionUID = -1164536236900878837L;

		public DisConnectRender() {
			this.setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			this.setIcon(EzCastUIConstant.ICON_LABE_PBU_DISCONNECT);
			this.setHorizontalAlignment(JLabel.CENTER);
			this.setVerticalAlignment(JLabel.TOP);
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			return this;
		}
	}

	/**
	 * Editor form of the disconnect icon: it keeps the edited cell's PBU and the given table, and
	 * returns a label styled like DisConnectRender's.
	 */
	private class DisConnectCellEditor extends DefaultCellEditor {

		private static final long serialVersionUID = -1164536236900878837L;

		private JLabel lbl = new JLabel();
		private JTable table;
		private String pbu;

		public DisConnectCellEditor(JTextField textField, JTable table) {
			super(textField);
			this.table = table;
			lbl.setOpaque(true);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

			pbu = (String) value;
			lbl.setIcon(EzCastUIConstant.ICON_LABE_PBU_DISCONNECT);
			lbl.setHorizontalAlignment(JLabel.CENTER);
			lbl.setVerticalAlignment(JLabel.TOP);
			if (isSelected) {
				lbl.setForeground(table.getSelectionForeground());
				lbl.setBackground(table.getSelectionBackground());
			} else {
				lbl.setForeground(table.getForeground());
				lbl.setBackground(table.getBackground());
			}
			return lbl;
		}

	}

	/**
	 * Header panel whose background is the toolbar image scaled to the panel's current size.
	 */
	private class TitlePanel extends JEzPanel {

		private static final long serialVersionUID = 6305716320118479275L;

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.drawImage(EzCastUIConstant.ICON_BACKGROUND_TOOLBAR, 0, 0,

			getWidth(), getHeight(), null);

		}

	}

}
