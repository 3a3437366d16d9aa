package tools.file;

import java.util.ArrayList;
import java.util.List;

/**
 * Ein Ordner oder eine Datei im FileTree; haengt sich bei seinem Eltern-Knoten an.
 */
public class FileTreeNode
{
    private String name;
    private boolean isDirectory;
    private List<FileTreeNode> children = new ArrayList<FileTreeNode>();

    public FileTreeNode(String name, FileTreeNode parent, boolean isDirectory)
    {
        this.name = name;
        this.isDirectory = isDirectory;
        if (parent != null) parent.children.add(this);
    }

    public String getName() {return name;}
    public boolean isDirectory() {return isDirectory;}
    public List<FileTreeNode> getChildren() {return children;}
}
