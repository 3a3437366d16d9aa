/*
 * Text pane used as a log view; it appends strings in a given foreground colour and scrolls to
 * them.
 */
package gui;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Ausgabefeld, das Text in Farbe anhaengt.
 */
public class ColorPane extends JTextPane
{
	public void append(Color c, String s)
	{
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setForeground(attributes, c);
		Document doc = getDocument();
		try
		{
			// Inserting at the current length appends; moving the caret to the new end afterwards
			// keeps the latest output in view.
			doc.insertString(doc.getLength(), s, attributes);
		}
		catch (BadLocationException e)
		{
		}
		setCaretPosition(doc.getLength());
	}
}
