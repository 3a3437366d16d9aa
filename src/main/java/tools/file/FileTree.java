package tools.file;

/**
 * Wurzel des Baums, den RecursiveFileListing.getFileTree fuellt.
 */
public class FileTree extends FileTreeNode
{
    public FileTree(Path path)
    {
        super(path.toString(false), null, true);
    }
}
