/*
 * Saves tasks for two users into cfg/tasks.xml and reloads them one user at a time. loadAs puts
 * the user into EnvMgr and loads TaskConfig, whose task list is then that user's only. add loads
 * first, so the user's earlier tasks stay in the current list, then fires the add event and dumps
 * the list to disk. task builds a task with every field filled, so summary can compare every saved
 * field after a reload.
 */
package sse.ngts.ezcast.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.model.JobObject;
import sse.ngts.ezcast.core.model.TaskObject;

/**
 * cfg/tasks.xml keeps each user's tasks apart: what one user saves, deletes or loads never shows
 * in another user's list.
 */
@Timeout(20)
class TaskConfigTest {

	private static final String A = "11111000001";
	private static final String B = "22222000002";
	private static final String ID = "rep_YYYYMMDD.txt";

	@Test
	void eachUserLoadsOnlyTheTasksSavedUnderItsName() {
		new File("cfg").mkdirs();
		// Removing the file lets the list sizes start from zero.
		new File("cfg/tasks.xml").delete();
		TaskObject a = task(ID, "dirA");
		add(A, a);
		add(B, task(ID, "dirB"));

		List<TaskObject> tasks = loadAs(A);
		assertEquals(1, tasks.size());
		TaskObject t = tasks.get(0);
		// The two summaries join every task and job field with "|", so any field lost in saving
		// shows up as a mismatch.
		assertEquals(summary(a), summary(t));
		// The file name is the ID with its date, and a saved error code shows as its text.
		assertEquals("rep_20240102.txt", t.getFileName());
		assertEquals("获取文件日期失败", t.getComments());
		// B's folder survives A's later save, so a dump keeps other users' entries.
		assertEquals("dirB", loadAs(B).get(0).getJob().getDir());
	}

	@Test
	void aDeletedTaskIsGoneForItsUserOnly() {
		new File("cfg").mkdirs();
		new File("cfg/tasks.xml").delete();
		add(B, task(ID, "dirB"));
		add(A, task(ID, "dirA"));
		// A name with the same String hash code as ID: only the task deleted goes.
		add(A, task("rfQ_YYYYMMDD.txt", "dirA"));

		// Index 1 is A's second task, which relies on load keeping the order in which the tasks
		// were added.
		TaskObject gone = loadAs(A).get(1);
		gone.setStatus(TaskObject.Status.DELETE);
		gone.fireDeleteEvt();
		// The dump writes the removal to disk before the reload reads it back.
		TaskConfig.getInstance().dump();

		List<TaskObject> left = loadAs(A);
		assertEquals(1, left.size());
		assertEquals(ID, left.get(0).getName());
		assertEquals(ID, loadAs(B).get(0).getName());
	}

	/** A new task as the wizard adds it for the logged-in user. */
	private static void add(String user, TaskObject task) {
		// Loading first makes this user's saved tasks the current list, so the dump below keeps
		// them alongside the new one.
		loadAs(user);
		task.fireAddEvt();
		TaskConfig.getInstance().dump();
	}

	private static List<TaskObject> loadAs(String name) {
		User user = new User();
		user.setUserName(name);
		EnvMgr.getInstance().setUser(user);
		StringBuffer errors = new StringBuffer();
		// load reports problems in the buffer, which becomes the failure message.
		assertTrue(TaskConfig.getInstance().load(errors), errors.toString());
		return TaskConfig.getInstance().getTasks();
	}

	private static TaskObject task(String id, String dir) {
		TaskObject task = new TaskObject();
		task.setName(id);
		task.setTaskName("下载报表");
		task.setTxnCode("T01");
		task.setTxnCodeInqury("Q01");
		task.setDirection(TaskObject.Direction.DOWN);
		task.setTransferType(TaskObject.TransferType.MAUNUAL);
		task.setStatus(TaskObject.Status.STOP);
		JobObject job = task.getJob();
		job.setName(id);
		job.setDate("20240102");
		job.setPbu("12345");
		job.setFileType("F1");
		job.setStartTime("08:00");
		job.setEndTime("16:00");
		job.setFinishTime("09:30");
		job.setErrorCode("1414");
		job.setStatus(JobObject.JobStatus.FAIL);
		job.getFileObject().setDir(dir);
		return task;
	}

	private static String summary(TaskObject t) {
		JobObject j = t.getJob();
		return String.join("|", t.getName(), t.getTaskName(), t.getTxnCode(), t.getTxnCodeInqury(),
				"" + t.getDirection(), "" + t.getTransferType(), "" + t.getStatus(), j.getName(), j.getDate(),
				j.getPbu(), j.getFileType(), j.getStartTime(), j.getEndTime(), j.getFinishTime(), j.getError(),
				"" + j.getStatus(), j.getDir());
	}
}
