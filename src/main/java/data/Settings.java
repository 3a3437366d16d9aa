/*
 * Loads configuration from jobs.xml into static fields, which the static getters then return.
 * Until readSettings has run, the getters return the field initialisers. readSettings reads the
 * fitnesseroot attributes, then dateChangeJob elements, script elements and newDateChangeJob
 * elements. The text of the last is split into entity.attribute pairs by parseAttributes. Script
 * and job text comes either inline or from a file named by the filename attribute.
 */
package data;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import logging.Log;
import logging.LogLevel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import tools.file.FileTool;
import tools.xml.XMLReader;

/**
 * This class is a singleton static load of configuration settings 
 */
public class Settings {
	// parsing states for text interpretation
	enum State {
		/**
		 * PARSEBLANK skips separators, PARSEENTITY collects characters up to the first '.', and
		 * PARSEATTRIBUTE collects characters up to the next separator.
		 */
		PARSEENTITY, PARSEATTRIBUTE, PARSEBLANK
	};

	/**
	 * DateChangeJobList refuses a job whose entity and attribute equal an existing one, ignoring
	 * case. A pair repeated in a newDateChangeJob is therefore not added, though parseAttributes
	 * still logs it.
	 */
	private static DateChangeJobList dateChangeJobs = new DateChangeJobList();
	private static ArrayList<Script> scripts = new ArrayList<Script>();
	private static String fitnesseRoot = "";
	private static int fitnesseDestinationSchoolyear = 2009;
	/**
	 * No initialiser, so this is 0 until readSettings sets it.
	 */
	private static int schuljahrFuerDateienOhneMarker;
	private static String fitnesseProtocoll = null;
	private static boolean fitnesseWriteChanges = false;


	/**
	 * @return the fitnesseProtocoll
	 */
	public static String getFitnesseProtocoll() {
		return fitnesseProtocoll;
	}

