/*
 * Parses a JSON description of one massage step into objects with public fields: the step holds
 * action objects, each with a principal position and a list of timeline segments, and each segment
 * holds a start and an end key. Parsing runs top-down through the constructors. Each constructor
 * keeps its defaults when handed null, and missing keys fall back to the org.json opt defaults.
 * loadGesture reads the JSON from a string resource named after the actionId, falls back to a
 * built-in sample, and returns null if the text fails to parse. The nested types are inner, not
 * static, classes, so they are built only within an enclosing step instance, as these constructors
 * do.
 */
package com.branobex.main.massage.action;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;

import com.branobex.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MassageActionStepInfo
{
    public int actionId = 0;
    public String name = "";
    public int totalDuration = 0;


    /**
     * Filled in JSON array order; stays empty when the key is absent or the input is null.
     */
    public final ArrayList<ARMassageActionObject> actionObjects = new ArrayList<>();


    /**
     * Read by MassageActionObjectView: the anchor signs pick an edge or the centre of the
     * reference rectangle, and the base signs pick which part of the image sits on that point.
     */
    public class ARMassagePrincipalPosition
    {
        public int guideAnchorX = 0; // X축 기준점. -1이면 왼쪽. 0이면 가운데. 1이면 오른쪽.
        public int guideAnchorY = 0; // Y축 기준점. -1이면 위쪽. 0이면 가운데. 1이면 아래쪽.
        public int baseX = 0; // - 음수 값 : 좌표 근처에 배치된다. 0: 좌표 가운데 배치. +값은 좌표 반대 편에 붙어서 배치됨. 즉 이 x와 y값으로 중심점을 결정한다.
        public int baseY = 0;
        public final PointF offset = new PointF(); // 기준점으로부터 떨어진 offset. 여기서 파생하여 애니메이션이 진행됨.


        ARMassagePrincipalPosition(@Nullable JSONObject jsonObject)
        {
            if (jsonObject == null)
                return;


            guideAnchorX = jsonObject.optInt("guideAnchorX");
            guideAnchorY = jsonObject.optInt("guideAnchorY");
            baseX = jsonObject.optInt("baseX");
            baseY = jsonObject.optInt("baseY");
            // optDouble without a default gives NaN when offsetX or offsetY is missing, whereas
            // the anchor and base keys default to 0.
            offset.x = (float)jsonObject.optDouble("offsetX");
            offset.y = (float)jsonObject.optDouble("offsetY");
        }
    }


    /**
     * One key of a segment; the view interpolates each field linearly between a segment's start
     * and end keys.
     */
    public class ARMassageTimeLine
    {
        public int timeOffset = 0;
        public final PointF positionOffset = new PointF();
        public float alpha = 0f;
        public float scale = 0f;
        public float radius = 0f;
        public float angle = 0f;


        ARMassageTimeLine(@Nullable JSONObject jsonObject)
        {
            if (jsonObject == null)
                return;


            timeOffset = jsonObject.optInt("timeOffset");
            positionOffset.x = (float)jsonObject.optDouble("positionOffsetX", 0);
            positionOffset.y = (float)jsonObject.optDouble("positionOffsetY", 0);
            // Only alpha and scale have no explicit default, so a key missing either of them gets
            // NaN, while position, radius and angle default to 0.
            alpha = (float)jsonObject.optDouble("alpha");
            scale = (float)jsonObject.optDouble("scale");
            radius = (float)jsonObject.optDouble("radius", 0);
            angle = (float)jsonObject.optDouble("angle", 0);
        }
    }


    public class ARMassageActionTimeLine
    {
        public ARMassageTimeLine start = null;
        /**
         * These stay null only when the whole segment was built from null, for example from a
         * non-object element of the actionTimelines array.
         */
        public ARMassageTimeLine end = null;


        ARMassageActionTimeLine(@Nullable JSONObject jsonObject)
        {
            if (jsonObject == null)
                return;


            // optJSONObject gives null for a missing or non-object entry, which still creates a
            // key whose time, alpha, scale and offsets are all zero.
            start = new ARMassageTimeLine(jsonObject.optJSONObject("start"));
            end = new ARMassageTimeLine(jsonObject.optJSONObject("end"));
        }
    }


    public class ARMassageActionObject
    {
        public String objectType = ""; // 오브젝트 종류.
        public String description = ""; // 설명.
        public String resource = ""; // drawable 리소스 이름.


        /**
         * Stays null only when the whole object was built from null; otherwise a missing key still
         * gives a position with zero anchors, base and offset, meaning centred.
         */
        public ARMassagePrincipalPosition principalPosition = null;


        public final ArrayList<ARMassageActionTimeLine> actionTimelines = new ArrayList<>();


        ARMassageActionObject(@Nullable JSONObject jsonObject)
        {
            if (jsonObject == null)
                return;


            objectType = jsonObject.optString("objectType");
            description = jsonObject.optString("description");
            // Lowercased because Android resource names are lowercase, so "AR01_step03_m" resolves
            // to ar01_step03_m when the view looks it up with getIdentifier.
            resource = jsonObject.optString("resource").toLowerCase();
            principalPosition = new ARMassagePrincipalPosition(jsonObject.optJSONObject("principalPosition"));


            JSONArray jsonActionTimeLines = jsonObject.optJSONArray("actionTimelines");
            actionTimelines.clear();
            if (jsonActionTimeLines == null)
                return;


            for (int i = 0; i < jsonActionTimeLines.length(); ++i)
            {
                // A non-object element still adds an entry, and that entry's start and end stay
                // null.
                actionTimelines.add(new ARMassageActionTimeLine(jsonActionTimeLines.optJSONObject(i)));
            }
        }
    }


    /**
     * 생성자. 제이슨 오브젝트로 부터 생성.
     * @param jsonObject 제이슨 객체.
     */
    public MassageActionStepInfo(@Nullable JSONObject jsonObject)
    {
        if (jsonObject == null)
            return;


        actionId = jsonObject.optInt("actionId");
        name = jsonObject.optString("name");
        totalDuration = jsonObject.optInt("totalDuration");


        JSONArray jsonActionObjects = jsonObject.optJSONArray("actionObjects");
        actionObjects.clear();
        if (jsonActionObjects == null)
            return;


        for (int i = 0; i < jsonActionObjects.length(); ++i)
        {
            actionObjects.add(new ARMassageActionObject(jsonActionObjects.optJSONObject(i)));
        }
    }


    /**
     * 마사지 스텝 스토리board 로드
     * @param context context
     * @param actionId 마사지 스텝 번호(actionId). 0 ~
     * @return 마사지 스텝 스토리board
     */
    @Nullable
    public static MassageActionStepInfo loadGesture(Context context, int actionId)
    {
        String loadedJson = null;


        if (context != null)
        {
            // For example, actionId 3 looks up the string ar_massage_step_id_3; getIdentifier
            // returns 0 when no such string exists, leaving loadedJson null.
            String gestureStringId = "ar_massage_step_id_" + actionId;
            int stringId = context.getResources().getIdentifier(gestureStringId, "string", context.getApplicationInfo().packageName);
            if (stringId != 0)
                loadedJson = context.getString(stringId);
        }


        if (loadedJson == null || loadedJson.isEmpty())
        {
            // Built-in sample with four objects over 1500 ms, each split into two 750 ms segments.
            // It is used when the context is null, when the string is missing, or when it is
            // empty.
            loadedJson = "{\"actionId\":0,\"name\":\"sample\",\"totalDuration\":1500,\"actionObjects\":[{\"objectType\":\"LeftGuide\",\"description\":\"왼쪽 위치 가이드\",\"resource\":\"AR01_step03_m\",\"principalPosition\":{\"guideAnchorX\":-1,\"guideAnchorY\":-1,\"baseX\":0,\"baseY\":0,\"offsetX\":-30,\"offsetY\":0},\"actionTimelines\":[{\"start\":{\"timeOffset\":0,\"positionOffsetX\":0,\"positionOffsetY\":0,\"alpha\":1,\"scale\":1},\"end\":{\"timeOffset\":750,\"positionOffsetX\":0,\"positionOffsetY\":0,\"alpha\":1,\"scale\":1}},{\"start\":{\"timeOffset\":750,\"positionOffsetX\":0,\"positionOffsetY\":0,\"alpha\":1,\"scale\":1},\"end\":{\"timeOffset\":1500,\"positionOffsetX\":0,\"positionOffsetY\":0,\"alpha\":0.5,\"scale\":0.5}}]},{\"objectType\":\"RightGuide\",\"description\":\"오른쪽 위치 가이드\",\"resource\":\"AR01_step03_m\",\"principalPosition\":{\"guideAnchorX\":1,\"guideAnchorY\":-1,\"baseX\":0,\"baseY\":0,\"offsetX\":30,\"offsetY\":0},\"actionTimelines\":[{\"start\":{\"timeOffset\":0,\"positionOffsetX\":0,\"positionOffsetY\":0,\"alpha\":0.5,\"scale\":0.5},\"end\":{\"timeOffset\":750,\"positionOffsetX\":0,\"positionOffsetY\":0,\"alpha\":1,\"scale\":1}},{\"start\":{\"timeOffset\":750,\"positionOffsetX\":0,\"positionOffsetY\":0,\"alpha\":1,\"scale\":1},\"end\":{\"timeOffset\":1500,\"positionOffsetX\":0,\"positionOffsetY\":0,\"alpha\":1,\"scale\":1}}]},{\"objectType\":\"LeftHand\",\"description\":\"왼쪽 손\",\"resource\":\"AR01_step04_h_L\",\"principalPosition\":{\"guideAnchorX\":-1,\"guideAnchorY\":-1,\"baseX\":1,\"baseY\":-1,\"offsetX\":-20,\"offsetY\":-10},\"actionTimelines\":[{\"start\":{\"timeOffset\":0,\"positionOffsetX\":0,\"positionOffsetY\":0,\"alpha\":0,\"scale\":1},\"end\":{\"timeOffset\":750,\"positionOffsetX\":-50,\"positionOffsetY\":0,\"alpha\":1,\"scale\":1}},{\"start\":{\"timeOffset\":750,\"positionOffsetX\":-50,\"positionOffsetY\":0,\"alpha\":1,\"scale\":1},\"end\":{\"timeOffset\":1500,\"positionOffsetX\":0,\"positionOffsetY\":50,\"alpha\":1,\"scale\":1}}]},{\"objectType\":\"LeftHand\",\"description\":\"오른 손\",\"resource\":\"AR01_step04_h_R\",\"principalPosition\":{\"guideAnchorX\":1,\"guideAnchorY\":-1,\"baseX\":-1,\"baseY\":-1,\"offsetX\":20,\"offsetY\":-10},\"actionTimelines\":[{\"start\":{\"timeOffset\":0,\"positionOffsetX\":0,\"positionOffsetY\":0,\"alpha\":0,\"scale\":1},\"end\":{\"timeOffset\":750,\"positionOffsetX\":50,\"positionOffsetY\":0,\"alpha\":1,\"scale\":1}},{\"start\":{\"timeOffset\":750,\"positionOffsetX\":50,\"positionOffsetY\":0,\"alpha\":1,\"scale\":1},\"end\":{\"timeOffset\":1500,\"positionOffsetX\":0,\"positionOffsetY\":50,\"alpha\":1,\"scale\":1}}]}]}";
            LogUtil.log(MassageActionStepInfo.class, "", "dummy..... actionId=" + actionId);
        }


        try
        {
            // Only the JSONObject constructor can throw here, because the step constructors use
            // only opt getters, so missing keys yield defaults rather than exceptions.
            return new MassageActionStepInfo(new JSONObject(loadedJson));
        }
        catch (JSONException e)
        {
            LogUtil.error(MassageActionStepInfo.class, "loadGesture", "JSON분석실패. actionId=" + actionId, e);
        }


        // Reached only after a JSONException, which has already been logged with the actionId.
        return null;
    }
}
