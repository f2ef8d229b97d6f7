/*
 * Holds one independent boolean switch per named action, such as viewing or editing data, starting
 * a calculation run, and generating, approving or submitting a schedule or report. Each switch is
 * a public field that starts false, and most have a setter and a getter that only write or read
 * that one field. No method reads or changes any other switch, so granting one action never grants
 * or revokes another. Setters can be called in any order and any number of times; the last value
 * written is the one later reads see.
 */
package com.ralnoro.ets.creditrisk.util;

/**
 * Has no declared constructor, so the implicit no-argument constructor leaves every flag at Java's
 * default of false. A fresh instance therefore grants nothing until a setter or a direct field
 * write turns a flag on. The fields are plain non-volatile booleans with no locking, so an
 * instance changed by one thread and read by another needs outside synchronization for the change
 * to be seen.
 */
public class UserCapabilities {

	/**
	 * Flags are independent: setting EditInputData to true leaves ViewInputData false unless it is
	 * set too, so no edit flag implies its matching view flag here.
	 */
	public boolean ViewInputData;
	public boolean EditInputData;
	public boolean ViewPortfolioData;
	public boolean EditPortfolioData;
	public boolean ApplyPortfolioFilter;
	public boolean StartCalculationRun;
	/**
	 * One generate flag per schedule letter or code, declared outside alphabetical order, with A
	 * and B after O. Because each letter has its own field, turning on C leaves D and every other
	 * schedule untouched.
	 */
	public boolean GenerateFfiecScheduleC;
	public boolean GenerateFfiecScheduleD;
	public boolean GenerateFfiecScheduleE;
	public boolean GenerateFfiecScheduleF;
	public boolean GenerateFfiecScheduleG;
	public boolean GenerateFfiecScheduleH;
	public boolean GenerateFfiecScheduleI;
	public boolean GenerateFfiecScheduleJ;
	public boolean GenerateFfiecScheduleK;
	public boolean GenerateFfiecScheduleL;
	public boolean GenerateFfiecScheduleM;
	public boolean GenerateFfiecScheduleN;
	public boolean GenerateFfiecScheduleO;
	public boolean GenerateFfiecScheduleA;
	public boolean GenerateFfiecScheduleB;
	public boolean GenerateFfiecScheduleHCR;
	public boolean GenerateFfiecScheduleRCR;
	public boolean GenerateFfiecScheduleR;
	public boolean GenerateFfiecScheduleP;
	public boolean GenerateFfiecScheduleQ;
	public boolean GenerateFfiecScheduleS;
	/**
	 * The approve flags are separate from the generate flags of the same schedule. For example,
	 * after setApproveFfiecScheduleC(true) on a new instance, getApproveFfiecScheduleC() returns
	 * true while getGenerateFfiecScheduleC() still returns false.
	 */
	public boolean ApproveFfiecScheduleC;
	public boolean ApproveFfiecScheduleD;
	public boolean ApproveFfiecScheduleE;
	public boolean ApproveFfiecScheduleF;
	public boolean ApproveFfiecScheduleG;
	public boolean ApproveFfiecScheduleI;
	public boolean ApproveFfiecScheduleJ;
	public boolean ApproveFfiecScheduleK;
	public boolean ApproveFfiecScheduleL;
	public boolean ApproveFfiecScheduleM;
	public boolean ApproveFfiecScheduleN;
	public boolean ApproveFfiecScheduleO;
	public boolean ApproveFfiecScheduleA;
	public boolean ApproveFfiecScheduleB;
	public boolean ApproveFfiecScheduleHCR;
	public boolean ApproveFfiecScheduleRCR;
	public boolean ApproveFfiecScheduleR;
	public boolean ApproveFfiecScheduleP;
	public boolean ApproveFfiecScheduleQ;
	public boolean ApproveFfiecScheduleS;
	/**
	 * Submit rights exist per schedule only for A and B, next to the broader
	 * SubmitRegulatoryReports flag; none of these three fields is derived from the others.
	 */
	public boolean SubmitFfiecScheduleA;
	public boolean SubmitFfiecScheduleB;
	public boolean SubmitRegulatoryReports;
	/**
	 * These four flags cover the MDRM data, reportmart data, the audit trail and the MDRM file,
	 * each set and read on its own like the flags above.
	 */
	public boolean EditMdrmData;
	public boolean EditReportmartData;
	public boolean ViewAuditTrail;
	public boolean GenerateMdrmFile;
	

	
	/**
	 * Every setter below follows this shape: it stores its argument in exactly one field, with no
	 * checks and no side effects. Passing false revokes the flag, and passing the current value
	 * again changes nothing.
	 */
	public void setViewInputData(boolean x){
		ViewInputData = x;
	}
	
