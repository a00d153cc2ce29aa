/*
 * Drives the configuration dialog of the running app. The set-up writes a timeout of 17, starts
 * the server and the app and logs in. The single test follows one order: it opens the dialog while
 * logged in, reads the loaded values and expects saving to be refused. After logging out it enters
 * invalid values and expects one message per bad field in order, with nothing saved. It then
 * applies valid values and waits for them in both ini files, unticks the two boxes, and expects 默认
 * to restore the stored values. Helpers find buttons and fields by their label text and make every
 * Swing change on the event thread.
 */
package sse.ngts.eztrans.plugin.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sse.ngts.eztrans.test.Harness.*;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The configuration dialog from the toolbar, with the config plug-in's page.
 */
public class ConfigTest {

	@BeforeAll
	static void start() throws Exception {
		// timeout=17 is the value the loaded check below expects in 网络连接超时.
		config("timeout=17");
		data(null);
		startServer(0);
		startApp(true);
		login();
	}

	@AfterAll
	static void stop() {
		stopServer();
	}

	@Test
	void configurationLoadsChecksAndSavesTheIniFilesWhenLoggedOut() throws Exception {
		JDialog d = open();
		EzCastCfgPanel page = find(d, EzCastCfgPanel.class, x -> true);
		Map<String, String> loaded = new LinkedHashMap<String, String>();
		// LinkedHashMap keeps the labels' order, so the values line up with the expected list that
		// follows.
		for (String label : new String[] { "后台IP地址1", "后台环境号", "网络连接超时", "默认收发目录", "实时监控接口文件目录", "与后台失去连接后，每隔", "同步时间间隔" }) {
			loaded.put(label, edt(() -> field(page, label).getText()));
		}
		assertEquals(Arrays.asList("127.0.0.1", ENV, "17", DIR.getPath(), new File(DIR, "interface").getPath(), "0", "30"),
				Arrays.asList(loaded.values().toArray()));
		press(d, "确定");
		// While logged in, 确定 is refused; answer closes the message with OK and returns its text.
		assertEquals("请在注销之后再修改配置！", answer(JOptionPane.OK_OPTION));
		press(d, "取消");
		closed(d);

		logout();
		d = open();
		// Every value is invalid: commas in IP1, 300 out of range in IP2, a one-digit env number,
		// an empty timeout, a folder that does not exist, and empty minutes and sync fields.
		fill(page, "127,0,0,1", "300.1.1.1", "5", "", "/no/such/folder", "", "");
		// Reconnect unticked leaves its minutes unchecked; the sync interval goes with 时钟同步.
		onEdt(() -> find(page, AbstractButton.class, x -> "与后台失去连接后，每隔".equals(x.getText())).doClick());
		press(d, "确定");
		List<String> messages = Arrays.asList("IP地址1输入不合法！", "IP地址2输入不合法", "后台环境号输入不合法，请输入两位数字环境号！",
				"网络连接超时输入不合法，请输入范围在0~999之间的数字！", "收发路径输入不合法，请输入正确的路径！", "同步时间输入不合法，请输入范围在1~999之间的数字！");
		// The messages must appear in this order, one dialog per invalid field.
		for (String message : messages) {
			assertEquals(message, answer(JOptionPane.OK_OPTION));
		}
		// After the rejection, eztrans.ini still holds the original env number.
		assertTrue(read(new File(CFG, "eztrans.ini")).contains("envNo = " + ENV), "nothing saved");

		// An empty IP2 is accepted.
		fill(page, "127.0.0.1", "", "05", "20", DIR.getPath(), "3", "15");
		press(d, "应用");
		// Timeout, reconnect minutes and interval go to EzTransUser.ini; the env number and both
		// flags go to eztrans.ini.
		awaitSaved("saved", Arrays.asList("timeout = 20", "reconnectTime = 3", "interval = 15"),
				Arrays.asList("envNo = 05", "isReconnectTime = true", "isNtp = true"));
		// Env 05 is not a production number, so the title and the pink background change as soon
		// as it is applied.
		assertEquals("示例公司通用文件传输软件 - ( 测试环境[05] )", frame().getTitle(), "new env number at once");
		assertEquals(new Color(255, 196, 196), frame().getContentPane().getBackground());

		// An unticked interval is neither checked nor saved, even when its field is empty.
		onEdt(() -> {
			for (String box : new String[] { "与后台失去连接后，每隔", "时钟同步" }) {
				// The sync box's text field is labelled 同步时间间隔, while the reconnect field shares
				// its box's label.
				field(page, box.equals("时钟同步") ? "同步时间间隔" : box).setText("");
				find(page, AbstractButton.class, x -> box.equals(x.getText())).doClick();
			}
		});
		press(d, "应用");
		// The old 3 and 15 stay in the file because unticked values are not written.
		awaitSaved("saved with both boxes unticked", Arrays.asList("reconnectTime = 3", "interval = 15"),
				Arrays.asList("isReconnectTime = false", "isNtp = false"));

		onEdt(() -> field(page, "网络连接超时").setText("99"));
		press(d, "默认");
		// 默认 brings back the saved 20, not 17, and replaces the typed 99.
		await("stored values back", 5000, () -> edt(() -> field(page, "网络连接超时").getText().equals("20")));
		press(d, "取消");
		closed(d);
	}

	private static JDialog open() {
		click(toolbarButton("配置"));
		return dialog("配置");
	}

	/** Waits until cfg/EzTransUser.ini holds every user line and cfg/eztrans.ini every app line. */
	private static void awaitSaved(String what, List<String> user, List<String> app) {
		// Polls for up to 5000 ms; a read that throws counts as not saved yet.
		await(what, 5000, () -> {
			try {
				String u = read(new File(CFG, "EzTransUser.ini"));
				String a = read(new File(CFG, "eztrans.ini"));
				return user.stream().allMatch(u::contains) && app.stream().allMatch(a::contains);
			} catch (Exception e) {
				return false;
			}
		});
	}

	private static void press(JDialog d, String button) {
		// Clicks the first button found with exactly this text.
		click(find(d, AbstractButton.class, b -> button.equals(b.getText())));
	}

	private static JTextComponent field(EzCastCfgPanel page, String label) {
		return (JTextComponent) after(page, label);
	}

	/** Types the values and ticks reconnect and clock sync. */
	private static void fill(EzCastCfgPanel page, String ip1, String ip2, String env, String timeout, String dir, String minutes,
			String sync) {
		onEdt(() -> {
			for (String box : new String[] { "与后台失去连接后，每隔", "时钟同步" }) {
				AbstractButton b = find(page, AbstractButton.class, x -> box.equals(x.getText()));
				// doClick toggles the box, so only unticked boxes are clicked.
				if (!b.isSelected()) {
					b.doClick();
				}
			}
			field(page, "后台IP地址1").setText(ip1);
			field(page, "后台IP地址2").setText(ip2);
			field(page, "后台环境号").setText(env);
			field(page, "网络连接超时").setText(timeout);
			field(page, "默认收发目录").setText(dir);
			field(page, "与后台失去连接后，每隔").setText(minutes);
			field(page, "同步时间间隔").setText(sync);
		});
	}
}
