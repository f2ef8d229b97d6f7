/*
 * Holds display text for a view as a plain mutable bean of twenty-six String fields. Each field is
 * read and written only through its own getter and setter pair. Nothing is computed, checked or
 * defaulted, so every field stays null until a caller sets it. A getter hands back exactly the
 * reference last passed to its setter, including null or an empty string.
 */
package com.ralnoro.ets.creditrisk.view;

/**
 * No constructor is declared, so the default no-argument constructor is the only way to create
 * one. A caller then fills the object field by field through the setters.
 */
public class Labels {
	private String groupLabel;
	private String dirLabel;
	/**
	 * configLabel and configurationLabel are separate fields with separate accessors. Writing one
	 * leaves the other untouched, so a caller must set whichever one the view reads.
	 */
	private String configLabel;
	private String currencyLabel;
	private String dateOfLastRunLabel;
	private String dateOfLastUpdateLabel;
	/**
	 * numRowsToDisplayTxt, numColsToDisplayTxt and numShowRowNumsTxt are typed String, so whatever
	 * they hold is kept as text here, with no parsing or range check.
	 */
	private String numRowsToDisplayTxt;
	private String numColsToDisplayTxt;
	private String numShowRowNumsTxt;
	private String commonRoleLabel;
	private String ajaxSupportError;
	private String userOptionsEnvCheckLabel;
	private String userOptionsUpdateProgress;
	private String buttonOk;
	private String buttonCancel;
	private String buttonDone;
	private String applicationTitle;
	/**
	 * adminRoleTxt, analystRoleTxt and userRoleTxt are stored independently. This class holds no
	 * notion of which one applies; choosing among them is left to the caller.
	 */
	private String adminRoleTxt;
	private String analystRoleTxt;
	private String userRoleTxt;
	private String entityUserModeTxt;
	private String bannerTitle;
	private String closeThisMsgTxt;
	private String titleMsg;
	private String saveAsDefaultTxt;
	private String configurationLabel;

	public String getGroupLabel() {
		return groupLabel;
	}

	/**
	 * Like every setter in this class, it stores the argument as given, including null, with no
	 * trimming or checking. Because String is immutable, the stored value cannot change behind
	 * this object's back.
	 */
	public void setGroupLabel(String groupLabel) {
		this.groupLabel = groupLabel;
	}

	public String getDirLabel() {
		return dirLabel;
	}

	public void setDirLabel(String dirLabel) {
		this.dirLabel = dirLabel;
	}

	public String getConfigLabel() {
		return configLabel;
	}

	public void setConfigLabel(String configLabel) {
		this.configLabel = configLabel;
	}

	public String getCurrencyLabel() {
		return currencyLabel;
	}

	public void setCurrencyLabel(String currencyLabel) {
		this.currencyLabel = currencyLabel;
	}

	public String getDateOfLastRunLabel() {
		return dateOfLastRunLabel;
	}

	public void setDateOfLastRunLabel(String dateOfLastRunLabel) {
		this.dateOfLastRunLabel = dateOfLastRunLabel;
	}

	public String getNumRowsToDisplayTxt() {
		return numRowsToDisplayTxt;
	}

	public void setNumRowsToDisplayTxt(String numRowsToDisplayTxt) {
		this.numRowsToDisplayTxt = numRowsToDisplayTxt;
	}

	public String getNumColsToDisplayTxt() {
		return numColsToDisplayTxt;
	}

	public void setNumColsToDisplayTxt(String numColsToDisplayTxt) {
		this.numColsToDisplayTxt = numColsToDisplayTxt;
	}

	public String getNumShowRowNumsTxt() {
		return numShowRowNumsTxt;
	}

	public void setNumShowRowNumsTxt(String numShowRowNumsTxt) {
		this.numShowRowNumsTxt = numShowRowNumsTxt;
	}

	public String getCommonRoleLabel() {
		return commonRoleLabel;
	}

