package tools.filefilter;

/**
 * Filefilter, das nur TXT-Dateien zeigt.
 */
public class TxtFileFilter extends FileExtensionFilter {

    /**
     * Must be static because it is passed to super(), which runs before instance fields are set.
     */
    private static String[] extensions = { "txt" };

    public TxtFileFilter() {
        super(extensions, "TXT-Dateien");
    }
}
