/*
 * Registers the device's push token with the server for a logged-in user and reports the outcome
 * through the abstract uploadPushTokenResult. uploadPushToken first makes sure a random UUID is
 * stored as the ad ID. It then either uploads at once with the stored FCM token, or fetches a
 * Firebase instance ID asynchronously, stores the resulting token (possibly null) and uploads
 * after that. uploadToken reads the login token, ad ID, FCM token and push setting from
 * preferences and reports false without a network call when any token is empty. Otherwise the
 * Retrofit callback reports true only for a successful response whose header result code is 0.
 */
package com.branobex.template;

import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespNoDataModel;
import com.branobex.util.CrashUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

/**
 * FCM 토큰을 관리하는 Activty클래스
 *
 */
public abstract class InstanceIdActivity extends AppCompatActivity {

  /**
   * 푸시토큰을 업로드한다.
   */
  protected void uploadPushToken(String loginToken) {

    // The loginToken argument is only logged here; uploadToken reads the login token again from
    // preferences.
    LogUtil.log(getClass(), "checkPushTokens", "push 토큰 확인. loginToken 존재=" + !Utils.isEmptyString(loginToken));

    // The ad ID is created once and reused, so the server always sees the same GUID for this
    // install.
    if (Utils.isEmptyString(PrefUtil.getAdId(this))) { //광고ID가 없을 경우 신규 생성
      PrefUtil.setAdId(this, UUID.randomUUID().toString());
    }

    //push 토큰이 있으면 즉시 업데이트.
    String fcmToken = PrefUtil.getFcmToken(this);
    if (!Utils.isEmptyString(fcmToken)) {
      uploadToken();
    } else { //없다면 발급 받은 후 업데이트
      //비동기 작업 시작
      LogUtil.log(getClass(), "checkPushTokens", "비동기 작업 시작");
      final InstanceIdActivity activity = this;
      // Listeners registered with this activity are removed when it stops; the canceled listener
      // is not bound to the activity.
      FirebaseInstanceId.getInstance().getInstanceId()
          .addOnSuccessListener(this, instanceIdResult ->
              LogUtil.log(activity.getClass(), "onSuccess", "FcmToken 발급 성공"))
          .addOnFailureListener(this, exception ->
              LogUtil.log(activity.getClass(), "onFailure", "FcmToken 발급 실패", exception))
          .addOnCanceledListener(() ->
              LogUtil.log(activity.getClass(), "onCanceled", "FcmToken 발급 취소"))
          .addOnCompleteListener(this, task -> {

            LogUtil.log(activity.getClass(), "onComplete", "완료");

            InstanceIdResult idResult = null;
            try {
              // getResult throws for failed or canceled tasks, which leaves idResult null.
              idResult = task.getResult();
            } catch (RuntimeException e) {
              //실패하거나 취소된 작업은 결과 대신 예외를 던진다 (실패는 onFailure에서 기록)
            }

            String issuedToken = null;

            //idInstanceId 객체 생성에 문제가 있거나, 기타 이유로 정상반환 하지 않을 경우
            if (idResult != null) {
              issuedToken = idResult.getToken();
            } else {
              LogUtil.log(activity.getClass(), "onComplete", "FcmToken 없이 종료");
            }

            //발급받은 토큰을 저장
            PrefUtil.setFcmToken(activity.getApplicationContext(), issuedToken);

            // On failure a null token is stored, so uploadToken reports false, and the next call
            // to uploadPushToken fetches a token again.
            uploadToken();
          });
    }
  }

  /**
   * push 토큰을 업데이트를 시도한다.
   */
  private void uploadToken() {

    String loginToken = PrefUtil.getLoginToken(InstanceIdActivity.this);
    // Without a login there is no account to attach the token to, so the result is reported as
    // failed without a request.
    if (Utils.isEmptyString(loginToken)) {
      LogUtil.log(getClass(), "uploadToken", "로그인 하지 않은 상태라서 토큰 올려주기 종료");
      uploadPushTokenResult(false);//업로드 실퍠처리
      return;
    }

    String guId = PrefUtil.getAdId(InstanceIdActivity.this);
    String fcmToken = PrefUtil.getFcmToken(InstanceIdActivity.this);

    //guid, fcmToken 만들어졌는지 확인
    if (Utils.isEmptyString(guId) || Utils.isEmptyString(fcmToken)) {
      CrashUtil.log("토큰정보가 온전하지 못해서 올려주기 종료. guId=" + guId + ", fcmToken=" + fcmToken, new Exception());
      uploadPushTokenResult(false);//업로드 실퍠처리
      return;
    }

    // The user's push-content switch is sent along, so this same call also updates the
    // notification setting on the server.
    boolean pushSetting = PrefUtil.getPushContentsState(InstanceIdActivity.this);
    ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar);

    ServerApiService.getApi().updatePushToken(loginToken, guId, fcmToken, Skin10Constants.DEVICE_TYPE, pushSetting)
        .enqueue(new UpdatePushTokenCallback(this, progressBar));
  }

  /**
   * push 토큰이 업로드된 결과를 보고한다.
   *
   * @param result : true-정상, false-이상
   */
  protected abstract void uploadPushTokenResult(boolean result);

  /**
   * push-token 업로드 콜백 클래스
   */
  class UpdatePushTokenCallback extends CommonCallback<InstanceIdActivity, RespNoDataModel> {

    UpdatePushTokenCallback(InstanceIdActivity activity, ProgressBar progressBar) {
      super(activity, progressBar, 0);
    }

    @Override
    public void onResponse(Call<RespNoDataModel> call, Response<RespNoDataModel> response) {

      // When isActive() is false, the response is dropped and no result is reported.
      if (!isActive()) {
        LogUtil.log(getClass(), "onResponse", "응답무시. response=" + response);
        return;
      }

      RespNoDataModel body = response.body();

      //push 토큰이 업로드 성공." 알림설정" 변경시 시도되는 API
      if (response.isSuccessful() && body != null && body.header != null && body.header.resultCode == 0) {

        // Success needs an HTTP success, a body, a header and result code 0; anything else takes
        // the failure branch.
        refActivity.get().uploadPushTokenResult(true);

      } else { //실패처리
        StringBuilder extra = new StringBuilder("pushToken 올려주기 실패. ");

        // The server's code and message are added only when the body carried a header.
        if (body != null && body.header != null) {
          extra.append("resultCode=").append(body.header.resultCode).append(", ").append("resultMessage=").append(body.header.resultMessage);
        }

        CrashUtil.log(extra.toString(), new Exception());

        refActivity.get().uploadPushTokenResult(false);
      }
    }

    @Override
    public void onFailure(Call<RespNoDataModel> call, Throwable t) {

      // Failures are logged even when the callback is no longer active; only the result report is
      // skipped.
      LogUtil.log(getClass(), "onFailure", "call : " + call, t);

      if (!isActive()) {
        return;
      }

      //푸시업데이트 실패 처리
      refActivity.get().uploadPushTokenResult(false);

    }

    @Override
    protected Integer processResponse(boolean isSuccessful, RespNoDataModel body) {
      //처리 계획없음
      return null;
    }
  }
}