	public void setCommonRoleLabel(String commonRoleLabel) {
		this.commonRoleLabel = commonRoleLabel;
	}

	/**
	 * These accessors sit after the commonRoleLabel pair rather than next to dateOfLastRunLabel.
	 * Accessor order has no effect, so new pairs can be added anywhere.
	 */
	public String getDateOfLastUpdateLabel() {
		return dateOfLastUpdateLabel;
	}

	public void setDateOfLastUpdateLabel(String dateOfLastUpdateLabel) {
		this.dateOfLastUpdateLabel = dateOfLastUpdateLabel;
	}

	public String getAjaxSupportError() {
		return ajaxSupportError;
	}

	public void setAjaxSupportError(String ajaxSupportError) {
		this.ajaxSupportError = ajaxSupportError;
	}

	public String getUserOptionsEnvCheckLabel() {
		return userOptionsEnvCheckLabel;
	}

	public void setUserOptionsEnvCheckLabel(String userOptionsEnvCheckLabel) {
		this.userOptionsEnvCheckLabel = userOptionsEnvCheckLabel;
	}

	public String getUserOptionsUpdateProgress() {
		return userOptionsUpdateProgress;
	}

	public void setUserOptionsUpdateProgress(String userOptionsUpdateProgress) {
		this.userOptionsUpdateProgress = userOptionsUpdateProgress;
	}

	public String getButtonOk() {
		return buttonOk;
	}

	public void setButtonOk(String buttonOk) {
		this.buttonOk = buttonOk;
	}

	public String getButtonCancel() {
		return buttonCancel;
	}

	public void setButtonCancel(String buttonCancel) {
		this.buttonCancel = buttonCancel;
	}

	public String getButtonDone() {
		return buttonDone;
	}

	public void setButtonDone(String buttonDone) {
		this.buttonDone = buttonDone;
	}

	public String getApplicationTitle() {
		return applicationTitle;
	}

	public void setApplicationTitle(String applicationTitle) {
		this.applicationTitle = applicationTitle;
	}

	public String getAdminRoleTxt() {
		return adminRoleTxt;
	}

	public void setAdminRoleTxt(String adminRoleTxt) {
		this.adminRoleTxt = adminRoleTxt;
	}

	public String getAnalystRoleTxt() {
		return analystRoleTxt;
	}

	public void setAnalystRoleTxt(String analystRoleTxt) {
		this.analystRoleTxt = analystRoleTxt;
	}

	public String getUserRoleTxt() {
		return userRoleTxt;
	}

	public void setUserRoleTxt(String userRoleTxt) {
		this.userRoleTxt = userRoleTxt;
	}

	public String getEntityUserModeTxt() {
		return entityUserModeTxt;
	}

	public void setEntityUserModeTxt(String entityUserModeTxt) {
		this.entityUserModeTxt = entityUserModeTxt;
	}

	public String getBannerTitle() {
		return bannerTitle;
	}

	public void setBannerTitle(String bannerTitle) {
		this.bannerTitle = bannerTitle;
	}

	public String getCloseThisMsgTxt() {
		return closeThisMsgTxt;
	}

	public void setCloseThisMsgTxt(String closeThisMsgTxt) {
		this.closeThisMsgTxt = closeThisMsgTxt;
	}

	public String getTitleMsg() {
		return titleMsg;
	}

	public void setTitleMsg(String titleMsg) {
		this.titleMsg = titleMsg;
	}

	public String getSaveAsDefaultTxt() {
		return saveAsDefaultTxt;
	}

	public void setSaveAsDefaultTxt(String saveAsDefaultTxt) {
		this.saveAsDefaultTxt = saveAsDefaultTxt;
	}

	/**
	 * getConfigLabel and getConfigurationLabel read different fields. A value stored through
	 * setConfigLabel is never returned here, and the reverse also holds.
	 */
	public String getConfigurationLabel() {
		return configurationLabel;
	}

	public void setConfigurationLabel(String configurationLabel) {
		this.configurationLabel = configurationLabel;
	}
	
}
