/* Stand-in for the AMS ADI provisioning library (a server that provisions packages on other machines): plain stand-in. */
package com.sysavio.amsadi;

public class ProvisionProfile {
    private String adiVersion;
    private String adiVODSpecVersion;
    private String amsPort;
    private String amsServerIP;
    private String ftpServerIP;
    private String ftpUsername;
    private String ftpPassword;
    private String packagedir;
    private String metadataFileName;

    public String getAdiVersion() { return adiVersion; }
    public void setAdiVersion(String adiVersion) { this.adiVersion = adiVersion; }
    public String getAdiVODSpecVersion() { return adiVODSpecVersion; }
    public void setAdiVODSpecVersion(String adiVODSpecVersion) { this.adiVODSpecVersion = adiVODSpecVersion; }
    public String getAmsPort() { return amsPort; }
    public void setAmsPort(String amsPort) { this.amsPort = amsPort; }
    public String getAmsServerIP() { return amsServerIP; }
    public void setAmsServerIP(String amsServerIP) { this.amsServerIP = amsServerIP; }
    public String getFtpServerIP() { return ftpServerIP; }
    public void setFtpServerIP(String ftpServerIP) { this.ftpServerIP = ftpServerIP; }
    public String getFtpUsername() { return ftpUsername; }
    public void setFtpUsername(String ftpUsername) { this.ftpUsername = ftpUsername; }
    public String getFtpPassword() { return ftpPassword; }
    public void setFtpPassword(String ftpPassword) { this.ftpPassword = ftpPassword; }
    public String getPackagedir() { return packagedir; }
    public void setPackagedir(String packagedir) { this.packagedir = packagedir; }
    public String getMetadataFileName() { return metadataFileName; }
    public void setMetadataFileName(String metadataFileName) { this.metadataFileName = metadataFileName; }
}
