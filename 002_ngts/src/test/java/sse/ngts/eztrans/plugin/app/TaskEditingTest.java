package sse.ngts.eztrans.plugin.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sse.ngts.eztrans.test.Harness.*;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.jidesoft.swing.JideButton;

import sse.ngts.common.plugin.ftconn.FtRefManager;
import sse.ngts.common.plugin.view.ui.swing.text.PBUDocument;
import sse.ngts.common.plugin.view.ui.swing.text.SimpleDocument;
import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.model.ComboxItemBean;
import sse.ngts.ezcast.core.model.JobObject;
import sse.ngts.ezcast.core.model.LogObject;
import sse.ngts.ezcast.core.model.TaskObject;
import sse.ngts.ezcast.plugin.view.ui.ConfigPanel;
import sse.ngts.ezcast.plugin.view.ui.FileConfigPanel;
import sse.ngts.ezcast.plugin.view.ui.JobTablePanel;

/**
 * Working on tasks and authorizations while logged in. The sample unit starts with a started
 * download (jsmx12345) and a paused upload (etf12345); unit 11111 has no privileges.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class TaskEditingTest {

	private static final String JSMX = "jsmx12345_YYYYMMDD.txt", ETF = "etf12345_YYYYMMDD.txt";

	@BeforeAll
	static void start() throws Exception {
		config();
		String w = window(120, 60);
		// Each task line gives two codes, a type and a business name. Each file line gives the
		// file, its unit, and further fields taken as they stand. The report type holds three
		// files, one of them for unit 67890.
		data("task 311001 311002 1 ETF申购赎回清单上传\nfile " + ETF + " 12345 ETF 01 " + w
				+ "\ntask 312001 312002 2 结算报表下载\nfile " + JSMX + " 12345 RPT JSMX " + w
				+ "\nfile cjhb12345_YYYYMMDD.txt 12345 RPT CJHB " + w + "\nfile jsmx67890_YYYYMMDD.txt 67890 RPT JSMX " + w + "\n",
				"users.txt:12345 000001 test1234\n67890 000001 test6789\n11111 000001 test1111\n");
		tasks(task(JSMX, PBU, "RPT", "312001", "312002", 2, 1, DIR), task(ETF, PBU, "ETF", "311001", "311002", 1, 2, DIR));
		startServer(0);
		startApp(true);
	}

	@AfterAll
	static void stop() {
		stopServer();
	}

	@Test
	@Order(1)
	void newTaskWizardAddsTheChosenFilesAsTasks() throws Exception {
		// Unit 11111 has no privileges, so 新建 is refused with a message. The test then logs out
		// and logs in again as the default unit.
		login("11111", OPER, "test1111", false);
		await("login", 20000, () -> status() == User.UserStatus.RUNNING);
		idle();
		click(toolbarButton("新建"));
		assertEquals("该用户的文件传输权限数据为空，不允许进行新建任务操作", answer(JOptionPane.OK_OPTION));
		logout();
		login();

		int mark = mark();
		click(toolbarButton("新建"));
		JDialog d = dialog("新建传输任务");
		onEdt(() -> find(d, JTabbedPane.class, x -> true).setSelectedIndex(1));
		press(d, "下一步");
		FileConfigPanel files = await("files", 5000, () -> edt(() -> findOrNull(d, FileConfigPanel.class, x -> x.isShowing())));
		JTable table = find(files, JTable.class, x -> true);
		int locked = edt(() -> fileRow(table, JSMX));
		// JSMX already has a task, so its row is ticked, cannot be edited and is drawn grey.
		assertTrue(edt(() -> (Boolean) table.getValueAt(locked, 0) && !table.isCellEditable(locked, 0)), "a file with a task is locked");
		assertEquals(new Color(175, 175, 175), rendered(table, locked, 1).getForeground(), "and greyed");
		// 下一步 with no new file chosen shows the inline hint and stays on the file step.
		press(d, "下一步");
		await("需选择一传输文件项", 5000, () -> edt(() -> findOrNull(files, JLabel.class, l -> "需选择一传输文件项".equals(l.getText()) && l.isShowing())));
		// Typing 67890 in the PBU field selects that unit's row, which is checked by index.
		onEdt(() -> find(files, JTextField.class, f -> f.getDocument() instanceof PBUDocument).setText("67890"));
		assertEquals(edt(() -> fileRow(table, "jsmx67890_YYYYMMDD.txt")), edt(() -> table.getSelectedRow()), "PBU search");
		// 全选 ticks every row. JSMX already has a task, so the new tasks are the other two files of
		// this tab.
		onEdt(() -> find(files, AbstractButton.class, b -> "全选".equals(b.getText())).doClick());
		press(d, "下一步");
		ConfigPanel cfg = await("config", 5000, () -> edt(() -> findOrNull(d, ConfigPanel.class, x -> x.isShowing())));
		// The default-path state is read before setPath changes it and compared at the end.
		String offered = edt(() -> find(cfg, AbstractButton.class, b -> "使用默认路径".equals(b.getText())).isSelected() + " "
				+ ((JTextField) after(cfg, "使用默认路径")).getText());
		// A folder that does not exist is refused with an inline message, and the dialog stays
		// open.
		setPath(cfg, "/no/such/folder");
		press(d, "完成");
		await("收发路径输入不合法", 5000, () -> edt(() -> findOrNull(cfg, JLabel.class, l -> "收发路径输入不合法，请输入正确的路径!".equals(l.getText()) && l.isShowing())));
		File dir = new File(DIR, "new");
		dir.mkdirs();
		setPath(cfg, dir.getPath());
		// With 只传一次 ticked, the regex below expects type 2, status 1 and the new dir in each added
		// task.
		onEdt(() -> find(cfg, AbstractButton.class, b -> "只传一次".equals(b.getText())).setSelected(true));
		press(d, "完成");
		closed(d);

		for (String file : new String[] { "cjhb12345_YYYYMMDD.txt", "jsmx67890_YYYYMMDD.txt" }) {
			awaitLog(mark, "新建任务 [" + file + "]");
			rowOf(file);
			// (?s) lets .* cross line breaks, so dir may appear anywhere after the task's ID.
			assertTrue(read(new File(CFG, "tasks.xml")).matches("(?s).*ID=\"" + file + "\"[^>]*type=\"2\"[^>]*status=\"1\".*dir=\""
					+ dir.getPath() + "\".*"), file);
		}
		assertEquals("true " + DIR.getPath(), offered, "the path step offers the default folder");
	}

	/**
	 * Looks for the file name in column 1 and returns -1 when no row has it.
	 */
	private static int fileRow(JTable table, String file) {
		for (int i = 0; i < table.getRowCount(); i++) {
			if (file.equals(table.getValueAt(i, 1))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only a showing button counts, because the wizard steps may each hold a button with the same
	 * text.
	 */
	private static void press(JDialog d, String button) {
		click(edt(() -> find(d, AbstractButton.class, b -> button.equals(b.getText()) && b.isShowing())));
	}

	/** Unticks 使用默认路径 and types the path. */
	private static void setPath(ConfigPanel cfg, String path) {
		// doClick also fires the box's action listeners, which setSelected does not.
		onEdt(() -> {
			AbstractButton useDefault = find(cfg, AbstractButton.class, b -> "使用默认路径".equals(b.getText()));
			if (useDefault.isSelected()) {
				useDefault.doClick();
			}
			((JTextField) after(cfg, "使用默认路径")).setText(path);
		});
	}

	@Test
	@Order(2)
	void taskPropertiesChangePathAndRepeat() throws Exception {
		loggedIn();
		int mark = mark();
		// Clears the selection so that the click selects only the JSMX row.
		onEdt(() -> taskTable().clearSelection());
		clickRow(taskTable(), rowOf(JSMX), true, 1);
		popup("任务属性");
		JDialog d = dialog("修改传输任务");
		File dir = new File(DIR, "edited");
		dir.mkdirs();
		ConfigPanel cfg = find(d, ConfigPanel.class, x -> true);
		setPath(cfg, dir.getPath());
		onEdt(() -> find(cfg, AbstractButton.class, b -> "只传一次".equals(b.getText())).setSelected(true));
		press(d, "完成");
		closed(d);
		awaitLog(mark, "修改任务 [");
		// tasks.xml must keep type 2 for JSMX and show the edited folder as its dir.
		await("tasks.xml", 5000, () -> {
			try {
				return read(new File(CFG, "tasks.xml")).matches("(?s).*<task ID=\"" + JSMX + "\"[^>]*type=\"2\".*dir=\"" + dir.getPath() + "\".*");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	@Order(3)
	void searchShowsOnlyMatchingRows() {
		loggedIn();
		// Waits for the first transfer so statuses stop changing while rows are counted.
		awaitFirstTransfer();
		JobTablePanel jobs = main().getCenterPanel().getJobPanel();
		assertFiltered(jobs, "文件", "jsmx", t -> t.getFileName().contains("jsmx"));
		assertFiltered(jobs, "业务", "结算", t -> t.getTaskName().contains("结算"));
		assertFiltered(jobs, "交易单元", "67890", t -> "67890".equals(t.getPbu()));
		assertFiltered(jobs, "状态", TaskObject.Status.STOP, t -> t.getStatus() == TaskObject.Status.STOP);
		assertFiltered(jobs, "传输方向", TaskObject.Direction.UPLOAD, t -> t.getDirection() == TaskObject.Direction.UPLOAD);
		assertFiltered(jobs, "传输状态", new ComboxItemBean("启动,成功"), t -> "启动,成功".equals(t.getStatusAndJobStatus()));
		assertFiltered(jobs, "状态", " ", t -> true);
		assertFiltered(jobs, "文件", "", t -> true);
	}

	/** Picks the column, then types the text or picks the value, and counts the rows shown. */
	private static void assertFiltered(JobTablePanel jobs, String column, Object value, Predicate<TaskObject> shown) {
		// The expected count comes from the model, which holds every task in column 12. The count
		// compared is the view's, after filtering. A missing view counts as 0 rows.
		long all = edt(() -> jobs.getScrollPane().getViewport().getView() == null ? 0 : taskTable().getModel().getRowCount());
		long expected = 0;
		for (int i = 0; i < all; i++) {
			final int row = i;
			if (shown.test(edt(() -> (TaskObject) taskTable().getModel().getValueAt(row, 12)))) {
				expected++;
			}
		}
		onEdt(() -> {
			jobs.getColumnsCombox().setSelectedItem(column);
			// A String is always typed into the text field, even for a combo column such as 状态.
			// Any other value is matched against the combo items by its string form.
			if (value instanceof String) {
				jobs.getFilterTextField().setText((String) value);
			} else {
				JComboBox<Object> values = jobs.getFilterComboxField();
				for (int i = 0; i < values.getItemCount(); i++) {
					if (String.valueOf(values.getItemAt(i)).equals(String.valueOf(value))) {
						values.setSelectedIndex(i);
					}
				}
			}
		});
		assertEquals(expected, (long) edt(() -> taskTable().getRowCount()), column + " " + value);
	}

	@Test
	@Order(4)
	void authorizeListsAddsAndDeletesUnits() throws Exception {
		loggedIn();
		int mark = mark();
		click(toolbarButton("授权"));
		JDialog d = dialog("授权");
		// The own unit starts with no authorized units.
		assertEquals(0, (int) edt(() -> authTable(d).getRowCount()));
		// 67890, 11111 and 22222 are accepted. 123 is too short and 12345 is the unit itself; both
		// are named together, and YES skips them.
		onEdt(() -> find(d, JTextField.class, f -> f.getDocument() instanceof SimpleDocument).setText("67890,123,12345,11111,22222"));
		click(find(d, JideButton.class, x -> true));
		assertEquals("授权交易单元: [123,12345]非法。点击“是”跳过该交易单元，点击“否”终止本次操作", answer(JOptionPane.YES_OPTION));
		for (String pbu : new String[] { "67890", "11111", "22222" }) {
			awaitLog(mark, "授权交易单元[" + pbu + "]");
		}
		await("three units", 5000, () -> edt(() -> authTable(d).getRowCount() == 3));
		// The own unit comes first, then the accepted units in ascending order rather than the
		// order typed.
		assertTrue(read(new File(DATA, "auth.txt")).contains("12345 11111 22222 67890"));

		// Row 1 is expected to hold 22222, in line with the ascending order above.
		clickRow(authTable(d), edt(() -> authTable(d).getModel().getValueAt(1, 0)).equals("22222") ? 1 : -1, false, 1);
		assertEquals("删除授权交易单元: [22222]", answer(JOptionPane.YES_OPTION));
		awaitLog(mark, "取消授权交易单元[22222]");
		await("two units", 5000, () -> edt(() -> authTable(d).getRowCount() == 2));
		JTable units = authTable(d);
		// Queued with invokeLater because the Delete key opens a modal confirmation, which
		// answer() then reads.
		SwingUtilities.invokeLater(() -> {
			units.selectAll();
			units.dispatchEvent(new KeyEvent(units, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE,
					KeyEvent.CHAR_UNDEFINED));
		});
		assertEquals("确定要删除选中的2个授权交易单元吗？", answer(JOptionPane.YES_OPTION));
		await("no unit", 5000, () -> edt(() -> authTable(d).getRowCount() == 0));

		// 被授权 switches the table to the units that authorized this one, which is only 67890.
		onEdt(() -> find(d, AbstractButton.class, b -> "被授权".equals(b.getText())).doClick());
		assertEquals("67890", edt(() -> authTable(d).getModel().getValueAt(0, 0)), "units whose files I may fetch");
		assertEquals(1, (int) edt(() -> authTable(d).getRowCount()));
		press(d, "关闭");
		closed(d);
	}

	private static JTable authTable(JDialog d) {
		return find(d, JTable.class, t -> t.isShowing());
	}

	@Test
	@Order(5)
	void handlersOfferedToCallers() throws Exception {
		loggedIn();
		Map<String, Object> map = new HashMap<String, Object>();
		// While logged in, this event leaves the map without "result" and loads reference data.
		// After logout, the same event sets "result" to FALSE and clears that data.
		fire(206000007, map, null);
		assertFalse(map.containsKey("result"));
		assertNotNull(FtRefManager.getInstance().getRefData());
		awaitLog("权限信息获取成功");

		// A failed ETF job handed to 206000057 comes back as UPLOAD with empty comments, and the
		// status file is rewritten.
		TaskObject task = shownTasks().get(rowOf(ETF));
		task.getJob().setStatus(JobObject.JobStatus.FAIL);
		task.setComments("x");
		STATUS.delete();
		fire(206000057, task, null);
		assertEquals(JobObject.JobStatus.UPLOAD, task.getJobStatus());
		assertEquals("", task.getComments());
		assertTrue(STATUS.exists(), "status file written");
		STATUS.delete();
		fire(206000012, task.getJob(), null);
		assertTrue(STATUS.exists(), "time-out writes the status file");

		// Each pair is fired with opposite values. 206000145 sets whether 开始 is enabled and
		// 206000144 sets whether 暂停 is.
		for (boolean on : new boolean[] { true, false }) {
			fire(206000145, on, null);
			fire(206000144, !on, null);
			assertEquals(on, (boolean) edt(() -> toolbarButton("开始").isEnabled()));
			assertEquals(!on, (boolean) edt(() -> toolbarButton("暂停").isEnabled()));
		}
		JobTablePanel jobs = main().getCenterPanel().getJobPanel();
		assertTrue(edt(() -> {
			// Marked clean first so that any dirty region can only come from the fired event.
			// Everything runs in one event-thread call, so no repaint can happen in between.
			RepaintManager.currentManager(jobs).markCompletelyClean(jobs);
			fire(206000147, null, null);
			return !RepaintManager.currentManager(jobs).getDirtyRegion(jobs).isEmpty();
		}), "table repainted");

		logout();
		fire(206000007, map, null);
		assertEquals(Boolean.FALSE, map.get("result"));
		assertEquals(null, FtRefManager.getInstance().getRefData());
		assertEquals(LogObject.Type.HOST_ERROR, awaitLog("权限信息获取失败").getType(), "shown as a host error");
	}

	@Test
	@Order(6)
	void startStopDeleteAndRetransfer() throws Exception {
		loggedIn();
		awaitFirstTransfer();
		JTable t = taskTable();
		onEdt(() -> t.clearSelection());
		// With nothing selected, each menu item only asks for a selection.
		String[][] hints = { { "开始", "请选择需要启动的任务！" }, { "暂停", "请选择需要停止的任务！" }, { "删除", "请选择需要删除的任务！" },
				{ "重新上传/下载", "请选择需要重新传输的任务！" } };
		for (String[] hint : hints) {
			click(menuItem("任务", hint[0]));
			assertEquals(hint[1], answer(JOptionPane.OK_OPTION));
		}

		int mark = mark();
		clickRow(t, rowOf(ETF), false, 1);
		// On the paused ETF row, 开始 and 删除 are enabled and 暂停 is not.
		awaitButtons(true, false, true);
		click(toolbarButton("开始"));
		awaitLog(mark, "开始任务 [" + ETF + "]");
		assertEquals(TaskObject.Status.START, shownTasks().get(rowOf(ETF)).getStatus());
		awaitButtons(false, true, true);
		// A double click on the started ETF row pauses it.
		clickRow(t, rowOf(ETF), false, 2);
		awaitLog(mark, "暂停任务 [" + ETF + "]");
		assertEquals(TaskObject.Status.STOP, shownTasks().get(rowOf(ETF)).getStatus());

		clickRow(t, rowOf(JSMX), false, 1);
		click(menuItem("任务", "重新上传/下载"));
		// The confirmation names the task by its dated file name.
		assertEquals("确定要重新传输下列任务吗？[jsmx12345_20261217.txt]", answer(JOptionPane.OK_OPTION));
		awaitLog(mark, "重置任务 [" + JSMX + "]");
		assertEquals(JobObject.JobStatus.WAIT, shownTasks().get(rowOf(JSMX)).getJobStatus());

		TaskObject etf = shownTasks().get(rowOf(ETF));
		// Setting the phase to DOING makes the delete refuse. Once it is set back to NOTHING, the
		// same delete goes through.
		etf.getJob().setPhase(JobObject.JobPhase.DOING);
		clickRow(t, rowOf(ETF), false, 1);
		click(menuItem("任务", "删除"));
		assertEquals("确定要删除选中的1项任务吗？", answer(JOptionPane.OK_OPTION));
		awaitLog(mark, "[etf12345_20261217.txt]任务正在传输中，不能删除！");
		etf.getJob().setPhase(JobObject.JobPhase.NOTHING);
		click(menuItem("任务", "删除"));
		answer(JOptionPane.OK_OPTION);
		awaitLog(mark, "删除任务[" + ETF + "]");
		await("row deleted", 5000, () -> shownTasks().stream().noneMatch(x -> x.getName().equals(ETF)));
		assertFalse(read(new File(CFG, "tasks.xml")).contains(ETF));
	}

	/**
	 * Waits until 开始, 暂停 and 删除 show exactly the given enabled states.
	 */
	private static void awaitButtons(boolean start, boolean stop, boolean delete) {
		await("toolbar " + start + stop + delete, 5000, () -> edt(() -> toolbarButton("开始").isEnabled() == start
				&& toolbarButton("暂停").isEnabled() == stop && toolbarButton("删除").isEnabled() == delete));
	}

	/** The transfer timer's one run (10 s after login) has finished the started download. */
	private static void awaitFirstTransfer() {
		// Done when every started task has a job that is SUCCESS or FAIL, or carries a non-empty
		// code.
		await("first transfer", 30000, () -> shownTasks().stream().allMatch(t -> t.getStatus() != TaskObject.Status.START
				|| t.getJobStatus() == JobObject.JobStatus.SUCCESS || t.getJobStatus() == JobObject.JobStatus.FAIL
				|| !t.getCode().isEmpty()));
	}
}
