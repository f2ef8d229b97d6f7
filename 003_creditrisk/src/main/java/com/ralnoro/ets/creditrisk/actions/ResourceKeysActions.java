package com.ralnoro.ets.creditrisk.actions;

/**
 * This class acts as repository for resource bundle keys used in various
 * actions.
 */
public class ResourceKeysActions {
   /**
    * Values ending in .txt or .fmt are bundle keys. Renaming one needs the same change in the
    * resource bundle.
    */
   public static final String PROFILE = "Profile.txt";
   public static final String CONFIG = "Config.txt";
   public static final String NO_DATE = "no_date_available.txt";
   public static final String MULTIPLE_DATES = "multiple_dates.txt";
   public static final String ERROR_CLASSIFICATION_VARIABLE = 
                                     "errors.classification.variable.fmt";
   public static final String ERROR_ANALYSIS_VARIABLE = 
                                     "errors.analysis.variable.fmt";
}
