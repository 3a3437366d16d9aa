/*
 * Checks whether the active database can be opened and queried by reading the school master table
 * svp_schule_stamm, then closes the connection again. Progress and the outcome are logged as
 * coloured messages, and the result is kept in a flag that callers read afterwards.
 */
package data;

import database.DatabaseAccess;

import gui.MainFrameController;

import java.awt.Color;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import logging.Log;
import logging.LogLevel;

/** Class DatabaseTester tests if the ASV project database is available and can be read from
 */
public class DatabaseTester {
    
    /**
     * True only when the test query returned at least one row, and reset at the start of every
     * test.
     */
    private boolean asvDatabaseConnectionOK;
    private MainFrameController controller;
    
    public DatabaseTester(MainFrameController controller){
        this.asvDatabaseConnectionOK = false;
        this.controller = controller;
    }

    public void testASVDatabase() {
        Connection con = null;
        Log.outl("", LogLevel.error);
        Log.outColor("Teste Verbindung zur ASV-Datenbank. Bitte warten...", LogLevel.useful, Color.blue);
        Log.setProgressBarMaximum(-1);
        // Reset here so that a failing run does not keep the success of an earlier call.
        asvDatabaseConnectionOK = false;

        try {
            DatabaseAccess.getActiveDatabase(false).openConnection();
            con = DatabaseAccess.getActiveDatabase(false).getConnection();
            String query = "SELECT * FROM svp_schule_stamm";
            Statement statement = con.createStatement();
            ResultSet resultSet = statement.executeQuery(query);
            // An empty table counts as failure, so the flag stays false even though the query
            // itself worked.
            if (resultSet.next()) {
                asvDatabaseConnectionOK = true;
                Log.outlColor("ASV-Datenbank gefunden.", LogLevel.useful, new Color(0, 50, 0));
            } else {
                Log.outl("", LogLevel.error);
                Log.outlColor("Es kann keine Verbindung zur ASV-Datenbank aufgebaut werden!", LogLevel.error, Color.red);
            }
            resultSet.close();
            statement.close();
        } catch (Exception ex) {
            Log.outl("", LogLevel.error);
            ex.printStackTrace();
            Log.outlColor("Es kann keine Datenbankverbindung aufgebaut werden!", LogLevel.error, Color.red);
            Log.outlColor(ex.toString(), LogLevel.error, Color.red);
        }
        // Runs after both the success path and the catch block, so it is called even when
        // openConnection itself threw.
        DatabaseAccess.getActiveDatabase(false).closeConnection();
    
    }

    /**
     * False until testASVDatabase has run.
     */
    public boolean isAsvDatabaseConnectionOK() {
        return asvDatabaseConnectionOK;
    }

}
