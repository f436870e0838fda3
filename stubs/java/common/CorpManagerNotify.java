// Stand-in for the Huawei TUP corporate directory download listener (common.CorpManagerNotify).
package common;

public interface CorpManagerNotify {
    /** 0 = the address book file was downloaded, anything else = it was not. */
    void onNetAddressDownLoadResult(int result);
}
