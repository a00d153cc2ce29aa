/*
 * A Swing status panel that shows a two-column grid of captions and values: date, clock, trading
 * unit, environment, platform connection state and task counts. The constructor builds the grid
 * once. Each public upd method is a separate refresher that re-reads a singleton (the EnvMgr user,
 * FtRefManager reference data, EzCastConfig or TaskConfig) and rewrites the matching label texts
 * and colours. Most refreshers use the same gate, a non-null user whose status is RUNNING. No
 * refresher schedules itself, so a value stays as last set until a caller invokes its method
 * again.
 */
package sse.ngts.ezcast.plugin.view.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import sse.ngts.common.core.util.TimeUtils;
import sse.ngts.common.plugin.ftconn.FtRefData;
import sse.ngts.common.plugin.ftconn.FtRefManager;
import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.config.EzCastConfig;
import sse.ngts.ezcast.core.config.TaskConfig;
import sse.ngts.ezcast.core.model.JobObject;
import sse.ngts.ezcast.core.model.TaskObject;

public class SystemPanel extends JEzPanel {
	private static final long serialVersionUID = -4452422483133838471L;
	
	/**
	 * Captions and values are paired: each jLabel field holds a caption and its partner holds the
	 * value; the date and time captions start blank and are only filled in by updDate and updTime.
	 */
	private JLabel jLabelCurrDate = new JLabel();
	private JLabel lblDate;
	private JLabel jLabelCurrTime  = new JLabel();
	private JLabel lblTime;
	private JLabel jLabelpbu  = new JLabel();
	private JLabel pbu;
	private JLabel jLabelEvNo  = new JLabel();
	private JLabel evNo;
	private JLabel jLabelStatus = new JLabel();
	private JLabel status;
	private JLabel jLabelTodo = new JLabel();
	private JLabel todo = new JLabel();
	private JLabel jLabelDone = new JLabel();
	private JLabel done = new JLabel();
	private JLabel jLabelFail = new JLabel();
	private JLabel fail = new JLabel();

	public SystemPanel() {
		init();
	}

	/**
	 * The outer panel is not opaque, so the default painting leaves the area for the toolbar image
	 * drawn in paintComponent; only the grid panel is added, in the NORTH region.
	 */
	private void init() {
		setOpaque(false);
		setBorder(new LineBorder(new Color(200, 200, 200)));
		setLayout(new BorderLayout());
		add(constructTimePanel(), BorderLayout.NORTH);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		// The image is drawn after the default painting and is stretched to the current width and
		// height. It is visible only where the opaque grid panel does not cover it.
		super.paintComponent(g);
		g.drawImage(EzCastUIConstant.ICON_BACKGROUND_TOOLBAR, 0, 0, 
				getWidth(), getHeight(), null);
	}

