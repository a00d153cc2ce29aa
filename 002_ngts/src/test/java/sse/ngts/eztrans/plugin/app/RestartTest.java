package sse.ngts.eztrans.plugin.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sse.ngts.eztrans.test.Harness.*;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sse.ngts.eztrans.test.AppProbe;

/**
 * Auto-login and exit: what outlives or ends the process, each start in a JVM and working folder of
 * its own (see AppProbe).
 */
public class RestartTest {

	@BeforeAll
	static void server() throws Exception {
		data(null);
		startServer(0);
	}

	@AfterAll
	static void stop() {
		stopServer();
	}

	private static String probe(File dir, String... args) throws Exception {
		new File(dir, "run.log").delete();
		assertEquals(0, run(dir, AppProbe.class.getName(), args), read(new File(dir, "run.log")));
		return read(new File(dir, "run.log"));
	}

	@Test
	void autoLoginSavesThePasswordEncryptedAndTheNextStartLogsInByItself() throws Exception {
		File dir = new File(WORK, "probe5");
		config(dir);
		probe(dir, "login", "auto", "running", "menu");
		assertTrue(read(new File(dir, "cfg/eztrans.ini")).contains("isAutoLoginEnabled = true"));
		List<String> saved = lines(new File(dir, "cfg/security.dat"));
		assertEquals(1, saved.size());
		// security.dat holds one line made of two non-empty, comma-separated parts. Neither part
		// contains the password or the unit in plain text.
		assertTrue(saved.get(0).matches("[^,]+,[^,]+"), saved.get(0));
		assertFalse(saved.get(0).contains(PASSWORD) || saved.get(0).contains(PBU));

		// The second start has no login step, so PROBE RUNNING can only come from the saved
		// password.
		assertTrue(probe(dir, "running", "menu").contains("PROBE RUNNING"), "logged in by itself");
	}

	@Test
	void exitFromTheMenuOrTheWindowWritesStopAndEndsWithZero() throws Exception {
		for (String how : new String[] { "menu", "close" }) {
			// Each way of exiting gets its own folder, so one run's status file cannot pass the
			// other's check.
			File dir = new File(WORK, "probe23" + how);
			config(dir);
			probe(dir, "login", "running", how);
			String header = lines(new File(dir, "transfer/interface/eztrans_stats.txt")).get(0);
			// A fourth field of 2 means the user status was written as stopped on exit.
			assertTrue(header.startsWith("1.0.0  |12345|47|2|"), how + ": " + header);
		}
	}
}
