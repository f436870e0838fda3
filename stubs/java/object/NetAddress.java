// Stand-in for the Huawei TUP enterprise address book location (object.NetAddress): FTP server, files and account, as the TUP stack reports them.
package object;

public class NetAddress {
    private String address;
    private String filePath;
    private String version;
    private String userName;
    private String password;

    public String getAddress() { return address; }
    public String getFilePath() { return filePath; }
    public String getVersion() { return version; }
    public String getUserName() { return userName; }
    public String getPassword() { return password; }
}
