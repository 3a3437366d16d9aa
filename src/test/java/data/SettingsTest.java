/*
 * Checks how "Einstellungen laden" reads jobs.xml into Settings: how date jobs are expanded, how
 * optional values reset on a reload, and how a wrong root element is handled. Each test writes its
 * own jobs.xml into the working folder and waits for the "Datenbank:" line that ends the settings
 * printout. The @After step writes the shipped files back, so later tests start from them.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static testsupport.TestSupport.click;
import static testsupport.TestSupport.controller;
import static testsupport.TestSupport.pane;
import static testsupport.TestSupport.useShippedSettings;
import static testsupport.TestSupport.writeFile;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class SettingsTest {

    @After
    public void restore() throws Exception {
        useShippedSettings();
    }

    @Test
    public void loadingMakesOneJobPerAttributeAndLeavesOutTwins() throws Exception {
        controller();
        // Newline and tab both act as separators here, so the external job file yields the two
        // entries svp_c.d and svp_c.e.
        writeFile("weitere-jobs.txt", "svp_c.d\n\tsvp_c.e");
        // svp_a.b appears both as a dateChangeJob and in the first list. The expected result holds
        // it once, with +1 and true from the earlier element, so the first occurrence is kept and
        // the later twin is dropped.
        writeFile("jobs.xml", "<settings><fitnesseroot path='fitnesse/'/>"
                + "<dateChangeJob entity='svp_a' attribute='b' delta='+1' onlycorrectcalendar='true'/>"
                + "<newDateChangeJob delta='-2'>svp_a.b, svp_a.c,svp_b.c</newDateChangeJob>"
                + "<newDateChangeJob delta='+1' filename='weitere-jobs.txt' onlycorrectcalendar='TRUE'/>"
                + "</settings>");
        click("Einstellungen laden", "Datenbank:");
        List<String> jobs = new ArrayList<String>();
        for (DateChangeJob job : Settings.getDateChangeJobs()) {
            jobs.add(job.toString());
        }
        // Delta is kept as written, so "+1" keeps its plus sign. A list without
        // onlycorrectcalendar gives false, and the upper-case "TRUE" counts as true.
        assertEquals("[svp_a.b, Delta: +1, nur Kalender korrigieren: true, "
                + "svp_a.c, Delta: -2, nur Kalender korrigieren: false, "
                + "svp_b.c, Delta: -2, nur Kalender korrigieren: false, "
                + "svp_c.d, Delta: +1, nur Kalender korrigieren: true, "
                + "svp_c.e, Delta: +1, nur Kalender korrigieren: true]", jobs.toString());
        assertTrue(pane().contains("svp_c.e, Delta: +1"));
    }

    @Test
    public void reloadingForgetsTheProtocolAndWritingLeftOutOfTheFile() throws Exception {
        controller();
        writeFile("jobs.xml", "<settings><fitnesseroot path='fitnesse/' protocoll='protokoll.txt' writechanges='true'/></settings>");
        click("Einstellungen laden", "Datenbank:");
        // The second file leaves out protocoll and writechanges, and the asserts require false and
        // null afterwards instead of the values from the first load.
        writeFile("jobs.xml", "<settings><fitnesseroot path='fitnesse/'/></settings>");
        click("Einstellungen laden", "Datenbank:");
        assertFalse(Settings.isFitnesseWriteChanges());
        assertNull(Settings.getFitnesseProtocoll());
    }

    @Test
    public void wrongRootIsLoggedAndTheProgramGoesOn() throws Exception {
        controller();
        // The root is not settings, so the message below is expected. The database URL line must
        // still appear, which shows that loading carries on after the error.
        writeFile("jobs.xml", "<einstellungen/>");
        click("Einstellungen laden", "Datenbank:");
        assertTrue(pane().contains("Element \"settings\" in der Datei einstellungen.xml erwartet."));
        assertTrue(pane().contains("jdbc:postgresql://localhost:5432/asv"));
    }
}
