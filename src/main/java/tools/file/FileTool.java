/*
 * Reads a whole file into one string, decoded with the named charset.
 */
package tools.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileTool
{
    public static String readTextFile(File file, String charsetName) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), charsetName);
    }
}
