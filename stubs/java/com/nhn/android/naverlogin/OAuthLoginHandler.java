// Stand-in for the Naver login SDK's OAuthLoginHandler (see OAuthLogin): receives the sign-in result on the main
// looper.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler
{
    public abstract void run(boolean success);
}
