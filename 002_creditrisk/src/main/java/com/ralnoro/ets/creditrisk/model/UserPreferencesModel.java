package com.ralnoro.ets.creditrisk.model;

import com.ralnoro.servlet.tbeans.form.html.CheckBox;

import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;

/**
 * Form state for the user preferences page. Each list box model holds the choices, and the chosen
 * value is kept separately as a String (entityName, userMode, rowsPerPage, colsPerPage,
 * selectedConfigSet). Setting one never updates the other.
 */
public class UserPreferencesModel extends BaseModel {
   /**
    * These are raw-typed Swing models, so element types are not checked at compile time.
    */
   private DefaultComboBoxModel entityListBoxModel;
   private DefaultComboBoxModel usermodeListBoxModel;
   private DefaultComboBoxModel numOfRowsPerPageListBoxModel;
   private DefaultComboBoxModel numOfColsPerPageListBoxModel;
   private DefaultComboBoxModel configSetListBoxModel;
   /**
    * The check boxes pair with saveAsDefaultVal and showRowNums. Each String value is stored
    * independently of its CheckBox object.
    */
   private CheckBox saveAsDefault;
   private CheckBox displayRowNum;

   /**
    * Currency and the run and update dates are held as display text, and no format is enforced
    * here.
    */
   private String currencyVal;
   private String dateOfLastRunVal;
   private String dateOfLastUpdateVal;

   /**
    * Text form of the save-as-default choice. Its accepted values are not restricted here.
    */
   private String saveAsDefaultVal;
   private String entityName;
   private String userMode;
   /**
    * Page sizes are kept as text, and nothing here parses or range-checks them.
    */
   private String rowsPerPage;
   private String colsPerPage;
   private String showRowNums;
   private String selectedConfigSet;

   /**
    * Starts as an empty map, so the getter returns non-null until a caller passes null to the
    * setter.
    */
   private Map<String, String> defaultSettingMap = new HashMap<String, String>();

   /**
    * @param defaultSettingMap
    *           the defaultSettingMap to set
    */
   public void setDefaultSettingsMap(Map<String, String> defaultSettingMap) {
      this.defaultSettingMap = defaultSettingMap;
   }

   /**
    * @return the defaultSettingMap
    */
   public Map<String, String> getDefaultSettingMap() {
      return defaultSettingMap;
   }

   /**
    * @return the saveAsDefaultVal
    */
   public String getSaveAsDefaultVal() {
      return saveAsDefaultVal;
   }

   /**
    * @param saveAsDefaultVal
    *           the saveAsDefaultVal to set
    */
   public void setSaveAsDefaultVal(String saveAsDefaultVal) {
      this.saveAsDefaultVal = saveAsDefaultVal;
   }

   /**
    * @return the entityname
    */
   public String getEntityName() {
      return entityName;
   }

   /**
    *
    * @param entityName
    */
   public void setEntityName(String entityName) {
      this.entityName = entityName;
   }

   /**
    * @return the userMode
    */
   public String getUserMode() {
      return userMode;
   }

   /**
    * @param userMode
    *           the userMode to set
    */
   public void setUserMode(String userMode) {
      this.userMode = userMode;
   }

   /**
    * @return the rowsperpage
    */
   public String getRowsPerPage() {
      return rowsPerPage;
   }

   /**
    * @param rowsPerPage
    *           the rowsPerPage to set
    */
   public void setRowsPerPage(String rowsPerPage) {
      this.rowsPerPage = rowsPerPage;
   }

   /**
    * @return the colsperpage
    */
   public String getColsPerPage() {
      return colsPerPage;
   }

   /**
    * @param colsPerPage
    *           the colsPerPage to set
    */
   public void setColsPerPage(String colsPerPage) {
      this.colsPerPage = colsPerPage;
   }

   /**
    * @return the showrownums
    */
   public String getShowRowNums() {
      return showRowNums;
   }

   /**
    * @param showRowNums
    *           the showRowNums to set
    */
   public void setShowRowNums(String showRowNums) {
      this.showRowNums = showRowNums;
   }

   /**
    * @return the selectedconfigset
    */
   public String getSelectedConfigSet() {
      return selectedConfigSet;
   }

