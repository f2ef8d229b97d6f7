/*
 * Answers whether the datamart, reportmart and results stages are ready to run, and whether
 * analysis features are shown to the current user. Readiness questions are passed straight to the
 * injected ReportsManager. Visibility combines that manager's master-mode flag with role checks
 * from ApplicationUserService. Both of these collaborators are set through setters and must be
 * injected before these methods are called.
 */
package com.ralnoro.ets.creditrisk.service.impl;

import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.ets.creditrisk.helper.ReportsManager;
import com.ralnoro.ets.creditrisk.sasservice.WorkspaceConnectionFactory;
import com.ralnoro.ets.creditrisk.service.ApplicationUserService;
import com.ralnoro.ets.creditrisk.service.ReportAnalysisService;

import org.apache.log4j.Logger;

public class ReportAnalysisServiceImpl 
implements ReportAnalysisService
{
    private ReportsManager reportsManager;
    private ApplicationUserService applicationUserService;
    private WorkspaceConnectionFactory workspaceConnectionFactory;
    static Logger log = Logger.getLogger(ReportAnalysisServiceImpl.class);
    

    public ReportsManager getReportsManager() {
        return reportsManager;
    }

    public void setReportsManager(ReportsManager reportsManager) {
        this.reportsManager = reportsManager;
    }
    
    public ApplicationUserService getApplicationUserService() {
        return applicationUserService;
    }

    public void setApplicationUserService(ApplicationUserService applicationUserService) {
        this.applicationUserService = applicationUserService;
    }
    
    public WorkspaceConnectionFactory getWorkspaceConnectionFactory() {
        return workspaceConnectionFactory;
    }

    public void setWorkspaceConnectionFactory(WorkspaceConnectionFactory workspaceConnectionFactory) {
        this.workspaceConnectionFactory = workspaceConnectionFactory;
    }
    
    @Override
    public boolean isReadyToRun() throws CRMBException {
        return false;
    }
    
    
    @Override
    public boolean readyToRunDatamart() throws CRMBException {
        // Passed straight through to the ReportsManager, as are the reportmart and results checks
        // below.
        return reportsManager.isReadyToRunDatamart();
    }
    
    @Override
    public boolean readyToRunReportmart() throws CRMBException {
        return reportsManager.isReadyToRunReportmart();
    }
    
    @Override
    public boolean readyToRunResults() throws CRMBException {
        return reportsManager.isReadyToRunResults();
    }
     
    @Override
    public boolean isAnalysisVisible() throws CRMBException {
        log.debug("com.ralnoro.ets.creditrisk.service.impl.ReportAnalysisServiceImpl.isAnalysisVisible()...START");
        
        boolean isAnalysisVisible = false;
        
        boolean isMasterMode = reportsManager.isMasterMode();
        
        // Both role checks are called with null; how ApplicationUserService resolves which user is
        // checked is decided inside that service.
        boolean isAdmin = applicationUserService.isAdminUser(null);
        boolean isAnalyst = applicationUserService.isAnalystUser(null);
        
        // Admins always see analysis; analysts see it only outside master mode; other users never
        // do. For example, a non-admin analyst in master mode gets false, and the same analyst
        // outside master mode gets true.
        isAnalysisVisible = (isAdmin || (!isMasterMode && isAnalyst));
        
        log.debug("com.ralnoro.ets.creditrisk.service.impl.ReportAnalysisServiceImpl.isAnalysisVisible()...END");
        
        return isAnalysisVisible;
        
    }
    
}
