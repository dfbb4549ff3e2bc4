/*
 * Checks GCInit: the subdir and gc_time commands of main, how init picks and validates a CCR
 * configuration home, and compareGCVersion against the CORE row of mgmt_versions. init chooses
 * among the ORACLE_HOME, INSTANCE_HOME, ORACLE_CONFIG_HOME and CCR_CONFIG_HOME system properties.
 * The homes are built on disk by oracleHome and configHome; GCConfigureCCRTest reuses these
 * together with write and clearProperties. init writes its choice back into CCR_CONFIG_HOME, so
 * the helpers clear that property before each call, and clearProperties clears all four properties
 * after every test.
 */
package oracle.sysman.ccr.gcharvester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.sql.Statement;

import oracle.jdbc.OracleConnection;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import repository.RepositoryConnection;

public class GCInitTest
{
    /**
     * These are the system properties that locate a home; clearProperties empties every one of
     * them after each test.
     */
    static final String[] PROPERTIES = {"ORACLE_HOME", "CCR_CONFIG_HOME", "ORACLE_CONFIG_HOME", "INSTANCE_HOME"};

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    @After
    public void clearProperties()
    {
        for (int i = 0; i < PROPERTIES.length; i++)
        {
            System.clearProperty(PROPERTIES[i]);
        }
    }

    @Test
    public void testSubdir() throws Exception
    {
        assertEquals("subdir: 4", main(new String[] {"subdir", "1A"}));
        try
        {
            // An argument that does not parse makes main throw NumberFormatException instead of
            // printing a result.
            main(new String[] {"subdir", "1G"});
            fail();
        }
        catch (NumberFormatException e)
        {
        }
    }

    @Test
    public void testGcTime() throws Exception
    {
        File oh = oracleHome(m_tmp.newFolder("oh"));
        File ccr = configHome(new File(oh, "ccr"));
        // Only the first line of the timestamp file is printed.
        write(new File(ccr, "state/previous/gc_upload_timestamp"), "2024-05-01 10:00:00 GMT\nx\n");

        assertEquals("Date: '2024-05-01 10:00:00 GMT'", main(new String[] {"gc_time"}));
        // init records the home it settled on in CCR_CONFIG_HOME and creates
        // state/upload/external/10 there.
        assertEquals(ccr.getPath(), System.getProperty("CCR_CONFIG_HOME"));
        assertTrue(new File(ccr, "state/upload/external/10").isDirectory());
        // Once deleteFullCollFile has removed the timestamp file, gc_time prints null for the
        // date.
        GCInit.deleteFullCollFile();
        assertEquals("Date: 'null'", main(new String[] {"gc_time"}));
    }

    /** Only the first failing check is reported; the key is loaded last. */
    @Test
    public void testConfiguredHomeChecks() throws Exception
    {
        File oh = m_tmp.newFolder("oh");
        File ccr = configHome(new File(oh, "ccr"));
        System.setProperty("ORACLE_HOME", oh.getPath());
        // The log and state/upload/external directories are removed, but the missing emCCR.jar is
        // the failure reported first.
        new File(ccr, "log").delete();
        new File(ccr, "state/upload/external").delete();
        assertInitFails("Oracle Configuration Manager is not installed within the OMS home (" + oh + ").");
        oracleHome(oh);
        // With emCCR.jar in place, the missing log directory is reported next.
        assertInitFails("Oracle Configuration Manager is not configured within the ORACLE_HOME (" + oh + ").");
        new File(ccr, "log").mkdir();
        // A log directory without state/upload/external is treated as an OCM release older than
        // 10.3.1.
        assertInitFails("The installed version of Oracle Configuration Manager in the ORACLE_HOME (" + oh
            + ") is prior to 10.3.1. The Grid Control Configuration harvesting requires at a minimum, 10.3.1.");
        new File(ccr, "state/upload/external").mkdir();
        // With all the directories present, only loading the authentication key is left to fail.
        new File(ccr, "config/collector.properties").delete();
        assertInitFails("Unable to load the AuthenticationKey");
    }

