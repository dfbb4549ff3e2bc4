/*
 * Resolves, for one repository target being harvested, the host name, home path, timezone and OCM
 * target name, then builds the OCM Target object that the collection uses. The constructor
 * branches on the harvester target type. Some types read values through prepared queries that
 * TrackUtilities runs over the shared repository connection, WebLogic and farm types ask WLUtil,
 * and the rest keep the values passed in. Each private lookup runs one query and reads only the
 * first returned row, giving null when no result list comes back. If the new Target rejects the
 * timezone, a second instance is built with GMT and its Target is kept.
 */
package oracle.sysman.ccr.gcharvester;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;
import oracle.sysman.ccr.gcharvester.ti.weblogic.WLUtil;
import oracle.sysman.ccr.util.Utils;
import oracle.sysman.eml.ecm.track.TrackUtilities;
import oracle.sysman.util.jdk.StringUtil;

import org.apache.log4j.Category;
import org.xml.sax.SAXException;

/**
 * This class keeps all information that are OCM collection related
 *
 */
class GcCollectionInfo
{
  /** connection to the repository */
  private Connection          m_connection            = null;

  /** repository target name */
  private String              m_emTargetName          = null;

  /**
   * Display name, passed unchanged to the OCM Target and never used in any lookup.
   */
  private String              m_emDisplayTargetName   = null;

  /** repository target type */
  private String              m_harvesterTargetType   = null;

  /** repository snapshot type */
  private String              m_harvesterSnapshotType = null;

  /** repository target timezone */
  private String              m_emTargetTimezone      = null;

  /** repository host name */
  private String              m_emHostName            = null;

  /** repository home path */
  private String              m_emHomePath            = null;

  /** OCM target name */
  private String              m_ocmTargetName         = null;

  /** OCM target type */
  private String              m_ocmTargetType         = null;

  /** OCM snapshot type */
  private String              m_ocmSnapshotType       = null;

  /** OCM target metric infos */
  private ArrayList           m_ocmMetricInfos        = null;

  /** flag to recognize if last treated oh is empty */
  private boolean             m_lastOhMetricIsEmpty   = false;

  /** OCM Target object */
  private Target              m_ocmTarget             = null;

  /**
   * Short form of the message; the constructor builds a longer one that adds the target name and
   * both types.
   */
  static final String OCM_TARGET_NAME_IS_NULL = "Could not determine OCM target name";

  /**
   * The log category is named after this class.
   */
  private static final Category s_log = Category.getInstance(GcCollectionInfo.class.getName());

  /**
   * Delegates with a null OCM target name, so the full constructor derives that name from the
   * harvester target type.
   */
  GcCollectionInfo(final Connection connection, final String emTargetName, final String emDisplayTargetName,
                   final String emTargetType, final String emSnapshotType, final String emTargetTimezone,
                   final String emHostName, final String emHomePath, final String emMetricHostName,
                   final String ocmTargetType, final String ocmSnapshotType,
                   final ArrayList ocmMetricInfos) throws HarvesterException
  {
    this(connection, emTargetName, emDisplayTargetName, emTargetType, emSnapshotType, emTargetTimezone, emHostName,
         emHomePath, emMetricHostName, ocmTargetType, ocmSnapshotType, ocmMetricInfos, null);
  }

