/*
 * Tests script running: the "Scripts ausführen" button runs each script named in jobs.xml, one
 * written inline and one read from a file, against the freshly loaded database. It also tests how
 * Script cuts its text into single statements.
 */
package workerthreads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static testsupport.TestSupport.click;
import static testsupport.TestSupport.controller;
import static testsupport.TestSupport.pane;
import static testsupport.TestSupport.query;
import static testsupport.TestSupport.resetDatabase;
import static testsupport.TestSupport.useShippedSettings;
import static testsupport.TestSupport.writeFile;

import data.Script;

import org.junit.After;
import org.junit.Test;

public class ExecuteScriptsWorkerTest {

    @After
    public void restore() throws Exception {
        useShippedSettings();
    }

    @Test
    public void buttonRunsTheScriptsOfTheSettings() throws Exception {
        controller();
        resetDatabase();
        writeFile("skript.sql", "CREATE VIEW v_zu AS SELECT id FROM svp_schule_stamm;\n"
                + "UPDATE svp_schule_stamm SET schulnummer = 'x' WHERE id IN (SELECT id FROM v_zu);\n"
                + "DROP VIEW v_zu;");
        // The inline script has a failing UPDATE on a missing table between two INSERTs, and it
        // creates the view v_offen without dropping it. The expected rows contain SCHULE3 and
        // SCHULE4, so the statements after the error still run.
        writeFile("jobs.xml", "<settings><fitnesseroot path='fitnesse/'/>"
                + "<script name='im Text'>\n"
                + "  INSERT INTO svp_schule_stamm VALUES ('SCHULE3', '1;2');\n"
                + "  CREATE VIEW v_offen AS SELECT id FROM svp_schule_stamm;\n"
                + "  UPDATE gibtsnicht SET a = 1;\n"
                + "  INSERT INTO svp_schule_stamm VALUES ('SCHULE4', '4');\n"
                + "</script>"
                + "<script name='aus Datei' filename='skript.sql'/></settings>");
        click("Einstellungen laden", "Datenbank:");
        // Waits for the report line of the file script, the second and last script in the
        // settings.
        click("Scripts ausf\u00fchren", "F\u00fchre Script aus Datei aus: 4 Zeilen");

        // The file script's UPDATE sets x on all four rows, including the two inserted by the
        // inline script, which shows the scripts run in the order they appear in jobs.xml.
        assertEquals("[SCHULE1|x, SCHULE2|x, SCHULE3|x, SCHULE4|x]",
                query("SELECT id, schulnummer FROM svp_schule_stamm ORDER BY id").toString());
        String log = pane();
        assertTrue(log, log.contains("SQLException: org.postgresql.util.PSQLException"));
        assertTrue(log.contains("F\u00fchre Script im Text aus: SQLException"));
        assertTrue(log.contains("\n2 Zeilen ge\u00e4ndert."));
        // v_offen, created but never dropped, is listed and closed after the scripts; v_zu,
        // dropped by its own script, is not. The last assertion requires that no view is left in
        // the public schema.
        assertTrue(log.contains("Ungeschlossene views: \nSchlie\u00dfe v_offen"));
        assertFalse(log.contains("Schlie\u00dfe v_zu"));
        assertEquals("[]", query("SELECT table_name FROM information_schema.views WHERE table_schema = 'public'").toString());
    }

    @Test
    public void statementsAreSplitOutsideQuotes() {
        // Semicolons inside quotes, also after a doubled quote, do not split the text. The
        // whitespace-only piece between the two semicolons is dropped, and the last piece keeps
        // its leading space and newline, so the pieces are not trimmed.
        Script script = new Script("INSERT INTO t VALUES ('a;b', 'it''s;');\n ; \nDROP VIEW v", "s");
        assertEquals("[INSERT INTO t VALUES ('a;b', 'it''s;'),  \nDROP VIEW v]", script.getSingleStatements().toString());
    }
}
