/*
 * Lets the user choose which files of a transfer task to turn into tasks. It does this with a
 * panel using absolute positions, which shows the task name, a sortable three-column table of the
 * task's files (check box, file name, PBU), a select-all box and a PBU search field. initData
 * loads one task's file list into the table. Files whose name already matches a configured task
 * arrive checked, greyed and locked. Typing in the search field selects the topmost matching row
 * and scrolls to it. checkAndInput then turns the checked, unlocked files into TaskObjects and
 * hands them to the parent, which must be a TaskPanel.
 */
package sse.ngts.ezcast.plugin.view.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.plugin.ftconn.FtRefFileObjData;
import sse.ngts.common.plugin.ftconn.FtRefTaskTblData;
import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.common.plugin.view.ui.swing.text.PBUDocument;
import sse.ngts.ezcast.core.config.TaskConfig;
import sse.ngts.ezcast.core.constant.EzCastContant;
import sse.ngts.ezcast.core.model.LogObject;
import sse.ngts.ezcast.core.model.TaskObject;

public class FileConfigPanel extends JEzPanel
{ 
    private static final long serialVersionUID = 7889867033860582252L;

    /**
     * Owner panel. constructTasks casts it to TaskPanel to read the current task and to store the
     * built tasks, so any other JEzPanel passed in fails there with a ClassCastException.
     */
    private JEzPanel parent;
    
    private JLabel labelDesc;
    
    /**
     * Hidden until checkAndInput finds nothing to submit; initData hides it again for each new
     * task.
     */
    private JLabel errorInfo;
    
    private JLabel search;
    
    private JTable table;

    private JCheckBox allCheck;
    
    private JTextField searchTextFiled;
    
    /**
     * 排序
     */
    private List<FileObjectModel> sortDatas;
 
    /**
     * Plain and bold variants of the panel's own font, shared by the labels, the search field and
     * the file-name renderer.
     */
    private Font fontPlain = getFont().deriveFont(Font.PLAIN);
    
    private Font fontBold = getFont().deriveFont(Font.BOLD);
    
    public FileConfigPanel(JEzPanel parent)
    {
        this.parent = parent;
        initComponents();
    }

    /**
     * Every component is placed with absolute bounds because the layout manager is removed. The
     * table must exist before the select-all box and the search field are wired, since their
     * listeners read the table field.
     */
    private void initComponents()
    {
        setLayout(null);
        setBackground(new Color(255, 255, 255));
        
        JLabel taskLabel = new JLabel("请选择传输文件");
        taskLabel.setFont(new Font("微软雅黑", Font.BOLD, 14));
        taskLabel.setBounds(23, 15, 200, 16);
        add(taskLabel);
        
        errorInfo = new JLabel();
        errorInfo.setFont(fontPlain);
        errorInfo.setBounds(23, 40, 400, 16);
        errorInfo.setIcon(EzCastUIConstant.ICON_ERROR);
        errorInfo.setVisible(false);
        add(errorInfo);
                
        JSeparator separator = new JSeparator();
        separator.setForeground(new Color(238, 238, 238));
        separator.setBounds(12, 65, 500, 12);
        add(separator);
        
        labelDesc = new JLabel();
        labelDesc.setFont(fontBold);
        labelDesc.setBounds(23, 85, 128, 23);
        add(labelDesc);
                              
        add(createFileTable());
        
        constructAllCheck();
        
        search = new JLabel("按交易单元查找：");
        search.setFont(fontBold);
        search.setBounds(280, 85, 128, 23);
        this.add(search);

        searchTextFiled = new JTextField();
        searchTextFiled.setFont(fontPlain);
        searchTextFiled.setBounds(375, 85, 128, 23);
        // The PBUDocument replaces the field's document before searchTextFiledAction runs, so the
        // listener is registered on the document the field actually uses; with the order reversed
        // the listener would sit on the discarded document.
        searchTextFiled.setDocument(new PBUDocument());
        searchTextFiledAction();
        add(searchTextFiled);
    }
       
