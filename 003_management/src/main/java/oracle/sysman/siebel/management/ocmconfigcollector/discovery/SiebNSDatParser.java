package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.sysman.siebel.management.emagent.discovery.SiebelCompGroup;
import oracle.sysman.siebel.management.emagent.discovery.SiebelComponent;
import oracle.sysman.siebel.management.emagent.discovery.SiebelEnterprise;
import oracle.sysman.siebel.management.emagent.discovery.SiebelObject;
import oracle.sysman.siebel.management.emagent.discovery.SiebelServer;

/**
 *
 * Reads the enterprises of the gateway name server's store, siebns.dat.
 *
 * The file is read as sections: a line "[path]" opens a section, and each
 * "key=value" line after it belongs to that section; other lines are skipped.
 * Keys are kept in lower case. The path names a node by kind and name:
 *
 *   /enterprises/ent                                      the enterprise
 *   /enterprises/ent/servers/srv                          a server
 *   /enterprises/ent/component groups/grp                 a group defined on the enterprise
 *   /enterprises/ent/component groups/grp/components/comp one of its components
 *   /enterprises/ent/servers/srv/component groups/grp     a group assigned to a server
 *   /enterprises/ent/servers/srv/component groups/grp/components/comp
 *
 * The keys of a node's section are its attributes. Enabled=True or False sets
 * its enabled flag (without it the node is enabled); RunMode and Type of a
 * component defined on the enterprise are its run mode and type. A node path
 * followed by "/parameters/name" is a parameter of that node, its value the
 * section's Value key; parameter names are kept in lower case. A server's root
 * directory is its RootDir parameter. Sections of other paths are skipped.
 *
 * A group assigned to a server is joined to the enterprise's group of that
 * name, which is made empty when the file has none. The server's group gets
 * every component defined there, with its run mode and type and, unless the
 * server's section says otherwise, its enabled flag; the parameters given on
 * the server's components are the server's overrides.
 *
 */
class SiebNSDatParser {

    /**
     * Returns the names of the enterprises in a siebns.dat file, in file order.
     */
    String[] getEnterpriseNames(String p_datFile) throws IOException {
        List l_sections = readSections(p_datFile);
        ArrayList l_names = new ArrayList();
        for (int i = 0; i < l_sections.size(); i++) {
            String[] l_path = ((Section) l_sections.get(i)).m_path;
            if (l_path.length >= 2 && "enterprises".equalsIgnoreCase(l_path[0])
                && !l_names.contains(l_path[1]))
                l_names.add(l_path[1]);
        }
        return (String[]) l_names.toArray(new String[l_names.size()]);
    }

    /**
     * Returns one enterprise of a siebns.dat file with its groups, servers and
     * components; an enterprise the file lacks comes back empty.
     */
    SiebelEnterprise parseFile(String p_datFile, String p_enterprise) throws IOException {
        SiebelEnterprise l_ent = new SiebelEnterprise(null, p_enterprise);
        List l_sections = readSections(p_datFile);
        for (int s = 0; s < l_sections.size(); s++) {
            Section l_section = (Section) l_sections.get(s);
            String[] l_path = l_section.m_path;
            if (l_path.length < 2 || !"enterprises".equalsIgnoreCase(l_path[0])
                || !p_enterprise.equals(l_path[1]))
                continue;
            SiebelObject l_node = l_ent;
            int i = 2;
            for (; l_node != null && i + 1 < l_path.length; i += 2) {
                if ("parameters".equalsIgnoreCase(l_path[i]) && i + 2 == l_path.length) {
                    String l_value = (String) l_section.m_keys.get("value");
                    l_node.getParameters().put(l_path[i + 1].toLowerCase(), (l_value == null) ? "" : l_value);
                    l_node = null;
                }
                else
                    l_node = child(l_node, l_path[i], l_path[i + 1]);
            }
            if (l_node != null && i == l_path.length)
                l_node.getAttributes().putAll(l_section.m_keys);
        }

        Iterator g = l_ent.getCompGroups().values().iterator();
        while (g.hasNext()) {
            SiebelCompGroup l_group = (SiebelCompGroup) g.next();
            setEnabled(l_group, true);
            Iterator c = l_group.getComponents().values().iterator();
            while (c.hasNext()) {
                SiebelComponent l_comp = (SiebelComponent) c.next();
                setEnabled(l_comp, true);
                l_comp.setRunMode(l_comp.getAttribute("runmode"));
                l_comp.setType(l_comp.getAttribute("type"));
            }
        }

        Iterator s = l_ent.getServers().values().iterator();
        while (s.hasNext()) {
            Iterator g2 = ((SiebelServer) s.next()).getCompGroups().values().iterator();
            while (g2.hasNext()) {
                SiebelCompGroup l_group = (SiebelCompGroup) g2.next();
                setEnabled(l_group, true);
                SiebelCompGroup l_def = (SiebelCompGroup) child(l_ent, "component groups", l_group.getName());
                Iterator c = l_def.getComponents().values().iterator();
                while (c.hasNext()) {
                    SiebelComponent l_defComp = (SiebelComponent) c.next();
                    SiebelComponent l_comp = (SiebelComponent) child(l_group, "components", l_defComp.getName());
                    setEnabled(l_comp, l_defComp.isEnabled());
                    l_comp.setRunMode(l_defComp.getRunMode());
                    l_comp.setType(l_defComp.getType());
                }
            }
        }
        return l_ent;
    }

