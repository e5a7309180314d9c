// Stand-in for the Naver login SDK (com.nhn.android.naverlogin), a sign-in service that cannot be fetched.
// A login succeeds at once for the local account named by the JVM system property "naver.account" (default
// "naver-user-1"), with no Naver app or web page. Its access token is "naver-token-" followed by the account name;
// the API stand-in's profile call (GET v1/nid/me with "Bearer naver-token-<account>") maps the token back to that
// account. An empty "naver.account" stands for a user who cancels the sign-in (error code "user_cancel").
// logout and logoutAndDeleteToken drop the token. The state is kept in this class for the life of the process.
package com.nhn.android.naverlogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

public class OAuthLogin
{
    public static final String ACCOUNT_PROPERTY = "naver.account";
    public static final String DEFAULT_ACCOUNT = "naver-user-1";
    public static final String TOKEN_PREFIX = "naver-token-";

    private static final OAuthLogin sInstance = new OAuthLogin();

    private volatile String mAccessToken;
    private volatile OAuthErrorCode mLastErrorCode = OAuthErrorCode.NONE;

    public static OAuthLogin getInstance()
    {
        return sInstance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName)
    {
    }

    public void setMarketLinkWorking(boolean working)
    {
    }

    public void disableSimpleLoginActivity()
    {
    }

    /**
     * Signs in and reports the result to handler on the main looper. OAuthLoginButton calls this on a click.
     */
    public void startOauthLoginActivity(Context context, final OAuthLoginHandler handler)
    {
        String account = System.getProperty(ACCOUNT_PROPERTY, DEFAULT_ACCOUNT);
        final boolean success = !account.isEmpty();
        if (success)
        {
            mAccessToken = TOKEN_PREFIX + account;
            mLastErrorCode = OAuthErrorCode.NONE;
        }
        else
        {
            mAccessToken = null;
            mLastErrorCode = OAuthErrorCode.CLIENT_USER_CANCEL;
        }

        if (handler != null)
        {
            new Handler(Looper.getMainLooper()).post(() -> handler.run(success));
        }
    }

    public String getAccessToken(Context context)
    {
        return mAccessToken;
    }

    public OAuthErrorCode getLastErrorCode(Context context)
    {
        return mLastErrorCode;
    }

    public void logout(Context context)
    {
        mAccessToken = null;
    }

    public boolean logoutAndDeleteToken(Context context)
    {
        mAccessToken = null;
        return true;
    }
}