	public void setEditInputData(boolean x){
		EditInputData = x;		
	}
	
	public void setViewPortfolioData(boolean x){
		ViewPortfolioData = x;		
	}
	
	public void setEditPortfolioData(boolean x){
		EditPortfolioData = x;		
	}
	
	public void setApplyPortfolioFilter(boolean x){
		ApplyPortfolioFilter = x;		
	}
	
	public void setStartCalculationRun(boolean x){
		StartCalculationRun = x;		
	}
	
	/**
	 * Generate-schedule setters, one per field, in the same order as the field list, except that H
	 * is set by a method placed after the other setters.
	 */
	public void setGenerateFfiecScheduleC(boolean x){
		GenerateFfiecScheduleC = x;		
	}
	
	public void setGenerateFfiecScheduleD(boolean x){
		GenerateFfiecScheduleD = x;		
	}
	
	public void setGenerateFfiecScheduleE(boolean x){
		GenerateFfiecScheduleE = x;		
	}
	
	public void setGenerateFfiecScheduleF(boolean x){
		GenerateFfiecScheduleF = x;		
	}
	
	public void setGenerateFfiecScheduleG(boolean x){
		GenerateFfiecScheduleG = x;		
	}
	
	public void setGenerateFfiecScheduleI(boolean x){
		GenerateFfiecScheduleI = x;		
	}
	
	public void setGenerateFfiecScheduleJ(boolean x){
		GenerateFfiecScheduleJ = x;		
	}
	
	public void setGenerateFfiecScheduleK(boolean x){
		GenerateFfiecScheduleK = x;		
	}
	
	public void setGenerateFfiecScheduleL(boolean x){
		GenerateFfiecScheduleL = x;		
	}
	
	public void setGenerateFfiecScheduleM(boolean x){
		GenerateFfiecScheduleM = x;		
	}
	
	public void setGenerateFfiecScheduleN(boolean x){
		GenerateFfiecScheduleN = x;		
	}
	
	public void setGenerateFfiecScheduleO(boolean x){
		GenerateFfiecScheduleO = x;		
	}
	
	public void setGenerateFfiecScheduleA(boolean x){
		GenerateFfiecScheduleA = x;		
	}
	
	public void setGenerateFfiecScheduleB(boolean x){
		GenerateFfiecScheduleB = x;		
	}
	
	/**
	 * This setter spells the code Hcr in mixed case, while the getter spells it HCR, so code that
	 * finds accessors by name or by JavaBeans introspection sees two differently named properties
	 * for the one field.
	 */
	public void setGenerateFfiecScheduleHcr(boolean x){
		GenerateFfiecScheduleHCR = x;		
	}
	
	/**
	 * The same mixed-case spelling as the Hcr setter applies here: the setter says Rcr and the
	 * getter says RCR.
	 */
	public void setGenerateFfiecScheduleRcr(boolean x){
		GenerateFfiecScheduleRCR = x;		
	}
	
	public void setGenerateFfiecScheduleR(boolean x){
		GenerateFfiecScheduleR = x;		
	}
	
	public void setGenerateFfiecScheduleP(boolean x){
		GenerateFfiecScheduleP = x;		
	}
	
	public void setGenerateFfiecScheduleQ(boolean x){
		GenerateFfiecScheduleQ = x;		
	}
	
	public void setGenerateFfiecScheduleS(boolean x){
		GenerateFfiecScheduleS = x;		
	}
	
	/**
	 * Approve-schedule setters; each touches only its own approve field and never the generate
	 * field of the same schedule.
	 */
	public void setApproveFfiecScheduleC(boolean x){
		ApproveFfiecScheduleC = x;		
	}
	
