/*
 * Prints how a lenient Calendar resolves a day beyond the end of its month.
 */
package main;

import java.util.Calendar;

public class CalendarTest 
{
	public static void main(String[] args) 
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		// Month 10 is November because months are zero-based, and day 32 rolls past its 30 days to
		// December 2, so this prints 2.11.2002.
		c.set(2002,  10, 32);
        System.out.println(c.get(Calendar.DAY_OF_MONTH)+"."+c.get(Calendar.MONTH)+"."+c.get(Calendar.YEAR));		
	}
}
