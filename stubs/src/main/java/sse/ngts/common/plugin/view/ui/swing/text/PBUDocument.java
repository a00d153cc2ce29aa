package sse.ngts.common.plugin.view.ui.swing.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Stand-in for the host framework's PBU (trading unit) document: digits only, at most 5.
 */
public class PBUDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private static final int MAX_LENGTH = 5;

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
		int room = MAX_LENGTH - getLength();
		if (room <= 0) {
			return;
		}
		if (str.length() > room) {
			str = str.substring(0, room);
		}
		super.insertString(offset, str, attr);
	}
}
