/*
 * Connects the MainFrame singleton window to logging and to background jobs. The constructor hands
 * itself to the frame, initialises it, registers itself as Log's output and loads settings. From
 * then on, text and progress updates sent through Log end up in the frame's ColorPane and progress
 * bar. Each action method clears the text pane, logs a coloured heading and starts a worker that
 * is given this controller.
 */
package gui;

import data.DatabaseSettings;
import data.Settings;

import java.awt.Color;

import javax.swing.SwingUtilities;

import logging.Log;
import logging.LogLevel;
import logging.LogOutput;

import workerthreads.ExecuteScriptsWorker;
import workerthreads.changedates.ChangeDatesWorker;
import workerthreads.fitnessescriptcorrector.FitnesseScriptCorrector;
import workerthreads.getmetadata.GetMetadataWorker;

public class MainFrameController implements LogOutput
{
	/**
	 * Taken from MainFrame.getInstance(), so the controller drives the shared frame object rather
	 * than a new window.
	 */
	private MainFrame mainFrame = MainFrame.getInstance();

	public MainFrameController()
	{
		mainFrame.setController(this);
		mainFrame.init();
		Log.setLogOutput(this); // Lasse alle Ausgaben auf das Fenster laufen.
		// Runs after Log.setLogOutput, so any Log output produced while reading settings already
		// reaches the window.
		readSettings();
	}

	public void showMainFrame()
	{
		mainFrame.setVisible(true);
	}

	public void readSettings() 
	{
		mainFrame.getTextArea().setText("");
		// Buttons stay off while both settings sources load; if either readSettings call throws,
		// they are not switched back on.
		mainFrame.setButtonsEnabled(false);
		Settings.readSettings();
		DatabaseSettings.readSettings();
		mainFrame.setButtonsEnabled(true);
	}

	@Override
	public void out(final String s)
	{
		ColorPane ta = mainFrame.getTextArea();
		ta.append(Color.black, s);
	}

	@Override
	public void outl(final String s)
	{
		// Appends a newline and delegates to out, so the line is shown in black.
		out(s+"\n");
	}

	@Override
	public void outColor(final String s, final Color c)
	{
		ColorPane ta = mainFrame.getTextArea();
		ta.append(c, s);
	}	

	@Override
	public void outlColor(final String s, final Color c)
	{
		outColor(s+"\n",c);
	}

	public void clearTextArea()
	{
		mainFrame.getTextArea().setText("");
	}

	public MainFrame getMainFrame()
	{
		return mainFrame;
	}
	
	public void setButtonsEnabled(boolean isEnabled)
	{
		Runnable doSetEnabled;
		if (isEnabled)
		{
			doSetEnabled = new Runnable() 
			{
				@Override
				public void run()
					{mainFrame.setButtonsEnabled(true);}
			};
		}
		else
		{
			doSetEnabled = new Runnable() 
			{
				@Override
				public void run()
					{mainFrame.setButtonsEnabled(false);}
			};			
		}
		// The change is queued on the Swing event thread and also applied at once on the calling
		// thread; the two Runnables differ only in the constant they pass.
		SwingUtilities.invokeLater(doSetEnabled); 
		mainFrame.setButtonsEnabled(isEnabled);
	}

	public void setWaitCursor(final boolean isWait) 
	{
		mainFrame.setWaitCursor(isWait);
	}

	@Override
	public void setProgressBarMaximum(final int n) 
	{
		mainFrame.setProgressBarMaximum(n);		
	}
	
	@Override
	public void setProgressBarValue(final int value, final String msg) 
	{
		mainFrame.setProgressBarPosition(value,msg);				
	}

	public void enableProgressbar(boolean enabled)
	{
		mainFrame.enableProgressBar(enabled);		
	}
	
	public void changeDates() 
	{
		clearTextArea();
		Log.outlColor("Aendere Datumsangaben:", LogLevel.useful, Color.blue);
		ChangeDatesWorker worker = new ChangeDatesWorker(this, 0);
		worker.execute();
	}

	public void startScript() 
	{
		clearTextArea();
		Log.outlColor("Aendere Datumsangaben:", LogLevel.useful, Color.blue);
		ExecuteScriptsWorker worker = new ExecuteScriptsWorker(this);
		worker.execute();
	}

	public void outputDateFields()
	{
		clearTextArea();
		Log.outlColor("Test: Get Metadata from database", LogLevel.useful, Color.blue);
		GetMetadataWorker worker = new GetMetadataWorker(this);
		worker.execute();		
	}
	
	public void correctFitnesseScripts() 
	{
		clearTextArea();
		Log.outlColor("Ändere Fitnessescripts:", LogLevel.useful, Color.blue);
		// The destination setting is shown formatted by Settings.intToSchuljahrString before the
		// worker starts.
		Log.outl("Transferiere die Skripts zum Basisschuljahr "+Settings.intToSchuljahrString(Settings.getFitnesseDestinationSchoolyear())+".", LogLevel.useful);
		FitnesseScriptCorrector worker = new FitnesseScriptCorrector(this);
		worker.execute();
	}
}
