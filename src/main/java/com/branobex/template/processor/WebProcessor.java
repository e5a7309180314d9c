/*
 * Bridges a page shown in a WebView to native code: the page calls toNative with a JSON string,
 * which is posted to the UI thread as a CommandProcessor that reads its "action" field and
 * dispatches on it. Results go back to the page by loading a "javascript:" URL that calls the
 * function named in the message's "callback" field. The share action adds a network round trip,
 * whose SendUserActionCallback calls the page's callback when the reply arrives and may then pass
 * a popup type to IntentUtil.goCouponIssue. The activity is held weakly, and toNative drops a
 * message once the activity is gone, finishing or destroyed.
 */
package com.branobex.template.processor;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.branobex.main.post.plan3.Plan3WebDetailActivity;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespIntModel;
import com.branobex.template.CommonCallback;
import com.branobex.template.CustomWebActivity;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import static com.branobex.Skin10Constants.ITEM_TYPE_AESTHETICIAN;
import static com.branobex.Skin10Constants.ITEM_TYPE_SKINTALK;

/**
 * 웹 페이지에서 native 기능을 호출하기 위한 javascript interface
 */

public class WebProcessor {
	/**
	 * Weak so that a page still calling into the bridge after its screen closes does not keep the
	 * activity from being collected; toNative checks it on each call.
	 */
	private final WeakReference<CustomWebActivity> refActivity;
	private final WebView webView;
	private final ProgressBar progressBar;

	public WebProcessor(CustomWebActivity activity, WebView webView, ProgressBar progressBar) {
		this.refActivity = new WeakReference<>(activity);
		this.webView = webView;
		this.progressBar = progressBar;
	}

	/**
	 * Called by the page's JavaScript on a thread other than the main one, so the work is posted
	 * to the UI thread, where WebView and view calls must run. An empty message or an unusable
	 * activity drops the message without logging.
	 */
	@JavascriptInterface
	public void toNative(String jsonStr) {
		if(Utils.isEmptyString(jsonStr)) {return;}

		final CustomWebActivity activity = refActivity.get();
		if(activity == null || activity.isFinishing() || activity.isDestroyed()) {return;}

		activity.runOnUiThread(new CommandProcessor(activity, webView, progressBar, jsonStr));
	}

	/** 명령 처리기 */
	class CommandProcessor implements Runnable {
		private final CustomWebActivity activity;
		private final WebView webView;
		private final ProgressBar progressBar;
		private final String jsonStr;

		CommandProcessor(CustomWebActivity activity, WebView webView, ProgressBar progressBar, String jsonStr) {
			this.activity = activity;
			this.webView = webView;
			this.progressBar = progressBar;
			this.jsonStr = jsonStr;
		}

