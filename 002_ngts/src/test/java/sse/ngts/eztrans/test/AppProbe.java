package sse.ngts.eztrans.test;

import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.model.LogObject;

/**
 * The program in a JVM of its own, for tests of what ends or restarts it. Starts it as the host
 * does in the working folder, then: "login" logs in ("auto" ticks 自动登录), "running" waits till
 * logged in, "rows" prints the log panel's rows; "menu" exits through 系统/退出, "close" closes the
 * main window, otherwise the probe exits with 0. A failed step exits with 2.
 */
public class AppProbe {

	public static void main(String[] args) {
		List<String> a = Arrays.asList(args);
		try {
			Harness.startApp(true);
			if (a.contains("login")) {
				Harness.login(Harness.PBU, Harness.OPER, Harness.PASSWORD, a.contains("auto"));
			}
			if (a.contains("running")) {
				Harness.await("running", 30000, () -> Harness.status() == User.UserStatus.RUNNING);
				Harness.idle();
				System.out.println("PROBE RUNNING");
			}
			if (a.contains("rows")) {
				for (LogObject row : Harness.logRows()) {
					System.out.println("PROBE ROW " + row.getMessage());
				}
			}
			System.out.flush();
			if (a.contains("menu")) {
				Harness.click(Harness.menuItem("系统", "退出"));
			} else if (a.contains("close")) {
				SwingUtilities.invokeLater(() -> Harness.frame()
						.dispatchEvent(new WindowEvent(Harness.frame(), WindowEvent.WINDOW_CLOSING)));
			} else {
				System.exit(0);
			}
			Thread.sleep(20000);
			System.out.println("PROBE still running");
		} catch (Throwable e) {
			e.printStackTrace(System.out);
		}
		System.exit(2);
	}
}
