package sse.ngts.common.plugin.view.ui.swing.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Stand-in for the host framework's dialog: modal, the content in the centre and one button per
 * bit of the mask (2 确定, 16 关闭, 128 上一步, 256 下一步, 512 完成) that asks the callback
 * whether to close.
 */
public class JEzDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final Map<Integer, JButton> buttons = new LinkedHashMap<Integer, JButton>();

	public JEzDialog(Frame owner, JComponent content, final JEzDialogInterface callback, int mask, String title) {
		super(owner, title, true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(content, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (int bit = 0; bit < 31; bit++) {
			final int id = 1 << bit;
			if ((mask & id) == 0) {
				continue;
			}
			JButton button = new JButton(label(id));
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (callback.perform(id)) {
						dispose();
					}
				}
			});
			buttons.put(id, button);
			buttonPanel.add(button);
		}
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Not packed here: callers set the size first, and a window made displayable before
		// setSize and setResizable may be centred with its old size on X11.
	}

	private static String label(int id) {
		switch (id) {
		case 2:
			return "确定";
		case 16:
			return "关闭";
		case 128:
			return "上一步";
		case 256:
			return "下一步";
		case 512:
			return "完成";
		default:
			return String.valueOf(id);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			packIfUnsized();
		}
		super.setVisible(visible);
	}

	private void packIfUnsized() {
		if (getWidth() == 0 || getHeight() == 0) {
			pack();
		}
	}

	/**
	 * The button for an id in the mask, or null.
	 */
	public JButton getButtonInstance(int id) {
		return buttons.get(id);
	}

	public void centerDialog() {
		packIfUnsized();
		setLocationRelativeTo(getOwner() != null && getOwner().isShowing() ? getOwner() : null);
	}
}
