/*
 * Builds the top toolbar strip of the main window: a non-floating toolbar of action buttons on the
 * left and, on the right, the job panel's filter controls taken from the parent. Each button click
 * only fires an event on the shared chain service. The batch start, stop and delete buttons then
 * also post a toolbar-update event on the async chain. The constructor needs the parent already
 * wired, since layout reaches into its center panel's job panel. Callers drive button state
 * through setEnable and show or hide the filter controls through setVisible.
 */
package sse.ngts.ezcast.plugin.view.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.MatteBorder;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.plugin.view.ui.swing.button.JEzToolBarButton;
import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.ezcast.core.chain.EzCastEID;
import sse.ngts.ezcast.core.model.ComboxItemBean;

public class ToolBarPanel extends JEzPanel {

	private static final long serialVersionUID = 1171410458669433041L;

	/**
	 * Source of the job panel whose filter panel, combo box and text field this toolbar takes over
	 * during layout.
	 */
	private MainPanel parent;

	private JToolBar toolbar;

	private JEzToolBarButton newButton;

	private JEzToolBarButton deleteButton;

	private JEzToolBarButton authorizeButton;

	private JEzToolBarButton configButton;

	private JEzToolBarButton logonButton;

	private JEzToolBarButton startBtn;

	private JEzToolBarButton stopBtn;

	private JToolBar.Separator separator1;

	private JToolBar.Separator separator2;

	private JPanel searchPanel;

	public JToolBar getToolbar() {
		return toolbar;
	}

	/**
	 * Shared by setHeight and paintComponent, so the background image is drawn exactly as tall as
	 * the panel's preferred height.
	 */
	private final int height = 40; // 顶部工具栏面板的高度

