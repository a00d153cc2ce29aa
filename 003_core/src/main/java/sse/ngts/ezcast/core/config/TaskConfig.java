/*
 * Holds the logged-in user's file-transfer tasks in memory and mirrors them into an XML file of
 * user elements, each holding task elements with one job element apiece. load reads or creates the
 * file, then builds TaskObject and JobObject instances from the current user's task elements. dump
 * writes them back into the same document, pruning elements of tasks no longer held, and rewrites
 * the whole file so other users' entries survive. The single instance listens to task models:
 * additions and removals edit the list, and changes to tasks not marked deleted trigger a save.
 * The sync methods fire one chain event per task over a copy of the list.
 */
package sse.ngts.ezcast.core.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;

import sse.ngts.common.core.dispose.Disposable;
import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.internalmonitor.DumpPiece;
import sse.ngts.common.core.internalmonitor.InternalMonitorListener;
import sse.ngts.common.core.internalmonitor.InternalMonitorManager;
import sse.ngts.common.core.model.ListenedModel;
import sse.ngts.common.core.model.ModelListener;
import sse.ngts.common.core.util.ValidityUtil;
import sse.ngts.common.core.util.XmlUtil;
import sse.ngts.common.plugin.ftconn.FtRefData;
import sse.ngts.common.plugin.ftconn.FtRefFileObjData;
import sse.ngts.common.plugin.ftconn.FtRefManager;
import sse.ngts.common.plugin.ftconn.FtRefTaskTblData;
import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.ErrCodeMapping;
import sse.ngts.ezcast.core.chain.EzCastEID;
import sse.ngts.ezcast.core.model.FileObject;
import sse.ngts.ezcast.core.model.JobObject;
import sse.ngts.ezcast.core.model.TaskObject;

