package sse.ngts.common.plugin.view.ui.swing.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Stand-in for the host framework's length-limited document: any text, at most maxLength
 * characters (0 for no limit); an insert that does not fit is cut to what fits.
 */
public class SimpleDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private int maxLength;

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		if (str == null) {
			return;
		}
		if (maxLength > 0) {
			int room = maxLength - getLength();
			if (room <= 0) {
				return;
			}
			if (str.length() > room) {
				str = str.substring(0, room);
			}
		}
		super.insertString(offset, str, attr);
	}
}
