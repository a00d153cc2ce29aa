/*
 * Turns UI events from the event chain into Swing actions on the main panel, toolbar, console,
 * login dialog and task dialogs. processEvent switches on the event id and hands the event to one
 * private handler. Most handlers fetch the main panel from the UIManager singleton and cast it to
 * MainPanel. The batch start, stop, delete and reset handlers read the job table's selected rows
 * and ask or warn the user through JOptionPane. They then fire application events back into the
 * same chain: one per qualifying task, or a single event for the whole list when deleting.
 */
package sse.ngts.eztrans.plugin.view;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.framework.chain.SimpleHandler;
import sse.ngts.common.plugin.config.ConfigManager;
import sse.ngts.common.plugin.ftconn.FtRefData;
import sse.ngts.common.plugin.ftconn.FtRefManager;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.common.plugin.view.ui.swing.SwingCommon;
import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.chain.EzCastEID;
import sse.ngts.ezcast.core.model.JobObject;
import sse.ngts.ezcast.core.model.LogObject;
import sse.ngts.ezcast.core.model.TaskObject;
import sse.ngts.ezcast.plugin.view.ui.AuthorizePanel;
import sse.ngts.ezcast.plugin.view.ui.MainPanel;
import sse.ngts.ezcast.plugin.view.ui.TaskPanel;

public class UIHandlerImpl extends SimpleHandler {

    /**
     * Returns true for every id, including ids that fall to default and do nothing; any exception
     * a handler throws goes straight to the caller.
     */
    @Override
    public boolean processEvent(Event event) throws Exception {
        switch (event.getId()) {
            // handleStopTask fires events with this same id, carrying a message text. Once
            // UIPlugin has registered this handler, those messages come back through this case and
            // are printed on the main panel.
            case 101000005:
                handleShowEvt(event);
                break;
            case EzCastEID.EID_MENU_LOGIN:
                handlMenuLogin(event);
                break;
            case EzCastEID.EID_ENABLE_MENU:
                handleEnableMenu(event);
                break;
            case EzCastEID.EID_ENABLE_TOOLBAR:
                handleEnableToolBar(event);
                break;
            case EzCastEID.EID_SHOW_LOGINDIALOG:
                handleShowLoginDialog(event);
                break;
            case EzCastEID.EID_ENABLE_LOGINDIALOG:
                handleEnableLoginDialog(event);
                break;
            case EzCastEID.EID_UI_AUTHORIZE:
                handleShowAuthorize(event);
                break;
            case EzCastEID.EID_UI_NEW_TASK:
                handleShowNewTask(event);
                break;
            case EzCastEID.EID_UI_CONFIG:
                handleShowConfig(event);
                break;
            case EzCastEID.EID_UI_INIT_DATA:
                handleInitData(event);
                break;
            case EzCastEID.EID_UI_DISABLE_JOB_TABLE:
                handleDisabelJobTable(event);
                break;
            case EzCastEID.EID_UI_UPDATE_TOOLBAR:
                handleUpdateToolBar(event);
                break;
            case EzCastEID.EID_UI_UPDATE_JOBTABLE:
                handleUpdateJobTable(event);
                break;
            case EzCastEID.EID_UI_BATCH_START_TASK:
                handleStartTask();
                break;
            case EzCastEID.EID_UI_BATCH_STOP_TASK:
                handleStopTask();
                break;
            case EzCastEID.EID_UI_BATCH_DELETE_TASK:
                handleDeleteTask();
                break;
            case EzCastEID.EID_UI_BATCH_RESET_TASK:
                handleResetTask();
                break;
            case EzCastEID.EID_UI_UPD_DATE:
                handleUpdDate(event);
                break;
            case EzCastEID.EID_UI_UPD_TIME:
                handleUpdTime(event);
                break;
            case EzCastEID.EID_UI_UPD_PBU:
                handleUpdPbu(event);
                break;

            case EzCastEID.EID_UI_UPD_EVNO:
                handleUpdEvno(event);
                break;

            case EzCastEID.EID_UI_UPD_STATUS:
                handleUpdStatus(event);
                break;
            case EzCastEID.EID_UI_SET_ENVNO_BGTITLE:
            	handleEnvNoBackgroundTitle(event);
            	break;
            case EzCastEID.EID_UI_UPD_STATS:
            	handleUpdateStats(event);
            	break;
            case EzCastEID.EID_UI_UPDATE_START_BTN:
            	handleUpdateStartBtn(event);
            	break;
            case EzCastEID.EID_UI_UPDATE_STOP_BTN:
            	handleUpdateStopBtn(event);
            	break;
            default:
                break;
        }
        return true;
    }
    
