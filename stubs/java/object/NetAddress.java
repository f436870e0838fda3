// Stand-in for the Huawei TUP enterprise address book location (object.NetAddress): FTP server, files and account.
package object;

public class NetAddress {
    private final String address;
    private final String filePath;
    private final String version;
    private final String userName;
    private final String password;

    public NetAddress(String address, String filePath, String version, String userName, String password) {
        this.address = address;
        this.filePath = filePath;
        this.version = version;
        this.userName = userName;
        this.password = password;
    }

    public String getAddress() { return address; }
    public String getFilePath() { return filePath; }
    public String getVersion() { return version; }
    public String getUserName() { return userName; }
    public String getPassword() { return password; }
}
