/*
 * Constants for building an XML upload document: an UPLOAD start element from one of two header
 * formats, ROWSET elements holding ROW elements with one child element per column, and closing
 * tags. Each MessageFormat field is filled by passing its positional arguments to format.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.text.MessageFormat;

/*+
 * CCR OMS Upload interface definitions
 * Following values define the tags used by collection manager
 * to construct the upload file for upload to OMS.
 */
public interface UploadTags
{
    // Collection attributes
    public static final String UPLOAD_ATTR_IS_PROXY = "PROXY";
    public static final String UPLOAD_ATTR_PROXY_HOST = "PHOST";
    public static final String UPLOAD_ATTR_PROXY_HOME = "PHOME";
    public static final String UPLOAD_ATTR_PROXY_CFGHOME = "PCFGHOME";

    /**
     * Takes nine arguments, {0} to {8}; {2} is used for both MERGE_TIMESTAMP and
     * COLLECTION_TIMESTAMP, so they always match. {8} follows the closing quote with no space, so
     * extra attributes placed there must begin with a space, as IS_GC_TRUE, MULTIPLEXED_TRUE_ATTR
     * and PROXY_OPTIONAL_ATTRIBUTES do.
     */
    public static final MessageFormat AGENT_UPLOAD_FORMAT = new MessageFormat("<UPLOAD OMS_PROTOCOL_VERSION=\"{0}\" UPLOAD_TYPE=\"uploadonfetch\" EMD_URL=\"{1}\" MERGE_TIMESTAMP=\"{2}\" CONFIG=\"TRUE\" TARGET_GUID=\"{3}\" COLLECTION_TIMESTAMP=\"{2}\" COLLECTION_NAME=\"{4}\" PRELOAD_PROC=\"ECM_LL.LL_PRELOAD_CALLBACK\" POSTLOAD_PROC=\"ECM_LL.LL_POSTLOAD_CALLBACK\" COLLECTOR_DIFF=\"{5}\" ON_TARGET=\"{6}\" OCM_CROSS_HOST=\"{7}\"{8}>\n");
    /**
     * Unlike the agent header, this adds VERSION at {5}, so the later indices shift by one, and it
     * has no OCM_CROSS_HOST; a space already comes before {8}.
     */
    public static final MessageFormat OCHECK_UPLOAD_FORMAT = new MessageFormat("<UPLOAD OMS_PROTOCOL_VERSION=\"{0}\" UPLOAD_TYPE=\"uploadonfetch\" EMD_URL=\"{1}\" MERGE_TIMESTAMP=\"{2}\" TARGET_GUID=\"{3}\" COLLECTION_TIMESTAMP=\"{2}\" COLLECTION_NAME=\"{4}\" VERSION=\"{5}\" PRELOAD_PROC=\"ECM_LL.OCHECK_PRELOAD_CALLBACK\" POSTLOAD_PROC=\"ECM_LL.OCHECK_POSTLOAD_CALLBACK\" COLLECTOR_DIFF=\"{6}\" ON_TARGET=\"{7}\" {8}>\n");

    /**
     * The leading space lets this go straight into an attribute slot such as {8} above.
     */
    public static final String IS_GC_TRUE = " IS_GC=\"TRUE\"";
    public static final String MULTIPLEXED_TRUE_ATTR = " MULTIPLEXED=\"TRUE\"";

