package com.bravano.vvportal.config;

/** The app's setup from the server (client_setting): its company, identifiers and service urls. */
public class AppInfo {
    public int companyId;
    /**
     * The string fields start empty rather than null; companyId starts at 0.
     */
    public String companyIdentifier = "";
    public String appIdentifier = "";
    public String coinName = "";
    public String speedUrl = "";
    public String shareUrl = "";
    public String ossUrl = "";
    /** The login dialog's logo, a file on the portal server (setting logo_name). */
    public String logoName = "";
}
