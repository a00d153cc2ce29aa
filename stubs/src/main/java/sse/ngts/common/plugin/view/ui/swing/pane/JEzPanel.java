package sse.ngts.common.plugin.view.ui.swing.pane;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Stand-in for the host framework's panel: a plain JPanel that the program's panels extend.
 */
public class JEzPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public JEzPanel() {
		super();
	}

	public JEzPanel(LayoutManager layout) {
		super(layout);
	}
}
