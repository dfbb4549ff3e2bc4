/*
 * Drives the Siebel discovery agent from start to finish through OCMEMGatewayAgent.main, inside a
 * temporary Siebel root, with user.home and System.out swapped in. It then checks the targets
 * printed on stdout, the siebel_config.cfg copy and the log file. Other tests call
 * SiebNSDatParser, the server comparison and OCMSiebelXMLWriter directly, all on the same sample
 * siebns.dat.
 */
package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import oracle.sysman.siebel.management.emagent.discovery.SiebelCompGroup;
import oracle.sysman.siebel.management.emagent.discovery.SiebelComponent;
import oracle.sysman.siebel.management.emagent.discovery.SiebelEnterprise;
import oracle.sysman.siebel.management.emagent.discovery.SiebelServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SiebelDiscoveryTest {

    /**
     * Opening of every section path of enterprise SBA; each use closes the path with "]".
     */
    private static final String E = "[/enterprises/SBA/";
    /**
     * SBA defines group CC, whose component OM has ConfigFile and MaxTasks=100, and group EIM with
     * a Batch component. srv1 overrides MaxTasks to 20 and disables EIM, srv2 only names EIM, and
     * enterprise HR has one server, hrsrv, with only a RootDir.
     */
    private static final String DAT =
        E + "component groups/CC/components/OM]\nRunMode=Interactive\nType=AppObjMgr\n"
      + E + "component groups/CC/components/OM/parameters/ConfigFile]\nValue=uagent.cfg\n"
      + E + "component groups/CC/components/OM/parameters/MaxTasks]\nValue=100\n"
      + E + "component groups/EIM/components/EIM]\nRunMode=Batch\n"
      + E + "servers/srv1/parameters/Host]\nValue=localhost\n"
      + E + "servers/srv1/parameters/RootDir]\nValue=/sba/siebsrvr\n"
      + E + "servers/srv1/component groups/CC/components/OM/parameters/MaxTasks]\nValue=20\n"
      + E + "servers/srv1/component groups/EIM]\nEnabled=False\n"
      + E + "servers/srv2/component groups/EIM]\nEnabled=True\n"
      + "[/enterprises/HR/servers/hrsrv/parameters/RootDir]\nValue=/hr\n";

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    /**
     * Parent directories are made first because paths such as gtwysrvr/ADMIN do not exist yet. The
     * file is returned so callers can chain getPath.
     */
    private static File write(File p_file, String p_text) throws IOException {
        p_file.getParentFile().mkdirs();
        FileWriter l_out = new FileWriter(p_file);
        l_out.write(p_text);
        l_out.close();
        return p_file;
    }

    private static String read(File p_file) throws IOException {
        return new String(Files.readAllBytes(p_file.toPath()));
    }

    private static int count(String p_text, String p_part) {
        // The limit -1 keeps trailing empty strings, so a match at the very end still counts:
        // "a,b," split at "," gives three parts, which is two matches. p_part is a regular
        // expression.
        return p_text.split(p_part, -1).length - 1;
    }

    /** Runs the agent with a user home holding p_registry (none when null); returns stdout. */
    private String run(File p_home, String p_registry, String p_logDir) throws IOException {
        // A fresh home for each run, so on a non-Windows host the registry search reads only the
        // vpd.properties written here.
        File l_user = m_tmp.newFolder();
        if (p_registry != null)
            write(new File(l_user, "vpd.properties"), p_registry);
        // Both values are saved and restored in finally, so later tests see the real home and
        // output again.
        String l_oldHome = System.getProperty("user.home");
        PrintStream l_oldOut = System.out;
        ByteArrayOutputStream l_out = new ByteArrayOutputStream();
        System.setProperty("user.home", l_user.getPath());
        System.setOut(new PrintStream(l_out));
        try {
            // No -traceDir is given, so the log goes to the OCM home, where testFallbackAndErrors
            // reads ocmsiebel.log.
            OCMEMGatewayAgent.main(new String[] {"-oracleHome", p_home.getPath(),
                "-logDir", p_logDir, "-server", "localhost"});
        } finally {
            System.setOut(l_oldOut);
            System.setProperty("user.home", l_oldHome);
        }
        return l_out.toString();
    }

    @Test
    public void testJobFromInstallRegistry() throws Exception {
        // The home sits inside the root, so a search upward from it, as in
        // GatewayDirectoryChecker, reaches sba/gtwysrvr.
        File l_root = m_tmp.newFolder("sba");
        File l_home = new File(l_root, "ccr");
        // siebel_config.cfg is written under state/temp of the log directory, which must exist.
        new File(l_home, "state/temp").mkdirs();
        write(new File(l_root, "gtwysrvr/ADMIN/siebns.dat"), DAT);
        // 2999 differs from the default 2320, so the port counts prove this file was read.
        write(new File(l_root, "gtwysrvr/bin/gateway.cfg"), "Port=2999\n");
        // The first = splits the line, leaving the value Siebel|<root>|8.1. Siebel is not an
        // absolute path, so the root, the first field that is an existing absolute directory,
        // becomes the install directory.
        String l_out = run(l_home, "siebel|8=Siebel|" + l_root + "|8.1\n", l_home.getPath());
        String l_cfg = read(new File(l_home, "state/temp/siebel_config.cfg"));

        assertEquals(1, count(l_out, "TYPE=\"siebel_gateway\""));
        // the gateway and every other target take the install's port
        assertEquals(10, count(l_out, "\"SIEBEL_PORT\" VALUE=\"2999\""));
        assertEquals(2, count(l_out, "TYPE=\"siebel_enterprise\""));
        assertEquals(3, count(l_out, "TYPE=\"siebel_server\""));
        // srv1's EIM group is disabled
        assertEquals(2, count(l_out, "TYPE=\"siebel_component_group\""));
        assertEquals(2, count(l_out, "TYPE=\"siebel_component\""));
        assertTrue(l_out.contains("VALUE=\"/sba/siebsrvr/bin\""));
        // the second enterprise's server takes no host from the first enterprise
        String l_hr = l_out.substring(l_out.indexOf("NAME=\"hrsrv\""));
        assertFalse(l_hr.substring(0, l_hr.indexOf("</Target>")).contains("NAME=\"host\""));

        assertEquals(count(l_out, "<Target"), count(l_cfg, "<Target"));
        // enterprise values fill only what the server component lacks
        assertTrue(l_cfg.contains("\"maxtasks\" VALUE=\"20\""));
        assertTrue(l_cfg.contains("\"configfile\" VALUE=\"uagent.cfg\""));
        // 100 is the enterprise's MaxTasks, which srv1's value replaces.
        assertFalse(l_cfg.contains("VALUE=\"100\""));
    }

    @Test
    public void testFallbackAndErrors() throws Exception {
        File l_root = m_tmp.newFolder("sba");
        File l_home = new File(l_root, "ccr");
        new File(l_home, "state/temp").mkdirs();
        File l_dat = write(new File(l_root, "gtwysrvr/sys/siebns.dat"), DAT);
        // There is no registry and no gateway.cfg, yet siebns.dat is found under sys, the last of
        // the directories searched.
        String l_out = run(l_home, null, l_home.getPath());
        assertTrue(l_out.contains("NAME=\"filesystem:installdir\" VALUE=\"" + l_root + "\""));
        assertEquals(3, count(l_out, "TYPE=\"siebel_server\""));
        assertEquals(10, count(l_out, "\"SIEBEL_PORT\" VALUE=\"2320\""));

        // no state/temp under the log dir
        run(l_home, null, l_root.getPath());
        assertTrue(read(new File(l_home, "ocmsiebel.log")).contains("siebel_config.cfg"));

        // no siebns.dat
        l_dat.delete();
        // Without siebns.dat nothing is printed, and the log carries getDataFile's message.
        assertEquals("", run(l_home, null, l_home.getPath()));
        assertTrue(read(new File(l_home, "ocmsiebel.log")).contains("siebns.dat not found"));
    }

    @Test
    public void testApplicationClosesItsOwnElement() {
        ByteArrayOutputStream l_out = new ByteArrayOutputStream();
        OCMSiebelXMLWriter l_writer = new OCMSiebelXMLWriter(l_out);
        l_writer.startApplication("callcenter", "siebel_application", "eapps", "/callcenter", "OM");
        l_writer.endApplication();
        assertTrue(l_out.toString().trim().endsWith("</application>"));
    }

    @Test
    public void testParser() throws Exception {
        // The extra section assigns group X to hrsrv without any definition on HR.
        String l_dat = write(m_tmp.newFile(), DAT
            + "[/enterprises/HR/servers/hrsrv/component groups/X]\n").getPath();
        SiebNSDatParser l_parser = new SiebNSDatParser();
        // Names come in file order, each once, although SBA heads many sections.
        assertArrayEquals(new String[] {"SBA", "HR"}, l_parser.getEnterpriseNames(l_dat));

        SiebelEnterprise l_ent = l_parser.parseFile(l_dat, "SBA");
        SiebelServer l_srv1 = (SiebelServer) l_ent.getServers().get("srv1");
        assertEquals("/sba/siebsrvr", l_srv1.getInstalldir());
        // Parameter names are stored in lower case, so HOST finds host.
        assertEquals("localhost", l_srv1.getParam("HOST"));
        assertFalse(((SiebelCompGroup) l_srv1.getCompGroups().get("EIM")).isEnabled());
        SiebelComponent l_om = (SiebelComponent)
            ((SiebelCompGroup) l_srv1.getCompGroups().get("CC")).getComponents().get("OM");
        assertEquals("Interactive", l_om.getRunMode());
        assertEquals("AppObjMgr", l_om.getType());
        // Only the server's own override is kept; the enterprise's ConfigFile and MaxTasks are not
        // copied onto srv1's OM.
        assertEquals("{maxtasks=20}", l_om.getParameters().toString());
        // srv2 has the EIM component of the enterprise's group without naming it
        SiebelServer l_srv2 = (SiebelServer) l_ent.getServers().get("srv2");
        // srv2's EIM group gets the component from the enterprise's definition, with its run mode.
        assertEquals("Batch", ((SiebelComponent) ((SiebelCompGroup) l_srv2.getCompGroups()
            .get("EIM")).getComponents().get("EIM")).getRunMode());

        // a group assigned but not defined is made on the enterprise
        assertNotNull(l_parser.parseFile(l_dat, "HR").getCompGroups().get("X"));
    }

    @Test
    public void testCompareStates() throws Exception {
        // Suffix for a server path that adds a parameter P on component C of group G. The text
        // after Value= is the value, and the "]" closes the section.
        String l_c = "/component groups/G/components/C/parameters/P]\nValue=";
        SiebNSDatParser l_parser = new SiebNSDatParser();
        // now has servers same, changed (P=2) and new; old has same, changed (P=1) and gone.
        SiebelEnterprise l_now = l_parser.parseFile(write(m_tmp.newFile(),
            E + "servers/same]\n" + E + "servers/changed" + l_c + "2\n" + E + "servers/new]\n").getPath(), "SBA");
        SiebelEnterprise l_old = l_parser.parseFile(write(m_tmp.newFile(),
            E + "servers/same]\n" + E + "servers/changed" + l_c + "1\n" + E + "servers/gone]\n").getPath(), "SBA");

        assertFalse(l_now.compare(l_old));
        Map l_servers = l_now.getServers();
        // The expected states are 0 unchanged, 2 changed and 1 new, which every node starts as.
        // gone is expected in now's servers afterwards, marked removed, and the enterprise as
        // changed.
        assertEquals(0, ((SiebelServer) l_servers.get("same")).getState());
        assertEquals(2, ((SiebelServer) l_servers.get("changed")).getState());
        assertEquals(1, ((SiebelServer) l_servers.get("new")).getState());
        assertEquals("removed", ((SiebelServer) l_servers.get("gone")).getStateString());
        assertEquals(2, l_now.getState());
    }
}