		/**
		 * Parses the message and dispatches on "action"; any JSON error, such as a missing "param"
		 * object, is caught and only logged. For example, {"action":"token","callback":"onToken"}
		 * ends with the page's onToken receiving the login token as a quoted string.
		 */
		@Override
		public void run() {
			LogUtil.log(WebProcessor.class, "run", "수신 : " + jsonStr);
			try {
				JSONObject json = new JSONObject(jsonStr);
				// The null fallback marks a missing action, which the empty check rejects before
				// the switch.
				String action = json.optString("action", null);

				if(Utils.isEmptyString(action)) {
					LogUtil.log(WebProcessor.class, "run", "action없음 : " + jsonStr);
					return;
				}

				switch(action) {
					case "token": {                // 인코딩된 토큰 전달하기
						String callback = json.optString("callback", "");
						processToken(callback);
						break;
					}
					case "xdev": {                // dev key 전달하기
						String callback = json.optString("callback", "");
						processXdev(callback);
						break;
					}
					case "sendUserAction": {    // 사용자행동전송
						// getJSONObject throws when "param" is absent, which ends the command in
						// the catch below; type and token inside it may each be null.
						JSONObject param = json.getJSONObject("param");
						String callback = json.optString("callback");
						String type = param.optString("type", null);
						String token = param.optString("token", null);
						processSendUserAction(type, token, callback);
						break;
					}
					case "browsing": {            // 외부브라우저열기
						String url = json.optString("url");
						if(!Utils.isEmptyString(url)) {
							IntentUtil.goSystemBrowsing(activity, url);
						}
						break;
					}
					case "postView": {            // 게시물 상세보기
						JSONObject param = json.getJSONObject("param");

						if(param == null) {
							LogUtil.log(getClass(), "run", "파라미터 구조가 유효하지 않음 ");
							return;
						}

						// -1 marks a missing or non-numeric value, rejected below before routing
						// by post type to the matching detail screen.
						int postType = param.optInt("type", -1);
						int postId = param.optInt("postId", -1);

						if(postType == -1 || postId == -1) {
							LogUtil.log(getClass(), "run", "파라미터 값이 유효하지 않음 ");
							return;
						}

						switch(postType) {
							case ITEM_TYPE_SKINTALK: {
								IntentUtil.goBeautyDetail(activity, postId, null);
								break;
							}
							case ITEM_TYPE_AESTHETICIAN: {
								IntentUtil.goAestheDetail(activity, postId);
								break;
							}
							default: {
								LogUtil.log(getClass(), "run", "postType이 유효하지 않음");
								break;
							}
						}
						break;
					}
					case "joinPlan3": {
						// Only the plan-3 detail screen handles this action; on any other activity
						// the message is ignored without logging.
						if(!(this.activity instanceof Plan3WebDetailActivity)) {return;}
						Plan3WebDetailActivity act = (Plan3WebDetailActivity)this.activity;
						JSONObject param = json.getJSONObject("param");

						if(param == null) {
							LogUtil.log(getClass(), "run", "파라미터 구조가 유효하지 않음 ");
							return;
						}

						int postType = param.optInt("type", -1);
						int postId = param.optInt("postId", -1);
						String videoStartDate = param.optString("videoStartDate", null);

						// All three values must pass, the date by Utils.checkPlan3Date, before the
						// activity is told the video ended; any failure logs every value and
						// stops.
						if(postType == -1 || postId == -1 || !Utils.checkPlan3Date(videoStartDate)) {
							LogUtil.log(getClass(), "run", "파라미터 값이 유효하지 않음. postType=" + postType + ", postId=" + postId + ", videoStartDate=" + videoStartDate);
							return;
						}

						act.processVideoEnd(postType, postId, videoStartDate);
						break;
					}
					default: {
						LogUtil.log(WebProcessor.class, "run", "준비되지 않은 action=" + action);
						break;
					}
				}
			} catch (Exception e) {
				LogUtil.log(CommandProcessor.class, "run", "json 처리 실패", e);
			}
		}


		/** 토큰 처리 */
		private void processToken(String callback) {
			// With no token an empty string is sent, so the page's callback still gets one quoted
			// argument, for example javascript:onToken('');
			String token = PrefUtil.getPureLoginToken(activity);
			if(Utils.isEmptyString(token)) {
				token = "";
			}

			callback = getCallbackString(callback, token);

			LogUtil.log(CommandProcessor.class, "processToken", callback);
			webView.loadUrl(callback);
		}

		/** 개발자 도우미text 처리 */
		private void processXdev(String callback) {
			callback = getCallbackString(callback, Utils.getXdevStr());

			LogUtil.log(CommandProcessor.class, "processXdev", callback);
			webView.loadUrl(callback);
		}

