package com.branobex.listener;

public interface SettingsClickListener {

    public enum Type {
        NAVI_BACK_KEY, //네비바 백키
        NAVI_SIDE_KEY, //사이드 메뉴 백키
        LOGOUT_COMPLETE, //로그아웃 완료 처리
        LEAVE_COMPLETE, //탈퇴 완료 처리
        PROFILE_UPDATED //프로필 업데이트
    }


    /**
     * routinesId is passed with every type, including those that have no routine.
     */
    public void onSettingsClick(Type type, int routinesId);

}
