/*
 * Shows the user's transfer tasks as rows of a Swing table, with icons and status-dependent text
 * per column, column filters, header hover and sort marks, and a right-click menu of task actions.
 * Rows are built from TaskConfig in initData and kept current through the TaskObject listener
 * callbacks; every load or update is skipped unless the logged-in user is in the RUNNING state.
 * Menu actions and double-clicks do not change tasks here; they fire batch start, stop, delete or
 * reset events on the chain service. Mouse and key activity on the table fires an asynchronous
 * toolbar-refresh event, so other views can re-check which actions are valid for the current
 * selection.
 */
package sse.ngts.ezcast.plugin.view.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.model.ListenedModel;
import sse.ngts.common.core.model.ModelListener;
import sse.ngts.common.core.util.CommonUtil;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.common.plugin.view.ui.swing.SwingCommon;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialog;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialogInterface;
import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.common.plugin.view.ui.swing.popupmenu.JEzPopupMenu;
import sse.ngts.common.plugin.view.ui.swing.table.AbstractModelTablePanel;
import sse.ngts.common.plugin.view.ui.swing.table.ModelTableModel;
import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.chain.EzCastEID;
import sse.ngts.ezcast.core.config.TaskConfig;
import sse.ngts.ezcast.core.constant.EzCastContant;
import sse.ngts.ezcast.core.model.ComboxItemBean;
import sse.ngts.ezcast.core.model.JobObject;
import sse.ngts.ezcast.core.model.TaskObject;

/**
 * Table panel whose row model is TaskObject; it also listens to TaskObject changes so that rows
 * are added, updated or removed as tasks change elsewhere.
 */
public class JobTablePanel extends AbstractModelTablePanel<TaskObject> implements ModelListener<ListenedModel> {
	private static final long serialVersionUID = 1303231298061268574L;
    /**
     * colCodes, colNames, columnWidths and labelWidths are parallel arrays of twelve entries, and
     * the COL_ constants index into all of them. colCodes names the TaskObject fields that
     * convertModelToRow reads for each column.
     */
    private String[] colCodes = new String[] { "status", "fileName","date","taskName", "pbu","statusAndJobStatus", "finishTime", "validTime","transferType","code","comments","direction" };
    private String[] colNames = new String[] { "状态","文件","文件日期","业务", "交易单元","传输状态","完成时间", "传输时间段", "重复","代码","备注","传输方向" };
    private int[] columnWidths = { 62,150,85,100,85, 85,85,180,85,85,200,0};
    /**
     * Widths handed to each column's JobTableHeaderRenderer. They are read by view position, so
     * only the first eleven are used once the direction column is hidden.
     */
    private int[] labelWidths = { 30, 30,60,30,60, 60, 60,70,30,30,30,60};
    private final int COL_STATUS = 0;
    private final int COL_DATE = 2;
    private final int COL_PBU = 4;
    private final int COL_JOB_STATUS = 5;
    private final int COL_FINISH_TIME = 6;
    private final int COL_VALID_TIME = 7;
    private final int COL_REPEAT = 8;
    /**
     * The direction column is last, so removing it from the view in initComponents leaves indexes
     * 0 to 10 unchanged. That lets the renderer loop compare view indexes against these constants.
     */
    private final int COL_DIRC = 11;
    
    private final int COL_FILLER = 10;
    private final int COL_CODE = 9;
    
    private final int defaultHeightTable = 29;
    /**
     * Names offered in the filter column combo box. Picking 状态, 传输状态 or 传输方向 swaps the text filter
     * for a combo box of fixed values.
     */
    private String[] colFilterName = new String[]{"文件","业务","状态","交易单元","传输状态","传输方向"};
    /**
     * View index of the header column under the mouse, or -1 when none is highlighted.
     */
    private int enterColumn = -1;
    /**
     * View index of the header column last clicked for sorting, or -1 before any click.
     */
    private int clickColumn = -1;
	private StartTaskAction startTaskAction = new StartTaskAction();
	private StopTaskAction stopTaskAction = new StopTaskAction();
	private DeleteTaskAction deleteTaskAction = new DeleteTaskAction();
	private PropertyTaskAction propertyTaskAction = new PropertyTaskAction();
	private ResetTaskAction resetTaskAction = new ResetTaskAction();
	
	 /**
	  * Fixed choices for the combo box filter; each list begins with a blank entry. They are
	  * filled by intStatusValue before initComponents runs.
	  */
	 private List<Object> statusValues;
	 private List<Object> jobStatusValues;
	 private List<Object> directions;
	
