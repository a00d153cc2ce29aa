/*
 * Shows the first step of the new-task wizard: two tabbed tables of radio buttons, one for upload
 * tasks and one for download tasks, from which the user picks a single transfer task. initData
 * splits the task records by direction into the uploadTasks and downloadTasks fields and builds
 * one table row per task in list order. obtainTask later maps the selected row of the visible tab
 * back into the matching list, so rows and list entries must stay in the same order. checkAndInput
 * hands the chosen task to the owning TaskPanel, or shows the error label when nothing is
 * selected.
 */
package sse.ngts.ezcast.plugin.view.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import sse.ngts.common.plugin.ftconn.FtRefTaskTblData;
import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.ezcast.core.constant.EzCastContant;

public class TaskConfigPanel extends JEzPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Owner panel; checkAndInput casts it to TaskPanel, so only a TaskPanel may be passed in.
	 */
	private JEzPanel parent;
	
	/**
	 * Hidden until checkAndInput finds no selection; hidden again by initData and by a successful
	 * check.
	 */
	private JLabel errorInfo;
	private JTable upTable;
	private JTable downTable;
	private JTabbedPane tabbedPane;
	
	/**
	 * 上传任务选择单选按钮组
	 */
	private ButtonGroup groupUp = new ButtonGroup();
	/**
	 * Both groups are replaced by fresh instances in initTable, so these initial groups stay
	 * empty.
	 */
	private ButtonGroup groupDown = new ButtonGroup();	
	/**
	 * 选项框集合
	 */
	private Enumeration<AbstractButton> upBtns;
	/**
	 * Set from the download group in initTable; only its first element is read, to preselect the
	 * first row.
	 */
	private Enumeration<AbstractButton> DownBtns;
	
	
	private Font fontPlain = getFont().deriveFont(Font.PLAIN);//正常字号
	/**
	 * 样式
	 */
    private final Icon uploadIcon = EzCastUIConstant.ICON_SHOW_UPLOAD;
    private final Icon downIcon = EzCastUIConstant.ICON_SHOW_DOWN;
	
	
	/**
	 * 构造函数
	 * @param parent
	 */
	public TaskConfigPanel(JEzPanel parent) {
		// Must be stored before initComponents, since the tables and renderers are created there.
		this.parent = parent;
		
		initComponents();
	}
	
	
	/**
	 * 布局
	 */
	private void initComponents(){	
		this.setLayout(null);
		this.setBackground(new Color(255, 255, 255));
		
		JLabel label = new JLabel("请选择传输业务");
		label.setFont(new Font("微软雅黑", Font.BOLD, 14));
		label.setBounds(23, 15, 200, 16);
		add(label);
		
		
		errorInfo = new JLabel();
		errorInfo.setFont(fontPlain);
		errorInfo.setBounds(23, 40, 200, 16);
		errorInfo.setIcon(EzCastUIConstant.ICON_ERROR);
		errorInfo.setVisible(false);
		add(errorInfo);
		
		/**
		 * 分隔符
		 */
		JSeparator separator = new JSeparator();
		separator.setForeground(new Color(238, 238, 238));
		separator.setBounds(12, 65, 500, 12);
		add(separator);
		
		// Builds both tables with empty models; they get rows only when initData runs.
		constructTabbedPanel();
	}	
	
	
	/**
	 * 初始化数据
	 * @param tasks
	 */
	public void initData(List<FtRefTaskTblData> tasks) {
		// A null list leaves the tables and the error label as they were.
		if (tasks == null) {
			return;
		}
		
		initTable(tasks);
		
		errorInfo.setVisible(false);
	}	
	
	
	/**
	 * 初始化表格数据
	 * @param tasks
	 */
	@SuppressWarnings("null")
    private void initTable(List<FtRefTaskTblData> tasks) {
		// 获取上下传任务项集合
		Map<String, List<FtRefTaskTblData>> map = processList2MapByDirection(tasks);
		
		// Neither lookup is null, because the split always puts both keys in the map, possibly
		// with empty lists.
		List<FtRefTaskTblData> upTasks = map.get(EzCastContant.upload);
		List<FtRefTaskTblData> downTasks = map.get(EzCastContant.download);
		
		Object[][] upDataVector = new Object[upTasks.size()][1];
		Object[][] downDataVector = new Object[downTasks.size()][1];
		
		/*
		 *  填充上传任务项
		 */
		int upIndex = 0;
		for (FtRefTaskTblData upTask: upTasks) {
			// Converts the raw task name to a String and trims surrounding whitespace before it
			// becomes the button label.
			String taskName = new String(upTask.getTaskName()).trim();
			// The cell value is the JRadioButton itself; the renderer and editor below return this
			// object as the cell component.
			upDataVector[upIndex][0] = new JRadioButton("  " + taskName);
			++upIndex;
		}
		
		Object[] upColumnIdentifiers = {"上传任务项"};
		DefaultTableModel upMode = (DefaultTableModel)upTable.getModel();
		// Replacing the data vector rebuilds the table's columns, so the renderer and editor must
		// be set again afterwards.
		upMode.setDataVector(upDataVector, upColumnIdentifiers);
		
		/*
		 *  填充下载任务项
		 */
		int downIndex = 0;
		for (FtRefTaskTblData downTask: downTasks) {
			String taskName = new String(downTask.getTaskName()).trim();
			downDataVector[downIndex][0] = new JRadioButton("  " + taskName);
			++downIndex;
		}
		
		Object[] downColumnIdentifiers = {"下载任务项"};
		DefaultTableModel downMode = (DefaultTableModel)downTable.getModel();
		downMode.setDataVector(downDataVector, downColumnIdentifiers);
		
		// The column is found by the identifier just passed to setDataVector, so these names must
		// match it exactly.
		upTable.getColumn("上传任务项").setCellRenderer(new RadioButtonRenderer());
		upTable.getColumn("上传任务项").setCellEditor(new RadioButtonEditor(new JCheckBox()));
		
		downTable.getColumn("下载任务项").setCellRenderer(new RadioButtonRenderer());
		downTable.getColumn("下载任务项").setCellEditor(new RadioButtonEditor(new JCheckBox()));
		
		/*
		 * 上传任务单选
		 */
		groupUp = new ButtonGroup();
		for (int i = 0, n = upTasks.size();i<n;i++){
			groupUp.add((JRadioButton)upMode.getValueAt(i, 0));
		}
		upBtns = groupUp.getElements();
		
		JRadioButton up = null;
		// With no upload tasks nothing is preselected, so obtainTask returns null for this tab;
		// otherwise the first button and row 0 are selected by default.
		if(groupUp.getButtonCount() == 0){
			up = null;
		}else{
			up = (JRadioButton)(upBtns.nextElement());
			up.setSelected(true);
			upTable.setRowSelectionInterval(0,0);           
		}
		
		/*
		 * 下载任务单选        
		 */
		groupDown = new ButtonGroup();
		for (int i = 0, n = downTasks.size();i<n;i++){
			groupDown.add((JRadioButton)downMode.getValueAt(i, 0));
		}
		DownBtns = groupDown.getElements();
		JRadioButton down = null;
		if(groupDown.getButtonCount() == 0){
			down = null;
		}else{
			down = (JRadioButton)(DownBtns.nextElement());
			down.setSelected(true);
			downTable.setRowSelectionInterval(0,0);            
		}
	}
	
	/**
	 * Filled by processList2MapByDirection and indexed by table row in obtainTask; rows are built
	 * in the same order as these lists.
	 */
	private List<FtRefTaskTblData> uploadTasks= new ArrayList<FtRefTaskTblData>() ;
	private List<FtRefTaskTblData> downloadTasks= new ArrayList<FtRefTaskTblData>() ;
	
	/**
	 * Splits by trimmed direction code. "1" goes to upload, "2" goes to download, and anything
	 * else is dropped. For example, directions "1", "2 ", "3" give one upload task and one
	 * download task. The map values are these two fields themselves, emptied first.
	 */
	private Map<String, List<FtRefTaskTblData>> processList2MapByDirection(List<FtRefTaskTblData> tasks) {
		Map<String, List<FtRefTaskTblData>> map = new HashMap<String, List<FtRefTaskTblData>>();
		uploadTasks.clear();
		downloadTasks.clear();
		
		for (FtRefTaskTblData task : tasks) {
			String direction = new String(task.getDirection()).trim();
			if (direction.equals(EzCastContant.upload)) {
				uploadTasks.add(task);
			} else if (direction.equals(EzCastContant.download)) {
				downloadTasks.add(task);
			}
		}
		
		map.put(EzCastContant.upload, uploadTasks);
		map.put(EzCastContant.download, downloadTasks);
		
		return map;
	}
	
	
	/**
	 * 绘制业务项菜单。
	 */
	private void constructTabbedPanel() {
		tabbedPane = new JTabbedPane();
		tabbedPane.setBounds(23, 90, 480, 350);
		tabbedPane.setBorder(new LineBorder(Color.WHITE));
		
		this.add(tabbedPane);
		
		tabbedPane.addTab("上传任务项 ", uploadIcon, createUploadTaskTable());
		tabbedPane.addTab("下载任务项 ", downIcon, createDownloadTaskTable());
	}
				
	/**
	 * 创建上传业务表格
	 * @return
	 */
	private JScrollPane createUploadTaskTable() {
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setOpaque(true);
		scrollPane.getViewport().setBackground(new Color(255, 255, 255));
		scrollPane.getViewport().setForeground(new Color(255, 255, 255));
		scrollPane.setBorder(new LineBorder(Color.WHITE));
		scrollPane.setBounds(23, 95, 480, 300);
		
		// Repaints after every model change so the embedded radio buttons show their new state.
		upTable = new JTable() {
			public void tableChanged(TableModelEvent e) {
				super.tableChanged(e);
				repaint();
			}	
		};
		scrollPane.setViewportView(upTable);
		upTable.getTableHeader().setReorderingAllowed(true);
		upTable.setShowHorizontalLines(false);
		upTable.setShowVerticalLines(false);
		// Stretches the single column across the table width.
		upTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		upTable.setSelectionBackground(EzCastContant.COLOR_TABLE_SELECTED);
		upTable.setGridColor(new Color(220, 220, 220));
		// Removes the header, so only the radio rows show; the reordering setting above applied to
		// the default header.
		upTable.setTableHeader(null);
		upTable.setIntercellSpacing(new Dimension(0, 0));
		upTable.setRowHeight(30);

		// Starts empty; initTable replaces its data vector with one row per upload task.
		DefaultTableModel model = new DefaultTableModel();
		upTable.setModel(model);
		
		upTable.addMouseListener(new MouseAdapter()
		{    
		// 鼠标按下时，设置当前行为选中行。
		    public void mousePressed(MouseEvent e)
		    {
		        // A left press or release selects the row under the pointer, and that row
		        // selection is what obtainTask reads.
		        int row = upTable.rowAtPoint(e.getPoint());
		        if (SwingUtilities.isLeftMouseButton(e))
		        {
		            upTable.setRowSelectionInterval(row, row);
		        }   
		    }
		    
		// 鼠标释放时，设置当前行为选中行。
		    public void mouseReleased(MouseEvent e)
		    {
		        int row = upTable.rowAtPoint(e.getPoint());
		        if (SwingUtilities.isLeftMouseButton(e))
		        {
		            upTable.setRowSelectionInterval(row, row);
		        }
		       
		    }
		});
		
		return scrollPane;
	}
	
	/**
	 * 创建下载业务表格
	 * @return
	 */
	private JScrollPane createDownloadTaskTable() {
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setOpaque(true);
		scrollPane.getViewport().setBackground(new Color(255, 255, 255));
		scrollPane.getViewport().setForeground(new Color(255, 255, 255));
		scrollPane.setBorder(new LineBorder(Color.WHITE));
		scrollPane.setBounds(23, 95, 480, 300);
		
		// Same setup as the upload table, feeding downTable and the downloadTasks list.
		downTable = new JTable() {
			public void tableChanged(TableModelEvent e) {
				super.tableChanged(e);
				repaint();
			}	
		};
		scrollPane.setViewportView(downTable);
		downTable.getTableHeader().setReorderingAllowed(true);
		downTable.setShowHorizontalLines(false);
		downTable.setShowVerticalLines(false);
		downTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		downTable.setSelectionBackground(EzCastContant.COLOR_TABLE_SELECTED);
		downTable.setGridColor(new Color(220, 220, 220));
		downTable.setTableHeader(null);
		downTable.setIntercellSpacing(new Dimension(0, 0));
		downTable.setRowHeight(30);
		
		DefaultTableModel model = new DefaultTableModel();
		downTable.setModel(model);
		
		downTable.addMouseListener(new MouseAdapter()
		{    
		// 鼠标按下时，设置当前行为选中行。
		    public void mousePressed(MouseEvent e)
		    {
		        int row = downTable.rowAtPoint(e.getPoint());
		        if (SwingUtilities.isLeftMouseButton(e))
		        {
		            downTable.setRowSelectionInterval(row, row);
		        }
		    }
		    
		// 鼠标释放时，设置当前行为选中行。
		    public void mouseReleased(MouseEvent e)
		    {
		        int row = downTable.rowAtPoint(e.getPoint());
		        if (SwingUtilities.isLeftMouseButton(e))
		        {
		            downTable.setRowSelectionInterval(row, row);
		        }
		       
		    }
		});
		return scrollPane;
	}
	
	/**
	 * 对从表格中获取的数据进行合法性校验，
	 * 校验失败，返回false；校验成功，返回true，将需要的数据传入到ParentPane中。
	 * @return
	 */
	public boolean checkAndInput() {
		
		// Reads the selection from whichever tab is currently showing, so only one direction is
		// ever chosen.
		FtRefTaskTblData refTask =  obtainTask();
		if(refTask != null){
			((TaskPanel)parent).setRefTask(refTask);
		}
		else{
			errorInfo.setText("需至少选择一传输任务项");
			errorInfo.setVisible(true);
			return false;
		}
		errorInfo.setVisible(false);
		
		return true;
	}
	
	
	/**
	 * 获取选中的传输任务项
	 * @return
	 */
	private FtRefTaskTblData obtainTask() {
		// Each tab holds the JScrollPane built for it, so the cast holds for both tabs.
		JScrollPane scrollPane = (JScrollPane) tabbedPane.getSelectedComponent();
		
		if (scrollPane.getViewport().getView().equals(upTable)) {
			int selectedRow = upTable.getSelectedRow();
			if(selectedRow == -1){
				selectedRow = 0;
				return null;
			}
			// Row index maps straight into the list: for upload rows built from tasks A and C, row
			// 1 returns C.
			return uploadTasks.get(selectedRow);
		} else if (scrollPane.getViewport().getView().equals(downTable)) {
			int selectedRow = downTable.getSelectedRow();
			if(selectedRow == -1){
				selectedRow = 0;
				return null;
			}
			return downloadTasks.get(selectedRow);
		}	
		return null;
	}
	
	/**
	 * 任务项单选按钮渲染
	 */
	class RadioButtonRenderer implements TableCellRenderer {

		private  JRadioButton button;
		/**
		 * Captured once when the renderer is built, from the tab selected at that moment.
		 */
		private JScrollPane scrollPane = (JScrollPane) tabbedPane.getSelectedComponent();
        public RadioButtonRenderer() {
            button = new JRadioButton();
            setOpaque(true);
        }
        @Override
		public Component getTableCellRendererComponent(JTable table, Object value, 
        		boolean isSelected, boolean hasFocus, int row, int column) {
        	if (value == null){
        		return null;
        	}
            // Paints the button held in the model rather than the one made in the constructor.
            button = (JRadioButton)value;
            if (isSelected) {
            	// Because all buttons of a table share one ButtonGroup, selecting this row's
            	// button deselects the others, so the radio marks follow the row selection.
            	button.setSelected(true);
                button.setForeground(table.getSelectionForeground());
                button.setBackground(table.getSelectionBackground());
            } else{
                button.setForeground(getForeground());
                button.setBackground(getBackground());
            }
            // Asks for a full repaint so rows whose button the group just deselected are drawn
            // again.
            table.repaint();
            return (Component) value;
        }
    }
	
	/**
	 * 任务项单选按钮编辑
	 */
	class RadioButtonEditor extends DefaultCellEditor implements ItemListener{

		private static final long serialVersionUID = -9128097403763061939L;
		private JRadioButton button;
		
		/**
		 * The check box is only needed by the DefaultCellEditor constructor; editing returns the
		 * model's own radio button instead.
		 */
		public RadioButtonEditor(JCheckBox checkBox) {
			super(checkBox);
    		button =   new JRadioButton();
            button.setOpaque(true);
        }
 
        @Override
        public Component getTableCellEditorComponent(JTable table, 
        		Object value, boolean isSelected, int row, int column) {
        	if (value == null){
        		return null;
        	}
            button = (JRadioButton)value;
            // The listener is added when editing starts and removed in getCellEditorValue, so each
            // button carries it only during an edit.
            button.addItemListener(this);
            if (isSelected) {
            	button.setSelected(true);
                button.setForeground(table.getSelectionForeground());
                button.setBackground(table.getSelectionBackground());
            } else {
                button.setForeground(getForeground());
                button.setBackground(getBackground());
            }
            table.repaint();
            return (Component)value;
        }
 
        @Override
        public Object getCellEditorValue() {
        	button.removeItemListener(this);
            // Returns the same button object, so finishing an edit leaves that object as the cell
            // value.
            return button;
        }
 
        @Override
		public void itemStateChanged(ItemEvent e) {
            // Any change of the button's state ends the edit at once, so a single click commits.
            super.fireEditingStopped();
        }
    }
}
