package sse.ngts.eztrans.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import sse.ngts.common.core.framework.Launcher;
import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.plugin.view.EzFrame;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.model.LogObject;
import sse.ngts.ezcast.core.model.TaskObject;
import sse.ngts.ezcast.plugin.view.ui.LogTablePanel;
import sse.ngts.ezcast.plugin.view.ui.MainPanel;
import sse.ngts.eztrans.plugin.view.LoginDialog;

/**
 * Whole-program test harness. The working folder (the module's target/, or a probe's folder)
 * holds cfg/ and transfer/ as the program expects; the server stand-in runs as a subprocess on
 * 127.0.0.1 with a copy of stubs/data; the program starts through the host launcher and is driven
 * through its windows, with JOptionPane dialogs answered from the test.
 */
public final class Harness {

	/** Listed in cfg/ProdEnvNo.ini, so a production environment; its port is 10016 + 47 * 100. */
	public static final String ENV = "47";
	public static final int PORT = 10016 + 4700;
	public static final String PBU = "12345", OPER = "000001", PASSWORD = "test1234", DATE = "20261217";
	public static final File WORK = new File(System.getProperty("user.dir")).getAbsoluteFile();
	public static final File CFG = new File(WORK, "cfg");
	public static final File DIR = new File(WORK, "transfer");
	public static final File STATUS = new File(DIR, "interface/eztrans_stats.txt");
	public static final File DATA = new File(WORK, "ftdata");
	static final File REPO = new File(System.getProperty("basedir", WORK.getParent())).getAbsoluteFile().getParentFile();

	private static Process server;
	private static Thread launcher;
	private static volatile Throwable launchError;

	/** Titles of the dialogs opened so far. */
	public static final List<String> OPENED = new CopyOnWriteArrayList<String>();

