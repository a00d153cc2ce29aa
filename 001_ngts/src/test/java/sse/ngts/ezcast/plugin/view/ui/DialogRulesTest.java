/*
 * Drives the login dialog and the authorization panel on the Swing event thread and checks both
 * the messages they show and the events they fire on the chain. A static handler, registered once
 * in join(), records every event. For two event ids it also fills the data object it was handed,
 * so the panels read a reply without a server. Each test starts by clearing the shared event list.
 * The helpers queue an action with invokeLater, poll until a JOptionPane shows, read and answer
 * it, then wait until no JDialog is left showing. These helpers look at every open window, so they
 * expect only the dialog under test to be showing.
 */
package sse.ngts.ezcast.plugin.view.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.jidesoft.swing.JideButton;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.HandlerMgr;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.plugin.view.UIManager;
import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.User;
import sse.ngts.ezcast.core.chain.EzCastEID;
import sse.ngts.eztrans.plugin.view.LoginDialog;

/**
 * Input checks of the login dialog and of the authorization panel. The app handler (002_ngts) is
 * stood in by a recording handler on the chain that answers like the server.
 */
@Timeout(30)
class DialogRulesTest {

	/**
	 * The handler adds to this list while the test thread iterates it in fired() and authorized().
	 * A copy-on-write list lets that iteration run over a snapshot while adds happen.
	 */
	private static final List<Event> events = new CopyOnWriteArrayList<Event>();

	@BeforeAll
	static void join() {
		UIManager.getInstance();
		// Registered before the two events below are fired, so the handler records those events as
		// well.
		HandlerMgr.getInstance().registerHandler("DialogRulesTest", DialogRulesTest::record);
		// The host builds the main frame, which owns the login dialog, before the login opens.
		Map<String, Object> app = new HashMap<String, Object>();
		app.put("app.title", "EzTrans");
		ChainServiceImpl.getInstance().getChain().fireEvent(new SimpleEvent(101000004, null, null, null));
		ChainServiceImpl.getInstance().getChain().fireEvent(new SimpleEvent(101000003, app, null, null));
	}

	@BeforeEach
	void clear() {
		// Without this, events from an earlier test would stay in the list. For example, a login
		// fired in one test would make assertFalse(fired(EID_LOGIN)) fail in the next.
		events.clear();
	}

	@SuppressWarnings("unchecked")
	private static boolean record(Event event) {
		events.add(event);
		if (event.getId() == 206000032) {
			((List<String>) event.getData()).add("33333");
		} else if (event.getId() == 206000030) {
			((Map<String, Object>) event.getData()).put("result", Boolean.TRUE);
		}
		return true;
	}

	@Test
	void loginShowsTheErrorOfEachBadFieldAndLogsInWithGoodInput() throws Exception {
		LoginDialog dialog = onEdt(LoginDialog::getInstance);
		// Each call gets one bad field and two good ones: a 4-digit PBU, an empty password, then a
		// 5-digit operator. Answer 0 dismisses the message.
		assertEquals("PBU长度不正确，应为5位数字", answer(() -> login(dialog, "1234", "000001", "pw"), 0));
		assertEquals("密码不能为空", answer(() -> login(dialog, "12345", "000001", ""), 0));
		assertEquals("Operator代码不正确，应为6位数字", answer(() -> login(dialog, "12345", "00001", "pw"), 0));
		// None of the three refused attempts may reach the chain as a login.
		assertFalse(fired(EzCastEID.EID_LOGIN));

		// Queued with invokeLater so the test thread stays free to poll. The test goes on only
		// when the login event is recorded and no dialog is still showing.
		SwingUtilities.invokeLater(() -> login(dialog, "12345", "000001", "pw"));
		await(() -> fired(EzCastEID.EID_LOGIN) && onEdt(DialogRulesTest::showingDialog) == null);
		// The user name is the PBU followed by the operator: "12345" + "000001" gives
		// "12345000001".
		assertEquals("12345000001", EnvMgr.getInstance().getUser().getUserName());
		assertEquals("pw", EnvMgr.getInstance().getUser().getPassword());
	}

	@Test
	void validUnitsAreAuthorizedOnceEachWithoutAsking() throws Exception {
		AuthorizePanel panel = authorizePanel();
		// Unit 12345 appears twice in the input, yet exactly two authorizations are expected.
		SwingUtilities.invokeLater(() -> add(panel, "12345,67890,12345"));
		// This empty task runs after the click queued just above, so waiting for it means the
		// click and anything it queued before it have run.
		onEdt(() -> null);
		// No message showing means every unit was accepted and none was reported.
		assertNull(onEdt(DialogRulesTest::showingDialog));
		List<String> units = authorized();
		// Sorted so the check does not depend on the order in which the events were fired.
		Collections.sort(units);
		assertEquals(Arrays.asList("12345", "67890"), units);
	}