  /**
   * Derives host, home and timezone first, because later lookups such as getHomeName and
   * getGuestVMHostName read those fields. It then resolves the OCM name, the optional unique id
   * and finally the Target. A non-null ocmTargetName skips the name lookups; the GMT retry relies
   * on this so it does not query again.
   */
  GcCollectionInfo(final Connection connection, final String emTargetName, final String emDisplayTargetName,
                   final String emTargetType, final String emSnapshotType, final String emTargetTimezone,
                   final String emHostName, final String emHomePath, final String emMetricHostName,
                   final String ocmTargetType, final String ocmSnapshotType, final ArrayList ocmMetricInfos,
                   final String ocmTargetName) throws HarvesterException
  {
    // save connection and EM info
    m_connection = connection;
    m_emTargetName = emTargetName;
    m_emDisplayTargetName = emDisplayTargetName;
    m_harvesterTargetType = emTargetType;
    m_harvesterSnapshotType = emSnapshotType;

    // Host and Oracle home targets always use GMT whatever timezone is passed in. A host has no
    // home, so "N/A" is stored, while an Oracle home keeps its path for the getHomeName query.
    if ("host".equals(m_harvesterTargetType)
        || "oracle_home".equals(m_harvesterTargetType))
    {
      m_emTargetTimezone = "GMT";
      m_emHostName = emHostName;
      if ("host".equals(m_harvesterTargetType))
      {
        m_emHomePath = "N/A";
      }
      else
      {
        m_emHomePath = emHomePath;
      }

    }
    else if ("oracle_vm_server_pool".equals(m_harvesterTargetType))
    {
      // For a server pool, the host name is the pool's initial_master_vs_name instance property
      // read from the repository, not the passed host name.
      m_emHostName = getOVSPHostName("initial_master_vs_name");
      m_emHomePath = "N/A";
      m_emTargetTimezone = emTargetTimezone;
    }
    else if ("oracle_vm_server".equals(m_harvesterTargetType))
    {
      // An Oracle VM server reads its own "hostname" instance property from the repository.
      m_emHostName = getVSHostName("hostname");
      m_emHomePath = "N/A";
      m_emTargetTimezone = emTargetTimezone;
    }
    else if ("oracle_vm_server_host".equals(m_harvesterTargetType))
    {
      // Uses the same lookup as the VM server case; that query filters on target type
      // oracle_vm_server, so it only finds a row if this target name also exists as such a server.
      // The timezone is forced to GMT.
      m_emHostName = getVSHostName("hostname");
      m_emHomePath = "N/A";
      m_emTargetTimezone = "GMT";
    }
    else if ("oracle_vm_guest".equals(m_harvesterTargetType))
    {
      // The home path must be stored before getGuestVMHostName runs, because that query binds
      // m_emHomePath as the :vcid parameter.
      m_emHomePath = emHomePath;
      m_emHostName = getGuestVMHostName("initial_master_vs_name");
      m_emTargetTimezone = emTargetTimezone;
    }
    else if (("weblogic_j2eeserver".equals(m_harvesterTargetType))
             || ("weblogic_domain".equals(m_harvesterTargetType))
             || ("weblogic_cluster".equals(m_harvesterTargetType))
             || ("j2ee_application".equals(m_harvesterTargetType))
             // for farms we use the domain host in the default collection
             || ("oracle_ias_farm".equals(m_harvesterTargetType)))
    {
      m_emTargetTimezone = emTargetTimezone;
      m_emHomePath = emHomePath;
      // WebLogic servers, domains, clusters, J2EE applications and farms take the admin server
      // host that WLUtil resolves over the same connection.
      m_emHostName = WLUtil.getAdminserverHost(m_emTargetName, m_harvesterTargetType, m_connection);
    }
    else
    {
      // Every other type keeps the timezone, home path and host name exactly as passed.
      m_emTargetTimezone = emTargetTimezone;
      m_emHomePath = emHomePath;
      m_emHostName = emHostName;
    }

    // host names are lower-cased for all target types except the Oracle VM ones

    if (m_emHostName != null)
    {
      // Lower-cases the host name for every type except the four Oracle VM types, whose property
      // values keep their case. For example, "MyHost" becomes "myhost" for a database target.
      if (!"oracle_vm_server".equals(m_harvesterTargetType)
          && !"oracle_vm_guest".equals(m_harvesterTargetType)
          && !"oracle_vm_server_pool".equals(m_harvesterTargetType)
          && !"oracle_vm_server_host".equals(m_harvesterTargetType))

      {
        m_emHostName = m_emHostName.toLowerCase();

      }

    }

    // save OCM info
    m_ocmTargetName = ocmTargetName;
    m_ocmTargetType = ocmTargetType;
    m_ocmSnapshotType = ocmSnapshotType;
    m_ocmMetricInfos = ocmMetricInfos;

    // When no OCM name is passed, it is chosen by type: looked up for homes, databases, RAC, iAS,
    // WebLogic and farms, copied from the already lower-cased host name for hosts, and otherwise
    // equal to the EM target name.
    try
    {
      // get OCM target name if not provided
      if (null == m_ocmTargetName)
        if ("oracle_home".equals(m_harvesterTargetType))
          m_ocmTargetName = getHomeName();
        else if ("oracle_database".equals(m_harvesterTargetType))
          m_ocmTargetName = getDBTargetName();
        else if ("rac_database".equals(m_harvesterTargetType))
          m_ocmTargetName = getRacTargetName(emTargetName);
        else if ("oracle_ias".equals(m_harvesterTargetType))
          m_ocmTargetName = getIasName();
        else if ("host".equals(m_harvesterTargetType))
          m_ocmTargetName = m_emHostName;
        else if (   "weblogic_j2eeserver".equals(m_harvesterTargetType)
                 || "weblogic_domain".equals(m_harvesterTargetType)
                 || "weblogic_cluster".equals(m_harvesterTargetType)
                 || "j2ee_application".equals(m_harvesterTargetType))
        {
          // WebLogic-related types take the OCM name that WLUtil derives from the EM name and
          // type.
          m_ocmTargetName = WLUtil.getWLServerTargetName(m_emTargetName, m_harvesterTargetType, m_connection);
        }
        else if ("oracle_ias_farm".equals(m_harvesterTargetType))
        {
          // Farms take the OCM name that WLUtil derives from the farm's EM name.
          m_ocmTargetName = WLUtil.getFarmTargetName(m_emTargetName, m_connection);
        }
        else
          m_ocmTargetName = m_emTargetName;

      // make sure we have non-null OCM target name
      if (null == m_ocmTargetName || "".equals(m_ocmTargetName))
      {
        // Both null and "" are rejected, since any lookup above may return null or an empty
        // property value.
        String errMesg = "Could not determine OCM target name for "
                         + "EM target / harvester target type / harvester snapshot type = " + m_emTargetName + " / "
                         + m_harvesterTargetType + " / " + m_harvesterSnapshotType;
        throw new HarvesterException(errMesg);
      }

      // instance variable "home path" can be also anything else, depending on the target type
      String targetHomePath = m_emHomePath;

      // create Target object
      String uniqueIdString = null;
      // OracleVM Server Pool Target Type
      if ("oracle_vm_server_pool".equals(m_harvesterTargetType))
      {
        // for server pools, we use vsp_uuid as unique string
        uniqueIdString = getOVSPHostName("vsp_uuid");
      }

      // An Oracle VM server's unique id is the upper-cased MD5 string built from its name, type
      // and load timestamp.
      if ("oracle_vm_server".equals(m_harvesterTargetType))
      {
        // The hash always has the same length, whatever the length of the joined string.
        uniqueIdString = generateMD5Hash(getOVSUniqueIDString());
      }

      // For a guest, the home path holds an id whose first underscore-separated part becomes the
      // unique id. For example, "abc_def" gives "abc"; the Target then gets "N/A" as its home.
      if ("oracle_vm_guest".equals(m_harvesterTargetType))
      {
        // Only the first segment is kept, which matches the regexp_substr(:vcid, '[^_]+') used in
        // getGuestVMHostName.
        uniqueIdString = m_emHomePath.split("_")[0];
        targetHomePath = "N/A";
      }

      // weblogic adminserver oh
      if ("weblogic_j2eeserver".equals(m_harvesterTargetType))
      {
        // A WebLogic server uses its admin server's Oracle home as the Target home. For any type,
        // a non-null emMetricHostName replaces targetHomePath when the Target is created.
        targetHomePath = WLUtil.getAdminserverOH(m_emTargetName, m_harvesterTargetType, m_connection);
      }

      // instantiate OCM target
      m_ocmTarget = getOCMTargetInstance(connection, m_ocmTargetName, m_ocmTargetType, emDisplayTargetName,
                                         m_emHostName, (null != emMetricHostName) ? emMetricHostName : targetHomePath, m_emTargetTimezone,
                                         TargetMetadataManager.getTargetMetadata(m_ocmTargetType).getMetadataVersion(), uniqueIdString); // if the home
                                                                                   // metric host name
                                                                                   // value is not
                                                                                   // empty, then use
                                                                                   // it as target
                                                                                   // home path
    }
    catch (HarvesterException hex)
    {
      // Rethrown as is, so messages already built above are not wrapped or logged a second time.
      throw hex;
    }
    catch (Throwable t)
    {
      // Any other failure, including query errors, metadata lookup and Target construction, is
      // logged with its stack trace and wrapped with the EM target name.
      String errMesg = "Failed creating Target object for " + m_emTargetName + " :" + t.getMessage();
      s_log.error("GC OCM Harvester: " + errMesg, t);
      throw new HarvesterException(errMesg, t);
    }

    // Instantiated Target object has null timezone
    // means the timezone is not supported (Target class checks the list of supported timezones)
    if (null == m_ocmTarget.getTimeZone())
    {
      // Reached only when the Target was created but returned a null timezone. The message reports
      // the resolved timezone of this instance.
      String targetTimezone = getTargetTimezone();

      // If the rejected zone is already GMT, no retry can help, so construction fails. This is
      // always the case for host, oracle_home and oracle_vm_server_host, which are forced to GMT.
      boolean isGMT = "GMT".equals(getTargetTimezone());
      String errMesg = "Timezone " + targetTimezone + " not supported when creating Target object for "
                       + getTargetName() + (isGMT ? "" : "; trying to use GMT...");

      // log error an continue
      s_log.error("GC OCM Harvester: " + errMesg);

      // throw if returned timezone is GMT too
      if (isGMT)
        throw new HarvesterException(errMesg);

      // retry instantiation using GMT timezone
      if (s_log.isDebugEnabled())
      {
        String msg = "Retrying Target object creation using GMT timezone for " + m_emTargetName;
        s_log.debug("GC OCM Harvester: " + msg);
      }

      // Builds a second instance with "GMT" and the already resolved OCM name, and keeps only its
      // Target. Inside it isGMT is true, so at most one retry happens. This instance's own
      // m_emTargetTimezone keeps the original value.
      m_ocmTarget = new GcCollectionInfo(m_connection, m_emTargetName, emDisplayTargetName, emTargetType,
                                         emSnapshotType, "GMT", emHostName, emHomePath, emMetricHostName,
                                         ocmTargetType, ocmSnapshotType, ocmMetricInfos, m_ocmTargetName).getOcmTarget();
    }
  }

