/*
 * Shared helpers for the tests: one window per JVM kept in a static field, settings files written
 * into the working folder, direct JDBC access for loading and checking the database, and button
 * clicks that wait for the window's work to finish. pane() reads the static field without creating
 * it, so a test calls controller() before using pane() or click results. click finds its button by
 * its text anywhere in the component tree, presses it on the Swing event thread and polls the
 * pane.
 */
package testsupport;

import static org.junit.Assert.fail;

import gui.MainFrameController;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import data.DatabaseSettings;

/**
 * The window and the stand-in database for the tests. They run in a working folder of
 * their own (target/test-work), where they write their jobs.xml and database.xml.
 */
public class TestSupport {

    /**
     * Created lazily by controller() and then reused by every test class in the same JVM, so the
     * text in the window's pane carries over from test to test unless a test clears it.
     */
    private static MainFrameController controller;

    /** the window, opened once with the shipped settings, as main.Main opens it */
    public static MainFrameController controller() throws IOException {
        if (controller == null) {
            // The settings files are written before the controller is built;
            // MainFrameControllerTest expects their content in the pane as soon as the window
            // shows.
            useShippedSettings();
            controller = new MainFrameController();
            controller.showMainFrame();
        }
        return controller;
    }

    public static void useShippedSettings() throws IOException {
        writeFile("jobs.xml", shippedJobs());
        // If the basedir system property is unset, System.getProperty returns null and the path
        // becomes "null/database.xml".
        writeFile("database.xml", readFile(System.getProperty("basedir") + "/database.xml"));
    }

    public static String shippedJobs() throws IOException {
        return readFile(System.getProperty("basedir") + "/jobs.xml");
    }

    /** points database.xml at another database or password and reads it */
    public static void useDatabase(String database, String password) throws IOException {
        writeFile("database.xml", "<database url=\"jdbc:postgresql://localhost:5432/" + database
                + "\" user=\"asv\" password=\"" + password + "\"/>");
        // Rereading at once makes DatabaseSettings use the new file without another "Einstellungen
        // laden" click.
        DatabaseSettings.readSettings();
    }

    /** loads the stand-in database afresh */
    public static void resetDatabase() throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            // The whole dump file goes to a single execute call as one string of statements.
            statement.execute(readFile(System.getProperty("basedir") + "/stubs/asv-db.sql"));
        }
    }

    /** the rows of a query, each as its columns joined by "|" */
    public static List<String> query(String sql) throws Exception {
        List<String> rows = new ArrayList<String>();
        // try-with-resources closes the result set, the statement and the connection in reverse
        // order, also when reading throws.
        try (Connection connection = connect(); Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {
            while (resultSet.next()) {
                // Example: the columns SCHULE1 and x become "SCHULE1|x". getString returns null
                // for SQL NULL, so such a value appears as the text null, as in "S4|null|null".
                String row = resultSet.getString(1);
                for (int i = 2; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    row += "|" + resultSet.getString(i);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static Connection connect() throws Exception {
        // Uses fixed credentials instead of DatabaseSettings, so setup and checks still reach the
        // asv database while a test has pointed database.xml at a wrong password.
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/asv", "asv", "asv");
    }

    public static String pane() {
        return controller.getMainFrame().getTextArea().getText();
    }

    /** clicks a button of the window and waits until the pane shows lastLine and the buttons are back */
    public static void click(String text, String lastLine) throws Exception {
        JButton button = button(controller().getMainFrame().getContentPane(), text);
        // invokeAndWait runs doClick on the event dispatch thread and returns once the click
        // handler has returned; work the handler starts may still be running.
        SwingUtilities.invokeAndWait(button::doClick);
        long end = System.currentTimeMillis() + 60000;
        // The loop ends only when the expected line is in the pane and the button is enabled
        // again. After 60 seconds it fails and shows the whole pane text.
        while (!(pane().contains(lastLine) && button.isEnabled())) {
            if (System.currentTimeMillis() > end) {
                fail("\"" + lastLine + "\" not shown after \"" + text + "\":\n" + pane());
            }
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first search through nested containers that returns the first button whose text
     * matches exactly, or null if none matches.
     */
    private static JButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof JButton && ((JButton) component).getText().equals(text)) {
                return (JButton) component;
            }
            if (component instanceof Container) {
                JButton button = button((Container) component, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    public static String readFile(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(name)), StandardCharsets.UTF_8);
    }

    public static void writeFile(String name, String text) throws IOException {
        // Missing parent folders are created first, so paths like "fitnesse/Suite/Sub/content.txt"
        // can be written into a fresh working folder; Files.write replaces an existing file.
        Files.createDirectories(Paths.get(name).toAbsolutePath().getParent());
        Files.write(Paths.get(name), text.getBytes(StandardCharsets.UTF_8));
    }
}
