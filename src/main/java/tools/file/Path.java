/*
 * Models a path as a list of directory segments plus a separate filename and anchor, parsed from
 * file-system text or from wiki notation, where ':' also separates. The parsing constructor splits
 * the text, lifts off the last segment as the filename and the part after '#' as the anchor, then
 * normalize drops dir/.. pairs. getPathFromWikiLinkRelativeToCurrentPage joins a link onto the
 * current page with add and normalize, then getPathRelativeTo rewrites it in ..-prefixed relative
 * form.
 */
package tools.file;

import java.util.ArrayList;

public class Path extends ArrayList<String>
{
    private String filename = "";
    private String anchor = "";
    

    
	public String getAnchor()
    {
        return anchor;
    }



    public void setAnchor(String anchor)
    {
        this.anchor = anchor;
    }



    public Path(String path, boolean withFilename, boolean isWikiPath)
    {
        String part="";
        boolean startsWithColon = false;
        if ((path.length() > 0) && (path.charAt(0) == ':')) startsWithColon = true;
        if (isWikiPath && (path.length() > 0) && (path.charAt(0) == ':')) path = path.substring(1);
        
        // Every separator closes a segment, even an empty one, so "/a" yields ["", "a"], while a
        // trailing empty part is not added. Example: "a/b/c.txt#x" with withFilename gives
        // segments [a, b], filename c.txt and anchor x.
        for (int i=0; i<path.length(); i++)
        {
            char c = path.charAt(i);
            if (((c != '/') && (c != '\\')) && !(isWikiPath && (c == ':')))
                part += c;
            else 
            {
                add(part);
                part = "";
            }
        }
        if (!part.isEmpty()) add(part);
        if (withFilename && (size() > 0))
        {
            String s = get(size()-1);
            remove(size()-1);
            filename = s;
        }
        if (!filename.isEmpty()) // Ich will den Teil zw. # und dem eigentlichen Dateinamen lösen. 
        {
        	if (filename.contains("#")) // Es kann bei diesem Link also auch ein Anker angegeben sein. 
        	{
        		int pos = filename.indexOf('#');
        		anchor = filename.substring(pos+1);
        		filename = filename.substring(0, pos);
        	}
        }
        // Works out to true for a wiki path with at least one segment whose first segment is
        // neither . nor ..; ":Root:Sub:Page" gives [Root, Sub] and true, ".:Sub:Page" gives false.
        // The other constructors leave the field false.
        isAbsoluteWikiLink = (isWikiPath && (startsWithColon || (size() >= 1)) && (size() > 0)
                && (!get(0).equalsIgnoreCase(".") && (!get(0).equalsIgnoreCase(".."))));
        normalize();
    }

    

    private boolean isAbsoluteWikiLink;
    
    /**
     * Pairs whose first part is "." or ".." are kept, so [.., x] and [., ..] stay unchanged, while
     * [a, b, .., c] becomes [a, c].
     */
    public void normalize()
    {
        int i = 0;
        while (i<size()-1)
        {
            // Remove "dir/.." pairs; step back one index after a removal, so that "a/b/../.." goes too.
            if ((get(i+1).equals("..")) && (!get(i).equals(".")) && !get(i).equals(".."))
            {
                remove(i);
                remove(i);
                if (i > 0) i--;
            }
            else i++;
        }
    }
    
    public void changeTxtToHtm()
    {
        // Needs more than four characters, so a bare ".txt" stays as it is; "page.TXT" becomes
        // "page.htm".
        if ((filename.length() > 4) 
            && (filename.substring(filename.length()-4,filename.length()).compareToIgnoreCase(".txt") == 0))
        {
                filename = filename.substring(0,filename.length()-4);
                filename += ".htm";
        }
    }
    
    
   
    
    /**
     * Each ".." removes the last segment, or is appended when none is left; any other segment is
     * appended. The argument's filename and anchor are not taken. [a, b] plus [.., c] gives [a,
     * c].
     */
    public void add(Path path)
    {
        for (int i=0; i<path.size(); i++)
            if ((path.get(i).compareTo("..") == 0) && (size() > 0))
                remove(size()-1);
            else add(path.get(i));
    }


    public Path(String pathWithoutFilename, String onlyFilename)
    {
        String part="";
        for (int i=0; i<pathWithoutFilename.length(); i++)
        {
            char c = pathWithoutFilename.charAt(i);
            if ((c != '/') && (c != '\\')) part += c;
            else 
            {
                add(part);
                part = "";
            }
        }
        if (!part.isEmpty()) add(part);
    }


    public Path()
    {
    }


    /**
     * Every segment is followed by '/', and the anchor is appended even when withFilename is
     * false: [a, b] with c.htm and x gives "a/b/c.htm#x".
     */
    public String toString(boolean withFilename)
    {
        String ret = "";
        for (int i=0; i<size(); i++)
             ret += get(i) + "/";
        if (withFilename) ret += filename;
        if (!anchor.isEmpty()) ret += "#"+anchor; 
        return ret;
    }
   
    
    
    
    
