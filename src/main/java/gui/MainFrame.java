/*
 * Main window, created lazily as a single instance. init lays out six action buttons, the coloured
 * output pane and a progress bar. Each button hands its action to the controller, except the
 * database test, which builds a DatabaseTester with it. Running work uses the other methods to
 * disable all buttons, show a wait cursor and drive the progress bar.
 */
package gui;

import data.DatabaseTester;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

/**
 * Hauptfenster: ein Button je Aktion, darunter die Ausgabe und der Fortschrittsbalken.
 */
public class MainFrame extends JFrame
{
	private static MainFrame instance = null;

	private MainFrameController controller;
	private ColorPane textArea = new ColorPane();
	private JProgressBar progressBar = new JProgressBar();
	private ArrayList<JButton> buttons = new ArrayList<JButton>();

	private MainFrame()
	{
		super("ASV-Testdaten");
	}

	public static MainFrame getInstance()
	{
		// The first call creates the frame; later calls return the same one.
		if (instance == null)
			instance = new MainFrame();
		return instance;
	}

	public void setController(MainFrameController controller)
	{
		this.controller = controller;
	}

	public void init()
	{
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The six buttons fill the 2x3 grid row by row.
		JPanel buttonPanel = new JPanel(new GridLayout(2, 3));
		// The lambdas read controller only when clicked, so setController must come before the
		// first click but may come after init.
		addButton(buttonPanel, "Einstellungen laden", e -> controller.readSettings());
		addButton(buttonPanel, "Datenbank testen", e -> new DatabaseTester(controller).testASVDatabase());
		addButton(buttonPanel, "Datumsangaben ändern", e -> controller.changeDates());
		addButton(buttonPanel, "Scripts ausführen", e -> controller.startScript());
		addButton(buttonPanel, "Datumsfelder ausgeben", e -> controller.outputDateFields());
		addButton(buttonPanel, "Fitnesse-Scripts korrigieren", e -> controller.correctFitnesseScripts());
		progressBar.setStringPainted(true);
		getContentPane().add(buttonPanel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		getContentPane().add(progressBar, BorderLayout.SOUTH);
		setSize(900, 650);
		setLocationRelativeTo(null);
	}

	private void addButton(JPanel panel, String text, ActionListener action)
	{
		JButton button = new JButton(text);
		button.addActionListener(action);
		// Kept in buttons so setButtonsEnabled can switch all of them together.
		buttons.add(button);
		panel.add(button);
	}

	public ColorPane getTextArea()
	{
		return textArea;
	}

	public void setButtonsEnabled(boolean isEnabled)
	{
		for (JButton button : buttons)
			button.setEnabled(isEnabled);
	}

	public void setWaitCursor(boolean isWait)
	{
		setCursor(Cursor.getPredefinedCursor(isWait ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	// n < 0: unbestimmt, 0: leer
	public void setProgressBarMaximum(int n)
	{
		// A negative n makes the bar indeterminate with maximum 0, as the workers do with -1; n =
		// 10 gives a range 0..10, starting at 0 with empty text.
		progressBar.setIndeterminate(n < 0);
		progressBar.setMaximum(Math.max(n, 0));
		progressBar.setValue(0);
		progressBar.setString("");
	}

	// value < 0: nur der Text wird geaendert
	public void setProgressBarPosition(int value, String msg)
	{
		// A negative value leaves the position as it is and only replaces the text.
		if (value >= 0)
			progressBar.setValue(value);
		progressBar.setString(msg);
	}

	public void enableProgressBar(boolean enabled)
	{
		progressBar.setEnabled(enabled);
		// Disabling also stops the indeterminate animation, so an idle bar does not keep moving.
		if (!enabled)
			progressBar.setIndeterminate(false);
	}
}
