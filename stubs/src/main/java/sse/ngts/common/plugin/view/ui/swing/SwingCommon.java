package sse.ngts.common.plugin.view.ui.swing;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import sse.ngts.common.plugin.view.UIManager;

/**
 * Stand-in for the host framework's Swing helpers: the window of a component, and centring.
 */
public class SwingCommon {

	private SwingCommon() {
	}

	/**
	 * The window holding the component, or the main frame when it is in none.
	 */
	public static Window getParentWindow(Component component) {
		Window window = null;
		if (component instanceof Window) {
			window = (Window) component;
		} else if (component != null) {
			window = SwingUtilities.getWindowAncestor(component);
		}
		return window != null ? window : UIManager.getInstance().getFrame();
	}

	/**
	 * Centres the window over its owner when the owner is showing, else on the screen.
	 */
	public static void centerWindow(Window window) {
		Window owner = window.getOwner();
		window.setLocationRelativeTo(owner != null && owner.isShowing() ? owner : null);
	}

	/**
	 * Runs the task on the event thread and waits for it.
	 */
	public static void onEdt(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new IllegalStateException(cause);
		}
	}
}