    @Test
    public void testConfigHomeOrder() throws Exception
    {
        File oh = oracleHome(m_tmp.newFolder("oh"));
        File emocmutl = new File(oh, "ccr/lib/emocmutl");
        File och = configHome(m_tmp.newFolder("och", "ccr"));
        File inst = m_tmp.newFolder("inst");
        // When no other property is set, the Oracle home's own ccr directory is taken.
        assertChosen(null, configHome(new File(oh, "ccr")));

        // a hosts directory makes emocmutl give the host, whose home is taken when it exists
        File host = configHome(new File(oh, "ccr/hosts/host-1.dom"));
        // Surrounding spaces and a trailing empty line in emocmutl's output still select the
        // host-1.dom home.
        write(emocmutl, "#!/bin/sh\necho '  host-1.dom  '; echo");
        emocmutl.setExecutable(true);
        assertChosen(null, host);
        // A non-zero exit from emocmutl fails init with the command and its return value.
        write(emocmutl, "#!/bin/sh\nexit 3");
        assertInitFails("Unexpected error in command " + emocmutl + " get_hostname, return value 3");

        // INSTANCE_HOME/ccr when it is configured, which also sets ORACLE_CONFIG_HOME
        System.setProperty("INSTANCE_HOME", inst.getPath());
        // An INSTANCE_HOME whose ccr directory is not configured is passed over, so the host
        // lookup still runs and fails.
        assertInitFails("Unexpected error in command " + emocmutl + " get_hostname, return value 3");
        configHome(new File(inst, "ccr"));
        assertChosen(null, new File(inst, "ccr"));
        assertEquals(inst.getPath(), System.getProperty("ORACLE_CONFIG_HOME"));

        // ORACLE_CONFIG_HOME/ccr comes before them, and a configured CCR_CONFIG_HOME before all
        System.setProperty("ORACLE_CONFIG_HOME", och.getParent());
        assertChosen(null, och);
        File own = configHome(m_tmp.newFolder("own"));
        assertChosen(own, own);
        // A CCR_CONFIG_HOME that is not configured is ignored, and the search falls back to
        // ORACLE_CONFIG_HOME/ccr.
        assertChosen(m_tmp.newFolder("empty"), och);
    }

    @Test
    public void testRepositoryVersion() throws Exception
    {
        // The static gcVersion field caches the repository version. It is reset here and again in
        // finally, so no other test's value is used here or left behind.
        Field cached = GCInit.class.getDeclaredField("gcVersion");
        cached.setAccessible(true);
        cached.set(null, null);
        OracleConnection conn = RepositoryConnection.open(m_tmp.getRoot() + "/rep");
        try
        {
            try
            {
                // mgmt_versions has no CORE row yet, so the lookup fails.
                GCInit.compareGCVersion("11.1.0.1.0", conn);
                fail();
            }
            catch (HarvesterException e)
            {
                assertEquals("Failed to get OMS version", e.getMessage());
            }
            Statement stmt = conn.createStatement();
            stmt.executeUpdate("INSERT INTO mgmt_versions VALUES ('CORE', '10.2.0.5.0')");
            stmt.close();
            assertEquals(1, GCInit.compareGCVersion("11.1.0.1.0", conn));
            assertEquals(0, GCInit.compareGCVersion("10.2.0.5", conn));
            assertEquals(-1, GCInit.compareGCVersion("10.2.0.4.0", conn));
            try
            {
                // A non-numeric part ends up as the cause of the HarvesterException.
                GCInit.compareGCVersion("x.1", conn);
                fail();
            }
            catch (HarvesterException e)
            {
                assertTrue(e.getCause() instanceof NumberFormatException);
            }
        }
        finally
        {
            conn.close();
            cached.set(null, null);
        }
    }

    /** Runs init with CCR_CONFIG_HOME set to given (or unset) and checks the home it settles on. */
    private static void assertChosen(File given, File expected) throws Exception
    {
        // init writes its choice into CCR_CONFIG_HOME, so the value from an earlier call is
        // cleared first; otherwise it would be taken as a given home.
        System.clearProperty("CCR_CONFIG_HOME");
        if (given != null)
        {
            System.setProperty("CCR_CONFIG_HOME", given.getPath());
        }
        GCInit.init();
        assertEquals(expected.getPath(), System.getProperty("CCR_CONFIG_HOME"));
    }

    private static void assertInitFails(String message)
    {
        // Cleared for the same reason as in assertChosen.
        System.clearProperty("CCR_CONFIG_HOME");
        try
        {
            GCInit.init();
            fail();
        }
        catch (HarvesterException e)
        {
            assertEquals(message, e.getMessage());
        }
    }

    private static String main(String[] args) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Captures System.out while main runs; finally restores it even when main throws, as it
        // does in testSubdir.
        System.setOut(new PrintStream(buf, true));
        try
        {
            GCInit.main(args);
        }
        finally
        {
            System.setOut(out);
        }
        return buf.toString().trim();
    }

    /** Makes an Oracle home with ccr/lib/emCCR.jar and sets ORACLE_HOME to it. */
    static File oracleHome(File dir) throws Exception
    {
        new File(dir, "ccr/lib").mkdirs();
        // An empty emCCR.jar under ccr/lib is enough for init's install check.
        new File(dir, "ccr/lib/emCCR.jar").createNewFile();
        System.setProperty("ORACLE_HOME", dir.getPath());
        return dir;
    }

    /** Makes a configured, registered config home. */
    static File configHome(File dir) throws Exception
    {
        new File(dir, "config/default").mkdirs();
        new File(dir, "log").mkdirs();
        new File(dir, "state/upload/external").mkdirs();
        new File(dir, "state/previous").mkdirs();
        // The log and state/upload/external directories and ccr.auth_key are what init's
        // configured, version and key checks need; state/previous holds gc_upload_timestamp.
        write(new File(dir, "config/collector.properties"), "ccr.auth_key=k1\n");
        return dir;
    }

    static void write(File file, String text) throws Exception
    {
        // Overwrites the file, so callers create its parent directories first.
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }
}
