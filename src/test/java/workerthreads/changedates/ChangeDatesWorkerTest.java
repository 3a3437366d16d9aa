/*
 * Tests the date shift on a database reloaded before each test: through the button with the
 * shipped jobs, through Main with -commandline with and without a number, and through the static
 * PKZ and date helpers called directly. The @After step writes the shipped settings back after
 * tests that replace jobs.xml.
 */
package workerthreads.changedates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static testsupport.TestSupport.click;
import static testsupport.TestSupport.controller;
import static testsupport.TestSupport.pane;
import static testsupport.TestSupport.query;
import static testsupport.TestSupport.resetDatabase;
import static testsupport.TestSupport.shippedJobs;
import static testsupport.TestSupport.useShippedSettings;
import static testsupport.TestSupport.writeFile;

import main.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ChangeDatesWorkerTest {

    @Before
    public void reset() throws Exception {
        controller();
        resetDatabase();
    }

    @After
    public void restore() throws Exception {
        useShippedSettings();
    }

    /** the shipped jobs.xml, which shifts every date by +1, and a job on a missing column after the first one */
    @Test
    public void buttonShiftsTheDatabaseByOneYear() throws Exception {
        // Adds a job on the column gibtsnicht in front of the first newDateChangeJob of the
        // shipped file, so it runs before the later columns.
        writeFile("jobs.xml", shippedJobs().replace("<newDateChangeJob",
                "<dateChangeJob entity=\"svp_schueler_stamm\" attribute=\"gibtsnicht\" delta=\"+1\"/><newDateChangeJob"));
        click("Einstellungen laden", "Datenbank:");
        // "Dauer:" is the line the run prints at its end.
        click("Datumsangaben \u00e4ndern", "Dauer:");

        // 29.02. becomes 28.02., 28.02. becomes 29.02. in a leap year; the year column is a number
        assertEquals("[S1|2005-02-28|2011, S2|2008-02-29|2014, S3|2006-06-15|2012, S4|null|null]",
                query("SELECT id, geburtsdatum, einschulungsjahr FROM svp_schueler_stamm ORDER BY id").toString());
        // the year inside the PKZ moves, with a new check digit
        assertEquals("[L1|513110105|null, L2|122902083|231503073, L3|122802094|null]",
                query("SELECT id, pkz, pkz_wunsch FROM svp_lehrer_stamm ORDER BY id").toString());
        assertTrue(pane().contains("Spalte existiert nicht."));
        // The missing-column message must come before the work on pkz_wunsch, so a failing job
        // does not stop the jobs that follow it.
        assertTrue(pane().indexOf("Spalte existiert nicht.") < pane().indexOf("aendere Spalte pkz_wunsch"));
        assertTrue(pane().contains("3 Datensaetze geaendert"));
        // After a +1 shift only the school years SSJ11, SSJ12 and SSJ21 remain, with their new
        // year ids, and only one calendar day and one appointment are left.
        assertSchoolYearsAndCalendar("[SSJ11|SJAHR2014, SSJ12|SJAHR2015, SSJ21|SJAHR2015]", "[KT12|SSJ11]", "[T12]");
    }

    /** the rows of the last school year go, the others move up; each calendar day goes to the school year of its date */
    private void assertSchoolYearsAndCalendar(String schoolYears, String days, String appointments) throws Exception {
        // Each argument is the expected toString of one query, with each row written as id and
        // column joined by "|".
        assertEquals(schoolYears, query("SELECT id, schuljahr_id FROM svp_schule_schuljahr ORDER BY id").toString());
        assertEquals(days, query("SELECT id, schule_schuljahr_id FROM svp_kalendertag ORDER BY id").toString());
        assertEquals(appointments, query("SELECT id FROM svp_termin ORDER BY id").toString());
    }

    @Test
    public void commandlineDeltaCountsForEveryJob() throws Exception {
        Main.main(new String[] { "-commandline", "2" });
        assertEquals("[S1|2006-02-28|2012, S2|2009-02-28|2015, S3|2007-06-15|2013, S4|null|null]",
                query("SELECT id, geburtsdatum, einschulungsjahr FROM svp_schueler_stamm ORDER BY id").toString());
        // With +2 only SSJ11 is left, and every calendar day and appointment is removed.
        assertSchoolYearsAndCalendar("[SSJ11|SJAHR2015]", "[]", "[]");
    }

    /** without a delta on the command line each job's own delta counts, here -1 */
    @Test
    public void negativeDeltaMovesSchoolYearsAndCalendarDown() throws Exception {
        // Every quoted "+1" in the shipped file becomes "-1". Without a number after -commandline,
        // CommandlineStarter passes delta 0, and each job then uses its own -1.
        writeFile("jobs.xml", shippedJobs().replace("\"+1\"", "\"-1\""));
        Main.main(new String[] { "-commandline" });
        assertEquals("[L1|513110082|null, L2|122802068|231503056, L3|122802070|null]",
                query("SELECT id, pkz, pkz_wunsch FROM svp_lehrer_stamm ORDER BY id").toString());
        assertSchoolYearsAndCalendar("[SSJ12|SJAHR2013, SSJ13|SJAHR2014, SSJ21|SJAHR2013, SSJ22|SJAHR2014]",
                "[KT12|SSJ13, KT21|SSJ22]", "[T12, T21]");
    }

    @Test
    public void pkzCheckDigitAndYearWrap() {
        // The eight leading digits give check digit 4, which matches the last digit of the PKZ
        // 513110094 used in the FitNesse test.
        assertEquals(4, ChangeDatesWorker.getPruefziffer("51311009"));
        // A value that is not a nine-digit PKZ, like "12345", comes back unchanged.
        assertEquals("120101008", ChangeDatesWorker.changePKZ(1, "120101997"));
        assertEquals("12345", ChangeDatesWorker.changePKZ(1, "12345"));
    }

    @Test
    public void timestampKeepsItsTime() {
        // Delta 2 moves 2014-06-15 to 2016-06-15, and the time of day after the date is kept. The
        // helper is called on a worker built with null and delta 0.
        assertEquals("2016-06-15 10:30:00", new ChangeDatesWorker(null, 0).changeDateString(2, "2014-06-15 10:30:00"));
    }
}
