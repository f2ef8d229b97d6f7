/*
 * Loads diagnostic lists for the regulatory results page into the credit-risk session. execute
 * runs the base action first and returns its forward unchanged when isRelease reports a release;
 * otherwise getDataDb works out valuation and calculation result directories from the session's
 * regulatory context and checks them through the workspace file service. It then queries a JDBC
 * connection taken from the same workspace connection, storing invalid records under
 * "InvalidExposureList" and asset-class counts under "AssetClassList", or, when calculation
 * results are absent, an error message structure instead. The JDBC and workspace connections are
 * closed in a finally block once the loading ends.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.BaseCreditRiskAction;
import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.IomFileService;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnection;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Controller for the diagnostics of the regulatory results. It loads the invalid
 * exposures and the number of exposures per asset class into the session.
 *
 */
public class ViewDiagnositcsAction extends BaseCreditRiskAction implements SessionKeys {


	private static Logger log = Logger.getLogger(ViewDiagnositcsAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		log.debug("com.ralnoro.ets.creditrisk.actions.ViewDiagnositcsAction.execute()...START");
	
		// The base action runs first; when it signals a release its forward is returned as is and
		// no diagnostic data is loaded.
		ActionForward forwardSuper = super.execute( mapping, form, request, response );
		if ( isRelease(request) ) 
			return forwardSuper;
		
		ActionForward forward = null;
		// Any exception from the directory checks or queries propagates out of execute, after
		// getDataDb has closed its connections.
		getDataDb(request);

		forward = mapping.findForward("view_diagnositcs_page");

		log.debug("com.ralnoro.ets.creditrisk.actions.ViewDiagnositcsAction.execute()...END");
		return forward;
	}
	
	/**
	 * This release hook loads nothing; it only logs and fetches the request session and the
	 * credit-risk session.
	 */
	protected void release(ActionMapping map, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
        if ( log.isDebugEnabled() )
        	log.debug("release called: " + this.getClass().getName() );
        request.getSession();
        CreditRiskSession.getFrom( request );
	}


