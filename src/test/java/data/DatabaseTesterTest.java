/*
 * Drives the "Datenbank testen" button of the shared window against the local PostgreSQL database
 * and checks what it prints to the pane. Tests may point database.xml at a wrong password, so the
 * @After step writes the asv database and password back and rereads them for the tests that
 * follow.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static testsupport.TestSupport.click;
import static testsupport.TestSupport.controller;
import static testsupport.TestSupport.pane;
import static testsupport.TestSupport.useDatabase;

import java.awt.Color;

import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.After;
import org.junit.Test;

public class DatabaseTesterTest {

    @After
    public void restore() throws Exception {
        useDatabase("asv", "asv");
    }

    @Test
    public void buttonFindsTheStandInDatabase() throws Exception {
        // Clearing first means the contains check below sees only this click's output, not text
        // left by earlier tests in the same window.
        controller().clearTextArea();
        click("Datenbank testen", "Teste Verbindung");
        assertTrue(pane().contains("ASV-Datenbank gefunden."));
    }

    @Test
    public void wrongPasswordIsShownInRed() throws Exception {
        useDatabase("asv", "falsch");
        controller().clearTextArea();
        click("Datenbank testen", "Teste Verbindung");
        String text = pane();
        // The character offset of the message is used again below to look up that character's
        // style in the pane's document.
        int error = text.indexOf("Es kann keine Datenbankverbindung aufgebaut werden!");
        assertTrue(text, error >= 0);
        StyledDocument doc = controller().getMainFrame().getTextArea().getStyledDocument();
        // Checking the foreground colour at that offset shows that the message is printed in red,
        // not just that it is present.
        assertEquals(Color.red, StyleConstants.getForeground(doc.getCharacterElement(error).getAttributes()));
        assertTrue(text.contains("PSQLException"));
    }
}