public class TaskConfig implements InternalMonitorListener,Disposable,
ModelListener<ListenedModel>{
	private static final Logger log = Logger.getLogger(TaskConfig.class);
	/**
	 * Relative path, so the file is created and read against the process working directory.
	 */
	private String cfgFile ="cfg/tasks.xml";
	private static TaskConfig instance = null;
	/**
	 * Whole parsed file, every user's element included; dump edits it in place rather than
	 * rebuilding it.
	 */
	private Document xmlDoc = null;
	private boolean writing = false;
	/**
	 * Only the current user's tasks; getTasks hands out this same list.
	 */
	private List<TaskObject> tasks = null;
	/**
	 * Lazy creation, so the first call also runs the listener registration in the constructor.
	 */
	public static TaskConfig getInstance()
	{
		if (null == instance)
		{
			instance = new TaskConfig();
		}
		return instance;
	}
	/**
	 * Registers with the task model and the internal monitor; dispose undoes only the monitor
	 * registration.
	 */
	private TaskConfig()
	{
		tasks = new ArrayList<TaskObject>();
		//自身监听器
		TaskObject.addListener(this);
		//内部监控监听器
		InternalMonitorManager.addListener(this);
	}

	@SuppressWarnings("unchecked")
	public void dump()
	{
		if(tasks == null)
			return;

		String userName = EnvMgr.getInstance().getUser().getUserName();
		//保存back tasks(可能包含未加载的其他用户任务信息)
		Element root = xmlDoc.getRootElement();
		// elementByID matches the "ID" attribute exactly and searches descendants depth-first.
		Element userEle = root.elementByID(userName);
		//扫描当前用户配置中删除的节点
		if(userEle != null)
		{
			List<Element> eles = userEle.elements();
			for (Element ele : eles)
			{
				// Example: stored elements A, B, C with held tasks A (valid) and C (deleted)
				// removes B, rewrites A, and leaves C's element as last written.
				String name = ele.attributeValue("ID");
				boolean found = false;
				for (TaskObject task : tasks)
				{
					if (task.getName().equals(name))
					{
						found = true;
						break;
					}
				}
				if(!found)
					userEle.remove(ele);
			}
		}

		// Stays true for the whole rewrite and file save, so isWriting reports a save in progress.
		// It is reset even when the write fails.
		writing =true;
		for (TaskObject task : tasks)
		{
			// Deleted tasks are still matched by the pruning above, so their elements stay in the
			// file untouched.
			if(task.getStatus().getValue() == TaskObject.Status.DELETE.getValue())
				continue;
			// Reusing the existing element makes addAttribute overwrite values instead of
			// duplicating elements.
			Element taskEle = userEle.elementByID(task.getName());
			if(taskEle == null)
				taskEle = userEle.addElement("task");
			taskEle.addAttribute("ID", task.getName())
			.addAttribute("name", String.valueOf(task.getTaskName()))
			.addAttribute("txnCode", String.valueOf(task.getTxnCode()))
			.addAttribute("txnCodeQuery", String.valueOf(task.getTxnCodeInqury()))
			.addAttribute("type", String.valueOf(task.getTransferType().getValue()))
			.addAttribute("direction", String.valueOf(task.getDirection().getValue()))
			.addAttribute("status", String.valueOf(task.getStatus().getValue()));
			JobObject job = task.getJob();
			// The job element carries the task's name as its ID, searched only inside this task
			// element, so each task keeps one job element updated in place.
			Element jobEle = taskEle.elementByID(job.getTask().getName());
			if(jobEle == null)
				jobEle = taskEle.addElement("job");
			// In dom4j a null value removes the attribute, so unset job fields drop out of the
			// file.
			jobEle.addAttribute("ID", job.getTask().getName())
			.addAttribute("date", job.getDate())
			.addAttribute("status", String.valueOf(job.getStatus().getValue()))
			.addAttribute("dir", job.getDir())
			.addAttribute("finishTime", job.getFinishTime())
			.addAttribute("errorID", job.getError())
			.addAttribute("pbu", job.getPbu())
			.addAttribute("fileType", job.getFileType())
			.addAttribute("startTime", job.getStartTime())
			.addAttribute("endTime", job.getEndTime());
		}
		boolean result = XmlUtil.doc2Xml(xmlDoc, cfgFile);
		// A failed save is reported by dialog and log only; dump returns nothing to its caller.
		if(!result){
			String errMsg = "配置文件" + cfgFile + "写入失败";
			JOptionPane.showConfirmDialog(null,
					errMsg, "错误提示", JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE);
			log.error(errMsg);
		}
		writing = false;
	}
	public boolean isWriting()
	{
		return writing;
	}
	/**
	 * Returns false only when the file cannot be read or created, or a new user entry cannot be
	 * saved; the reason is appended to errors.
	 */
	public boolean load(StringBuffer errors)
	{
		// Cleared first so reloading never duplicates tasks, and the list stays empty on failure.
		tasks.clear();
		//初始话xml DOM文档对象
		xml2Doc(cfgFile);
		if(xmlDoc == null)
		{
			errors.append("配置文件" + cfgFile + "读取失败");
			return false;
		}

		//解析内容
		String userName = EnvMgr.getInstance().getUser().getUserName();
		Element root = xmlDoc.getRootElement();
		Element userEle = root.elementByID(userName);
		// First run for this user: add an empty user element and save at once, leaving no tasks.
		if(userEle == null)
		{
			root.addElement("user").addAttribute("ID", userName);
			boolean result = XmlUtil.doc2Xml(xmlDoc, cfgFile);
			if(!result){
				String errMsg = "配置文件" + cfgFile + "写入失败";
				errors.append(errMsg);
				log.error(errMsg);
				return false;
			}
			return true;
		}
		List<Element> taskList = userEle.selectNodes("task");
		if(!ValidityUtil.isValid(taskList)){
			log.warn("配置文件" + cfgFile + "任务列表为空");
			return true;
		}

		TaskObject task = null;
		// Integer.parseInt throws on a missing or non-numeric type, direction or status, and the
		// exception leaves load.
		for(int i=0;i<taskList.size();i++){
			Element ele = taskList.get(i);
			String id = ele.attributeValue("ID");
			String name = ele.attributeValue("name");
			String type = ele.attributeValue("type");
			String direction = ele.attributeValue("direction");
			String txnCode = ele.attributeValue("txnCode");
			String txnCodeQuery = ele.attributeValue("txnCodeQuery");
			String status = ele.attributeValue("status");
			task = new TaskObject();
			task.setName(id);
			task.setTaskName(name);
			task.setTransferType((Integer.parseInt(type)));
			task.setDirection(Integer.parseInt(direction));
			task.setTxnCode(txnCode);
			task.setTxnCodeInqury(txnCodeQuery);
			task.setStatus(Integer.parseInt(status));

			// Every job element writes into the task's single JobObject, so with several job
			// elements the last one wins.
			List<Element> jobItemList = ele.elements("job");
			if((null!= jobItemList) &&(jobItemList.size()>0)){
				for (Element jobItem:jobItemList){
					String jobname = jobItem.attributeValue("ID");
					String date = jobItem.attributeValue("date");
					String dir = jobItem.attributeValue("dir");
					String jobStatus = jobItem.attributeValue("status");
					String finishTime = jobItem.attributeValue("finishTime");
					String error = jobItem.attributeValue("errorID");
					String pbu = jobItem.attributeValue("pbu");
					String fileType = jobItem.attributeValue("fileType");
					String startTime = jobItem.attributeValue("startTime");
					String endTime = jobItem.attributeValue("endTime");
					JobObject job = task.getJob();
					job.setName(jobname);
					job.setErrorCode(error);
					job.setFinishTime(finishTime);
					job.setDate(date);
					job.setPbu(pbu);
					job.setFileType(fileType);
					job.setStartTime(startTime);
					job.setEndTime(endTime);
					FileObject fo = job.getFileObject();
					// The first literal "YYYYMMDD" in the job ID is replaced by the job's date, so
					// "x_YYYYMMDD" with date D becomes "x_D".
					fo.setFile(jobname.replaceFirst("YYYYMMDD",date));
					fo.setDir(dir);
					// Comments are filled from the error-text mapping only for a non-empty error
					// ID.
					if((error!=null) && !error.equals(""))
					{
						job.getTask().setComments(ErrCodeMapping.getInstance().getErrorTxt(error));
					}
					job.setStatus(Integer.parseInt(jobStatus));
				}
			}
			tasks.add(task);
		}
		return true;
	}

	/**
	 * If the file cannot be parsed, writes a new one holding just an empty "users" root and reads
	 * it back. On a create failure it shows a dialog, fires an error event and logs, leaving
	 * xmlDoc null so load reports the failure.
	 */
	public void xml2Doc(String cfgFile) {
		String userName = EnvMgr.getInstance().getUser().getUserName();
		xmlDoc = XmlUtil.xml2Doc(cfgFile);
		if(null == xmlDoc)
		{
			Document document = DocumentHelper.createDocument();
			Element configEle = document.addElement("users");
			configEle.addComment("This is EzCast task configure");
			try (FileOutputStream out = new FileOutputStream(new File(cfgFile))) {
		        XMLWriter writer = new XMLWriter(new OutputStreamWriter(out));
		        writer.write(document);
		        writer.close();
		    } catch (Exception e) {
		    	String errMsg = "创建配置文件" + cfgFile + "失败";
				JOptionPane.showConfirmDialog(null,
						errMsg, "错误提示", JOptionPane.DEFAULT_OPTION,
						JOptionPane.ERROR_MESSAGE);
				Event event = new SimpleEvent(101000005, null,
						null, errMsg);
				ChainServiceImpl.getInstance().getChain().fireEvent(event);
				log.error(errMsg);
		        return;
		    }
			xml2Doc(cfgFile);
		}
		else{
			Element root = xmlDoc.getRootElement();
			List<Element> userEles = root.elements();
			// User IDs are compared ignoring case here, while load and dump look the user up by
			// exact ID.
			for (Element userEle : userEles)
			{
				String userId = userEle.attributeValue("ID");
				if (userId.equalsIgnoreCase(userName))
					return;
			}
			// Reached from load, tasks is already empty, so dump only rewrites the file as read;
			// load then adds the user element.
			dump();
		}
	}

	/**
	 * Iterates a copy because event handlers may add or remove tasks through modelAdded and
	 * modelRemoved, which would break iteration over the live list.
	 */
	public void synchronize() {
		FtRefData refData = FtRefManager.getInstance().getRefData();
		if(refData==null || tasks.size() == 0)return;
		Event event=null;
		List<TaskObject> tasksCopy = new ArrayList<TaskObject>();
		tasksCopy.addAll(tasks);
		for (TaskObject task : tasksCopy)
		{
			event = new SimpleEvent(EzCastEID.EID_APP_SYNC_TASK,task,null,null);
			ChainServiceImpl.getInstance().getChain().fireEvent(event);
		}
	}
	/**
	 * The query event passes an empty map for handlers to fill, keyed by transaction code. Each
	 * task then gets the value under its trimmed code, or null when absent, in a set-date event.
	 */
	public void syncFileDate()
	{
		//只刷新 task 日期
		FtRefData refData = FtRefManager.getInstance().getRefData();
		if(refData==null || tasks.size() == 0)return;
		Map<String,String> map = new HashMap<String,String>();
		Event event = new SimpleEvent(EzCastEID.EID_APP_QRY_ALL_FILE_DATE, map,
				null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);

		List<TaskObject> tasksCopy = new ArrayList<TaskObject>();
		tasksCopy.addAll(tasks);
		for (TaskObject task : tasksCopy)
		{
			String fileDate = map.get(new String(task.getTxnCode()).trim());
			event = new SimpleEvent(EzCastEID.EID_APP_SET_FILE_DATE,task,null,fileDate);
			ChainServiceImpl.getInstance().getChain().fireEvent(event);
		}
	}
	
	/**
	 * Only non-upload tasks get a subtype. A task is skipped when the reference data has no task
	 * or file for its trimmed name. Expects reference data to be loaded already.
	 */
	public void initSubType()
	{
		if(tasks == null)
			return;
		for (TaskObject task : tasks)
		{
			if(task.getDirection().getValue() == TaskObject.Direction.UPLOAD.getValue())
				continue;
			String name = task.getName().trim();
			FtRefTaskTblData refTask = FtRefManager.getInstance().getRefData().getTaskByFileName(name);
			if(refTask == null)
				continue;
			FtRefFileObjData file = FtRefManager.getInstance().getRefData().getFileByName(refTask,name);
			if(file == null)
				continue;
			JobObject job = task.getJob();
			job.setSubType(new String(file.getSubType()));
		}
	}
	/**
	 * Tasks with VALID status only get their job reset to WAIT without an event; every other task
	 * gets a time-sync event.
	 */
	public void syncLocalTime()
	{
		FtRefData refData = FtRefManager.getInstance().getRefData();
		if(refData==null || tasks.size() == 0)return;
		Event event=null;
		List<TaskObject> tasksCopy = new ArrayList<TaskObject>();
		tasksCopy.addAll(tasks);
		for (TaskObject task : tasksCopy)
		{
			if (task.getStatus().getValue() == TaskObject.Status.VALID.getValue())
			{
				task.getJob().setStatus(JobObject.JobStatus.WAIT);
				continue;
			}
			event = new SimpleEvent(EzCastEID.EID_APP_SYNC_TASK_TIME,task,null,null);
			ChainServiceImpl.getInstance().getChain().fireEvent(event);
		}
	}
	/**
	 * Live list, not a copy; callers' edits change what dump saves.
	 */
	public List<TaskObject> getTasks(){
		return tasks;
	}

	//===============Impl substance methods===========================
	@Override
	public DumpPiece outputDumpPiece() {
		DumpPiece dp =new DumpPiece();
		dp.putProperty("tasks", tasks);
		return dp;
	}

	@Override
	public void dispose() {
		InternalMonitorManager.removeListener(this);
	}
	@Override
	public void modelChanged(ListenedModel model) {
		TaskObject task = null;
		if(model instanceof  TaskObject){
			task = (TaskObject)model;
		}else if(model instanceof  JobObject){
			task = ((JobObject)model).getTask();
		}
		if(task.getStatus().getValue() == TaskObject.Status.DELETE.getValue())
			return;
		dump();
	}
	@Override
	public void modelRemoved(ListenedModel model) {
		TaskObject task = null;
		if(model instanceof  TaskObject){
			task = (TaskObject)model;
		}else if(model instanceof  JobObject){
			task = ((JobObject)model).getTask();
		}
		tasks.remove(task);
	}
	@Override
	public void modelAdded(ListenedModel model) {
		TaskObject task = null;
		if(model instanceof  TaskObject){
			task = (TaskObject)model;
		}else if(model instanceof  JobObject){
			task = ((JobObject)model).getTask();
		}
		tasks.add(task);
	}
	@Override
	public void modelFailed(ListenedModel model) {

	}
	@Override
	public void modelSucceed(ListenedModel model) {

	}

}