  /**
   * @return connection
   */
  Connection getConnection()
  {
    return m_connection;
  }

  /**
   * @return EM target name
   */
  String getTargetName()
  {
    return m_emTargetName;
  }

  /**
   * @return EM Display target name
   */
  String getDisplayTargetName()
  {
    return m_emDisplayTargetName;
  }

  /**
   * @return EM target type
   */
  String getTargetType()
  {
    return m_harvesterTargetType;
  }

  /**
   * @return EM snapshot type
   */
  String getSnapshotType()
  {
    return m_harvesterSnapshotType;
  }

  /**
   * @return EM target timezone
   */
  String getTargetTimezone()
  {
    // Returns the zone resolved by the constructor, which may differ from the zone of getOcmTarget
    // after a GMT retry.
    return m_emTargetTimezone;
  }

  /**
   * @return EM host name
   */
  String getHostName()
  {
    // Lower-cased unless the target type is one of the Oracle VM types.
    return m_emHostName;
  }

  /**
   * @return EM home path
   */
  String getHomePath()
  {
    return m_emHomePath;
  }

  /**
   * @return OCM target name
   */
  String getOcmTargetName()
  {
    // Never null or empty after construction, because the constructor throws in that case.
    return m_ocmTargetName;
  }

  /**
   * @return OCM target type
   */
  String getOcmTargetType()
  {
    return m_ocmTargetType;
  }

