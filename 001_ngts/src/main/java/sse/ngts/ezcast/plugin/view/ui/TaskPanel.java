/*
 * Runs a three-step wizard dialog for creating transfer tasks: choose a task, configure files,
 * then final settings, each step a card in a CardLayout. showAsDialog builds the dialog and must
 * run before any navigation, since it sets up the back, next and finish buttons that doNext and
 * doPervious show and hide. The dialog calls perform with a button ID, which moves between cards,
 * validating the current step before moving forward. The task chosen in the first step arrives
 * through setRefTask; on finish the tasks list is checked and sent as an add-tasks event, but only
 * while the user is logged in.
 */
package sse.ngts.ezcast.plugin.view.ui;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.plugin.ftconn.FtRefData;
import sse.ngts.common.plugin.ftconn.FtRefManager;
import sse.ngts.common.plugin.ftconn.FtRefTaskTblData;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialog;
import sse.ngts.common.plugin.view.ui.swing.dialog.JEzDialogInterface;
import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.chain.EzCastEID;
import sse.ngts.ezcast.core.model.LogObject;
import sse.ngts.ezcast.core.model.TaskObject;

/**
 * 新增任务组件
 */
public class TaskPanel extends JEzPanel implements JEzDialogInterface {
	private static final long serialVersionUID = 5133253939037106614L;

	/**
	 * Index of the visible card; it must be kept in step with card.next and card.previous.
	 */
	private int item = 0;
	private static final int TASKPANEL = 0;
	private static final int FILECONFIGPANEL = 1;
	private static final int CONFIGPANEL = 2;
	private List<TaskObject> tasks = null;

	public List<TaskObject> getTasks() {
		return tasks;
	}

	public void setTasks(List<TaskObject> tasks) {
		this.tasks = tasks;
	}

	private FtRefTaskTblData refTask = null;

	public FtRefTaskTblData getRefTask() {
		return refTask;
	}

	public void setRefTask(FtRefTaskTblData refTask) {
		this.refTask = refTask;
	}

	private CardLayout card;

	private JButton preBtn;
	private JButton nextBtn;
	private JButton okBtn;

	private TaskConfigPanel taskConfigPane;
	private FileConfigPanel fileConfigPane;
	private ConfigPanel configPane;

	public TaskPanel() {
		initComponents();
	}

	private void initComponents() {
		card = new CardLayout();
        this.setLayout(card);
		
		taskConfigPane = new TaskConfigPanel(this);
		fileConfigPane = new FileConfigPanel(this);
		configPane = new ConfigPanel(false);

		// Cards are added in the order of the index constants, which is the order card.next and
		// card.previous walk through them.
		this.add(taskConfigPane, String.valueOf(TASKPANEL));
		this.add(fileConfigPane, String.valueOf(FILECONFIGPANEL));
		this.add(configPane, String.valueOf(CONFIGPANEL));
	}

	public void initData() {
		FtRefData refData = FtRefManager.getInstance().getRefData();
		if (refData == null) {
			return;
		}
		
		// Only the first step is loaded here; the later steps are filled in doNext from earlier
		// choices.
		taskConfigPane.initData(refData.getRefTaskTblDataList());
	}

	/**
	 * 根据按钮ID，执行相应的功能
	 * @param nResourceID
	 * @return
	 */
	@Override
	public boolean perform(int nResourceID) {
		// Returns false for back, next and a failed finish, true for a successful finish and for
		// any other ID.
		switch (nResourceID) {
		case 128:// 上一步
			doPervious();
			return false;
		case 256:// 下一步
			doNext();
			return false;
		case 512:// 完成
			if (doOk()) {
				return true;
			} else {
				return false;
			}
		default:
			break;
		}
		return true;
	}

	/**
	 * 下一步
	 */
	private void doNext() {
		// Task管理
		if (item == TASKPANEL) {
			// A failed check returns before item or the card changes, so the wizard stays on this
			// step.
			if (!taskConfigPane.checkAndInput()) {
				return;
			}
			// refTask was just set by taskConfigPane.checkAndInput through setRefTask.
			fileConfigPane.initData(refTask);
			
			preBtn.setVisible(true);
			nextBtn.setVisible(true);
			okBtn.setVisible(false);
			item = FILECONFIGPANEL;
		} 
		/*
		 * 文件管理
		 */
		else if (item == FILECONFIGPANEL) {
			if (!fileConfigPane.checkAndInput()) {
				return;
			}
			// The tasks list is passed as is; it is not filled in this class.
			configPane.initData(tasks);
			
			preBtn.setVisible(true);
			nextBtn.setVisible(false);
			okBtn.setVisible(true);
			item = CONFIGPANEL;
		}
		
		// Reached only after the current step's check passed, with item already moved to the new
		// card.
		card.next(this);
	}

	/**
	 * 上一步
	 */
	private void doPervious() {
		/*
		 * 文件管理
		 */
		if (item == FILECONFIGPANEL) {
			preBtn.setVisible(false);
			nextBtn.setVisible(true);
			okBtn.setVisible(false);
			item = TASKPANEL;
		} 
		/*
		 *  配置
		 */
		else if (item == CONFIGPANEL) {
			preBtn.setVisible(true);
			nextBtn.setVisible(true);
			okBtn.setVisible(false);
			item = FILECONFIGPANEL;
		}
		
		card.previous(this);
	}

	private boolean doOk() {
		Event e = null;
		if (!configPane.checkAndInput(tasks)) {
			return false;
		}
		
		User user = EnvMgr.getInstance().getUser();
		// Compares status values: any state other than RUNNING fires a local-error log event and
		// returns false without sending the tasks.
		if(user.getStatus().getValue()!=User.UserStatus.RUNNING.getValue()) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("type", LogObject.Type.LOCAL_ERROR);
			Event event = new SimpleEvent(101000005, data, null, "非登陆状态，不允许创建新的传输任务");
			ChainServiceImpl.getInstance().getChain().fireEvent(event);
			return false;
		}
		
		// The tasks list is the event payload for adding the new tasks.
		e = new SimpleEvent(EzCastEID.EID_APP_ADD_TASKS, tasks, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(e);
		return true;
	}

	/**
	 * 任务显示对话框
	 */
	public void showAsDialog() {
		String title = "新建传输任务";
		JEzDialog dialog = null;
		// 上一步(128) | 下一步(256) | 完成(512)
		dialog = new JEzDialog(UIManager.getInstance().getFrame(), this,
				this, 896, title);
		
		// 设置button
		
		dialog.getButtonInstance(128)
				.setPreferredSize(new Dimension(70, 25));
		dialog.getButtonInstance(256)
				.setPreferredSize(new Dimension(70, 25));
		dialog.getButtonInstance(512)
				.setPreferredSize(new Dimension(70, 25));
		// The buttons are stored so the navigation methods can toggle them; at first only next is
		// visible.
		preBtn = dialog.getButtonInstance(128);
		preBtn.setText("上一步");
		preBtn.setVisible(false);
		
		nextBtn = dialog.getButtonInstance(256);
		nextBtn.setText("下一步");
		
		okBtn = dialog.getButtonInstance(512);
		okBtn.setText("完成");
		okBtn.setVisible(false);
		
		dialog.setSize(new Dimension(537, 539));
		dialog.setResizable(false);
		dialog.centerDialog();
		// 显示对话框
		dialog.setVisible(true);
	}
}
