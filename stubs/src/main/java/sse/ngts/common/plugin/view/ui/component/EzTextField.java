package sse.ngts.common.plugin.view.ui.component;

import javax.swing.JTextField;
import javax.swing.text.Document;

import sse.ngts.common.plugin.view.ui.swing.text.SimpleDocument;

/**
 * Stand-in for the host framework's text field: a JTextField whose length can be limited.
 */
public class EzTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public EzTextField(int columns) {
		super(columns);
	}

	@Override
	protected Document createDefaultModel() {
		return new SimpleDocument();
	}

	/**
	 * At most this many characters; 0 for no limit.
	 */
	public void setMaxLength(int maxLength) {
		if (getDocument() instanceof SimpleDocument) {
			((SimpleDocument) getDocument()).setMaxLength(maxLength);
		} else {
			SimpleDocument doc = new SimpleDocument();
			doc.setMaxLength(maxLength);
			String text = getText();
			setDocument(doc);
			setText(text);
		}
	}
}
