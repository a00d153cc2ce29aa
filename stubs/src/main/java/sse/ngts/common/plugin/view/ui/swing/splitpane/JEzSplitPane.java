package sse.ngts.common.plugin.view.ui.swing.splitpane;

import com.jidesoft.swing.JideSplitPane;

/**
 * Stand-in for the host framework's split pane: a JIDE split pane, which takes the "flexible",
 * "West" and "Center" constraints the program adds its panes with.
 */
public class JEzSplitPane extends JideSplitPane {

	private static final long serialVersionUID = 1L;

	public JEzSplitPane(int orientation) {
		super(orientation);
	}
}
