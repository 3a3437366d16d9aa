/*
 * Tests "Fitnesse-Scripts korrigieren" on FitNesse pages written into the working folder. It
 * covers a run that only writes the protocol, a run that rewrites the pages and adds a base school
 * year marker, a repeat run that changes nothing, a page with its own marker, and a missing root.
 * settings() writes jobs.xml with the root, the new base year, the year assumed for pages without
 * a marker, the protocol file and the writechanges flag, and then loads it.
 */
package workerthreads.fitnessescriptcorrector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static testsupport.TestSupport.click;
import static testsupport.TestSupport.controller;
import static testsupport.TestSupport.readFile;
import static testsupport.TestSupport.useShippedSettings;
import static testsupport.TestSupport.writeFile;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;

public class FitnesseScriptCorrectorTest {

    /**
     * A page with no marker, so it counts as school year 2014/15. The expected protocol moves its
     * Einsatz tab, Schuljahr, year, date and PKZ by one year, while the line after "#Zeitmaschine:
     * aus" keeps 25.12.2014.
     */
    private static final String PAGE = "!define tab (Einsatz 14/15)\n"
            + "!|de.isb.svp.fixture.SvpAdapterFixture|\n"
            + "|Lehrkraft|513110094|am|01.08.2014|Jahr 2014 |Schuljahr 2014/15 |\n"
            + "#Zeitmaschine: aus\n"
            + "|Feiertag|25.12.2014|\n";
    /**
     * 29.02.2012 has no twin a year later, so the expected protocol shows 28.02.2013.
     */
    private static final String SUBPAGE = "!|de.isb.svp.fixture.SvpAdapterFixture|\n|Geburtstag|29.02.2012|\n";

    @After
    public void restore() throws Exception {
        useShippedSettings();
    }

    private void settings(boolean writeChanges) throws Exception {
        writeFile("jobs.xml", "<settings><fitnesseroot path='fitnesse/' neuesbasisschuljahr='2015/16' "
                + "schuljahrfuerdateienohnemarker='2014/15' protocoll='protokoll.txt' writechanges='" + writeChanges
                + "'/></settings>");
        click("Einstellungen laden", "Datenbank:");
    }

    @Test
    public void buttonMovesTheFitnessePagesToTheNewBaseSchoolYear() throws Exception {
        controller();
        writeFile("fitnesse/Suite/content.txt", PAGE);
        writeFile("fitnesse/Suite/Sub/content.txt", SUBPAGE);
        // A history zip next to the page; its bytes are compared after the writing run to show the
        // archive is left untouched.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("fitnesse/Suite/20140101000000.zip"))) {
            zip.putNextEntry(new ZipEntry("content.txt"));
            zip.write(PAGE.getBytes("UTF-8"));
        }
        byte[] history = Files.readAllBytes(Paths.get("fitnesse/Suite/20140101000000.zip"));

        // With writechanges false, the page file stays byte for byte as it was and only the
        // protocol lists the changes.
        settings(false);
        click("Fitnesse-Scripts korrigieren", "2 von 2 Seiten ge\u00e4ndert.");
        assertEquals(PAGE, readFile("fitnesse/Suite/content.txt"));
        String protocoll = readFile("protokoll.txt");
        // Each protocol entry is the page path followed by one indented line for each change.
        assertTrue(protocoll, protocoll.contains("fitnesse/Suite/Sub/content.txt\n"
                + "    fitnesse-time-machine changed date 29.02.2012 to 28.02.2013.\n"));
        assertTrue(protocoll.contains("fitnesse/Suite/content.txt\n"
                + "    fitnesse-time-machine changed Einsatz \"14/15\" to \"15/16\".\n"
                + "    fitnesse-time-machine changed Schuljahr 2014/15 to 2015/16.\n"
                + "    fitnesse-time-machine changed year 2014 to 2015.\n"
                + "    fitnesse-time-machine changed date 01.08.2014 to 01.08.2015.\n"
                + "    fitnesse-time-machine changed PKZ 513110094 to 513110105.\n"));

        settings(true);
        click("Fitnesse-Scripts korrigieren", "2 von 2 Seiten ge\u00e4ndert.");
        String page = readFile("fitnesse/Suite/content.txt");
        // A written page starts with "#basisschuljahr: 2015" and \r\n, then the change notes as #
        // lines; the body below carries the shifted values.
        assertTrue(page, page.startsWith("#basisschuljahr: 2015\r\n#fitnesse-time-machine changed Einsatz"));
        assertTrue(page.endsWith("!|de.isb.svp.fixture.SvpAdapterFixture|\n"
                + "|Lehrkraft|513110105|am|01.08.2015|Jahr 2015 |Schuljahr 2015/16 |\n"
                + "#Zeitmaschine: aus\n|Feiertag|25.12.2014|\n"));
        assertArrayEquals(history, Files.readAllBytes(Paths.get("fitnesse/Suite/20140101000000.zip")));

        // A third run finds both pages already marked 2015 and changes none of them. The protocol
        // file comes back empty, so each run rewrites it instead of appending.
        click("Fitnesse-Scripts korrigieren", "0 von 2 Seiten ge\u00e4ndert.");
        assertEquals(page, readFile("fitnesse/Suite/content.txt"));
        assertEquals("", readFile("protokoll.txt"));
    }

    @Test
    public void aPageWithItsOwnBaseSchoolYearMovesAlsoWhenTheNewOneIsTheDefault() throws Exception {
        controller();
        // The page's own marker 2013 outweighs the default 2014/15, so it moves by one year
        // although the new base year equals that default.
        writeFile("fitnesse-marker/content.txt", "#basisschuljahr: 2013\n" + SUBPAGE);
        writeFile("jobs.xml", "<settings><fitnesseroot path='fitnesse-marker/' neuesbasisschuljahr='2014/15' "
                + "schuljahrfuerdateienohnemarker='2014/15' writechanges='true'/></settings>");
        click("Einstellungen laden", "Datenbank:");
        click("Fitnesse-Scripts korrigieren", "1 von 1 Seiten ge\u00e4ndert.");
        assertTrue(readFile("fitnesse-marker/content.txt").endsWith("|Geburtstag|28.02.2013|\n"));
    }

    @Test
    public void missingRootIsLogged() throws Exception {
        controller();
        writeFile("jobs.xml", "<settings><fitnesseroot path='gibtsnicht/'/></settings>");
        click("Einstellungen laden", "Datenbank:");
        // A root folder that does not exist is reported in the pane as a FileNotFoundException
        // from FitnesseScriptCorrector.
        click("Fitnesse-Scripts korrigieren", "FitnesseScriptCorrector: java.io.FileNotFoundException");
    }
}