	public void setApproveFfiecScheduleD(boolean x){
		ApproveFfiecScheduleD = x;		
	}
	
	public void setApproveFfiecScheduleE(boolean x){
		ApproveFfiecScheduleE = x;		
	}
	
	public void setApproveFfiecScheduleF(boolean x){
		ApproveFfiecScheduleF = x;		
	}
	
	public void setApproveFfiecScheduleG(boolean x){
		ApproveFfiecScheduleG = x;		
	}
	
	public void setApproveFfiecScheduleI(boolean x){
		ApproveFfiecScheduleI = x;		
	}
	
	public void setApproveFfiecScheduleJ(boolean x){
		ApproveFfiecScheduleJ = x;		
	}
	
	public void setApproveFfiecScheduleK(boolean x){
		ApproveFfiecScheduleK = x;		
	}
	
	public void setApproveFfiecScheduleL(boolean x){
		ApproveFfiecScheduleL = x;		
	}
	
	public void setApproveFfiecScheduleM(boolean x){
		ApproveFfiecScheduleM = x;		
	}
	
	public void setApproveFfiecScheduleN(boolean x){
		ApproveFfiecScheduleN = x;		
	}
	
	public void setApproveFfiecScheduleO(boolean x){
		ApproveFfiecScheduleO = x;		
	}
	
	public void setApproveFfiecScheduleA(boolean x){
		ApproveFfiecScheduleA = x;		
	}
	
	public void setApproveFfiecScheduleB(boolean x){
		ApproveFfiecScheduleB = x;		
	}
	
	/**
	 * Unlike the generate setters, the approve setters for HCR and RCR keep the upper-case
	 * spelling that their getters use.
	 */
	public void setApproveFfiecScheduleHCR(boolean x){
		ApproveFfiecScheduleHCR = x;		
	}
	
	public void setApproveFfiecScheduleRCR(boolean x){
		ApproveFfiecScheduleRCR = x;		
	}
	
	public void setApproveFfiecScheduleR(boolean x){
		ApproveFfiecScheduleR = x;		
	}
	
	public void setApproveFfiecScheduleP(boolean x){
		ApproveFfiecScheduleP = x;		
	}
	public void setApproveFfiecScheduleQ(boolean x){
		ApproveFfiecScheduleQ = x;		
	}
	
	public void setApproveFfiecScheduleS(boolean x){
		ApproveFfiecScheduleS = x;		
	}
	
	 /**
	  * Submit setters, including the general SubmitRegulatoryReports switch; setting the general
	  * switch does not set the schedule A or B submit flags, and setting those does not set it.
	  */
	 public void setSubmitFfiecScheduleA(boolean x){
		SubmitFfiecScheduleA = x;		
	 }
	 
	 public void setSubmitFfiecScheduleB(boolean x){
		SubmitFfiecScheduleB = x;		
	 }
	 
	 public void setSubmitRegulatoryReports(boolean x){
			SubmitRegulatoryReports = x;		
	 }
	 
	 public void setEditMdrmData(boolean x){
			EditMdrmData = x;		
	 }
	 
	 public void setEditReportmartData(boolean x){
			EditReportmartData = x;		
	 }
	 
	 public void setViewAuditTrail(boolean x){
			ViewAuditTrail = x;		
	 }
	 
	 public void setGenerateMdrmFile(boolean x){
			GenerateMdrmFile = x;		
	 }

	/**
	 * The setter and getter for GenerateFfiecScheduleH sit here rather than among the other
	 * generate accessors; they behave the same way as the rest.
	 */
	public void setGenerateFfiecScheduleH(boolean x) {
		GenerateFfiecScheduleH = x;	
	}
	 
	public boolean getGenerateFfiecScheduleH() {
		 return GenerateFfiecScheduleH;
	}
	 
	/**
	 * Every getter below returns its field as stored, with no computation, so it reads false for
	 * any flag that no setter or field write has turned on.
	 */
	public boolean getViewInputData(){
		return ViewInputData;
	}
	
	public boolean getEditInputData(){
		return EditInputData;		
	}
	
	public boolean getViewPortfolioData(){
		return ViewPortfolioData;		
	}
	
	public boolean getEditPortfolioData(){
		return EditPortfolioData;		
	}
	
