/*
 * Routes chain events by ID to private handlers that manage the login and logout lifecycle, task
 * and job status changes, the transmission, ping, NTP and reconnect timers, host queries and local
 * file checks. Handlers mostly talk to each other by firing further events through
 * ChainServiceImpl's chain, not by direct calls. For request-style events the caller passes a Map
 * as event data and reads keys such as "result" back right after fireEvent returns, so those steps
 * depend on getChain delivering before it returns. The timer fields, the current TransferTask, the
 * last JobExecutor and the single-instance FileLock are shared between handlers. login() must
 * succeed before the timers run, and logout() stops them again.
 */
package sse.ngts.eztrans.plugin.app;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import sse.ngts.common.core.Version;
import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.framework.chain.SimpleHandler;
import sse.ngts.common.core.timer.SimpleTimer;
import sse.ngts.common.core.util.ValidityUtil;
import sse.ngts.common.plugin.ftconn.FtDownFileData;
import sse.ngts.common.plugin.ftconn.FtErrData;
import sse.ngts.common.plugin.ftconn.FtRefData;
import sse.ngts.common.plugin.ftconn.FtRefFileObjData;
import sse.ngts.common.plugin.ftconn.FtRefManager;
import sse.ngts.common.plugin.ftconn.FtRefTaskTblData;
import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.ErrCodeMapping;
import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.chain.EzCastEID;
import sse.ngts.ezcast.core.config.EzCastConfig;
import sse.ngts.ezcast.core.config.EzCastErrConfig;
import sse.ngts.ezcast.core.config.EzCastUserConfig;
import sse.ngts.ezcast.core.config.PasswordConfiguration;
import sse.ngts.ezcast.core.config.TaskConfig;
import sse.ngts.ezcast.core.model.FileObject;
import sse.ngts.ezcast.core.model.JobObject;
import sse.ngts.ezcast.core.model.LogObject;
import sse.ngts.ezcast.core.model.TaskObject;
import sse.ngts.ezcast.plugin.app.monitor.StatusWriter;
import sse.ngts.ezcast.plugin.app.transfer.JobExecutor;
import sse.ngts.ezcast.plugin.app.transfer.NtpTimerTask;
import sse.ngts.ezcast.plugin.app.transfer.PingTimerTask;
import sse.ngts.ezcast.plugin.app.transfer.ReconnectTask;
import sse.ngts.ezcast.plugin.app.transfer.TransferTask;
import sse.ngts.ezcast.plugin.app.util.FileUtil;
import sse.ngts.eztrans.plugin.view.LoginDialog;

/**
 * This plugin acts as the AppHandler Interface Implement class, which needs to process the job obtained from the Common application. 
 * The logic mainly include : Entry of upload/download files; Data interaction between common and application layer ; 
 * Data feedback;
 * The main job contains : 
 *        <ul>
 *             <li> Handle with interactive events from application layer</li>
 *             <li> Receive the task list from the Running view, according to the task file accordingly send notify to transfer task or not </li>
 *             <li> AppHandler acts as the main entry for dealing with the whole application process of the app level(All about dealing with the transferring business data interaction)</li>
 *        <ul>
 */
public class AppHandlerImpl extends SimpleHandler {


    private final static Logger log = Logger.getLogger(AppHandlerImpl.class);

    /**
     * Initial delay in seconds before the transmission timer runs for the first time. 
     */
    private final int DELAY = 10;
    
    /**
     * Multiplier from seconds to milliseconds for every schedule call here. For example, DELAY of
     * 10 becomes a first run after 10000 ms.
     */
    private final int MILLCONVERTSECOND = 1000;
    
    /**
     * Seconds per minute. 
     */
    private final int MINU = 60;
    
    /**
     * Runs the shared TransferTask. handleStartTransmissionTimer creates a new one on each call,
     * and handleStopTransmissionTimer cancels it.
     */
    private SimpleTimer timer = null; 
    
    /**
     * Built by handleBuildReconnectTimer only. The start and stop reconnect handlers never touch
     * this timer; they only switch ReconnectTask's static active flag.
     */
    private SimpleTimer connectTimer = null;

    /**
     * When business thread is created, locate new task as a business entrance to the execution thread. 
     */
    private TransferTask task = null;
    
    /**
     * When creating new job , assign the created executor copy to be the global variable for further use. 
     */
    private JobExecutor executor = null;
    
    /**
     * This timer thread needs to post data to host per 5 seconds.
     */
    private SimpleTimer pingTimer = null;
    
    /**
     * Created by handleStartNTPTimer on each start and cancelled by handleStopNTPTimer. The null
     * check there covers a stop that arrives before any start.
     */
    private SimpleTimer ntpTimer = null;
    
    /**
     * Reconnect tick length in seconds. It sets the reconnect timer period and is the divisor that
     * turns the configured reconnect time into a tick count for ReconnectTask.
     */
    private int defaultTimer = 5;
    
    /**
     * Holds the lock on the lock file that handleCheckSingle acquires. It stays null when tryLock
     * reports that another process already holds the file.
     */
    private FileLock lock = null;
    