    public static final MessageFormat PROXY_OPTIONAL_ATTRIBUTES = new MessageFormat(" PROXY=\"{0}\" PHOST=\"{1}\" PHOME=\"{2}\"");
    /**
     * Slots {2}, {3} and {4} are joined with nothing between them inside a single ROW, so each
     * fragment must bring its own indentation and newline.
     */
    public static final MessageFormat LIVELINK_MAPPING_FORMAT = new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" SINGLE_ROW=\"TRUE\" TABLE=\"{1}\">\n  <ROW>\n{2}{3}{4}  </ROW>\n</ROWSET>\n");
    /**
     * {0} fills both TARGET_GUID and TARGET_NAME; {7} comes right after the TIMEZONE_REGION close
     * tag, before the final newline.
     */
    public static final MessageFormat LIVELINK_TARGET_ROW_FORMAT = new MessageFormat("      <TARGET_GUID>{0}</TARGET_GUID>\n      <TARGET_NAME>{0}</TARGET_NAME>\n      <ORG_ID>{1}</ORG_ID>\n      <HOST_NAME>{2}</HOST_NAME>\n      <AGENT_TARGET_NAME>{3}</AGENT_TARGET_NAME>\n      <TARGET_TYPE>{4}</TARGET_TYPE>\n      <ORACLE_HOME>{5}</ORACLE_HOME>\n      <TIMEZONE_REGION>{6}</TIMEZONE_REGION>{7}\n");
    /**
     * Six-space indent and trailing newline match the fragment slots of LIVELINK_MAPPING_FORMAT.
     */
    public static final MessageFormat LIVELINK_ORACLE_CFGHOME_FORMAT = new MessageFormat("      <ORACLE_CONFIG_HOME>{0}</ORACLE_CONFIG_HOME>\n");
    public static final MessageFormat LIVELINK_FULL_PATH_FORMAT = new MessageFormat("      <FULL_PATH>{0}</FULL_PATH>\n");
    public static final MessageFormat LIVELINK_UNIQUE_ID_FORMAT = new MessageFormat("      <UNIQUE_ID>{0}</UNIQUE_ID>\n");

    public static final String LIVELINK_SNAPSHOT_ANNOTATION_ROWSET_HDR = "<ROWSET TABLE=\"MGMT_ECM_SNAPSHOT_ANNOTATION\">\n";

    public static final MessageFormat OCHECK_BEGIN_ROWSET_FORMAT = new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" TABLE=\"{1}\" META_VER=\"{2}\" INCREMENTAL=\"{3}\">\n");
    /**
     * Same as OCHECK_BEGIN_ROWSET_FORMAT plus CONFIG="TRUE"; both take arguments {0} to {3}.
     */
    public static final MessageFormat BEGIN_ROWSET_FORMAT = new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" TABLE=\"{1}\" META_VER=\"{2}\" INCREMENTAL=\"{3}\" CONFIG=\"TRUE\">\n");
    /**
     * Adds three arguments, {4} to {6}, for the package, type and model names.
     */
    public static final MessageFormat CMDB_BEGIN_ROWSET_FORMAT = new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" TABLE=\"{1}\" META_VER=\"{2}\" INCREMENTAL=\"{3}\" PACKAGE_NAME=\"{4}\" TYPE_NAME=\"{5}\" MODEL_TYPE=\"{6}\" CONFIG=\"TRUE\">\n");
    public static final MessageFormat LONG_TEXT_ROWSET_HDR = new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" TABLE=\"MGMT_LONG_TEXT\">\n");
    public static final String BEGIN_ROW = "  <ROW>\n";
    /**
     * {0} is the column tag name and appears in both the open and close tag; {1} is written as
     * given, with no escaping.
     */
    public static final MessageFormat ROW_FORMAT = new MessageFormat("    <{0}>{1}</{0}>\n");
    /**
     * Wraps the value in CDATA, so markup characters in it are not parsed.
     */
    public static final MessageFormat ROW_CDATA_FORMAT = new MessageFormat("    <{0}><![CDATA[{1}]]></{0}>\n");
    /**
     * Writes an empty self-closing element for a column with no value.
     */
    public static final MessageFormat ROW_NOVALUE_FORMAT = new MessageFormat("    <{0}/>\n");
    public static final String END_ROW = "  </ROW>\n";
    public static final String END_ROWSET = "</ROWSET>\n";
    public static final String END_UPLOAD = "</UPLOAD>\n";
    /**
     * Fields of an interface are public static final even without the modifiers, so these are as
     * visible as the public ones above.
     */
    final static String CMDB_IVID_PROPERTY = "IVID";
    final static String CMDB_PARENTIVID_PROPERTY = "cmdbParentIVID";
    final static String CMDB_PARENT_PROPERTY = "cmdbParentPropertyName";
    final static String CMDB_PARENT_PACKAGE_NAME = "cmdbParentPackageName";
    final static String CMDB_PARENT_TYPE_NAME = "cmdbParentTypeName";
    final static String CMDB_POSITION_PROPERTY = "cmdbPosition";
    final static String CMDB_TABLE_NAME = "CMDB";

    public static final String OCHECK_COLLECTIONTS = "COLLECTION_TIME";
    public static final String OCHECK_TARGETGUID = "TARGET_GUID";
}