		/** 사용자 행동 전송 처리 */
		private void processSendUserAction(String type, String token, String callback) {
			// Only the "appShare" type is handled; any other type is logged and the page gets no
			// callback.
			if(!"appShare".equals(type)) {
				LogUtil.log(WebProcessor.class, "processSendUserAction", "유효하지 않은 type=" + type);
				return;
			}

			String validToken = PrefUtil.getPureLoginToken(activity);
			// The token the page sends must equal the stored login token; on a mismatch or with no
			// login, no request is sent, but the page's callback is still called with no
			// arguments.
			if(Utils.isEmptyString(validToken) || !validToken.equals(token)) {
				LogUtil.log(WebProcessor.class, "processSendUserAction", "유효하지 않은 토큰=" + token);
				String callbackString = getCallbackString(callback);
				webView.loadUrl(callbackString);
				return;
			}

			// The request carries PrefUtil.getLoginToken, a separate call from the
			// getPureLoginToken value compared above.
			Call<RespIntModel> call = ServerApiService.getApi().onAppShare(PrefUtil.getLoginToken(activity));
			call.enqueue(new SendUserActionCallback(activity, progressBar, webView, callback));
		}

		/**
		 * @param callbackName  javascript 함수명
		 * @param params        파라미터 리스트
		 * @return              javascript:callbackName(첫번째 파라미터, 두번째 파라미터, ...);
		 * */
		private String getCallbackString(String callbackName, Object... params) {
			// Joins params with ", " inside a call to callbackName; String and Character values
			// are wrapped in single quotes and all others are appended as their string form. For
			// example, ("cb", "abc", 3) gives javascript:cb('abc', 3); and no params give
			// javascript:cb();
			StringBuilder script = new StringBuilder();

			script.append("javascript:").append(callbackName).append("(");
			int i, size;
			if(params != null && (size = params.length) > 0) {
				for(i = 0; i < size; i++) {
					if(params[i] instanceof String || params[i] instanceof Character) {         // 문자성 데이터는 홑따옴표로 감싼다.
						script.append("'").append(params[i]).append("'");
					} else {
						script.append(params[i]);
					}
					// A separator goes only between items, never after the last.
					if(i < size - 1) {
						script.append(", ");
					}
				}
			}

			return script.append(");").toString();
		}


		/** 사용자 행동 전송 결과 후처리기 */
		class SendUserActionCallback extends CommonCallback<CustomWebActivity, RespIntModel> {
			private final WebView webView;
			private final String callbackName;

			SendUserActionCallback(CustomWebActivity activity, ProgressBar progressBar, WebView webView, String callbackName) {
				super(activity, progressBar, 0);
				this.webView = webView;
				this.callbackName = callbackName;
			}

			@Override
			public void onResponse(Call<RespIntModel> call, Response<RespIntModel> response) {
				// isActive comes from CommonCallback; when it is false the reply is only logged
				// and the page gets no callback.
				if(!isActive()) {
					LogUtil.log(getClass(), "onResponse", "응답무시. response=" + response);
					return;
				}

				String callbackString = CommandProcessor.this.getCallbackString(callbackName);

				// A missing response or body still calls the page's callback but skips
				// processResponse and processEnd.
				if(response == null || response.body() == null) {       // protocol 오류이지만.. 큰일 나는 것은 아니므로
					webView.loadUrl(callbackString);
					return;
				}

				// The page's callback is called with no arguments before the body is examined,
				// whether or not the server reported success.
				webView.loadUrl(callbackString);

				Integer messageId = processResponse(response.isSuccessful(), response.body());
				processEnd(messageId);
			}

			@Override
			protected Integer processResponse(boolean isSuccess, RespIntModel body) {
				// A popup opens only on a successful HTTP reply that has data and resultCode 0,
				// and only for a nonzero popup type; returning null hands processEnd no message
				// id.
				if(isSuccess && body != null && body.data != null && body.header.resultCode == 0) {
					int popupType = body.getData();
					LogUtil.log(SendUserActionCallback.class, "processResponse", "popupType=" + popupType);
					if(popupType != 0) {
						IntentUtil.goCouponIssue(refActivity.get().getFragmentManager(), popupType, null);
					}
				}
				return null;
			}
		}
	}

	
}
