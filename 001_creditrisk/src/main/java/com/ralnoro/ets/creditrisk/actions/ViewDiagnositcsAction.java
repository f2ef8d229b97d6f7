/*
 * Loads diagnostics for the regulatory results view into the session. After the base action's
 * setup it picks result directories for the session's regulatory context, checks which exist under
 * the RD_RES library path, and either posts an error message or queries invalid exposures or
 * instruments plus per-class exposure counts. The menu_key request parameter chooses calculations
 * or valuation results, and the lists are stored as colon-joined strings under InvalidExposureList
 * and AssetClassList before forwarding to view_diagnositcs_page. It reads
 * wizUserOptsRegulatoryContext, which UserOptionsSave puts in the session.
 */
package com.ralnoro.ets.creditrisk.actions;

import com.ralnoro.ets.creditrisk.BaseCreditRiskAction;
import com.ralnoro.ets.creditrisk.Config;
import com.ralnoro.ets.creditrisk.CreditRiskSession;
import com.ralnoro.ets.creditrisk.IomFileService;
import com.ralnoro.ets.creditrisk.MessageStruct;
import com.ralnoro.ets.creditrisk.SASSession;
import com.ralnoro.ets.creditrisk.SessionKeys;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IWorkspace;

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

public class ViewDiagnositcsAction extends BaseCreditRiskAction implements SessionKeys
{
   private static Logger log = Logger.getLogger(ViewDiagnositcsAction.class);