    private void handleUpdateStats(Event event){
		// With no main panel yet, the stats refresh is skipped instead of casting and
		// dereferencing null; the other console update handlers below use the same guard.
		if(UIManager.getInstance().getMainPanel() != null){
			((MainPanel)UIManager.getInstance().getMainPanel()).getConsolePanel().updStats();
		}
    }
    private void handleUpdateStopBtn(Event event){
    	// The event data is expected to be a Boolean, and it is applied to the stop button as
    	// given.
    	Boolean isEnabled = (Boolean)event.getData();
    	MainPanel panel = (MainPanel) UIManager.getInstance().getMainPanel();
    	panel.getToolBarPanel().getStopBtn().setEnabled(isEnabled);
    }
    
    private void handleUpdateStartBtn(Event event){
    	// Same as handleUpdateStopBtn, but for the start button.
    	Boolean isEnabled = (Boolean)event.getData();
    	MainPanel panel = (MainPanel) UIManager.getInstance().getMainPanel();
    	panel.getToolBarPanel().getStartBtn().setEnabled(isEnabled);
    }
    
    /**
     * Asks for confirmation, then fires one reset event per selected task that is in START status
     * and whose job ended in FAIL or SUCCESS.
     */
    private void handleResetTask() {
        MainPanel panel = (MainPanel) UIManager.getInstance().getMainPanel();
        List<TaskObject> tasks = panel.getCenterPanel().getJobPanel().getSelectRowsModels();
        // An empty or null selection only shows a prompt to pick tasks, and nothing is fired.
        if (tasks == null || tasks.isEmpty()) {
            JOptionPane.showMessageDialog(SwingCommon.getParentWindow(panel), "请选择需要重新传输的任务！",
                    "提示", JOptionPane.INFORMATION_MESSAGE);
        } else {
            StringBuffer confimMsg = new StringBuffer();
            confimMsg.append("确定要重新传输下列任务吗？[");
            // Only FAIL or SUCCESS jobs are listed. For example, with a.txt FAIL, b.txt SUCCESS
            // and c.txt in another state, the text grows to "...[a.txt,b.txt,".
            for(TaskObject task : tasks){
                if(task.getJobStatus().getValue() == JobObject.JobStatus.FAIL.getValue() 
                        || task.getJobStatus().getValue() == JobObject.JobStatus.SUCCESS.getValue()){
                    confimMsg.append(task.getJob().getFile() + ",");
                }
            }
            // Drops the trailing comma so the list closes as "[a.txt,b.txt]". When no file
            // qualified, the last char is "[", nothing is deleted, and the result is "[]".
            if (confimMsg.charAt(confimMsg.length()-1) == ',')
                confimMsg.deleteCharAt(confimMsg.length()-1);
            confimMsg.append("]");
            // Only OK goes on. Cancel or closing the dialog fires nothing.
            if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(panel, confimMsg.toString(), "重新传输任务",
                    JOptionPane.OK_CANCEL_OPTION)) {
                for (TaskObject task : tasks) {
                    // A task listed in the dialog is still skipped here unless its status is
                    // START, so the listing and the actions taken can differ.
                    if (task.getStatus() != TaskObject.Status.START){
                        continue;
                    }
                    if(task.getJobStatus().getValue() == JobObject.JobStatus.FAIL.getValue() 
                            || task.getJobStatus().getValue() == JobObject.JobStatus.SUCCESS.getValue()){
                        Event event = new SimpleEvent(EzCastEID.EID_APP_RESET_TASK, task, null, null);
                         ChainServiceImpl.getInstance().getChain().fireEvent(event);
                    }
                }
            }
        }
    }
    
    /**
     * Starts every selected task whose status is STOP, without a confirmation dialog; tasks in any
     * other status are skipped silently.
     */
    private void handleStartTask() {
        MainPanel panel = (MainPanel) UIManager.getInstance().getMainPanel();
        List<TaskObject> tasks = panel.getCenterPanel().getJobPanel().getSelectRowsModels();
        if (tasks == null || tasks.isEmpty()) {
            JOptionPane.showMessageDialog(SwingCommon.getParentWindow(panel), "请选择需要启动的任务！",
                    "提示", JOptionPane.INFORMATION_MESSAGE);
        } else {
            for (TaskObject task : tasks) {
                if (task.getStatus() == TaskObject.Status.STOP) {
                    Event event = new SimpleEvent(EzCastEID.EID_APP_START_TASK, task, null, null);
                    ChainServiceImpl.getInstance().getChain().fireEvent(event);
                }
            }
        }
    }

    private void handleStopTask() {
        // One map, tagged LOCAL_ERROR, is reused as the data of every "cannot stop" message event
        // fired in the loop below.
        Map<String, Object> data = new HashMap<>();
        data.put("type", LogObject.Type.LOCAL_ERROR);
        MainPanel panel = (MainPanel) UIManager.getInstance().getMainPanel();
        List<TaskObject> tasks = panel.getCenterPanel().getJobPanel().getSelectRowsModels();
        if (tasks == null || tasks.isEmpty()) {
            JOptionPane.showMessageDialog(SwingCommon.getParentWindow(panel), "请选择需要停止的任务！",
                    "提示", JOptionPane.INFORMATION_MESSAGE);
        } else {
            for (TaskObject task : tasks) {
                // The phase check runs first, so a task whose job is still transferring gets the
                // message, whatever its status. For example, selecting a.txt while DOING fires
                // "[a.txt]" followed by the in-transfer text, and no stop event.
                if (task.getJob().getPhase() == JobObject.JobPhase.DOING) {
                    Event e = new SimpleEvent(101000005, data, null,
                            "[" + task.getFileName() + "]" + "任务正在传输中，不能停止！");
                    ChainServiceImpl.getInstance().getChain().fireEvent(e);
                } else {
                    // VALID tasks are left alone; any other status that is not transferring gets a
                    // stop event.
                    if(task.getStatus() == TaskObject.Status.VALID){
                        continue;
                    }
                    Event event = new SimpleEvent(EzCastEID.EID_APP_STOP_TASK, task, null, null);
                    ChainServiceImpl.getInstance().getChain().fireEvent(event);
                }

            }
        }
    }

    /**
     * Confirms with a count, for example "确定要删除选中的3项任务吗？" for three selected rows. On OK it fires
     * a single delete event carrying the whole list, with no per-task status filter.
     */
    private void handleDeleteTask() {
        MainPanel panel = (MainPanel) UIManager.getInstance().getMainPanel();
        List<TaskObject> tasks = panel.getCenterPanel().getJobPanel().getSelectRowsModels();
        if (tasks == null || tasks.isEmpty()) {
            JOptionPane.showMessageDialog(SwingCommon.getParentWindow(panel), "请选择需要删除的任务！",
                    "提示", JOptionPane.INFORMATION_MESSAGE);
        } else {
            StringBuffer confimMsg = new StringBuffer();
            confimMsg.append("确定要删除选中的");
            confimMsg.append("" + tasks.size());
            confimMsg.append("项任务吗？");
            if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(panel, confimMsg.toString(), "删除任务",
                    JOptionPane.OK_CANCEL_OPTION)) {
                Event event = new SimpleEvent(EzCastEID.EID_APP_DELETE_TASKS, tasks, null, null);
                ChainServiceImpl.getInstance().getChain().fireEvent(event);
            }
        }
    }

    private void handlMenuLogin(Event event) {
        // Shows the login dialog first and then calls initData on the same singleton instance.
        LoginDialog.getInstance().setVisible(true);
        LoginDialog.getInstance().initData();
    }
    
    private void handleEnvNoBackgroundTitle(Event event){
    	if(UIManager.getInstance().getMainPanel() != null){
			((MainPanel)UIManager.getInstance().getMainPanel()).freshEnvNoGBandTitle();
		}
    }

    private void handleEnableMenu(Event event) {
        // The Boolean event data enables or disables the whole menu bar through the frame.
        Boolean isEnabled = (Boolean) event.getData();
        UIManager.getInstance().getFrame().getMenubar().setMenuEnable(isEnabled);
    }

    private void handleShowConfig(Event event) {
        ConfigManager.getInstance().showConfigDialog();
    }

    private void handleShowLoginDialog(Event event) {
        // Auto-unboxes the event data into a primitive, so the event must carry a Boolean.
        boolean show = (Boolean) event.getData();
        LoginDialog.getInstance().setVisible(show);
    }

    private void handleEnableLoginDialog(Event event) {
        // The dialog enables its components according to the current user's status as held by
        // EnvMgr.
        User user = EnvMgr.getInstance().getUser();
        LoginDialog.getInstance().enableComponentsByStatus(user.getStatus());
    }

    /**
     * Builds and initialises the task panel, then shows it as a dialog only when the reference
     * data exists and its task table list is not empty. Otherwise it shows an information message
     * refusing to create a new task.
     */
    private void handleShowNewTask(Event event) {
        MainPanel panel = (MainPanel) UIManager.getInstance().getMainPanel();
        TaskPanel taskPanel = new TaskPanel();
        taskPanel.initData();
        FtRefData refData = FtRefManager.getInstance().getRefData();
        if(refData == null || refData.getRefTaskTblDataList().isEmpty()){
            JOptionPane.showMessageDialog(panel, "该用户的文件传输权限数据为空，不允许进行新建任务操作", "提示",
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            taskPanel.showAsDialog();
        }
    }

    private void handleShowAuthorize(Event event) {
        // A fresh AuthorizePanel is created and initialised on each event.
        AuthorizePanel autorizePane = new AuthorizePanel();
        autorizePane.initData();
        autorizePane.showAsDialog();
    }

    private void handleInitData(Event event) {
        MainPanel panel = (MainPanel) UIManager.getInstance().getMainPanel();
        panel.initData();
    }

    private void handleEnableToolBar(Event event) {
        MainPanel panel = (MainPanel) UIManager.getInstance().getMainPanel();
        // One Boolean drives both the enabled state and the visibility of the toolbar, so
        // disabling it also hides it.
        panel.getToolBarPanel().setEnable((Boolean) event.getData());
        panel.getToolBarPanel().setVisible((Boolean) event.getData());
    }

    private void handleShowEvt(Event event) {
        MainPanel panel = (MainPanel) UIManager.getInstance().getMainPanel();
        panel.printEvent(event);
    }

    private void handleDisabelJobTable(Event event) {
        MainPanel panel = (MainPanel) UIManager.getInstance().getMainPanel();
        // Calls the job panel's disable(), which turns off input to the table.
        panel.getCenterPanel().getJobPanel().disable();

    }

    /**
     * Skipped entirely while the user is in STOP status. Otherwise each of the start, stop and
     * delete buttons follows the job panel's matching validity check for the current selection.
     */
    private void handleUpdateToolBar(Event event) {
        User user = EnvMgr.getInstance().getUser();
        if (user.getStatus() != User.UserStatus.STOP) {
            MainPanel panel = (MainPanel) UIManager.getInstance().getMainPanel();
            panel.getToolBarPanel().getStartBtn()
                    .setEnabled(panel.getCenterPanel().getJobPanel().isStartValid());
            panel.getToolBarPanel().getStopBtn()
                    .setEnabled(panel.getCenterPanel().getJobPanel().isStopValid());
            panel.getToolBarPanel().getDeleteButton()
                    .setEnabled(panel.getCenterPanel().getJobPanel().isDeleteValid());
        }
    }

    private void handleUpdateJobTable(Event event) {
        MainPanel panel = (MainPanel) UIManager.getInstance().getMainPanel();
        // Only repaints the job panel; the table data is not reloaded here.
        panel.getCenterPanel().getJobPanel().repaint();
    }

    private void handleUpdDate(Event event) {
        // Like the other console updates, this does nothing until a main panel exists.
        if(UIManager.getInstance().getMainPanel() != null){
			((MainPanel)UIManager.getInstance().getMainPanel()).getConsolePanel().updDate();
		}
    }

    private void handleUpdTime(Event event) {
        if(UIManager.getInstance().getMainPanel() != null){
			((MainPanel)UIManager.getInstance().getMainPanel()).getConsolePanel().updTime();
		}
    }

    private void handleUpdPbu(Event event) {
        if(UIManager.getInstance().getMainPanel() != null){
			((MainPanel)UIManager.getInstance().getMainPanel()).getConsolePanel().updPbu();
		}
    }
    private void handleUpdEvno(Event event) {
        if(UIManager.getInstance().getMainPanel() != null){
			((MainPanel)UIManager.getInstance().getMainPanel()).getConsolePanel().updEvno();
		}
    }

    private void handleUpdStatus(Event event) {
        if(UIManager.getInstance().getMainPanel() != null){
			((MainPanel)UIManager.getInstance().getMainPanel()).getConsolePanel().updStatus();
		}
    }
}
