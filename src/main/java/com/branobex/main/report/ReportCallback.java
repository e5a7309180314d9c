package com.branobex.main.report;

import android.app.Activity;
import android.widget.ProgressBar;

import com.branobex.R;
import com.branobex.network.model.RespReportModel;
import com.branobex.template.CommonCallback;
import com.branobex.util.LogUtil;

public class ReportCallback extends CommonCallback<Activity, RespReportModel> {
    public ReportCallback(Activity activity, ProgressBar progressBar) {
        super(activity, progressBar);
    }

    @Override
    protected Integer processResponse(boolean isSuccessful, RespReportModel respReportModel) {
        LogUtil.log(getClass(), "processResponse","신고성공여부 : " + (isSuccessful && respReportModel.header.resultCode==0) );
        int resId = R.string.report_success;
        // The success string is the default. A failed response, or a received one whose header
        // result code is nonzero, switches it to the internal-error string.
        if (!isSuccessful || respReportModel.header.resultCode != 0)
            resId = R.string.error_internal;
        return resId;
    }
}
