package oracle.xml.parser.v2;

/**
 * Stand-in for the XDK's validating SAX parser, which the collector asks
 * for by name through XMLReaderFactory. It hands on to the Xerces SAX
 * parser, which validates against the document's DTD when the feature
 * http://xml.org/sax/features/validation is set.
 */
public class SAXParser extends org.apache.xerces.parsers.SAXParser
{
}