	/**
	 * reads the settings from jobs.xml
	 */
	public static void readSettings() {
		// Any exception stops reading at that point and is only logged. Fields assigned earlier
		// keep their new values, and later ones keep their previous values.
		try {
			Document doc = XMLReader.readFile("jobs.xml");
			Element root = XMLReader.root(doc);

			Log.outlColor("Einstellungen laden:", LogLevel.info, Color.blue);
			Log.outl("", LogLevel.info);

			if (root.getNodeName().compareTo("settings") != 0)
				throw new Exception(
						"Element \"settings\" in der Datei einstellungen.xml erwartet.");

			Element settings = root;

			// read fitnesseroot
			Element xmlFitnesseRoot = XMLReader.element(settings, "fitnesseroot");
			fitnesseRoot = XMLReader.attributeNotNull(xmlFitnesseRoot, "path");
			Log.out("\nFitnesseroot: " + fitnesseRoot, LogLevel.info);
			String sFitnesseDestSchoolyear = XMLReader.attribute(xmlFitnesseRoot, "neuesbasisschuljahr");
			fitnesseDestinationSchoolyear = 2009;
			if (sFitnesseDestSchoolyear != null)
				fitnesseDestinationSchoolyear = Integer.parseInt(sFitnesseDestSchoolyear.substring(0, 4));
			Log.outl("\nNeues Basisschuljahr: " + Settings.intToSchuljahrString(fitnesseDestinationSchoolyear), LogLevel.info);
			String sSchuljahrfuerdateienohnemarker = XMLReader.attribute(xmlFitnesseRoot, "schuljahrfuerdateienohnemarker");
			schuljahrFuerDateienOhneMarker = 2008;
			if (sSchuljahrfuerdateienohnemarker != null) {
				schuljahrFuerDateienOhneMarker = Integer.parseInt(sSchuljahrfuerdateienohnemarker.substring(0, 4));
			}
			Log.outl("\nFür Dateien ohne Marker wird als Basisschuljahr " + Settings.intToSchuljahrString(schuljahrFuerDateienOhneMarker) + " angenommen.", LogLevel.info);
			String sFitnesseProtocoll = XMLReader.attribute(xmlFitnesseRoot,
					"protocoll");
			fitnesseProtocoll = null;
			if (sFitnesseProtocoll != null)
				fitnesseProtocoll = sFitnesseProtocoll;
			Log.outl("\nProtokoll für Fitnesse-Änderungen: " + sFitnesseProtocoll, LogLevel.info);
			String sFitnesseWriteChanges = XMLReader.attribute(xmlFitnesseRoot, "writechanges");
			fitnesseWriteChanges = false;
			if (sFitnesseWriteChanges != null)
				fitnesseWriteChanges = sFitnesseWriteChanges.compareToIgnoreCase("true") == 0;
			Log.outl("\nAenderungen in originale Fitnesse-Scripte schreiben: " + sFitnesseWriteChanges, LogLevel.info);
			
			// read the dateChangeJobs
			List<Element> xmlDateChangeJobs =XMLReader.elements(settings, "dateChangeJob");
			// Cleared so that a repeated call does not keep jobs from an earlier read. Jobs from
			// newDateChangeJob elements are appended to this same list later.
			dateChangeJobs.clear();
			for (Element element: xmlDateChangeJobs) {
				// Here onlycorrectcalendar is a required attribute compared with "true", while
				// newDateChangeJob reads it through elementBooleanAttribute.
				DateChangeJob dcj = new DateChangeJob(XMLReader.attributeNotNull(element, "entity"), 
						XMLReader.attributeNotNull(element, "attribute"), 
						XMLReader.attributeNotNull(element, "delta"), 
						XMLReader.attributeNotNull(element, "onlycorrectcalendar").compareToIgnoreCase("true") == 0
						);
				dateChangeJobs.add(dcj);

				Log.outlColor("DateChangeJob: ", LogLevel.info, Color.blue);
				Log.outl(dcj.toString(), LogLevel.info);
			}
			Log.outl("", LogLevel.info);

			// read the scripts
			List<Element> xmlScripts = XMLReader.elements(settings, "script");
			scripts.clear();
			for (Element element: xmlScripts) {
				String statements = getText(element);
				String name = XMLReader.attributeNotNull(element, "name");
				Script script = new Script(statements, name);
				scripts.add(script);
				Log.outlColor("Scripts: ", LogLevel.info, Color.blue);
				Log.outl(script.toString(), LogLevel.info);
				Log.outl("", LogLevel.info);
			}
			
			// read the new date changing jobs
			List<Element> xmlNewDateChangeJobs =XMLReader.elements(settings, "newDateChangeJob");
			for (Element element: xmlNewDateChangeJobs) {
				String delta = XMLReader.attributeNotNull(element, "delta");
				String text = getText(element);
				boolean onlyCorrectCalendar = XMLReader.elementBooleanAttribute(element, "onlycorrectcalendar");
				// Every entity.attribute pair in the text becomes a job with this element's delta
				// and calendar flag.
				parseAttributes(text, delta, onlyCorrectCalendar);
			}
		
		} catch (Exception e) {
			Log.outl(e.toString() + e.getStackTrace().toString(), LogLevel.error);
		}

	}

	public static boolean isFitnesseWriteChanges() {
		return fitnesseWriteChanges;
	}

	public static String intToSchuljahrString(int sj) {
		int sjp1 = (sj+1)%100;
		// The second year is reduced to two digits and padded with a zero. For example, 2009 gives
		// "2009/10", 2008 gives 10 years into "2008/09" via sjp1 = 9, and 1999 gives "1999/00".
		return  sj + "/" + (sjp1<10 ? "0":"") +  sjp1;
	}
	
	public static int getSchuljahrFuerDateienOhneMarker() {
		return schuljahrFuerDateienOhneMarker;
	}

