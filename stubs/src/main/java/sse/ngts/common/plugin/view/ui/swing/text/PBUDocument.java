package sse.ngts.common.plugin.view.ui.swing.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Stand-in for the host framework's PBU (trading unit) document: digits only, at most 5.
 */
public class PBUDocument extends SimpleDocument {

	private static final long serialVersionUID = 1L;

	public PBUDocument() {
		setMaxLength(5);
	}

	@Override
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		if (str == null) {
			return;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) < '0' || str.charAt(i) > '9') {
				return;
			}
		}
		super.insertString(offset, str, attr);
	}
}