	private void getDataDb(HttpServletRequest request) throws Exception {

		CreditRiskSession crSession = CreditRiskSession.getFrom(request);
		// The context set by the user options is required: a null value makes the equalsIgnoreCase
		// call below throw.
		String regCtxt = (String) crSession.get("wizUserOptsRegulatoryContext");
		ResourceBundle rb = crSession.getRB();
		String dirValuationPath="";
		String dirCalculationPath="";
		
		WorkspaceConnection workspaceConnection = crSession.getWorkspaceConnection();
		WorkspaceServiceInterface workspace = workspaceConnection.getWorksapceService();
	    FileServiceInterface fileService = workspace.getFileService();
		
		// The connection is obtained before the try block, so it is closed by the finally block
		// only once it exists.
		Connection conn = workspaceConnection.getJDBCConnection();
		try {
		
        // For example, with a separator of "/", the usfinal context gives "/ffiec/ffiec_valuation"
        // and "/ffiec/ffiec_calculations"; any other context uses "regulatory" in place of
        // "ffiec".
        if (regCtxt.equalsIgnoreCase((String) rb.getObject("config.set.usfinal"))){
        	dirValuationPath = Config.get("criskm.lib.pathsep") + "ffiec"
			+ Config.get("criskm.lib.pathsep") + "ffiec_valuation";
        	dirCalculationPath = Config.get("criskm.lib.pathsep") + "ffiec"
			+ Config.get("criskm.lib.pathsep") + "ffiec_calculations";
        }
        else{
        	dirValuationPath = Config.get("criskm.lib.pathsep") + "regulatory" + Config.get("criskm.lib.pathsep") + "regulatory_valuation";
			dirCalculationPath = Config.get("criskm.lib.pathsep") + "regulatory" + Config.get("criskm.lib.pathsep") + "regulatory_calculations";
        }
        boolean showCalculation = true;
        
        boolean calcAexist = IomFileService.directoryExists(fileService, crSession.getPathForPermLibName("RD_RES",workspace)+dirValuationPath);
        boolean calcBexist = IomFileService.directoryExists(fileService, crSession.getPathForPermLibName("RD_RES",workspace)+dirCalculationPath);
        
		// Calculations are hidden only when the valuation directory exists and the calculation one
		// does not; if both are missing, showCalculation stays true.
		if (calcAexist && !calcBexist){
			showCalculation = false;
		}

		// The error message replaces the data only for the Regulatory_Calculation menu key; other
		// keys still load data when calculations are hidden.
		if (!showCalculation
				&& "Regulatory_Calculation"
						.equalsIgnoreCase(request.getParameter("menu_key"))) {
			String message = rb.getString("errors.no.regulatory.calculation.visible.txt");
			String titleMsg = rb.getString("common.title.err.txt");
			String iconUrl = request.getContextPath()+"/images/risk/MessageError.gif";
			crSession.put("messageStructure", new MessageStruct(titleMsg,message,iconUrl,"errorMessageBox", 0L));
		} else {
			
			String resultDir =  crSession.getPathForPermLibName("RD_RES",workspace);
			String projName;
			if (!regCtxt.equalsIgnoreCase((String) rb.getObject("config.set.usfinal"))){
				// projName first holds the query text and is then replaced by each CONFIG_VALUE
				// row, lowercased and trimmed, so the last row read wins.
				projName = "select CONFIG_VALUE from rd_root.Calculation_options where config_name='REGULATORY_PROJECT_SET_NAME';";
				PreparedStatement projstmntstmnt = conn.prepareStatement(projName);
				ResultSet projstmntres = projstmntstmnt.executeQuery();
				while (projstmntres.next()) {
					projName = projstmntres.getString("CONFIG_VALUE").toLowerCase().trim();
				}
				projstmntres.close();
				projstmntstmnt.close();
			}else{
				projName = "ffiec";
			}
			
			// menu_key must be present here; any key containing "calculation" after lowercasing
			// selects the calculations library, every other key the valuation one.
			String tabType = request.getParameter("menu_key").toLowerCase();
			String temppath = null;
			String diagnosDirPath = null;
			if (tabType.contains("calculation")) {
				tabType = "calculations";
				// For example, result path R, project "regulatory" and separator "/" give
				// R/regulatory/regulatory_calculations, which getDynLibNameForPath turns into the
				// library name prefixed to the table below.
				temppath = resultDir + Config.get("criskm.lib.pathsep") + projName
						+ Config.get("criskm.lib.pathsep") + projName + "_"
						+ tabType;
				diagnosDirPath = crSession.getDynLibNameForPath(temppath, workspaceConnection);
				String sql ="select  distinct EXP_ID,REASON from " + diagnosDirPath+ ".all_exposure_crm_invalid;";
				
				List<String> invalidExpList = new ArrayList<String>();
				PreparedStatement statement = conn.prepareStatement(sql);
				ResultSet invalidRs = statement.executeQuery(sql);
				while (invalidRs.next()) {
					// Each entry is the trimmed exposure id and reason joined by a colon, such as
					// "E1:REASON".
					String rec = invalidRs.getString("EXP_ID").trim()+":"+invalidRs.getString("REASON").trim();
					invalidExpList.add(rec);
				}
				invalidRs.close();
				statement.close();
				crSession.put("InvalidExposureList",invalidExpList);  
			} else {
				tabType = "valuation";
				temppath = resultDir + Config.get("criskm.lib.pathsep") + projName
						+ Config.get("criskm.lib.pathsep") + projName + "_"
						+ tabType;
				diagnosDirPath = crSession.getDynLibNameForPath(temppath, workspaceConnection);
				String sql =" select  distinct INSTID,REASON from " + diagnosDirPath+ ".diagnostic_errors;";
				List<String> invalidExpList = new ArrayList<String>();
				PreparedStatement statement = conn.prepareStatement(sql);
				ResultSet invalidRs = statement.executeQuery();
				while (invalidRs.next()) {
					String rec = invalidRs.getString("INSTID").trim()+":"+invalidRs.getString("REASON").trim();
					invalidExpList.add(rec);
				}
				invalidRs.close();
				statement.close();
				crSession.put("InvalidExposureList",invalidExpList);
			}
			// The asset-class counts come from whichever library the menu key chose above, so
			// calculation and valuation tabs show different counts.
			String query ="select  distinct IRB_PRODUCT_CLASS,NUM_EXPOSURES format=8. from" + " " + diagnosDirPath+ ".diagn_asset_wise_num_exp;";
			List<String> assetClassList = new ArrayList<String>();
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(query);
			while (rs.next()) {
				String assetClassEntry = rs.getString("IRB_PRODUCT_CLASS").trim()+":"+rs.getString("NUM_EXPOSURES").trim();
				assetClassList.add(assetClassEntry);
			}
		    rs.close();
			stmt.close();
			crSession.put("AssetClassList",assetClassList);
		}
		} finally {
		log.debug("--ViewDiagnositcsAction.getDataDb(request)..Closing workspace connection now");
		// Runs even when a query throws, closing the JDBC connection before the workspace
		// connection it came from.
		crSession.closeJdbcConnection(conn, null, null);
		workspaceConnection.close();
		}

	}
	
}