	public boolean getApplyPortfolioFilter(){
		return ApplyPortfolioFilter;		
	}
	
	public boolean getStartCalculationRun(){
		return StartCalculationRun;		
	}
	
	/**
	 * Generate-schedule getters in the same order as their setters, with the H getter placed
	 * earlier next to its setter.
	 */
	public boolean getGenerateFfiecScheduleC(){
		return GenerateFfiecScheduleC;		
	}
	
	public boolean getGenerateFfiecScheduleD(){
		return GenerateFfiecScheduleD;		
	}
	
    public boolean getGenerateFfiecScheduleE(){
		return GenerateFfiecScheduleE;		
	}
	
	public boolean getGenerateFfiecScheduleF(){
		return GenerateFfiecScheduleF;		
	}
	
	public boolean getGenerateFfiecScheduleG(){
		return GenerateFfiecScheduleG;		
	}
	
	public boolean getGenerateFfiecScheduleI(){
		return GenerateFfiecScheduleI;		
	}
	
	public boolean getGenerateFfiecScheduleJ(){
		return GenerateFfiecScheduleJ;		
	}
	
	public boolean getGenerateFfiecScheduleK(){
		return GenerateFfiecScheduleK;		
	}
	
	public boolean getGenerateFfiecScheduleL(){
		return GenerateFfiecScheduleL;		
	}
	
	public boolean getGenerateFfiecScheduleM(){
		return GenerateFfiecScheduleM;		
	}
	
	public boolean getGenerateFfiecScheduleN(){
		return GenerateFfiecScheduleN;		
	}
	
	public boolean getGenerateFfiecScheduleO(){
		return GenerateFfiecScheduleO;		
	}
	
	public boolean getGenerateFfiecScheduleA(){
		return GenerateFfiecScheduleA;		
	}
	
	public boolean getGenerateFfiecScheduleB(){
		return GenerateFfiecScheduleB;		
	}
	
	/**
	 * This getter pairs with setGenerateFfiecScheduleHcr; callers must use the two spellings
	 * exactly as written.
	 */
	public boolean getGenerateFfiecScheduleHCR(){
		return GenerateFfiecScheduleHCR;		
	}
	
	/**
	 * This getter pairs with setGenerateFfiecScheduleRcr, whose spelling differs in case.
	 */
	public boolean getGenerateFfiecScheduleRCR(){
		return GenerateFfiecScheduleRCR;		
	}
	
	public boolean getGenerateFfiecScheduleR(){
		return GenerateFfiecScheduleR;		
	}
	
	public boolean getGenerateFfiecScheduleP(){
		return GenerateFfiecScheduleP;		
	}
	
	public boolean getGenerateFfiecScheduleQ(){
		return GenerateFfiecScheduleQ;		
	}
	
	public boolean getGenerateFfiecScheduleS(){
		return GenerateFfiecScheduleS;		
	}
	
	/**
	 * Approve-schedule getters; a true here says nothing about the matching generate flag, which
	 * has its own getter.
	 */
	public boolean getApproveFfiecScheduleC(){
		return ApproveFfiecScheduleC;		
	}
	
	public boolean getApproveFfiecScheduleD(){
		return ApproveFfiecScheduleD;		
	}
	
	public boolean getApproveFfiecScheduleE(){
		return ApproveFfiecScheduleE;		
	}
	
	public boolean getApproveFfiecScheduleF(){
		return ApproveFfiecScheduleF;		
	}
	
	public boolean getApproveFfiecScheduleG(){
		return ApproveFfiecScheduleG;		
	}
	
	public boolean getApproveFfiecScheduleI(){
		return ApproveFfiecScheduleI;		
	}
	
	public boolean getApproveFfiecScheduleJ(){
		return ApproveFfiecScheduleJ;		
	}
	
	public boolean getApproveFfiecScheduleK(){
		return ApproveFfiecScheduleK;		
	}
	
	public boolean getApproveFfiecScheduleL(){
		return ApproveFfiecScheduleL;		
	}
	
	public boolean getApproveFfiecScheduleM(){
		return ApproveFfiecScheduleM;		
	}
	
	public boolean getApproveFfiecScheduleN(){
		return ApproveFfiecScheduleN;		
	}
	