	private static String getText(Element element) {
		String filename = XMLReader.attributeNotNull(element, "filename");
	    String text = "";
		// The filename attribute is required. A value of up to two characters means the element's
		// own text is used, and a longer value is treated as a path read as UTF-8.
		if (filename.isEmpty() || filename.length()<=2) {
		    text = XMLReader.text(element);
		}
		else {
		   	try {
		   		File file = new File(filename);
		   		text  = FileTool.readTextFile(file, "UTF-8");
		   	}
			catch (IOException ex) {
				// On a read failure the empty text is returned, so no statements or jobs come from
				// that element.
				Log.outl("Fehler: Kann Datei " + filename + " nicht lesen. " + ex.toString(), LogLevel.error);
			}			
		}
		return text;
	}
	
	
	/**
	 * Trace for "sb.ostdatum, st.x": 's' switches PARSEBLANK to PARSEENTITY, and entity becomes
	 * "sb". The '.' switches to attribute, which collects "ostdatum". The ',' stores job (sb,
	 * ostdatum) and returns to PARSEBLANK. The blank is skipped, then "st" and "x" are collected,
	 * and that last pair is stored at the end.
	 */
	private static void parseAttributes(String text, String delta, boolean onlyCorrectCalendar) {
		// decode text and save it into dateChangeJobs. Format: sb.ostdatum, st.abweichprozent...
		State state = State.PARSEBLANK;
		int i = 0;
		char c = ' ';
		String entity ="";
		String attribute = "";
		while (i < text.length()) {
			c = text.charAt(i);
			switch (state) {
			case PARSEENTITY: {
				// A token without '.' keeps the parser here, so following separators and text are
				// appended to entity until a dot appears.
				if (c != '.')
					entity += c;
				else
					state = State.PARSEATTRIBUTE;
				i++;
				break;
			}
			case PARSEATTRIBUTE: {
				if (!isBlank(c))
					attribute += c;
				else {
					// Pairs with an empty side, such as ".x", are dropped.
					if (!attribute.isEmpty() && !entity.isEmpty()) {
						DateChangeJob dcj = new DateChangeJob(entity,attribute,delta,onlyCorrectCalendar); 
						dateChangeJobs.add(dcj);
						Log.outlColor("DateChangeJob: ", LogLevel.info, Color.blue);
						Log.outl(dcj.toString(), LogLevel.info);
					}
				  attribute = "";
				  entity = "";
				  state = State.PARSEBLANK;
				}
				i++;
				break;
			}
				
			case PARSEBLANK: {
				// i is not advanced on a non-blank character, so PARSEENTITY reads that same
				// character on the next pass.
				if (isBlank(c))
					i++;
				else
					state = State.PARSEENTITY;
				break;
			}
			}
		}
		// Stores the last pair when the text ends without a trailing separator.
		if (!attribute.isEmpty() && !entity.isEmpty()) {
			DateChangeJob dcj = new DateChangeJob(entity,attribute,delta,onlyCorrectCalendar); 
			dateChangeJobs.add(dcj);
			Log.outlColor("DateChangeJob: ", LogLevel.info, Color.blue);
			Log.outl(dcj.toString(), LogLevel.info);
		}
	}

	private static boolean isBlank(char c) {
		// Commas count as separators just like whitespace.
		if (   c == ' ' || c == '\n' || c == '\t' || c == '\r' || c == ',')
			return true;
		else
		    return false;
	}

	public static ArrayList<DateChangeJob> getDateChangeJobs() {
		// Returns the shared list itself, so changes made by callers affect the stored jobs.
		return dateChangeJobs;
	}
	
	
	public static ArrayList<Script> getScripts() {
		return scripts;
	}

	public static String getFitnesseRoot() {
		return fitnesseRoot;
	}

	public static int getFitnesseDestinationSchoolyear() {
		return fitnesseDestinationSchoolyear;
	}

}
