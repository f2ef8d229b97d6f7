/*
 * Holds user context that page models share: a system group name, a role string, two role flags
 * and three title strings. It is a plain mutable bean, and UserPreferencesModel extends it. Every
 * accessor reads or writes its field directly, with no validation or copying. Strings therefore
 * stay null and flags stay false until a caller sets them.
 */
package com.ralnoro.ets.creditrisk.model;

public class BaseModel {

    private String systemGroupName;
    private String userRole;
    /**
     * The two role flags are stored separately, and nothing here keeps them consistent with
     * userRole or with each other.
     */
    private boolean isAnalyst;
    private boolean isAdmin;
    private String userOptionsEntityTitle;
    private String titleDisplayOpts;
    private String titleProjectInfo;

    /**
     *
     * @return the systemGroupname
     */
    public String getSystemGroupName() {

        return systemGroupName;
    }

    /**
     *
     * @param systemGroupName
     */
    public void setSystemGroupName(String systemGroupName) {

        this.systemGroupName = systemGroupName;

    }

    /**
     *
     * @return the userRole
     */
    public String getUserRole() {

        return userRole;
    }

    /**
     *
     * @param userRole
     */
    public void setUserRole(String userRole) {

        this.userRole = userRole;

    }

    /**
     *
     * @return the isAnalyst
     */
    public boolean isAnalyst() {
        // These bean-style boolean accessors expose the flags as properties named analyst and
        // admin, not isAnalyst and isAdmin.
        return isAnalyst;
    }

    /**
     *
     * @param isAnalyst
     */
    public void setAnalyst(boolean isAnalyst) {
        this.isAnalyst = isAnalyst;
    }

    /**
     *
     * @return the isAdmin
     */
    public boolean isAdmin() {

        return isAdmin;

    }

    /**
     *
     * @param isAdmin
     */
    public void setAdmin(boolean isAdmin) {

        this.isAdmin = isAdmin;
    }

    /**
     *
     * @return the userOptionsEntityTitle
     */
    public String getUserOptionsEntityTitle() {
        return userOptionsEntityTitle;
    }

    /**
     *
     * @param userOptionsEntityTitle
     */
    public void setUserOptionsEntityTitle(String userOptionsEntityTitle) {
        this.userOptionsEntityTitle = userOptionsEntityTitle;
    }

    /**
     *
     * @return the titleDisplayOpts
     */
    public String getTitleDisplayOpts() {
        return titleDisplayOpts;
    }

    /**
     *
     * @param titleDisplayOpts
     */
    public void setTitleDisplayOpts(String titleDisplayOpts) {
        this.titleDisplayOpts = titleDisplayOpts;
    }

    /**
     *
     * @return the titleProjectInfo
     */
    public String getTitleProjectInfo() {
        return titleProjectInfo;
    }

    /**
     *
     * @param titleProjectInfo
     */
    public void setTitleProjectInfo(String titleProjectInfo) {
        this.titleProjectInfo = titleProjectInfo;
    }
}
