/*
 * Swing document that caps its text at a maximal length. Inserts are cut to the remaining space,
 * and once the text is full, further inserts only beep. In jump mode, which the constructor taking
 * a field switches on, the insert that fills the last free position also moves focus onward.
 */
package de.ixnovo.javaPrint;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class TextDocument extends PlainDocument {
	protected boolean jumpMode;
	protected int myMaximalLength;
	protected BJTextField textField;

	TextDocument(final int maximalLength) {
		myMaximalLength = maximalLength;
	}

	TextDocument(final int maximalLength, final BJTextField textField) {
		this(maximalLength);
		this.textField = textField;
		jumpMode = true;
	}

	@Override
	public void insertString(final int offset, final String text, final AttributeSet attr) throws BadLocationException {
		// For example, with a maximum of 10 and a current length of 9, pasting "abc" inserts only
		// "a" and transfers focus.
		if (jumpMode && textField != null && getLength() == myMaximalLength - 1) {
			super.insertString(offset, limit(text), attr);
			textField.transferFocus();
		} else if (getLength() >= myMaximalLength)
			Toolkit.getDefaultToolkit().beep();
		else
			super.insertString(offset, limit(text), attr);
	}

	private String limit(final String text) {
		final int free = myMaximalLength - getLength();
		return text != null && text.length() > free ? text.substring(0, free) : text;
	}

	public void setJumpMode(
			final boolean mode) {
		jumpMode = mode;
	}
}