  /**
   * @return OCM snapshot type
   */
  String getOcmSnapshotType()
  {
    return m_ocmSnapshotType;
  }

  /**
   * @return OCM metric info list
   */
  ArrayList getOcmMetricInfos()
  {
    return m_ocmMetricInfos;
  }

  /**
   * @return OCM target
   */
  Target getOcmTarget()
  {
    // May be the Target of the GMT retry instance rather than one built with this instance's
    // timezone.
    return m_ocmTarget;
  }

  /**
   * Sets the <i>last OH metric is empty</i> flag
   *
   * @param lastOhMetricIsEmpty
   */
  void setLastOhMetricIsEmpty(boolean lastOhMetricIsEmpty)
  {
    // Only stored here; callers set and read it between metric treatments.
    m_lastOhMetricIsEmpty = lastOhMetricIsEmpty;
  }

  /**
   * @return last OH metric is empty flag
   */
  boolean getLastOhMetricIsEmpty()
  {
    // Returns false until setLastOhMetricIsEmpty is called.
    return m_lastOhMetricIsEmpty;
  }

  /**
   * Creates OCM target using given parameters
   *
   * @param connection
   * @param ocmTargetName
   * @param ocmTargetType
   * @param hostName
   * @param targetHome
   * @param timezone
   * @param metadataVersion
   * @return OCM target object
   * @throws SAXException
   * @throws HarvesterException
   */
  private Target getOCMTargetInstance(final Connection connection, final String ocmTargetName,
                                      final String ocmTargetType, final String displayName, final String hostName,
                                      final String targetHome, final String timezone,
                                      final String metadataVersion, final String uniqueIdstring)
                                                                                                throws HarvesterException,
                                                                                                SAXException
  {
    // Target arguments: the host name is passed both as the host and as the agent host, and the
    // target is flagged as a host target.
    Target ocmTarget = null;
    // Without a unique id string, the constructor form without UNIQUE_ID is used, so no repository
    // version check is made.
    if (uniqueIdstring == null)
      ocmTarget = new Target(ocmTargetName, ocmTargetType, false, displayName, false, hostName, targetHome, null,
                             true, /* host target */
                             hostName, // agent host name,
                             timezone, metadataVersion);
    else

    {
      // With a unique id, the repository version is compared with 11.1.0.1.0 first. A result of 1
      // stops the collection for this target with the logged error.
      if (GCInit.compareGCVersion("11.1.0.1.0", connection) == 1)
      {
        String errMesg = "UNIQUE_ID not supported for GC version less then 11.1.0.1.0" + "Failed collection for "
                         + ocmTargetName + " (" + ocmTargetType + ")";
        s_log.error("GC OCM Harvester: " + errMesg);
        throw new HarvesterException(errMesg);

      }

      // Same arguments as above plus the unique id string.
      ocmTarget = new Target(ocmTargetName, ocmTargetType, false, displayName, false, hostName, targetHome, null,
                             true, /* host target */
                             hostName, // agent host name,
                             timezone, metadataVersion, uniqueIdstring);
    }
    return ocmTarget;
  }

  /**
   * Returns the EM target home name
   *
   * @return home name
   * @throws HarvesterException
   */
  private String getHomeName() throws HarvesterException
  {
    String homeName = null;

    // Finds the container name of the home whose location equals m_emHomePath in the current
    // host_configuration snapshot of the host named by m_emTargetName.
    final String query = "SELECT c.container_name"
                         + " FROM mgmt_ecm_snapshot s, mgmt_inv_container c"
                         + " WHERE s.target_name = :tn"
                         + " AND s.target_type = 'host'"
                         + " AND s.snapshot_type = 'host_configuration'"
                         + " AND s.is_current = 'Y'"
                         + " AND c.snapshot_guid = s.snapshot_guid"
                         + " AND c.container_location = :hp";

    // One parameter row whose values bind :tn and :hp in order; the types array gives each bound
    // value's SQL type.
    ArrayList queryParams = new ArrayList(1);
    Object[] p1 = new Object[]
    { m_emTargetName, m_emHomePath };
    queryParams.add(p1);

    ArrayList queryResults = null;
    int[] queryParamTypes = new int[]
    { Types.CHAR, Types.CHAR };

    int[] queryOutParamTypes = { Types.CHAR };
    // Size limit for the single returned column; every lookup here passes one limit per output
    // column.
    int[] queryMaxLobSizes = new int[]
    { 64 }; // HOME_NAME VARCHAR2(64 BYTE) ;

    try
    {
      queryResults = TrackUtilities.executePreparedStatement((OracleConnection) m_connection, query, queryParamTypes,
                                                             queryParams, queryOutParamTypes, queryMaxLobSizes, false);
    }
    catch (Throwable ex)
    {
      String errMesg = "Getting home name failed: " + ex.getMessage();
      s_log.error("GC OCM Harvester: " + errMesg);
      throw new HarvesterException(errMesg, ex);
    }

    // Only the first row is read. A null result list leaves the name null, which the constructor
    // then reports as an unresolved OCM name.
    if (null != queryResults)
    {
      Object rowData[] = (Object[]) queryResults.get(0);
      homeName = (String) rowData[0];
    }

    return homeName;
  }

