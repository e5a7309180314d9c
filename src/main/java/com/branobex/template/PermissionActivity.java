package com.branobex.template;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.branobex.R;
import com.branobex.util.LogUtil;
import com.branobex.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 권한체크를 담당하는 Activity 클래스
 *
 */
public abstract class PermissionActivity extends Activity {

  //필요권한 요청 코드
  private static final int REQ_PERMISSION = 1;

  //필요 권한 체크용
  private List<String> reqPermissionList;

  //권한허가 여부
  protected boolean hasAllPermissions = false;

  /**
   * 권한이 있는지 체크한다
   *
   * @param permissions : 요청할 안드로이드 권한들. 널 또는 빈값 가능하며 이 때는 그대로 통과됨
   */
  @SuppressLint("NewApi")
  protected boolean checkPermission(String... permissions) {

    if (permissions == null || permissions.length == 0) { //권한을 지정하지 않았을 경우 혹시 모를 실행 예외처리
      LogUtil.log(getClass(), "checkPermission", "권한을 지정하지 않았음. 결함으로 예상됨.");
      hasAllPermissions = true;
      return hasAllPermissions;
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      hasAllPermissions = true;
      return hasAllPermissions;
    }

    //권한요청 대기 리스트 생성
    reqPermissionList = new ArrayList<>();

    //기존에 허가 받은 권한인지 확인
    for (String perm : permissions) {
      if (ActivityCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
        reqPermissionList.add(perm);
      }
    }

    //권한이 없을 경우 권한 요청
    if (reqPermissionList.size() > 0) {

      LogUtil.log(getClass(), "checkPermission", "필요한 권한 : " + reqPermissionList);

      requestPermissions(reqPermissionList.toArray(new String[0]), REQ_PERMISSION);
    } else { //이미 권한을 가지고 있을 경우
      hasAllPermissions = true;
    }

    return hasAllPermissions;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {

    if (requestCode != REQ_PERMISSION) {
      LogUtil.log(getClass(), "onRequestPermissionsResult", "무시, requestCode=" + requestCode);
      return;
    }

    //검증
    if (grantResults.length == 0 || reqPermissionList.size() > grantResults.length) {
      //요청한 권한 개수와 리턴받은 권한 개수가 다를 경우는 작업 수행 불가(ex, 권한 변경등으로 코드가 변경될 가능성, 버그때문에 에러가 나는 경우 때문에 비정상 처리)
      MessageUtil.showAlertDialog(this, R.string.error_permission);
    } else { //정상처리

      for (int i = 0; i < permissions.length; i++) {
        String perm = permissions[i];
        //요청한 권한이면서 허가가 난 경우
        if (reqPermissionList.contains(perm) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          LogUtil.log(getClass(), "onRequestPermissionsResult", "권한허가 : " + perm);
          reqPermissionList.remove(perm);
        }
      }

      if (reqPermissionList.isEmpty()) { //요청한 권한을 모두 받았을 경우
        hasAllPermissions = true;
        processPermissionGranted();
      } else { //1개라도 허가가 나지 않았다면 경고 처리하고 종료
        MessageUtil.showAlertDialog(this, R.string.error_permission);
      }
    }
  }

  /**
   * 권한허가가 완료된 후 처리하는 메소드로 이때 필요한 작업들을 수행합니다.
   */
  protected abstract void processPermissionGranted();

}
