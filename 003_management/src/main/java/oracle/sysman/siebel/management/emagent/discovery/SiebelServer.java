package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * A Siebel server of an enterprise, with the component groups assigned to it.
 *
 */
public class SiebelServer extends SiebelObject {

    private Map m_compGroups = new HashMap();

    public SiebelServer(SiebelObject p_parent, String p_name) {
        super(p_parent, p_name);
    }

    /**
     * Maps group name to SiebelCompGroup: the groups assigned to this server.
     */
    public Map getCompGroups() {
        return m_compGroups;
    }

    /**
     * Returns the server's root directory, its RootDir parameter, or null.
     */
    public String getInstalldir() {
        return getParam("rootdir");
    }

    /**
     * True when the old snapshot of this server has the same parameters,
     * attributes, groups and components.
     */
    public boolean compare(SiebelServer p_old) {
        Map l_old = p_old.getCompGroups();
        if (!sameNode(this, p_old) || !sameNodes(m_compGroups, l_old))
            return false;
        Iterator i = m_compGroups.keySet().iterator();
        while (i.hasNext()) {
            Object l_key = i.next();
            if (!sameNodes(((SiebelCompGroup) m_compGroups.get(l_key)).getComponents(),
                           ((SiebelCompGroup) l_old.get(l_key)).getComponents()))
                return false;
        }
        return true;
    }

}
