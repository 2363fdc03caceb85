package app.indices;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS feed into a DOM document and the text of an item's child elements.
 */
public class RssParser {

    /**
     * Parses the feed text. Bad or missing text gives an empty document (null only when no
     * parser can be made), so the caller's getElementsByTagName("item") simply finds nothing.
     */
    public Document parseXml(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Reports bad text only by the exception, not on stderr.
            builder.setErrorHandler(new DefaultHandler());
            try {
                if (xml != null) {
                    return builder.parse(new InputSource(new StringReader(xml)));
                }
            } catch (Exception e) {
                // falls through to the empty document
            }
            return builder.newDocument();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Text of the item's first child element named tag; "" when there is none.
     */
    public String getValue(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}
