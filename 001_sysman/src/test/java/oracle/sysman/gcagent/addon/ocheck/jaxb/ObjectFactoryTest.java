/*
 * Tests the diagcheck and diaggroup ObjectFactory classes on documents parsed by
 * ObjectFactoryExample.parse. The helpers call unmarshal and newInstance through reflection, so
 * one code path checks both factories by naming convention: a name N maps to the interface
 * NElement and the class NElementImpl. Listed elements unmarshal to their implementation. Unknown
 * elements and content interfaces give null, while nodes of another DOM and text nodes give
 * UnmarshalException.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb;

import java.lang.reflect.InvocationTargetException;

import javax.xml.bind.UnmarshalException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ObjectFactoryTest
{
    private static final String DIAGCHECK = "oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.";
    private static final String DIAGGROUP = "oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.";
    /**
     * Each name must occur in DIAG_CHECKS, because checkFamilies takes the first matching node. A
     * missing name would hand unmarshal a null node.
     */
    private static final String[] CHECK_NAMES = { "DiagnosticChecks", "Property", "VersionCheck",
        "KeyList", "DiagnosticCheck", "Description", "Key", "PlatformChoice", "PlatformCheck",
        "QueryDescriptor", "VerRange" };
    private static final String[] GROUP_NAMES = { "DiagGroup", "DiagMetadata", "TargetVersionRule" };

    /**
     * Every listed element of a parsed document unmarshals to its element class, holding that
     * node; newInstance of each element interface gives a new empty element.
     */
    private static void checkFamilies(Document doc, String pkg, String[] names, Object factory)
        throws Exception
    {
        for (int i = 0; i < names.length; i++)
        {
            // The element interface is found by the convention package + name + "Element". A name
            // without such a class fails here with ClassNotFoundException.
            Class element = Class.forName(pkg + names[i] + "Element");
            Node node = doc.getElementsByTagName(names[i]).item(0);
            Object bound = unmarshal(factory, node);
            assertEquals(pkg + names[i] + "ElementImpl", bound.getClass().getName());
            // Only the start is compared, because the bound element prints its content too, as in
            // "<Key>k1</Key>".
            assertTrue(bound.toString().startsWith("<" + names[i]));
            // newInstance is looked up with a Class parameter on the factory's runtime class, so
            // the same call works for both factories.
            Object created = factory.getClass().getMethod("newInstance", new Class[] { Class.class })
                .invoke(factory, new Object[] { element });
            assertTrue(element.isInstance(created));
            // A newly made element has no content, so it prints in the self-closing form.
            assertEquals("<" + names[i] + "/>", created.toString());
        }
    }

    /**
     * Calls unmarshal on either factory and rethrows what it throws.
     */
    private static Object unmarshal(Object factory, Node node) throws Exception
    {
        try
        {
            // Method.invoke wraps whatever the factory throws in InvocationTargetException.
            return factory.getClass().getMethod("unmarshal", new Class[] { Node.class })
                .invoke(factory, new Object[] { node });
        }
        catch (InvocationTargetException e)
        {
            // The cause is rethrown so that tests can catch UnmarshalException by its own type.
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void testDiagCheckFactory() throws Exception
    {
        oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.ObjectFactory factory =
            new oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.ObjectFactory();
        Document doc = ObjectFactoryExample.parse(ObjectFactoryExample.DIAG_CHECKS);
        checkFamilies(doc, DIAGCHECK, CHECK_NAMES, factory);
        // An unmarshalled Key keeps its text, k1, from the parsed document.
        assertEquals("<Key>k1</Key>",
                     factory.unmarshal(doc.getElementsByTagName("Key").item(0)).toString());
        assertEquals("<Key>k2</Key>", factory.createKey("k2").toString());
        assertEquals("<Property>p2</Property>", factory.createProperty("p2").toString());
        // Only element interfaces are dispatched; a content interface gives null.
        assertNull(factory.newInstance(Class.forName(DIAGCHECK + "Key")));
    }

    @Test
    public void testDiagGroupFactory() throws Exception
    {
        oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.ObjectFactory factory =
            new oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.ObjectFactory();
        checkFamilies(ObjectFactoryExample.parse(ObjectFactoryExample.DIAG_GROUP), DIAGGROUP,
                      GROUP_NAMES, factory);
        // DiagGroup is the content interface rather than DiagGroupElement, so it gives null,
        // matching the diagcheck rule above.
        assertNull(factory.newInstance(Class.forName(DIAGGROUP + "DiagGroup")));
    }

    @Test
    public void testUnknownElementGivesNull() throws Exception
    {
        // Neither factory knows Unknown, so both return null rather than throw.
        Node unknown = ObjectFactoryExample.parse("<DiagGroup><Unknown/></DiagGroup>")
            .getElementsByTagName("Unknown").item(0);
        assertNull(unmarshal(new oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.ObjectFactory(), unknown));
        assertNull(unmarshal(new oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.ObjectFactory(), unknown));
    }

    /**
     * An element of another DOM fails the XMLElement cast, and a node without a local name (text)
     * fails on the name; both end as UnmarshalException.
     */
    @Test
    public void testWrongNodeGivesUnmarshalException() throws Exception
    {
        Document other = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Object checks = new oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.ObjectFactory();
        Object groups = new oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.ObjectFactory();
        // Factories and nodes pair by index: a Key from a plain JAXP DOM goes to diagcheck, a
        // DiagGroup from the same DOM goes to diaggroup, and the text child "k1" of a parsed Key
        // goes to diagcheck.
        Object[] factories = { checks, groups, checks };
        Node[] nodes = { other.createElementNS(null, "Key"), other.createElementNS(null, "DiagGroup"),
                         ObjectFactoryExample.parse("<Key>k1</Key>").getDocumentElement().getFirstChild() };
        for (int i = 0; i < nodes.length; i++)
        {
            try
            {
                unmarshal(factories[i], nodes[i]);
                // fail() throws an AssertionError, which the catch below does not match, so the
                // test stops and reports the node's index.
                fail("no UnmarshalException for node " + i);
            }
            catch (UnmarshalException expected)
            {
            }
        }
    }
}
