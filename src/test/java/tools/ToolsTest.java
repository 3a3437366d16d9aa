/*
 * Unit tests for the tools packages that need no window: an XML round trip through XMLWriter and
 * XMLReader, the recursive file tree including a dangling link and a missing root, the txt and xls
 * file filters, and how wiki links resolve against a page path. Files are written relative to the
 * working folder with TestSupport.writeFile.
 */
package tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static testsupport.TestSupport.writeFile;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.iharder.Base64;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import tools.file.FileTree;
import tools.file.FileTreeNode;
import tools.file.Path;
import tools.file.RecursiveFileListing;
import tools.filefilter.TxtFileFilter;
import tools.filefilter.XlsFileFilter;
import tools.xml.XMLReader;
import tools.xml.XMLWriter;

public class ToolsTest {

    @Test
    public void xmlWrittenByXmlWriterReadsBack() throws Exception {
        Document doc = XMLWriter.createEmptyDocument();
        Element root = XMLWriter.addElement("daten", doc);
        Element first = XMLWriter.addElement("eintrag", root);
        XMLWriter.addAttribute(first, "name", "erster");
        XMLWriter.addAttributeBoolean(first, "aktiv", true);
        XMLWriter.addAttributeColor(first, "farbe", new Color(255, 0, 16));
        XMLWriter.addCDATA(first, new byte[] { 0, 1, (byte) 200, 'A' });
        XMLWriter.addAttributeInt(XMLWriter.addElement("eintrag", root), "nummer", 2);
        XMLWriter.writeFile(doc, "tools.xml");

        Element read = XMLReader.root(XMLReader.readFile("tools.xml"));
        assertEquals("daten", read.getNodeName());
        assertEquals(2, XMLReader.elements(read, "eintrag").size());
        // element returns the first matching child in document order, which is the entry named
        // erster, not the one holding nummer.
        Element entry = XMLReader.element(read, "eintrag");
        assertEquals("erster", XMLReader.attribute(entry, "name"));
        assertTrue(XMLReader.elementBooleanAttribute(entry, "aktiv"));
        // new Color(255, 0, 16) has alpha 255, and the attribute reads ff, 00, 10, ff: red, green
        // and blue as two hex digits each, then alpha.
        assertEquals("0xff0010ff", XMLReader.attribute(entry, "farbe"));
        assertNull(XMLReader.attribute(entry, "fehlt"));
        // For a missing attribute, attribute gives null while attributeNotNull passes on the DOM
        // getAttribute result, the empty string.
        assertEquals("", XMLReader.attributeNotNull(entry, "fehlt"));
        assertArrayEquals(new byte[] { 0, 1, (byte) 200, 'A' }, Base64.decode(XMLReader.text(entry).trim()));
        assertEquals("2", XMLReader.attribute(XMLReader.elements(read, "eintrag").get(1), "nummer"));
    }

    @Test
    public void fileTreeHoldsFoldersAndFiles() throws Exception {
        writeFile("baum/ordner/a.txt", "a");
        writeFile("baum/b.xls", "b");
        // Removing a link left by an earlier run keeps it out of the first listing and lets
        // createSymbolicLink below succeed, since that call fails when the path already exists.
        Files.deleteIfExists(Paths.get("baum/verweis"));
        // This call uses an absolute path ending in a slash and the next listing a relative one,
        // so both forms must work.
        FileTree tree = RecursiveFileListing.getFileTree(new File("baum").getAbsolutePath() + "/");
        assertEquals("[b.xls false, ordner true [a.txt false]]", describe(tree));
        // a link to nowhere has no listing, and the rest of the tree is still built
        Files.createSymbolicLink(Paths.get("baum/verweis"), Paths.get("gibtsnicht"));
        assertTrue(describe(RecursiveFileListing.getFileTree("baum/")).contains("ordner true [a.txt false]"));
        try {
            // A root that does not exist must throw FileNotFoundException; if the call returns,
            // the next line fails the test.
            RecursiveFileListing.getFileTree("gibtsnicht/");
            assertTrue(false);
        } catch (FileNotFoundException e) {
        }
    }

    private String describe(FileTreeNode node) {
        List<String> children = new ArrayList<String>();
        for (FileTreeNode child : node.getChildren()) {
            // Each child becomes its name and folder flag, followed by the description of its own
            // children if it is a folder. Sorting makes the string independent of the order in
            // which the file system lists entries.
            children.add(child.getName() + " " + child.isDirectory() + (child.isDirectory() ? " " + describe(child) : ""));
        }
        Collections.sort(children);
        return children.toString();
    }

    @Test
    public void fileFiltersShowFoldersAndTheirOwnFiles() {
        File folder = new File(".");
        // Folders pass both filters. The extension check ignores case, as "liste.TXT" shows, and a
        // bare name "xls" without a dot is rejected.
        assertTrue(new TxtFileFilter().accept(folder));
        assertTrue(new TxtFileFilter().accept(new File("liste.TXT")));
        assertFalse(new TxtFileFilter().accept(new File("liste.xls")));
        assertTrue(new XlsFileFilter().accept(folder));
        assertTrue(new XlsFileFilter().accept(new File("liste.xls")));
        assertFalse(new XlsFileFilter().accept(new File("liste.txt")));
        assertFalse(new XlsFileFilter().accept(new File("xls")));
    }

    @Test
    public void wikiLinksResolveRelativeToTheCurrentPage() {
        // All links resolve against the page FrontPage/AsvTests/SchuelerAnlegen. A "./" link stays
        // below the page, a colon link climbs out of the page path by the expected number of "..",
        // an anchor after # is kept, and a leading "../" is passed through.
        Path page = new Path("FrontPage/AsvTests/SchuelerAnlegen", false, true);
        assertEquals("Sibling/Page", link(page, "./Sibling/Page"));
        assertEquals("../../../AsvTests/Other#anker", link(page, "AsvTests:Other#anker"));
        assertEquals("../../Other", link(page, ":FrontPage:Other"));
        assertEquals("../Up", link(page, "../Up"));
        // In "A/B/../../C" each ".." removes the segment before it, so only C remains.
        assertEquals("C", new Path("A/B/../../C", true, false).toString(true));
    }

    private String link(Path page, String link) {
        return Path.getPathFromWikiLinkRelativeToCurrentPage(page, new Path(link, true, true)).toString(true);
    }
}
