/*
 * After the window opens with the shipped settings, it must be visible and already show the
 * FitNesse root, one of the shipped date jobs, and the database URL and user, without any click.
 */
package gui;

import static org.junit.Assert.assertTrue;

import static testsupport.TestSupport.controller;
import static testsupport.TestSupport.pane;

import org.junit.Test;

public class MainFrameControllerTest {

    @Test
    public void windowShowsTheSettingsAtStart() throws Exception {
        assertTrue(controller().getMainFrame().isShowing());
        assertTrue(pane().contains("Fitnesseroot: stubs/FitNesseRoot/"));
        assertTrue(pane().contains("svp_schule_schuljahr.schuljahr_id, Delta: +1"));
        assertTrue(pane().contains("jdbc:postgresql://localhost:5432/asv, Benutzer: asv"));
    }
}
