// Stand-in for the Huawei TUP call authorisation type (common.AuthType); only its type is used.
package common;

public class AuthType {
}
