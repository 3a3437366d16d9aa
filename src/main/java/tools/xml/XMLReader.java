package tools.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XMLReader: Liest XML. readFile(Filename) liefert das Document, die weiteren
 * Methoden lesen Elemente, Attribute und Text daraus.
 */
public final class XMLReader {

    private XMLReader() {
    };

    public static Document readFile(String fileName) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
    }

    public static Element root(Document doc) {
        return doc.getDocumentElement();
    }

    /**
     * @return das erste Kind-Element mit diesem Namen oder null
     */
    public static Element element(Element parent, String name) {
        List<Element> elements = elements(parent, name);
        return elements.isEmpty() ? null : elements.get(0);
    }

    /**
     * @return alle Kind-Elemente mit diesem Namen
     */
    public static List<Element> elements(Element parent, String name) {
        List<Element> elements = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    /**
     * @return der Wert des Attributes oder null, wenn es fehlt
     */
    public static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * @return der Wert des Attributes oder "", wenn es fehlt
     */
    public static String attributeNotNull(Element element, String name) {
        return element.getAttribute(name);
    }

    public static String text(Element element) {
        return element.getTextContent();
    }

    /**
     * @return true, wenn das Attribut true lautet (gross oder klein geschrieben)
     */
    public static boolean elementBooleanAttribute(Element element, String name) {
        return "true".equalsIgnoreCase(attribute(element, name));
    }
}
