// Stand-in for the Huawei TUP corporate directory download parameters (object.CorpdirDownloadInfo), handed to corpsdk.CorpManager.
package object;

public class CorpdirDownloadInfo {
    private String certFileDir;
    private int len;
    private String remoteCorpDirName;
    private String remoteVerName;
    private String account;
    private String password;
    private String ftpAddress;
    private String localVerName;
    private String localVerPath;
    private String localCorpDirPath;
    private String localCorpDirName;

    public void setCertFileDir(String certFileDir) { this.certFileDir = certFileDir; }
    public void setLen(int len) { this.len = len; }
    public void setRemoteCorpDirName(String name) { this.remoteCorpDirName = name; }
    public void setRemoteVerName(String name) { this.remoteVerName = name; }
    public void setAccount(String account) { this.account = account; }
    public void setPassword(String password) { this.password = password; }
    public void setFTPAddress(String ftpAddress) { this.ftpAddress = ftpAddress; }
    public void setLocalVerName(String name) { this.localVerName = name; }
    public void setLocalVerPath(String path) { this.localVerPath = path; }
    public void setLocalCorpDirPath(String path) { this.localCorpDirPath = path; }
    public void setLocalCorpDirName(String name) { this.localCorpDirName = name; }
}
