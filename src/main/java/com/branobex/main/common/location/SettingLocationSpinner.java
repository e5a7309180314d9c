package com.branobex.main.common.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.branobex.R;
import com.branobex.main.join.DataChangeListener;
import com.branobex.model.LocationInfo;
import com.branobex.network.ServerApiService;
import com.branobex.network.model.RespLocationListModel;
import com.branobex.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Two region spinners: the top-level region (시/도) and, below the chosen one, its sub-region
 * (구/군). Both lists come from the server, code 0 asking for the top level. Each list starts with
 * a label entry of code 0, which means "not chosen". A spinner whose list has not arrived yet
 * reads as null.
 */
public class SettingLocationSpinner extends LinearLayout {
    private static final String LABEL_LOCATION1 = "시/도";
    private static final String LABEL_LOCATION2 = "구/군";

    private Spinner location1Spinner;
    private Spinner location2Spinner;
    private DataChangeListener listener;

    /** Parent code of the list now in the second spinner, or -1 while none is loaded. */
    private int location2ParentCode = -1;
    /**
     * Codes given to setLocation, chosen once their lists arrive. 0 when nothing is waiting. The
     * sub-region waits for the list under pendingLocation2Parent only.
     */
    private int pendingLocation1Code = 0;
    private int pendingLocation2Code = 0;
    private int pendingLocation2Parent = 0;

    public SettingLocationSpinner(Context context) {
        super(context);
        init(context);
    }

    public SettingLocationSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setDataChangeListener(DataChangeListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.setting_location_spinner, this, true);

        location1Spinner = findViewById(R.id.settingLocation1Spinner);
        location2Spinner = findViewById(R.id.settingLocation2Spinner);

        location1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LocationInfo location1 = getLocation1();
                if (location1 != null && location1.code != location2ParentCode) {
                    loadLocation2(location1.code);
                }
                notifyChanged(location1Spinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        location2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                notifyChanged(location2Spinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        loadLocation1();
    }

    /**
     * Chooses the regions with these codes; 0 leaves a spinner on its label. Lists that have not
     * arrived yet take the choice when they do.
     */
    public void setLocation(int location1Code, int location2Code) {
        pendingLocation1Code = location1Code;
        pendingLocation2Code = location2Code;
        pendingLocation2Parent = location1Code;

        if (location1Spinner.getAdapter() != null) {
            selectCode(location1Spinner, location1Code);
            pendingLocation1Code = 0;
            LocationInfo location1 = getLocation1();
            if (location1 != null && location1.code == location2ParentCode) {
                selectCode(location2Spinner, location2Code);
                pendingLocation2Code = 0;
            }
        }
    }

    /**
     * The chosen top-level region, code 0 for the label; null while the list is not loaded.
     */
    public LocationInfo getLocation1() {
        return (LocationInfo) location1Spinner.getSelectedItem();
    }

    /**
     * The chosen sub-region, code 0 for the label; null while its list is not loaded.
     */
    public LocationInfo getLocation2() {
        if (location2Spinner.getAdapter() == null) {
            return null;
        }
        return (LocationInfo) location2Spinner.getSelectedItem();
    }

    private void notifyChanged(View view) {
        if (listener != null) {
            listener.onChanged(view);
        }
    }

    private void loadLocation1() {
        ServerApiService.getApi().getLocation(0).enqueue(new Callback<RespLocationListModel>() {
            @Override
            public void onResponse(Call<RespLocationListModel> call, Response<RespLocationListModel> response) {
                List<LocationInfo> list = readList(response);
                if (list == null) {
                    return;
                }
                setList(location1Spinner, LABEL_LOCATION1, list);
                if (pendingLocation1Code != 0) {
                    selectCode(location1Spinner, pendingLocation1Code);
                    pendingLocation1Code = 0;
                }
            }

            @Override
            public void onFailure(Call<RespLocationListModel> call, Throwable t) {
                LogUtil.log(getClass(), "loadLocation1", "지역 목록 수신 실패", t);
            }
        });
    }

    /**
     * The label (code 0) has no sub-regions, so its list is only the label and needs no request.
     */
    private void loadLocation2(final int parentCode) {
        location2ParentCode = parentCode;
        if (parentCode == 0) {
            setList(location2Spinner, LABEL_LOCATION2, new ArrayList<>());
            return;
        }

        // The old list goes away at once, so the second spinner reads as null until the new one
        // arrives.
        location2Spinner.setAdapter(null);
        ServerApiService.getApi().getLocation(parentCode).enqueue(new Callback<RespLocationListModel>() {
            @Override
            public void onResponse(Call<RespLocationListModel> call, Response<RespLocationListModel> response) {
                // A later choice in the first spinner makes this answer stale.
                if (parentCode != location2ParentCode) {
                    return;
                }
                List<LocationInfo> list = readList(response);
                if (list == null) {
                    return;
                }
                setList(location2Spinner, LABEL_LOCATION2, list);
                if (pendingLocation2Code != 0 && parentCode == pendingLocation2Parent) {
                    selectCode(location2Spinner, pendingLocation2Code);
                    pendingLocation2Code = 0;
                }
                notifyChanged(location2Spinner);
            }

            @Override
            public void onFailure(Call<RespLocationListModel> call, Throwable t) {
                LogUtil.log(getClass(), "loadLocation2", "지역 목록 수신 실패. code=" + parentCode, t);
            }
        });
    }

    private List<LocationInfo> readList(Response<RespLocationListModel> response) {
        RespLocationListModel body = response.body();
        if (!response.isSuccessful() || body == null || body.header == null || body.header.resultCode != 0 || body.data == null) {
            LogUtil.log(getClass(), "readList", "지역 목록 응답 오류. httpCode=" + response.code());
            return null;
        }
        return body.data;
    }

    private void setList(Spinner spinner, String label, List<LocationInfo> list) {
        List<LocationInfo> data = new ArrayList<>();
        data.add(new LocationInfo(0, label));
        data.addAll(list);

        ArrayAdapter<LocationInfo> adapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_view_nopadding, data);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
    }

    /**
     * Selects the entry with this code; an unknown code leaves the selection as it is.
     */
    private void selectCode(Spinner spinner, int code) {
        if (spinner.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            LocationInfo info = (LocationInfo) spinner.getAdapter().getItem(i);
            if (info.code == code) {
                spinner.setSelection(i, false);
                return;
            }
        }
    }
}
