/*
 * Starts the app through the launcher with a saved user and a timeout of 17, then checks the start
 * in one test. It checks the registered handlers, the config tab with its values from both ini
 * files, and the lock file that makes a second launch exit with 1. It also checks the created
 * errors.xml, the production title on a white background, the menus, toolbar, table columns and
 * watermark, and the login dialog filled with the saved PBU and operator.
 */
package sse.ngts.eztrans.plugin.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sse.ngts.eztrans.test.Harness.*;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sse.ngts.common.core.framework.chain.HandlerMgr;
import sse.ngts.common.core.security.SecurityMan;
import sse.ngts.common.plugin.config.ConfigManager;
import sse.ngts.ezcast.plugin.view.ui.SystemPanel;
import sse.ngts.eztrans.plugin.app.AppHandlerImpl;
import sse.ngts.eztrans.plugin.view.LoginDialog;
import sse.ngts.eztrans.plugin.view.UIHandlerImpl;

/**
 * The start through the host launcher with all three plug-ins, a saved user and a
 * production environment number taken from cfg/ProdEnvNo.ini.
 */
public class StartTest {

	@BeforeAll
	static void start() throws Exception {
		SecurityMan s = SecurityMan.getInstance();
		// security.dat holds the encrypted PBU with operator and the encrypted password, separated
		// by a comma on one line.
		config("timeout=17", "security.dat:" + s.encrypt(PBU + OPER) + "," + s.encrypt(PASSWORD) + "\n");
		startApp(true);
	}

	@Test
	void startFindsThePluginsHoldsTheLockLoadsTheConfigsAndOpensTheWindowAndLogin() throws Exception {
		List<Class<?>> handlers = new ArrayList<Class<?>>();
		// The handler classes are collected so the check can test membership by type.
		HandlerMgr.getInstance().getHandlers().forEach(h -> handlers.add(h.getClass()));
		assertTrue(handlers.contains(AppHandlerImpl.class) && handlers.contains(UIHandlerImpl.class), handlers.toString());
		JTabbedPane pages = find(ConfigManager.getInstance().getConfigDialog(), JTabbedPane.class, x -> true);
		assertEquals("EzTrans配置", pages.getTitleAt(0));
		EzCastCfgPanel page = find(pages, EzCastCfgPanel.class, x -> true);
		assertEquals("17", ((JTextComponent) after(page, "网络连接超时")).getText(), "EzTransUser.ini");
		assertEquals(ENV, ((JTextComponent) after(page, "后台环境号")).getText(), "eztrans.ini");

		assertTrue(new File(CFG, ".lock").exists());
		// A second launch from the same folder must exit with 1 while the lock is held.
		assertEquals(1, run(WORK, "sse.ngts.common.core.framework.Launcher"), "a second start");
		assertTrue(read(new File(CFG, "errors.xml")).contains("<errors"), "error table created");

		// The env number is in ProdEnvNo.ini, so the title has no alert and the background stays
		// white.
		assertEquals("示例公司通用文件传输软件", frame().getTitle(), "production, from ProdEnvNo.ini");
		assertEquals(Color.WHITE, frame().getContentPane().getBackground());
		List<String> menus = edt(() -> {
			List<String> texts = new ArrayList<String>();
			for (JMenu m : all(frame().getJMenuBar(), JMenu.class)) {
				texts.add(m.getText());
				for (JMenuItem i : all(m, JMenuItem.class)) {
					texts.add(i.getText());
				}
			}
			return texts;
		});
		// Each menu name appears twice, once as the menu and once among its items, since JMenu
		// extends JMenuItem.
		assertEquals(Arrays.asList("系统", "系统", "登录注销", "退出", "任务", "任务", "新建", "开始", "暂停", "删除", "重新上传/下载", "授权"), menus);
		for (String button : new String[] { "新建", "开始", "暂停", "删除", "授权", "配置", "登录" }) {
			// Each toolbar button is looked up by its text.
			toolbarButton(button);
		}
		assertEquals(Arrays.asList("状态", "文件", "文件日期", "业务", "交易单元", "传输状态", "完成时间", "传输时间段", "重复", "代码", "备注"),
				columns(taskTable()));
		assertEquals(Arrays.asList("时间", "交易单元", "交易员", "描述"), columns(logTable()));
		find(main().getConsolePanel(), SystemPanel.class, x -> true);
		// The glass pane is expected to be a JLabel that shows the env-number icon.
		JLabel watermark = (JLabel) frame().getGlassPane();
		assertTrue(watermark.isVisible());
		assertNotNull(watermark.getIcon(), "env number watermark");

		LoginDialog login = LoginDialog.getInstance();
		assertTrue(edt(() -> login.isShowing()));
		assertEquals(PBU, edt(() -> ((JTextComponent) named(login, "jUserTextField")).getText()), "saved user");
		assertEquals(OPER, edt(() -> ((JTextComponent) named(login, "jOpertorTextField")).getText()));
	}

	private static List<String> columns(JTable table) {
		// Column names are read on the event thread, like every other Swing read here.
		return edt(() -> {
			List<String> names = new ArrayList<String>();
			for (int c = 0; c < table.getColumnCount(); c++) {
				names.add(table.getColumnName(c));
			}
			return names;
		});
	}
}
