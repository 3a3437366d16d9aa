/*
 * Walks a directory tree from a start path, either into a flat list of matching files and optional
 * directories or into a FileTree of FileTreeNodes. Both public entry points append a backslash
 * when the path lacks a trailing separator, validate the start directory and then recurse through
 * listFiles. The static counter directoriesParsed is shared by all calls. The list walk raises it
 * once per directory and reports it through Log's progress bar; it is not reset, so the count
 * carries over between calls.
 */
package tools.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import logging.Log;

public class RecursiveFileListing
{
    private static int directoriesParsed = 0;

    /**
     * Recursively walk a directory tree and return a List of all
     * Files found.
     *
     * @param path is the starting directory.
     * @throws FileNotFoundException 
     */
    public static List<File> getRecursiveFileList( String path, String type, boolean withDirectories, String excludeSuffix) throws FileNotFoundException
    {
        if (path.length() > 0)
        {
                // A backslash is added only when neither separator ends the path, so "C:\data"
                // becomes "C:\data\".
                if ((path.charAt(path.length()-1) != '\\') && (path.charAt(path.length()-1) != '/'))
                        path += "\\";
                File startingDir = new File( path );
                validateDirectory( startingDir );
                // type is lower-cased once here and then matched against the lower-cased full
                // path, so the filter ignores case; an empty type accepts every file.
                List<File> result = getFileListing( startingDir, 
                    withDirectories, type.toLowerCase(), excludeSuffix);    
                return result;
        }
        else throw new FileNotFoundException("Path has lengt 0.");
    }

    /**
     * Recursively walk a directory tree and return a List of all
     * Files found.
     *
     * @param aStartingDir is a valid directory, which can be read.
     * @throws FileNotFoundException 
     */
    private static List<File> getFileListing( File aStartingDir, 
        boolean withDirectories, String type, String excludeSuffix) throws FileNotFoundException
    {
        List<File> result = new ArrayList<File>();

        File[] filesAndDirs = aStartingDir.listFiles();
        // listFiles returns null on an I/O error, and the loop treats that like an empty
        // directory.
        for(int i=0; filesAndDirs != null && i<filesAndDirs.length; i++)
        {
            File file = filesAndDirs[i];
            // The exclusion tests the names of files and directories alike, and an excluded
            // directory is not entered. An empty excludeSuffix matches every name and yields an
            // empty list.
            if (!file.getName().endsWith(excludeSuffix))
            {
                if ( file.isDirectory() )
                {
                    // A directory is added before its contents, so the list comes out in
                    // pre-order.
                    if (withDirectories) result.add(file);
                    //recursive call!
                    List<File> deeperList = getFileListing(file, withDirectories, type, excludeSuffix);
                    result.addAll(deeperList);
                }
                else
                {
                    if (type.isEmpty() || file.toString().toLowerCase().endsWith(type))
                    {
                        result.add(file);
                    }
                }
            }
        }
        directoriesParsed ++;
        Log.setProgressBarValue(-1, directoriesParsed+" folders scanned.");
        return result;
    }
    
    

    /**
     * Directory is valid if it exists, does not represent a file, and can be read.
     * @throws FileNotFoundException 
     */
    private static void validateDirectory (File aDirectory) throws FileNotFoundException
    {
        // The checks run in order, and only a missing directory gives FileNotFoundException; null,
        // a file or an unreadable directory give IllegalArgumentException.
        if (aDirectory == null) 
        {
            throw new IllegalArgumentException("Directory should not be null.");
        }
        if (!aDirectory.exists()) 
        {
            throw new FileNotFoundException("Directory does not exist: " + aDirectory);
        }
        if (!aDirectory.isDirectory()) 
        {
            throw new IllegalArgumentException("Is not a directory: " + aDirectory);
        }
        if (!aDirectory.canRead()) 
        {
            throw new IllegalArgumentException("Directory cannot be read: " + aDirectory);
        }
    }
    public static FileTree getFileTree(String path) throws FileNotFoundException
    {
        if (path.length() > 0)
        {
            if ((path.charAt(path.length()-1) != '\\') && (path.charAt(path.length()-1) != '/'))
                path += "\\";
            File startingDir = new File(path);
            validateDirectory(startingDir);
            // The root holds the start path parsed as non-wiki without a filename, so "C:\data\"
            // gives segments [C:, data].
            FileTree fileTree = new FileTree(new Path(path, false, false));
            getNode(startingDir, fileTree);
            return fileTree;
        }
        else throw new FileNotFoundException("Path has lengt 0.");
    }

    private static void getNode(File aStartingDir, FileTreeNode node) throws FileNotFoundException
    {
        File[] filesAndDirs = aStartingDir.listFiles();

        for(int i=0; filesAndDirs != null && i<filesAndDirs.length; i++)
        {
            File file = filesAndDirs[i];
            // Every entry that is not a regular file, not only directories, becomes a directory
            // node and is walked with that node as parent; files become leaf nodes.
            if (!file.isFile()) 
            {
                FileTreeNode dir = new FileTreeNode(file.getName(), node, true);
                getNode(file, dir);
            }
            else 
            {
                new FileTreeNode(file.getName(), node, false);
            }
        }
    }

}
