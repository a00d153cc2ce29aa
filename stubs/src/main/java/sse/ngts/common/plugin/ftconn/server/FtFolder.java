package sse.ngts.common.plugin.ftconn.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import sse.ngts.common.plugin.ftconn.FtErrData;
import sse.ngts.common.plugin.ftconn.FtRefErrCodTblData;

/**
 * Part of the stand-in for the exchange's file-transfer server: reads its data folder (UTF-8
 * text, one record a line, blanks separate fields, '#' starts a comment line). Every call reads
 * the files again, so edits take effect at once.
 * <ul>
 * <li>users.txt: {@code <PBU> <operator> <password>}</li>
 * <li>privileges.txt: {@code date <yyyyMMdd>}; {@code task <txnCode> <qryTxnCode> <1 upload|2 download> <name>};
 * {@code file <name pattern with YYYYMMDD> <owner PBU> <file type> <sub type> <start HH:mm> <end HH:mm>}
 * (a file line belongs to the task line above it)</li>
 * <li>errors.txt: {@code version <number>}; {@code <code> <text>}</li>
 * <li>auth.txt: {@code <granting PBU> <granted PBU>...}, rewritten on change</li>
 * <li>reports/&lt;pbu&gt;/&lt;date&gt;/&lt;file&gt;, uploads/&lt;pbu&gt;/, receipts/&lt;uploaded zip's base name&gt;/</li>
 * </ul>
 */
public class FtFolder {

	/** One file line of privileges.txt. */
	public static class Entry {
		public String pattern;
		public String owner;
		public String fileType;
		public String subType;
		public String start;
		public String end;

		/** The file name for a date: the first YYYYMMDD replaced, as the client does. */
		public String nameFor(String date) {
			return pattern.replaceFirst("YYYYMMDD", date);
		}
	}

	/** One task line of privileges.txt with its files. */
	public static class Task {
		public String txnCode;
		public String qryTxnCode;
		public String direction;
		public String name;
		public List<Entry> files = new ArrayList<Entry>();
	}

	private final File root;

	public FtFolder(File root) {
		this.root = root;
	}

	public File getRoot() {
		return root;
	}

	/** The password of a user, or null when there is no such user. */
	public String password(String pbu, String operator) throws IOException {
		for (String[] f : records("users.txt")) {
			if (f.length >= 3 && f[0].equals(pbu) && f[1].equals(operator)) {
				return f[2];
			}
		}
		return null;
	}

	public String bizDate() throws IOException {
		for (String[] f : records("privileges.txt")) {
			if (f[0].equals("date") && f.length >= 2) {
				return f[1];
			}
		}
		throw new IOException("privileges.txt has no date line");
	}

	public List<Task> tasks() throws IOException {
		List<Task> tasks = new ArrayList<Task>();
		Task task = null;
		for (String line : lines("privileges.txt")) {
			String[] f = line.split("\\s+");
			if (f[0].equals("task") && f.length >= 5) {
				task = new Task();
				task.txnCode = f[1];
				task.qryTxnCode = f[2];
				task.direction = f[3];
				task.name = line.split("\\s+", 5)[4];
				tasks.add(task);
			} else if (f[0].equals("file") && f.length >= 7 && task != null) {
				Entry e = new Entry();
				e.pattern = f[1];
				e.owner = f[2];
				e.fileType = f[3];
				e.subType = f[4];
				e.start = f[5];
				e.end = f[6];
				task.files.add(e);
			}
		}
		return tasks;
	}

	/**
	 * The tasks the unit sees, each with its visible files only: its own files, and the download
	 * files of units that authorized it. Tasks left without files are dropped.
	 */
	public List<Task> visibleTasks(String pbu) throws IOException {
		Map<String, Set<String>> auths = auths();
		List<Task> visible = new ArrayList<Task>();
		for (Task t : tasks()) {
			Task v = new Task();
			v.txnCode = t.txnCode;
			v.qryTxnCode = t.qryTxnCode;
			v.direction = t.direction;
			v.name = t.name;
			for (Entry e : t.files) {
				boolean granted = t.direction.equals("2") && auths.containsKey(e.owner)
						&& auths.get(e.owner).contains(pbu);
				if (e.owner.equals(pbu) || granted) {
					v.files.add(e);
				}
			}
			if (!v.files.isEmpty()) {
				visible.add(v);
			}
		}
		return visible;
	}

	public FtErrData errData() throws IOException {
		FtErrData data = new FtErrData();
		for (String line : lines("errors.txt")) {
			String[] f = line.split("\\s+", 2);
			if (f[0].equals("version") && f.length == 2) {
				int v = Integer.parseInt(f[1].trim());
				data.setVersion(new byte[] { (byte) (v >> 8), (byte) v });
			} else if (f[0].matches("[0-9]+")) {
				data.addErrCode(new FtRefErrCodTblData(Integer.parseInt(f[0]), f.length == 2 ? f[1].trim() : ""));
			}
		}
		return data;
	}

	/** Granting PBU to the PBUs it granted. */
	public synchronized Map<String, Set<String>> auths() throws IOException {
		Map<String, Set<String>> map = new TreeMap<String, Set<String>>();
		if (!new File(root, "auth.txt").exists()) {
			return map;
		}
		for (String[] f : records("auth.txt")) {
			map.put(f[0], new TreeSet<String>(Arrays.asList(f).subList(1, f.length)));
		}
		return map;
	}

	/** Grants (or revokes) and rewrites auth.txt; false when nothing changed. */
	public synchronized boolean changeAuth(String granting, String granted, boolean grant) throws IOException {
		Map<String, Set<String>> map = auths();
		Set<String> set = map.get(granting);
		if (set == null) {
			set = new TreeSet<String>();
			map.put(granting, set);
		}
		boolean changed = grant ? set.add(granted) : set.remove(granted);
		if (!changed) {
			return false;
		}
		StringBuilder sb = new StringBuilder("# stand-in for the exchange's file-transfer server: authorizations, rewritten on change\n"
				+ "# <granting PBU> <granted PBU>...\n");
		for (Map.Entry<String, Set<String>> e : map.entrySet()) {
			if (e.getValue().isEmpty()) {
				continue;
			}
			sb.append(e.getKey());
			for (String p : e.getValue()) {
				sb.append(' ').append(p);
			}
			sb.append('\n');
		}
		File tmp = new File(root, "auth.txt.tmp");
		Files.write(tmp.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		Files.move(tmp.toPath(), new File(root, "auth.txt").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return true;
	}

	public File report(String pbu, String date, String fileName) {
		return new File(new File(new File(new File(root, "reports"), pbu), date), fileName);
	}

	public File uploads(String pbu) {
		return new File(new File(root, "uploads"), pbu);
	}

	public File receipts(String base) {
		return new File(new File(root, "receipts"), base);
	}

	private List<String[]> records(String name) throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		for (String line : lines(name)) {
			list.add(line.split("\\s+"));
		}
		return list;
	}

	/** Trimmed lines, without blank and comment lines. */
	private List<String> lines(String name) throws IOException {
		List<String> list = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(root, name).toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#")) {
				list.add(line);
			}
		}
		return list;
	}
}
