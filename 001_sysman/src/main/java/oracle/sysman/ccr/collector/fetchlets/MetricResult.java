package oracle.sysman.ccr.collector.fetchlets;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class is the result of one query of a metric: its rows, each a
 * ValueRow. It is saved along with its CollectionResult, so it is
 * Serializable.
 */
public class MetricResult implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * This variable contains the rows, or null when the query gave none
    */
   private Vector m_valueRows = null;

   /**
    * This method returns the rows.
    *
    * @return Vector The ValueRows, or null when there are none
    */
   public Vector getValueRows()
   {
      return m_valueRows;
   }

   /**
    * This method sets the rows.
    *
    * @param valueRows The ValueRows, or null for none
    */
   public void setValueRows(Vector valueRows)
   {
      m_valueRows = valueRows;
   }
}
