/*
 * Shows log entries in a Swing table, newest first, and styles each row by the entry's type and
 * age. printLog is the entry point. It fires a beep event for error entries, puts the entry at the
 * front of a bounded in-memory list, inserts it as row 0 through the base class, and writes it to
 * the log4j logger. The table model built in constructModelTableModel turns each entry into padded
 * display strings and appends the entry itself at the end of the row. The renderer fetches each
 * row's entry through getRowObjectModel to pick colors and fonts.
 */
package sse.ngts.ezcast.plugin.view.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.util.CommonUtil;
import sse.ngts.common.core.util.TimeUtils;
import sse.ngts.common.plugin.view.ui.swing.popupmenu.JEzPopupMenu;
import sse.ngts.common.plugin.view.ui.swing.table.AbstractModelTablePanel;
import sse.ngts.common.plugin.view.ui.swing.table.ModelTableModel;
import sse.ngts.ezcast.core.chain.EzCastEID;
import sse.ngts.ezcast.core.config.EzCastConfig;
import sse.ngts.ezcast.core.constant.EzCastContant;
import sse.ngts.ezcast.core.model.LogObject;

/**
 * 日志表格.
 */
public class LogTablePanel extends AbstractModelTablePanel<LogObject> {

  private static final long serialVersionUID = 3353633485237779362L;

  private static final Logger log = Logger.getLogger(LogTablePanel.class);

  /**
   * Codes line up index by index with colNames and columnWidths. Each code is passed to
   * CommonUtil.getValueByField to read one cell value from an entry.
   */
  private String[] colCodes = {"time", "pbu", "operator", "message",};

  private String[] colNames = {"时间", "交易单元", "交易员", "描述"};
  private int[] columnWidths = {80, 80, 80, 560};
  /**
   * The header renderer of column i gets labelWidths[i], so this array needs at least one entry
   * per table column.
   */
  private int[] labelWidths = {30, 60, 50, 30};

  /**
   * Holds the newest entry at index 0 and is capped at EzCastConfig's event show size by printLog.
   */
  private List<LogObject> messages = new ArrayList<LogObject>();


  public LogTablePanel() {
    init();
  }

  private void init() {
    // initTable runs before the renderer, width and header setup below, all of which walk the
    // table's columns.
    initTable();
    setBackground(Color.WHITE);
    getTable().setShowGrid(false);
    getScrollPane().getViewport().setBackground(Color.WHITE);
    setBorder(new LineBorder(new Color(200, 200, 200)));
    getScrollPane().setBorder(new LineBorder(new Color(238, 238, 238)));
    getTable().setRowHeight(22);
    getTable().setBackground(Color.WHITE);
    getTable().setSelectionColor(Color.WHITE, EzCastContant.COLOR_TABLE_SELECTED);
    getTable().setIntercellSpacing(new Dimension(0, 0));
    for (int i = 0; i < getTable().getColumnModel().getColumnCount(); i++) {
      TableColumn tc = getTable().getColumnModel().getColumn(i);
      tc.setCellRenderer(new LogTableRenderer());
    }
    // getColumn looks columns up by header text, so these strings must match colNames. Equal min
    // and max pin the first three columns at 80 pixels, which leaves resizing to the description
    // column under AUTO_RESIZE_LAST_COLUMN.
    getTable().getColumn("时间").setMaxWidth(80);
    getTable().getColumn("时间").setMinWidth(80);

    getTable().getColumn("交易单元").setMaxWidth(80);
    getTable().getColumn("交易单元").setMinWidth(80);

    getTable().getColumn("交易员").setMaxWidth(80);
    getTable().getColumn("交易员").setMinWidth(80);
    getTable().setRowSorting(false);
    getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);


