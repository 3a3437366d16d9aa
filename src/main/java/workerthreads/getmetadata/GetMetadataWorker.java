/*
 * Background worker that logs every DATE, TIME and TIMESTAMP column of the connected schema as
 * table.column, then prints their count. It opens the shared DatabaseAccess connection and walks
 * the JDBC column metadata. It closes the connection again, while the buttons stay disabled and
 * the bar runs indeterminately.
 */
package workerthreads.getmetadata;

import database.DatabaseAccess;

import gui.MainFrameController;

import java.awt.Color;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;

import javax.swing.SwingWorker;

import logging.Log;
import logging.LogLevel;

/**
 * Worker, der die Metadaten der Datenbank liest und alle Datumsfelder als
 * entity.attribute ausgibt, wie sie ein newDateChangeJob erwartet.
 */
public class GetMetadataWorker extends SwingWorker<Void, String> {

    private MainFrameController controller;

    /**
     * 
     * @param controller MainFrameController
     */
    public GetMetadataWorker(MainFrameController controller) {
        this.controller = controller;
    }

    @Override
    protected Void doInBackground() throws Exception {
        controller.setButtonsEnabled(false);
        controller.setWaitCursor(true);
        controller.enableProgressbar(true);
        controller.setProgressBarMaximum(-1);
        try {
            // Opens with the current DatabaseSettings, so those must have been read first; the
            // finally block closes the connection even if the query fails.
            DatabaseAccess.getActiveDatabase(false).openConnection();
            Connection connection = DatabaseAccess.getActiveDatabase(false).getConnection();
            // A null catalog and "%" patterns select every table and column, limited to the
            // connection's current schema.
            ResultSet columns = connection.getMetaData().getColumns(null, connection.getSchema(), "%", "%");
            int n = 0;
            while (columns.next()) {
                int type = columns.getInt("DATA_TYPE");
                if (type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP) {
                    Log.outl(columns.getString("TABLE_NAME") + "." + columns.getString("COLUMN_NAME"), LogLevel.useful);
                    n++;
                }
            }
            columns.close();
            Log.outlColor(n + " Datumsfelder gefunden.", LogLevel.useful, Color.blue);
        } catch (Exception e) {
            Log.outl("GetMetadataWorker: " + e.toString(), LogLevel.error);
        } finally {
            DatabaseAccess.getActiveDatabase(false).closeConnection();
        }
        // Reached after a logged error as well, so the window is unlocked in that case too.
        controller.setWaitCursor(false);
        controller.setButtonsEnabled(true);
        controller.enableProgressbar(false);
        return null;
    }
}
