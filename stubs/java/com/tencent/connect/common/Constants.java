// Stand-in for the QQ SDK's Constants (com.tencent.connect.common): request and result codes the
// app compares in onActivityResult.
package com.tencent.connect.common;

public class Constants {
    public static final int ACTIVITY_OK = -1;
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
}