  /**
   * Returns the EM target db name
   *
   * @return db name
   * @throws HarvesterException
   */
  private String getDBTargetName() throws HarvesterException
  {
    String dbName = null;

    // check to see if the db target is part of a rac and return the rac if it does.
    String racTarget = getRacTargetForDbTarget();

    // A database that belongs to a RAC is named from the RAC name plus its instance name; a
    // standalone database uses its upper-cased DBName.
    if (racTarget != null)
    {
      // Reads the InstanceName property of the oracle_database target for the RAC case.
      dbName = getDbName("InstanceName");

      String racName = getRacTargetName(racTarget);

      // Example: RAC name "orcl.dom_def_ll_cluster_name" and instance "orcl1" give
      // "orcl.dom_def_ll_cluster_name_orcl1". If the RAC name is null or empty, the bare instance
      // name is returned.
      if (racName != null && !racName.equals("") && dbName != null)
        dbName = racName + "_" + dbName;

    }
    else
    {
      // Example: DBName "orcl" becomes "ORCL"; a null DBName stays null.
      dbName = getDbName("DBName");

      if (dbName != null)
        dbName = dbName.toUpperCase();
    }

    return dbName;
  }

  /**
   * Returns database name based on db property name that can be either DBName or InstanceName
   *
   * @param propertyName
   * @return database name
   * @throws HarvesterException
   */
  private String getDbName(final String propertyName) throws HarvesterException
  {
    String dbName = null;

    // Binds the EM target name and the property name. Only INSTANCE properties are read, and only
    // the first value is used.
    final String query = "SELECT p.property_value FROM"
                         + " mgmt_target_properties p,"
                         + " mgmt_targets t"
                         + " WHERE t.target_name = :tn"
                         + " AND t.target_type = 'oracle_database'"
                         + " AND t.target_guid = p.target_guid"
                         + " AND p.property_name = :pn"
                         + " AND p.property_type = 'INSTANCE'"; // to filter out the aggregate only properties

    ArrayList queryParams = new ArrayList(1);
    Object[] p1 = new Object[]
    { m_emTargetName, propertyName };
    queryParams.add(p1);

    ArrayList queryResults = null;
    int[] queryParamTypes = new int[]
    { Types.CHAR, Types.CHAR };

    int[] queryOutParamTypes = { Types.CHAR };
    int[] queryMaxLobSizes = new int[]
    { 1024 }; // Property name is VARCHAR2(1024 BYTE) ;

    try
    {
      queryResults = TrackUtilities.executePreparedStatement((OracleConnection) m_connection, query, queryParamTypes,
                                                             queryParams, queryOutParamTypes, queryMaxLobSizes, false);
    }
    catch (Throwable ex)
    {
      String errMesg = "Getting db name failed: " + ex.getMessage();
      s_log.error("GC OCM Harvester: " + errMesg);
      throw new HarvesterException(errMesg, ex);
    }

    // No result list leaves the name null, and both callers in getDBTargetName handle null.
    if (null != queryResults)
    {
      Object rowData[] = (Object[]) queryResults.get(0);
      dbName = (String) rowData[0];
    }

    return dbName;
  }

  /**
   * Check if the db target is part of a rac and if it does it returns the name of the rac target.
   *
   * @return name of the rac
   */

  private String getRacTargetForDbTarget() throws HarvesterException
  {
    String racTarget = null;

    // Follows flat membership associations from the database target to any rac_database target
    // that contains it; only the first RAC found is returned.
    final String query = "select rac.target_name  "
                         + "from mgmt_flat_target_assoc a, mgmt_targets db, mgmt_targets rac "
                         + "where db.target_name = :tn "
                         + "and db.target_type = 'oracle_database' "
                         + "and a.assoc_target_guid  = db.target_guid "
                         + "and a.is_membership      = 1 "
                         + "and a.source_target_guid =  rac.target_guid "
                         + "and rac.target_type = 'rac_database'";

    ArrayList queryParams = new ArrayList(1);
    Object[] p1 = new Object[]
    { m_emTargetName };
    queryParams.add(p1);

    ArrayList queryResults = null;
    int[] queryParamTypes = new int[]
    { Types.CHAR };

    int[] queryOutParamTypes = { Types.CHAR };
    int[] queryMaxLobSizes = new int[]
    { 1024 }; // Property name is VARCHAR2(1024 BYTE) ;

    try
    {
      queryResults = TrackUtilities.executePreparedStatement((OracleConnection) m_connection, query, queryParamTypes,
                                                             queryParams, queryOutParamTypes, queryMaxLobSizes, false);
    }
    catch (Throwable ex)
    {
      String errMesg = "Getting rac name for db failed: " + ex.getMessage();
      s_log.error("GC OCM Harvester: " + errMesg);
      throw new HarvesterException(errMesg, ex);
    }

    // A null result means the database is treated as standalone by getDBTargetName.
    if (null != queryResults)
    {
      Object rowData[] = (Object[]) queryResults.get(0);
      racTarget = (String) rowData[0];
    }

    return racTarget;
  }

  /**
   * Gets a rac target name.
   *
   * @return name of the rac
   */

