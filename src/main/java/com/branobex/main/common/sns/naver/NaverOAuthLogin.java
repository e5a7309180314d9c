/*
 * Builds a Naver OAuthLogin object configured from string resources, and runs its logout calls on
 * background threads. getInstance initializes the SDK object with the client id, secret and name
 * on every call. Both logout helpers go through getInstance, so they use the same configuration.
 */
package com.branobex.main.common.sns.naver;

import android.content.Context;

import com.nhn.android.naverlogin.OAuthLogin;
import com.branobex.R;
import com.branobex.util.LogUtil;
import com.branobex.util.Utils;

public class NaverOAuthLogin {

    public static OAuthLogin getInstance(final Context context) {
        OAuthLogin oAuthLogin = OAuthLogin.getInstance();
        oAuthLogin.init(context,
                context.getString(R.string.naver_client_id),
                context.getString(R.string.naver_client_secret),
                context.getString(R.string.naver_client_name));
        oAuthLogin.setMarketLinkWorking(false);

        //네이버어플 설치 여부에 따른 간편로그인 disable설정
        if(!Utils.isPackageExisted(context,"com.nhn.android.search")){
            LogUtil.log(NaverOAuthLogin.class,"getInstance","간편로그인 비활성화됨");
            oAuthLogin.disableSimpleLoginActivity();
        }

        return oAuthLogin;
    }

    public static void logoutAndDeleteToken(final Context context) {
        // A new thread is started for each call so the caller returns at once. Nothing reports
        // when the logout finishes or whether it succeeded.
        new Thread(){
            @Override
            public void run() {
                NaverOAuthLogin.getInstance(context).logoutAndDeleteToken(context);
            }
        }.start();
    }

    public static void logout(final Context context) {
        new Thread(){
            @Override
            public void run() {
                NaverOAuthLogin.getInstance(context).logout(context);
            }
        }.start();
    }
}
