package sse.ngts.common.plugin.view;

import javax.swing.JFrame;

/**
 * Stand-in for the host framework's main window: a JFrame that hands out its {@link EzMenuBar}.
 */
public class EzFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private final EzMenuBar menubar = new EzMenuBar();

	public EzFrame(String title) {
		super(title);
		setJMenuBar(menubar);
	}

	public EzMenuBar getMenubar() {
		return menubar;
	}
}
