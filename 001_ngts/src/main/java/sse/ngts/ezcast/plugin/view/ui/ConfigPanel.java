/*
 * Builds the form for configuring file-transfer tasks: a read-only table of the selected tasks and
 * their time windows, a receive/send directory with a default-path toggle and folder browser, an
 * auto/manual repeat choice, and a start-task checkbox. Callers first pass tasks to initData,
 * which fills the table and sets the controls from the tasks' jobs. Later, checkAndInput checks
 * the directory through an event on the shared chain service and, if the check passes, writes the
 * control values back into every task. Hovering over the table header moves a highlight between
 * column header renderers, tracked in enterColumn.
 */
package sse.ngts.ezcast.plugin.view.ui;

import com.jidesoft.swing.FolderChooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.ezcast.core.chain.EzCastEID;
import sse.ngts.ezcast.core.config.EzCastUserConfig;
import sse.ngts.ezcast.core.constant.EzCastContant;
import sse.ngts.ezcast.core.model.JobObject;
import sse.ngts.ezcast.core.model.TaskObject;

public class ConfigPanel extends JEzPanel {

	private static final long serialVersionUID = -5815158643176483654L;

	private JLabel fileLabel;

	private JLabel errorInfo; // 错误信息

	private JCheckBox chckbxDir;

	private JTextField dirField;

	private JButton btnBrowse;

	private ButtonGroup group;

	private JRadioButton autoRadioButton;

	private JRadioButton manualRadioButton;

	private JCheckBox chckRun;

	/**
	 * When true, the start-task checkbox is hidden and constructTaskObject leaves task status
	 * unchanged; set once, in the constructor, before initComponents reads it.
	 */
	private boolean editable;

	private JTable table;

	/**
	 * Read-only table model with two columns, file name and transfer period, with one row per
	 * TaskObject in tblList.
	 */
	private class TimerTableModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;

		public static final int COL_TASK = 0;

		public static final int COL_TIME = 1;

		private final String[] name = { "文件", "传输时间段" };

		private List<TaskObject> tblList = new ArrayList<TaskObject>();

		public TimerTableModel() {
		}

		/**
		 * Stores the caller's list reference itself, so the table reads the caller's list
		 * directly; fireTableDataChanged makes the JTable re-query row count and values.
		 */
		public void setTblList(List<TaskObject> tasks) {
			tblList = tasks;
			fireTableDataChanged();
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Infers the column type from row 0; with no rows getValueAt returns null, so the
			// column falls back to String.class.
			Object obj = getValueAt(0, columnIndex);
			if (obj == null) {
				return String.class;
			}
			return obj.getClass();
		}

		@Override
		public int getColumnCount() {
			return name.length;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return name[columnIndex];
		}

