/*
 * File chooser filter that shows every directory and every file whose name ends with a dot plus
 * one of the given extensions, ignoring case.
 */
package tools.filefilter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filefilter, das Ordner und Dateien mit einer der Endungen zeigt.
 */
public class FileExtensionFilter extends FileFilter {

    private String[] extensions;
    private String description;

    public FileExtensionFilter(String[] extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        for (String extension : extensions) {
            // Both sides are lower-cased, so "txt" also accepts "Page.TXT"; the added dot rejects
            // names such as "mytxt".
            if (f.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
