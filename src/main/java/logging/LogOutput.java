/*
 * Target for Log: text with or without newline, in default or given colour, plus progress bar
 * maximum and value.
 */
package logging;

import java.awt.Color;

public interface LogOutput 
{
		public void out(String s);
		
		public void outl(String s);
	
		public void outColor(String s, Color c);
	
		public void outlColor(String s, Color c);
		
		public void setProgressBarMaximum(final int n);

		public void setProgressBarValue(final int n, final String msg);
}
