package main;

import data.DatabaseSettings;
import data.Settings;

import workerthreads.changedates.ChangeDatesWorker;

/**
 * Aendert die Datumsangaben ohne Fenster: -commandline [delta]. Ein angegebenes
 * Delta gilt fuer alle Jobs, sonst das Delta jedes Jobs.
 */
public class CommandlineStarter 
{
	private String[] args;

	public CommandlineStarter(String[] args) 
	{
		this.args = args;
	}

	public void start() 
	{
		Settings.readSettings();
		DatabaseSettings.readSettings();
		int delta = 0;
		if (args.length > 1)
			delta = Integer.parseInt(args[1]);
		new ChangeDatesWorker(null, delta).doInForeground();
	}
}