    /**
     * Core handler set routine, where all the event sent from chain will be received, and judge the event ID to decide to which method
     * this event should be handled to on earth. 
     *        {@link Event}
     * @param event {@link Event}
     */
    public boolean processEvent(Event event) throws Exception {
        
        // The switch uses each event ID once, so each event reaches at most one handler. IDs with
        // no case fall to default and are ignored.
        switch (event.getId()) {
            // These three IDs are plain numbers rather than EzCastEID constants. They lead to the
            // connection-created, connection-lost and display handlers, which all forward the
            // event text as an event 101000005.
            case 102000002:
                handleConnCreated(event);
                break;
            case 102000003:
                handleConnLost(event);
                break;
                
            case 102000004:    
                handleDispEvent(event);
                break;
            case EzCastEID.EID_LOGIN:
                handleLogin(event);
                break;
            case EzCastEID.EID_LOGOUT:
                handleLogout(event);
                break;
            case EzCastEID.EID_AUTO_LOGIN:
                handleAutoLogin(event);
                break;
            case EzCastEID.EID_APP_START_TRANSMISSION_TIMER:
                handleStartTransmissionTimer(event);
                break;
            case EzCastEID.EID_APP_STOP_TRANSMISSION_TIMER:
                handleStopTransmissionTimer(event);
                break;
            case EzCastEID.EID_APP_FETCH_RRIVILEGE:
                handleFetchPrivilege(event);
                break;
            case EzCastEID.EID_APP_EXEC_JOB:
                handleExecJob(event);
                break;
            case EzCastEID.EID_APP_DELETE_TASKS:
                handleDeleteTasks(event);
                break;
            case EzCastEID.EID_APP_UPDATE_TASK:
                handleUpdateTask(event);
                break;
            case EzCastEID.EID_APP_TIME_OUT_TASK:
                handleTimeOutTask(event);
                break;
            case EzCastEID.EID_APP_START_TASK:
                handleStartTask(event);
                break;
            case EzCastEID.EID_APP_RESET_TASK:
                handleResetTask(event);
                break;
            case EzCastEID.EID_APP_STOP_TASK:
                handleStopTask(event);
                break;
            case EzCastEID.EID_APP_PROCESS_RECV_FILE:
                handleProcessRecvFile(event);
                break;
            case EzCastEID.EID_APP_WRITE_RESULT_FILE:
                handleWriteResultFile(event);
                break;
            case EzCastEID.EID_APP_DELETE_FILE:
                handleDeleteFile(event);
                break;
            case EzCastEID.EID_APP_CHECK_DIR:
                handleCheckDir(event);
                break;
            case EzCastEID.EID_APP_ADD_AUTHORIZE:
                handleAddAuthorize(event);
                break;
            case EzCastEID.EID_APP_DELETE_AUTHORIZE:
                handleDeleteAuthorize(event);
                break;
            case EzCastEID.EID_APP_QUERY_AUTH:
                handleQueryAuth(event);
                break;
            case EzCastEID.EID_APP_QUERY_BEAUTH:
                handleQueryBeAuth(event);
                break;
            case EzCastEID.EID_APP_CHK_EXE_SINGLE:
                handleCheckSingle(event);
                break;
            case EzCastEID.EID_APP_PRO_TIME_TXT:
                handleProcessTimeTxt(event);
                break;
            case EzCastEID.EID_APP_START_RECONNECT_TIMER:
                handleStartReconnectTimer(event);
                break;
            case EzCastEID.EID_APP_STOP_RECONNECT_TIMER:
                handleStopReconnectTimer(event);
                break;
            case EzCastEID.EID_APP_BUILD_RECONNECT_TIMER:
                handleBuildReconnectTimer(event);
                break;
            case EzCastEID.EID_APP_BUILD_VALID_TIME:
                handleBuildValidTime(event);
                break;
            case EzCastEID.EID_APP_SET_FILE_DATE:
                handleSetFileDate(event);
                break;
            case EzCastEID.EID_APP_LOST:
                handleLost(event);
                break;
            case EzCastEID.EID_APP_START_PING:
                // The ping handlers take no event argument, because starting and stopping the ping
                // timer needs no event data.
                handleStartPingTimer();
                break;
            case EzCastEID.EID_APP_STOP_PING:
                handleStopPingTimer();
                break;
            case EzCastEID.EID_APP_SYNC_TASK:
                handleSyncTask(event);
                break;
            case EzCastEID.EID_APP_QRY_ALL_FILE_DATE:
                handleQryAllFileDate(event);
                break;
            case EzCastEID.EID_APP_SYNC_TASK_TIME:
                handleSyncTaskTime(event);
                break;
            case EzCastEID.EID_APP_CHECK_VALID_TIME:
                handleCheckValidTime(event);
                break;
              case EzCastEID.EID_APP_SYNC_TASK_TRANSFER:
                    handleSyncTransferTask(event);
                    break;
            case EzCastEID.EID_APP_SUCCESS_TASK:
                handleSuccessTask(event);
                break;
            case EzCastEID.EID_APP_FAIL_TASK:
                handleFailTask(event);
                break;
            case EzCastEID.EID_APP_WAIT_TASK:
                handleWaitTask(event);
                break;
            case EzCastEID.EID_APP_TRANSFER_TASK:
                handleTransferTask(event);
                break;
            case EzCastEID.EID_APP_START_NTP_TIMER:
                handleStartNTPTimer(event);
                break;
            case EzCastEID.EID_APP_STOP_NTP_TIMER:
                handleStopNTPTimer(event);
                break;
            case EzCastEID.EID_APP_ADD_TASKS:
                handleAddTasks(event);
                break;                
            default:
                break;
        }
        
        // Returns true for every ID, including unmatched ones. Handler failures surface only as
        // exceptions thrown out of this method.
        return true;
    }

    
    /**
     * handle resetting the task executed
     * @param event {@link Event}
     * <ul>
     *       <li> task     {@link TaskObject}
     *       <li> job      {@link JobObject}
     * </ul>
     */
    private void handleTransferTask(Event event) {
        TaskObject task = (TaskObject) event.getData();
        if (task == null)
            return;
        // Clears the comment, error code and finish time left from an earlier run, so the task is
        // shown as a fresh transfer in the direction it has.
        task.setComments("");
        task.getJob().setErrorCode("");
        task.getJob().setFinishTime("");
        if (task.getDirection() == TaskObject.Direction.DOWN) {
            task.getJob().setStatus(JobObject.JobStatus.DOWNLOAD);
        } else if (task.getDirection() == TaskObject.Direction.UPLOAD) {
            task.getJob().setStatus(JobObject.JobStatus.UPLOAD);
        }
        // EID_APP_UPDATE_TASK notifies the task listeners and writes the status file. A direction
        // that is neither DOWN nor UPLOAD leaves the job status unchanged.
        event = new SimpleEvent(EzCastEID.EID_APP_UPDATE_TASK, task,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);  
    }

    
    /**
     * Returns a task to its initial state, with a WAIT job, no finish time and no error. The query
     * status goes back to NOQUIRY, so the next handleSyncTransferTask inside the valid window asks
     * the host for the file date again.
     */
    private void handleResetTask(Event event) {
        TaskObject task = (TaskObject) event.getData();
        if (task == null)
            return;

        JobObject job = task.getJob();
        job.setStatus(JobObject.JobStatus.WAIT);
        job.setFinishTime("");
        job.setErrorCode("");
        
        task.setComments("");
        task.getJob().setQryStatus(JobObject.QryStatus.NOQUIRY);
        event = new SimpleEvent(EzCastEID.EID_APP_UPDATE_TASK, task, null, null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);         

        // The reset is reported only after the update event, which has already refreshed the
        // listeners and the status file.
        event = new SimpleEvent(101000005,null,null,"重置任务 ["+task.getName()+"]");
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
        
    }

    
    /**
     * When task status as waiting, change stat from failing and successfully send to waiting.
     *   @param event {@link Event}
     * <ul>
     *       <li> task     {@link TaskObject}
     *       <li> job      {@link JobObject}
     * </ul>
     */
    private void handleWaitTask(Event event) {
        TaskObject task = (TaskObject) event.getData();
        if (task == null)
            return;

        // Unlike the other status handlers, this one fires no EID_APP_UPDATE_TASK. Listeners and
        // the status file pick the change up only when a later event updates them, as
        // handleSetFileDate relies on.
        String content = ""; 
        task.setComments(content);
        task.getJob().setErrorCode(content);
        task.getJob().setFinishTime(content);
        task.getJob().setStatus(JobObject.JobStatus.WAIT);
        
   }
    