    /**
     * Returns the child of that kind and name, made when new, or null for a
     * kind the node cannot have.
     */
    private static SiebelObject child(SiebelObject p_node, String p_kind, String p_name) {
        Map l_map;
        if ("servers".equalsIgnoreCase(p_kind) && p_node instanceof SiebelEnterprise)
            l_map = ((SiebelEnterprise) p_node).getServers();
        else if ("component groups".equalsIgnoreCase(p_kind) && p_node instanceof SiebelEnterprise)
            l_map = ((SiebelEnterprise) p_node).getCompGroups();
        else if ("component groups".equalsIgnoreCase(p_kind) && p_node instanceof SiebelServer)
            l_map = ((SiebelServer) p_node).getCompGroups();
        else if ("components".equalsIgnoreCase(p_kind) && p_node instanceof SiebelCompGroup)
            l_map = ((SiebelCompGroup) p_node).getComponents();
        else
            return null;

        SiebelObject l_child = (SiebelObject) l_map.get(p_name);
        if (l_child == null) {
            if ("servers".equalsIgnoreCase(p_kind))
                l_child = new SiebelServer(p_node, p_name);
            else if ("components".equalsIgnoreCase(p_kind))
                l_child = new SiebelComponent(p_node, p_name);
            else
                l_child = new SiebelCompGroup(p_node, p_name);
            l_map.put(p_name, l_child);
        }
        return l_child;
    }

    /**
     * Sets the enabled flag from the Enabled attribute, or to p_default
     * without one.
     */
    private static void setEnabled(SiebelObject p_node, boolean p_default) {
        String l_value = p_node.getAttribute("enabled");
        p_node.setEnabled((l_value == null) ? p_default : "true".equalsIgnoreCase(l_value));
    }

    private static List readSections(String p_datFile) throws IOException {
        List l_sections = new ArrayList();
        Section l_section = null;
        BufferedReader l_in = new BufferedReader(new FileReader(p_datFile));
        try {
            String l_line;
            while ((l_line = l_in.readLine()) != null) {
                l_line = l_line.trim();
                int l_eq = l_line.indexOf('=');
                if (l_line.startsWith("[") && l_line.endsWith("]")) {
                    l_section = new Section(l_line.substring(1, l_line.length() - 1));
                    l_sections.add(l_section);
                }
                else if (l_section != null && l_eq > 0)
                    l_section.m_keys.put(l_line.substring(0, l_eq).trim().toLowerCase(),
                                         l_line.substring(l_eq + 1).trim());
            }
        } finally {
            l_in.close();
        }
        return l_sections;
    }

    /**
     * A section: its path split at "/" and its keys.
     */
    private static class Section {
        String[] m_path;
        Map m_keys = new HashMap();

        Section(String p_path) {
            StringTokenizer l_tokens = new StringTokenizer(p_path, "/");
            m_path = new String[l_tokens.countTokens()];
            for (int i = 0; i < m_path.length; i++)
                m_path[i] = l_tokens.nextToken();
        }
    }
}