	/**
	 * The value lists are built before the components, and the panel registers as a TaskObject
	 * listener last. Model events can only arrive once the table exists.
	 */
	public JobTablePanel() {
		intStatusValue();
		initComponents();
		TaskObject.addListener(this);
	}

	/**
	 * Builds the three filter choice lists. Each transfer-status item pairs the START task status
	 * with one job status, joined by a comma, for example START with WAIT.
	 */
	private void intStatusValue(){
		jobStatusValues = new ArrayList<Object>();
		jobStatusValues.add(new ComboxItemBean(", "));//先添加一个空项
		
		jobStatusValues.add(new ComboxItemBean(TaskObject.Status.START.toString()+","+JobObject.JobStatus.WAIT.toString()));
		jobStatusValues.add(new ComboxItemBean(TaskObject.Status.START.toString()+","+JobObject.JobStatus.UPLOAD.toString()));
		jobStatusValues.add(new ComboxItemBean(TaskObject.Status.START.toString()+","+JobObject.JobStatus.DOWNLOAD.toString()));
		jobStatusValues.add(new ComboxItemBean(TaskObject.Status.START.toString()+","+JobObject.JobStatus.FAIL.toString()));
		jobStatusValues.add(new ComboxItemBean(TaskObject.Status.START.toString()+","+JobObject.JobStatus.SUCCESS.toString()));
		
		statusValues = new ArrayList<Object>();
		statusValues.add(" ");
		statusValues.add(TaskObject.Status.START);
		statusValues.add(TaskObject.Status.STOP);
		statusValues.add(TaskObject.Status.VALID);
		
		directions = new ArrayList<Object>();
		directions.add(" ");
		directions.add(TaskObject.Direction.UPLOAD);
		directions.add(TaskObject.Direction.DOWN);
		
	}
	
