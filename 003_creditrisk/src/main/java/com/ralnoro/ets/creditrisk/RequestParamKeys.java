/*
 * Names of the HTTP request parameters shared by the credit risk pages, kept as interface
 * constants so classes read parameters and build URLs with the same strings.
 */
package com.ralnoro.ets.creditrisk;

public interface RequestParamKeys
{
	public static final String REPOSITORY = "repository";
	public static final String FILE_EXT = "fileExt";
	public static final String SUBDIR = "subdir";
	public static final String USR_MODE = "usrMode";
    /**
     * MenuManager writes task_key and menu_key into every menu URL and reads them back to choose
     * the active tab and the highlighted item; task_key takes Results, Inputs, Analysis or Profile
     * there.
     */
    public static final String TASK_KEY = "task_key";
    public static final String MENU_KEY = "menu_key";
    public static final String SHOW_EMPTY_DIRS = "show_empty_dirs";
    public static final String EXCLUDE_DIRS = "exclude_dirs";
    public static final String PATH = "path";
    public static final String FILE = "file";
    public static final String LIBNAME = "libname";
    public static final String RPTNAME = "rptName";
    public static final String TOPLEVEL = "toplevel";
    /**
     * The value to compare against is the string true, not yes.
     */
    public static final String TOPLEVEL_VAL_YES = "true";
    public static final String DISPLAY_BANNER_MENU = "displayTopMenu";
    
    public static final String METHOD = "method";
    /**
     * REPORT_NAME and RPTNAME hold the same string, so both constants name one parameter.
     */
    public static final String REPORT_NAME = "rptName";
    public static final String MODE = "mode";
    /**
     * The two values defined for the mode parameter.
     */
    public static final String MODE_VAL_SUBMIT = "submit";
    public static final String MODE_VAL_VIEW = "view";
        
    public static final String DATASET = "dataset";
    public static final String CLASSVAR = "classVar";
    public static final String ANALYSISVAR = "analysisVar";
    public static final String WHEREVAR = "whereVar";
    public static final String WHEREVAL = "whereVal";
    
    public static final String RESULT_PAGE = "resultPage";
    
    public static final String GROUP = "group";
    
    /**
     * The WIZ_USEROPTIONS names pair a setting with a matching save-as-default flag, e.g.
     * rowsPerPage with rowsSaveAsDefault.
     */
    public static final String WIZ_USEROPTIONS_ENTITY = "entity";
    public static final String WIZ_USEROPTIONS_SAVE_AS_DEFAULT = "saveAsDefault";
    public static final String WIZ_USEROPTIONS_ENTITY_SAVE_AS_DEFAULT = "entitySaveAsDefault";
    public static final String WIZ_USEROPTIONS_USERMODE = "userMode";
    public static final String WIZ_USEROPTIONS_USERMODE_SAVE_AS_DEFAULT = "userModeSaveAsDefault";
    public static final String WIZ_USEROPTIONS_ROWS_PER_PAGE = "rowsPerPage";
    public static final String WIZ_USEROPTIONS_ROWSPERPAGE_SAVE_AS_DEFAULT = "rowsSaveAsDefault";
    public static final String WIZ_USEROPTIONS_COLS_PER_PAGE = "colsPerPage";
    public static final String WIZ_USEROPTIONS_COLSPERPAGE_SAVE_AS_DEFAULT = "colsSaveAsDefault";
    public static final String WIZ_USEROPTIONS_SHOW_ROW_NUMS = "showRowNums";
    public static final String WIZ_USEROPTIONS_SHOWROWNUMS_SAVE_AS_DEFAULT = "showRowNumsSaveAsDefault";
    
    public static final String SCENARIO_GEN_SCENARIO = "scenario";
}
