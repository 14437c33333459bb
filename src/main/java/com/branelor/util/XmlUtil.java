/*
 * Parses XML text into DOM documents, writes documents back to text and reads values by XPath. The
 * selectors share one private evaluate, which returns null for a null node or a bad expression.
 * getString and getBoolean build on selectNode, so a missing node becomes the caller's default.
 * getText walks direct children rather than using XPath.
 */
package com.branelor.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/** DOM documents from and to text, and XPath look-ups that answer a default instead of failing. */
public class XmlUtil {

    public static Document parse(String xml) throws ParserConfigurationException, SAXException, IOException {
        // Makes a fresh factory and builder on each call, with the factory's default settings.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    public static Document newDocument() throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    public static String toXmlString(Document document) throws TransformerException {
        StringWriter writer = new StringWriter();
        // An identity transformer with default output settings writes out the whole document.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }

    private static Object evaluate(Node node, String xpath, QName type) {
        // A null start node gives null at once, so look-ups can chain through missing nodes.
        if (node == null) {
            return null;
        }
        try {
            // Makes a new XPath on each call; type picks the kind of result, and the callers cast
            // it to Node or NodeList.
            return XPathFactory.newInstance().newXPath().evaluate(xpath, node, type);
        } catch (XPathExpressionException e) {
            // A malformed expression is caught and treated as "nothing selected".
            return null;
        }
    }

    public static Node selectNode(Node node, String xpath) {
        return (Node) evaluate(node, xpath, XPathConstants.NODE);
    }

    public static NodeList selectNodes(Node node, String xpath) {
        return (NodeList) evaluate(node, xpath, XPathConstants.NODESET);
    }

    /** The text of the node the path selects, or the default when none is selected. */
    public static String getString(Node node, String xpath, String defaultValue) {
        Node found = selectNode(node, xpath);
        return found != null ? found.getTextContent() : defaultValue;
    }

    /** "true" or "1" are true, "false" or "0" false; anything else, or nothing, is the default. */
    public static boolean getBoolean(Node node, String xpath, boolean defaultValue) {
        String value = getString(node, xpath, null);
        // The words are compared without regard to case, but the text must match exactly: "TRUE"
        // is true, while " true" with a leading space falls through to the default.
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return defaultValue;
    }

    /** The text of the node's first child element of that name, or the default. */
    public static String getText(Node node, String childName, String defaultValue) {
        // Only direct children that are element nodes are checked, so text and comment nodes are
        // skipped and deeper matches are ignored.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && childName.equals(child.getNodeName())) {
                return child.getTextContent();
            }
        }
        return defaultValue;
    }
}
