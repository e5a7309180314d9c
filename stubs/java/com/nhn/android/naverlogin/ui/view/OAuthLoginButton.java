// Stand-in for the Naver login SDK's sign-in button (see com.nhn.android.naverlogin.OAuthLogin): an ImageButton
// whose click starts the sign-in and reports to the handler given by setOAuthLoginHandler.
package com.nhn.android.naverlogin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

public class OAuthLoginButton extends ImageButton
{
    private OAuthLoginHandler mOAuthLoginHandler;

    public OAuthLoginButton(Context context)
    {
        super(context);
        init();
    }

    public OAuthLoginButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        setOnClickListener(v -> OAuthLogin.getInstance().startOauthLoginActivity(getContext(), mOAuthLoginHandler));
    }

    public void setOAuthLoginHandler(OAuthLoginHandler handler)
    {
        mOAuthLoginHandler = handler;
    }
}
