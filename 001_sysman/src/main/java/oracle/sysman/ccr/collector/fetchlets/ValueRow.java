package oracle.sysman.ccr.collector.fetchlets;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

/**
 * This class is one row of a metric's result: the values of its columns, in
 * the order of the metric's table descriptor. A column has no value (null)
 * when the query gave none or the row is shorter than the descriptor.
 */
public class ValueRow implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * This variable contains the values, as Strings
    */
   private Vector m_values = null;

   /**
    * This constructor creates a row.
    *
    * @param astrValues The values of the columns, in order
    */
   public ValueRow(String[] astrValues)
   {
      m_values = new Vector(Arrays.asList(astrValues));
   }

   /**
    * This method returns the value of a column.
    *
    * @param iIndex The column, from 0
    *
    * @return String The value, or null when it has none
    */
   public String getValue(int iIndex)
   {
      return (iIndex < m_values.size()) ? (String) m_values.get(iIndex) : null;
   }

   /**
    * This method sets the value of a column; a column past the end of the
    * row lengthens it.
    *
    * @param iIndex The column, from 0
    * @param strValue The value
    */
   public void setValue(int iIndex, String strValue)
   {
      if(iIndex >= m_values.size())
      {
         m_values.setSize(iIndex + 1);
      }
      m_values.set(iIndex, strValue);
   }
}
