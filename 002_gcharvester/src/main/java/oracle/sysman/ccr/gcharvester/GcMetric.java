package oracle.sysman.ccr.gcharvester;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.eml.ecm.track.TrackUtilities;

/**
 * One OCM metric of a target, collected from the EM repository: the metric's query is run with
 * the target's values bound in the order its parameter layout gives, and each row it returns
 * becomes a ValueRow of getOcmColumnCount() text columns.
 */
class GcMetric
{
    /** the metric's meta-data: query, parameter layout and column count */
    private HarvesterOCMMetricMD m_metricMD = null;

    /** repository target name (:tn) */
    private String m_emTargetName = null;

    /** repository target type (:tt) */
    private String m_gcTargetType = null;

    /** repository snapshot type (:st) */
    private String m_harvesterSnapshotType = null;

    /** the Oracle home of an oracle_home (:hp), or "<ovm id>_APPEND_<uuid>" of a guest (:vcid) */
    private String m_homePath = null;

    /**
     * The OCM snapshot type is the collection the metric belongs to; the query does not use it.
     */
    GcMetric(HarvesterOCMMetricMD metricMD, String emTargetName, String gcTargetType,
             String harvesterSnapshotType, String ocmSnapshotType, String homePath)
    {
        m_metricMD = metricMD;
        m_emTargetName = emTargetName;
        m_gcTargetType = gcTargetType;
        m_harvesterSnapshotType = harvesterSnapshotType;
        m_homePath = homePath;
    }

    /**
     * Runs the metric's query. The :tt/:hp slot takes the home path for an oracle_home and the
     * target type otherwise; an oracle_home's rows are in its host's host_configuration snapshot,
     * so that is its :st. A guest that is halted (HarvesterSql.HALTED_GVM_QUERY finds it on no
     * server) has no server snapshot: its row is read by HarvesterSql.GET_HALTED_GVM_DATA instead.
     *
     * @return the rows; getValueRows() is null when there are none
     * @throws HarvesterException if the metric has no query or the query fails
     */
    MetricResult collect(Connection conn) throws HarvesterException
    {
        boolean isHome = "oracle_home".equals(m_gcTargetType);
        String ttHp = isHome ? m_homePath : m_gcTargetType;
        String query = m_metricMD.getEmToOcmQuery();
        Object[] binds = null;

        // The Oneoffs query holds a placeholder for the patches' UPI column: that column where the
        // repository's ECM$HIST_INV_PATCHES has one, else NULL
        int upi = (query == null) ? -1 : query.indexOf(HarvesterMetadata.UPI_COLUMN_NAME_OR_NULL);
        if (upi >= 0)
        {
            query = query.substring(0, upi) + (hasUpiColumn(conn) ? "t1.upi" : "NULL")
                + query.substring(upi + HarvesterMetadata.UPI_COLUMN_NAME_OR_NULL.length());
        }

        switch (m_metricMD.getEmToOcmQueryParamLayout())
        {
            case HarvesterOCMMetricMD.ParameterLayout.TN_ST_TTHP:
                binds = new Object[] {m_emTargetName,
                    isHome ? "host_configuration" : m_harvesterSnapshotType, ttHp};
                break;

            case HarvesterOCMMetricMD.ParameterLayout.TN_TTHP:
                binds = new Object[] {m_emTargetName, ttHp};
                break;

            case HarvesterOCMMetricMD.ParameterLayout.TNTT_TNTT_TNTT:
                binds = new Object[] {m_emTargetName, m_gcTargetType, m_emTargetName,
                    m_gcTargetType, m_emTargetName, m_gcTargetType};
                break;

            case HarvesterOCMMetricMD.ParameterLayout.GVM_TN:
                binds = new Object[] {m_emTargetName};
                break;

            // TN_TTHP_TTHP of a guest (:tn, :vcid three times) and TNTT_TNTT share the value 6
            case HarvesterOCMMetricMD.ParameterLayout.TN_TTHP_TTHP:
                if ("oracle_vm_guest".equals(m_gcTargetType))
                {
                    if (null != run(conn, HarvesterSql.HALTED_GVM_QUERY,
                                    new Object[] {m_homePath, m_homePath}, 1))
                    {
                        query = HarvesterSql.GET_HALTED_GVM_DATA;
                        binds = new Object[] {m_homePath, m_homePath};
                    }
                    else
                    {
                        binds = new Object[] {m_emTargetName, m_homePath, m_homePath, m_homePath};
                    }
                }
                else
                {
                    binds = new Object[] {m_emTargetName, m_gcTargetType, m_emTargetName,
                        m_gcTargetType};
                }
                break;

            default:
                throw new HarvesterException("Metric " + m_metricMD.getName()
                    + " has no query (parameter layout "
                    + m_metricMD.getEmToOcmQueryParamLayout() + ")");
        }

        int columnCount = m_metricMD.getOcmColumnCount();
        ArrayList rows = run(conn, query, binds, columnCount);
        MetricResult result = new MetricResult();

        if (rows != null)
        {
            Vector valueRows = new Vector(rows.size());
            for (int i = 0; i < rows.size(); i++)
            {
                String[] values = new String[columnCount];
                System.arraycopy((Object[]) rows.get(i), 0, values, 0, columnCount);
                valueRows.add(new ValueRow(values));
            }
            result.setValueRows(valueRows);
        }

        return result;
    }

    /**
     * Tells whether the repository's ECM$HIST_INV_PATCHES has a UPI column.
     */
    private boolean hasUpiColumn(Connection conn) throws HarvesterException
    {
        try
        {
            ResultSet rs = conn.getMetaData().getColumns(null, null, "ECM$HIST_INV_PATCHES", "UPI");
            try
            {
                return rs.next();
            }
            finally
            {
                rs.close();
            }
        }
        catch (SQLException e)
        {
            throw new HarvesterException("Query of metric " + m_metricMD.getName()
                + " failed for target " + m_emTargetName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Runs a query with text binds, giving columnCount text columns per row, or null for no rows.
     */
    private ArrayList run(Connection conn, String query, Object[] binds, int columnCount)
        throws HarvesterException
    {
        int[] bindTypes = new int[binds.length];
        Arrays.fill(bindTypes, Types.CHAR);
        int[] resultTypes = new int[columnCount];
        Arrays.fill(resultTypes, Types.CHAR);
        int[] resultSizes = new int[columnCount];
        Arrays.fill(resultSizes, 4000);
        ArrayList bindRows = new ArrayList(1);
        bindRows.add(binds);

        try
        {
            return TrackUtilities.executePreparedStatement((OracleConnection) conn, query,
                bindTypes, bindRows, resultTypes, resultSizes, false);
        }
        catch (Exception e)
        {
            throw new HarvesterException("Query of metric " + m_metricMD.getName()
                + " failed for target " + m_emTargetName + ": " + e.getMessage(), e);
        }
    }
}
