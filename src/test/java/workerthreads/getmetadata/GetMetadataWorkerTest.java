/*
 * Drives the application through test support helpers: pressing the date field button prints the
 * database's date columns, and a missing database is logged while the cursor returns to default.
 */
package workerthreads.getmetadata;

import static org.junit.Assert.assertEquals;

import static testsupport.TestSupport.click;
import static testsupport.TestSupport.controller;
import static testsupport.TestSupport.pane;
import static testsupport.TestSupport.resetDatabase;
import static testsupport.TestSupport.useDatabase;

import java.awt.Cursor;

import org.junit.After;
import org.junit.Test;

public class GetMetadataWorkerTest {

    @After
    public void restore() throws Exception {
        // missingDatabaseIsLogged switches to another database, so each test ends back on the
        // working one.
        useDatabase("asv", "asv");
    }

    @Test
    public void buttonListsTheDateFields() throws Exception {
        controller();
        // A reset database yields exactly the two date columns expected below.
        resetDatabase();
        click("Datumsfelder ausgeben", "Datumsfelder gefunden.");
        assertEquals("Test: Get Metadata from database\nsvp_kalendertag.datum\nsvp_schueler_stamm.geburtsdatum\n"
                + "2 Datumsfelder gefunden.\n", pane());
    }

    @Test
    public void missingDatabaseIsLogged() throws Exception {
        controller();
        useDatabase("gibtsnicht", "asv");
        click("Datumsfelder ausgeben", "GetMetadataWorker: org.postgresql.util.PSQLException");
        // Even on failure the worker must leave the main frame with the default cursor.
        assertEquals(Cursor.DEFAULT_CURSOR, controller().getMainFrame().getCursor().getType());
    }
}