	/**
	 * Adds a listener to the filter column combo box, so that changing the column rebuilds the
	 * value choices and runs the filter again. Nothing happens if the base class has not created
	 * the combo box.
	 */
	protected void columnsComboxAction() {
		if(getColumnsCombox()==null)
			return;
		getColumnsCombox().addItemListener(new  ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				// isCombox stays false for 文件, 业务 and 交易单元. Those columns keep the free-text
				// field, which is cleared so that an old text filter does not carry over.
				boolean isCombox = false;
				Object userObj = e.getItem();
				if(userObj.equals("状态") 
						|| userObj.equals("传输状态") 
						|| userObj.equals("传输方向")){
					isCombox=true;
					// Old items are removed first so that switching between combo columns never
					// mixes their value lists.
					getFilterComboxField().removeAllItems();
					if(userObj.equals("状态")){
						for(Object value : statusValues){
							getFilterComboxField().addItem(value);
						}
					}else if(userObj.equals("传输状态")){
						for(Object value : jobStatusValues){
							getFilterComboxField().addItem(value);
						}
					}else if(userObj.equals("传输方向")){
						for(Object value : directions){
							getFilterComboxField().addItem(value);
						}
						
					}
				}
				if(isCombox){
					getFilterComboxField().setVisible(true);
					getFilterTextField().setVisible(false);
					
				}else{
					getFilterComboxField().setVisible(false);
					getFilterTextField().setVisible(true);
				
					getFilterTextField().setText("");
				}
				
				// The filter is reapplied at once, so the rows match the new column and its empty
				// or first value without further input.
				doFilter();
			}
		});
		
	}
	
	public String[] getFilterColumnsNames() {
		return colFilterName;
	}
	
	/**
	 * Sets the table's look, fixes the widths of most columns by making min and max equal, and
	 * hides the direction column. It then installs cell and header renderers and wires mouse and
	 * key listeners. initTable must run first, because every later call works on the table it
	 * creates.
	 */
	private void initComponents(){
		initTable();
		// Set after initTable, this overrides the AUTO_RESIZE_LAST_COLUMN mode returned by
		// getTableAutoResizeMode.
		getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		getTable().setBackground(Color.WHITE);
		getTable().setSelectionColor(Color.WHITE, EzCastContant.COLOR_TABLE_SELECTED);
		getTable().setShowGrid(false);
		getTable().setRowHeight(defaultHeightTable);
		getTable().setIntercellSpacing(new Dimension(0,0));
		getTable().setTableSearchable(false);
		//滚动面板的边框,格式化
		this.getScrollPane().setBorder(new EmptyBorder(0, 0, 0, 0));
		
		// Columns are looked up by their header names from colNames, so a renamed header must stay
		// unique and match the model's column names.
		TableColumn status = getTable().getColumn(colNames[COL_STATUS]);
		status.setMaxWidth(60);
		status.setMinWidth(60);
		
		TableColumn jobDateColumn =  getTable().getColumn(colNames[COL_DATE]);
		jobDateColumn.setMaxWidth(85);
		jobDateColumn.setMinWidth(85);
		
		TableColumn pbuColumn =  getTable().getColumn(colNames[COL_PBU]);
		pbuColumn.setMaxWidth(85);
		pbuColumn.setMinWidth(85);
		
		TableColumn jobStatusColumn =  getTable().getColumn(colNames[COL_JOB_STATUS]);
		jobStatusColumn.setMaxWidth(85);
		jobStatusColumn.setMinWidth(85);
		
		TableColumn jobFinishTimeColumn =  getTable().getColumn(colNames[COL_FINISH_TIME]);
		jobFinishTimeColumn.setMaxWidth(85);
		jobFinishTimeColumn.setMinWidth(85);
		
		
		
		TableColumn jobValidTimeColumn =  getTable().getColumn(colNames[COL_VALID_TIME]);
		jobValidTimeColumn.setMaxWidth(180);
		jobValidTimeColumn.setMinWidth(180);
		
		TableColumn jobRepeatColumn =  getTable().getColumn(colNames[COL_REPEAT]);
		jobRepeatColumn.setMaxWidth(70);
		jobRepeatColumn.setMinWidth(70);
		
		//隐藏传输方向列
		TableColumn DirectionColumn =  getTable().getColumn(colNames[COL_DIRC]);
		// The column is removed only from the view's column model. Its data stays in each model
		// row, so filtering on 传输方向 can still use it.
		getTable().getColumnModel().removeColumn(DirectionColumn);

		// With most columns fixed in width and horizontal scrolling turned off, the remaining
		// flexible columns (file, business, code, comments) take up the leftover width.
		getTable().sizeColumnsToFit(-1);
		 scrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		 
		 // Walks the visible columns by view index. The direction column is already removed, so i
		 // runs from 0 to 10, and any index not matched gets a plain DefaultTableCellRenderer.
		 for(int i = 0; i < getTable().getColumnModel().getColumnCount(); i ++){
				TableColumn tc = getTable().getColumnModel().getColumn(i);
				if(i == COL_JOB_STATUS){
					tc.setCellRenderer(new JobRenderer());
				}
				else if(i==COL_STATUS){
					tc.setCellRenderer(new StatusRenderer());
				}
				else if(i == COL_FINISH_TIME){
					tc.setCellRenderer(new FinishRenderer());
				}
				else if( i == COL_FILLER){
					tc.setCellRenderer(new FillerRenderer());
				}
				else if( i==  COL_CODE){
					tc.setCellRenderer(new CodeRenderer());
				}
				else if( i== COL_DATE){
					tc.setCellRenderer(new BusinessDateRenderer());
				}
				else
					tc.setCellRenderer(new DefaultTableCellRenderer());
			}
		 
		getTable().addMouseListener(new MouseAdapter() {
			  public void mouseClicked(MouseEvent e) {
				  // A right-click adds the row under the pointer to the current selection rather
				  // than replacing it. The popup menu's enable checks therefore include that row
				  // together with rows already selected.
				  if (SwingUtilities.isRightMouseButton(e)) { 
				        int row = getTable().rowAtPoint(e.getPoint()); 
				        if (row >= 0) { 
				        	getTable().addRowSelectionInterval(row, row); 
				        	} 
				          rightMouseClicked(e); 
				        } 
				  // Every click, press and release asks for a toolbar refresh, since the selection
				  // and so the valid actions may have changed.
				  updateToolbar();
			  }
			  
			  public void mousePressed(MouseEvent e){
				  updateToolbar();
			  }
			  
			  public void mouseReleased(MouseEvent e){
				  updateToolbar();
			  }
		});
		
		getTable().addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e){
				updateToolbar();
			}
			public void keyPressed(KeyEvent e){
				updateToolbar();
			}
		});
		
		//设置表头渲染器
		int i = 0;
		// i counts view positions alongside the enumeration, so each visible column gets the label
		// width at its own index.
		for ( Enumeration<TableColumn> columns = getTable().getColumnModel().getColumns(); columns.hasMoreElements(); i++){
			TableColumn tableCol = columns.nextElement();
			tableCol.setHeaderRenderer(new JobTableHeaderRenderer(labelWidths[i]));
		}
		getTable().getTableHeader().addMouseMotionListener(new MouseAdapter(){
			public void mouseMoved(MouseEvent e){
				movePerformed(e);	
			}
		});
		getTable().getTableHeader().addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				clickPerform(e);
			}
			public void mouseExited(MouseEvent e){
				exitedPerform(e);
			}
		});
		
	}
	
	/**
	 * Moves the hover mark from the previously entered header column to the one under the pointer.
	 * It returns early while the pointer stays in the same column, which avoids repainting on
	 * every mouse move.
	 */
	private void movePerformed(MouseEvent e){
		int selectColumn = getTable().getTableHeader().columnAtPoint(e.getPoint());
		if(enterColumn == selectColumn){
			return;
		}
		if(enterColumn >= 0){
			JobTableHeaderRenderer render = (JobTableHeaderRenderer) getTable().getColumnModel().getColumn(enterColumn).getHeaderRenderer();
			render.setSelected(false);
			getTable().repaint();
		}
		
		enterColumn = selectColumn;
		
		JobTableHeaderRenderer render = (JobTableHeaderRenderer) getTable().getColumnModel().getColumn(enterColumn).getHeaderRenderer();
		render.setSelected(true);
		getTable().repaint();
	}

	/**
	 * A second click on the same header calls sort on its renderer again. A click on a new column
	 * first calls disort on the previous column's renderer, so only one header shows a sort mark
	 * at a time.
	 */
	private void clickPerform(MouseEvent e){
		int selectColumn = getTable().getTableHeader().columnAtPoint(e.getPoint());
		if(clickColumn == selectColumn){
			JobTableHeaderRenderer render = (JobTableHeaderRenderer) getTable().getColumnModel().getColumn(clickColumn).getHeaderRenderer();
			render.sort();
			getTable().repaint();
			return;
		}
		if(clickColumn >= 0){
			JobTableHeaderRenderer render = (JobTableHeaderRenderer) getTable().getColumnModel().getColumn(clickColumn).getHeaderRenderer();
			render.disort();
			getTable().repaint();
		}
		
		clickColumn = selectColumn;
				
		JobTableHeaderRenderer render = (JobTableHeaderRenderer) getTable().getColumnModel().getColumn(clickColumn).getHeaderRenderer();
		render.sort();
		getTable().repaint();
	}

	/**
	 * Clears the hover mark when the mouse leaves the header. Resetting enterColumn to -1 makes
	 * the next move highlight a column even if it is the one last left.
	 */
	private void exitedPerform(MouseEvent e){
		if(enterColumn < 0){
			return;
		}
		JobTableHeaderRenderer render = (JobTableHeaderRenderer) getTable().getColumnModel().getColumn(enterColumn).getHeaderRenderer();
		render.setSelected(false);
		getTable().repaint();
		enterColumn = -1;
	}
	
	/**
	 * Uses the asynchronous chain, so the refresh runs apart from the mouse or key event that
	 * triggered it. The event carries no data.
	 */
	public void updateToolbar(){
		Event event = new SimpleEvent(EzCastEID.EID_UI_UPDATE_TOOLBAR,null, null, null);
		ChainServiceImpl.getInstance().getAsyncChain().fireEvent(event);
	}
	
	/**
	 * Replaces all rows with the tasks held by TaskConfig. Existing rows are removed first, so a
	 * null or empty task list leaves the table empty rather than stale.
	 */
	public void initData() {
		if(!isRunning()){
			return;
		}
		if(getAllRowsModels()!=null)
			removeRow(getAllRowsModels());
		List<TaskObject> tasks = TaskConfig.getInstance().getTasks();
		if(tasks == null|| tasks.isEmpty())
			return;
		addRows(tasks, false);
		updateUI();
		return ;
	}
	
	protected void tableValueChange(ListSelectionEvent e) {
	}

	/**
	 * Only hides the scroll pane, which holds the table; the model and its listeners keep running.
	 */
	public void disable(){
		scrollpane.setVisible(false);
	}
	
	public void enable(){
		scrollpane.setVisible(true);
	}
	
	protected String[] getColumnsCodes() {
		return colCodes;
	}

	protected String[] getColumnsNames() {
		return colNames;
	}

	
	protected int[] getColumnWidths() {
		return columnWidths;
	}

	
	protected int getTableAutoResizeMode() {
		return JTable.AUTO_RESIZE_LAST_COLUMN;
	}
	
	/**
	 * Double-clicking toggles the selected task: START is stopped and STOP is started. Any other
	 * status, such as VALID, is left as it is.
	 */
	protected void doubleMouseClickOnTable(MouseEvent e) {
		TaskObject task = (TaskObject) getSelectRowModel();
		
		if(task == null)
			return;
		if(task.getStatus()==TaskObject.Status.START)
			stopTask();
		else if(task.getStatus()==TaskObject.Status.STOP)
			startTask();
	}
	
	/**
	 * Builds the table model. Each row holds one display value per column code and then the
	 * TaskObject itself as an extra last element.
	 */
	protected ModelTableModel<TaskObject> constructModelTableModel() {
		String[] columnNames = getColumnsNames();
		String[] columnCodes = getColumnsCodes();
		final String space = " ";
		return new ModelTableModel<TaskObject>(new ArrayList<TaskObject>(), Arrays
				.asList(columnNames), Arrays.asList(columnCodes)) {
			private static final long serialVersionUID = 5946014625677164488L;

			@Override
			public List<Object> convertModelToRow(TaskObject model) {
				if (model == null)
					return null;
				List<Object> row = new ArrayList<Object>();
				Iterator<String> attI = this.getColumnCodes().iterator();
				while (attI.hasNext()) {
					Object value = "";
					// Each value is read by field name through CommonUtil.getValueByField, using
					// the column code as the name.
					value = CommonUtil.getValueByField(model,attI.next());
					// Null becomes an empty cell. A Date is cut to hours and minutes with a
					// leading space, so 14:05 shows as " 14:05", and other values also get the
					// leading space.
					if (value == null)
						row.add("");
					else if (value instanceof Date)
						row.add(space + new SimpleDateFormat("HH:mm").format((Date) value));
					else
						row.add(space + value);
				}
				// The model object is appended after the visible cells, beyond the column count;
				// the renderers use getRowObjectModel to read task state for a row.
				row.add(model);
				return row;
			}
		};
	}

	/**
	 * Transfer-status column: shows only an icon chosen by the job status, and only while the task
	 * is in START. For other task states the icon is cleared.
	 */
	private class JobRenderer extends DefaultTableCellRenderer{
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			super
			.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);
				 if(getRowObjectModel(row)!=null){
					TaskObject task = ((TaskObject)getRowObjectModel(row));
					JobObject job = task.getJob();
					if(job.getTask().getStatus() == TaskObject.Status.START){
						if (job.getStatus() == JobObject.JobStatus.UPLOAD) {
							setIcon(EzCastUIConstant.ICON_LABEL_UPLOAD);
						} else if (job
								.getStatus() == JobObject.JobStatus.WAIT) {
							setIcon(EzCastUIConstant.ICON_LABEL_WAITING);
						} else if (job.getStatus() == JobObject.JobStatus.FAIL) {
							setIcon(EzCastUIConstant.ICON_LABEL_FAIL); 
						} else if (job.getStatus() == JobObject.JobStatus.SUCCESS) {
							setIcon(EzCastUIConstant.ICON_LABEL_SUCCESS);
						} else if (job.getStatus() == JobObject.JobStatus.DOWNLOAD)
							setIcon(EzCastUIConstant.ICON_LABEL_DOWN);
					}
					else 
						setIcon(null);
						
				 }
			 
			// The text set by the super call is cleared, so the cell shows the icon alone,
			// centered.
			setText("");
			setHorizontalAlignment(SwingConstants.CENTER);
			 return this;
		}
		
	}
	
	/*设置任务状态*/
	private class StatusRenderer extends DefaultTableCellRenderer{
		private static final long serialVersionUID = 1L;
		
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			super
			.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);
				if(getRowObjectModel(row)!=null){
					TaskObject task = (TaskObject)getRowObjectModel(row);
					 if (task.getStatus() == TaskObject.Status.START) {
							setIcon(EzCastUIConstant.ICON_LABEL_START_STATUS);
						} else if (task.getStatus() == TaskObject.Status.STOP) {
							setIcon(EzCastUIConstant.ICON_LABEL_STOP_STATUS);
						} else {
							setIcon(EzCastUIConstant.ICON_LABEL_VALID_STATUS);
						}
				 }
				setText("");
				setHorizontalAlignment(SwingConstants.CENTER);
			 
				return this;
		}
	}
	
	/**
	 * File-date column: the task date is shown only for a started task whose job has left WAIT.
	 * Otherwise the cell is blank.
	 */
	private class BusinessDateRenderer extends DefaultTableCellRenderer{
		private static final long serialVersionUID = 1L;
		
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			super
			.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);
				if(getRowObjectModel(row)!=null){
					TaskObject task = (TaskObject)getRowObjectModel(row);
					//只有任务开始并且任务状态不是等待的时候,才会显示业务日期
					if(task.getStatus().getValue() == TaskObject.Status.START.getValue() 
							&& task.getJobStatus().getValue() != JobObject.JobStatus.WAIT.getValue()){
						setText(task.getDate());
						return this;
					}
				}
				setText("");
				return this;

		}
	}
	/**
	 * Finish-time column: keeps the formatted time set by the super call only for a started task
	 * that is not waiting. A stopped task, or one in START and WAIT, shows a blank cell.
	 */
	private class FinishRenderer extends DefaultTableCellRenderer{
		private static final long serialVersionUID = 1L;
		
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			super
			.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);
				if(getRowObjectModel(row)!=null){
					TaskObject task = (TaskObject)getRowObjectModel(row);
					if(task.getStatus().getValue() != TaskObject.Status.START.getValue()){
						setText("");
					}
					//当任务开启时，传输状态为[等待]时，完成时间为空
					else if(task.getStatus().getValue() == TaskObject.Status.START.getValue() 
							&& task.getJobStatus().getValue() == JobObject.JobStatus.WAIT.getValue()){
						setText("");
					}
				}
				setHorizontalAlignment(SwingConstants.CENTER);
				return this;

		}
	}
	
	/**
	 * Comments column (COL_FILLER): shows the task comments under the same START and not-WAIT rule
	 * as the date and code columns.
	 */
	private class FillerRenderer extends DefaultTableCellRenderer{
		private static final long serialVersionUID = 1L;
		
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			super
			.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);
				if(getRowObjectModel(row)!=null){
					TaskObject task = (TaskObject)getRowObjectModel(row);
					//只有任务开启并且状态不是等待时才显示备注
					if(task.getStatus().getValue() == TaskObject.Status.START.getValue() 
							&& task.getJobStatus().getValue() != JobObject.JobStatus.WAIT.getValue()){
						setText(task.getComments());
						return this;
					}
			}
			setText("");
			return this;
		}
	}
	
	/**
	 * Code column: shows the task code only for a started task whose job is not waiting.
	 */
	private class CodeRenderer extends DefaultTableCellRenderer{
		private static final long serialVersionUID = 1L;
		
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			super
			.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);
			if(getRowObjectModel(row)!=null){
				TaskObject task = (TaskObject)getRowObjectModel(row);
				//当任务开启时且状态为等待时文件编号为空
				if(task.getStatus().getValue() == TaskObject.Status.START.getValue() 
						&& task.getJobStatus().getValue() != JobObject.JobStatus.WAIT.getValue()){
					setText(task.getCode());
					return this;
				}
		}
		setText("");
		return this;
	
		}
	}

	/**
	 * Builds the right-click menu. Each action's enabled state is computed from the table
	 * selection at the moment the menu is built.
	 */
	protected JEzPopupMenu constructPopupMenu() {
		JEzPopupMenu menu = new JEzPopupMenu();
		menu.add(startTaskAction);
		menu.add(stopTaskAction);
		menu.add(deleteTaskAction);
		menu.add(resetTaskAction);
		menu.addSeparator();
		menu.add(propertyTaskAction);
		startTaskAction.setEnabled(isStartValid());
		stopTaskAction.setEnabled(isStopValid());
		deleteTaskAction.setEnabled(isDeleteValid());
		propertyTaskAction.setEnabled(isPropertyValid());
		resetTaskAction.setEnabled(isResetValid());
		return menu;
	}

	private class StopTaskAction extends AbstractAction {
		private static final long serialVersionUID = 6625614060168162455L;

		public StopTaskAction() {
			super("暂停任务");
		}

		/**
		 * The toolbar is refreshed after the stop event, because the selected tasks' status may
		 * have changed.
		 */
		public void actionPerformed(ActionEvent e) {
			stopTask();
			updateToolbar();
		}
	}
	
	/**
	 * Fires the batch stop event on the synchronous chain. The event carries no tasks.
	 */
	private void stopTask() {
		Event event = new SimpleEvent(EzCastEID.EID_UI_BATCH_STOP_TASK,null, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
	}
	
	private class DeleteTaskAction extends AbstractAction {
		private static final long serialVersionUID = 6625614060168162455L;

		public DeleteTaskAction() {
			super("移除任务");
		}

		public void actionPerformed(ActionEvent e) {
			deleteTask();
		}
	}
	
	private void deleteTask() {
		Event event = new SimpleEvent(EzCastEID.EID_UI_BATCH_DELETE_TASK,null, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
	}
	
	private class PropertyTaskAction extends AbstractAction {
		private static final long serialVersionUID = 6625614060168162455L;

		public PropertyTaskAction() {
			super("任务属性");
		}

		public void actionPerformed(ActionEvent e) {
			propertyTask();
		}
	}
	
	/**
	 * Opens the edit dialog only when exactly one row is selected. With no selection or several
	 * rows it shows the 请选择任务 prompt instead.
	 */
	private void propertyTask() {
		int[] rows = this.getTable().getSelectedRows();
		if (rows != null && rows.length > 0) {
			if (rows.length == 1) {
				TaskObject task = (TaskObject) getRowObjectModel(rows[0]);
				EditTaskPanel editTaskPane = new EditTaskPanel(task);	
				editTaskPane.initData(task);				
				editTaskPane.showAsDialog();
				return;
			} 
		}
		JOptionPane.showMessageDialog(SwingCommon.getParentWindow(this),
				"请选择任务!", "提示", JOptionPane.INFORMATION_MESSAGE);
	}
	
	private class ResetTaskAction extends AbstractAction {
		private static final long serialVersionUID = 6625614060168162455L;

		public ResetTaskAction() {
			super("重新上传/下载");
		}

		public void actionPerformed(ActionEvent e) {
			resetTask();
		}
	}
	
	/**
	 * Any non-empty selection fires the batch reset event. Which selected tasks qualify is not
	 * checked here; isResetValid only decides the menu item's enabled state.
	 */
	private void resetTask(){
		int[] rows = this.getTable().getSelectedRows();
		if (rows != null && rows.length > 0){
			Event event = new SimpleEvent(EzCastEID.EID_UI_BATCH_RESET_TASK,null, null, null);
			ChainServiceImpl.getInstance().getChain().fireEvent(event);
			return;
		}
		JOptionPane.showMessageDialog(SwingCommon.getParentWindow(this),
				"请选择任务!", "提示", JOptionPane.INFORMATION_MESSAGE);
	}
	
	private class StartTaskAction extends AbstractAction {
		private static final long serialVersionUID = 6625614060168162455L;

		public StartTaskAction() {
			super("开始任务");
		}

		public void actionPerformed(ActionEvent e) {
			startTask();
			updateToolbar();
		}
	}
	
	
	private void startTask() {
		Event event = new SimpleEvent(EzCastEID.EID_UI_BATCH_START_TASK,null, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
	}
	
	/**
	 * True as soon as one selected task is stopped, so a mixed selection still enables Start. It
	 * is false when nothing is selected.
	 */
	public boolean isStartValid() {
		if(getTable().getSelectedRows()!=null && getTable().getSelectedRows().length>0){
			int[] rows = getTable().getSelectedRows();
			for(int i=0;i<rows.length;i++){
				TaskObject task = (TaskObject) getRowObjectModel(rows[i]);
				if (task.getStatus() == TaskObject.Status.STOP)
					return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * True when at least one selected task is started and its job is not in the DOING phase.
	 */
	public boolean isStopValid() {
		if(getTable().getSelectedRows()!=null && getTable().getSelectedRows().length>0){
			int[] rows = getTable().getSelectedRows();
			for(int i=0;i<rows.length;i++){
				TaskObject task = (TaskObject) getRowObjectModel(rows[i]);
				if (task.getStatus() == TaskObject.Status.START && 
						task.getJob().getPhase() != sse.ngts.ezcast.core.model.JobObject.JobPhase.DOING){
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Unlike the start and stop checks, one selected task whose job is in the DOING phase disables
	 * delete for the whole selection.
	 */
	public boolean isDeleteValid() {
		if(getTable().getSelectedRows()!=null && getTable().getSelectedRows().length>0){
			int[] rows = getTable().getSelectedRows();
			for(int i=0;i<rows.length;i++){
				TaskObject task = (TaskObject) getRowObjectModel(rows[i]);
				if (task.getJob().getPhase() == sse.ngts.ezcast.core.model.JobObject.JobPhase.DOING)
					return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Enabled only for exactly one selected row, the same rule propertyTask enforces.
	 */
	private boolean isPropertyValid(){
		int[] rows = this.getTable().getSelectedRows();
		if(rows == null || rows.length<=0)
			return false;
		if (rows.length == 1) {
			return true;
		} else
			return false;
	}
	
	/**
	 * True when any selected task is started and its job has finished, either SUCCESS or FAIL.
	 */
	private boolean isResetValid(){
		int[] rows = this.getTable().getSelectedRows();
		if(rows == null || rows.length<=0)
			return false;
		for(int i = 0; i <rows.length; i++){
			TaskObject task = (TaskObject) getRowObjectModel(rows[i]);
			if(task.getStatus() == TaskObject.Status.START 
					&& (task.getJob().getStatus() == JobObject.JobStatus.SUCCESS 
					||task.getJob().getStatus() == JobObject.JobStatus.FAIL )){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Dialog content for editing one task. It wraps a ConfigPanel and, on confirm, fires events
	 * that update the task.
	 */
	public class EditTaskPanel extends JEzPanel implements
			JEzDialogInterface {
		private static final long serialVersionUID = -5699418700814192871L;
		private ConfigPanel configPane;
		private JButton okBtn;
		private TaskObject task;

		public EditTaskPanel(TaskObject task) {
			this.task = task;
			initComponents();
		}

		private void initComponents() {
			setLayout(new BorderLayout());
			configPane = new ConfigPanel(true);
			add(configPane, BorderLayout.CENTER);
		}

		/**
		 * ConfigPanel works on lists, so the single task is wrapped in a one-element list; nothing
		 * is loaded unless the user is running.
		 */
		public void initData(TaskObject task) {
			if (!isRunning()) {
				return;
			}
			this.task = task;
			List<TaskObject> tasks = new ArrayList<TaskObject>(); 
			tasks.add(task);
			configPane.initData(tasks);
		}

		/**
		 * Resource ID 2 is the button ID given to JEzDialog in showAsDialog. When checkAndInput
		 * fails, this returns false; otherwise it fires an asynchronous event with a "修改任务 [name]"
		 * message and then EID_APP_UPDATE_TASK carrying the task.
		 */
		public boolean perform(int nResourceID) {
			switch (nResourceID) {
			case 2:
				if (!checkAndInput())
					return false;
				Event event = new SimpleEvent(101000005,null, null, "修改任务 [ " + task.getFileName() + "]");
				ChainServiceImpl.getInstance().getAsyncChain().fireEvent(event);
				event = new SimpleEvent(EzCastEID.EID_APP_UPDATE_TASK,task, null, null);
				ChainServiceImpl.getInstance().getAsyncChain().fireEvent(event);
				break;
			default:
				break;
			}
			return true;

		}
		
		/**
		 * Hands the task to ConfigPanel in a one-element list; the panel's checkAndInput result
		 * decides whether the update goes ahead.
		 */
		private boolean checkAndInput() {
			List<TaskObject> tasks = new ArrayList<TaskObject>(); 
			tasks.add(task);
			return configPane.checkAndInput(tasks);
		}

		/**
		 * Creates the dialog with button ID 2, relabels that button 完成, and shows it at a fixed,
		 * non-resizable size centered on the main frame.
		 */
		public void showAsDialog() {
			String title = "修改传输任务";
			JEzDialog dialog = new JEzDialog(UIManager.getInstance().getFrame(),
					this, this, 2, title);
			okBtn = dialog.getButtonInstance(2);
			okBtn.setText("完成");
			dialog.setSize(new Dimension(537, 539));
			dialog.setResizable(false);
			dialog.centerDialog();
			dialog.setVisible(true);
		}

	}


	@Override
	public void modelChanged(ListenedModel model) {
		if(!isRunning()){
			return;
		}
		if(model instanceof TaskObject){
			TaskObject task = (TaskObject)model;
			if(task.getStatus().getValue() == TaskObject.Status.DELETE.getValue()){
				//如果是删除的任务,不更新
				return;
			}
			updateRow(task);
		}
	}

	@Override
	public void modelFailed(ListenedModel model) {
		
	}

	@Override
	public void modelRemoved(ListenedModel model) {
		if(!isRunning()){
			return;
		}
		if(model instanceof TaskObject){
			TaskObject task = (TaskObject)model;
			removeRow(task);
		}
	}

	@Override
	public void modelSucceed(ListenedModel model) {
	
	}
	@Override
	public void modelAdded(ListenedModel model) {
		if(!isRunning()){
			return;
		}
		if(model instanceof TaskObject){
			TaskObject task = (TaskObject)model;
			addRow(task);
		}
		
	}

	/**
	 * Guard used by every data-loading path. It returns false when no user is logged in or the
	 * user's status value differs from RUNNING.
	 */
	private boolean isRunning(){
		User user = EnvMgr.getInstance().getUser();
		if(user == null)
			return false;
		if (user.getStatus().getValue() == User.UserStatus.RUNNING.getValue()) {
			return true;
		}
		return false;
	}
}
