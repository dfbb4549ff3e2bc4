package oracle.sysman.ccr.gcharvester;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.AuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.scheduler.Scheduler;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.Utils;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;
import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class GCInit
{
	final private static Category sLog = Category.getInstance(GCInit.class.getName());
    final static private String CCR_HOSTS_SUBDIR = "hosts";
    final static private String CCR_HOME = "ccr";
    final static private String BAT_FILETYPE = ".bat";
    final static private String SH_FILETYPE = "";
    final static private String LIB_DIR = "lib";
    final static private String EMOCMUTL = "emocmutl";
    final static private String EMCCR_JAR = "emCCR.jar";
    final static private String CONFIG_DIR = "config";
    final static private String CONFIG_DEFAULT_DIR = "default";
    final static private String STATE_DIR = "state";
    final static private String STATE_DIAGNOSTIC_DIR = "diagnostic";
    final static private String LOG_DIR = "log";
    final static private String GC_MARKER_FILE = "gc_upload_timestamp";
    private final static String OCM_NOT_INSTALLED  = "Oracle Configuration Manager is not installed within the OMS home ({0}).";
    private final static String OCM_NOT_CONFIGURED = "Oracle Configuration Manager is not configured within the ORACLE_HOME ({0}).";
    private final static String OCM_OLD_VERSION    = "The installed version of Oracle Configuration Manager in the ORACLE_HOME ({0})"
        + " is prior to 10.3.1. The Grid Control Configuration harvesting requires at a minimum, 10.3.1.";
    private static volatile String gcVersion = null; 
    /**
     * Initialize various aspects of CCR for use by the GC Harvester.
     *
     * @throws HarvesterException if the init step fails.
     */
    public static void init()
        throws HarvesterException
    {
        try
        {
            //
            // Switch the uplink paths to GC mode
            //
            UplinkPath.setGCMode();

            //
            // First make sure we have an ORACLE_HOME
            //
            String oracleHome = System.getProperty("ORACLE_HOME");

            if( (oracleHome == null) || (oracleHome.equals("")))
            {
                throw new HarvesterException("ORACLE_HOME system property is null.");
            }

            String ccrbase = System.getProperty("CCR_CONFIG_HOME");

            // If CCR_CONFIG_HOME has not been set, or if OCM is not configured within
            // CCR_CONFIG_HOME (if set), then determine what it should be and set it so.

            if (	  ccrbase == null || ccrbase.equals("")
            		|| isOCMConfigured(oracleHome, ccrbase) != null
            		)
            {
                // Determine the config home from ORACLE_CONFIG_HOME, INSTANCE_HOME or the oracle home
                ccrbase = getCCRHome(oracleHome); // throws HarvesterException
                
                // Fail if OCM is not configured within the determined config home
                
                String ocmNotConfigured = isOCMConfigured(oracleHome, ccrbase); 
                
                // A CCR_CONFIG_HOME that was set but is not configured is replaced by the derived
                // home, not rejected. Init fails only when the derived home is also unconfigured.
                if (null != ocmNotConfigured)
                    throw new HarvesterException(ocmNotConfigured); // throws HarvesterException

                // The property is written only after the derived home has passed isOCMConfigured.
                // When the incoming value was already valid it is left as is.
                System.setProperty("CCR_CONFIG_HOME", ccrbase);
            }
            
            // Make sure we have the lower level directories for uplink

            createDirs(); // throws HarvesterException

            //
            // Now re-load the various appropriate classes
            //
            UplinkHomeConfig.reload();

            // The reloads run after CCR_CONFIG_HOME is settled and the state directories exist, so
            // they read the final location.
            UplinkSystemConfig.reload();

            Scheduler.reload();

            Collector.setDisconnected();

            //
            // Set the authentication key
            //
            try
            {
                SecurityMgr.getInstance().setAuthenticationKey(AuthenticationKey.instantiate());
            }
            catch(AuthenticationFailure af)
            {
                throw new HarvesterException("Unable to load the AuthenticationKey", af);
            }
            
            if ( sLog.isDebugEnabled() )
            {
            	sLog.debug("ORACLE_HOME: "+ System.getProperty("ORACLE_HOME"));
            	sLog.debug("CCR_CONFIG_HOME = " + System.getProperty("CCR_CONFIG_HOME"));
            	sLog.debug("Collector.isDisconnected(): " + Collector.isDisconnected());
            	sLog.debug("Scheduler.isStopped(): "      + Scheduler.isStopped());
            }
		}
		catch (Throwable t)
		{
			// Any Throwable, including Errors, leaves as a HarvesterException. Ones already of
			// that type are rethrown unchanged so they are not wrapped twice.
			if (t instanceof HarvesterException) throw (HarvesterException)t;
			
			throw new HarvesterException ("Unexpected error in GCInit.init", t);
		}
    }
    
    /**
     * Determines CCR home (config home) value. Throws HarvesterException
     * under error conditions.
     *   
     * @param oracleHome
     * @return ccr home
     * @throws HarvesterException
     */

    private static String getCCRHome (String oracleHome)
    throws HarvesterException
    {
        // The config home is chosen in this order: ORACLE_CONFIG_HOME/ccr, then INSTANCE_HOME/ccr
        // if configured, then ORACLE_HOME/ccr/hosts/<hostname> if that directory exists, and
        // finally ORACLE_HOME/ccr. Only the INSTANCE_HOME choice is checked here; init checks the
        // others.
        String ccrHome = null;
        String oracleConfigHome = System.getProperty("ORACLE_CONFIG_HOME");
        
        if (oracleConfigHome != null && oracleConfigHome.trim().length() > 0)
            ccrHome = FileSpec.catfile(new String[]{oracleConfigHome, CCR_HOME});
        else
        {
            // (1) See if "ccr" is under instance home
            ccrHome = getInstanceHomeAsConfigHome(oracleHome);
            
            // An INSTANCE_HOME hit returns at once, so the emocmutl host name lookup does not run.
            if (ccrHome != null) return ccrHome;
                
            // (2) Check for per host / per instance configuration home.
            ccrHome = getHostInstanceConfigRoot(oracleHome);
 
            if (ccrHome == null) ccrHome = FileSpec.catfile(new String[] {oracleHome, CCR_HOME});
        }
        
        return ccrHome;
    }
    
    /**
     * Looks for a configured "ccr" directory under INSTANCE_HOME; if found, sets
     * ORACLE_CONFIG_HOME to INSTANCE_HOME and returns that directory,
     * otherwise returns null.
     * 
     * @param oracleHome
     * @return the ccr directory under INSTANCE_HOME, or null
     */
    private static String getInstanceHomeAsConfigHome(String oracleHome)
    {
        String instanceHome = System.getProperty("INSTANCE_HOME");
        
        if (instanceHome != null && instanceHome.trim().length() > 0)
        {
            String newCCRHome = FileSpec.catfile(new String[] {instanceHome, CCR_HOME});
            String ocmNotConfigured = isOCMConfigured(oracleHome, newCCRHome);
        
            if (ocmNotConfigured == null)
            {
                // This also sets ORACLE_CONFIG_HOME as a side effect, so later readers of that
                // property see INSTANCE_HOME.
                System.setProperty("ORACLE_CONFIG_HOME", instanceHome);
                return newCCRHome;
            }
        }
        
        return null;        
    }
    
    /**
     * Creates directories within "... /ccr/state/upload/external" for harvester state files.
     * Throws HarvesterException under error conditions.
     */
    private static void createDirs()
        throws HarvesterException
    {
        String extDir1 = FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),
                UplinkPath.STATE_UPLOAD_PATH, "external"});
        
        // create state directories for harvester
        for (int i=0; i<11; i++)
        {
	        // Subdirectories are named "0" through "10", eleven in all; for example, i = 7 gives
	        // ".../state/upload/external/7".
	        String extDir2 = ""+i; // state dir name within ..../state/upload/external
	        createDir(FileSpec.catfile(new String[]{extDir1, extDir2}));
        }
    }
    


    private static void createDir(String dirName)
        throws HarvesterException
    {
        // An existing path is accepted without checking that it is a directory. mkdir creates only
        // the last level, so the parent "external" directory must already exist; isOCMConfigured
        // accepts a config home only if ccrbase/STATE_UPLOAD_PATH/external is present.
        File file = new File(dirName);
        boolean isOk = false;

        if (file.exists())
            isOk = true;
        else
            isOk = file.mkdir();

        if (!isOk)
            throw new HarvesterException("Could not create the directory " +
                dirName);
    }

    /**
     * Obtains the per host / per instance config home directory using format
     * <ORACLE-HOME>/ccr/hosts/<HOSTNAME>.  
     * @param oracleHome
     * @return the per host config home, or null if it does not exist
     * @throws HarvesterException
     */
    private static String getHostInstanceConfigRoot(String oracleHome) 
        throws HarvesterException
    {
        String hostsPath = FileSpec.catfile(new String[]{oracleHome, CCR_HOME, CCR_HOSTS_SUBDIR});
        File hostsF = new File(hostsPath);

        if ( (!hostsF.exists()) || (!hostsF.isDirectory()) )
        {
            return null;
        }
        else
        {
            String hostname = getHostname(oracleHome);
            String ccrConfigRoot =
                FileSpec.catfile(new String[]{hostsPath, hostname});

            File cfgF = new File(ccrConfigRoot);

            if ( (!cfgF.exists()) || (!cfgF.isDirectory()) )
                return null;
        
            return ccrConfigRoot;
        }
    }

    /**
     * Runs emocmutl[.bat] to obtain host name.
     * @param oracleHome
     * @return host name
     * @throws HarvesterException
     */
    private static String getHostname(String oracleHome)
        throws HarvesterException
    {
        StringBuffer sb = new StringBuffer();
        int exitVal = -1;
        BufferedReader br = null;
        Process process = null;

        try
        {
            String utilityCmd = getUtilityCmd(oracleHome);
            String [] cmd = { utilityCmd, "get_hostname" };
            process = Runtime.getRuntime().exec(cmd);
            // The exit status is checked before any output is read. A nonzero exit fails the
            // lookup whatever the command printed.
            exitVal = process.waitFor();

            if (exitVal != 0)
            {
                throw new HarvesterException("Unexpected error in command " +
                        utilityCmd + " get_hostname, return value " + exitVal);
            }

            br = new BufferedReader(
                         new InputStreamReader(process.getInputStream()));

            String temp = null;

            while ((temp = br.readLine()) != null)
            {
                // readLine drops line terminators and the lines are joined with no separator, so
                // output "ab\ncd" becomes "abcd" before stripping.
                sb.append(temp);
            }
        }
        catch (FileNotFoundException fnfe)
        {
            throw new HarvesterException("Unexpected error in getting hostname",
                fnfe);
        }
        catch (IOException ioe)
        {
            throw new HarvesterException("Unexpected error in getting hostname",
                ioe);
        }
        catch (InterruptedException ie)
        {
            throw new HarvesterException("Unexpected error in getting hostname",
                ie);
        }
        finally
        {
            try
            {
                if (br != null)
                    br.close();
            }
            catch (IOException ioe)
            {
            }
            // destroy also closes the child's standard streams
            if (process != null)
                process.destroy();
        }

        return stripTrimHostname(sb.toString());
    }

    /**
     * Returns path to the emocmutl[.bat] command.
     * @param oracleHome
     * @return path to emocmutl[.bat]
     * @throws FileNotFoundException if the command does not exist
     */
    private static String getUtilityCmd(String oracleHome)
        throws FileNotFoundException
    {
        String OS = System.getProperty("os.name");
        String fileType = SH_FILETYPE;

        // On Windows the command name gets ".bat" appended.
        if (OS.startsWith("Windows"))
        {
            fileType = BAT_FILETYPE;
        }

        String pathToCmd =
            FileSpec.catfile(new String[] {oracleHome, CCR_HOME, LIB_DIR,
                    EMOCMUTL });
        pathToCmd += fileType;
        File file = new File(pathToCmd);

        // getHostname wraps this FileNotFoundException into a HarvesterException.
        if (!file.exists())
            throw new FileNotFoundException(pathToCmd);

        return pathToCmd;
    }

    /**
     * Returns host name obtained by emocmutl[.bat] command.
     * @param origHostname
     * @return host name without white space
     * @throws HarvesterException
     */
    private static String stripTrimHostname(String origHostname)
        throws HarvesterException
    {
        String stripped = null;

        try
        {
            // This takes the first run of lowercase letters, digits, '-' and '.'. For example,
            // output "  host-1.dom" gives "host-1.dom". An uppercase character or a space ends the
            // match. Output with no matching character returns null.
            RE re = new RE("([0-9a-z\\-\\.]+)");

            if (re.match(origHostname))
                stripped = re.getParen(0);

            if ( (stripped != null) && (stripped.length() == 0) )
                stripped = null;
        }
        catch (RESyntaxException e)
        {
            throw new HarvesterException(
                "Exception in stripping whitespaces from " + origHostname, e);
        }

        return stripped;
    }

    /**
     * Checks if OCM is properly configured within the specified ORACLE_HOME / CCR_CONFIG_HOME
     * @param oracleHome
     * @param ccrbase
     * @return null if configured, otherwise an error message
     */
    private static String isOCMConfigured(
    	String oracleHome,
    	String ccrbase 
    	)
    {

        // (1) Check if the harvester JAR is installed
        String emCCRJarFileStr  = FileSpec.catfile( new String[] { oracleHome, CCR_HOME, LIB_DIR, EMCCR_JAR } );
        File   emCCRJarFile     = new File( emCCRJarFileStr );

        // (2) Check if the configuration directory was created and populated
        File   configDirRoot    = new File( FileSpec.catfile( new String[] { ccrbase, CONFIG_DIR } ) );
        File   configDirDefault = new File( FileSpec.catfile( new String[] { ccrbase, CONFIG_DIR, CONFIG_DEFAULT_DIR } ) );
        
        // (3) Check if the state directory was created
        File   stateDirRoot     = new File( FileSpec.catfile( new String[] { ccrbase, STATE_DIR } ) );

        // (4) Check if the logs directory was created
        File   logsDir          = new File( FileSpec.catfile( new String[] { ccrbase, LOG_DIR } ) );

        // (5) Check that we're at 10.3.1 or higher (minimum needed for harvesting)
        File   extStateDir      = new File( FileSpec.catfile( new String[] { ccrbase, UplinkPath.STATE_UPLOAD_PATH, "external" } ) );
        
        // (6) Put it all together
        String errMsg           = null;

        // Only the first failing check is reported. The jar is looked for under oracleHome, the
        // other directories under ccrbase. A missing external state directory is read as an OCM
        // older than 10.3.1.
        if( !emCCRJarFile.exists() )
        {
            errMsg = MessageFormat.format( OCM_NOT_INSTALLED, new String[] { oracleHome } );
        }
        else if( !configDirRoot.isDirectory() ||
        	     !configDirDefault.isDirectory() ||
        	     !stateDirRoot.isDirectory() ||
        	     !logsDir.isDirectory()
               )
        {
            errMsg = MessageFormat.format( OCM_NOT_CONFIGURED, new String[] { oracleHome } );
        }
        else if( !extStateDir.isDirectory() )
        {
            errMsg = MessageFormat.format( OCM_OLD_VERSION, new String[] { oracleHome } );            
        }

        return errMsg;
    }

    /**
     * Gets the previous collection time.
     * @throws HarvesterException
     * @return String
     */
    public static String fullCollectionDate() throws HarvesterException
    {
        // The path depends on Collector.getCCRConfigHome(), so init must run first, as main's
        // gc_time command does.
        String gcMarker = FileSpec.catfile(
                new String[]{Collector.getCCRConfigHome(),
                UplinkPath.STATE_PREVIOUS_PATH, GC_MARKER_FILE});

        File file = new File(gcMarker);

        if (!file.exists())
            return null;

        BufferedReader br = null;
        String timestamp = null;

        try
        {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            // Only the first line is returned. An empty file gives null, the same as a missing
            // file.
            timestamp = br.readLine();
        }
        catch (IOException ioe)
        {
            throw new HarvesterException("Error while reading " + GC_MARKER_FILE + " file", ioe);
        }
        finally
        {
            try
            {
                if (br != null)
                    br.close();
            }
            catch (IOException ioe)
            {
            }
        }

        return timestamp;
    }

    /**
     * Deletes the gc_upload_timestamp file.
     */
    public static void deleteFullCollFile()
    {
        String gcMarker = FileSpec.catfile(
                new String[]{Collector.getCCRConfigHome(),
                UplinkPath.STATE_PREVIOUS_PATH, GC_MARKER_FILE});

        File file = new File(gcMarker);

        // Does nothing when the marker is absent.
        if (file.exists())
            file.delete();
    }
    /**
     * Returns the GC repository version.
     * @param conn
     * @throws HarvesterException
     * @return String
     */
    public static String gcRepositoryVersion(Connection conn) throws HarvesterException
    {
        // The version is fetched once per JVM and cached. Later calls return the cached value and
        // never use conn.
        if (gcVersion == null)
        {
            OracleConnection oConn = (OracleConnection)conn;
            ArrayList      versions = null;
            
            try
            {
                versions = TrackUtilities.executePreparedStatement             
                    (oConn, " SELECT version FROM mgmt_versions WHERE component_name= 'CORE' ",
                     null, null, new int [] {Types.CHAR}, new int [] {64}, false);
            }
            catch (Exception exc)
            {
            	String excMsg = "Failed to get OMS version : " + exc.getMessage();            	
            	throw new HarvesterException(excMsg, exc);
            }

            if (versions == null || versions.isEmpty())
            {
            	throw new HarvesterException("Failed to get OMS version");
            }
            else
            {
            	// Each row is an Object[]; only the first column of the first row is used.
            	Object[] versionArray = (Object[])versions.get(0);
                gcVersion = (String)versionArray[0];
            }
        }
            
        return gcVersion;
    }

    /**
     * Compares the gc repository version with the given version.
     * @param agentVersion
     * @param conn
     * @throws HarvesterException
     * @return int the result of Utils.compareVersions(agentVersion, gc repository version)
     */
    public static int compareGCVersion(String agentVersion, Connection conn)
    throws HarvesterException
    {
        // Only NumberFormatException is wrapped here; a HarvesterException from the version lookup
        // passes through unchanged.
        int result = 0;
        String gcVersion = null;
        
        try
        {
            gcVersion = GCInit.gcRepositoryVersion(conn);
            result = Utils.compareVersions(agentVersion, gcVersion);
        }
        catch (NumberFormatException nfe)
        {
            throw new HarvesterException("Error while comparing the version " +
                agentVersion + " with gc version " + gcVersion, nfe);
        }
        
        return result;
    }
    
	/**
	 * Command line entry point: "subdir <name>" or "gc_time".
	 * @param args
	 */
	public static void main(String[] args) throws Exception
	{
		// args[0] is required and "subdir" also needs args[1]; any other command does nothing.
		String cmd = args[0];
		if ( cmd.equals("subdir") )
		{
			System.out.println("subdir: " + CollectionResultList.getObjectBaseSubDir(args[1]));
		}
		else if ( cmd.equals("gc_time"))
		{
			init();
			System.out.println("Date: '" + fullCollectionDate() + "'");
		}

	}
}
