package sse.ngts.common.plugin.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import sse.ngts.common.core.framework.RuntimeManager;

/**
 * Stand-in for the host framework's menu bar: the system menu 系统 (ending in 退出), the
 * application's menus read from XML, and a view menu 视图.
 */
public class EzMenuBar extends JMenuBar {

	private static final long serialVersionUID = 1L;

	private final JMenu systemMenu = new JMenu("系统");
	private final JMenu viewMenu = new JMenu("视图");
	private final List<JMenu> appMenus = new ArrayList<JMenu>();
	private boolean menuEnabled = true;
	private boolean systemSeparator;

	EzMenuBar() {
		JMenuItem exit = new JMenuItem("退出");
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RuntimeManager.getInstance().exitApplication(0);
			}
		});
		systemMenu.add(exit);
		add(systemMenu);
		add(viewMenu);
	}

	/**
	 * Enables or disables the application's menus; 系统 stays enabled.
	 */
	public void setMenuEnable(boolean enable) {
		menuEnabled = enable;
		for (JMenu menu : appMenus) {
			menu.setEnabled(enable);
		}
	}

	public JMenu getViewMenu() {
		return viewMenu;
	}

	/**
	 * Puts an application menu before 视图, or last when 视图 was removed.
	 */
	void addAppMenu(JMenu menu) {
		menu.setEnabled(menuEnabled);
		appMenus.add(menu);
		int index = getComponentIndex(viewMenu);
		if (index < 0) {
			add(menu);
		} else {
			add(menu, index);
		}
		revalidate();
		repaint();
	}

	/**
	 * Puts an item into 系统 before 退出, with a separator above 退出.
	 */
	void addToSystemMenu(JMenuItem item) {
		if (!systemSeparator) {
			systemMenu.insertSeparator(systemMenu.getMenuComponentCount() - 1);
			systemSeparator = true;
		}
		systemMenu.insert(item, systemMenu.getMenuComponentCount() - 2);
	}
}
