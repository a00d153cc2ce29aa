package sse.ngts.common.plugin.view.ui.swing.popupmenu;

import javax.swing.JPopupMenu;

/**
 * Stand-in for the host framework's popup menu: a plain JPopupMenu.
 */
public class JEzPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	public JEzPopupMenu() {
		super();
	}
}
