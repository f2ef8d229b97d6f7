package com.ralnoro.ets.creditrisk.util;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Contains helper methods to build SQL select and update queries
 * 
 */
public class DataAccessUtility {

	private static final Logger log = Logger.getLogger(DataAccessUtility.class);
	
	/**
	 * Method to form the query to query out/select multiple column values in a row from database based on 
	 * a single column value in where clause as condition	
	 */
	public static String selectValuesQuery(ArrayList<String> colNameList,String dataSetName,String whereClauseColName, String whereClauseColVal){
		
		String returnString = null;
		
		// Returns null when the column list is null or empty or the dataset name is null.
		if(colNameList!=null && colNameList.size()>0 && dataSetName!=null){
			
			returnString = "Select ";
	
			Iterator<String> colNameListIterator = colNameList.iterator();
			
			while(colNameListIterator.hasNext()){
					returnString += colNameListIterator.next() + ", ";
			}	
			// Strips the trailing separator. ["A","B"] builds "Select A, B, " and is cut at the
			// last comma to "Select A, B".
			if(returnString.indexOf(",")>0){
				int lastIndex = returnString.lastIndexOf(",");
				returnString = returnString.substring(0,lastIndex);
			}
			
			returnString += " From "+dataSetName;
			
			// The where clause is added only when both its column name and its value are non-null.
			// Only the value is quoted and escaped; column and dataset names go in as given.
			if(whereClauseColName!=null && whereClauseColVal!=null){
				returnString +=" Where "+whereClauseColName+"=" +"'"+escapeQuotes(whereClauseColVal)+"'";
			}
			
		}
			
		log.debug("DataAccessUtility.selectValuesQuery() END with returnString="+returnString);
		
		return returnString;
	}
	
	/**
	 * Method to form the query to query out/select one column value in a row from database based on 
	 * a single column value in where clause as condition	
	 */
	public static String selectValueQuery(String colName,String dataSetName,String whereClauseColName, String whereClauseColVal){
			
		String returnString = null;
		
		// Returns null when the column or dataset name is null.
		if(colName!=null && dataSetName!=null){ 
		
			returnString = "Select "+colName;
			
			returnString += " From "+dataSetName;
			
			if(whereClauseColName!=null && whereClauseColVal!=null){
				returnString +=" Where "+whereClauseColName+"=" +"'"+escapeQuotes(whereClauseColVal)+"'";
			}
		}
		log.debug("DataAccessUtility.selectValue() END with returnString="+returnString);
		
		return returnString;
	}
	
	/**
	 * 	Method to get the query to update a single column value in a row of the database
	 */
	public static String updateQuery(String dataSetName,String updatedColName,String masterModeToken,String whereClauseColName,String whereClauseColVal) {	
		// Returns an empty string, not null, when the dataset name is null, unlike the select
		// builders.
		String updateQuery = "";
	
		if(dataSetName != null){	
			updateQuery = " UPDATE "+dataSetName
						   +" SET "+updatedColName +"="+"'"+escapeQuotes(masterModeToken) +"'"+
						   " Where "+whereClauseColName +"="+"'"+escapeQuotes(whereClauseColVal)+"'";	
		}	
	
		log.debug("DataAccessUtility.updateQuery() END with updateQuery"+updateQuery);
		
		return updateQuery;
	}

	/**
	 * Doubles single quotes so a value cannot break out of its quoted SQL literal
	 */
	private static String escapeQuotes(String value) {
		// For example, it's becomes it''s inside the quotes. Null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
