/*
 * Runs every configured script against the active database on a SwingWorker background thread,
 * while the controller's buttons are disabled and a progress bar counts statements. doInBackground
 * opens the connection once, calls executeScript for each script and closes the connection in
 * finally. executeScript trims each statement, runs it with executeUpdate and passes each
 * successful statement to rememberview, which keeps the shared views list of views created but not
 * yet dropped; views still listed at the end of a script are dropped there.
 */
package workerthreads;

import data.Script;
import data.Settings;

import database.DatabaseAccess;

import gui.MainFrameController;

import java.awt.Color;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.SwingWorker;

import logging.Log;
import logging.LogLevel;

public class ExecuteScriptsWorker extends SwingWorker<Void, String> {

    private MainFrameController controller;
    /**
     * Lowercase names of views created in the current script and not dropped since; cleared at the
     * start of each script, so leftovers are handled per script.
     */
    private ArrayList<String>   views = new ArrayList<String>();

    /**
     * 
     * @param controller MainFrameController
     */
    public ExecuteScriptsWorker(MainFrameController controller) {
        this.controller = controller;
    }

    /**
     * Hintergrund-Task der alle definierten Scripts ausführt.
     */
    @Override
    protected Void doInBackground() throws Exception {
        controller.setButtonsEnabled(false);
        controller.setWaitCursor(true);
        controller.enableProgressbar(true);
        controller.setProgressBarMaximum(-1);
        //-- DB OPEN CONNECTION--
        try {
            DatabaseAccess.getActiveDatabase(false).openConnection();
            for (Script script : Settings.getScripts()) {
                executeScript(script);
            }
        } catch (Exception e) {
            // Any exception that leaves executeScript, such as a failing createStatement, ends the
            // loop, so the remaining scripts are skipped; the finally block still closes the
            // connection.
            Log.outl("ExecuteScriptsWorker: " + e.toString(), LogLevel.error);
        } finally {
            //-- DB CLOSE CONNECTION--
            DatabaseAccess.getActiveDatabase(false).closeConnection();
        }
        // These calls come after the try/finally, so the UI is restored even when an exception was
        // caught and logged.
        controller.setWaitCursor(false);
        controller.setButtonsEnabled(true);
        controller.enableProgressbar(false);
        return null;
    }

    /**
     * @param script
     * @throws SQLException 
     */
    private void executeScript(Script script) throws SQLException {
        Log.out("F\u00fchre Script " + script.getIdentifier() + " aus: ", LogLevel.useful);
        ArrayList<String> statements = script.getSingleStatements();
        // The maximum is the statement count of this script; i starts at 1, so the label reads
        // "Statement 1 von N" up to "Statement N von N".
        Log.setProgressBarMaximum(statements.size());
        int i = 1;
        int linesChanged = 0;
        long time = System.currentTimeMillis();
        views.clear();
        for (String query : statements) {
            Log.setProgressBarValue(i, "Statement " + i + " von " + statements.size());
            // Trailing whitespace goes first so that a semicolon followed by blanks is found:
            // "drop view v; \n" becomes "drop view v;" and then "drop view v". Only one trailing
            // semicolon is removed.
            query = deleteEndSpace(query);
            query = deleteBeginSpace(query);
            if (query.endsWith(";")) {
                query = query.substring(0, query.length() - 1);
            }
            Connection connection = DatabaseAccess.getActiveDatabase(false).getConnection();
            Statement statement = connection.createStatement();
            try {
                // The update counts of all successful statements add up to the total logged at the
                // end; a failing statement is logged and the loop goes on with the next one.
                int returncode = statement.executeUpdate(query);
                linesChanged += returncode;
                statement.close();
                // Only reached after a successful executeUpdate, so a failed create view is never
                // recorded.
                rememberview(query);
            } catch (SQLException ex) {
                Log.outl("SQLException: " + ex.toString(), LogLevel.error);
            }
            i++;
        }
        // Example: a script creates views a and b and drops a; views then holds only b, which is
        // dropped here.
        if (views.size() > 0) {
            Log.outl("Ungeschlossene views: ", LogLevel.error);
            for (String identifier : views) {
                Log.outl("Schlie\u00dfe " + identifier, LogLevel.useful);
                Connection connection = DatabaseAccess.getActiveDatabase(false).getConnection();
                Statement statement = connection.createStatement();
                try {
                    statement.executeUpdate("drop view " + identifier);
                    statement.close();
                } catch (SQLException ex) {
                    Log.outl("SQLException: " + ex.toString(), LogLevel.error);
                }
            }
        }
        Log.outlColor(linesChanged + " Zeilen ge\u00e4ndert. " + "Dauer: " + (System.currentTimeMillis() - time) + " ms.", LogLevel.useful, Color.blue);
    }

