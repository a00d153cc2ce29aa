/*
 * Starts the app with environment numbers that are not production ones. The first test answers the
 * warning with NO, then expects a message pointing to the configuration and the config dialog
 * preloaded with 05. After cancelling, it expects the title alert, the pink background and no
 * login dialog. The second test runs a probe in its own folder with env 7 and reads its log.
 */
package sse.ngts.eztrans.plugin.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sse.ngts.eztrans.test.Harness.*;

import java.awt.Color;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import sse.ngts.common.core.security.SecurityMan;

import sse.ngts.eztrans.plugin.view.LoginDialog;
import sse.ngts.eztrans.test.AppProbe;

/**
 * Starting with an environment number that is not a production one.
 */
public class NonProdEnvTest {

	@Test
	void aTestEnvironmentIsPinkCarriesATitleAlertAndLeadsToTheConfiguration() throws Exception {
		config("envNo=05");
		startApp(false);
		// Answering NO leads to a message about changing the environment number in the interface.
		String warning = answer(JOptionPane.NO_OPTION);
		assertTrue(warning.contains("#05") && warning.contains("不是生产环境"), warning);
		assertTrue(answer(JOptionPane.OK_OPTION).contains("界面修改环境号"));
		JDialog config = dialog("配置");
		EzCastCfgPanel page = find(config, EzCastCfgPanel.class, x -> true);
		assertEquals("05", edt(() -> ((JTextComponent) after(page, "后台环境号")).getText()));
		click(find(config, AbstractButton.class, b -> "取消".equals(b.getText())));
		closed(config);

		assertEquals("示例公司通用文件传输软件 - ( 测试环境[05] )", frame().getTitle());
		assertEquals(new Color(255, 196, 196), frame().getContentPane().getBackground());
		assertFalse(edt(() -> LoginDialog.getInstance().isShowing()), "no login before the environment is confirmed");
	}

	@Test
	void anEnvironmentNumberOfOneDigitIsRefusedInTheLog() throws Exception {
		File dir = new File(WORK, "probe-env7");
		config(dir, "envNo=7");
		// The old log is removed so the read sees only this run.
		new File(dir, "run.log").delete();
		// A log row carries the user's PBU and operator, so a user saved by an earlier login is there.
		SecurityMan sec = SecurityMan.getInstance();
		write(new File(dir, "cfg/security.dat"), sec.encrypt(PBU + OPER) + "," + sec.encrypt(PASSWORD) + "\n");
		// The probe must exit with code 0 after running with the argument rows.
		assertEquals(0, run(dir, AppProbe.class.getName(), "rows"));
		String out = read(new File(dir, "run.log"));
		// A one-digit number such as 7 is refused with this row.
		assertTrue(out.contains("PROBE ROW 后台环境号输入不合法:[7]，请在配置界面输入两位数字环境号！"), out);
	}
}
