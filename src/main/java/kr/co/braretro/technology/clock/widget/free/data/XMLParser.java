package kr.co.braretro.technology.clock.widget.free.data;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the place lookup's XML answer.
 */
public class XMLParser {

    private static final String TAG = XMLParser.class.getSimpleName();

    public final String KEY_PLACE = "place";
    public final String KEY_WOEID = "woeid";

    /**
     * Returns null when the text is not well-formed XML.
     */
    public Document getDomElement(String xml) {
        Document doc = null;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Log.e(TAG, "getDomElement: " + e.getMessage());
        }
        return doc;
    }

    /**
     * The text of the first child element named tag, or "" when there is none.
     */
    public String getValue(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return "";
        }
        Node node = nodes.item(0);
        return node.getTextContent();
    }
}
