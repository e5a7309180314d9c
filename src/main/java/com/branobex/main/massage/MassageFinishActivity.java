/*
 * Shows the end screen of a massage passed in the intent and reports the completion to the server.
 * onCreate wires the close button, fills the title and ending text from the "data" extra, and then
 * sends the finish log. A non-zero int in the reply opens a coupon popup of that type.
 */
package com.branobex.main.massage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.model.ARMassageInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespIntModel;
import com.branobex.util.IntentUtil;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;
import com.branobex.util.PrefUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MassageFinishActivity extends AppCompatActivity  {

    private TextView massage_title, txt_recommand;
    private RelativeLayout btn_close;

    private ARMassageInfo arMassageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_massage_finish);

        findViewById(R.id.btn_close).setOnClickListener(v -> {
            finish();
        });

        cacheElements();
        setData();
        massageLogSendGetPopupMessage();
    }

    private void cacheElements() {

        massage_title = findViewById(R.id.massage_title);
        txt_recommand = findViewById(R.id.txt_recommand);

    }

    private void setData() {

        // The extra must be present, since every later step, including the server call, reads
        // fields of arMassageInfo.
        arMassageInfo = getIntent().getParcelableExtra("data");
        massage_title.setText(arMassageInfo.title+" 완료");
        txt_recommand.setText(arMassageInfo.endInfo);

    }


    private void massageLogSendGetPopupMessage(){
        // This call runs after setData because it needs the massageId parsed from the extra.
        ServerApiService.getApi().arMassageFinish(PrefUtil.getToken(this), arMassageInfo.massageId)
                .enqueue(new Callback<RespIntModel>() {

                    @Override
                    public void onResponse(Call<RespIntModel> call, Response<RespIntModel> response) {
                        // A non-2xx reply or an empty body is ignored without notice. Only a
                        // transport failure reaches onFailure and shows the network error toast.
                        if(response.isSuccessful() && response.body() != null) {
                            int popupType = response.body().getData();
                            LogUtil.log(MassageFinishActivity.class, "onResponse", "popupType=" + popupType);
                            // Zero means no popup. Any other value is passed to goCouponIssue as
                            // the popup type, along with the platform fragment manager.
                            if (popupType != 0) {
                                IntentUtil.goCouponIssue(getFragmentManager(), popupType, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RespIntModel> call, Throwable t) {
                        MessageUtil.showToast(MassageFinishActivity.this, getString(R.string.error_network_failed));
                    }
                });
    }

}
