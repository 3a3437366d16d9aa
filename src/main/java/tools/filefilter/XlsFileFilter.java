package tools.filefilter;

/**
 * Filefilter, das nur XLS-Dateien zeigt.
 */
public class XlsFileFilter extends FileExtensionFilter {

    /**
     * Must be static because it is passed to super(), which runs before instance fields are set.
     */
    private static String[] extensions = { "xls" };

    public XlsFileFilter() {
        super(extensions, "XLS-Dateien");
    }
}
