package sse.ngts.common.plugin.view.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

/**
 * Stand-in for the host framework's UI helpers: the background colour of a window's content.
 */
public class UIUtils {

	private UIUtils() {
	}

	/**
	 * Sets the colour on the window's content pane and on every panel reached through panels.
	 */
	public static void setUIBackground(Component target, Color color) {
		if (target == null) {
			return;
		}
		Component root = target instanceof RootPaneContainer ? ((RootPaneContainer) target).getContentPane() : target;
		root.setBackground(color);
		if (root instanceof Container) {
			setPanelsBackground((Container) root, color);
		}
		root.repaint();
	}

	private static void setPanelsBackground(Container parent, Color color) {
		for (Component child : parent.getComponents()) {
			if (child instanceof JPanel) {
				child.setBackground(color);
				setPanelsBackground((Container) child, color);
			}
		}
	}
}
