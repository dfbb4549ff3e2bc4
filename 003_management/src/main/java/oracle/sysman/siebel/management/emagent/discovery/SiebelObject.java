package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * A node of the Siebel topology: an enterprise, a server, a component group
 * or a component. It holds its parameters and attributes keyed by lower-case
 * name, an enabled flag, and a state against the previous snapshot:
 * 0 unchanged, 1 new, 2 changed, 3 removed. A node starts as new.
 *
 */
public class SiebelObject {

    private static final String[] s_stateStrings = {"unchanged", "new", "changed", "removed"};

    private SiebelObject m_parent;
    private String m_name;
    private int m_state = 1;
    private boolean m_enabled = true;
    private Map m_parameters = new HashMap();
    private Map m_attributes = new HashMap();

    public SiebelObject(SiebelObject p_parent, String p_name) {
        m_parent = p_parent;
        m_name = p_name;
    }

    public String getName() {
        return m_name;
    }

    public SiebelObject getParent() {
        return m_parent;
    }

    public int getState() {
        return m_state;
    }

    public void setState(int p_state) {
        m_state = p_state;
    }

    public String getStateString() {
        return s_stateStrings[m_state];
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public void setEnabled(boolean p_enabled) {
        m_enabled = p_enabled;
    }

    public Map getParameters() {
        return m_parameters;
    }

    public Map getAttributes() {
        return m_attributes;
    }

    /**
     * Returns the parameter of that name, in any case, or null.
     */
    public String getParam(String p_key) {
        return (String) m_parameters.get(p_key.toLowerCase());
    }

    /**
     * Returns the attribute of that name, in any case, or null.
     */
    public String getAttribute(String p_key) {
        return (String) m_attributes.get(p_key.toLowerCase());
    }

    /**
     * True when both nodes have the same enabled flag, parameters and attributes.
     */
    static boolean sameNode(SiebelObject p_now, SiebelObject p_old) {
        return p_now.isEnabled() == p_old.isEnabled()
            && p_now.getParameters().equals(p_old.getParameters())
            && p_now.getAttributes().equals(p_old.getAttributes());
    }

    /**
     * True when both maps hold the same names and each pair of nodes is the same.
     */
    static boolean sameNodes(Map p_now, Map p_old) {
        if (!p_now.keySet().equals(p_old.keySet()))
            return false;
        Iterator i = p_now.keySet().iterator();
        while (i.hasNext()) {
            Object l_key = i.next();
            if (!sameNode((SiebelObject) p_now.get(l_key), (SiebelObject) p_old.get(l_key)))
                return false;
        }
        return true;
    }
}
