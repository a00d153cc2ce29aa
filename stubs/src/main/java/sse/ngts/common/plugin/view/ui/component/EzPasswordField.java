package sse.ngts.common.plugin.view.ui.component;

import javax.swing.JPasswordField;

/**
 * Stand-in for the host framework's password field: a plain JPasswordField.
 */
public class EzPasswordField extends JPasswordField {

	private static final long serialVersionUID = 1L;

	public EzPasswordField() {
		super();
	}
}