  private String getRacTargetName(final String racTarget) throws HarvesterException
  {
    String racName = null;

    // get rac db property
    String[] racProperties = getRacDbPropertyValues(racTarget);

    if (null != racProperties)
    {
      // Index 0 is DBName; without it no RAC name can be built, so null is returned.
      String dbName = racProperties[0];

      if (dbName == null)
      {
        return null;
      }

      // if database version is <10 => DBName should be uppercase
      String version = racProperties[4];
      // Versions below 10.0.0.0.0 upper-case the name. For example, DBVersion "9.2.0.1.0" turns
      // "orcl" into "ORCL"; an empty or missing version leaves the case unchanged.
      if (dbName != null && version != null && version.length() > 0)
        if (Utils.compareVersions(version, "10.0.0.0.0", 0) < 0)
          dbName = dbName.toUpperCase();

      // A non-empty DBDomain is appended with a dot, for example "orcl" and "dom" give "orcl.dom".
      if (null != racProperties[1]
          && !"".equals(racProperties[1]))
        dbName += "." + racProperties[1];

      // Counts as Data Guard only if DataGuardStatus has non-blank text other than "Primary";
      // null, blank or "Primary" means it does not.
      boolean isDataguard = (null != racProperties[2]
                             && !"".equals(racProperties[2]) && !"".equals(racProperties[2].trim()))
                                                                                                                                                                    && !"Primary".equals(racProperties[2]);

      // Data Guard targets end with their ClusterName; all others end with the fixed
      // "def_ll_cluster_name". For example, "orcl.dom" with status "Physical Standby" and cluster
      // "cl1" gives "orcl.dom_cl1".
      racName = (isDataguard) ? (dbName + "_" + racProperties[3])
        : (dbName + "_" + "def_ll_cluster_name");
    }

    return racName;
  }

  /**
   * Returns an array of EM RAC database properties required for making up the OCM name <b>Note</b>: the order of properties here is
   * DBName : 0 DBDomain : 1 DataGuardStatus : 2 ClusterName : 3 DBVersion: 4
   *
   * @param targetName
   * @return array of properties
   * @throws HarvesterException
   */
  private String[] getRacDbPropertyValues(final String targetName) throws HarvesterException
  {
    String[] propertyValues = null;

    // Fetches up to five name/value pairs in any order; the loop below maps them to fixed
    // positions.
    final String query = "SELECT p.property_name, p.property_value"
                         + " FROM mgmt_target_properties p, mgmt_targets t"
                         + " WHERE t.target_name = :tn"
                         + " AND t.target_type = 'rac_database'"
                         + " AND t.target_guid = p.target_guid"
                         + " AND p.property_name IN ('DBName', 'DBDomain', 'DataGuardStatus', 'ClusterName', 'DBVersion')"
                         + " AND p.property_type = 'INSTANCE'";

    ArrayList queryParams = new ArrayList(1);
    Object[] p1 = new Object[]
    { targetName };
    queryParams.add(p1);

    ArrayList queryResults = null;
    int[] queryParamTypes = new int[]
    { Types.CHAR };

    int[] queryOutParamTypes = { Types.CHAR, Types.CHAR };
    int[] queryMaxLobSizes = new int[]
    { 64, 1024 }; /*
                      * Property name is VARCHAR2(64 BYTE) ; property value is VARCHAR2(1024 BYTE)
                      */

    try
    {
      queryResults = TrackUtilities.executePreparedStatement((OracleConnection) m_connection, query, queryParamTypes,
                                                             queryParams, queryOutParamTypes, queryMaxLobSizes, false);
    }
    catch (Throwable ex)
    {
      String errMesg = "Getting rac db properties failed: " + ex.getMessage();
      s_log.error("GC OCM Harvester: " + errMesg);
      throw new HarvesterException(errMesg, ex);
    }

    if (null != queryResults)
    {
      // The array exists whenever a result list comes back. Properties missing from the rows stay
      // null, so callers must null-check each slot.
      propertyValues = new String[5];
      Arrays.fill(propertyValues, null);

      // Each row is matched by property name. If a name repeats, the later row overwrites the
      // earlier one, and unknown names are ignored.
      for (int i = 0; i < queryResults.size(); i++)
      {
        Object rowData[] = (Object[]) queryResults.get(i);

        final String propertyName = (String) rowData[0];
        final String propertyValue = (String) rowData[1];

        if ("DBName".equals(propertyName))
          propertyValues[0] = propertyValue;
        else if ("DBDomain".equals(propertyName))
          propertyValues[1] = propertyValue;
        else if ("DataGuardStatus".equals(propertyName))
          propertyValues[2] = propertyValue;
        else if ("ClusterName".equals(propertyName))
          propertyValues[3] = propertyValue;
        else if ("DBVersion".equals(propertyName))
          propertyValues[4] = propertyValue;
      }
    }

    return propertyValues;
  }

