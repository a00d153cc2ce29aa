package sse.ngts.eztrans.plugin.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sse.ngts.eztrans.test.Harness.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sse.ngts.ezcast.core.model.JobObject.JobStatus;
import sse.ngts.ezcast.core.model.LogObject;
import sse.ngts.ezcast.core.model.TaskObject;

/**
 * Timed transfers, valid windows and the status file, and the rules they rest on: one run of the
 * transfer timer (10 s after login) over started tasks, each set up for one outcome. Uploads: etfa
 * (ETF receipt |Y|), etfb (no .flg), etfc (no data file), etfd (ETF receipt |N|), etfe (ETF receipt
 * ending at its marker), zrta (ZRT receipt 000), zrtb (ZRT receipt 001).
 * Downloads: jsmx (report), cjhb (report not generated), kong (empty report), lost (not in the
 * report list), date (no file date), wait (outside its window).
 */
public class TransferTest {

	/**
	 * window(from, to) counts minutes from now. IN starts after it ends, so it crosses midnight
	 * and holds the present minute; OUT does not hold it. At 12:00, IN is "14:00 13:00" and OUT is
	 * "13:00 14:00".
	 */
	private static final String IN = window(120, 60), OUT = window(60, 120);
	private static final String[] UPLOADS = { "etfa", "etfb", "etfc", "etfd", "etfe", "zrta", "zrtb" };
	private static final String[] DOWNLOADS = { "jsmx", "cjhb", "kong", "lost", "date", "wait" };
	private static final String ETF = "se001fm001etfc20261217001.txt", ZRT = "se030bdzq20261217001.txt";

	@BeforeAll
	static void start() throws Exception {
		// config() deletes cfg/ and transfer/, so the upload files and tasks.xml below must be
		// written after it.
		config();
		StringBuilder privileges = new StringBuilder("task 311001 311002 1 ETF申购赎回清单上传\n");
		List<String> tasks = new ArrayList<String>();
		for (String u : UPLOADS) {
			// Each upload gets an IN-window privilege and a folder of its own, which is the task's
			// dir and where the upload test inspects what is left.
			privileges.append("file ").append(name(u)).append(" 12345 ETF 01 ").append(IN).append('\n');
			File dir = new File(DIR, u);
			tasks.add(task(name(u), PBU, "ETF", "311001", "311002", 1, 1, dir));
			// Leaving out etfc's data file and etfb's flag file sets up the 1411 and 1412 cases;
			// the flag files that are written are empty.
			if (!u.equals("etfc")) {
				write(new File(dir, u + "12345_" + DATE + ".txt"), "data of " + u);
			}
			if (!u.equals("etfb")) {
				write(new File(dir, u + "12345_" + DATE + ".flg"), "");
			}
		}
		privileges.append("task 312001 312002 2 结算报表下载\n");
		for (String d : DOWNLOADS) {
			privileges.append("file ").append(name(d)).append(" 12345 RPT ").append(d.toUpperCase()).append(' ')
					.append(d.equals("wait") ? OUT : IN).append('\n');
			// date's transaction code and lost's query code differ from the 312001/312002 of the
			// privilege line; the download test expects 1414 and 1410 from them.
			tasks.add(task(name(d), PBU, "RPT", d.equals("date") ? "319998" : "312001", d.equals("lost") ? "319999" : "312002",
					2, 1, DIR));
		}
		// data() splits each entry at its first colon into path and text, so each receipt lands
		// under receipts/<prefix>12345_<DATE>/. The kong report has nothing after its colon and so
		// is an empty file.
		String receipts = "receipts/%s12345_" + DATE + "/%s:%s";
		data(privileges.toString(), "reports/12345/" + DATE + "/kong12345_" + DATE + ".txt:",
				String.format(receipts, "etfa", ETF, "<ETFVldRslt>\n|Y|\n</ETFVldRslt>\n"),
				String.format(receipts, "etfd", ETF, "<ETFVldRslt>\n|N|\n</ETFVldRslt>\n"),
				String.format(receipts, "etfe", ETF, "<ETFVldRslt>\n"),
				String.format(receipts, "zrta", ZRT, "123456789012345678901234 000\n"),
				String.format(receipts, "zrtb", ZRT, "123456789012345678901234 001\n"));
		// The tasks and server data must exist before the server and program start; login then
		// starts the timer whose run every test observes.
		tasks(tasks.toArray(new String[0]));
		startServer(0);
		startApp(true);
		login();
	}

	@AfterAll
	static void stop() {
		stopServer();
	}