    private void constructAllCheck()
    {
        allCheck = new JCheckBox("全选");     
        allCheck.setBackground(Color.WHITE);
        // Sits just below the table, whose scroll pane ends at y 415 (115 + 300).
        allCheck.setBounds(40, 417, 50, 50);
        allCheck.setSelected(false);
        add(allCheck);
        allCheck.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                check_actionPerformed(e);
            }
        });
    }
    
    /**
     * Only available rows follow the box; rows locked because a task already exists stay checked,
     * as allSelect shows.
     */
    private void check_actionPerformed(ActionEvent e)
    {
        ((FileListTableModel) table.getModel()).allSelect(allCheck.isSelected());
    }
    
    private void searchTextFiledAction()
    {
        if (searchTextFiled == null)
        {
            return;
        }
        
        // All three notifications do the same thing: re-run the search on the trimmed field text,
        // so every keystroke, deletion or clear moves the selection.
        searchTextFiled.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                String pbu = new String(searchTextFiled.getText().trim());
                selectedByPBU(pbu);
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                String pbu = new String(searchTextFiled.getText().trim());
                selectedByPBU(pbu);
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                String pbu = new String(searchTextFiled.getText().trim());
                selectedByPBU(pbu);
            }
            
        });
    }
    
    /**
     * Setting empty text fires removeUpdate, which clears the table selection through
     * selectedByPBU.
     */
    public void searchTextFiledClean()
    {
        searchTextFiled.setText("");
    }
    
    /**
     * Resets the panel for a new task. The name label, error message, select-all box and search
     * text are reset before the table is reloaded, so the old selection is dropped first. A null
     * task leaves the panel unchanged.
     */
    public void initData(FtRefTaskTblData refTask)
    {
        if (refTask == null)
        {
            return;
        }

        String name = new String(refTask.getTaskName()).trim();

        labelDesc.setText(name);

        errorInfo.setVisible(false);
        allCheck.setSelected(false);
        
        searchTextFiledClean();
        
        initTable(refTask);
    }      
    
    private void initTable(FtRefTaskTblData refTask)
    {
        List<FileObjectModel> files = makeFileObjectModel(refTask.getFileList());
        
        ((FileListTableModel) table.getModel()).setTblList(files);
        
        // A fresh sorter is installed per load. Its first toggle sorts rows by PBU ascending.
        table.setRowSorter(new TableRowSorter<TableModel>(table.getModel()));
        table.getRowSorter().toggleSortOrder(FileListTableModel.COL_PBU);
    }
        
    /**
     * The search runs over model rows but selects in view coordinates, because the sorter may
     * reorder rows. min starts at the row count as a not-found marker, and each model row whose
     * PBU contains the text lowers it to that row's view index. Example: model rows with PBUs
     * 12345 (view 2) and 12399 (view 0) and text 123 give min 0, so 12399 is selected and scrolled
     * into view. Text 999 leaves min at 2, so the selection is cleared.
     */
    private void selectedByPBU(String pbu)
    {
        // Empty text means no search, so nothing stays selected.
        if (pbu.equalsIgnoreCase(""))
        {
            table.clearSelection();
            return;
        }

        List<FileObjectModel> rows = ((FileListTableModel) table.getModel()).getTblList();

        // select the topmost visible row whose PBU contains the search text
        int min = table.getModel().getRowCount();
        for (int i = 0; i < table.getModel().getRowCount(); i++)
        {
            // indexOf makes this a case-sensitive substring match anywhere in the PBU.
            if (rows.get(i).getPbu().indexOf(pbu) != -1
                    && table.convertRowIndexToView(i) < min)
            {
                min = table.convertRowIndexToView(i);
            }
        }
        
        if (min < table.getModel().getRowCount())
        {
            table.setRowSelectionInterval(min, min);
            table.scrollRectToVisible(table.getCellRect(min, 0, true));
        }
        else
        {
            table.clearSelection();
        }
    }
    
    /**
     * Wraps each raw file record in a FileObjectModel with its trimmed PBU. A file whose trimmed
     * name equals the name of any task in TaskConfig is marked checked and unavailable. It then
     * shows ticked but cannot be edited, is greyed by FileListRender and is left out of
     * getCheckedJob. A null list gives an empty table.
     */
    private List<FileObjectModel> makeFileObjectModel(List<FtRefFileObjData> fileList)
    {
        List<FileObjectModel> list = new ArrayList<FileObjectModel>();

        if (fileList == null)
        {
            return list;
        }
        
        List<TaskObject> tasks = TaskConfig.getInstance().getTasks();
        
        for (FtRefFileObjData file : fileList)
        {
            FileObjectModel fileMode = new FileObjectModel();
            fileMode.setFile(file);
            fileMode.setPbu(new String(file.getFilePbuId()).trim());

            String fileName = new String(file.getFileName()).trim();   
            for (TaskObject task : tasks)
            {
                String taskName = task.getName();
                if (fileName.equals(taskName))
                {
                    fileMode.setChecked(true);
                    fileMode.setAvalible(false);
                    fileMode.setEnable(true);
                }
            }
            
            list.add(fileMode);
        }
        
        return list;
    }
    
    /**
     * The header is removed, yet the column names still matter: getColumn looks columns up by the
     * model's names, so these strings must match FileListTableModel.name.
     */
    private JScrollPane createFileTable()
    {
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setOpaque(true);
        scrollPane.getViewport().setBackground(new Color(255, 255, 255));
        scrollPane.getViewport().setForeground(new Color(255, 255, 255));
        scrollPane.setBorder(new LineBorder(new Color(150, 150, 150)));
        scrollPane.setBounds(23, 115, 480, 300);
        
    	table = new JTable();
        scrollPane.setViewportView(table);        
        table.getTableHeader().setReorderingAllowed(true);
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setSelectionBackground(EzCastContant.COLOR_TABLE_SELECTED);
        table.setGridColor(new Color(220, 220, 220));  
        
        table.setTableHeader(null);
        table.setIntercellSpacing(new Dimension(0, 0));
                
        FileListTableModel tbModel = new FileListTableModel();
        table.setModel(tbModel);
        table.getColumn("选择").setMaxWidth(50);
        table.getColumn("选择").setMinWidth(50);
        table.getColumn("所属交易单元").setMaxWidth(80);
        table.getColumn("所属交易单元").setMinWidth(80);
        
        table.setRowHeight(30);
        table.getColumn("传输文件项").setCellRenderer(new FileListRender());
        
        return scrollPane;
    }
    
    /**
     * Table model backed by tblList, a list of FileObjectModel indexed by model row, which the
     * sorter maps onto view rows. Editing and select-all work only through the flags on each
     * FileObjectModel.
     */
    private class FileListTableModel extends DefaultTableModel
    {
        private static final long serialVersionUID = 1L;
        
        public static final int COL_CHK = 0;
        public static final int COL_TASK = 1;
        public static final int COL_PBU  = 2;
        
        private final String[] name = {"选择", "传输文件项", "所属交易单元"};        
        private List<FileObjectModel> tblList = new ArrayList<FileObjectModel>();
        
        public FileListTableModel()
        {
            
        }
                             
        /**
         * A null list is ignored and the current rows stay. Otherwise the list is used as given
         * and the table is told that all data changed.
         */
        public void setTblList(List<FileObjectModel> tblList)
        {
            if (tblList == null)
            {
                return;
            }
             
            this.tblList = tblList;
            fireTableDataChanged();
        }                
                
        public List<FileObjectModel> getTblList()
        {
            return this.tblList;
        }
        
        /**
         * Only the check box column of an available row is editable, so locked rows cannot be
         * unticked by clicking.
         */
        @Override
        public boolean isCellEditable(int row, int col)
        {
            FileObjectModel object = tblList.get(row);
            
            if (col == COL_CHK && object.isAvalible())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
         
        /**
         * The column class is taken from row 0, so the Boolean in the check box column makes
         * JTable use a check box renderer and editor. With no rows, or a row 0 whose enable flag
         * is off, getValueAt returns null and the column falls back to String.
         */
        @Override
        @SuppressWarnings({"rawtypes", "unchecked"})
        public Class getColumnClass(int columnIndex)
        {
            Object obj = getValueAt(0, columnIndex);
            if (obj == null)
            {
                return String.class;
            }
             
            return obj.getClass();
        }
                
        /**
         * Returns the raw records of rows that are both checked and available. Rows locked because
         * a task already exists are not returned, even though they show ticked.
         */
        public List<FtRefFileObjData> getCheckedJob()
        {
            List<FtRefFileObjData> list = new ArrayList<FtRefFileObjData>();
            
            for (FileObjectModel model : tblList)
            {
                if (model.isAvalible() && model.isChecked())
                {
                    list.add(model.getFile());
                }
            }
            
            return list;
        }
        
        /**
         * The loop runs over every row.
         */
        public void allSelect(Boolean value)
        {
            int rows = tblList.size();

            for (int index=0; index<rows; index++)
            {
                FileObjectModel object = tblList.get(index);
                
                if (object.isAvalible())
                {
                    object.setChecked(value);
                }
            }
            
            // One data-changed event after the loop redraws every row at once.
            fireTableDataChanged();
        }
                
        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            // Indexes past the list are ignored. Only the check box of an available row is
            // written, but every other call still fires a full data change, which redraws the
            // table.
            if (rowIndex >= tblList.size())
            {
                return;
            }
            
            FileObjectModel object = tblList.get(rowIndex);

            if (object.isAvalible())
            {
                switch (columnIndex)
                {
                case COL_CHK:
                    object.setChecked((Boolean) value);
                    break;
                default:
                    break;
                }
            }
            
            fireTableDataChanged();
        }
         
        public int getColumnCount()
        {
            return name.length;
        }
         
        public String getColumnName(int columnIndex)
        {
            return name[columnIndex];
        }
         
        /**
         * The null check covers calls made before the tblList initializer has run, such as from
         * the superclass constructor.
         */
        public int getRowCount()
        {
            return tblList == null ? 0 : tblList.size();
        }
         
        /**
         * A row whose enable flag is off shows empty cells in every column. The check box column
         * returns a Boolean, which getColumnClass relies on.
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {   
            if (rowIndex >= tblList.size())
            {
                return null;
            }
            
            FileObjectModel object = tblList.get(rowIndex);

            if(!object.isEnable())
            {
                return null;
            }
            
            switch (columnIndex)
            {
            case COL_CHK:
                return object.isChecked();
            case COL_TASK:
                return new String(object.getFile().getFileName()).trim();
            case COL_PBU:
                return new String(object.getPbu());
            default:
                return null;
            }
        }
    }
    
    /**
     * Renders the file name column as a plain label; setOpaque(true) is needed for the background
     * colors set below to be painted.
     */
    private class FileListRender extends JLabel implements TableCellRenderer
    {       
        private static final long serialVersionUID = -1164536236900878837L;

        public FileListRender()
        {
            setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            setText((String) value);
            setFont(fontPlain);
            
            if (isSelected)
            {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            else
            {
                // row is a view index, so it is converted to a model index before tblList is read;
                // without this a sorted table would grey the wrong rows. Unavailable rows are
                // drawn grey.
                if (!((FileListTableModel) table.getModel()).tblList.get(table.convertRowIndexToModel(row)).isAvalible())
                {
                    setForeground(new Color(175, 175, 175));
                    setBackground(table.getBackground());
                }
                else
                {
                    setForeground(table.getForeground());
                    setBackground(table.getBackground());
                }
            }
            
            return this;
        }        
    }

    /**
     * Validates the selection. With nothing both checked and available it shows an error and
     * returns false; otherwise the result of constructTasks decides.
     */
    public boolean checkAndInput()
    {
        List<FtRefFileObjData> files = ((FileListTableModel) table.getModel()).getCheckedJob();

        if (files == null || files.size() ==0)
        {
            errorInfo.setText("需选择一传输文件项");
            errorInfo.setVisible(true);
            return false;
        }
                
        return constructTasks(files);
    }

    /**
     * Builds one TaskObject per file from the parent's current task. Files rejected by the status
     * check below are reported as a local error event on the shared event chain and are skipped.
     */
    private boolean constructTasks(List<FtRefFileObjData> files)
    {
        FtRefTaskTblData refTask = ((TaskPanel) parent).getRefTask();

        List<TaskObject> tasks = new ArrayList<TaskObject>();
        for (FtRefFileObjData file : files)
        {
            TaskObject task = new TaskObject(refTask, file);
            
            if (task.getStatus().getText().equals(TaskObject.Status.VALID.getText()))
            {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("type", LogObject.Type.LOCAL_ERROR);
                Event event = new SimpleEvent(101000005, data, null, 
                        "不允许创建 " + new String(file.getFileName()).trim() + "任务，" +
                        "原因：权限数据中文件日期或有效传输时间格式非法");
                ChainServiceImpl.getInstance().getChain().fireEvent(event);
            }
            else
            {
                tasks.add(task);
            }
        }
        // If every file was rejected, nothing reaches the parent and false is returned; otherwise
        // the surviving tasks go to the parent's setTasks.
        if (tasks.size() == 0)
        {
            return false;
        }

        ((TaskPanel) parent).setTasks(tasks);
               
        return true;
    }
    
    /**
     * Per-row state: checked is the tick, avalible says whether the user may change it, and enable
     * decides whether the row shows any values.
     */
    class FileObjectModel
    {
        private boolean checked = false;
        private boolean enable = true;
        private boolean avalible = true;
        
        private FtRefFileObjData file;
        private String pbu;
        
        public boolean isChecked()
        {
            return checked;
        }
        public boolean isAvalible()
        {
            return avalible;
        }
        public boolean isEnable()
        {
            return enable;
        }
        
        public void setChecked(boolean checked)
        {
            this.checked = checked;
        }
        public void setAvalible(boolean avalible)
        {
            this.avalible = avalible;
        }
        public void setEnable(boolean enable)
        {
            this.enable = enable;
        }

        public FtRefFileObjData getFile()
        {
            return file;
        }
        public void setFile(FtRefFileObjData file)
        {
            this.file = file;
        }
        public String getPbu()
        {
            return pbu;
        }
        public void setPbu(String pbu)
        {
            this.pbu = pbu;
        }
    }

    /**
     * Orders null or blank values first. A null or blank first argument always compares lower;
     * otherwise a null or blank second argument compares higher; otherwise the values' own
     * compareTo is used, so non-blank values must be mutually Comparable.
     */
    @SuppressWarnings("rawtypes")
    private class ComparableComparator implements Comparator
    {
        @SuppressWarnings("unchecked")
        @Override
        public int compare(Object o1, Object o2)
        {            
            if (o1 == null || o1.toString().trim().length() == 0)
            {
                return -1;
            }
            else if (o2 == null || o2.toString().trim().length() == 0)
            {
                return 1;
            }
            else
            {
                return ((Comparable) o1).compareTo(o2);
            }

        }
    }
}
