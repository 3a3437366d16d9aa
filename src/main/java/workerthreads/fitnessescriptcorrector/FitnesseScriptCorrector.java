/*
 * Background worker that lexes each content.txt file RecursiveFileListing returns for the
 * configured Fitnesse root and passes the tokens to FitnesseTimeMachine with the destination
 * school year. Pages it reports as changed are rebuilt from the token texts, logged, optionally
 * written back in UTF-8, and listed in a protocol file.
 */
package workerthreads.fitnessescriptcorrector;

import data.Settings;

import gui.MainFrameController;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingWorker;

import logging.Log;
import logging.LogLevel;

import tools.file.FileTool;
import tools.file.RecursiveFileListing;

/**
 * Worker, der alle Fitnesse-Seiten (content.txt) unter der Fitnesse-Root auf das
 * neue Basisschuljahr umstellt.
 */
public class FitnesseScriptCorrector extends SwingWorker<Void, String> {

    private MainFrameController controller;

    /**
     * 
     * @param controller MainFrameController
     */
    public FitnesseScriptCorrector(MainFrameController controller) {
        this.controller = controller;
    }

    @Override
    protected Void doInBackground() throws Exception {
        // The window stays locked with an indeterminate bar until correctScripts sets a fixed
        // maximum and finishes.
        controller.setButtonsEnabled(false);
        controller.setWaitCursor(true);
        controller.enableProgressbar(true);
        controller.setProgressBarMaximum(-1);
        // Errors are logged, not rethrown, so the window is unlocked after a failure too.
        try {
            correctScripts();
        } catch (Exception e) {
            Log.outl("FitnesseScriptCorrector: " + e.toString(), LogLevel.error);
        }
        controller.setWaitCursor(false);
        controller.setButtonsEnabled(true);
        controller.enableProgressbar(false);
        return null;
    }

    /**
     * Korrigiert jede Seite; schreibt sie nur zurueck, wenn writechanges gesetzt ist,
     * und die eingefuegten Aenderungs-Kommentare ins Protokoll.
     */
    private void correctScripts() throws IOException {
        List<File> files = RecursiveFileListing.getRecursiveFileList(Settings.getFitnesseRoot(), "content.txt", false, ".zip");
        StringBuilder protocoll = new StringBuilder();
        int changed = 0;
        Log.setProgressBarMaximum(files.size());
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // Progress is 1-based: the first of 40 pages shows value 1 and "Seite 1 von 40".
            Log.setProgressBarValue(i + 1, "Seite " + (i + 1) + " von " + files.size());
            TokenList tokens = new Lexer().lex(FileTool.readTextFile(file, "UTF-8"));
            // The page is rebuilt from the same tokens, so the changes made by run() live in the
            // token list; a true result marks the page as changed.
            if (new FitnesseTimeMachine(tokens, Settings.getFitnesseDestinationSchoolyear()).run()) {
                changed++;
                Log.outl("Ge\u00e4ndert: " + file.getPath(), LogLevel.useful);
                protocoll.append(file.getPath()).append("\n");
                StringBuilder page = new StringBuilder();
                for (Token token : tokens) {
                    page.append(token.getText());
                    // Tokens starting with the comment marker are copied, indented, under the page
                    // path in the protocol.
                    if (token.getText().startsWith(FitnesseTimeMachine.COMMENTMARKER)) {
                        protocoll.append("    ").append(token.getText()).append("\n");
                    }
                }
                // Without writechanges, pages are still counted, logged and listed, but the files
                // stay untouched.
                if (Settings.isFitnesseWriteChanges()) {
                    Files.write(file.toPath(), page.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        // The protocol file is overwritten on each run, even when no page changed.
        if (Settings.getFitnesseProtocoll() != null) {
            Files.write(new File(Settings.getFitnesseProtocoll()).toPath(), protocoll.toString().getBytes(StandardCharsets.UTF_8));
        }
        Log.outlColor(changed + " von " + files.size() + " Seiten ge\u00e4ndert.", LogLevel.useful, Color.blue);
    }
}
