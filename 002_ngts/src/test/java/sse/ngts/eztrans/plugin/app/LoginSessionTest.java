package sse.ngts.eztrans.plugin.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sse.ngts.eztrans.test.Harness.*;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.model.LogObject;
import sse.ngts.ezcast.plugin.view.ui.SystemPanel;
import sse.ngts.eztrans.plugin.view.LoginDialog;

/**
 * Logging in and out, the log panel, the system panel and the error texts, in one running program.
 * The error texts go first: it needs the error table of cfg/errors.xml before the server's has been
 * stored.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class LoginSessionTest {

	@BeforeAll
	static void start() throws Exception {
		// The local table has id 2 and names only code 20002. The server's table, with id 3, later
		// replaces it.
		config("errors.xml:<errors id=\"2\"><error id=\"20002\" name=\"本地表：密码错误\"/></errors>");
		data(null);
		tasks(task("jsmx12345_YYYYMMDD.txt", PBU, "RPT", "312001", "312002", 2, 2, DIR));
		startServer(0);
		startApp(true);
	}

	@AfterAll
	static void stop() {
		stopServer();
	}

	@Test
	@Order(1)
	void errorTextsComeFromErrorsXmlThenFromTheServersTable() throws Exception {
		int mark = mark();
		// Operator 000009 has no text in the local table, so the reason after the colon is empty.
		login(PBU, "000009", PASSWORD, false);
		awaitLog(mark, "登录失败");
		assertEquals("登录失败,原因：", logs().get(0), "a code with no text gives an empty reason");
		// A wrong password maps to 20002, the one code the local table names.
		login(PBU, OPER, "wrong", false);
		assertEquals("登录失败,原因：本地表：密码错误", awaitLog(mark, "本地表").getMessage());

		// This good login writes the server's table, id 3, into errors.xml. After the logout, the
		// same unknown operator gets the server's text.
		login();
		String errors = read(new File(CFG, "errors.xml"));
		assertTrue(errors.contains("id=\"3\"") && errors.contains("交易单元或操作员不存在"), errors);
		logout();
		mark = mark();
		login(PBU, "000009", PASSWORD, false);
		awaitLog(mark, "登录失败,原因：交易单元或操作员不存在");
	}

	@Test
	@Order(2)
	void loginChecksTheInputThenConnectsAndFillsTheWindow() throws Exception {
		String[][] mistakes = { { "1234", OPER, PASSWORD, "PBU长度不正确，应为5位数字" }, { PBU, OPER, "", "密码不能为空" },
				{ PBU, "00001", PASSWORD, "Operator代码不正确，应为6位数字" } };
		for (String[] m : mistakes) {
			login(m[0], m[1], m[2], false);
			// Each bad field raises a message before any connection is tried, and OK closes it.
			assertEquals(m[3], answer(JOptionPane.OK_OPTION));
		}
		// With the server down, the good input is logged as a connect failure instead.
		stopServer();
		int mark = mark();
		login(PBU, OPER, PASSWORD, false);
		awaitLog(mark, "登录失败,原因：连接主机失败 ，其他错误");
		startServer(0);
		mark = mark();
		login(PBU, OPER, "wrong", false);
		awaitLog(mark, "登录失败,原因：");
		// A failed login leaves the user in STOP.
		await("logged out", 5000, () -> status() == User.UserStatus.STOP);
		// OPENED, filled by the harness, is cleared so that only windows opened during the next
		// login are checked.
		OPENED.clear();

		login();
		assertTrue(OPENED.contains("登录"), "wait dialog");
		assertFalse(edt(() -> LoginDialog.getInstance().isShowing()));
		assertTrue(edt(() -> toolbarButton("新建").isEnabled() && toolbarButton("授权").isEnabled()));
		shows("交易单元：", "12345");
		shows("环境号：", ENV);
		shows("通用文件传输平台：", "Online");
		Map<String, String> row = row("jsmx12345_YYYYMMDD.txt");
		// The YYYYMMDD in the task name is replaced by the date the server gives.
		assertEquals("jsmx12345_20261217.txt", row.get("文件"), "file date from the server");
		assertEquals("00:00 — 23:59 (当日)", row.get("传输时间段"), "valid window from the privileges");
		// While logged in, the status line's fourth field is 1. After logout or exit it is 2.
		assertTrue(lines(STATUS).get(0).startsWith("1.0.0  |12345|47|1|1    |"), lines(STATUS).get(0));
	}

	@Test
	@Order(3)
	void everyLogEventIsARowNewestFirstColouredByType() throws Exception {
		long now = System.currentTimeMillis();
		// This event's timestamp is 20 s in the past, and it is fired before the other three. It
		// ends up as row 3 and lets the test check that older rows lose the highlight.
		fire(new Event() {
			public int getId() {
				return 101000005;
			}

			public Object getData() {
				return null;
			}

			public String getTxt() {
				return "早先的事件";
			}

			public long getTimeStamp() {
				return now - 20000;
			}
		});
		String[] texts = { "提示事件", "本地错误", "主机错误" };
		LogObject.Type[] types = { LogObject.Type.INFO, LogObject.Type.LOCAL_ERROR, LogObject.Type.HOST_ERROR };
		for (int i = 0; i < 3; i++) {
			// Fired as INFO, LOCAL_ERROR, HOST_ERROR. With the newest first, rows 0 to 2 are
			// HOST_ERROR, LOCAL_ERROR, INFO, and the colours below follow that order.
			fire(101000005, Collections.singletonMap("type", types[i]), texts[i]);
		}
		JTable t = logTable();
		assertEquals("主机错误", logs().get(0));
		assertEquals("12345", edt(() -> t.getValueAt(0, 1).toString().trim()));
		assertEquals("000001", edt(() -> t.getValueAt(0, 2).toString().trim()));
		// The time column shows the newest row's time as HH:mm:ss.
		assertEquals(new SimpleDateFormat("HH:mm:ss").format(logRows().get(0).getTime()), edt(() -> t.getValueAt(0, 0).toString().trim()));
		Color[] colours = { Color.RED, Color.BLUE, Color.BLACK };
		for (int i = 0; i < 3; i++) {
			assertEquals(colours[i], rendered(t, i, 3).getForeground());
			// Only the two error rows are bold.
			assertEquals(i < 2, rendered(t, i, 3).getFont().isBold());
			assertEquals(new Color(255, 255, 200), rendered(t, i, 3).getBackground(), "younger than 10 s");
		}
		assertNotEquals(new Color(255, 255, 200), rendered(t, 3, 3).getBackground(), "older than 10 s");

		File selected = new File(WORK, "log-selected.txt");
		File page = new File(WORK, "log-page.txt");
		exportLog(0, "导出选中记录", selected);
		// Exporting the selected row writes a header line plus one row.
		assertEquals(2, lines(selected).size());
		assertTrue(lines(selected).get(0).startsWith("时间\t交易单元\t交易员\t描述"));
		assertTrue(lines(selected).get(1).endsWith("主机错误"));
		exportLog(1, "导出当前页", page);
		// Exporting the page writes a header plus one line for every row.
		assertEquals(logRows().size() + 1, lines(page).size());
		clickRow(t, 0, true, 1);
		popup("清空");
		await("log cleared", 5000, () -> logRows().isEmpty());
	}

	/**
	 * The file is deleted first, so the wait for a non-empty file cannot be met by an earlier
	 * export. The chooser is looked for in every showing window, and the file is selected and
	 * approved on the event thread.
	 */
	private static void exportLog(int row, String item, File file) throws Exception {
		file.delete();
		clickRow(logTable(), row, true, 1);
		popup(item);
		JFileChooser chooser = await("file chooser", 10000, () -> edt(() -> {
			for (Window w : Window.getWindows()) {
				JFileChooser c = w.isShowing() ? findOrNull(w, JFileChooser.class, x -> true) : null;
				if (c != null) {
					return c;
				}
			}
			return null;
		}));
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		await("export " + file, 10000, () -> file.length() > 0);
	}

	@Test
	@Order(4)
	void systemPanelTicksAndShowsUnitEnvStatusAndCounts() throws Exception {
		loggedIn();
		SystemPanel panel = find(main().getConsolePanel(), SystemPanel.class, x -> true);
		shows("系统日期：", DATE);
		String time = valueOf("本地时间：");
		await("clock tick", 3000, () -> !valueOf("本地时间：").equals(time));
		// The env label's green (50, 150, 50) is what the test expects for its production env
		// number.
		assertEquals(new Color(50, 150, 50), edt(() -> ((JLabel) after(panel, "环境号：")).getForeground()), "production");
		List<Integer> counts = counts();
		// The three counts must add up to the number of shown tasks, leaving none out.
		assertEquals(shownTasks().size(), counts.get(0) + counts.get(1) + counts.get(2));

		logout();
		// After logout, the caption 系统日期 gives way to 本地日期, showing today's local date.
		shows("本地日期：", new SimpleDateFormat("yyyyMMdd").format(new Date()));
		shows("通用文件传输平台：", "Offline");
		shows("交易单元：", "");
		shows("环境号：", "");
	}

	/**
	 * Each value must parse as an int, so an empty label throws NumberFormatException.
	 */
	private static List<Integer> counts() {
		return edt(() -> Arrays.asList(Integer.valueOf(valueOf("未完成数：")), Integer.valueOf(valueOf("已完成数：")),
				Integer.valueOf(valueOf("失败数："))));
	}

	/** Waits till the system panel, which refreshes every second, shows the value beside the caption. */
	private static void shows(String caption, String value) {
		// Polls for up to 3 s. The caption label must exist before after() is asked for the label
		// beside it.
		await(caption + value, 3000, () -> edt(() -> {
			SystemPanel panel = find(main().getConsolePanel(), SystemPanel.class, x -> true);
			JLabel label = findOrNull(panel, JLabel.class, x -> caption.equals(x.getText()));
			return label != null && value.equals(((JLabel) after(panel, caption)).getText());
		}));
	}

	/** The value beside a caption of the system panel. */
	private static String valueOf(String caption) {
		return edt(() -> ((JLabel) after(find(main().getConsolePanel(), SystemPanel.class, x -> true), caption)).getText());
	}

	@Test
	@Order(5)
	void logoutEndsTheSessionAndForgetsTheAutoLogin() throws Exception {
		int mark = mark();
		// The last argument turns auto-login on, which should save it in eztrans.ini and the
		// password in security.dat.
		login(PBU, OPER, PASSWORD, true);
		awaitLog(mark, "登录成功");
		idle();
		assertTrue(read(new File(CFG, "eztrans.ini")).contains("isAutoLoginEnabled = true"));
		assertTrue(new File(CFG, "security.dat").length() > 0);

		logout();
		assertTrue(read(new File(WORK, "ftserver.log")).contains(PBU + OPER + " logout"), "server logout");
		// The PingTimer and TaskTimer threads must be gone within 5 s of the logout.
		await("timers stopped", 5000, () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().equals("PingTimer") || t.getName().equals("TaskTimer")));
		assertTrue(read(new File(CFG, "eztrans.ini")).contains("isAutoLoginEnabled = false"));
		// Logout empties security.dat rather than deleting it.
		assertEquals(0, new File(CFG, "security.dat").length(), "saved password cleared");
		shows("通用文件传输平台：", "Offline");
		assertTrue(edt(() -> !toolbarButton("新建").isEnabled() && !toolbarButton("授权").isEnabled()
				&& toolbarButton("登录") != null));
		assertTrue(lines(STATUS).get(0).startsWith("1.0.0  |12345|47|2|"), "user status STOP in the status file");
	}
}