	public boolean getApproveFfiecScheduleO(){
		return ApproveFfiecScheduleO;		
	}
	
	public boolean getApproveFfiecScheduleA(){
		return ApproveFfiecScheduleA;		
	}
	
	public boolean getApproveFfiecScheduleB(){
		return ApproveFfiecScheduleB;		
	}
	
	public boolean getApproveFfiecScheduleHCR(){
		return ApproveFfiecScheduleHCR;		
	}
	
	public boolean getApproveFfiecScheduleRCR(){
		return ApproveFfiecScheduleRCR;		
	}
	
	public boolean getApproveFfiecScheduleR(){
		return ApproveFfiecScheduleR;		
	}
	
	public boolean getApproveFfiecScheduleP(){
		return ApproveFfiecScheduleP;		
	}
	public boolean getApproveFfiecScheduleQ(){
		return ApproveFfiecScheduleQ;		
	}
	
	public boolean getApproveFfiecScheduleS(){
		return ApproveFfiecScheduleS;		
	}
	
	 /**
	  * Submit getters, read one field each, like the getters above.
	  */
	 public boolean getSubmitFfiecScheduleA(){
		return SubmitFfiecScheduleA;		
	 }
	 
	 public boolean getSubmitFfiecScheduleB(){
		return SubmitFfiecScheduleB;		
	 }
	 
	 public boolean getSubmitRegulatoryReports(){
			return SubmitRegulatoryReports;		
	 }
	 
	 public boolean getEditMdrmData(){
			return EditMdrmData;		
	 }
	 
	 public boolean getEditReportmartData(){
			return EditReportmartData;		
	 }
	 
	 public boolean getViewAuditTrail(){
			return ViewAuditTrail;		
	 }
	 
	 public boolean getGenerateMdrmFile(){
			return GenerateMdrmFile;		
	 }

	

	/**
	 * Report flags, a second set with one generate field and one approve field per report code.
	 * Like the schedule flags, they start false and are independent of each other and of every
	 * schedule flag.
	 */
	public boolean GenerateReportCA2;
	public boolean GenerateReportCRSA;
	public boolean GenerateReportCRIRB;
	public boolean GenerateReportCRGBSA;
	public boolean GenerateReportCRGBIRBA;
	public boolean GenerateReportCRGB3;
	public boolean GenerateReportLE1;
	public boolean GenerateReportLE2;
	public boolean GenerateReportLE3;
	public boolean GenerateReportLE4;
	public boolean GenerateReportLE5;
	public boolean GenerateReportLELIMITS;
	public boolean GenerateReportCVA;
	public boolean GenerateReportCREQIRB;
	public boolean GenerateReportCRSECSA;
	public boolean GenerateReportCRSECIRB;
	public boolean GenerateReportCRSECDETAILS;
	public boolean GenerateReportLR2;
	public boolean GenerateReportLR4;
	/**
	 * The approve flag of a report is separate from its generate flag, so approving CA2 does not
	 * by itself allow generating CA2.
	 */
	public boolean ApproveReportCA2;
	public boolean ApproveReportCRSA;
	public boolean ApproveReportCRIRB;
	public boolean ApproveReportCRGBSA;
	public boolean ApproveReportCRGBIRBA;
	public boolean ApproveReportCRGB3;
	public boolean ApproveReportLE1;
	public boolean ApproveReportLE2;
	public boolean ApproveReportLE3;
	public boolean ApproveReportLE4;
	public boolean ApproveReportLE5;
	public boolean ApproveReportLELIMITS;
	public boolean ApproveReportCVA;
	public boolean ApproveReportCREQIRB;
	public boolean ApproveReportCRSECSA;
	public boolean ApproveReportCRSECIRB;
	public boolean ApproveReportCRSECDETAILS;
	public boolean ApproveReportLR2;
	public boolean ApproveReportLR4;
	
	/**
	 * Report setters follow the same one-field assignment as the schedule setters. This group
	 * defines setters and no getters, so its values can only be read through the public fields.
	 */
	public void setGenerateReportCA2(boolean x){
		GenerateReportCA2 = x;
	}
	
	public void setGenerateReportCRSA(boolean x){
		GenerateReportCRSA = x;
	}
	