	@Test
	void badOrOwnUnitsAreNamedThenSkippedOrTheAddIsStopped() throws Exception {
		AuthorizePanel panel = authorizePanel();
		// Only 12345 is acceptable here: abc is not digits, 11111 is the logged-in unit itself,
		// and 1234 has four digits. All three bad units are named in one bracketed list, in input
		// order. NO stops the whole add, so nothing is authorized.
		String message = answer(() -> add(panel, "12345,abc,11111,1234"), JOptionPane.NO_OPTION);
		assertTrue(message.contains("[abc,11111,1234]"), message);
		assertTrue(authorized().isEmpty());

		// YES skips the named units and authorizes the remaining one. The list still holds the
		// first attempt's events, but that attempt fired no authorization.
		answer(() -> add(panel, "12345,abc,11111,1234"), JOptionPane.YES_OPTION);
		assertEquals(Collections.singletonList("12345"), authorized());
	}

	/**
	 * Fields are looked up by component name. If a name changes in LoginDialog, find() returns
	 * null and setText throws NullPointerException.
	 */
	private static void login(LoginDialog dialog, String pbu, String operator, String password) {
		find(dialog, JTextField.class, "jUserTextField").setText(pbu);
		find(dialog, JTextField.class, "jOpertorTextField").setText(operator);
		find(dialog, JPasswordField.class, "jPasswordTextField").setText(password);
		find(dialog, AbstractButton.class, "jLoginButton").doClick();
	}

	/** The panel as 授权 opens it for the logged-in unit 11111. */
	private static AuthorizePanel authorizePanel() throws Exception {
		User user = new User();
		user.setUserName("11111000001");
		EnvMgr.getInstance().setUser(user);
		return onEdt(() -> {
			AuthorizePanel panel = new AuthorizePanel();
			panel.initData();
			return panel;
		});
	}

	/**
	 * Clicks the first JideButton in a depth-first search of the panel. Another JideButton placed
	 * earlier in the tree would be clicked instead.
	 */
	private static void add(AuthorizePanel panel, String text) {
		panel.field.setText(text);
		find(panel, JideButton.class, null).doClick();
	}

	/**
	 * Collects the "pbu" entry of each recorded 206000030 event, in firing order. Duplicates are
	 * kept, so a unit authorized twice would appear twice.
	 */
	private static List<String> authorized() {
		List<String> units = new ArrayList<String>();
		for (Event event : events) {
			if (event.getId() == 206000030) {
				units.add((String) ((Map<?, ?>) event.getData()).get("pbu"));
			}
		}
		return units;
	}

	private static boolean fired(int id) {
		for (Event event : events) {
			if (event.getId() == id) {
				return true;
			}
		}
		return false;
	}

	/** Runs the action on the event thread and gives the text of the message it shows, answered. */
	private static String answer(Runnable action, int answer) throws Exception {
		// Polls every 50 ms for up to 10 s until a JOptionPane shows. It returns only once no
		// JDialog is showing, so the next step cannot pick up the old pane. String.valueOf turns a
		// null message into "null".
		SwingUtilities.invokeLater(action);
		await(() -> onEdt(DialogRulesTest::showingPane) != null);
		JOptionPane pane = onEdt(DialogRulesTest::showingPane);
		String message = String.valueOf(pane.getMessage());
		// Setting the value on the event thread closes the pane's dialog. The Integer becomes what
		// the confirm call returns to the code under test.
		onEdt(() -> {
			pane.setValue(answer);
			return null;
		});
		await(() -> onEdt(DialogRulesTest::showingDialog) == null);
		return message;
	}

	/**
	 * Returns the first showing JDialog in the order of Window.getWindows(), or null. A showing
	 * JFrame does not count.
	 */
	private static JDialog showingDialog() {
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && window instanceof JDialog) {
				return (JDialog) window;
			}
		}
		return null;
	}

	private static JOptionPane showingPane() {
		JDialog dialog = showingDialog();
		return dialog == null ? null : find(dialog, JOptionPane.class, null);
	}

	/**
	 * Searches depth first, in component order, and returns the first match or null. A container
	 * that matches is returned before its children are searched. A null name matches any component
	 * name.
	 */
	private static <T> T find(Container root, Class<T> type, String name) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the task with invokeAndWait and returns its value. Any Exception from the task is
	 * rethrown on the calling thread rather than lost in the event queue. The lists serve as
	 * holders the lambda can fill. invokeAndWait throws if it is called on the event thread
	 * itself.
	 */
	private static <T> T onEdt(Callable<T> task) throws Exception {
		List<T> result = new ArrayList<T>();
		List<Exception> failure = new ArrayList<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.add(task.call());
			} catch (Exception e) {
				failure.add(e);
			}
		});
		if (!failure.isEmpty()) {
			throw failure.get(0);
		}
		return result.get(0);
	}

	/**
	 * Checks the condition at once and then every 50 ms. After 10 s it fails with "timed out",
	 * well inside the class's 30 s limit. An exception thrown by the condition ends the wait
	 * immediately.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}
}