   /**
    *  Execute the action.
    */
   public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response )
         throws Exception
   {
      log.debug("< execute()");

      // always call execute from the super class to let it initialize the session and perform
      // the basic role check.
      ActionForward forwardSuper = super.execute(mapping,form,request,response);

      // For a release request the base class's forward is returned and no diagnostics are loaded.
      if(isRelease(request)) return forwardSuper;

      ActionForward forward = null;

      getDataDb(request);
      forward = mapping.findForward("view_diagnositcs_page");

      return forward;

   }

   /**
    * Touches the HTTP session, creating one if absent, and looks up the CreditRiskSession; nothing
    * else is done.
    */
   protected void release(
         ActionMapping map,
         ActionForm form,
         HttpServletRequest request,
         HttpServletResponse response)
         throws Exception {

      if (log.isDebugEnabled())
         log.debug("release called: " + this.getClass().getName());

      request.getSession();
      CreditRiskSession.getFrom(request);

      return;

   }

   // load the diagnostics lists into the session
   private void getDataDb(HttpServletRequest request) throws Exception
   {

      CreditRiskSession crSession = CreditRiskSession.getFrom(request);

      //Get the Connection
      Connection conn = crSession.getConnection();

      String regCtxt = (String)crSession.get("wizUserOptsRegulatoryContext");

      ResourceBundle rb = crSession.getRB();


      String dirValuationPath = "";
      String dirCalculationPath = "";

      // create the IOM session.
      SASSession sasSession = crSession.createIOMSession();
      IWorkspace workspace = sasSession.getWorkspace();
      IFileService fileService = workspace.FileService();

      // The US final config set uses ffiec directories joined with the configured path separator;
      // any other context uses fixed backslash-separated regulatory paths.
      if(regCtxt.equalsIgnoreCase((String)rb.getObject("config.set.usfinal"))){
    	  dirValuationPath = Config.get("criskm.lib.pathsep")+"ffiec"+Config.get("criskm.lib.pathsep")+"ffiec_valuation";
          dirCalculationPath = Config.get("criskm.lib.pathsep")+"ffiec"+Config.get("criskm.lib.pathsep")+"ffiec_calculations";
         }else{
        	 dirValuationPath = "\\regulatory\\regulatory_valuation";
        	 dirCalculationPath = "\\regulatory\\regulatory_calculations";
         }
      boolean showCalculation = true;
      boolean calcAexist = IomFileService.directoryExists(fileService,  crSession.getPathForPermLibName("RD_RES",crSession.createIOMSession().getWorkspace()) + dirValuationPath);
      boolean calcBexist = IomFileService.directoryExists(fileService,  crSession.getPathForPermLibName("RD_RES",crSession.createIOMSession().getWorkspace())  + dirCalculationPath);

      // hide calculation results when only the valuation directory exists
      if(calcAexist && !calcBexist){
    	  showCalculation = false;
      }

      // The error message is posted only when calculations are hidden and menu_key equals
      // Regulatory_Calculation in any case; the forward is the same either way.
      if(showCalculation == false && request.getParameter("menu_key").equalsIgnoreCase("Regulatory_Calculation")){
			String message = rb.getString("errors.no.regulatory.calculation.visible.txt");
			String titleMsg = rb.getString("common.title.err.txt");
			String iconUrl = request.getContextPath() + "/images/risk/MessageError.gif";
			crSession.put("messageStructure", new MessageStruct(titleMsg,message,iconUrl,"errorMessageBox",0L));
      }else{
	      // get the results directory path
    	  String resultDir = crSession.getPathForPermLibName("RD_RES",crSession.createIOMSession().getWorkspace());
    	  String projName;
    	  // For non-US contexts the project name comes from the REGULATORY_PROJECT_SET_NAME
    	  // option, lowercased and trimmed, with the last row read kept if there are several.
    	  if(!regCtxt.equalsIgnoreCase((String)rb.getObject("config.set.usfinal"))){
    	  projName = "select CONFIG_VALUE from rd_root.Calculation_options where config_name='REGULATORY_PROJECT_SET_NAME';";
	      PreparedStatement projstmntstmnt = conn.prepareStatement(projName);
			ResultSet projstmntres = projstmntstmnt.executeQuery(projName);
			while (projstmntres.next()) {
				projName = projstmntres.getString("CONFIG_VALUE").toLowerCase().trim();
			}
			projstmntres.close();
			projstmntstmnt.close();
    	  }else{
    		  projName = "ffiec";
    	  }

	      String tabType = request.getParameter("menu_key").toLowerCase();
	       String temppath = null;
	      String diagnosDirPath = null;

	      // Any menu_key containing "calculation" reads calculations results; every other key
	      // reads valuation. Example: resultDir R, project reg and separator / give
	      // R/reg/reg_calculations, which getDynLibNameForPath turns into the library name used in
	      // the SQL.
	      if(tabType.contains("calculation")){
	    	  tabType= "calculations";
	    	   temppath = resultDir + Config.get("criskm.lib.pathsep") + projName  + Config.get("criskm.lib.pathsep") + projName+"_"+tabType;
	    		diagnosDirPath = crSession.getDynLibNameForPath(temppath);
	    		// querying EXP_ID, CRM_ID, REASON to be output form  the ALL_EXPOSURE_CRM_INVALID

	    		String sql = "select  distinct EXP_ID,REASON,CRM_ID from " +  diagnosDirPath +".all_exposure_crm_invalid;";
	    		// create an array list to store the invalid exposures
	    		List<String> invalidExpList = new ArrayList();
	    		PreparedStatement statement = conn.prepareStatement(sql);
	    		ResultSet rs = statement.executeQuery(sql);
	    		/*
	    		 *e.g. of storing array string in ArrayList
	      		 * E1:SA:Invalid provision+RWABI assigned
	      		 */

                 while(rs.next()){
                    // Each row becomes EXP_ID:CRM_ID:REASON with every part trimmed.
                    String rec = rs.getString("EXP_ID").trim() + ":" + rs.getString("CRM_ID").trim()+":"+rs.getString("REASON").trim();
                    invalidExpList.add(rec);
                 }
                 rs.close();
                 statement.close();

	      	     //storing the array list into session
	      	     crSession.put( "InvalidExposureList", invalidExpList );

	      }else{
	    	  	tabType= "valuation";
	    	  	temppath = resultDir + Config.get("criskm.lib.pathsep") + projName  + Config.get("criskm.lib.pathsep") + projName+"_"+tabType;
	    		diagnosDirPath = crSession.getDynLibNameForPath(temppath);
	    	  // querying INSTID, REASON to be output form DIAGNOSTIC_ERRORS

	    	  String sql = " select  distinct INSTID,REASON from " +  diagnosDirPath +".diagnostic_errors;";
	    	  // create an array list to store the invalid instruments
	    	  List<String> invalidExpList = new ArrayList();

	    	  PreparedStatement statement = conn.prepareStatement(sql);
	    	  ResultSet rs = statement.executeQuery(sql);

	    	  while(rs.next()){
	    		  // Each row becomes INSTID:REASON with both parts trimmed; the list goes under
	    		  // the same session key as the calculations list.
	    		  String rec = rs.getString("INSTID").trim() + ":" + rs.getString("REASON").trim();
	    		  invalidExpList.add(rec);
	    	  }
	    	  rs.close();
	    	  statement.close();

	          // storing the array list into session
	          crSession.put( "InvalidExposureList", invalidExpList );
	      }




	      // querying distinct IRB_PRODUCT_CLASS and NUM_EXPOSURES to be output form   diagn_asset_wise_num_exp()
	      String query = "select  distinct IRB_PRODUCT_CLASS,NUM_EXPOSURES format=8. from " +  diagnosDirPath + ".diagn_asset_wise_num_exp;";

	      // create an array list to store the diagn_asset_wise_num_exp()
	      List<String> assetClassList = new ArrayList();

	      // Uses the library chosen above, so the asset counts follow the same calculations or
	      // valuation choice.
	      Statement stmt = conn.createStatement();
		  ResultSet rs = stmt.executeQuery(query);

		  /*
		   * e.g. of storing array string in ArrayList
		   * SA:13
		   *
		   */
          while(rs.next()){

            // A blank product class is replaced by the diagnostics.product.class.error text,
            // giving entries such as that text followed by :13.
            String prodClass = (rs.getString("IRB_PRODUCT_CLASS").trim().length() == 0) ? rb.getString("diagnostics.product.class.error") : rs.getString("IRB_PRODUCT_CLASS").trim();
            String reason = rs.getString("NUM_EXPOSURES").trim();
            String rec = prodClass + ":" + reason;
            assetClassList.add(rec);
          }
          rs.close();
          stmt.close();

          // storing the array list into session
		  crSession.put( "AssetClassList", assetClassList );

      }
	}



}
