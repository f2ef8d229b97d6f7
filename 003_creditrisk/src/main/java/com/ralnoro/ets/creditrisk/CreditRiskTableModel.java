package com.ralnoro.ets.creditrisk;

import com.ralnoro.storage.jdbc.JDBCToTableModelAdapter;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Extends JDBCToTableModelAdapter
 */

public class CreditRiskTableModel extends JDBCToTableModelAdapter
{

   public CreditRiskTableModel(Connection JDBCConnection, String query)
   {
      super(JDBCConnection, query);
   }

   /**
    * The statement is closed after super.close(); an SQLException from it is rethrown unchecked.
    */
   public void close()
   {
      super.close();
      try {
         stmt.close();
      } catch (SQLException sqle) {
         throw new RuntimeException(sqle);
      }
   }

   public int getResultSetConcurrency()
   {
      return super.getResultSetConcurrency();
   }

   // convert null values to a period and add anchor tag to each value
   public Object getValueAt(int row, int col)
   {
      String nullTextString = ".";
      Object value = super.getValueAt(row, col);

      // handle null and missing values
      if( value == null
         || value.toString().trim().equals(nullTextString)
         || value.toString().trim().equalsIgnoreCase("Dot")
         )
      {
         value = nullTextString;
      }

	// the cell value is escaped before it is put into the link
	String the_link = "<a href=\"javascript:window.location=window.location.pathname+'?row=" + row + "'\">" + escapeHtml(String.valueOf(value)) + "</a>";

	return the_link;

   }

   // escape HTML special characters so cell data cannot inject markup
   private static String escapeHtml(String text)
   {
      StringBuilder sb = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }
}
