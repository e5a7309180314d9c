// Stand-in for the Naver login SDK's OAuthErrorCode (see OAuthLogin): the reason of the last failed sign-in.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode
{
    NONE("", "no error"),
    CLIENT_USER_CANCEL("user_cancel", "the user cancelled the sign-in");

    private final String mCode;
    private final String mDesc;

    OAuthErrorCode(String code, String desc)
    {
        mCode = code;
        mDesc = desc;
    }

    public String getCode()
    {
        return mCode;
    }

    public String getDesc()
    {
        return mDesc;
    }
}
