package sse.ngts.common.plugin.config;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import sse.ngts.common.plugin.view.UIManager;

/**
 * Stand-in for the host framework's configuration manager: one modal dialog titled 配置 with a tab
 * for each added {@link IConfig} page and the buttons 确定, 应用, 取消 and 默认.
 */
public class ConfigManager {

	private static ConfigManager instance;

	private final List<IConfig> pages = new ArrayList<IConfig>();
	private JDialog dialog;
	private JTabbedPane tabs;

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	private ConfigManager() {
	}

	/**
	 * The dialog is made on first use, owned by the main frame when it exists by then.
	 */
	public synchronized JDialog getConfigDialog() {
		if (dialog == null) {
			Frame owner = UIManager.getInstance().getFrame();
			dialog = new JDialog(owner, "配置", true);
			dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					doCancel();
				}
			});
			tabs = new JTabbedPane();
			dialog.getContentPane().setLayout(new BorderLayout());
			dialog.getContentPane().add(tabs, BorderLayout.CENTER);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(button("确定", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doOk();
				}
			}));
			buttons.add(button("应用", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doApply();
				}
			}));
			buttons.add(button("取消", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doCancel();
				}
			}));
			buttons.add(button("默认", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doDefault();
				}
			}));
			dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
			dialog.setSize(600, 500);
		}
		return dialog;
	}

	/**
	 * Adds a page as a tab titled with its component's name.
	 */
	public void add(IConfig page) {
		getConfigDialog();
		synchronized (this) {
			pages.add(page);
		}
		tabs.addTab(page.getComponent().getName(), page.getIcon(), page.getComponent());
	}

	/**
	 * Refreshes every page, then shows the dialog over the main frame; returns when it is closed.
	 */
	public void showConfigDialog() {
		JDialog d = getConfigDialog();
		for (IConfig page : pages()) {
			page.refresh();
		}
		d.setLocationRelativeTo(UIManager.getInstance().getFrame());
		d.setVisible(true);
	}

	private JButton button(String text, ActionListener listener) {
		JButton button = new JButton(text);
		button.addActionListener(listener);
		return button;
	}

	private synchronized List<IConfig> pages() {
		return new ArrayList<IConfig>(pages);
	}

	private void doOk() {
		for (IConfig page : pages()) {
			if (!page.handleOk()) {
				return;
			}
		}
		dialog.setVisible(false);
	}

	private void doApply() {
		for (IConfig page : pages()) {
			if (!page.handleApply()) {
				return;
			}
		}
	}

	private void doCancel() {
		for (IConfig page : pages()) {
			page.handleCancel();
		}
		dialog.setVisible(false);
	}

	private void doDefault() {
		int index = tabs.getSelectedIndex();
		for (IConfig page : pages()) {
			if (index < 0 || page.getComponent() == tabs.getComponentAt(index)) {
				page.handleDefault();
			}
		}
	}
}
