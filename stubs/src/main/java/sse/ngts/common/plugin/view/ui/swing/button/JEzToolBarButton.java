package sse.ngts.common.plugin.view.ui.swing.button;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Stand-in for the host framework's toolbar button: a flat JButton with an icon and optional text.
 */
public class JEzToolBarButton extends JButton {

	private static final long serialVersionUID = 1L;

	public JEzToolBarButton(Icon icon) {
		this(null, icon);
	}

	public JEzToolBarButton(String text, Icon icon) {
		super(text, icon);
		setFocusable(false);
		setRolloverEnabled(true);
		setMargin(new Insets(2, 4, 2, 4));
	}
}
