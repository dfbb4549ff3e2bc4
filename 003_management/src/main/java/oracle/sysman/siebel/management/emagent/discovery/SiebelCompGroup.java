package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * A component group, either as defined on the enterprise or as assigned to a
 * server.
 *
 */
public class SiebelCompGroup extends SiebelObject {

    private Map m_components = new HashMap();

    public SiebelCompGroup(SiebelObject p_parent, String p_name) {
        super(p_parent, p_name);
    }

    /**
     * Maps component name to SiebelComponent.
     */
    public Map getComponents() {
        return m_components;
    }
}
