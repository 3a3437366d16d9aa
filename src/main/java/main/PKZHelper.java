/*
 * Prints a fixed digit string followed by ChangeDatesWorker.getPruefziffer's result for it.
 */
package main;

import workerthreads.changedates.ChangeDatesWorker;

public class PKZHelper 
{
	public static void main(String[] args) 
	{
		String pkz = "51311009";
		System.out.println(pkz+" "+ChangeDatesWorker.getPruefziffer(pkz));
	}
}
