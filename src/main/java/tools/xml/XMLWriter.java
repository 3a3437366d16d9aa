package tools.xml;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.iharder.Base64;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XMLWriter: Schreibt XML. Ein neues Dokument kann erzeugt und in das Dateisystem geschrieben werden.<br>
 * createEmptyDocument(): liefert ein Document-Objekt<br>
 * writeFile(Document,Filename): schreibt das Document<br>
 * addElement(Node): Hinzufuegen eines Knotens<br>
 * addCDATA(Node): Hinzufuegen eines CDATA-Elements mit String-Content<br>
 * addAttribute(Node): Hinzufuegen eines Attribute mit String-Wert<br>
 * addAttributeDouble(Node): Hinzufuegen eines Attribute mit double-Wert<br>
 * addAttributeFloat(Node): Hinzufuegen eines Attribute mit float-Wert<br>
 * addAttributeInt(Node): Hinzufuegen eines Attribute mit int-Wert<br>
 * addAttributeColor(Node): Hinzufuegen eines Attribute mit Color-Wert<br>
 * Hilfsklassen/-methoden:<br>
 * Base64:<br>
 * encodeBytes(byte[] byte) : interne Base64-Kodierung fuer CDATA-Blocks<br>
 */
public final class XMLWriter {

    /**
     * Only static helpers, so no instances are created.
     */
    private XMLWriter() {
    };

