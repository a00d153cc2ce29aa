package sse.ngts.eztrans.plugin.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sse.ngts.eztrans.test.Harness.*;

import java.io.File;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.model.LogObject;
import sse.ngts.ezcast.plugin.view.ui.SystemPanel;

/**
 * Connection loss, ping and NTP with 与后台失去连接后 (0 minutes: every 5 s) and 时钟同步 ticked, the server
 * stand-in's clock 5.5 s ahead.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ConnectionTest {

	@BeforeAll
	static void start() throws Exception {
		config("isReconnectTime=true", "isNtp=true");
		data(null);
		startServer(5500);
		startApp(true);
		login();
	}

	@AfterAll
	static void stop() {
		stopServer();
	}

	@Test
	@Order(1)
	void ntpAtLoginLogsTheOffsetAndSetsTheClockThroughCmd() throws Exception {
		// The 5500 ms offset is logged as 5 seconds.
		awaitLog("本地比服务器慢5秒");
		await("caption 系统时间", 3000, () -> edt(() -> findOrNull(find(main().getConsolePanel(), SystemPanel.class, x -> true),
				JLabel.class, l -> "系统时间：".equals(l.getText())) != null));
		// A failed read counts as "not there yet", and await keeps polling until cmd.log can be
		// read.
		String cmd = await("cmd.log", 5000, () -> {
			try {
				return read(new File(WORK, "cmd.log"));
			} catch (Exception e) {
				return null;
			}
		});
		assertTrue(cmd.contains("cmd /c date ") && cmd.contains("cmd /c time "), cmd);
	}

	@Test
	@Order(2)
	void pingNoticesAStoppedServerWithinFiveSeconds() throws Exception {
		loggedIn();
		// Only entries logged after this mark count, so an earlier disconnect cannot satisfy the
		// wait.
		int mark = mark();
		long stopped = System.currentTimeMillis();
		stopServer();
		awaitLog(mark, "与主机连接断开");
		// Under 7 s from stop to log entry: the 5 s ping interval plus slack.
		assertTrue(System.currentTimeMillis() - stopped < 7000, "only the ping talks while idle");
		startServer(5500);
		awaitLog(mark, "登录成功");
		await("reconnected", 5000, () -> status() == User.UserStatus.RUNNING);
	}

	@Test
	@Order(3)
	void connectionLostLogsOutLocallyAndReconnects() throws Exception {
		loggedIn();
		int mark = mark();
		stopServer();
		// The disconnect is expected as a HOST_ERROR entry.
		assertEquals(LogObject.Type.HOST_ERROR, awaitLog(mark, "与主机连接断开").getType(), "shown in red");
		await("local logout", 5000, () -> status() == User.UserStatus.STOP);
		await("status file", 5000, () -> {
			try {
				// After the local logout, the fourth field of the status file's first line must
				// read 2. LoginSessionTest expects 1 there while logged in.
				return lines(STATUS).get(0).startsWith("1.0.0  |12345|47|2|");
			} catch (Exception e) {
				return false;
			}
		});
		// A fresh mark, so the wait below cannot match a 登录成功 logged before the stop.
		mark = mark();
		startServer(5500);
		awaitLog(mark, "登录成功");
		await("reconnected", 5000, () -> status() == User.UserStatus.RUNNING);
	}
}