  /**
   * Returns IAS target name. When IAS1.0.2 iASR1_<emhomepath> otherwise iAS name.
   *
   * @return IAS target name
   * @throws HarvesterException
   */
  private String getIasName() throws HarvesterException
  {
    String version = null;

    // Reads the iAS target's Version instance property to decide between the two naming schemes.
    final String query = "SELECT p.property_value FROM"
                         + " mgmt_target_properties p, mgmt_targets t"
                         + " WHERE t.target_name = :tn"
                         + " AND t.target_type = 'oracle_ias'"
                         + " AND t.target_guid = p.target_guid"
                         + " AND p.property_name = 'Version'"
                         + " AND p.property_type = 'INSTANCE'";

    ArrayList queryParams = new ArrayList(1);
    Object[] p1 = new Object[]
    { m_emTargetName };
    queryParams.add(p1);

    ArrayList queryResults = null;
    int[] queryParamTypes = new int[]
    { Types.CHAR };

    int[] queryOutParamTypes = { Types.CHAR };
    int[] queryMaxLobSizes = new int[]
    { 1024 }; // VARCHAR2(1024 BYTE)

    try
    {
      queryResults = TrackUtilities.executePreparedStatement((OracleConnection) m_connection, query, queryParamTypes,
                                                             queryParams, queryOutParamTypes, queryMaxLobSizes, false);
    }
    catch (Throwable ex)
    {
      String errMesg = "Getting ias name failed: " + ex.getMessage();
      s_log.error("GC OCM Harvester: " + errMesg);
      throw new HarvesterException(errMesg, ex);
    }

    // Example: version "1.0.2.2.0" with home "/u01/ias" gives "iASR1_/u01/ias". A null, empty or
    // other version returns the EM target name.
    if (null != queryResults)
    {
      Object rowData[] = (Object[]) queryResults.get(0);
      version = (String) rowData[0];
    }

    // determine and return IAS name
    return (null == version || "".equals(version) || !version.startsWith("1.0.2.")) ? m_emTargetName : ("iASR1_" + m_emHomePath);
  }

  /**
   * Returns the given instance property of an OracleVM Server Pool.
   *
   * @return property value
   * @throws HarvesterException
   */
  private String getOVSPHostName(final String propertyName) throws HarvesterException
  {
    String hostName = null;

    // Reads any named INSTANCE property of the server pool with this EM name. It serves both the
    // host name lookup and the vsp_uuid unique id, which may therefore be null when no result
    // comes back.
    final String query = "SELECT p.property_value FROM"
                         + " mgmt_target_properties p,"
                         + " mgmt_targets t"
                         + " WHERE t.target_name = :tn"
                         + " AND t.target_type = 'oracle_vm_server_pool'"
                         + " AND t.target_guid = p.target_guid"
                         + " AND p.property_name = :pn"
                         + " AND p.property_type = 'INSTANCE'"; // to filter out the aggregate only properties

    ArrayList queryParams = new ArrayList(1);
    Object[] p1 = new Object[]
    { m_emTargetName, propertyName };
    queryParams.add(p1);

    ArrayList queryResults = null;
    int[] queryParamTypes = new int[]
    { Types.CHAR, Types.CHAR };

    int[] queryOutParamTypes = { Types.CHAR };
    int[] queryMaxLobSizes = new int[]
    { 1024 }; // Property name is VARCHAR2(1024 BYTE) ;

    try
    {
      queryResults = TrackUtilities.executePreparedStatement((OracleConnection) m_connection, query, queryParamTypes,
                                                             queryParams, queryOutParamTypes, queryMaxLobSizes, false);
    }
    catch (Throwable ex)
    {
      String errMesg = "Getting host name failed for Oracle Virtual Server Pool: " + ex.getMessage();
      s_log.error("GC OCM Harvester: " + errMesg);
      throw new HarvesterException(errMesg, ex);
    }

    if (null != queryResults)
    {
      Object rowData[] = (Object[]) queryResults.get(0);
      hostName = (String) rowData[0];
    }

    return hostName;
  }

  /**
   * Returns host name for OracleVM Guest Virtual Machine
   *
   * @return host name
   * @throws HarvesterException
   */
  private String getGuestVMHostName(final String propertyName) throws HarvesterException
  {
    String hostName = null;

    // Locates the guest's server pool through mgmt_virt_vm_master by domain name and by the part
    // of the home path before the first underscore, then reads the pool's property.
    final String query = "SELECT p.property_value FROM"
                         + " mgmt_target_properties p,"
                         + " mgmt_targets t"
                         + " WHERE t.target_guid = (select SERVER_POOL_GUID from "
                         + " mgmt_virt_vm_master where VM_DOMAIN_NAME = :tn and "
                         + " VM_OVM_ID = regexp_substr(:vcid , '[^_]+') )"

                         + " AND t.target_type = 'oracle_vm_server_pool'"
                         + " AND t.target_guid = p.target_guid"
                         + " AND p.property_name = :pn"
                         + " AND p.property_type = 'INSTANCE'"; // to filter out the aggregate only properties

    ArrayList queryParams = new ArrayList(1);
    // Bind order matches :tn, :vcid and :pn in the query text.
    Object[] p1 = new Object[]
    { m_emTargetName, m_emHomePath, propertyName };
    queryParams.add(p1);

    ArrayList queryResults = null;
    int[] queryParamTypes = new int[]
    { Types.CHAR, Types.CHAR, Types.CHAR };

    int[] queryOutParamTypes = { Types.CHAR };
    int[] queryMaxLobSizes = new int[]
    { 1024 }; // Property name is VARCHAR2(1024 BYTE) ;

    try
    {
      queryResults = TrackUtilities.executePreparedStatement((OracleConnection) m_connection, query, queryParamTypes,
                                                             queryParams, queryOutParamTypes, queryMaxLobSizes, false);
    }
    catch (Throwable ex)
    {
      String errMesg = "Getting host name failed for Oracle VM Guest Virtual Machine: " + ex.getMessage();
      s_log.error("GC OCM Harvester: " + errMesg);
      throw new HarvesterException(errMesg, ex);
    }

    if (null != queryResults)
    {
      Object rowData[] = (Object[]) queryResults.get(0);
      hostName = (String) rowData[0];
    }

    return hostName;
  }