    /**
     * liefert ein neues Document
     * 
     * @return neues Document
     * @throws Exception
     *             beim Erstellen des Dokument gab es einen Fehler
     */
    public static Document createEmptyDocument() throws Exception {
        // Any setup failure reaches the caller as a plain Exception that carries only the text of
        // the cause.
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            DocumentBuilder builder = factory.newDocumentBuilder();

            return builder.newDocument();
        } catch (Exception ex) {
            throw new Exception("Creating a new DOM document failed: " + ex.toString());
        }
    }

    /**
     * Bildet den XML-Baum als Text in der angegebenen Datei ab
     * 
     * @param doc
     *            Dokument
     * @param fileName
     *            Dateiname der Zieldatei
     * @throws IOException
     *             beim Schreiben der Datei gab es einen Fehler
     */
    public static void writeFile(Document doc, String fileName) throws IOException {
        File f = new File(fileName);
        writeToFile(doc, f);
    }

    /**
     * Schreibt das Dokument in eine Datei
     * 
     * @param doc
     *            Dokument
     * @param f
     *            Zieldatei
     * @throws IOException
     *             beim Schreiben der Datei gab es einen Fehler
     */
    public static void writeToFile(Document doc, File f) throws IOException {
        // Opened before the try, so a missing directory or locked file throws the
        // FileNotFoundException directly, not wrapped.
        FileOutputStream fos = new FileOutputStream(f);
        try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This property key is read by the JDK's built-in Apache-based transformer. Other
            // implementations may ignore it and indent differently.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(fos);
            transformer.transform(source, result);
        }
        // Fehler beim Transformieren in Dom
        catch (Exception ex) {
            // Transformer errors are turned into IOException so callers handle a single exception
            // type.
            throw new IOException("Problem with XML-Transformer: " + ex.toString());
        } finally {
            // Always closed, even when the transform fails. The file may then hold partial output.
            fos.close();
        }
    }

    /**
     * legt ein Element an
     * 
     * @param name
     *            Name des Elements
     * @param parentElement
     *            Parent-Node
     * @return erzeugtes Element
     */
    public static Element addElement(String name, Node parentElement) {
        // A Document has no owner document, so null here means the parent is the document itself.
        Document parentDoc = parentElement.getOwnerDocument();
        // With a Document as parent, the new element becomes the root. A document takes only one
        // element child, so a second call throws a DOMException.
        Document doc = (parentDoc != null) ? parentDoc : (Document) parentElement;
        Element ret = doc.createElement(name);
        parentElement.appendChild(ret);
        return ret;
    }

    /**
     * fuegt ein CDATA-Element an
     * 
     * @param parentElement
     *            Parent-Node
     * @param data
     *            Daten, die in CDATA stehen sollen
     * @return das erzeugte CDATA-Element
     */
    public static CDATASection addCDATA(Node parentElement, String data) {

        // The parent should be an element. A Document does not accept CDATA children, so
        // appendChild would throw.
        Document parentDoc = parentElement.getOwnerDocument();
        Document doc = (parentDoc != null) ? parentDoc : (Document) parentElement;
        CDATASection ret = doc.createCDATASection(data);
        parentElement.appendChild(ret);
        return ret;
    }

    /**
     * fuegt ein CDATA-Element an
     * 
     * @param parentElement
     *            Parent-Node
     * @param data
     *            Byte-Daten, die in CDATA stehen sollen (hier als Base64)
     * @return das erzeugte CDATA-Element
     */
    public static CDATASection addCDATA(Node parentElement, byte[] data) {

        Document parentDoc = parentElement.getOwnerDocument();
        Document doc = (parentDoc != null) ? parentDoc : (Document) parentElement;
        // Base64 output contains only letters, digits, '+', '/' and '=', so it can never contain
        // the "]]>" that would end the section early.
        String dataString = Base64.encodeBytes(data);
        CDATASection ret = doc.createCDATASection(dataString);
        parentElement.appendChild(ret);
        return ret;
    }

    /**
     * legt ein String-Attribute an
     * 
     * @param element
     *            Element
     * @param name
     *            Name des Attributes
     * @param value
     *            Wert des Attributes
     */
    public static void addAttribute(Node element, String name, String value) {
        ((Element) element).setAttribute(name, value);
    }

    /**
     * legt ein Double-Attribute an
     * 
     * @param element
     *            Element
     * @param name
     *            Name des Attributes
     * @param value
     *            Wert des Attributes
     */
    public static void addAttributeDouble(Node element, String name, double value) {
        ((Element) element).setAttribute(name, Double.toString(value));
    }

    /**
     * legt ein Float-Attribute an
     * 
     * @param element
     *            Element
     * @param name
     *            Name des Attributes
     * @param value
     *            Wert des Attributes
     */
    public static void addAttributeFloat(Node element, String name, float value) {
        ((Element) element).setAttribute(name, Float.toString(value));
    }

    /**
     * legt ein Integer-Attribute an
     * 
     * @param element
     *            Element
     * @param name
     *            Name des Attributes
     * @param value
     *            Wert des Attributes
     */
    public static void addAttributeInt(Node element, String name, int value) {
        ((Element) element).setAttribute(name, Integer.toString(value));
    }

    /**
     * legt ein Boolean-Attribute an
     * 
     * @param element
     *            Element
     * @param name
     *            Name
     * @param value
     *            Boolean-Wert
     */
    public static void addAttributeBoolean(Node element, String name, boolean value) {
        ((Element) element).setAttribute(name, Boolean.toString(value));
    }

    /**
     * legt ein Color-Attribute an
     * 
     * @param element
     *            Element
     * @param name
     *            Name des Attributes
     * @param value
     *            Wert des Attributes
     */
    public static void addAttributeColor(Node element, String name, Color value) {
        // The format is "0x" followed by RRGGBBAA, with alpha last and lowercase hex. For example,
        // Color(255,128,0,255) gives "0xff8000ff".
        String colorString = "0x";
        colorString += toHexff(value.getRed());
        colorString += toHexff(value.getGreen());
        colorString += toHexff(value.getBlue());
        colorString += toHexff(value.getAlpha());
        ((Element) element).setAttribute(name, colorString);
    }

    /**
     * hier: erzeugt 2-stellige Hexadezimal-Zahl von Integer bzw. Byte-Color-Wert
     * 
     * @param i
     *            Wert
     * @return zweistelliger Hex-Wert
     */
    private static String toHexff(int i) {
        // toHexString gives lowercase and no leading zeros, so 10 gives "a". Color channels are
        // 0..255 and always fit in two digits.
        String s = Integer.toHexString(i);

        // Pads to exactly two digits, so "a" becomes "0a". This keeps the color string at a fixed
        // width.
        while (s.length() < 2) {
            s = "0" + s;
        }
        return s;
    }

}
