/*
 * Holds one enterprise's servers, component groups, subsystems, database store and gateway, and
 * marks how it differs from an earlier snapshot of itself. compare first checks the snapshot for
 * null. compareServers then gives every server a state and merges old-only servers into this
 * server map. Finally the enterprise takes state 0 or 2. setState pushes states 1 and 3 down to
 * every server.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * This class represents a Siebel enterprise. It is composed of a group
 * of SiebelServer objects
 */

public class SiebelEnterprise extends SiebelObject {

    private Map m_servers;
    private Map  m_compGroups;
    private Map m_subSystems;
    private SiebelDBStore m_siebelDBStore = null;
    private SiebelGateway m_gateway;

    /**
     * All three maps start empty, so compare and setState can iterate them before any setter runs.
     */
    public SiebelEnterprise(SiebelObject p_parent, String p_name){
        super(p_parent, p_name);
        m_servers = new HashMap();
        m_compGroups = new HashMap();
        m_subSystems = new HashMap();
    }

    public Map getServers() {
        return m_servers;
    }

    public void setServers(Map servers) {
        m_servers = servers;
    }

    public Map getCompGroups() {
        return m_compGroups;
    }

    public void setCompGroups(Map p_compGroups) {
        m_compGroups = p_compGroups;
    }

    public SiebelDBStore getSiebelDBStore() {
        return m_siebelDBStore;
    }

    public void setSiebelDBStore(SiebelDBStore p_siebelDBStore) {
        m_siebelDBStore = p_siebelDBStore;
    }
    
    public SiebelGateway getGateway() {
		return m_gateway;
	}

	public void setGateway(SiebelGateway p_gateway) {
		m_gateway = p_gateway;
	}

	public Map getSubSystems() {
        return m_subSystems;
    }

    public void setSubSystems(Map p_subSystems) {
        m_subSystems = p_subSystems;
    }

    /**
     * Returns true only when both maps hold the same keys and every pair compares equal. For
     * current {A,B} and old {B,C} with B equal, A gets 1, B gets 0, C gets 3 and is put into this
     * map, and the result is false.
     */
    private boolean compareServers(Map p_oldServers) {
        boolean l_result = true;

        Iterator l_i1 = m_servers.keySet().iterator();
        while (l_i1.hasNext()){
            String l_key = (String)l_i1.next();
            SiebelServer l_cNow = (SiebelServer)m_servers.get(l_key);
            SiebelServer l_cOld = (SiebelServer)p_oldServers.get(l_key);

            if (l_cOld == null){
                l_result = false;
                l_cNow.setState(1);
            }
            else{
                boolean l_same = l_cNow.compare(l_cOld);
                if (l_same){
                    l_cNow.setState(0);
                }
                else{
                    l_cNow.setState(2);
                    l_result = false;
                }
            }
        }

        // servers that only exist in the old map are kept and marked as removed
         Iterator l_i2 = p_oldServers.keySet().iterator();
        // This pass must follow the first one, because old-only servers put into m_servers here
        // would otherwise be compared with themselves and given state 0.
        while (l_i2.hasNext()){
            String l_key = (String)l_i2.next();
            SiebelServer l_cNow = (SiebelServer)m_servers.get(l_key);
            SiebelServer l_cOld = (SiebelServer)p_oldServers.get(l_key);
            if (l_cNow == null){
                l_result = false;
                l_cOld.setState(3);
                m_servers.put(l_key, l_cOld);
            }
        }

        return l_result;
    }

    /**
     * States 1 and 3 cascade to every server in the map. States 0 and 2 leave server states as
     * compareServers set them.
     */
    public void setState(int p_state) {
        super.setState(p_state);
        if (p_state == 1 || p_state == 3){
            Map l_servers = getServers();
            Iterator i = l_servers.keySet().iterator();
            while (i.hasNext()){
                SiebelServer l_server = (SiebelServer)l_servers.get(i.next());
                l_server.setState(p_state);
            }
        }
    }

    /**
     * Only the server maps are compared, so component groups, subsystems, the gateway and the
     * database store do not affect the result. A null snapshot sets state 1 here and, through
     * setState, on every server.
     */
    public boolean compare(SiebelEnterprise p_old){
        if (p_old == null){
            setState(1);
            return false;
        }
        boolean result = compareServers(p_old.getServers());

        if (result){
            setState(0);
            return true;
        }
        else{
            setState(2);
        }

        return false;
    }

}
