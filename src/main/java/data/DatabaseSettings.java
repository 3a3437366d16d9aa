/*
 * Keeps the database URL, user and password as static state. readSettings fills them from the root
 * element's attributes in database.xml, and the getters hand them out, for example to
 * DatabaseAccess when it opens a connection. readSettings has to run first; until then the getters
 * return the initial values.
 */
package data;

import java.awt.Color;

import logging.Log;
import logging.LogLevel;

import org.w3c.dom.Element;

import tools.xml.XMLReader;

/**
 * Die Zugangsdaten der ASV-Datenbank aus database.xml
 */
public class DatabaseSettings {
	private static String url = "";
	private static String user = "";
	private static String password = "";

	/**
	 * reads the settings from database.xml
	 */
	public static void readSettings() {
		// Any exception, such as a missing or malformed file, is only logged as an error; fields
		// assigned before the failure keep their new values and the rest keep their old ones.
		try {
			Element database = XMLReader.root(XMLReader.readFile("database.xml"));
			url = XMLReader.attributeNotNull(database, "url");
			user = XMLReader.attributeNotNull(database, "user");
			password = XMLReader.attributeNotNull(database, "password");
			Log.outlColor("Datenbank: ", LogLevel.info, Color.blue);
			Log.outl(url + ", Benutzer: " + user, LogLevel.info);
		} catch (Exception e) {
			Log.outl(e.toString(), LogLevel.error);
		}
	}

	public static String getUrl() {
		return url;
	}

	public static String getUser() {
		return user;
	}

	public static String getPassword() {
		return password;
	}
}