	public ToolBarPanel(MainPanel parent) {
		// parent must be set and the toolbar built before initLayout, which adds the toolbar and
		// reads the job panel through parent.
		this.parent = parent;
		initComponents();
		initLayout();
		setOpaque(false);
		setHeight(height);
		setBorder(new MatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
	}

	private void setHeight(int height) {
		// Only the height matters here; the width of 100 is just the preferred width reported to
		// the enclosing layout.
		setPreferredSize(new Dimension(100, height));
	}

	public void initLayout() {

		setLayout(new BorderLayout());
		toolbar.setOpaque(false);
		// The toolbar sits at the west edge and an empty transparent panel takes the centre. The
		// filter controls go east, so they stay pinned right as the window widens.
		add(toolbar, BorderLayout.WEST);

		JPanel spaceJpanel = new JPanel();
		spaceJpanel.setOpaque(false);

		add(spaceJpanel, BorderLayout.CENTER);

		// Adding this panel below moves it out of its current container, since a Swing component
		// has only one parent.
		searchPanel = parent.getCenterPanel().getJobPanel().getFilterPanel();
		searchPanel.setOpaque(false);

		// Every item listener already on the filter combo box is removed first, so only the one
		// added here reacts to selections.
		ItemListener[] listeners = parent.getCenterPanel().getJobPanel().getFilterComboxField().getItemListeners();
		for (int i = 0; i < listeners.length; i++) {
			parent.getCenterPanel().getJobPanel().getFilterComboxField().removeItemListener(listeners[i]);
		}
		parent.getCenterPanel().getJobPanel().getFilterComboxField().addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				Object obj = e.getItem();
				if (obj instanceof ComboxItemBean) {
					parent.getCenterPanel().getJobPanel().getFilterTextField().setText("");
					ComboxItemBean bean = (ComboxItemBean) e.getItem();
					if (bean == null) {
						parent.getCenterPanel().getJobPanel().getFilterTextField().setText("");
					} else {
						parent.getCenterPanel().getJobPanel().getFilterTextField().setText(bean.getStatusAndJobStatus());
					}
					parent.getCenterPanel().getJobPanel().doFilter();
				} else {
					parent.getCenterPanel().getJobPanel().getFilterTextField().setText(obj.toString());
					parent.getCenterPanel().getJobPanel().doFilter();
				}
			}
		});

		// Fixed preferred sizes keep the filter combo and text field at 160 by 20 and the columns
		// combo at 80 by 20, so the right-hand group has a steady width.
		parent.getCenterPanel().getJobPanel().getFilterComboxField().setPreferredSize(new Dimension(160, 20));
		parent.getCenterPanel().getJobPanel().getFilterTextField().setPreferredSize(new Dimension(160, 20));
		parent.getCenterPanel().getJobPanel().getColumnsCombox().setPreferredSize(new Dimension(80, 20));

		JPanel innerPanel = new JPanel();
		JPanel outerPanel = new JPanel();

		// The horizontal box lines up the filter panel with a 10-pixel strut after it. Wrapping it
		// in outerPanel's default flow layout keeps it at its preferred size instead of stretching
		// it to the full east height.
		BoxLayout box = new BoxLayout(innerPanel, BoxLayout.X_AXIS);

		innerPanel.setLayout(box);

		innerPanel.add(searchPanel);
		innerPanel.add(Box.createHorizontalStrut(10)); // 右端加留白
		outerPanel.add(innerPanel);

		innerPanel.setOpaque(false);
		outerPanel.setOpaque(false);

		add(outerPanel, BorderLayout.EAST);

	}

	private void initComponents() {
		toolbar = new JToolBar();
		newButton = new JEzToolBarButton("新建", EzCastUIConstant.ICON_BUTTON_NEW);
		deleteButton = new JEzToolBarButton(" 删除 ", EzCastUIConstant.ICON_DELETE);

		authorizeButton = new JEzToolBarButton("授权", EzCastUIConstant.ICON_BUTTON_AUTH);
		configButton = new JEzToolBarButton("配置", EzCastUIConstant.ICON_BUTTON_CONFIG);

		// Created with an icon only; its caption comes later from setEnable.
		logonButton = new JEzToolBarButton(EzCastUIConstant.ICON_BUTTON_LOGON);

		startBtn = new JEzToolBarButton("开始", EzCastUIConstant.ICON_LABEL_START);
		stopBtn = new JEzToolBarButton("暂停", EzCastUIConstant.ICON_LABEL_STOP);

		separator1 = new JToolBar.Separator(new Dimension(5, 30));
		separator2 = new JToolBar.Separator(new Dimension(5, 30));

		// The blank labels are spacers, two between neighbouring buttons. The two separators split
		// the buttons into three groups: new; start, stop and delete; authorize, config and logon.
		toolbar.add(new JLabel(" ")); // 给这个东西留点空间
		toolbar.add(newButton);
		toolbar.add(new JLabel(" "));
		toolbar.add(new JLabel(" "));
		toolbar.add(separator1);
		toolbar.add(new JLabel(" "));
		toolbar.add(new JLabel(" "));
		toolbar.add(startBtn);
		toolbar.add(new JLabel(" "));
		toolbar.add(new JLabel(" "));
		toolbar.add(stopBtn);
		toolbar.add(new JLabel(" "));
		toolbar.add(new JLabel(" "));
		toolbar.add(deleteButton);
		toolbar.add(new JLabel(" "));
		toolbar.add(new JLabel(" "));
		toolbar.add(separator2);
		toolbar.add(new JLabel(" "));
		toolbar.add(new JLabel(" "));
		toolbar.add(authorizeButton);
		toolbar.add(new JLabel(" "));
		toolbar.add(new JLabel(" "));
		toolbar.add(configButton);
		toolbar.add(new JLabel(" "));
		toolbar.add(new JLabel(" "));
		toolbar.add(logonButton);
		toolbar.add(new JLabel(" "));
		toolbar.add(new JLabel(" "));
		// Not floatable, so the toolbar cannot be dragged out of this panel.
		toolbar.setFloatable(false);

		logonButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				logonActionPerformed(e);
			}
		});

		newButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				newActionPerformed(e);
			}
		});

		authorizeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				authorizeActionPerformed(e);
			}
		});

		configButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				configActionPerformed(e);
			}
		});

		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				deleteActionPerformed(e);
				// The batch action is fired first, then a toolbar-update event is posted on the
				// async chain so button states can be refreshed after it.
				updateToolbar();
			}
		});

		startBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				startPerformed(e);
				updateToolbar();
			}
		});

		stopBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				stopPerformed(e);
				updateToolbar();
			}
		});

	}

	@Override
	protected void paintComponent(Graphics g) {
		// The panel is non-opaque, and the background image is stretched over the current width
		// and the fixed 40-pixel height.
		super.paintComponent(g);
		g.drawImage(EzCastUIConstant.ICON_BACKGROUND_TOOLBAR, 0, 0, getWidth(), height, null);
	}

	private void startPerformed(java.awt.event.ActionEvent e) {
		// Batch start, stop and delete carry no source or payload; only the event id identifies
		// the request.
		Event event = new SimpleEvent(EzCastEID.EID_UI_BATCH_START_TASK, null, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
	}

	private void stopPerformed(java.awt.event.ActionEvent e) {
		Event event = new SimpleEvent(EzCastEID.EID_UI_BATCH_STOP_TASK, null, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
	}

	/**
	 * Only the filter panel's visibility changes; the toolbar panel's own visibility is not
	 * touched by this call.
	 */
	public void setVisible(boolean isVisible) {
		this.searchPanel.setVisible(isVisible);
	}

	/**
	 * New and authorize follow the flag directly, while start, stop and delete end up disabled in
	 * both branches. The logon caption switches between two labels with the flag.
	 */
	public void setEnable(boolean enable) {
		newButton.setEnabled(enable);
		authorizeButton.setEnabled(enable);
	
		if(enable) {
			logonButton.setText("注销");
			startBtn.setEnabled(false);
			stopBtn.setEnabled(false);
			deleteButton.setEnabled(false);
		}else {
			logonButton.setText("登录");
			startBtn.setEnabled(enable);
			stopBtn.setEnabled(enable);
			deleteButton.setEnabled(enable);
		}

	}

	public void updateToolbar() {
		// Fired on the async chain rather than the chain used by the button actions.
		Event event = new SimpleEvent(EzCastEID.EID_UI_UPDATE_TOOLBAR, null, null, null);
		ChainServiceImpl.getInstance().getAsyncChain().fireEvent(event);
	}

	private void deleteActionPerformed(java.awt.event.ActionEvent e) {
		Event event = new SimpleEvent(EzCastEID.EID_UI_BATCH_DELETE_TASK, null, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
	}

	private void logonActionPerformed(java.awt.event.ActionEvent e) {
		// Login, authorize, new and config pass this panel as the event source, unlike the batch
		// actions.
		Event event = new SimpleEvent(EzCastEID.EID_MENU_LOGIN, this, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
	}

	private void authorizeActionPerformed(java.awt.event.ActionEvent e) {
		Event event = new SimpleEvent(EzCastEID.EID_UI_AUTHORIZE, this, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
	}

	private void newActionPerformed(java.awt.event.ActionEvent e) {
		Event event = new SimpleEvent(EzCastEID.EID_UI_NEW_TASK, this, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
	}

	private void configActionPerformed(java.awt.event.ActionEvent e) {
		Event event = new SimpleEvent(EzCastEID.EID_UI_CONFIG, this, null, null);
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
	}

	public JEzToolBarButton getDeleteButton() {
		return deleteButton;
	}

	/**
	 * Only the field is replaced; the button already on the toolbar stays there with its listener.
	 * Later setEnable calls and getters use the new object.
	 */
	public void setDeleteButton(JEzToolBarButton deleteButton) {
		this.deleteButton = deleteButton;
	}

	public JEzToolBarButton getStartBtn() {
		return startBtn;
	}

	public void setStartBtn(JEzToolBarButton startBtn) {
		this.startBtn = startBtn;
	}

	public JEzToolBarButton getStopBtn() {
		return stopBtn;
	}

	public void setStopBtn(JEzToolBarButton stopBtn) {
		this.stopBtn = stopBtn;
	}

}
