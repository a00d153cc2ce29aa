/*
 * Checks the toolbar filter of the job table and the environment number check on one MainPanel.
 * The panel is built on the event thread after a RUNNING user and three tasks are put in place.
 * rows() picks a column in the column combo box; the file column shows a text field and every
 * other column shows a value combo box. It then reads how many rows the JTable shows. Both tests
 * share the panel and whatever filter was last set, so each rows() call sets both the column and
 * the value again.
 */
package sse.ngts.ezcast.plugin.view.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.HandlerMgr;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.config.EzCastConfig;
import sse.ngts.ezcast.core.config.TaskConfig;
import sse.ngts.ezcast.core.model.JobObject;
import sse.ngts.ezcast.core.model.TaskObject;

/**
 * The toolbar search over the task table, on the main panel as it stands after a login with three
 * tasks, and the refusal of a malformed environment number.
 */
@Timeout(30)
class JobFilterTest {

	/**
	 * events::add can serve as the handler because List.add returns true for each event.
	 */
	private static final List<Event> events = new CopyOnWriteArrayList<Event>();
	/**
	 * Created once on the event thread in loggedInWithThreeTasks and shared by both tests.
	 */
	private static MainPanel main;

	@BeforeAll
	static void loggedInWithThreeTasks() throws Exception {
		UIManager.getInstance();
		HandlerMgr.getInstance().registerHandler("JobFilterTest", events::add);
		User user = new User();
		user.setUserName("12345000001");
		EnvMgr.getInstance().setUser(user);
		user.setStatus(User.UserStatus.RUNNING);
		// Tasks are added before MainPanel is built. The counts below expect all three to appear
		// as rows.
		List<TaskObject> tasks = TaskConfig.getInstance().getTasks();
		// The three rows are: a started upload whose job waits, a stopped download whose job
		// succeeded, and a started download whose job failed. The first and third belong to unit
		// 12345.
		tasks.add(task("up_20240102.txt", "12345", TaskObject.Direction.UPLOAD, TaskObject.Status.START,
				JobObject.JobStatus.WAIT));
		tasks.add(task("down_20240102.txt", "67890", TaskObject.Direction.DOWN, TaskObject.Status.STOP,
				JobObject.JobStatus.SUCCESS));
		tasks.add(task("rep_20240102.txt", "12345", TaskObject.Direction.DOWN, TaskObject.Status.START,
				JobObject.JobStatus.FAIL));
		SwingUtilities.invokeAndWait(() -> {
			main = new MainPanel();
			main.initData();
		});
	}

	@Test
	void theChosenColumnKeepsTheMatchingRowsAndABlankValueShowsAll() throws Exception {
		// Only down_20240102.txt contains "down", and empty text shows all 3 rows. 上传 matches the
		// one upload, 下载 the two downloads, and the blank item " " all three. 暂停 matches the one
		// stopped task and 失败 the one failed job. 成功 is expected to match no row, even though the
		// stopped download's job is SUCCESS.
		assertEquals(1, rows("文件", "down"));
		assertEquals(3, rows("文件", ""));
		assertEquals(1, rows("传输方向", "上传"));
		assertEquals(2, rows("传输方向", "下载"));
		assertEquals(3, rows("传输方向", " "));
		assertEquals(1, rows("状态", "暂停"));
		assertEquals(1, rows("传输状态", "失败"));
		assertEquals(0, rows("传输状态", "成功"));
	}

	@Test
	void aMalformedEnvNoIsRefusedInTheLogWithoutAsking() throws Exception {
		// A one-digit env number, "7", must be refused. The check is expected to return false and
		// report the value in brackets through a recorded 101000005 event.
		EzCastConfig.getInstance().setEnvNo("7");
		boolean[] go = { true };
		// Run with invokeAndWait, so a modal dialog opened here would block the test until the
		// class's 30 s timeout.
		SwingUtilities.invokeAndWait(() -> go[0] = main.envNoValidation());
		assertFalse(go[0]);
		assertTrue(events.stream().anyMatch(e -> e.getId() == 101000005
				&& String.valueOf(e.getTxt()).contains("后台环境号输入不合法:[7]")));
	}

	/** Picks the column in the toolbar search, then types the text or picks the value shown so. */
	private static int rows(String column, String value) throws Exception {
		// Sets the filter inside invokeAndWait, then reads the row count after that call has
		// returned.
		JobTablePanel jobs = main.getCenterPanel().getJobPanel();
		boolean typed = column.equals("文件");
		SwingUtilities.invokeAndWait(() -> {
			jobs.getColumnsCombox().setSelectedItem(column);
			JComboBox<Object> values = jobs.getFilterComboxField();
			// Checks the swap: the text field is visible only for 文件, and the value combo box for
			// every other column.
			assertEquals(typed, jobs.getFilterTextField().isVisible());
			assertEquals(!typed, values.isVisible());
			if (typed) {
				jobs.getFilterTextField().setText(value);
				return;
			}
			// Selects each item whose text equals the value, so the last match wins. The assert
			// after the loop fails if nothing matched.
			for (int i = 0; i < values.getItemCount(); i++) {
				if (String.valueOf(values.getItemAt(i)).equals(value)) {
					values.setSelectedIndex(i);
				}
			}
			assertEquals(value, String.valueOf(values.getSelectedItem()));
		});
		return ((JTable) jobs.getScrollPane().getViewport().getView()).getRowCount();
	}

	/**
	 * The file name serves as both the task's name and the job's file, and every task gets the
	 * business name 业务.
	 */
	private static TaskObject task(String file, String pbu, TaskObject.Direction direction,
			TaskObject.Status status, JobObject.JobStatus jobStatus) {
		TaskObject task = new TaskObject();
		task.setName(file);
		task.setTaskName("业务");
		task.setDirection(direction);
		task.setStatus(status);
		task.getJob().setPbu(pbu);
		task.getJob().setStatus(jobStatus);
		task.getJob().getFileObject().setFile(file);
		return task;
	}
}
