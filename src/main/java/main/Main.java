/*
 * Chooses between command-line mode and the Swing window from the first argument.
 */
package main;

import gui.MainFrameController;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import javax.swing.UIManager;

public class Main 
{
	public static void main(String[] args) 
	{
		// Matches -commandline in any letter case; the full args array is handed to
		// CommandlineStarter.
		if ((args.length > 0) && (args[0].compareToIgnoreCase("-commandline") == 0))
		{
            // Standard output is rewrapped with autoflush in code page cp850; if the encoding is
            // unsupported, only the stack trace is printed and the old stream stays.
            try {System.setOut(new PrintStream(System.out, true, "cp850"));}
            catch (UnsupportedEncodingException e) {e.printStackTrace();}
			CommandlineStarter cs = new CommandlineStarter(args);
			cs.start();
		}
		else
		{
			try 
			{
				// A failure here is ignored, leaving Swing's default look and feel.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} 
			catch (Exception e) 
			{
			}
			MainFrameController mfc = new MainFrameController();
			mfc.showMainFrame();
		}
	}
}
