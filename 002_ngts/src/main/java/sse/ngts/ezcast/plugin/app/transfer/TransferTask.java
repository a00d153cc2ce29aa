/*
 * Drives the task list on a timer. Each run walks a copy of the configured tasks and fires three
 * kinds of event: a sync event for tasks in START or STOP status, a job execution event for START
 * tasks, and an update event for every task. One date map and one query map are created per run
 * and shared by all the events of that run. Calling setRunning(false) stops a run before its next
 * task.
 */
package sse.ngts.ezcast.plugin.app.transfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.timer.SimpleTimerTask;
import sse.ngts.common.plugin.ftconn.FtDownFileData;
import sse.ngts.ezcast.core.chain.EzCastEID;
import sse.ngts.ezcast.core.config.TaskConfig;
import sse.ngts.ezcast.core.model.TaskObject;

public class TransferTask extends SimpleTimerTask {

	private static final Logger log = Logger.getLogger(TransferTask.class);

	/**
	 * Checked before each task, so clearing it ends the current run early without interrupting a
	 * task already in progress.
	 */
	private boolean running = true;

	private Event event = null;

	private Map<String, String> dateMap = null;

	private Map<String, List<FtDownFileData>> quiryMap = null;

	public TransferTask() {
	}

	@Override
	public void run() {

		// 取得所有的任务列表
		List<TaskObject> tasks = TaskConfig.getInstance().getTasks();
		// The loop works on its own copy, so changes made to the configured list during a run do
		// not alter this pass.
		List<TaskObject> tasksCopy = new ArrayList<TaskObject>();
		tasksCopy.addAll(tasks);
		dateMap = new HashMap<String, String>(); 
		
		// 创建查询map，value为文件列表
		this.quiryMap = new HashMap<String, List<FtDownFileData>>();

		// 循环每个任务
		for (TaskObject task : tasksCopy) {
			if (!this.running)
				break;

			// 启动或停止状态，同步任务
			if ((task.getStatus().getValue() == TaskObject.Status.START
					.getValue())
					|| (task.getStatus().getValue() == TaskObject.Status.STOP
							.getValue())) {
				syncTask(task, dateMap);
			}

			// 启动状态，发送作业事件
			if (task.getStatus().getValue() == TaskObject.Status.START
					.getValue()) {
				// Every START task's job event gets the same query map object, so whatever is put
				// in it during the run is visible through the later events of that run.
				Map map = new HashMap<String, Object>();
				map.put("job", task.getJob());
				map.put("quiry", quiryMap);

				this.event = new SimpleEvent(EzCastEID.EID_APP_EXEC_JOB, map, null, null);
				ChainServiceImpl.getInstance().getChain().fireEvent(event);
			}
			// 发送任务事件
			this.event = new SimpleEvent(EzCastEID.EID_APP_UPDATE_TASK, task, null, null);
			// Fired for every task. START and STOP tasks therefore get EID_APP_UPDATE_TASK twice
			// per run, once from syncTask.
			ChainServiceImpl.getInstance().getChain().fireEvent(event);
		}
	}

	// 同步任务
	private void syncTask(TaskObject task, Map<String, String> dateMap) {
		if (task == null)
			return;

		// Fires the sync event with the task and the run's shared date map, then an update event
		// for the same task.
		Map map = new HashMap<String, Object>();
		map.put("task", task);
		map.put("DateMap", dateMap);
		Event e = new SimpleEvent(EzCastEID.EID_APP_SYNC_TASK_TRANSFER, map, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(e);

		// 发送任务事件
		e = new SimpleEvent(EzCastEID.EID_APP_UPDATE_TASK, task, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(e);
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

}