    // The counter advances with the enumeration, so the column at position i gets labelWidths[i].
    int i = 0;
    for (Enumeration<TableColumn> columns = getTable().getColumnModel().getColumns(); columns.hasMoreElements(); i++) {
      TableColumn tableCol = columns.nextElement();
      tableCol.setHeaderRenderer(new JobTableHeaderRenderer(labelWidths[i]));
    }
  }

  /**
   * 打印日志.
   *
   */
  public void printLog(LogObject logObject) {
    if (logObject == null) {
      return;
    }
    // Both error types fire EID_UI_BEEP on the shared chain before the entry is stored or shown.
    if (logObject.getType() == LogObject.Type.LOCAL_ERROR || logObject.getType() == LogObject.Type.HOST_ERROR) {
      Event event = new SimpleEvent(EzCastEID.EID_UI_BEEP,null, null,null);
      ChainServiceImpl.getInstance().getChain().fireEvent(event);
    }

    messages.add(0, logObject);

    // Only one entry is dropped per call, which holds the list at the limit while the limit is
    // fixed. For example, with a limit of 500 the 501st entry raises the size to 501 and the
    // oldest is removed. Table rows are inserted separately below and are not trimmed here.
    if (messages.size() > EzCastConfig.getInstance().getEvtShowSize()) {
      messages.remove(messages.size() - 1);
    }

    insertRow(0, logObject);
    if (logObject.getType() != LogObject.Type.LOCAL_ERROR && logObject.getType() != LogObject.Type.HOST_ERROR) {
      log.info(logObject.toString());
    } else {
      log.error(logObject.toString());
    }
  }

  @Override
  protected String[] getColumnsCodes() {
    return colCodes;
  }

  @Override
  protected String[] getColumnsNames() {
    return colNames;
  }



  @Override
  protected int[] getColumnWidths() {
    return columnWidths;
  }

  @Override
  protected int getTableAutoResizeMode() {
    return JTable.AUTO_RESIZE_LAST_COLUMN;
  }

  @Override
  protected ModelTableModel<LogObject> constructModelTableModel() {
    String[] columnNames = getColumnsNames();
    String[] columnCodes = getColumnsCodes();
    return new ModelTableModel<LogObject>(new ArrayList<>(), Arrays.asList(columnNames),
        Arrays.asList(columnCodes)) {

      private static final long serialVersionUID = 5946014625677164488L;

      @Override
      public List<Object> convertModelToRow(LogObject model) {
        if (model == null) {
          return null;
        }
        List<Object> row = new ArrayList<Object>();
        Iterator<String> attI = getColumnCodes().iterator();
        while (attI.hasNext()) {
          // Null values become an empty string. A Date becomes three spaces plus HH:mm:ss, so
          // 14:05:09 shows as "   14:05:09". Any other value gets two leading spaces plus its
          // string form.
          Object value = "";
          value = CommonUtil.getValueByField(model, attI.next());
          if (value == null) {
            row.add("");
            continue;
          }
          if (value instanceof Date) {
            row.add("   " + new SimpleDateFormat("HH:mm:ss").format((Date) value));
            continue;
          }
          row.add("  " + value);
        }
        // The entry itself follows the column values, so each row holds one more element than
        // there are column codes.
        row.add(model);
        return row;
      }
    };
  }

  private class LogTableRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = -4937419132932912681L;
    /**
     * Both fonts are derived once from the renderer's starting font and then swapped per cell.
     */
    private Font fontPlain = this.getFont().deriveFont(Font.PLAIN);
    private Font fontBold = this.getFont().deriveFont(Font.BOLD);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      // The renderer is shared by all cells, so the font is reset to plain on every call. Without
      // this, bold from an error row would carry over to later cells.
      this.setFont(this.fontPlain);
      if (getRowObjectModel(row) != null) {
        LogObject event = (LogObject) getRowObjectModel(row);
        if (!isSelected) {
          // While TimeUtils.timeout reports that the entry's time has not passed the 10000 limit,
          // the row gets a light yellow background; after that it gets the table's background.
          if (!TimeUtils.timeout(event.getTime().getTime(), 10000)) {
            setBackground(new Color(255, 255, 200));
          } else {
            setBackground(table.getBackground());
          }
        }

        if (!isSelected) {
          // Host errors draw red and bold, local errors blue and bold, and info black. Selected
          // rows keep the colors set by the superclass call.
          switch (event.getType()) {
            case HOST_ERROR:
              setForeground(Color.RED);
              this.setFont(this.fontBold);
              break;
            case LOCAL_ERROR:
              setForeground(Color.BLUE);
              this.setFont(this.fontBold);
              break;
            case INFO:
              setForeground(Color.BLACK);
              break;
          }
        }
      }
      return this;
    }


  }

  @Override
  protected JEzPopupMenu constructPopupMenu() {
    // The popup offers clear, then after a separator, export of the selected rows or the current
    // page.
    JEzPopupMenu menu = new JEzPopupMenu();
    menu.add(getClearAction());
    menu.addSeparator();
    menu.add(getExportSelectedDataAction());
    menu.add(getExportCurrentPageDataAction());
    return menu;
  }



}