	private static String name(String prefix) {
		return prefix + "12345_YYYYMMDD.txt";
	}

	/** The task shown for the prefix once the test holds, after the timer's run. */
	private static TaskObject awaitTask(String prefix, Predicate<TaskObject> test) {
		// 40 s covers the 10 s delay before the run plus the transfers; rowOf is looked up again
		// on each poll rather than once.
		return await(prefix + " transferred", 40000, () -> {
			TaskObject t = shownTasks().get(rowOf(name(prefix)));
			return test.test(t) ? t : null;
		});
	}

	private static TaskObject awaitStatus(String prefix, JobStatus status) {
		return awaitTask(prefix, t -> t.getJobStatus() == status);
	}

	@Test
	void timedDownloadWritesTheReportUnderItsDateAndSucceeds() throws Exception {
		awaitStatus("jsmx", JobStatus.SUCCESS);
		Map<String, String> row = row(name("jsmx"));
		assertEquals("jsmx12345_20261217.txt", row.get("文件"));
		assertEquals(DATE, row.get("文件日期"));
		assertTrue(row.get("完成时间").matches("\\d\\d:\\d\\d"), row.get("完成时间"));
		// The report must land in transfer/<DATE>/ and match the server's copy byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(DATA, "reports/12345/" + DATE + "/jsmx12345_" + DATE + ".txt").toPath()),
				Files.readAllBytes(new File(DIR, DATE + "/jsmx12345_" + DATE + ".txt").toPath()));
		awaitLog("传输成功 [jsmx12345_YYYYMMDD.txt][20261217]");
	}

	@Test
	void downloadOutcomes_notGenerated1413_notListed1410_empty_noFileDate1414() {
		// cjhb is awaited by code rather than status, because after 1413 it stays in DOWNLOAD
		// instead of ending.
		TaskObject cjhb = awaitTask("cjhb", t -> "1413".equals(t.getCode()));
		assertEquals(JobStatus.DOWNLOAD, cjhb.getJobStatus());
		assertEquals("报表尚未生成", cjhb.getComments());
		TaskObject lost = awaitStatus("lost", JobStatus.FAIL);
		assertEquals("1410", lost.getCode());
		assertEquals("无法从下载查询中获取所需下载文件的信息", lost.getComments());
		assertEquals(LogObject.Type.HOST_ERROR, awaitLog("传输失败 [lost12345_YYYYMMDD.txt]").getType());
		TaskObject kong = awaitStatus("kong", JobStatus.SUCCESS);
		assertEquals("当日无此报表", kong.getComments());
		assertFalse(new File(DIR, DATE + "/kong12345_" + DATE + ".txt").exists());
		TaskObject date = awaitStatus("date", JobStatus.FAIL);
		assertEquals("1414", date.getCode());
		assertEquals("获取文件日期失败", date.getComments());
	}

	@Test
	void timedUploadZipsDataAndFlagSendsThemAndUnpacksTheReceipt() throws Exception {
		awaitStatus("etfa", JobStatus.SUCCESS);
		File dir = new File(DIR, "etfa");
		try (ZipFile zip = new ZipFile(new File(DATA, "uploads/12345/etfa12345_" + DATE + ".zip"))) {
			List<String> entries = new ArrayList<String>();
			zip.stream().forEach(e -> entries.add(e.getName()));
			assertEquals(Arrays.asList("etfa12345_20261217.txt", "etfa12345_20261217.flg"), entries);
		}
		assertTrue(new File(dir, ETF).isFile(), "receipt unpacked");
		// Only the two source files and the unpacked receipt may remain, so no zip is left in the
		// folder.
		List<String> left = Arrays.asList(dir.list());
		Collections.sort(left);
		assertEquals(Arrays.asList("etfa12345_20261217.flg", "etfa12345_20261217.txt", ETF), left, "zips deleted");
	}

	@Test
	void uploadReadiness_noFlag1412_noData1411() {
		TaskObject etfb = awaitTask("etfb", t -> "1412".equals(t.getCode()));
		assertEquals("待上传标志文件尚未就绪", etfb.getComments());
		TaskObject etfc = awaitTask("etfc", t -> "1411".equals(t.getCode()));
		assertEquals("待上传文件尚未就绪", etfc.getComments());
		for (TaskObject t : Arrays.asList(etfb, etfc)) {
			assertEquals(JobStatus.UPLOAD, t.getJobStatus());
		}
		assertFalse(new File(DATA, "uploads/12345/etfb12345_" + DATE + ".zip").exists());
	}

	@Test
	void receiptChecks_etfNeedsY_zrtNeeds000_else1403() {
		awaitStatus("zrta", JobStatus.SUCCESS);
		// etfd's |N|, etfe's receipt that stops at its opening marker and zrtb's 001 must each
		// fail with 1403, while zrta's 000 succeeds.
		for (String failed : new String[] { "etfd", "etfe", "zrtb" }) {
			TaskObject t = awaitStatus(failed, JobStatus.FAIL);
			assertEquals("1403", t.getCode());
			assertEquals("文件校验失败", t.getComments());
		}
	}

	@Test
	void onlyJobsInsideTheirWindowTransfer() {
		awaitStatus("jsmx", JobStatus.SUCCESS);
		TaskObject wait = shownTasks().get(rowOf(name("wait")));
		assertEquals(JobStatus.WAIT, wait.getJobStatus());
		assertEquals("", wait.getCode() + wait.getComments() + wait.getFinishTime());
		for (String[] w : new String[][] { { "wait", OUT }, { "jsmx", IN } }) {
			String[] t = w[1].split(" ");
			// Zero-padded HH:mm strings compare in time order, so a start after the end shows 跨日.
			// At 12:00, IN's cell reads "14:00 — 13:00 (跨日)" and OUT's reads "13:00 — 14:00 (当日)".
			assertEquals(t[0] + " — " + t[1] + (t[0].compareTo(t[1]) > 0 ? " (跨日)" : " (当日)"), row(name(w[0])).get("传输时间段"));
		}
	}

	@Test
	void statusFileHoldsHeaderTaskLinesAndTime() throws Exception {
		List<String> lines = awaitTransfers();
		// The header carries environment 47 and the task count 13, seven uploads plus six
		// downloads. The 15 lines are the header, 13 task lines and a timestamp line.
		assertEquals("1.0.0  |12345|47|1|13   |", lines.get(0));
		assertEquals(15, lines.size());
		assertTrue(lines.get(14).matches("\\d{8}-\\d\\d:\\d\\d:\\d\\d \\|"), lines.get(14));
		String jsmx = line(lines, "jsmx");
		// The fifth field is 2 here, 3 for failed lost and 1 for waiting wait; wait's line still
		// shows 20261217 though it never transferred.
		assertTrue(jsmx.matches("jsmx12345_YYYYMMDD.txt +\\|20261217\\|业务312001 +\\|1\\|2\\|\\d\\d:\\d\\d +\\| +\\| +\\|"), jsmx);
		String lost = line(lines, "lost");
		assertTrue(lost.matches(".*\\|1\\|3\\|\\d\\d:\\d\\d +\\|1410 +\\|无法从下载查询中获取所需下载文件的信息 +\\|"), lost);
		assertTrue(line(lines, "wait").matches("wait12345_YYYYMMDD.txt +\\|20261217\\|业务312001 +\\|1\\|1\\| {18}\\| {10}\\| {60}\\|"));
	}

	@Test
	void statusFileFieldWidths() throws Exception {
		List<String> lines = awaitTransfers();
		// Widths are UTF-8 byte counts, so 业务312001 fills 12 of its field's 40.
		assertEquals(Arrays.asList(7, 5, 2, 1, 5), widths(lines.get(0)));
		for (String line : lines.subList(1, lines.size() - 1)) {
			assertEquals(Arrays.asList(40, 8, 40, 1, 1, 18, 10, 60), widths(line), line);
		}
		assertEquals(Arrays.asList(18), widths(lines.get(lines.size() - 1)));
	}

	/** The status file once the run is over: it is rewritten after every change. */
	private static List<String> awaitTransfers() {
		awaitStatus("lost", JobStatus.FAIL);
		return await("status file after the run", 10000, () -> {
			try {
				List<String> lines = lines(STATUS);
				// The file is read twice, 1.5 s apart, and is taken only when unchanged and
				// holding lost's 1410. A file still being rewritten is therefore retried, as is a
				// read error such as a missing file.
				pause(1500);
				return line(lines, "lost").contains("|1410") && lines.equals(lines(STATUS)) ? lines : null;
			} catch (Exception e) {
				return null;
			}
		});
	}

	private static String line(List<String> lines, String prefix) {
		for (String line : lines) {
			if (line.startsWith(prefix)) {
				return line;
			}
		}
		// Returning an empty string rather than null lets the callers' matches() fail as an
		// assertion instead of throwing.
		return "";
	}
}