	/**
	 * Builds rows 0 to 7 in the order date, time, trading unit, environment, platform status,
	 * to-do, done and failed. Column 0 holds the caption with a left inset of 5 and column 1 holds
	 * the value with a left inset of 15. The value fields created here must exist before any upd
	 * method runs, which the constructor ensures.
	 */
	private JPanel constructTimePanel() {
		Font tFont = new Font("微软雅黑", Font.BOLD, 14);
		jLabelCurrDate.setFont(tFont);
		lblDate = new JLabel();
		lblDate.setFont(tFont);
		// The first date and time come from the host clock at construction; they stay fixed until
		// updDate or updTime is called.
		lblDate.setText(new SimpleDateFormat("yyyyMMdd")
				.format(new java.util.Date()));
		jLabelCurrTime.setFont(tFont);
		lblTime = new JLabel();
		lblTime.setText(new SimpleDateFormat("HH:mm:ss")
				.format(new java.util.Date()));
		lblTime.setFont(tFont);
		jLabelpbu.setText("交易单元：");
		jLabelpbu.setFont(tFont);
		pbu = new JLabel();
		pbu.setFont(tFont);
		jLabelEvNo.setText("环境号：");
		jLabelEvNo.setFont(tFont);
		evNo = new JLabel();
		evNo.setFont(tFont);
		jLabelStatus.setFont(tFont);
		jLabelStatus.setText("通用文件传输平台：");
		status = new JLabel();
		status.setFont(tFont);

		JPanel timePanel = new JPanel();
		timePanel.setOpaque(true);
		timePanel.setLayout(new GridBagLayout());
		timePanel.add(jLabelCurrDate, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		timePanel.add(lblDate, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						15, 5, 5), 0, 0));
		timePanel.add(jLabelCurrTime, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		timePanel.add(lblTime, new GridBagConstraints(1, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						15, 5, 5), 0, 0));
		timePanel.add(jLabelpbu, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		timePanel.add(pbu, new GridBagConstraints(1, 2, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						15, 5, 5), 0, 0));
		timePanel.add(jLabelEvNo, new GridBagConstraints(0, 3, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		timePanel.add(evNo, new GridBagConstraints(1, 3, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						15, 5, 5), 0, 0));
		timePanel.add(jLabelStatus, new GridBagConstraints(0, 4, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		timePanel.add(status, new GridBagConstraints(1, 4, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						15, 5, 5), 0, 0));
		
		jLabelTodo.setText("未完成数：");
		jLabelTodo.setFont(tFont);
		todo.setFont(tFont);
		timePanel.add(jLabelTodo, new GridBagConstraints(0, 5, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		timePanel.add(todo, new GridBagConstraints(1, 5, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						15, 5, 5), 0, 0));
		
		jLabelDone.setText("已完成数：");
		jLabelDone.setFont(tFont);
		done.setFont(tFont);
		timePanel.add(jLabelDone, new GridBagConstraints(0, 6, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		timePanel.add(done, new GridBagConstraints(1, 6, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						15, 5, 5), 0, 0));
		
		jLabelFail.setText("失败数：");
		jLabelFail.setFont(tFont);
		fail.setFont(tFont);
		timePanel.add(jLabelFail, new GridBagConstraints(0, 7, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));
		timePanel.add(fail, new GridBagConstraints(1, 7, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						15, 5, 5), 0, 0));
		// This background and the opacity set above make the grid hide the toolbar image behind
		// it.
		timePanel.setBackground(new Color(229, 233, 238));
		return timePanel;
	}
	
	/**
	 * The time value always comes from the host clock; only the caption changes, reading system
	 * time when NTP is active in the config and local time otherwise.
	 */
	public void updTime() {
		lblTime.setText(TimeUtils.getHostTimeStrByFormat("HH:mm:ss"));
		if (EzCastConfig.getInstance().isNtpActive()) {
			jLabelCurrTime.setText("系统时间：");
		} else {
			jLabelCurrTime.setText("本地时间：");
		}
	}

	public void updDate() {
		User user = EnvMgr.getInstance().getUser();
		FtRefData data = FtRefManager.getInstance().getRefData();
		String txt = "";
		String str = "";
		
		// The business date from the reference data is used only when a running user and reference
		// data are both present; in every other case the host date in yyyyMMdd form is shown under
		// a local-date caption.
		if (user != null && data != null && user.getStatus() == User.UserStatus.RUNNING) {
			txt = "系统日期：";
			str = new String(data.getBizDate());
		} else {
			txt = "本地日期：";
			str = TimeUtils.getHostTimeStrByFormat("yyyyMMdd");
		}
		jLabelCurrDate.setText(txt);
		lblDate.setText(str);
	}
	
	public void updPbu() {
		User user = EnvMgr.getInstance().getUser();
		if (user != null && user.getStatus() == User.UserStatus.RUNNING) {
			// Shows the first five characters of the user name. A name shorter than five
			// characters makes substring throw StringIndexOutOfBoundsException.
			pbu.setText(EnvMgr.getInstance().getUser().getUserName().substring(0, 5));
		} else {
			pbu.setText("");
		}
	}
	
	public void updEvno() {
		User user = EnvMgr.getInstance().getUser();
		if (user != null && user.getStatus() == User.UserStatus.RUNNING) {
			// The text is the same configured label in both branches; only the colour differs,
			// green for the production flag and red otherwise. When the label is cleared, its last
			// colour is kept.
			if (EzCastConfig.getInstance().isEnvShowProdEnv()) {
				evNo.setText(EzCastConfig.getInstance().getEnvShow());
				evNo.setForeground(new Color(50, 150, 50));
			} else {
				evNo.setText(EzCastConfig.getInstance().getEnvShow());
				evNo.setForeground(Color.RED);
			}
		} else {
			evNo.setText("");
		}
	}
	
	public void updStatus() {
		User user = EnvMgr.getInstance().getUser();
		if (user != null && user.getStatus() == User.UserStatus.RUNNING) {
			status.setText("Online");
			status.setForeground(new Color(50, 150, 50));
		} else {
			status.setText("Offline");
			status.setForeground(Color.BLACK);
		}
	}
	
	public void updStats() {
		List<TaskObject> tasks = TaskConfig.getInstance().getTasks();
		// With a null or empty task list every count shows "0" in black and the method returns
		// early.
		if (tasks == null || tasks.isEmpty()) {
			String text = "0";
			todo.setText(text);
			done.setText(text);
			fail.setText(text);
			done.setForeground(Color.BLACK);
			fail.setForeground(Color.BLACK);
			return ;
		}
		
		int todoCount = 0;
		int doneCount = 0;
		int failCount = 0;
		int s;
		
		// Each task is counted by its status value. WAIT, DOWNLOAD and UPLOAD count as to-do. Any
		// status other than these and SUCCESS or FAIL is counted nowhere, so the three totals can
		// add up to less than the list size.
		for (TaskObject task : tasks) {
			s = task.getJobStatus().getValue();
			if (s == JobObject.JobStatus.WAIT.getValue() || s == JobObject.JobStatus.DOWNLOAD.getValue() 
					|| s == JobObject.JobStatus.UPLOAD.getValue()) {
				todoCount++;
			} else if (s == JobObject.JobStatus.SUCCESS.getValue()) {
				doneCount++;
			} else if (s == JobObject.JobStatus.FAIL.getValue()) {
				failCount++;
			}
		}
		
		// For statuses WAIT, SUCCESS, FAIL and FAIL the labels read 1, 1 and 2. The failed count
		// turns red and the done count green, while the to-do label keeps its default colour.
		todo.setText(todoCount + "");
		done.setText(doneCount + "");
		fail.setText(failCount + "");
		
		// A count of zero resets the colour to black, so a label that was red or green earlier
		// does not keep that colour.
		if (failCount == 0) {
			fail.setForeground(Color.BLACK);
		} else {
			fail.setForeground(Color.RED);
		}
		if (doneCount == 0) {
			done.setForeground(Color.BLACK);
		} else {
			done.setForeground(new Color(50, 150, 50));
		}
	}
	
}