  /**
   * Returns host name for OracleVM Server.
   *
   * @return host name
   * @throws HarvesterException
   */
  private String getVSHostName(final String propertyName) throws HarvesterException
  {
    String hostName = null;

    // Reads a named INSTANCE property of the oracle_vm_server with this EM name; also used for
    // oracle_vm_server_host targets.
    final String query = "SELECT p.property_value FROM"
    + " mgmt_target_properties p,"
    + " mgmt_targets t"
    + " WHERE t.target_name = :tn"
    + " AND t.target_type = 'oracle_vm_server'"
    + " AND t.target_guid = p.target_guid"
    + " AND p.property_name = :pn"
    + " AND p.property_type = 'INSTANCE'"; // to filter out the aggregate only properties
    ArrayList queryParams = new ArrayList(1);
    Object[] p1 = new Object[]
    { m_emTargetName, propertyName };
    queryParams.add(p1);

    ArrayList queryResults = null;
    int[] queryParamTypes = new int[]
    { Types.CHAR, Types.CHAR };

    int[] queryOutParamTypes = { Types.CHAR };
    int[] queryMaxLobSizes = new int[]
    { 1024 }; // Property name is VARCHAR2(1024 BYTE) ;

    try
    {
      queryResults = TrackUtilities.executePreparedStatement((OracleConnection) m_connection, query, queryParamTypes,
                                                             queryParams, queryOutParamTypes, queryMaxLobSizes, false);
    }
    catch (Throwable ex)
    {
      String errMesg = "Getting host name failed for Oracle Virtual Server : " + ex.getMessage();
      s_log.error("GC OCM Harvester: " + errMesg);
      throw new HarvesterException(errMesg, ex);
    }

    if (null != queryResults)
    {
      Object rowData[] = (Object[]) queryResults.get(0);
      hostName = (String) rowData[0];

    }

    return hostName;
  }

  /**
   * Generate MD5 GUID for uniqueIdstring
   * @param hashString
   * @return upper-case MD5 GUID
   */
  private String generateMD5Hash(final String hashString) throws HarvesterException
  {
    MessageDigest messageDigest;
    try
    {
      // MD5 is a standard JDK algorithm; the catch only covers a runtime that lacks it.
      messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.update(hashString.getBytes());
      byte[] digest = messageDigest.digest();
      // The digest bytes are turned into text by StringUtil and then upper-cased, giving the
      // unique id that the Target receives.
      String guid = StringUtil.byteArrayToAsciiString(digest);
      return guid.toUpperCase();
    } catch (NoSuchAlgorithmException e)
    {
        throw new HarvesterException("Unable to get MD5 GUID for the string: \n" + hashString +" "+e.getMessage());
    }
  }

  /**
   * Generate the unique string to use for UniqueId for Ovm target
   * @return target name, target type and load timestamp joined by ':'
   */
  private String getOVSUniqueIDString() throws HarvesterException
  {
    String longTimeStamp = null;

    // Reads the server's load_timestamp rounded to whole seconds through the to_char/to_timestamp
    // round trip, returned as text.
    final String query = "SELECT to_timestamp(to_char(load_timestamp,'DD/MM/YYYY HH24:MI:SS'), 'DD/MM/YYYY HH24:MI:SS') as load_timestamp" +
                         " FROM mgmt_targets"+
                         " WHERE target_name = :tn "+
                         " AND target_type = 'oracle_vm_server' " ;

    ArrayList queryParams = new ArrayList(1);
    Object[] p1 = new Object[]
    { m_emTargetName };
    queryParams.add(p1);

    ArrayList queryResults = null;
    int[] queryParamTypes = new int[]
    { Types.CHAR, Types.CHAR };

    int[] queryOutParamTypes = { Types.CHAR };
    int[] queryMaxLobSizes = new int[]
    { 1024 }; // Property name is VARCHAR2(1024 BYTE) ;

    try
    {
      queryResults = TrackUtilities.executePreparedStatement((OracleConnection) m_connection, query, queryParamTypes,
                                                             queryParams, queryOutParamTypes, queryMaxLobSizes, false);
    }
    catch (Throwable ex)
    {
      String errMesg = "Getting uniqueString failed for Oracle Virtual Server : " + ex.getMessage();
      s_log.error("GC OCM Harvester: " + errMesg);
      throw new HarvesterException(errMesg, ex);
    }

    if (null != queryResults)
    {
      Object rowData[] = (Object[]) queryResults.get(0);
      longTimeStamp = (String) rowData[0];
    }

    // Joins name, type and timestamp with ':'. If no result list comes back, the timestamp part is
    // the text "null", so the hash then depends only on name and type.
    return m_emTargetName+":"+m_harvesterTargetType+":"+longTimeStamp;
  }


} // end class GcCollectionInfo
