/*
 * Checks how the configuration singletons read their files under cfg/ at start-up. Each test first
 * deletes or rewrites the file it needs, then builds a new instance through fresh(), which calls
 * the private no-argument constructor so the file is read again instead of reusing the cached
 * singleton. Error texts are checked in layers: built-ins, then entries from errors.xml, then a
 * stored server table. The saved password must round-trip encrypted. Environment numbers outside
 * the production list must give the test-title alert. All tests share the working directory's cfg/
 * folder, so the order of file resets inside each test matters.
 */
package sse.ngts.ezcast.core.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import sse.ngts.common.plugin.ftconn.FtErrData;
import sse.ngts.common.plugin.ftconn.FtRefErrCodTblData;
import sse.ngts.ezcast.core.ErrCodeMapping;

/**
 * Start-up rules read from cfg/: error texts, the saved password and the production environment
 * list. A singleton built from a file is built afresh through its private constructor, as the next
 * start of the program would build it.
 */
@Timeout(20)
class ConfigRulesTest {

	@BeforeAll
	static void cfg() {
		// Creates the folder so later writes into cfg/ succeed; an existing folder is left as it
		// is.
		new File("cfg").mkdirs();
	}

	@Test
	void errorTextsComeFromBuiltInsThenErrorsXmlThenTheServerTable() throws Exception {
		File xml = new File("cfg/errors.xml");
		// Removing the file makes the constructor meet a missing errors.xml, which it must create;
		// deleting a file that is already gone is harmless.
		xml.delete();
		ErrCodeMapping mapping = fresh(ErrCodeMapping.class);
		assertTrue(xml.isFile(), "errors.xml is created when missing");
		assertEquals("报表尚未生成", mapping.getErrorTxt("1413"));
		// An unknown code gives an empty string, not null.
		assertEquals("", mapping.getErrorTxt("8888"));

		write(xml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<errors id=\"3\">"
				+ "<error id=\"1413\" name=\"报表今日未出\"/><error id=\"9001\" name=\" 本地错误 \"/></errors>");
		mapping = fresh(ErrCodeMapping.class);
		assertEquals("报表今日未出", mapping.getErrorTxt("1413"));
		assertEquals("本地错误", mapping.getErrorTxt("9001"));
		// 4052 is not in the file but still has its built-in text, so errors.xml replaces only the
		// ids it lists.
		assertEquals("连接主机超时", mapping.getErrorTxt("4052"));

		// The server's table at login is stored with its version and read at the next start.
		FtErrData server = new FtErrData();
		server.setVersion(new byte[] { 1, 2 });
		server.addErrCode(new FtRefErrCodTblData(9002, "服务器错误"));
		// The update goes through the shared singleton, while the read-back uses a freshly
		// constructed mapping, as after a restart.
		EzCastErrConfig.getInstance().update(server);
		mapping = fresh(ErrCodeMapping.class);
		assertEquals("服务器错误", mapping.getErrorTxt("9002"));
		assertArrayEquals(new byte[] { 1, 2 }, EzCastErrConfig.getInstance().getVersion());
	}

	@Test
	void theSavedPasswordIsEncryptedReadAtTheNextStartAndClearedAtLogout() throws Exception {
		File dat = new File("cfg/security.dat");
		dat.delete();
		PasswordConfiguration.getInstance().update("12345000001", "s3cret");
		String text = new String(Files.readAllBytes(dat.toPath()), StandardCharsets.UTF_8);
		// Reads the raw file as UTF-8 and requires that neither the plain password nor the user
		// name appears in it.
		assertFalse(text.contains("s3cret") || text.contains("12345000001"), text);

		PasswordConfiguration next = fresh(PasswordConfiguration.class);
		assertEquals(Collections.singletonList("12345000001"), next.getUserNames());
		assertEquals("s3cret", next.getPwd("12345000001"));

		// A null password removes the user, and the next start reports null rather than an empty
		// list.
		next.update("12345000001", null);
		assertNull(fresh(PasswordConfiguration.class).getUserNames());
	}

	@Test
	void envNoOutsideTheProductionListGivesTheTestTitleAlert() throws Exception {
		File prod = new File(ProdEvenoConfig.fileName);
		// With no production list file, the assertions expect 04 to count as production and 05
		// not.
		prod.delete();
		ProdEvenoConfig.getInstance().init();
		assertEquals("", alertFor("04"));
		assertEquals(" - ( 测试环境[05] )", alertFor("05"));

		// Blank lines and surrounding spaces are tolerated. Once 05 is listed it loses the alert,
		// and 06 gets one in the form " - ( 测试环境[NN] )".
		write(prod, "\n 05 \n");
		ProdEvenoConfig.getInstance().init();
		assertEquals("", alertFor("05"));
		assertEquals(" - ( 测试环境[06] )", alertFor("06"));
	}

	private static String alertFor(String envNo) throws Exception {
		// Overwrites the whole of eztrans.ini, so only envNo is set for that init.
		write(new File("cfg/eztrans.ini"), "[EzTrans]\nenvNo = " + envNo + "\n");
		EzCastConfig.getInstance().init();
		return EzCastConfig.getInstance().getTitleAlert();
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static <T> T fresh(Class<T> type) throws Exception {
		// getDeclaredConstructor also finds a private constructor; without setAccessible(true),
		// newInstance would throw IllegalAccessException.
		Constructor<T> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}
}