   /**
    * @param selectedConfigSet
    *           the selectedConfigSet to set
    */
   public void setSelectedConfigSet(String selectedConfigSet) {
      this.selectedConfigSet = selectedConfigSet;
   }

   /**
    * @return the Currency
    */
   public String getCurrencyVal() {
      return currencyVal;
   }

   /**
    * @param currencyVal
    *           the Currency to set
    */
   public void setCurrencyVal(String currencyVal) {
      this.currencyVal = currencyVal;
   }

   /**
    * @return the dateoflastrun
    */
   public String getDateOfLastRunVal() {
      return dateOfLastRunVal;
   }

   /**
    * @param dateOfLastRunVal
    *           the dateOfLastRunVal to set
    */
   public void setDateOfLastRunVal(String dateOfLastRunVal) {
      this.dateOfLastRunVal = dateOfLastRunVal;
   }

   /**
    * @return the dateOfLastUpdateVal
    */
   public String getDateOfLastUpdateVal() {
      return dateOfLastUpdateVal;
   }

   /**
    * @param dateOfLastUpdateVal
    *           the dateOfLastUpdateVal to set
    */
   public void setDateOfLastUpdateVal(String dateOfLastUpdateVal) {
      this.dateOfLastUpdateVal = dateOfLastUpdateVal;
   }

   /**
    * @return the entitylistboxmodel
    */
   public DefaultComboBoxModel getEntityListBoxModel() {
      return entityListBoxModel;
   }

   /**
    * @param entityListBoxModel
    *           the entityListBoxModel to set
    */
   public void setEntityListBoxModel(DefaultComboBoxModel entityListBoxModel) {
      this.entityListBoxModel = entityListBoxModel;
   }

   /**
    * @return the usermodelistboxmodel
    */
   public DefaultComboBoxModel getUsermodeListBoxModel() {
      return usermodeListBoxModel;
   }

   /**
    * @param usermodeListBoxModel
    *           the userModeListBoxModel to set
    */
   public void setUsermodeListBoxModel(DefaultComboBoxModel usermodeListBoxModel) {
      this.usermodeListBoxModel = usermodeListBoxModel;
   }

   /**
    * @return the numofrowsperpagelistboxmodel
    */
   public DefaultComboBoxModel getNumOfRowsPerPageListBoxModel() {
      return numOfRowsPerPageListBoxModel;
   }

   /**
    * @param numOfRowsPerPageListBoxModel
    *           the numOfRowsPerPageListBoxModel to set
    */
   public void setNumOfRowsPerPageListBoxModel(DefaultComboBoxModel numOfRowsPerPageListBoxModel) {
      this.numOfRowsPerPageListBoxModel = numOfRowsPerPageListBoxModel;
   }

   /**
    * @return the numofcolsperpagelistboxmodel
    */
   public DefaultComboBoxModel getNumOfColsPerPageListBoxModel() {
      return numOfColsPerPageListBoxModel;
   }

   /**
    * @param numOfColsPerPageListBoxModel
    *           the numOfColsPerPageListBoxModel to set
    */
   public void setNumOfColsPerPageListBoxModel(DefaultComboBoxModel numOfColsPerPageListBoxModel) {
      this.numOfColsPerPageListBoxModel = numOfColsPerPageListBoxModel;
   }

   /**
    * @return the configsetlistboxmodel
    */
   public DefaultComboBoxModel getConfigSetListBoxModel() {
      return configSetListBoxModel;
   }

   /**
    * @param configSetListBoxModel
    *           the configSetListBoxModel to set
    */
   public void setConfigSetListBoxModel(DefaultComboBoxModel configSetListBoxModel) {
      this.configSetListBoxModel = configSetListBoxModel;
   }

   /**
    * @return the saveAsDefault
    */
   public CheckBox getSaveAsDefault() {
      return saveAsDefault;
   }

   /**
    * @param saveAsDefault
    *           the saveAsDefault to set
    */
   public void setSaveAsDefault(CheckBox saveAsDefault) {
      this.saveAsDefault = saveAsDefault;
   }

   /**
    * @return The displayRowNum
    */
   public CheckBox getDisplayRowNum() {
      return displayRowNum;
   }

   /**
    * @param displayRowNum
    *           the displayRowNum to set
    */
   public void setDisplayRowNum(CheckBox displayRowNum) {
      this.displayRowNum = displayRowNum;
   }
}