	static {
		Runtime.getRuntime().addShutdownHook(new Thread(Harness::stopServer));
		if (!GraphicsEnvironment.isHeadless()) {
			Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
				if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof Dialog) {
					OPENED.add(((Dialog) e.getSource()).getTitle());
				}
			}, AWTEvent.WINDOW_EVENT_MASK);
		}
	}

	private Harness() {
	}

	// ---- files ----

	/**
	 * A fresh cfg/ and transfer/ in work: eztrans.ini, EzTransUser.ini (absolute transfer paths,
	 * timer 3600 s so the transfer timer runs once, 10 s after login) and ProdEnvNo.ini, with
	 * "key=value" changes; then extra "cfg file:text" entries.
	 */
	public static void config(File work, String... changes) throws IOException {
		File cfg = new File(work, "cfg");
		File dir = new File(work, "transfer");
		delete(cfg);
		delete(dir);
		new File(work, "cmd.log").delete();
		Map<String, String> app = new LinkedHashMap<String, String>();
		app.put("envNo", ENV);
		app.put("isAutoLoginEnabled", "false");
		app.put("isReconnectTime", "false");
		app.put("isNtp", "false");
		Map<String, String> user = new LinkedHashMap<String, String>();
		user.put("defaultDir", dir.getPath());
		user.put("interfaceDir", new File(dir, "interface").getPath());
		user.put("server.ip1", "127.0.0.1");
		user.put("server.ip2", "");
		user.put("server.ip3", "");
		user.put("local.ip", "");
		user.put("timeout", "10");
		user.put("timer", "3600");
		user.put("reconnectTime", "0");
		user.put("interval", "30");
		for (String change : changes) {
			int eq = change.indexOf('=');
			int colon = change.indexOf(':');
			if (colon > 0 && (eq < 0 || colon < eq)) {
				write(new File(cfg, change.substring(0, colon)), change.substring(colon + 1));
			} else {
				String key = change.substring(0, eq);
				(app.containsKey(key) ? app : user).put(key, change.substring(eq + 1));
			}
		}
		new File(dir, "interface").mkdirs();
		write(new File(cfg, "eztrans.ini"), ini(app));
		write(new File(cfg, "EzTransUser.ini"), ini(user));
		write(new File(cfg, "ProdEnvNo.ini"), ENV + "\n");
	}

	public static void config(String... changes) throws IOException {
		config(WORK, changes);
	}

	private static String ini(Map<String, String> values) {
		StringBuilder sb = new StringBuilder("[EzTrans]\n");
		for (Map.Entry<String, String> e : values.entrySet()) {
			sb.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
		}
		return sb.toString();
	}

	/** cfg/tasks.xml holding the given task elements for the test user. */
	public static void tasks(String... tasks) throws IOException {
		write(new File(CFG, "tasks.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<users><user ID=\"" + PBU + OPER
				+ "\">" + String.join("", tasks) + "</user></users>\n");
	}

	/** A daily task element of cfg/tasks.xml (direction 1 upload, 2 download; status 1 started, 2 paused). */
	public static String task(String file, String owner, String type, String txnCode, String qryCode, int direction,
			int status, File dir) {
		return "<task ID=\"" + file + "\" name=\"业务" + txnCode + "\" txnCode=\"" + txnCode + "\" txnCodeQuery=\""
				+ qryCode + "\" type=\"1\" direction=\"" + direction + "\" status=\"" + status + "\"><job ID=\"" + file
				+ "\" date=\"\" status=\"1\" dir=\"" + dir.getPath() + "\" finishTime=\"\" errorID=\"\" pbu=\"" + owner
				+ "\" fileType=\"" + type + "\" startTime=\"\" endTime=\"\"/></task>";
	}

	/**
	 * A fresh copy of stubs/data as the server's data, with privileges.txt replaced when given,
	 * then "path:text" files written into it.
	 */
	public static void data(String privileges, String... files) throws IOException {
		delete(DATA);
		copy(new File(REPO, "stubs/data"), DATA);
		if (privileges != null) {
			write(new File(DATA, "privileges.txt"), "date " + DATE + "\n" + privileges);
		}
		for (String f : files) {
			int colon = f.indexOf(':');
			write(new File(DATA, f.substring(0, colon)), f.substring(colon + 1));
		}
	}

	/** "HH:mm HH:mm": minutes from now, wrapping at midnight. */
	public static String window(int from, int to) {
		DateTimeFormatter f = DateTimeFormatter.ofPattern("HH:mm");
		LocalTime now = LocalTime.now();
		return now.plusMinutes(from).format(f) + " " + now.plusMinutes(to).format(f);
	}

	public static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static List<String> lines(File file) throws IOException {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}

	public static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File c : from.listFiles()) {
				copy(c, new File(to, c.getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	// ---- processes ----

	/** Starts the server stand-in on 127.0.0.1:PORT with DATA, answering NTP with the offset. */
	public static void startServer(long ntpOffset) throws IOException {
		assertFalse(listening(), "port " + PORT + " is taken by another process");
		server = process(WORK, new File(WORK, "ftserver.log"), "sse.ngts.common.plugin.ftconn.server.FtServer",
				DATA.getPath(), "127.0.0.1", String.valueOf(PORT), String.valueOf(ntpOffset));
		await("server stand-in", 20000, () -> listening() || !server.isAlive());
		assertFalse(!server.isAlive(), "server stand-in ended, see ftserver.log");
	}

	public static void stopServer() {
		if (server != null) {
			server.destroy();
			try {
				server.waitFor(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			server = null;
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", PORT), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** A JVM on the test class path running mainClass in dir, its output appended to out. */
	public static Process process(File dir, File out, String mainClass, String... args) throws IOException {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dfile.encoding=UTF-8", "-Dbasedir=" + new File(REPO, "002_ngts"), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), mainClass));
		cmd.addAll(Arrays.asList(args));
		dir.mkdirs();
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(out)).start();
	}

	/** Runs mainClass in dir to its end (at most 60 s) and returns its exit code. */
	public static int run(File dir, String mainClass, String... args) throws Exception {
		Process p = process(dir, new File(dir, "run.log"), mainClass, args);
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail(mainClass + " did not end, see " + new File(dir, "run.log"));
		}
		return p.exitValue();
	}

	// ---- the program ----

	/**
	 * Starts the program as the host does (Launcher: UIManager, new EzTransApp, init, start) on a
	 * thread of its own and waits for the main window; with untilStarted also for start's end.
	 */
	public static void startApp(boolean untilStarted) {
		launcher = new Thread(() -> {
			try {
				Launcher.main(new String[0]);
			} catch (Throwable e) {
				launchError = e;
			}
		}, "launcher");
		launcher.setDaemon(true);
		launcher.start();
		await("main window", 30000, () -> launchError != null
				|| edt(() -> UIManager.getInstance().getFrame() != null && UIManager.getInstance().getFrame().isShowing()));
		if (untilStarted) {
			await("start to end", 30000, () -> !launcher.isAlive());
		}
		assertNull(launchError);
	}

	public static EzFrame frame() {
		return UIManager.getInstance().getFrame();
	}

	public static MainPanel main() {
		return (MainPanel) UIManager.getInstance().getMainPanel();
	}

	public static User.UserStatus status() {
		User user = EnvMgr.getInstance().getUser();
		return user == null ? null : user.getStatus();
	}

	public static void fire(int id, Object data, String txt) {
		ChainServiceImpl.getInstance().getChain().fireEvent(new SimpleEvent(id, data, null, txt));
	}

	public static void fire(Event event) {
		ChainServiceImpl.getInstance().getChain().fireEvent(event);
	}

	/** Fills the login dialog (opened from the toolbar when hidden) and presses 登录. */
	public static void login(String pbu, String oper, String password, boolean auto) {
		idle();
		if (!edt(() -> LoginDialog.getInstance().isShowing())) {
			onEdt(() -> toolbarButton("登录").doClick());
		}
		LoginDialog d = LoginDialog.getInstance();
		onEdt(() -> {
			((JTextComponent) named(d, "jUserTextField")).setText(pbu);
			((JTextComponent) named(d, "jOpertorTextField")).setText(oper);
			((JTextComponent) named(d, "jPasswordTextField")).setText(password);
			find(d, AbstractButton.class, b -> "自动登录".equals(b.getText())).setSelected(auto);
		});
		click((AbstractButton) named(d, "jLoginButton"));
	}

	/** Logs in as the sample user and waits till running. */
	public static void login() {
		int mark = mark();
		login(PBU, OPER, PASSWORD, false);
		awaitLog(mark, "登录成功");
		await("login", 20000, () -> status() == User.UserStatus.RUNNING);
		idle();
	}

	/** Logs the sample user in unless running. */
	public static void loggedIn() {
		if (status() != User.UserStatus.RUNNING) {
			login();
		}
	}

	/** 注销 from the toolbar, then the dialog's 注销; waits till stopped. */
	public static void logout() {
		int mark = mark();
		onEdt(() -> toolbarButton("注销").doClick());
		click((AbstractButton) named(LoginDialog.getInstance(), "jLogoutButton"));
		awaitLog(mark, "注销成功");
		await("logout", 20000, () -> status() == User.UserStatus.STOP);
		idle();
	}

	/** Waits till the wait dialogs of login and logout have gone. */
	public static void idle() {
		await("wait dialog gone", 20000, () -> edt(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && Arrays.asList("登录", "注销").contains(((JDialog) w).getTitle())) {
					return false;
				}
			}
			return true;
		}));
	}

	public static AbstractButton toolbarButton(String text) {
		return find(main().getToolBarPanel(), AbstractButton.class, b -> text.equals(b.getText().trim()));
	}

	public static JMenuItem menuItem(String menu, String item) {
		JMenu m = find(frame().getJMenuBar(), JMenu.class, x -> menu.equals(x.getText()));
		return find(m, JMenuItem.class, x -> item.equals(x.getText()));
	}

	/** Presses the button later on the event thread, so that a modal dialog it opens does not block. */
	public static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** A mouse click (press, release, click) on a table row, later on the event thread. */
	public static void clickRow(JTable table, int row, boolean right, int count) {
		SwingUtilities.invokeLater(() -> {
			Rectangle r = table.getCellRect(row, right ? 0 : 1, true);
			Point p = new Point(r.x + r.width / 2, r.y + r.height / 2);
			int mask = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
			int button = right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
			long now = System.currentTimeMillis();
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				table.dispatchEvent(new MouseEvent(table, id, now, id == MouseEvent.MOUSE_PRESSED ? mask : 0, p.x, p.y,
						count, right && id == MouseEvent.MOUSE_PRESSED, button));
			}
		});
	}

	/** The item of the popup menu that shows, pressed later. */
	public static void popup(String item) {
		JMenuItem i = await("popup menu", 10000, () -> edt(() -> {
			for (Window w : Window.getWindows()) {
				JPopupMenu p = findOrNull(w, JPopupMenu.class, x -> x.isShowing());
				if (p != null) {
					return findOrNull(p, JMenuItem.class, x -> item.equals(x.getText()));
				}
			}
			return null;
		}));
		click(i);
	}

	// ---- dialogs ----

	/** Waits for a message dialog, answers it (JOptionPane.YES_OPTION, NO_OPTION ...) and returns its text. */
	public static String answer(int value) {
		JOptionPane pane = await("message dialog", 15000, () -> edt(() -> {
			for (Window w : Window.getWindows()) {
				JOptionPane p = w.isShowing() ? findOrNull(w, JOptionPane.class, x -> true) : null;
				if (p != null && p.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
					return p;
				}
			}
			return null;
		}));
		String text = edt(() -> String.valueOf(pane.getMessage()));
		onEdt(() -> pane.setValue(value));
		return text;
	}

	/** The dialog with that title once it shows. */
	public static JDialog dialog(String title) {
		return await("dialog " + title, 15000, () -> edt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			return null;
		}));
	}

	public static void closed(Window w) {
		await(w + " closed", 15000, () -> edt(() -> !w.isShowing()));
	}

	// ---- tables ----

	public static JTable taskTable() {
		return (JTable) main().getCenterPanel().getJobPanel().getScrollPane().getViewport().getView();
	}

	public static JTable logTable() {
		return (JTable) find(main().getConsolePanel(), LogTablePanel.class, x -> true).getScrollPane().getViewport()
				.getView();
	}

	/** The log panel's rows, newest first. */
	public static List<LogObject> logRows() {
		return edt(() -> shownColumn(logTable(), 4));
	}

	/** The objects in a model column, in view order (call on the EDT). */
	@SuppressWarnings("unchecked")
	private static <T> List<T> shownColumn(JTable t, int column) {
		List<T> values = new ArrayList<T>();
		for (int i = 0; i < t.getRowCount(); i++) {
			values.add((T) t.getModel().getValueAt(t.convertRowIndexToModel(i), column));
		}
		return values;
	}

	public static List<String> logs() {
		List<String> texts = new ArrayList<String>();
		for (LogObject row : logRows()) {
			texts.add(row.getMessage());
		}
		return texts;
	}

	/** The number of log rows, to wait for rows added after it. */
	public static int mark() {
		return logRows().size();
	}

	/** Waits for a log row holding the text and returns it. */
	public static LogObject awaitLog(String text) {
		return awaitLog(0, text);
	}

	/** Waits for a log row holding the text, added after the mark, and returns it. */
	public static LogObject awaitLog(int mark, String text) {
		return await("log row " + text, 20000, () -> {
			List<LogObject> rows = logRows();
			for (LogObject row : rows.subList(0, rows.size() - mark)) {
				if (row.getMessage() != null && row.getMessage().contains(text)) {
					return row;
				}
			}
			return null;
		});
	}

	/** The tasks shown in the task table, in view order. */
	public static List<TaskObject> shownTasks() {
		return edt(() -> shownColumn(taskTable(), 12));
	}

	/** The view row of the task with that name (the file name pattern). */
	public static int rowOf(String name) {
		List<TaskObject> tasks = shownTasks();
		for (int i = 0; i < tasks.size(); i++) {
			if (tasks.get(i).getName().equals(name)) {
				return i;
			}
		}
		return fail("no row " + name);
	}

	/** The task table's cells of a task, by column name, as the table holds them. */
	public static Map<String, String> row(String name) {
		int row = rowOf(name);
		return edt(() -> {
			Map<String, String> cells = new LinkedHashMap<String, String>();
			JTable t = taskTable();
			for (int c = 0; c < t.getColumnCount(); c++) {
				cells.put(t.getColumnName(c), String.valueOf(t.getValueAt(row, c)).trim());
			}
			return cells;
		});
	}

	/** What the cell's renderer paints. */
	public static JComponent rendered(JTable t, int row, int col) {
		return edt(() -> (JComponent) t.prepareRenderer(t.getCellRenderer(row, col), row, col));
	}

	// ---- components ----

	public static Component named(Container root, String name) {
		return find(root, Component.class, c -> name.equals(c.getName()));
	}

	/** The component after the label, check box or button with that text, in the same parent. */
	public static Component after(Container root, String text) {
		Component label = find(root, JComponent.class, c -> text.equals(text(c)));
		List<Component> siblings = Arrays.asList(label.getParent().getComponents());
		return siblings.get(siblings.indexOf(label) + 1);
	}

	public static String text(Component c) {
		if (c instanceof JLabel) {
			return ((JLabel) c).getText();
		}
		return c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
	}

	public static <T> T find(Container root, Class<T> type, Predicate<? super T> test) {
		T found = findOrNull(root, type, test);
		assertNotNull(found, type.getSimpleName() + " not found in " + root.getClass().getSimpleName());
		return found;
	}

	public static <T> T findOrNull(Container root, Class<T> type, Predicate<? super T> test) {
		List<T> all = all(root, type);
		for (T t : all) {
			if (test.test(t)) {
				return t;
			}
		}
		return null;
	}

	public static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	private static <T> void collect(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			collect(child, type, found);
		}
	}

	// ---- waiting ----

	/** Runs on the event thread and returns the result. */
	public static <T> T edt(Callable<T> task) {
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return task.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		List<T> result = new ArrayList<T>();
		List<Exception> error = new ArrayList<Exception>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.add(task.call());
				} catch (Exception e) {
					error.add(e);
				}
			});
		} catch (InterruptedException | InvocationTargetException e) {
			throw new IllegalStateException(e);
		}
		if (!error.isEmpty()) {
			throw new IllegalStateException(error.get(0));
		}
		return result.get(0);
	}

	/** Runs on the event thread and waits for its end. */
	public static void onEdt(Runnable task) {
		edt(() -> {
			task.run();
			return null;
		});
	}

	/** Polls till the value is true or not null; fails after ms. */
	public static <T> T await(String what, long ms, Supplier<T> value) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			T v = value.get();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			if (System.currentTimeMillis() > end) {
				return fail("timed out waiting for " + what);
			}
			pause(100);
		}
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Fixed-width fields of a status file line: the byte lengths of its "|"-ended fields. */
	public static List<Integer> widths(String line) {
		List<Integer> widths = new ArrayList<Integer>();
		for (String field : line.split("\\|", -1)) {
			widths.add(field.getBytes(StandardCharsets.UTF_8).length);
		}
		assertEquals(0, (int) widths.remove(widths.size() - 1), "line ends in |: " + line);
		return widths;
	}
}