	public void setGenerateReportCRIRB(boolean x){
		GenerateReportCRIRB = x;
	}
	
	public void setGenerateReportCRGBSA(boolean x){
		GenerateReportCRGBSA = x;
	}
	
	public void setGenerateReportCRGBIRBA(boolean x){
		GenerateReportCRGBIRBA = x;
	}
	
	public void setGenerateReportCRGB3(boolean x){
		GenerateReportCRGB3 = x;
	}
	
	public void setGenerateReportLE1(boolean x){
		GenerateReportLE1 = x;
	}
	
	public void setGenerateReportLE2(boolean x){
		GenerateReportLE2 = x;
	}
	
	public void setGenerateReportLE3(boolean x){
		GenerateReportLE3 = x;
	}
	
	public void setGenerateReportLE4(boolean x){
		GenerateReportLE4 = x;
	}
	
	public void setGenerateReportLE5(boolean x){
		GenerateReportLE5 = x;
	}
	
	public void setGenerateReportLELIMITS(boolean x){
		GenerateReportLELIMITS = x;
	}
	
	public void setGenerateReportCVA(boolean x){
		GenerateReportCVA = x;
	}
	
	public void setGenerateReportCREQIRB(boolean x){
		GenerateReportCREQIRB = x;
	}
	
	public void setGenerateReportCRSECSA(boolean x){
		GenerateReportCRSECSA = x;
	}
	
	public void setGenerateReportCRSECIRB(boolean x){
		GenerateReportCRSECIRB = x;
	}
	
	public void setGenerateReportCRSECDETAILS(boolean x){
		GenerateReportCRSECDETAILS = x;
	}
	
	public void setGenerateReportLR2(boolean x){
		GenerateReportLR2 = x;
	}
	
	public void setGenerateReportLR4(boolean x){
		GenerateReportLR4 = x;
	}
	
	/**
	 * Approve-report setters, one per approve field, in the order the fields are declared; each
	 * leaves the generate flag of the same report as it was.
	 */
	public void setApproveReportCA2(boolean x){
		ApproveReportCA2 = x;
	}
	
	public void setApproveReportCRSA(boolean x){
		ApproveReportCRSA = x;
	}
	
	public void setApproveReportCRIRB(boolean x){
		ApproveReportCRIRB = x;
	}
	
	public void setApproveReportCRGBSA(boolean x){
		ApproveReportCRGBSA = x;
	}
	
	public void setApproveReportCRGBIRBA(boolean x){
		ApproveReportCRGBIRBA = x;
	}
	
	public void setApproveReportCRGB3(boolean x){
		ApproveReportCRGB3 = x;
	}
	
	public void setApproveReportLE1(boolean x){
		ApproveReportLE1 = x;
	}
	
	public void setApproveReportLE2(boolean x){
		ApproveReportLE2 = x;
	}
	
	public void setApproveReportLE3(boolean x){
		ApproveReportLE3 = x;
	}
	
	public void setApproveReportLE4(boolean x){
		ApproveReportLE4 = x;
	}
	
	public void setApproveReportLE5(boolean x){
		ApproveReportLE5 = x;
	}
	
	public void setApproveReportLELIMITS(boolean x){
		ApproveReportLELIMITS = x;
	}
	
	public void setApproveReportCVA(boolean x){
		ApproveReportCVA = x;
	}
	
	public void setApproveReportCREQIRB(boolean x){
		ApproveReportCREQIRB = x;
	}
	
	public void setApproveReportCRSECSA(boolean x){
		ApproveReportCRSECSA = x;
	}
	
	public void setApproveReportCRSECIRB(boolean x){
		ApproveReportCRSECIRB = x;
	}
	
	public void setApproveReportCRSECDETAILS(boolean x){
		ApproveReportCRSECDETAILS = x;
	}
	
	public void setApproveReportLR2(boolean x){
		ApproveReportLR2 = x;
	}
	
	/**
	 * The last approve-report setter, for LR4, which like the others writes only ApproveReportLR4
	 * and leaves GenerateReportLR4 as it was.
	 */
	public void setApproveReportLR4(boolean x){
		ApproveReportLR4 = x;
	}
}