    /**
     * When task can't be finished, change status to be fail.
     *   @param event {@link Event}
     * <ul>
     *       <li> task     {@link TaskObject}
     *       <li> job      {@link JobObject}
     * </ul>
     */
    private void handleFailTask(Event event) {
        TaskObject task = (TaskObject) event.getData();
        if  (task == null)
            return;
        
        // The error ID travels in the event text. It is stored as the job's error code and mapped
        // to a readable text. A mapping of null leaves the comment empty instead of null.
        String errId = event.getTxt();
        String com = ErrCodeMapping.getInstance().getErrorTxt(errId);
        if  (com == null)
            com = "";
        
        task.setComments(com);
        task.getJob().setErrorCode(errId);
        // The finish time keeps only hour and minute. For example, a failure at 14:05:37 is stored
        // as "14:05".
        task.getJob().setFinishTime(new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
        task.getJob().setStatus(JobObject.JobStatus.FAIL);

        Map<String,Object> data = new HashMap<String,Object>();
        data.put("type", LogObject.Type.HOST_ERROR);
        // The log text is built after the comment is set, so it includes the mapped error
        // description. It is sent with type HOST_ERROR in the data map.
        String txt = "传输失败 [" + task.getName() + "]["+task.getDate()+"]"+",代码: "+task.getJob().getError()+",原因："+task.getComments();
        event = new SimpleEvent(101000005,data,null,txt);  // to log error
        ChainServiceImpl.getInstance().getChain().fireEvent(event); 
        
        event = new SimpleEvent(EzCastEID.EID_APP_UPDATE_TASK, task, null, null); // write to status file by handle update task
        ChainServiceImpl.getInstance().getChain().fireEvent(event);         
    }

    private void handleSuccessTask(Event event) {
        TaskObject task = (TaskObject) event.getData();
        if  (task == null)
            return;

        // The event text is an optional detail. When it is null the comment becomes empty and
        // nothing is appended to the log message. When present it is used for both.
        String txt = event.getTxt();
        if (txt == null)
            task.setComments("");
        else
            task.setComments(txt);
        task.getJob().setErrorCode("");
        // Same "HH:mm" finish time as a failure. The error code is cleared, so a job that failed
        // earlier and now succeeds shows no stale error.
        task.getJob().setFinishTime(new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
        task.getJob().setStatus(JobObject.JobStatus.SUCCESS);
        
        String str = "传输成功 [" + task.getName() + "][" + task.getDate() + "]";
        if(txt!=null)
            str += "," + txt;
        event = new SimpleEvent(101000005,null,null,str);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);

        event = new SimpleEvent(EzCastEID.EID_APP_UPDATE_TASK, task, null, null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
       
    }

    
    /**
     * Judge valid-time , if task not in valid time, needs to transfer task to waiting status.
     *   @param event {@link Event}
     * <ul>
     *       <li> task     {@link TaskObject}
     *       <li> job      {@link JobObject}
     * </ul>
     */
    private void handleSyncTransferTask(Event event) {
        // The event data is a Map holding "task" and "DateMap". DateMap caches file dates by
        // transaction code and is shared between calls, so each code is requested from the host at
        // most once while it stays cached.
        Map paraMap = (Map)event.getData();
        TaskObject task = (TaskObject) paraMap.get("task");
        Map<String, String> dateMap = (Map<String, String>) paraMap.get("DateMap");
        if (task == null)
            return;
        Map map = new HashMap();
        map.put("task",task);
        event = new SimpleEvent(EzCastEID.EID_APP_CHECK_VALID_TIME, map, null, null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
        // Reads the flag that handleCheckValidTime put into the same map during the synchronous
        // fireEvent just above.
        boolean result = ((Boolean)map.get("result")).booleanValue();
        // The file date is fetched only once per valid window. Inside the window a NOQUIRY job
        // gets its date set and is marked QUIRY, so later timer passes in the same window skip the
        // request. Leaving the window resets NOQUIRY, so the next window queries again.
        if (result && task.getJob().getQryStatus().getValue() == JobObject.QryStatus.NOQUIRY.getValue()) {
            String fileDate = dateMap.get(task.getTxnCode());
            if(fileDate==null) {
                log.debug("send file date request");
                fileDate = EzCastRequester.getInstance().getConn().getFileDate(task.getTxnCode());
                dateMap.put(task.getTxnCode(), fileDate);
            }
            event = new SimpleEvent(EzCastEID.EID_APP_SET_FILE_DATE, task, null, fileDate);
            ChainServiceImpl.getInstance().getChain().fireEvent(event);
            task.getJob().setQryStatus(JobObject.QryStatus.QUIRY);
        }
        if (!result) {
            task.getJob().setQryStatus(JobObject.QryStatus.NOQUIRY);
        }
        // Runs for every task that gets this far, whatever the window result, to move the job
        // between WAIT and a transfer status.
        event = new SimpleEvent(EzCastEID.EID_APP_SYNC_TASK_TIME, task, null, null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);

    }
    

    /**
     * Check whether the current local time lies within the task's valid time window (which may span midnight).
     * The outcome is put into the map under "result".
     *   @param event {@link Event}
     * <ul>
     *       <li> map     {@link Map}
     * </ul>
     */
    private void handleCheckValidTime(Event event) {
        Map map = (Map)event.getData();
        TaskObject task = (TaskObject)map.get("task");
        if(task==null)
            return;
        boolean result = false;
        String startTime = task.getStartTime();
        String endTime   = task.getEndTime();
        // All three calendars are parsed from "HH:mm" text, so they share the same base date and
        // the comparisons depend only on the time of day.
        Calendar sCal = Calendar.getInstance();
        Calendar eCal = Calendar.getInstance();
        Calendar localCal = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat("HH:mm");
        try {
            sCal.setTime(df.parse(startTime));
            eCal.setTime(df.parse(endTime));
            // The current time is formatted and parsed again so that it is cut to whole minutes
            // and lands on the same base date as the start and end.
            String time = df.format(Calendar.getInstance().getTime());
            localCal.setTime(df.parse(time));
        } catch (ParseException e) {
            log.error("check jobStatus time format error", e);
        }
        // When start is before end the window lies within one day and both bounds are exclusive.
        // For 09:00–15:00, 10:30 is inside and 09:00 is not. Otherwise the window spans midnight:
        // for 22:00–06:00, 23:00 passes the start test and 05:00 passes the end test, while 12:00
        // fails both. When start equals end, the else branch accepts every minute except that one.
        if (sCal.compareTo(eCal) < 0) {
            if (localCal.compareTo(sCal) > 0 && localCal.compareTo(eCal) < 0) 
                result = true;
        } else {
            if (localCal.compareTo(sCal) > 0 || localCal.compareTo(eCal) < 0) 
                result = true;
        }
        // This is the only place "result" is set. Callers read it right after firing
        // EID_APP_CHECK_VALID_TIME on the synchronous chain, so the task they pass must not be
        // null.
        map.put("result", result);
    }


    /**
     * Sync the job status with the valid time. Within the valid time a waiting job becomes download or upload
     * according to the task direction; outside of it the job is set to waiting.
     *   @param event {@link Event}
     * <ul>
     *       <li> task     {@link TaskObject}
     * </ul>
     */
    private void handleSyncTaskTime(Event event) {
        TaskObject task = (TaskObject)event.getData();
        if(task==null)
            return;
        // Checks the window through the same event and map protocol as handleSyncTransferTask,
        // which fires this handler at its end.
        Map map = new HashMap();
        map.put("task",task);
        event = new SimpleEvent(EzCastEID.EID_APP_CHECK_VALID_TIME, map, null, null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
        boolean result = ((Boolean)map.get("result")).booleanValue();
        // Inside the window only a WAIT job moves to DOWNLOAD or UPLOAD, following the task
        // direction. SUCCESS, FAIL and running states are left alone. Outside the window every job
        // is set to WAIT, finished ones included.
        if(result) {
            if(task.getJob().getStatus()==JobObject.JobStatus.WAIT) {
                if (task.getDirection().getValue() == TaskObject.Direction.DOWN.getValue()) 
                    task.getJob().setStatus(JobObject.JobStatus.DOWNLOAD);
                else if (task.getDirection().getValue() == TaskObject.Direction.UPLOAD.getValue())
                    task.getJob().setStatus(JobObject.JobStatus.UPLOAD);
            }
        }else
            task.getJob().setStatus(JobObject.JobStatus.WAIT);
   }
    
    
    /**
     * Query the file date of every privileged task from the host.
     * @param event {@link Event}
     * <ul>
     *       <li> map     {@link Map}
     * </ul>
     */
    private void handleQryAllFileDate(Event event) {
        // The caller supplies the map to fill, keyed by transaction code. One host request is sent
        // per privilege task, and a code that repeats across tasks keeps the last date returned.
        Map<String,String> map = (Map<String,String>)event.getData();
        FtRefData refData = FtRefManager.getInstance().getRefData();
        List<FtRefTaskTblData> tasks = refData.getRefTaskTblDataList();
        for(FtRefTaskTblData task:tasks) {
            // The transaction code from the privilege data is turned into a string and trimmed, so
            // padding does not end up in the map key or the host request.
            String txnCode = new String(task.getTxnCode()).trim();
            String fileDate = EzCastRequester.getInstance().getConn().getFileDate(txnCode);
            map.put(txnCode, fileDate);
        }   
    }    
    /**
     *  Sync a task with the privilege data: a task without matching privilege is marked valid, otherwise its
     *  start and end time are taken over and the valid time texts are built.
     * @param event {@link Event}
     * <ul>
     *       <li> task     {@link TaskObject}
     *       <li> job      {@link JobObject}
     * </ul>
     */
    private void handleSyncTask(Event event) {
        TaskObject task = (TaskObject)event.getData();
        if (task == null){
            log.warn("handleSyncTask funcation happen warn: import task obeject is null");
            return;
        }
        // Looks up the privilege entry for this task by its name. A null result means the current
        // privilege data has no matching task table or file.
        FtRefFileObjData refFile = getFileObjByTaskObject(task);
        if (refFile == null) {
            log.warn("task is not valid");
            // With no matching privilege the task is marked VALID and its times are left
            // untouched. The code after the lookup would change a VALID status to STOP, but this
            // return skips it.
            task.setStatus(TaskObject.Status.VALID); 
            return;
        }
        // Takes over the start and end times from the privilege entry, trimmed like other fields
        // read from that data.
        task.getJob().setStartTime(new String(refFile.getStartTime()).trim());
        task.getJob().setEndTime(new String(refFile.getEndTime()).trim());        
        // The file object first gets a plain "start — end" text. The job then gets its own text
        // with a same-day or cross-day marker through EID_APP_PRO_TIME_TXT.
        event = new SimpleEvent(EzCastEID.EID_APP_BUILD_VALID_TIME, task.getJob().getFileObject(), null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
   
        event = new SimpleEvent(EzCastEID.EID_APP_PRO_TIME_TXT, task.getJob(), null, null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);

   
        // A task that is still VALID, for example one marked VALID on an earlier sync when it had
        // no privilege, is stopped once it is matched again.
        if(task.getStatus().getValue() == TaskObject.Status.VALID.getValue()) {
            task.setStatus(TaskObject.Status.STOP);
        }
      
    }
    
    /**
     * Open ping timer to report status to host.
     */
    private void handleStartPingTimer() {
        // A new timer is created on each start. The first-run delay of 5 is passed without
        // MILLCONVERTSECOND, while the period is 5 × 1000 = 5000 ms.
        pingTimer = new SimpleTimer("PingTimer");
        pingTimer.schedule(new PingTimerTask(), 5, 5*MILLCONVERTSECOND);
        
    }
    
    
    /**
     * Stop ping timer.
     */
    private void handleStopPingTimer() {
        if(pingTimer==null)
            return;
        // Only cancels the timer. The field keeps the cancelled instance until the next start
        // replaces it.
        pingTimer.cancel();
    }
    
    /**
     * Get data for task record, including a small task with transferring File object.
     * @param task {@link TaskObject}
     * @return {@link FtRefFileObjData}
     */
    private FtRefFileObjData getFileObjByTaskObject(TaskObject task) {
        if(task==null)
            return null;
        // A two-step lookup: first the privilege task table entry that contains the file name,
        // then that file's entry within it. It returns null when either step finds nothing.
        FtRefData refData = FtRefManager.getInstance().getRefData();
        FtRefTaskTblData taskData = refData.getTaskByFileName(task.getName());
        if (taskData == null)
            return null;
        return refData.getFileByName(taskData, task.getName());
    }
    
    /**
     * Sync file date and check for task object.
     * @param event {@link Event}
     * <ul>
     *       <li> task     {@link TaskObject}
     *       <li> fileDate      {@link String}
     * </ul>
     */
    private void handleSetFileDate(Event event) {
        TaskObject task = (TaskObject)event.getData();
        if (task == null){
            log.warn("handleSetFileDate funcation happen warn: import task obeject is null");
            return;
        }
        // The new file date arrives as the event text. A null or empty date marks the job FAIL
        // with error code "1414" and clears its date, without firing an update.
        String fileDate = event.getTxt();
        if (fileDate == null || fileDate.equals("")) {
            log.warn("txncode=" + task.getTxnCode()+ ", receiving file date is null");
            task.getJob().setDate("");
            task.getJob().setErrorCode("1414");
            task.setComments("获取文件日期失败");
            task.getJob().setStatus(JobObject.JobStatus.FAIL);
            return;
        }
        // An unchanged date is a no-op, so a repeated query within a window does not reset the
        // job.
        if (task.getDate().equals(fileDate))
            return;
        task.getJob().setDate(fileDate);
        // The job's file name is the task name with its first "YYYYMMDD" placeholder replaced by
        // the eight-character date. A name without the placeholder is used as it is.
        task.getJob().getFileObject().setFile(task.getName().replaceFirst("YYYYMMDD",fileDate));
        // A manual task whose job is not waiting is stopped when a new file date arrives. The
        // following EID_APP_WAIT_TASK then resets the job to WAIT for the new date.
        if((task.getTransferType().getValue() == TaskObject.TransferType.MAUNUAL.getValue()) && (task.getJobStatus().getValue() != JobObject.JobStatus.WAIT.getValue())) {
            task.setStatus(TaskObject.Status.STOP);                                                                         
        }
        event = new SimpleEvent(EzCastEID.EID_APP_WAIT_TASK, task, null, null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event); 
    }
    
    /**
     * Build effective svailidation duration, get timeframe for entity task.
     * @param event {@link Event}
     * <ul>
     *       <li> file     {@link FileObject}
     * </ul>
     */
    private void handleBuildValidTime(Event event) {
        FileObject file = (FileObject)event.getData();
        if (file == null)
            return;
        // Builds the valid time text from the file object's own start and end times, with no
        // same-day or cross-day marker.
        String sTime = file.getStartTime();
        String eTime = file.getEndTime();
        String txt = sTime + " — " +eTime;
        file.setValidTime(txt);
    }
    
    
    /**
     * Activate the reconnect task after the connection to the host was lost.
     * @param event {@link Event}
     */
    private void handleStartReconnectTimer(Event event) {
        // Only activates the ReconnectTask flag. The reconnect timer itself must already exist
        // from EID_APP_BUILD_RECONNECT_TIMER, or nothing acts on the flag.
        ReconnectTask.setActiveReconnected(true);       
    }
    
    
    /**
     * Build the reconnect timer, if reconnecting is configured. 
     * @param event {@link Event}
     */
    private void handleBuildReconnectTimer(Event event) {
        // Nothing is scheduled unless reconnecting is turned on in the configuration, and
        // connectTimer then stays null.
        if(!EzCastConfig.getInstance().isReconnectTime())
            return;
        
        // The configured reconnect time is in minutes and is converted to seconds. The timer ticks
        // every 5 × 1000 = 5000 ms.
        int timer = EzCastUserConfig.getInstance().getReconnectTime()*MINU;
        long period = MILLCONVERTSECOND*defaultTimer ;
        log.info("build reconnect timer， timer="+timer);
        connectTimer = new SimpleTimer("ReconnectTimer");
        // ReconnectTask receives the number of 5-second ticks in the reconnect time. For 3 minutes
        // this is 180 / 5 = 36. Integer division drops any remainder, so 7 seconds would give 1.
        connectTimer.schedule(new ReconnectTask(timer/defaultTimer),period,period);
    }
    
    /**
     * Deactivate the reconnect task, e.g. after a successful login. 
     * @param event {@link Event}
     */
    private void handleStopReconnectTimer(Event event) {
        ReconnectTask.setActiveReconnected(false);
    }
    
    
    /**
     * Set valid time for task. Take the job as input, taking effective time from the task and be assigned to txt, then send the timeframe detailed output.
     * @param event {@link Event}
     * <ul>
     *       <li> job     {@link JobObject}
     * </ul>
     */
    private void handleProcessTimeTxt(Event event){
        JobObject job = (JobObject) event.getData();
        if (job == null)
            return;

        // Reads the times from the job's file object, which handleSyncTask filled from the
        // privilege data just before firing this event.
        String sTime = job.getFileObject().getStartTime();
        String eTime = job.getFileObject().getEndTime();
        String txt = sTime + " — " +eTime;
        Calendar sCal = Calendar.getInstance();
        Calendar eCal = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat("HH:mm");
        try {
            sCal.setTime(df.parse(sTime));
            eCal.setTime(df.parse(eTime));
        } catch (ParseException e) {
            log.error("check jobStatus time format error", e);
            }
        // A start later than the end marks the window as cross-day. For 21:00 — 03:00 the text
        // gets the cross-day marker. An equal or earlier start gets the same-day marker.
        if(sCal.compareTo(eCal)>0)
            txt = txt+" (跨日)";
        else
            txt = txt+" (当日)";
        // The same text is stored both as the timer text and as the valid time, so both job fields
        // show the marker.
        job.setTimerTxt(txt);
        job.setValidTime(txt);
    }
    
    
    /**
     * Judge wether the current login is the only exclusive login.
     *@param event {@link Event}
     *<ul>
     *      <li>result {@link boolean}
     *</ul>
     */
    private void handleCheckSingle(Event event){
        Map map = (Map)event.getData();
        boolean result = true;
        FileOutputStream fo = null;
        // The path is relative to the working directory. FileOutputStream creates the file if it
        // is missing and truncates it, and only the lock on its channel signals the running
        // instance.
        File file = new File("cfg/.lock");
        try {
            fo = new FileOutputStream(file);
            // tryLock does not block. It returns null when another process holds the lock, which
            // is reported as a second instance.
            lock = fo.getChannel().tryLock();
            if (lock == null) {
                log.warn("<warm><could not start epayment this application is still alive . >");
                result = false;
            }
        } catch (FileNotFoundException e) {
            log.error("lock file can't be created error");
            result = false;
        } catch (IOException e) {
            log.error("lcok file can't created error");
            result = false;
        }
        // The map always receives a value. A failure to create or lock the file also yields false,
        // so startup treats it like a second instance.
        map.put("result", result);
    }
    
    
    /**
     * Deal with a created connection. 
     * @param event {@link Event}
     */
    private void handleConnCreated(Event event) {
        // Forwards the connection text unchanged as an event 101000005 with no data map, so no
        // "type" is attached.
        Event e = new SimpleEvent(101000005, null, null, event.getTxt());
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
    }
    
    /**
     * Detail disconnection event. 
     * @param event {@link Event}
     */
    private void handleConnLost(Event event) {
        // A loss is ignored while the user is LOGOUT or STOP. handleLogout and handleLost set
        // LOGOUT before closing the connection, so their own disconnects are not reported as
        // losses.
        if (EnvMgr.getInstance().getUser().getStatus() == User.UserStatus.LOGOUT 
                || EnvMgr.getInstance().getUser().getStatus() == User.UserStatus.STOP) 
               return;
        
        // The user object is told about the loss before the message is forwarded with type
        // HOST_ERROR.
        EnvMgr.getInstance().getUser().conLost();
        
        Map<String,Object> data = new HashMap<String,Object>();
        data.put("type", LogObject.Type.HOST_ERROR);
        Event e = new SimpleEvent(101000005, data, null, event.getTxt());
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
    }         

    
    /**
     * Deal with disconnecting from local. 
     * @param event {@link Event}
     */
    private void handleLost(Event event) {
        // Unlike handleLogout, this keeps auto login and the saved password, and finally activates
        // reconnecting through EID_APP_START_RECONNECT_TIMER.
        log.info("happen lost");
        // The user is LOGOUT during logout(), so a connection-lost event raised by closing the
        // connection is ignored, and STOP afterwards. The result of logout and its comment are
        // discarded.
        User user = EnvMgr.getInstance().getUser();
        user.setStatus(User.UserStatus.LOGOUT);
        StringBuffer comment = new StringBuffer();
        logout(comment);       
        user.setStatus(User.UserStatus.STOP);
        
        log.info("write the EzTrans_status.txt ");
        Event e = new SimpleEvent(EzCastEID.EID_APP_WRITE_RESULT_FILE,null,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);

        e = new SimpleEvent(EzCastEID.EID_APP_START_RECONNECT_TIMER,null,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
    }    

    
    /**
     * Automatically login to eZtrans server.
     * @param event {@link Event }
     */
    private void handleAutoLogin(Event event) {
       
        User user = EnvMgr.getInstance().getUser();
        // Auto login needs a user with a valid name and password. Otherwise it returns without
        // touching the login dialog.
        if (user == null || ValidityUtil.isValid(user.getUserName()) == false || ValidityUtil.isValid(user.getPassword()) == false) 
               return;
        
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("name", user.getUserName());
        map.put("password", user.getPassword());
        // The stored credentials are pushed into the login dialog first, then the login is started
        // through the user object rather than by calling login() here.
        LoginDialog.getInstance().transferData(map);
        user.login();
        
    }
    
    /**
     * Login logic.
     * @param comment {@link StringBuffer}
     * @return boolean
     */
    private boolean login(StringBuffer comment){
        log.info(" connect to host ");
        EzCastRequester requester = EzCastRequester.getInstance();
        // A connection is created on every attempt, before the credentials are checked.
        requester.createConn();

        User user = EnvMgr.getInstance().getUser();
        String userName = user.getUserName();

        // The user name is split after its first five characters. For "12345ABC" the two parts are
        // "12345" and "ABC". The name therefore needs at least five characters, or substring
        // throws.
        int complCod = requester.getConn().login(userName.substring(0, 5), userName.substring(5), 
                                                 user.getPassword(),Version.getInstance().getVersionAttr());
        // A completion code of 1 counts as success. Any other code is mapped to its error text,
        // which is appended to the caller's comment buffer.
        if (complCod != 1) {
            comment.append(ErrCodeMapping.getInstance().getErrorTxt("" + complCod));
            return false;
        }
        
        log.info(" fetch privilege data ");
        FtRefData refData = EzCastRequester.getInstance().getConn().getRefData();
        if (refData == null) {
                   comment.append( "获取权限信息数据失败");
                   return false;
         }
        // The privilege data is stored globally before the task steps below, which look tasks up
        // in it.
        FtRefManager.getInstance().setRefData(refData);

        log.info(" fetch error data ");
        FtErrData errData = EzCastRequester.getInstance().getConn().getErrData(EzCastErrConfig.getInstance().getVersion());
        if    (errData == null) {
	               comment.append("获取错误码表失败");
                   return false;
        } 
        // The local error table is replaced only when the host's version differs and the host list
        // is not empty. An equal version or an empty list keeps the current mapping.
        if (Arrays.equals(errData.getVersion(), EzCastErrConfig.getInstance().getVersion()) == false && errData.getRefErrCodTblDataList().size() > 0) {
               log.info(" update error version ");
               EzCastErrConfig.getInstance().update(errData);
               log.info(" update error info ");
               FtRefManager.getInstance().setErrData(errData);
               ErrCodeMapping.getInstance().init(errData.getRefErrCodTblDataList());
        }
        
        log.info(" load local tasks.xml  ");
        TaskConfig taskConfig = TaskConfig.getInstance();
        // A failed load of the local task file ends the login. TaskConfig appends its own reason
        // to the comment.
        if (!taskConfig.load(comment)) 
            return false;
        
        log.info(" set all task subtype");
        TaskConfig.getInstance().initSubType();
        
        log.info(" set login EnvNo ");
        EzCastConfig.getInstance().setEnvShow(EzCastConfig.getInstance().getEnvNo());

        // The order matters: tasks are synced with the privilege data, then file dates are
        // queried, then job states are aligned with local time. Only after that are the tasks
        // dumped and the status file written.
        log.info(" sync local tasks   ");
        taskConfig.synchronize();
        
        log.info(" qry file date form local task");
        taskConfig.syncFileDate();
   
        log.info(" sync load tasks by local time");        
        taskConfig.syncLocalTime();

        taskConfig.dump();
        Event e = new SimpleEvent(EzCastEID.EID_APP_WRITE_RESULT_FILE,null,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);

        // The dialog's auto-login choice is applied before isAutoLoginEnabled is read, so the
        // password is saved only when that choice is set.
        LoginDialog.getInstance().configAutoLogin();
        if (EzCastConfig.getInstance().isAutoLoginEnabled()) {
            log.info(" save login password ");
            try {
                PasswordConfiguration.getInstance().update(userName, user.getPassword());
             } catch (IOException ioe) {
               comment.append("密码保存失败" + ioe.getMessage());
                 return false;
            }
         }
        
        // Timers start only after all checks have passed. The transmission and ping timers and the
        // reconnect stop go through the synchronous chain, while the NTP start uses the async
        // chain.
        log.info(" start transmission timer thread ");
        e = new SimpleEvent(EzCastEID.EID_APP_START_TRANSMISSION_TIMER,null,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);

        log.info(" because of sucessfully login, stop reconnect timer thread ");
        e = new SimpleEvent(EzCastEID.EID_APP_STOP_RECONNECT_TIMER,null,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);

        log.info(" hide LoginDialog if login action succeed ");
        LoginDialog.getInstance().setVisible(false);
        
        log.info(" start ping timer"); 
        e = new SimpleEvent(EzCastEID.EID_APP_START_PING,null,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
        if(EzCastConfig.getInstance().isNtp()) {
            e = new SimpleEvent(EzCastEID.EID_APP_START_NTP_TIMER,null,null,null);
            ChainServiceImpl.getInstance().getAsyncChain().fireEvent(e);
        }
        
        return true;
    
    }
    
    /**
     * Backend login operations, mainly focus on the login action. Login is only allowed in the stopped status;
     * on success the user status becomes running, on failure it is set back to stopped.
     * @param event {@link Event}
     */
    private synchronized void handleLogin(Event event) {
        // The method is synchronized, so two login events on this handler cannot both pass the
        // STOP check and start login() twice.
        log.info(" login to host ");
        Map<String,Object> data = new HashMap<String,Object>();
        Event e = null;

        User user = EnvMgr.getInstance().getUser();
        // Login is allowed only from STOP. Any other status is reported with its text as a
        // HOST_ERROR and nothing changes.
        if (user.getStatus() != User.UserStatus.STOP) {
            data.put("type", LogObject.Type.HOST_ERROR);
            e = new SimpleEvent(101000005, data, null, "EzTrans状态处于" +user.getStatus().getText()+",不允许进行登录");
            ChainServiceImpl.getInstance().getChain().fireEvent(e);
            return;
        } 
        // While login() runs the user is LOGIN. A failure puts the user back to STOP so a later
        // login is accepted.
        user.setStatus(User.UserStatus.LOGIN);
        StringBuffer comment = new StringBuffer();
        if(login(comment)==false) {
            user.setStatus(User.UserStatus.STOP);
            data.put("type", LogObject.Type.HOST_ERROR);
            e = new SimpleEvent(101000005, data, null, "登录失败,原因："+comment.toString());
            ChainServiceImpl.getInstance().getChain().fireEvent(e);
            return;
        }
        
        // The user becomes RUNNING before the status file is written, so the file records the
        // logged-in state.
        user.setStatus(User.UserStatus.RUNNING);
        log.info(" write the EzTrans_status.txt ");
        e = new SimpleEvent(EzCastEID.EID_APP_WRITE_RESULT_FILE,null,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);

        e = new SimpleEvent(EzCastEID.EID_UI_INIT_DATA,null,null,null); 
        ChainServiceImpl.getInstance().getChain().fireEvent(e);

        e = new SimpleEvent(101000005,null,null,"登录成功");
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
    }

    
    /**
     * Logout from the host and stop the timers.
     * @param comment {@link StringBuffer} receives the error text on failure
     * @return true if the host accepted the logout
     */
    private boolean logout(StringBuffer comment){
        boolean result = true;
        User user = EnvMgr.getInstance().getUser();
        String userName = user.getUserName();
        EzCastRequester requester = EzCastRequester.getInstance();
        Event e = null;
        // The host's answer is only recorded. All the stop steps below run even when the host
        // logout fails, and the method returns that failure at the end.
        int complCod = requester.getConn().logout();
        if (complCod != 1) {
            log.error(userName + " Fail to logout ,complCod = " + complCod);
            comment.append(ErrCodeMapping.getInstance().getErrorTxt("" + complCod));
            result = false;
        } 

        // Stops the transmission timer, disables the menu, toolbar and job table, then stops the
        // ping and NTP timers. The NTP stop goes through the async chain like its start.
        log.info(" stop transmission timer thread ");
        e = new SimpleEvent(EzCastEID.EID_APP_STOP_TRANSMISSION_TIMER,null,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
        
        e = new SimpleEvent(EzCastEID.EID_ENABLE_MENU,Boolean.FALSE,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);

        e = new SimpleEvent(EzCastEID.EID_ENABLE_TOOLBAR, Boolean.FALSE, null, null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
        
        e = new SimpleEvent(EzCastEID.EID_UI_ENABLE_DELETE_TOOL_BUTTON,null,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
        
        e = new SimpleEvent(EzCastEID.EID_UI_DISABLE_JOB_TABLE,null,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
        
        log.info("stop ping timer");
        e = new SimpleEvent(EzCastEID.EID_APP_STOP_PING,null,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
        
        log.info("stop ntp timer");
        e = new SimpleEvent(EzCastEID.EID_APP_STOP_NTP_TIMER,null,null,null);
        ChainServiceImpl.getInstance().getAsyncChain().fireEvent(e);
        
        return result;
    }
    
    
    /** 
     * Backend operations of log out: logout from the host, disable auto login and clear the saved password. 
     * @param event {@link Event}
     */
    private void handleLogout(Event event) {
        log.info(" logout to host ");
        Map<String,Object> data = new HashMap<String,Object>();
        Event e = null;

        User user = EnvMgr.getInstance().getUser();
        // LOGOUT is set before the host logout so that handleConnLost ignores the disconnect it
        // causes. STOP is set once cleanup is done.
        user.setStatus(User.UserStatus.LOGOUT);
        StringBuffer comment = new StringBuffer();
        boolean re = logout(comment);       

        log.info(" cancel autologin action ");
        // Unlike handleLost, a deliberate logout turns auto login off and overwrites the saved
        // password with null.
        EzCastConfig.getInstance().setAutoLoginEnabled(false);
        
        log.info(" cancel login password ");
        try {
            PasswordConfiguration.getInstance().update(user.getUserName(), null);
        } catch (IOException ioe) {
            // A failure to clear the password is reported as LOCAL_ERROR, and the logout
            // continues.
            data.put("type", LogObject.Type.LOCAL_ERROR);
            e = new SimpleEvent(101000005, data, null, "密码清空失败" + ioe.getMessage());
            ChainServiceImpl.getInstance().getChain().fireEvent(e);
        }
        
        user.setStatus(User.UserStatus.STOP);
        log.info("write the EzTrans_status.txt ");
        e = new SimpleEvent(EzCastEID.EID_APP_WRITE_RESULT_FILE,null,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
        
        log.info(" hide LoginDialog if logout action ");
        LoginDialog.getInstance().setVisible(false);
        
        // The final message depends only on the host logout result, with the failure reason from
        // logout() attached when it failed.
        if(re)
            e = new SimpleEvent(101000005,data,null,"注销成功");
        else { 
            data.put("type", LogObject.Type.HOST_ERROR);
            e = new SimpleEvent(101000005,data,null,"注销失败，原因："+comment.toString());
        }
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
        
    }
    

    /**
     * Fetch the privilege data from the host and store it in the reference manager.
     * @param event {@link Event}
     * <ul>
     *      <li> map {@link Map}
     * </ul> 
     */
    private void handleFetchPrivilege(Event event) throws ParseException {
        Map<String,Object> map = (Map<String,Object>) event.getData();
        String txt = "";
        Map<String,Object> data = new HashMap<String,Object>();
        Event e = null;

        // Asks the host for fresh privilege data. On failure the stored data is cleared and
        // "result" false is put into the caller's map. On success the map is not changed.
        FtRefData refData = EzCastRequester.getInstance().getConn().getRefData();
        if (refData == null) {
            txt += "权限信息获取失败";
            data.put("type", LogObject.Type.HOST_ERROR);
            FtRefManager.getInstance().setRefData(null);
            map.put("result", false);
        } else {
            txt += "权限信息获取成功";
            data.put("type", LogObject.Type.INFO);
            FtRefManager.getInstance().setRefData(refData);
        } 
        e = new SimpleEvent(101000005, data, null, txt);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);

    }

    private void handleStartTransmissionTimer(Event event) {
        // A new timer is created on each call. An existing TransferTask is reused, otherwise a new
        // running one is made. The first run comes after 10 × 1000 = 10000 ms and then repeats
        // every configured timer seconds × 1000, for example 30 seconds gives 30000 ms.
        timer = new SimpleTimer("TaskTimer");
        if (task == null) {
            task = new TransferTask();
            task.setRunning(true);
        }
        timer.schedule(task,DELAY*MILLCONVERTSECOND,EzCastUserConfig.getInstance().getTimer()*MILLCONVERTSECOND);
    }

    private void handleStopTransmissionTimer(Event event) {
        // Expects a prior start, because task and timer are used without null checks. The task is
        // dropped so the next start builds a fresh one, and the last executor is told to stop.
        task.setRunning(false);    
        timer.cancel();
        if(executor!=null)
            executor.setRunning(false);
        task = null;
    }
    
    private void handleStartNTPTimer(Event event) {
        // The active flag is set before scheduling. The first sync runs at once, then every
        // interval minutes × 60 × 1000 ms, for example 10 minutes gives 600000 ms.
        EzCastConfig.getInstance().setNtpActive(true);
        ntpTimer = new SimpleTimer("NtpTimer");
        ntpTimer.schedule(new NtpTimerTask(), 0, MINU*MILLCONVERTSECOND*EzCastUserConfig.getInstance().getInterval());    
    }
    
    private void handleStopNTPTimer(Event event) {
        EzCastConfig.getInstance().setNtpActive(false);
        if(ntpTimer!=null)    
            ntpTimer.cancel();
    }

    private void handleDispEvent(Event event) {
        // Forwards the event text unchanged as an event 101000005 with no data map.
        String errMsg=event.getTxt();
        SimpleEvent eMsg = new SimpleEvent(101000005,null,null,errMsg);
        ChainServiceImpl.getInstance().getChain().fireEvent(eMsg);
    }

    
    private void handleDeleteTasks(Event event) {
        List<TaskObject> tasks = (List<TaskObject>)event.getData();
        
        // Tasks whose job is in the DOING phase are skipped with a message. Every other task is
        // marked DELETE before its listeners are told, so handleUpdateTask ignores any later
        // update for it.
        for (TaskObject task:tasks) {
            if (task.getJob().getPhase() == JobObject.JobPhase.DOING) {
                Event e = new SimpleEvent(101000005,null,null, "[" + task.getFileName()+"]" + "任务正在传输中，不能删除！");
                ChainServiceImpl.getInstance().getChain().fireEvent(e);
            } else {
                task.setStatus(TaskObject.Status.DELETE); 
                task.fireDeleteEvt();
                event = new SimpleEvent(101000005,null,null,"删除任务[" + task.getName() + "]");
                ChainServiceImpl.getInstance().getChain().fireEvent(event);
            }
        }
        // The task file is dumped and the status file written once, after the whole list has been
        // handled.
        TaskConfig.getInstance().dump();
        event = new SimpleEvent(EzCastEID.EID_APP_WRITE_RESULT_FILE,null,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
    }

    
    private void handleAddTasks(Event event) {
        List<TaskObject> tasks = (List<TaskObject>) event.getData();
        // A null or empty list returns early, so nothing is dumped or written.
        if(tasks==null  ||  tasks.size()==0)
            return;
        for(TaskObject task:tasks) {
            // Each task fires its own add notification and message. The task file and status file
            // are saved once after the loop.
            task.fireAddEvt();
            event = new SimpleEvent(101000005, null, null, "新建任务 [" + task.getName() + "]");
            ChainServiceImpl.getInstance().getChain().fireEvent(event);
        }
        TaskConfig.getInstance().dump();
        event = new SimpleEvent(EzCastEID.EID_APP_WRITE_RESULT_FILE, null, null, null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
    }
    
    private void handleUpdateTask(Event event) {
        TaskObject task = (TaskObject) event.getData();
        if(task==null)
            return;
        // Deleted tasks are skipped, so an update that arrives after deletion neither notifies
        // listeners nor rewrites the status file.
        if(task.getStatus().getValue() == TaskObject.Status.DELETE.getValue())
            return;
        task.fireUpdateEvt();
        event = new SimpleEvent(EzCastEID.EID_APP_WRITE_RESULT_FILE,null,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
    }

    
    private void handleTimeOutTask(Event event) {
        JobObject job = (JobObject) event.getData();
        if(job==null)
            return;
        // The full path is the job's directory, the platform separator and the file name. It is
        // sent with result false and the error code and its description in the map.
        String file = job.getDir()+File.separator+job.getFile();
        Map map = new HashMap();
        map.put("result", false);
        map.put("job", job);
        map.put("fileName", file);
        map.put("errorCode", job.getError());
        map.put("errorDesc", ErrCodeMapping.getInstance().getErrorTxt(job.getError()));
        Event e = new SimpleEvent(EzCastEID.EID_APP_WRITE_RESULT_FILE,map,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
    }


    private void handleCheckDir(Event event) {
        Map map = (Map)event.getData();
        // The map supplies "dir" and receives "result". The result is true only when the path
        // exists and is a directory, so an empty path gives false.
        String dir = (String)map.get("dir");
        boolean result = false;
        File defaultDir = new File(dir);
        if(dir.length()==0)
            result = false;        
        if(defaultDir.exists() && defaultDir.isDirectory())
            result = true;
        else
            result = false;
        map.put("result", result);
    }

    
    private void handleStartTask(Event event) {
        TaskObject task = (TaskObject)event.getData();
        if(task==null)
            return;
        // Only the task status changes here. The job's own status is left for the timer-driven
        // sync to adjust.
        task.setStatus(TaskObject.Status.START);
        String txt = "开始任务 ["+task.getName()+"]";
        event = new SimpleEvent(101000005,null,null, txt);
        ChainServiceImpl.getInstance().getChain().fireEvent(event); 

        event = new SimpleEvent(EzCastEID.EID_APP_UPDATE_TASK,task,null,null);  // update listener and write file
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
    }

    
    private void handleStopTask(Event event) {
        TaskObject task = (TaskObject)event.getData();
        if(task==null)
            return;
        // Only the task status changes, to STOP. The job status is left as it is.
        task.setStatus(TaskObject.Status.STOP);
        String txt = "暂停任务 ["+task.getName()+"]";
        event = new SimpleEvent(101000005,null,null, txt);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);        

        event = new SimpleEvent(EzCastEID.EID_APP_UPDATE_TASK,task,null,null); // update listener and write file
        ChainServiceImpl.getInstance().getChain().fireEvent(event);  
    }
    
    
    private void handleProcessRecvFile(Event event){
        Map<String,Object> map = (Map<String,Object>)event.getData();
        String file = (String)map.get("file");
        // Only names ending in ".txt" in any case are processed. Any other file returns without
        // putting "result" into the map.
        if(file.toLowerCase().endsWith(".txt")==false)
            return;
        // Takes the base name after the last platform separator and lowercases it, so the patterns
        // below only need lowercase letters.
        String fileName = file.substring(file.lastIndexOf(File.separator)+1).toLowerCase();
        // The base name must match a whole pattern. The first pattern selects processETFRecvFile
        // and the second selects processZRTRecvFile. Any other .txt file gets result true without
        // processing.
        if (Pattern.matches("se001fm[0-9][0-9][0-9]etfc[0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]001.txt",fileName))
            map.put("result", FileUtil.processETFRecvFile(file));
        else if (Pattern.matches("se030bdzq[0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]001.txt",fileName))
            map.put("result", FileUtil.processZRTRecvFile(file));
        else
            map.put("result", true);
    }

    
    private void handleWriteResultFile(Event event) {

        // The status file is rebuilt from all tasks in TaskConfig and the current user on each
        // call.
        List<TaskObject> tasks = TaskConfig.getInstance().getTasks();
        User user = EnvMgr.getInstance().getUser();
        try{
            // Any exception is logged and reported as LOCAL_ERROR and not rethrown, so the many
            // handlers that fire this event go on even when the status file cannot be written.
            StatusWriter.getInstance().updateStatus(user, tasks);
        }catch(Exception e){
            String str = "实时监控接口文件更新出错";
            log.warn(str);
            log.warn(e.getMessage());
            e.printStackTrace();
            Map<String,Object> data = new HashMap<String,Object>();
            data.put("type", LogObject.Type.LOCAL_ERROR);
            event = new SimpleEvent(101000005,data,null,str);
            ChainServiceImpl.getInstance().getChain().fireEvent(event);        
        }
        
    }
    
    
    private void handleDeleteFile(Event event) {
        String fileName = event.getTxt();
        try {
            // The path comes from the event text. A failed delete is only logged.
            sse.ngts.common.core.util.FileUtil.delete(fileName);
        } catch (IOException e) {
           log.error("FileUtil.delete error:"+fileName, e);
        }
    }
    
    private void handleAddAuthorize(Event event) {
        Map map = (Map)event.getData();
        String pbu = (String)map.get("pbu");
        // Flag 0 is used for adding an authorization and 1 for removing it. A completion code of 1
        // counts as success.
        int complCode = EzCastRequester.getInstance().getConn().authorize(pbu, 0);
        String str = "";
        Map<String,Object> data = new HashMap<String,Object>();
        if (1 == complCode) {
            str = "授权交易单元[" + pbu + "]";
            map.put("result", true);
            data.put("type", LogObject.Type.INFO);
        } else {
            String error = ErrCodeMapping.getInstance().getErrorTxt("" + complCode);
            str = "授权交易单元[" + pbu + "]失败,原因："+error;
            // On failure the caller's map receives the mapped error text under "error" as well as
            // result false.
            map.put("error", error);
            map.put("result", false);
            data.put("type", LogObject.Type.LOCAL_ERROR);
        }
        Event e = new SimpleEvent(101000005, data, null, str);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
   }
    
    private void handleDeleteAuthorize(Event event) {
        String pbu = event.getTxt();
        // The completion code of the remove request is not checked, so the message is always sent.
        EzCastRequester.getInstance().getConn().authorize(pbu, 1);
        String str = "取消授权交易单元["+pbu+"]";
        Event e = new SimpleEvent(101000005,null,null,str);
        ChainServiceImpl.getInstance().getChain().fireEvent(e);
    }
    

    private void handleQueryAuth(Event event) {
        log.info("handle query auth list ");
        List<String> list = (List<String>)event.getData();     
        // Appends the host's list to the list the caller passed in, keeping any entries it already
        // held.
        list.addAll(EzCastRequester.getInstance().getConn().queryAuth());
    }

    
    private void handleQueryBeAuth(Event event) {
        List<String> list = (List<String>)event.getData();
        // The map serves as a set of PBU ids from every file of every privilege task, so an id
        // shared by several files appears once.
        Map<String,String> pbus = new HashMap<String,String>();
        String userName = EnvMgr.getInstance().getUser().getUserName();
        FtRefData refData = FtRefManager.getInstance().getRefData();
        List<FtRefTaskTblData> refTask = refData.getRefTaskTblDataList();
        for (FtRefTaskTblData task:refTask) {
            List<FtRefFileObjData> fileList = task.getFileList();
            for (FtRefFileObjData file:fileList) {
                String pbu = new String(file.getFilePbuId()).trim();
                pbus.put(pbu, pbu);
            }
        }
        // Removes the user's own PBU, the first five characters of the user name, which login()
        // also sends as the first login field. The order of the output follows the HashMap's
        // iteration order.
        pbus.remove(userName.substring(0, 5));
        Iterator<String> itor = pbus.values().iterator();
        while(itor.hasNext())
            list.add(itor.next());
        
    }

    
    private void handleExecJob(Event event) {
        Map map = (Map)event.getData();
        JobObject job = (JobObject)map.get("job");
        Map<String,List<FtDownFileData>> quiryMap = (Map<String,List<FtDownFileData>>) map.get("quiry");
        // Only jobs in UPLOAD or DOWNLOAD status are run. Any other status returns without
        // touching the executor field.
        if(job.getStatus()==JobObject.JobStatus.UPLOAD || job.getStatus()==JobObject.JobStatus.DOWNLOAD) {
            // short random delay so that concurrent jobs do not start at the same moment
            int r = (new Random()).nextInt();
            // r % 100 lies between -99 and 99, so its absolute value gives a pause of 0 to 99 ms.
            int interval = Math.abs(r%100);
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
            }
            // The executor field always holds the most recent executor, which is the one
            // handleStopTransmissionTimer tells to stop.
            executor = new JobExecutor(job);
            executor.executor(quiryMap);
        }
    }

}