    /**
     * Wenn die Abfrage eine View anlegt, wird sie gemerkt; wird sie geloescht, wird sie wieder entfernt.
     * Am Ende des Scripts noch gemerkte Views werden dann geschlossen.
     * @param query 
     */
    private void rememberview(String query) {
        // Lowercasing makes the keyword checks case-insensitive and stores names in lowercase, so
        // a later drop matches its create regardless of case.
        String lowerCaseQuery = query.toLowerCase();
        if (lowerCaseQuery.startsWith("create")) {
            lowerCaseQuery = lowerCaseQuery.substring("create".length());
            lowerCaseQuery = deleteBeginSpace(lowerCaseQuery);
            if (lowerCaseQuery.startsWith("view")) {
                lowerCaseQuery = lowerCaseQuery.substring("view".length());
                lowerCaseQuery = deleteBeginSpace(lowerCaseQuery);
                int pos;
                // Stops at the first whitespace or ';', so pos is the length of the name: "v_x as
                // select ..." gives pos 3 and the name "v_x".
                for (pos = 0; pos < lowerCaseQuery.length(); pos++) {
                    if (!isSpace(lowerCaseQuery.charAt(pos)) && lowerCaseQuery.charAt(pos) != ';') {
                        continue;
                    } else {
                        break;
                    }
                }
                String viewIdentifier = lowerCaseQuery.substring(0, pos);
                views.add(viewIdentifier);
                Log.outl("View " + viewIdentifier + " definiert.", LogLevel.trace);
            }
        } else if (lowerCaseQuery.startsWith("drop")) {
            lowerCaseQuery = lowerCaseQuery.substring("drop".length());
            lowerCaseQuery = deleteBeginSpace(lowerCaseQuery);
            if (lowerCaseQuery.startsWith("view")) {
                lowerCaseQuery = lowerCaseQuery.substring("view".length());
                lowerCaseQuery = deleteBeginSpace(lowerCaseQuery);
                int pos;
                for (pos = 0; pos < lowerCaseQuery.length(); pos++) {
                    if (!isSpace(lowerCaseQuery.charAt(pos)) && lowerCaseQuery.charAt(pos) != ';') {
                        continue;
                    } else {
                        break;
                    }
                }
                String viewIdentifier = lowerCaseQuery.substring(0, pos);
                // Removes just the first matching entry and stops; a view created twice stays
                // listed once more.
                for (int i = 0; i < views.size(); i++) {
                    if (views.get(i).compareTo(viewIdentifier) == 0) {
                        views.remove(i);
                        Log.outl("View " + viewIdentifier + " gel\u00f6scht.", LogLevel.trace);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Entfernt alle Leerzeichen am Anfang des String
     * @param s String
     * @return  bereinigter String
     */
    private String deleteBeginSpace(String s) {
        // A null or empty string is returned as it is.
        while ((s != null) && (!s.isEmpty()) && isSpace(s.charAt(0))) {
            s = s.substring(1);
        }
        return s;
    }

    /**
     * Entfernt alle Leerzeichen am Ende des String
     * @param s String
     * @return  bereinigter String
     */
    private String deleteEndSpace(String s) {
        while (s != null && !s.isEmpty() && isSpace(s.charAt(s.length() - 1))) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Prüft ob Leerzeichen vorliegt
     * @param c Character
     * @return true wenn Character ein Leerzeichen ist, sonst false
     */
    private boolean isSpace(char c) {
        // Only these four characters count as whitespace for trimming and name parsing.
        if (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
            return true;
        }
        return false;
    }
}
