package database;

import data.DatabaseSettings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Die ASV-Datenbank aus den DatabaseSettings und ihre Verbindung.
 */
public class DatabaseAccess {
    private static DatabaseAccess activeDatabase = new DatabaseAccess();
    private Connection connection = null;

    /**
     * @param unused alle Aufrufer uebergeben false; der Parameter hat keine Wirkung
     * @return die eine Datenbank
     */
    public static DatabaseAccess getActiveDatabase(boolean unused) {
        return activeDatabase;
    }

    /**
     * Oeffnet die Verbindung mit den Einstellungen, wie sie gerade sind.
     */
    public void openConnection() throws SQLException {
        connection = DriverManager.getConnection(DatabaseSettings.getUrl(), DatabaseSettings.getUser(),
                DatabaseSettings.getPassword());
    }

    public Connection getConnection() {
        return connection;
    }

    public void closeConnection() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
        }
        connection = null;
    }
}
