/*
 * Exercises the window and file-date handlers in this JVM with no server started. Each test builds
 * a bare TaskObject, fires one chain event at it by id, and reads back what the handler changed on
 * the task. For 206000052 it instead reads the Boolean the handler puts in the map under "result".
 * PluginManager must be initialised first so that the chain carries the handlers.
 */
package sse.ngts.eztrans.plugin.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static sse.ngts.eztrans.test.Harness.fire;
import static sse.ngts.eztrans.test.Harness.window;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sse.ngts.common.core.plugin.PluginManager;
import sse.ngts.ezcast.core.model.JobObject;
import sse.ngts.ezcast.core.model.JobObject.JobStatus;
import sse.ngts.ezcast.core.model.TaskObject;

/**
 * The rules under timed transfers, through the program's handlers on the chain (the plug-ins found
 * by the plug-in manager, no window): the valid window (206000052, 206000051, 206000053) and the
 * file date (206000045).
 */
public class WindowAndDateRulesTest {

	@BeforeAll
	static void plugins() {
		PluginManager.getInstance().init();
	}

	/**
	 * The name holds two YYYYMMDD placeholders so the date test can show that only the first is
	 * replaced. A null window leaves the start and end times unset.
	 */
	private static TaskObject task(String window, TaskObject.Direction direction, JobStatus status) {
		TaskObject task = new TaskObject();
		task.setName("abc_YYYYMMDD_YYYYMMDD.txt");
		task.setDirection(direction);
		task.getJob().setStatus(status);
		if (window != null) {
			task.getJob().setStartTime(window.split(" ")[0]);
			task.getJob().setEndTime(window.split(" ")[1]);
		}
		return task;
	}

	private static boolean inside(int from, int to) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("task", task(window(from, to), TaskObject.Direction.DOWN, JobStatus.WAIT));
		fire(206000052, map, null);
		return (Boolean) map.get("result");
	}

	@Test
	void validWindowHasExclusiveBoundsAndCrossesMidnightWhenStartIsNotBeforeEnd() {
		// minutes from now: same day, then start >= end (across midnight)
		int[][] windows = { { -1, 1 }, { 0, 1 }, { -1, 0 }, { 1, 2 }, { -2, -1 }, { -1, -2 }, { 2, 1 }, { 5, 5 }, { 0, 0 }, { 1, -1 } };
		// Bounds are exclusive, and start >= end means the window runs across midnight. {0, 1} and
		// {0, 0} are false because the present minute equals the start. {-1, -2}, {2, 1} and {5,
		// 5} are true. {1, -1} is false, since now lies between its end and its start.
		List<Boolean> expected = Arrays.asList(true, false, false, false, false, true, true, true, false, false);
		List<Boolean> results;
		LocalTime minute;
		// window() and the handler both read the clock, so the whole list is recomputed if the
		// minute changed meanwhile. Otherwise bounds built in one minute could be checked in the
		// next.
		do {
			minute = LocalTime.now().withSecond(0).withNano(0);
			results = new ArrayList<Boolean>();
			for (int[] w : windows) {
				results.add(inside(w[0], w[1]));
			}
		} while (!minute.equals(LocalTime.now().withSecond(0).withNano(0)));
		assertEquals(expected, results);
	}

	@Test
	void insideTheWindowAWaitingJobTransfersOutsideEveryJobWaitsAndItsDateIsAskedAgain() {
		Object[][] cases = { { window(-5, 5), TaskObject.Direction.DOWN, JobStatus.WAIT, JobStatus.DOWNLOAD },
				{ window(-5, 5), TaskObject.Direction.UPLOAD, JobStatus.WAIT, JobStatus.UPLOAD },
				{ window(-5, 5), TaskObject.Direction.DOWN, JobStatus.SUCCESS, JobStatus.SUCCESS },
				{ window(5, 10), TaskObject.Direction.DOWN, JobStatus.SUCCESS, JobStatus.WAIT },
				{ window(5, 10), TaskObject.Direction.UPLOAD, JobStatus.FAIL, JobStatus.WAIT } };
		for (Object[] c : cases) {
			TaskObject task = task((String) c[0], (TaskObject.Direction) c[1], (JobStatus) c[2]);
			// Inside the window only a waiting job moves on, to DOWNLOAD or UPLOAD by direction;
			// outside it, SUCCESS and FAIL both return to WAIT.
			fire(206000051, task, null);
			assertEquals(c[3], task.getJobStatus(), Arrays.toString(c));
		}
		TaskObject outside = task(window(5, 10), TaskObject.Direction.DOWN, JobStatus.SUCCESS);
		outside.getJob().setQryStatus(JobObject.QryStatus.QUIRY);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("task", outside);
		map.put("DateMap", new HashMap<String, String>());
		// 206000053 takes a map holding the task and an empty DateMap. For a task outside its
		// window it turns the query status from QUIRY to NOQUIRY and sets the job to WAIT.
		fire(206000053, map, null);
		assertEquals(JobObject.QryStatus.NOQUIRY, outside.getJob().getQryStatus());
		assertEquals(JobStatus.WAIT, outside.getJobStatus());
	}

	@Test
	void fileDateReplacesTheFirstYyyymmddAndAMissingDateFailsWith1414() {
		for (String missing : new String[] { "", null }) {
			TaskObject task = task(null, TaskObject.Direction.DOWN, JobStatus.DOWNLOAD);
			// An empty or a null date fails the task with 1414 and leaves its date empty.
			fire(206000045, task, missing);
			assertEquals(Arrays.asList(JobStatus.FAIL, "1414", "获取文件日期失败", ""),
					Arrays.asList(task.getJobStatus(), task.getCode(), task.getComments(), task.getDate()));
		}
		TaskObject daily = task(null, TaskObject.Direction.DOWN, JobStatus.SUCCESS);
		fire(206000045, daily, "20261217");
		// Only the first YYYYMMDD takes the date, and the new date sets the job to WAIT with the
		// task in START.
		assertEquals("abc_20261217_YYYYMMDD.txt", daily.getFileName());
		assertEquals(Arrays.asList(JobStatus.WAIT, TaskObject.Status.START), Arrays.asList(daily.getJobStatus(), daily.getStatus()));
		daily.getJob().setStatus(JobStatus.SUCCESS);
		// Firing the same date again leaves a finished job unchanged.
		fire(206000045, daily, "20261217");
		assertEquals(JobStatus.SUCCESS, daily.getJobStatus(), "the same date changes nothing");

		TaskObject once = task(null, TaskObject.Direction.DOWN, JobStatus.SUCCESS);
		// With transfer type MAUNUAL, a new date also stops the task.
		once.setTransferType(TaskObject.TransferType.MAUNUAL);
		fire(206000045, once, "20261218");
		assertEquals("abc_20261218_YYYYMMDD.txt", once.getFileName());
		assertEquals(Arrays.asList(JobStatus.WAIT, TaskObject.Status.STOP), Arrays.asList(once.getJobStatus(), once.getStatus()),
				"a task done once stops on a new date");
	}
}
