/*
 * Runs a skin questionnaire that ends in a diagnosis request. getRandomQuestions loads the
 * questions into the pager, and the continue button steps through them, gated by
 * checkRandomContinueButton. One page asks the user to pick a skin trouble; the following pages
 * hold yes/no questions stored in yesNoAnswer. After the last page, MSG_SHOW_WAIT_RESULT runs
 * local image detection on a worker thread, then sendAnswer uploads the answers, measurements and
 * four images; a good reply opens DiagRankActivity. Network callbacks and the worker thread report
 * only through mHandler, which switches between the question, wait and error layouts.
 */
package com.branobex.main.diag.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.branobex.R;
import com.branobex.main.common.SwipeViewPager;
import com.branobex.main.diag.consult.DiagRankActivity;
import com.branobex.main.diag.detect.DiagLocalImgAnalyzer;
import com.branobex.main.diag.detect.DiagLocalImgResult;
import com.branobex.model.DiagConsultModel;
import com.branobex.model.DiagQuestionModel;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespDiagAnswerModel;
import com.branobex.network.model.RespDiagQuestionModel;
import com.branobex.util.GlideUtil;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.PrefUtil;
import com.branobex.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiagQuestionActivity extends Activity
{
	// 네트워크 에러 메시지 표시 시간
	private static final int NET_ERROR_DURATION = 2000;

	private SwipeViewPager questionPager;
	private Button mBtnContinue;
	private RelativeLayout questionLayout, waitLayout, errorLayout;
	private DiagQuestionModel diagQuestions;
	private DiagConsultModel diagServerRes;

	/**
	 * RESULT_NOT marks an unanswered question. These values are copied as-is into the askin fields
	 * sent to the server, whose starting value of -1 equals RESULT_NOT.
	 */
	private final int RESULT_NOT = -1, RESULT_NO = 0, RESULT_YES = 1;
	/**
	 * Allocated lazily by setRandomResult, once questions exist, with one slot per server
	 * question. A question's slot is (page - 1) * 5 plus its row on the page.
	 */
	private int [] yesNoAnswer = null;
	/**
	 * Indexes match btn_skin_trouble_1..4. processSkinTrouble keeps at most one entry true, and
	 * sendAnswer sends the index of the first true entry.
	 */
	private final boolean [] mySkinTrouble = {
			false, false, false, false
	}; // 진단 전 4개 중 선택

	// 서버 요청에 사용될 보고서 내용
	private int askinType1 = -1,
				askinType2 = -1,
				askinDetailS1 = -1,
				askinDetailS2 = -1,
				askinDetailT1 = -1,
				askinDetailT2 = -1,
				askinTroubleN1 = -1,
				askinTroubleN2 = -1,
				askinTroubleG1 = -1,
				askinTroubleG2 = -1,
				askinTroubleS1 = -1,
				askinTroubleS2 = -1,
				askinTroubleY1 = -1,
				askinTroubleY2 = -1,
				faceArea = 0, // 얼굴 면적
				poresCount = 0, poresArea = 0,
				melanCount = 0, melanArea = 0 ;
	/**
	 * Empty until loadSkinDiagResult stores the analyzer's output files; sendAnswer builds its
	 * upload bodies from these paths.
	 */
	private String imgOrigPath = "", imgDiagPath = "",
						imgPoresPath = "", imgMelanPath = "" ;

	private static final int MSG_SHOW_QUESTION = 1; // 질문하는 페이지
	private static final int MSG_SHOW_WAIT_RESULT = 2; // 결과값을 기다리는 페이지
	private static final int MSG_RESULT_COMPLETED = 3; // 결과가 있는 페이지(다음 단계로)
	private static final int MSG_SHOW_ERROR_MSG = 4; // 에러 메시지 표시
	// 서버와 통신을 위한 메시지 핸들러 변수
	private static final int MSG_SERVER_ERROR = 5; // 네트워크 에러, 질문을 다시 요청
	private static final int MSG_SERVER_ERROR_STATUS = 6; // 서버 응답 에러, 답변을 다시 전송
	private static final int MSG_INVALID_TOKEN = 7; // 잘못된 토큰

	/**
	 * Created on the thread that builds the activity, the main thread, so messages posted from
	 * Retrofit callbacks or the analysis thread run their view changes on the UI thread.
	 */
	private final Handler mHandler = new ViewChangeHandler(this);

	/**
	 * Keeps only a weak reference, so a queued message does not hold a destroyed activity alive;
	 * once the activity is collected, messages are dropped.
	 */
	static class ViewChangeHandler extends Handler
	{
		private final static String TAG = "DiagQuestionActivity$ViewChangeHandler";

		private final WeakReference<DiagQuestionActivity> activity;
		ViewChangeHandler(DiagQuestionActivity activity)
		{
			this.activity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			DiagQuestionActivity parent = activity.get();
			if(parent == null)
				return;

			LogUtil.log(getClass(), "handleMessage", "msg.what=" + msg.what);
			switch(msg.what)
			{
				case MSG_SHOW_QUESTION:
					// 질문 화면 표시
					parent.questionLayout.setVisibility(View.VISIBLE);
					parent.waitLayout.setVisibility(View.GONE);
					parent.errorLayout.setVisibility(View.GONE);
					// A fresh question set always starts from the first page.
					parent.questionPager.setCurrentItem(0);
					break;
				case MSG_SHOW_WAIT_RESULT:
					// 답변을 보내고 상담결과 보기 위해 기다리는 화면 표시
					parent.questionLayout.setVisibility(View.GONE);
					parent.errorLayout.setVisibility(View.GONE);
					parent.waitLayout.setVisibility(View.VISIBLE);
					// faceArea stays 0 until loadSkinDiagResult stores the detected face height.
					// The first pass therefore runs analysis. A retry after
					// MSG_SERVER_ERROR_STATUS comes back here with a nonzero faceArea and only
					// resends the stored result.
					if(parent.faceArea == 0)
					{ // 로컬 이미지 분석이 필요하면 실행
						parent.skinDiagProcessing();
					}
					else
					{
						parent.sendAnswer(); // 서버로 답변 전송
					}
					break;
				case MSG_RESULT_COMPLETED:
					// 답변을 보내고 상담결과 가져오기 성공했을 때에 이동
					parent.launchDiagResultActivity();
					break;
				case MSG_SHOW_ERROR_MSG:
					String errMsg = (String) msg.obj;
					Toast.makeText(parent.getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
					// Closing the screen after the toast ends the flow, for example when no face
					// was detected.
					parent.finish();
					break;
				case MSG_SERVER_ERROR:
					// true makes the retry button fetch the questions again, since the question
					// load failed.
					parent.showNetError((String) msg.obj, true);
					break;
				case MSG_SERVER_ERROR_STATUS:
					// 서버에서 특정한 이유로 응답 에러를 보내는 경우
					parent.showNetError((String) msg.obj, false);
					break;
				case MSG_INVALID_TOKEN:
					// 토큰이 유효하지 않아서 어차피 진단은 의미가 없음
					IntentUtil.goLogin(parent, null);
					Toast.makeText(parent.getApplicationContext(),
								R.string.error_invalid_token, Toast.LENGTH_SHORT).show();
					parent.finish();
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.nothing, R.anim.fade_out);
		Utils.showStatusBar(DiagQuestionActivity.this);

		setContentView(R.layout.activity_diag_question);
		questionLayout = (RelativeLayout) findViewById(R.id.diag_question_layout);
		waitLayout = (RelativeLayout) findViewById(R.id.diag_wait_layout);
		errorLayout = (RelativeLayout) findViewById(R.id.net_err_layout);
		mBtnContinue = (Button) findViewById(R.id.btn_continue);

		// 결과 보기 기다리는 페이지의 GIF 이미지 표시
		GlideUtil.drawGif(this, R.raw.loading_progress,
						(ImageView) findViewById(R.id.img_diag_wait_result), -1);
		questionPager = (SwipeViewPager) findViewById(R.id.diag_vpager);
		// Swiping is off, so only the continue and close buttons move pages, and the continue
		// button can refuse to advance until the page is answered.
		questionPager.setPagingEnabled(false);

		// 초기 페이지는 질문 페이지로 설정
		questionLayout.setVisibility(View.VISIBLE);
		waitLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);

		// The close control works as a back step: on page 2 it goes to page 1, and on page 0 it
		// leaves the screen through onBackPressed.
		findViewById(R.id.closeLayout).setOnClickListener(view ->
		{
			int pos = questionPager.getCurrentItem();
			LogUtil.log(getClass(), "setOnClickListener", "pos=" + pos);
			if(pos > 0)
			{ // 이전 질문들 중에 하나로 돌아감
				questionPager.setCurrentItem(pos - 1);
			}
			else // pos == 0 첫번째 페이지인 경우
				onBackPressed();
		});

		questionPager.addOnPageChangeListener(new QuestionPageChangeListener());
		// Advances one page. For example, with 4 pages, pressing on page 3 makes pos 4, which
		// equals the count, so the wait screen starts instead.
		mBtnContinue.setOnClickListener(view ->
		{
			int pos = questionPager.getCurrentItem();
			int cnts = questionPager.getAdapter().getCount();
			pos++;
			if(pos < cnts)
				questionPager.setCurrentItem(pos);
			else if(pos == cnts) // 안드로이드 피부 분석 요청 단계로 변경
				mHandler.sendEmptyMessage(MSG_SHOW_WAIT_RESULT);
		});

		// The request is asynchronous; until its callback sets the adapter, the pager has no
		// pages.
		getRandomQuestions();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class QuestionPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

		@Override
		public void onPageSelected(int position)
		{
			// Once questions are loaded, position 0 maps to label case 1, so each page's button
			// names the next step: position 3 shows next5. Without questions, position 0 falls to
			// the default label.
			int page = position + (diagQuestions != null ? 1 : 0);
			switch(page)
			{
				case 1:
					mBtnContinue.setText(getString(R.string.diag_ques_next2));
					break;
				case 2:
					mBtnContinue.setText(getString(R.string.diag_ques_next3));
					break;
				case 3:
					mBtnContinue.setText(getString(R.string.diag_ques_next4));
					break;
				case 4:
					mBtnContinue.setText(getString(R.string.diag_ques_next5));
					break;
				default: // 서버에서 받아오지 못해도 화면상으로 보여주어야 함
					mBtnContinue.setText(getString(R.string.diag_ques_next1));
					break;
			}
			// Redraws the stored answers when a page is revisited and recomputes whether continue
			// is allowed.
			setViewWithResult(position);
		}

		private void setViewWithResult(int page)
		{
			LogUtil.log(getClass(), "setViewWithResult",
							"page=" + page + ", 질문=" + (diagQuestions == null ? "없음" : "있음"));
			if(diagQuestions == null)
				return;

			// Relies on each page view being tagged with its position.
			View view = questionPager.findViewWithTag(page);
			if(page == 0)
			{
				int [] resIds = new int[]{
							R.id.btn_skin_trouble_1, R.id.btn_skin_trouble_2,
							R.id.btn_skin_trouble_3, R.id.btn_skin_trouble_4
				};
				for(int i = 0; i < 4; i++)
					view.findViewById(resIds[i]).setSelected(mySkinTrouble[i]);
			}
			else
			{
				int [] resIds = new int[]{
							R.id.btn_diag_question_yes_1, R.id.btn_diag_question_no_1,
							R.id.btn_diag_question_yes_2, R.id.btn_diag_question_no_2,
							R.id.btn_diag_question_yes_3, R.id.btn_diag_question_no_3,
							R.id.btn_diag_question_yes_4, R.id.btn_diag_question_no_4,
							R.id.btn_diag_question_yes_5, R.id.btn_diag_question_no_5
				};
				// Page p covers answers (p - 1) * 5 onward. Page 3 shows only 4 rows, so it covers
				// indexes 10..13. Passing RESULT_NOT only redraws the buttons and leaves the
				// stored answers unchanged.
				int start = (page - 1) * 5;
				int cnts = page != 3 ? 5 : 4;
				for(int i = 0; i < cnts; i++)
					setRandomResult(start + i, RESULT_NOT, view, resIds[i * 2], resIds[i * 2 + 1]);
			}

			checkRandomContinueButton(page);
		}

		@Override
		public void onPageScrollStateChanged(int state) { }
	}

	/**
	 * Shared by every page through the adapter. The pressed id picks the row, and the answer index
	 * is (page - 1) * 5 + row. For example, yes_3 on page 2 stores RESULT_YES at index 7. Every
	 * click then re-evaluates the continue button.
	 */
	private final View.OnClickListener mRandomClickListener = new View.OnClickListener()
	{
		private int [] skinTroubleResourceId = new int [] {
						R.id.btn_skin_trouble_1, R.id.btn_skin_trouble_2,
						R.id.btn_skin_trouble_3, R.id.btn_skin_trouble_4
		};

		@Override
		public void onClick(View view)
		{
			int page = questionPager.getCurrentItem();
			View vpView = questionPager.findViewWithTag(page);
			LogUtil.log(getClass(), "mRandomClickListener, onClick",
							"page=" + page + ", id=" + view.getId());
			switch(view.getId())
			{
				case R.id.btn_diag_question_no_1:
					setRandomResult((page - 1) * 5, RESULT_NO, vpView,
							R.id.btn_diag_question_yes_1, R.id.btn_diag_question_no_1);
					break;
				case R.id.btn_diag_question_no_2:
					setRandomResult((page - 1) * 5 + 1, RESULT_NO, vpView,
							R.id.btn_diag_question_yes_2, R.id.btn_diag_question_no_2);
					break;
				case R.id.btn_diag_question_no_3:
					setRandomResult((page - 1) * 5 + 2, RESULT_NO, vpView,
							R.id.btn_diag_question_yes_3, R.id.btn_diag_question_no_3);
					break;
				case R.id.btn_diag_question_no_4:
					setRandomResult((page - 1) * 5 + 3, RESULT_NO, vpView,
							R.id.btn_diag_question_yes_4, R.id.btn_diag_question_no_4);
					break;
				case R.id.btn_diag_question_no_5:
					setRandomResult((page - 1) * 5 + 4, RESULT_NO, vpView,
							R.id.btn_diag_question_yes_5, R.id.btn_diag_question_no_5);
					break;
				case R.id.btn_diag_question_yes_1:
					setRandomResult((page - 1) * 5, RESULT_YES, vpView,
							R.id.btn_diag_question_yes_1, R.id.btn_diag_question_no_1);
					break;
				case R.id.btn_diag_question_yes_2:
					setRandomResult((page - 1) * 5 + 1, RESULT_YES, vpView,
							R.id.btn_diag_question_yes_2, R.id.btn_diag_question_no_2);
					break;
				case R.id.btn_diag_question_yes_3:
					setRandomResult((page - 1) * 5 + 2, RESULT_YES, vpView,
							R.id.btn_diag_question_yes_3, R.id.btn_diag_question_no_3);
					break;
				case R.id.btn_diag_question_yes_4:
					setRandomResult((page - 1) * 5 + 3, RESULT_YES, vpView,
							R.id.btn_diag_question_yes_4, R.id.btn_diag_question_no_4);
					break;
				case R.id.btn_diag_question_yes_5:
					setRandomResult((page - 1) * 5 + 4, RESULT_YES, vpView,
							R.id.btn_diag_question_yes_5, R.id.btn_diag_question_no_5);
					break;
				case R.id.btn_skin_trouble_1:
				case R.id.btn_skin_trouble_2:
				case R.id.btn_skin_trouble_3:
				case R.id.btn_skin_trouble_4:
					processSkinTrouble(vpView, view);
					break;
				default:
					break;
			}
			checkRandomContinueButton(page);
		}

		// Pressing trouble 2 while trouble 1 is selected selects 2 and clears 1. Pressing 2 again
		// leaves all four false, which disables continue on page 0.
		private void processSkinTrouble(View vpView, View pressedView)
		{
			if(vpView == null || pressedView == null)
				return;

			// The pressed entry follows its new selected state, and every other entry is cleared,
			// so at most one trouble is kept.
			pressedView.setSelected(!pressedView.isSelected());
			for(int i = 0; i < skinTroubleResourceId.length; i++)
			{
				if(pressedView.getId() == skinTroubleResourceId[i])
				{
					mySkinTrouble[i] = pressedView.isSelected();
				}
				else
				{
					changeUnselected(vpView, skinTroubleResourceId[i]);
					mySkinTrouble[i] = false;
				}
			}
		}

		private void changeUnselected(View vpView, int id)
		{
			if(vpView == null)
				return;

			DiagSelection selectButton = (DiagSelection) vpView.findViewById(id);
			if(selectButton != null)
				selectButton.setSelected(false);
		}
	};

	/**
	 * Ignores answers until questions exist, then fills a new array with RESULT_NOT. Indexes
	 * outside the array are dropped, such as a fifth row whose slot exceeds the question count.
	 * The yes and no buttons are then set from the stored value, so at most one of the pair is
	 * selected.
	 */
	private void setRandomResult(int qIndex, int result, View vpView, int yesId, int noId)
	{
		if(yesNoAnswer == null)
		{ // 값을 서버에서 아직 받지 못해서 값이 없는 경우는 무시
			if(diagQuestions == null)
				return;
			yesNoAnswer = new int[diagQuestions.skinQuestion.size()];
			for(int i = 0; i < yesNoAnswer.length; i++)
				yesNoAnswer[i] = RESULT_NOT;
		}
		
		LogUtil.log(getClass(), "setRandomResult", "qIdx=" + qIndex);
		if(qIndex < 0 || qIndex >= yesNoAnswer.length)
		{ // 강제로 qIndex 값이 오류가 나는 경우를 막기 위함
			LogUtil.log(getClass(), "setRandomResult", "범위오류, qIdx=" + qIndex);
			return;
		}

		// 새로운 값만 갱신하고, 아닌 값은 기존 값 유지
		if(result != RESULT_NOT)
			yesNoAnswer[qIndex] = result;

		if(vpView == null)
			return;

		Button yesButton = (Button) vpView.findViewById(yesId);
		Button noButton = (Button) vpView.findViewById(noId);
		yesButton.setSelected(yesNoAnswer[qIndex] == RESULT_YES);
		noButton.setSelected(yesNoAnswer[qIndex] == RESULT_NO);
	}
	
	/**
	 * Page 0 needs at least one trouble selected. A question page needs every existing slot in its
	 * five-slot block answered; for example, with 14 answers, page 3 checks only 10..13. If no
	 * answer array exists yet, continue stays disabled on question pages.
	 */
	private void checkRandomContinueButton(int page)
	{
		boolean allSelected = false;
		if(page == 0)
		{
			for(int i = 0; i < mySkinTrouble.length; i++)
			{
				if(mySkinTrouble[i])
				{
					allSelected = true;
					break;
				}
			}
		}
		else if(yesNoAnswer != null)
		{
			int start = (page - 1) * 5;
			allSelected = true;
			for(int i = start; i < start + 5; i++)
			{
				if(i >= yesNoAnswer.length)
					break;
				if(yesNoAnswer[i] == RESULT_NOT)
					allSelected = false;
			}
		}

		// Touches the button only when its state actually changes.
		if(mBtnContinue.isEnabled() != allSelected)
			mBtnContinue.setEnabled(allSelected);
	}

	/**
	 * Saves the result's skin string to preferences, then passes the result to DiagRankActivity
	 * under the key "DiagResult". Both puts use the same key, so the Bundle keeps only the later
	 * parcelable entry. Finishing removes this screen from the back stack.
	 */
	private void launchDiagResultActivity()
	{
		PrefUtil.setUserSkinString(this, diagServerRes.skinString);
		LogUtil.log(getClass(), "launchDiagResultActivity", "skinString=" + diagServerRes.skinString);

		Intent intent = new Intent(this, DiagRankActivity.class);
		Bundle data = new Bundle();
		data.putSerializable("DiagResult", diagServerRes);
		data.putParcelable("DiagResult", diagServerRes);
		intent.putExtras(data);
		startActivity(intent);
		finish();
	}

	/**
	 * Detection runs on a new thread, off the UI thread. On success, the result is read and
	 * sendAnswer is called from that thread, and sendAnswer only enqueues its request. If nothing
	 * is detected, the error message closes the screen.
	 */
	private void skinDiagProcessing()
	{ // 피부분석하기
		new Thread()
		{
			@Override
			public void run()
			{
				DiagLocalImgAnalyzer diagCheck = new DiagLocalImgAnalyzer(DiagLocalImgAnalyzer.TYPE_DETECT);
				boolean detected = diagCheck.detectObjects();
				if(detected)
				{ // 분석 결과를 읽어 서버로 전송
					loadSkinDiagResult();
					sendAnswer();
				}
				else
				{
					mHandler.obtainMessage(MSG_SHOW_ERROR_MSG,
									getString(R.string.error_diag_noface)).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Copies the analyzer's static results into the fields sent by sendAnswer. Setting faceArea
	 * here is what lets a later retry skip analysis.
	 */
	private void loadSkinDiagResult()
	{
		faceArea = DiagLocalImgResult.faceHeight;
		poresCount = DiagLocalImgResult.info_contour[0];
		poresArea = DiagLocalImgResult.info_contour[1];
		melanCount = DiagLocalImgResult.info_contour[6];
		melanArea = DiagLocalImgResult.info_contour[7];
		imgOrigPath = DiagLocalImgResult.getOriginFileName();
		imgDiagPath = DiagLocalImgResult.getRedFileName();
		imgPoresPath = DiagLocalImgResult.getPoresFileName();
		imgMelanPath = DiagLocalImgResult.getMelaninFileName();
	}

	/**
	 * Fetches the question set with the stored login token. A failed HTTP status, a nonzero
	 * resultCode, missing data or a transport failure each post MSG_SERVER_ERROR, whose retry
	 * calls this method again.
	 */
	private void getRandomQuestions()
	{
		String token = PrefUtil.getLoginToken(getApplicationContext());
		Call<RespDiagQuestionModel> question = ServerApiService.getApi().getDiagQuestion(token);
		question.enqueue(new Callback<RespDiagQuestionModel>()
		{
			@Override
			public void onResponse(Call<RespDiagQuestionModel> call, Response<RespDiagQuestionModel> response)
			{
				// The body is read before the status check but is used only in the success branch.
				RespDiagQuestionModel serverRes = response.body();
				if(response.isSuccessful())
				{
					if(serverRes.header.resultCode != 0
									|| serverRes.data == null)
					{
						Message msg = Message.obtain();
						msg.what = MSG_SERVER_ERROR;
						msg.obj = getString(R.string.error_internal);
						mHandler.sendMessage(msg);
					}
					else
					{
						LogUtil.log(getClass(), call, response);
						diagQuestions = serverRes.data;
						// The adapter gets the user's nickname and the shared click listener that
						// records answers.
						DiagQuestionPagerAdapter adapter = new DiagQuestionPagerAdapter(
										getApplicationContext(), diagQuestions,
										PrefUtil.getNickName(DiagQuestionActivity.this),
										mRandomClickListener);
						questionPager.setAdapter(adapter);
						questionPager.setCurrentItem(0);
						mHandler.sendEmptyMessage(MSG_SHOW_QUESTION);
					}
				}
				else
				{
					Message msg = Message.obtain();
					msg.what = MSG_SERVER_ERROR;
					msg.obj = getString(R.string.error_internal);
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Call<RespDiagQuestionModel> call, Throwable t)
			{
				Message msg = Message.obtain();
				msg.what = MSG_SERVER_ERROR;
				msg.obj = getString(R.string.error_internal);
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Maps answers by each question's key rather than its position, so the server's question order
	 * does not matter. For example, if index 3 has key "qskinDetailT1", yesNoAnswer[3] goes to
	 * askinDetailT1. Keys without a case are logged and skipped, and fields whose key never
	 * appears stay -1.
	 */
	private void matchAnswerParams()
	{
		if(diagQuestions == null)
			return;

		for(int i = 0; i < diagQuestions.skinQuestion.size(); i++)
		{
			String key = diagQuestions.skinQuestion.get(i).key;
			switch(key)
			{
				case "qskinType1":
					askinType1 = yesNoAnswer[i];
					break;
				case "qskinType2":
					askinType2 = yesNoAnswer[i];
					break;
				case "qskinDetailS1":
					askinDetailS1 = yesNoAnswer[i];
					break;
				case "qskinDetailS2":
					askinDetailS2 = yesNoAnswer[i];
					break;
				case "qskinDetailT1":
					askinDetailT1 = yesNoAnswer[i];
					break;
				case "qskinDetailT2":
					askinDetailT2 = yesNoAnswer[i];
					break;
				case "qskinTroubleN1":
					askinTroubleN1 = yesNoAnswer[i];
					break;
				case "qskinTroubleN2":
					askinTroubleN2 = yesNoAnswer[i];
					break;
				case "qskinTroubleG1":
					askinTroubleG1 = yesNoAnswer[i];
					break;
				case "qskinTroubleG2":
					askinTroubleG2 = yesNoAnswer[i];
					break;
				case "qskinTroubleS1":
					askinTroubleS1 = yesNoAnswer[i];
					break;
				case "qskinTroubleS2":
					askinTroubleS2 = yesNoAnswer[i];
					break;
				case "qskinTroubleY1":
					askinTroubleY1 = yesNoAnswer[i];
					break;
				case "qskinTroubleY2":
					askinTroubleY2 = yesNoAnswer[i];
					break;
				default:
					LogUtil.log(getClass(), "matchAnswerParams", "알 수 없는 key=" + key);
			}
		}
	}

	/**
	 * Sends the trouble choice, all answer fields, the image measurements and four image files in
	 * one request.
	 */
	private void sendAnswer()
	{ // 설문 끝날 때의 answer value 설정한 값을 서버에 전송
		matchAnswerParams();
		logAnswer();

		/* 전송 정보를 요청한 후 결과가 올 때까지 기다림 */
		int skinTrouble = 0; // 선택된 항목 중에 처음 한개 전송
		// For {false, false, true, false} this sends 2; with nothing selected it sends 0.
		for(int i = 0; i < mySkinTrouble.length; i++)
		{
			if(mySkinTrouble[i])
			{
				skinTrouble = i;
				break;
			}
		}

		File origFile = new File(imgOrigPath);
		MediaType imgMediaType = MediaType.parse("image/*");
		RequestBody origBody = RequestBody.create(imgMediaType, origFile);
		File diagFile = new File(imgDiagPath);
		RequestBody diagBody = RequestBody.create(imgMediaType, diagFile);
		File poresFile = new File(imgPoresPath);
		RequestBody poresBody = RequestBody.create(imgMediaType, poresFile);
		File melaFile = new File(imgMelanPath);
		RequestBody melaBody = RequestBody.create(imgMediaType, melaFile);

		String token = PrefUtil.getLoginToken(getApplicationContext());
		Call<RespDiagAnswerModel> diagResult = ServerApiService.getApi()
						.sendDiagAnswer2(token, skinTrouble, askinType1, askinType2,
										askinDetailS1, askinDetailS2, askinDetailT1, askinDetailT2,
										askinTroubleN1, askinTroubleN2, askinTroubleG1, askinTroubleG2,
										askinTroubleS1, askinTroubleS2, askinTroubleY1, askinTroubleY2,
										faceArea, poresCount, poresArea, melanCount, melanArea,
										origBody, diagBody, poresBody, melaBody);

		diagResult.enqueue(new Callback<RespDiagAnswerModel>()
		{
			@Override
			public void onResponse(Call<RespDiagAnswerModel> call, Response<RespDiagAnswerModel> response)
			{
				RespDiagAnswerModel serverRes = response.body();
				if(response.isSuccessful())
				{
					LogUtil.log(getClass(), call, response);
					// Any reply that is not a usable result goes to MSG_SERVER_ERROR_STATUS, whose
					// retry resends the answers.
					if(serverRes.header.resultCode != 0
									|| serverRes.data == null)
					{
						Message msg = Message.obtain();
						msg.what = MSG_SERVER_ERROR_STATUS;
						msg.obj = getString(R.string.error_internal);
						mHandler.sendMessage(msg);
					}
					else
					{
						diagServerRes = serverRes.data;
						mHandler.sendEmptyMessage(MSG_RESULT_COMPLETED);
					}
				}
				else if(response.code() == 401)
				{
					Message msg = Message.obtain();
					msg.what = MSG_INVALID_TOKEN;
					mHandler.sendMessage(msg);
					LogUtil.log(getClass(), "sendAnswer", "토큰이 유효하지 않아서 응답을 처리할 수 없는 경우. 미안하지만 다시 로그인해서 측정해야함");
				}
				else
				{
					Message msg = Message.obtain();
					msg.what = MSG_SERVER_ERROR_STATUS;
					msg.obj = getString(R.string.error_internal);
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Call<RespDiagAnswerModel> call, Throwable t)
			{
				Message msg = Message.obtain();
				msg.what = MSG_SERVER_ERROR_STATUS;
				msg.obj = getString(R.string.error_internal);
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Shows the question layout and hides the others, like MSG_SHOW_QUESTION but without resetting
	 * the pager page.
	 */
	private void goPreviousForRetry()
	{
		questionLayout.setVisibility(View.VISIBLE);
		waitLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the error layout and rebinds the retry button on each call, so retry follows the most
	 * recent error kind.
	 */
	private void showNetError(String msg, final boolean randomRetry)
	{
		errorLayout.setVisibility(View.VISIBLE);
		questionLayout.setVisibility(View.GONE);
		waitLayout.setVisibility(View.GONE);
		findViewById(R.id.retry).setOnClickListener(view ->
		{
			if(randomRetry)
			{ // 다시 질문을 받아오려는 경우
				questionLayout.setVisibility(View.VISIBLE);
				waitLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				getRandomQuestions();
			}
			else
			{ // 다시 보고서를 작성해서 보내는 경우
				mHandler.sendEmptyMessage(MSG_SHOW_WAIT_RESULT);
			}
		});
	}

	private void logAnswer()
	{
	}
}