		@Override
		public int getRowCount() {
			return (tblList == null ? 0 : tblList.size());
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Out-of-range rows yield null instead of throwing, which is what makes the row-0
			// probe in getColumnClass work on an empty list.
			if (rowIndex >= tblList.size()) {
				return null;
			}
			TaskObject object = tblList.get(rowIndex);
			JobObject job = object.getJob();
			switch (columnIndex) {
			case COL_TASK:
				// The two leading spaces indent the file name inside its cell.
				return "  " + object.getName();
			case COL_TIME:
				return job.getTimerTxt();
			default:
				return null;
			}
		}

	}

	/**
	 * Field initializers run before the constructor body, so this font already exists when
	 * initComponents uses it.
	 */
	private Font fontPlain = this.getFont().deriveFont(Font.PLAIN);

	public ConfigPanel(boolean editable) {
		this.editable = editable;
		initComponents();
	}

	private void initComponents() {
		// Absolute layout: each child below is placed with setBounds in pixels, so moving a
		// control means editing its coordinates by hand.
		setLayout(null);

		setBackground(new Color(255, 255, 255));

		fileLabel = new JLabel("请配置传输参数");
		fileLabel.setFont(new Font("微软雅黑", Font.BOLD, 14));
		fileLabel.setBounds(23, 14, 500, 18);
		this.add(fileLabel);

		errorInfo = new JLabel();
		errorInfo.setFont(fontPlain);
		errorInfo.setBounds(23, 40, 500, 16);
		errorInfo.setIcon(EzCastUIConstant.ICON_ERROR);
		errorInfo.setVisible(false);
		this.add(errorInfo);

		JSeparator separator = new JSeparator();
		separator.setForeground(new Color(238, 238, 238));
		separator.setBounds(12, 65, 500, 12);
		this.add(separator);

		this.add(createTaskTable());

		JLabel lbl = new JLabel();
		lbl.setText("收发路径");
		lbl.setFont(fontPlain);
		lbl.setBounds(23, 220, 128, 23);
		this.add(lbl);

		chckbxDir = new JCheckBox("使用默认路径");
		chckbxDir.setBackground(Color.WHITE);
		chckbxDir.setFont(fontPlain);
		chckbxDir.setBounds(45, 247, 128, 23);
		// Default path starts checked, so the directory field starts read-only and Browse
		// disabled; checkChangeShow keeps those two in step with the checkbox afterwards.
		chckbxDir.setSelected(true);
		this.add(chckbxDir);
		chckbxDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				check_actionPerformed(e);
			}
		});

		dirField = new JTextField();
		dirField.setBounds(47, 273, 250, 20);
		// Prefilled with the user-config default directory, the same value check_actionPerformed
		// restores when the box is ticked again.
		dirField.setText(EzCastUserConfig.getInstance().getDefaultDir());
		dirField.setEditable(false);
		this.add(dirField);
		dirField.setColumns(10);

		btnBrowse = new JButton("浏览");
		btnBrowse.setEnabled(false);
		btnBrowse.setBounds(310, 273, 70, 21);
		this.add(btnBrowse);
		btnBrowse.setFont(fontPlain);
		btnBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browse_actionPerformed(e);
			}
		});

		lbl = new JLabel();
		lbl.setText("重复选项");
		lbl.setFont(fontPlain);
		lbl.setBounds(23, 310, 128, 23);
		this.add(lbl);

		autoRadioButton = new JRadioButton(TaskObject.TransferType.AUTO.getText());
		autoRadioButton.setSelected(true);
		autoRadioButton.setFont(fontPlain);
		autoRadioButton.setBackground(Color.WHITE);
		autoRadioButton.setBounds(45, 330, 128, 23);
		this.add(autoRadioButton);

		manualRadioButton = new JRadioButton(TaskObject.TransferType.MAUNUAL.getText());
		manualRadioButton.setSelected(false);
		manualRadioButton.setFont(fontPlain);
		manualRadioButton.setBackground(Color.WHITE);
		manualRadioButton.setBounds(45, 350, 128, 23);
		this.add(manualRadioButton);

		// The group makes the two repeat options mutually exclusive; auto starts selected.
		group = new ButtonGroup();
		group.add(autoRadioButton);
		group.add(manualRadioButton);

		chckRun = new JCheckBox("启动任务");
		chckRun.setBackground(Color.WHITE);
		chckRun.setFont(fontPlain);
		chckRun.setBounds(23, 390, 128, 23);
		chckRun.setSelected(true);
		// Hidden in editable mode; its state is then ignored by constructTaskObject as well.
		if (editable) {
			chckRun.setVisible(false);
		}
		this.add(chckRun);

	}

	/**
	 * Builds the task table inside a bordered scroll pane and wires the header mouse listeners
	 * that drive the hover highlight.
	 */
	private JScrollPane createTaskTable() {
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setOpaque(true);
		scrollPane.getViewport().setBackground(new Color(255, 255, 255));
		scrollPane.getViewport().setForeground(new Color(255, 255, 255));
		scrollPane.setBorder(new LineBorder(new Color(238, 238, 238)));
		scrollPane.setBounds(23, 80, 480, 138);

		table = new JTable();
		scrollPane.setViewportView(table);

		table.getTableHeader().setReorderingAllowed(true);
		table.setShowHorizontalLines(false);
		table.setShowVerticalLines(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setSelectionForeground(Color.WHITE);
		table.setSelectionBackground(EzCastContant.COLOR_TABLE_SELECTED);

		table.setGridColor(new Color(220, 220, 220));
		table.setIntercellSpacing(new Dimension(0, 0));
		TimerTableModel tbModel = new TimerTableModel();
		table.setModel(tbModel);

		// Columns are looked up by header text, so these strings must match the name array in
		// TimerTableModel.
		table.getColumn("文件").setMinWidth(190);
		table.getColumn("传输时间段").setMinWidth(100);
		table.setRowHeight(20);
		// Each column gets its own renderer instance, which lets movePerformed and exitedPerform
		// toggle the highlight of one column alone.
		table.getColumn("文件").setHeaderRenderer(new JobTableHeaderRenderer(30));
		table.getColumn("传输时间段").setHeaderRenderer(new JobTableHeaderRenderer(70));

		table.getTableHeader().addMouseMotionListener(new MouseAdapter() {

			@Override
			public void mouseMoved(MouseEvent e) {

				movePerformed(e);
			}

		});

		table.getTableHeader().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseExited(MouseEvent e) {
				exitedPerform(e);
			}

		});
		return scrollPane;
	}

	/**
	 * View index of the header column under the mouse, or -1 when none is highlighted.
	 */
	private int enterColumn = -1;

	/**
	 * Moving from column 0 to column 1 clears renderer 0, sets enterColumn to 1 and selects
	 * renderer 1; staying within one column returns early, so no repaint happens on each mouse
	 * move.
	 */
	private void movePerformed(MouseEvent e) {
		int selectColumn = table.getTableHeader().columnAtPoint(e.getPoint());
		if (enterColumn == selectColumn) {
			return;
		}
		if (enterColumn >= 0) {
			JobTableHeaderRenderer render = (JobTableHeaderRenderer) table
					.getColumnModel().getColumn(enterColumn).getHeaderRenderer();
			render.setSelected(false);
			table.repaint();
		}
		enterColumn = selectColumn;
		JobTableHeaderRenderer render = (JobTableHeaderRenderer) table
				.getColumnModel().getColumn(enterColumn).getHeaderRenderer();
		render.setSelected(true);
		table.repaint();

	}

	/**
	 * Clears the highlight and resets enterColumn to -1, so the next mouse move into the header
	 * always highlights again.
	 */
	private void exitedPerform(MouseEvent e) {
		if (enterColumn < 0) {
			return;
		}
		JobTableHeaderRenderer render = (JobTableHeaderRenderer) table
				.getColumnModel().getColumn(enterColumn).getHeaderRenderer();
		render.setSelected(false);
		table.repaint();
		enterColumn = -1;
	}

	/**
	 * A null list is ignored completely; otherwise the table is filled first, then the controls
	 * are set from the same tasks.
	 */
	public void initData(List<TaskObject> tasks) {
		if (tasks == null) {
			return;
		}
		initTable(tasks);
		initConfigTaskData(tasks);
	}

	private void initTable(List<TaskObject> tasks) {
		((TimerTableModel) table.getModel()).setTblList(tasks);
	}

	/**
	 * Every task writes the same shared controls, so with several tasks the last one read decides
	 * their final state; a task without a job stops the loop at once, skipping the remaining tasks
	 * and leaving errorInfo as it was.
	 */
	private void initConfigTaskData(List<TaskObject> tasks) {
		if (tasks != null && !tasks.isEmpty()) {
			Iterator<TaskObject> it = tasks.iterator();
			while (it.hasNext()) {
				TaskObject task = it.next();
				if (task.getJob() == null) {
					return;
				}
				JobObject job = task.getJob();
				// Only a directory that differs, ignoring case, from the default unticks the
				// default box and unlocks editing; a null or matching directory leaves the
				// controls as they are.
				if (job.getDir() != null
						&& !job.getDir().equalsIgnoreCase(
								EzCastUserConfig.getInstance().getDefaultDir())) {
					chckbxDir.setSelected(false);
					dirField.setText(job.getDir());
					checkChangeShow(true);
				}
				if (job.getTask().getTransferType() == TaskObject.TransferType.MAUNUAL) {
					manualRadioButton.setSelected(true);
				} else {
					autoRadioButton.setSelected(true);
				}
				// START ticks the run box; any other status clears it.
				if (task.getStatus() == TaskObject.Status.START) {
					chckRun.setSelected(true);
				} else {
					chckRun.setSelected(false);
				}
			}
			errorInfo.setVisible(false);
		}
	}

	/**
	 * The directory is always validated first; on failure the message is shown and no task is
	 * changed. With a valid directory, a null or empty list still returns true.
	 */
	public boolean checkAndInput(List<TaskObject> tasks) {
		StringBuffer txt = new StringBuffer();
		if (!checkDirValid(dirField.getText(), txt)) {
			errorInfo.setText(txt.toString());
			errorInfo.setVisible(true);
			return false;
		} else {
			if (tasks != null && !tasks.isEmpty()) {
				constructTaskList(tasks);
				return true;
			} else {
				return true;
			}
		}
	}

	private void constructTaskList(List<TaskObject> tasks) {
		if (tasks == null || tasks.size() == 0) {
			return;
		}
		Iterator<TaskObject> it = tasks.iterator();
		while (it.hasNext()) {
			TaskObject task = it.next();
			constructTaskObject(task);
		}
	}

	/**
	 * Copies the form into one task: directory into the job's file object, repeat type as the
	 * enum's value, status only outside editable mode, and an emptied finish time.
	 */
	private void constructTaskObject(TaskObject task) {
		JobObject job = task.getJob();
		job.getFileObject().setDir(dirField.getText());
		if (autoRadioButton.isSelected()) {
			job.setType(TaskObject.TransferType.AUTO.getValue());
		} else if (manualRadioButton.isSelected()) {
			job.setType(TaskObject.TransferType.MAUNUAL.getValue());
		}
		if (!editable) {
			if (chckRun.isSelected()) {
				task.setStatus(TaskObject.Status.START);
			} else {
				task.setStatus(TaskObject.Status.STOP);
			}

		}
		job.setFinishTime("");
	}

	/**
	 * The message is appended before any check, so txt always holds it and only the false path
	 * shows it. A null or empty dir fails without firing anything; otherwise the dir goes into a
	 * map carried by an EID_APP_CHECK_DIR event, and the Boolean stored under result is read back
	 * right after fireEvent returns.
	 */
	private boolean checkDirValid(String dir, StringBuffer txt) {
		txt.append("收发路径输入不合法，请输入正确的路径!");
		if (dir == null || dir.equals("")) {
			return false;
		}
		Map map = new HashMap();
		map.put("dir", dir);
		Event e = new SimpleEvent(EzCastEID.EID_APP_CHECK_DIR, map, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(e);
		return ((Boolean) map.get("result")).booleanValue();
	}

	/**
	 * Ticking the box restores the default directory and locks the field and Browse; unticking
	 * unlocks both and keeps the current text.
	 */
	private void check_actionPerformed(ActionEvent e) {
		if (chckbxDir.isSelected()) {
			String path = EzCastUserConfig.getInstance().getDefaultDir();
			dirField.setText(path);
		}
		checkChangeShow(!chckbxDir.isSelected());
	}

	private void checkChangeShow(boolean res) {
		dirField.setEditable(res);
		btnBrowse.setEnabled(res);
	}

	/**
	 * A cancelled dialog leaves the field unchanged; on approval the chosen folder's path replaces
	 * the field text, and any exception while reading it is reported in errorInfo.
	 */
	private void browse_actionPerformed(ActionEvent e) {
		String path = null;
		FolderChooser chooser = new FolderChooser();
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				path = chooser.getSelectedFolder().getPath();
				dirField.setText(path);
			} catch (Exception ex) {
				errorInfo.setText("所选文件夹" + path + "有误");
				errorInfo.setVisible(true);
				return;
			}
		}
	}
}