    /**
     * Links starting with "." and non-absolute links are appended to the current page's segments
     * and normalised; absolute links are used as they are; each result is made relative to the
     * current page. A link with no segments gives a path holding only its filename.
     */
    public static Path getPathFromWikiLinkRelativeToCurrentPage(Path pathToCurrentPage, Path wikiLink)
    {
        Path absolutePath = new Path();
        absolutePath.setFilename(wikiLink.getFilename());
        if (wikiLink.size() > 0)
        {
            if (wikiLink.get(0).equalsIgnoreCase("."))
            {
                absolutePath.copyFrom(pathToCurrentPage);
                absolutePath.setFilename(wikiLink.getFilename());
                // add keeps "." as a plain segment, so it lands at the old size and is removed
                // there. Current [Root, Sub] with link ".:Child:Page" gives [Root, Sub, Child],
                // then [Child] with filename Page.
                int indexOfDot = absolutePath.size();
                absolutePath.add(wikiLink);
                absolutePath.remove(indexOfDot);
                absolutePath.normalize();
                absolutePath = absolutePath.getPathRelativeTo(pathToCurrentPage);
            }
            else
                if (wikiLink.isAbsoluteWikiLink)
                    absolutePath = wikiLink.getPathRelativeTo(pathToCurrentPage);
                else
                {
                    absolutePath.copyFrom(pathToCurrentPage);
                    absolutePath.setFilename(wikiLink.getFilename());
                    absolutePath.add(wikiLink);
                    absolutePath.normalize();
                    absolutePath = absolutePath.getPathRelativeTo(pathToCurrentPage);
                }
        }
        return absolutePath;
    }
    
    /**
     * Segments are compared case-insensitively to find the common prefix. One ".." is emitted for
     * each remaining base segment, then this path's remaining segments follow, keeping its
     * filename and anchor. [a, b, c] relative to [a, d] gives [.., b, c].
     */
    public Path getPathRelativeTo(Path path)
    {
        int identicalUpto = -1;
        for (int i=0; (i<min(size(), path.size())) && (get(i).compareToIgnoreCase(path.get(i)) == 0); i++)
            identicalUpto = i;
        Path ret = new Path();
        for (int i=identicalUpto+1; i<path.size(); i++)
            ret.add("..");
        for (int i=identicalUpto+1; i<size(); i++)
            ret.add(get(i));
        ret.filename = filename;
        ret.anchor = anchor;
        return ret;
    }



    public void buildFromWikiPath(Path pathToWiki, String pathInsideWiki)
    {
        copyFrom(pathToWiki);
    }



    /**
     * Appends to existing segments rather than replacing them, and copies the filename but not the
     * anchor.
     */
    public void copyFrom(Path path)
    {
        for (int i=0; i<path.size(); i++)
            add(path.get(i));
        filename = path.filename;
    }



    int max(int a, int b) {if (a > b) return a; return b;}
    int min(int a, int b) {if (a < b) return a; return b;} 
    

    public String getFilename() {return filename;}
    public void setFilename(String filename) {this.filename = filename;}


    public void removeLastPart()
    {
        if (size() > 0)
            remove(size()-1);
    }


    /**
     * Text before the first slash or backslash, or the whole string if there is none: "a/b/c"
     * gives "a".
     */
    public static String getLeftDirectory(String s)
    {
        String ret = "";
        if (s.length() > 0)
        {
            int i = 0;
            while ((i < s.length()) && (s.charAt(i) != '/') && (s.charAt(i) != '\\'))
                i++;
            ret = s.substring(0, i);
        }
        return ret;
    }


    /**
     * Text after the first separator, empty if there is none: "a/b/c" gives "b/c".
     */
    public static String getRightRest(String s)
    {
        String ret = "";
        if (s.length() > 0)
        {
            int i = 0;
            while ((i < s.length()) && (s.charAt(i) != '/') && (s.charAt(i) != '\\'))
                i++;
            if (i < s.length()) ret = s.substring(i+1);
            else ret = "";
        }
        return ret;
    }


    /**
     * Text after the last separator, or the whole string if there is none: "a/b/c" gives "c".
     */
    public static String getRightDirectory(String s)
    {
        String ret = "";
        if (s.length() > 0)
        {
            int i = s.length()-1;
            while ((i >= 0) && (s.charAt(i) != '/') && (s.charAt(i) != '\\'))
                i--;
            ret = s.substring(i+1);
        }
        return ret;
    }


    public static String getLeftRest(String s)
    {
        String ret = "";
        if (s.length() > 0)
        {
            int i = s.length()-1;
            while ((i >= 0) && (s.charAt(i) != '/') && (s.charAt(i) != '\\'))
                i--;
            // A separator at index 0 also gives an empty result, so "/a" yields "" while "a/b/c"
            // yields "a/b".
            if (i > 0) ret = s.substring(0, i);
            else ret = "";
        }
        return ret;
    }
}
