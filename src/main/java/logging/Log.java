package logging;

import java.awt.Color;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Statische Ausgabe: reicht jeden Aufruf an die gesetzte LogOutput (das Fenster) weiter.
 * Ohne LogOutput (Kommandozeile) geht der Text nach System.out, der Fortschritt entfaellt.
 * Meldungen der Stufe trace werden verworfen.
 */
public class Log 
{
	private static LogOutput logOutput = null;

	public static void setLogOutput(LogOutput output) 
	{
		logOutput = output;
	}

	public static void out(String s, LogLevel level) 
	{
		if (level == LogLevel.trace)
			return;
		if (logOutput != null)
			logOutput.out(s);
		else
			System.out.print(s);
	}

	public static void outl(String s, LogLevel level) 
	{
		out(s + "\n", level);
	}

	public static void outColor(String s, LogLevel level, Color c) 
	{
		if (level == LogLevel.trace)
			return;
		if (logOutput != null)
			logOutput.outColor(s, c);
		else
			System.out.print(s);
	}

	public static void outlColor(String s, LogLevel level, Color c) 
	{
		outColor(s + "\n", level, c);
	}

	public static void setProgressBarMaximum(int n) 
	{
		if (logOutput != null)
			logOutput.setProgressBarMaximum(n);
	}

	public static void setProgressBarValue(int n, String msg) 
	{
		if (logOutput != null)
			logOutput.setProgressBarValue(n, msg);
	}

	public static void printStackTrace(Exception e) 
	{
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		outl(out.toString(), LogLevel.error);
	}
}
