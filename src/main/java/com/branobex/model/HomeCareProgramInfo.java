/*
 * Gson-only holder for a program's day counters. It includes a per-day status list, which toString
 * prints with the other fields.
 */
package com.branobex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeCareProgramInfo {

    @SerializedName("dayIndex")
    public int dayIndex;
    @SerializedName("dayStart")
    public String dayStart;
    /**
     * Elements are boxed Boolean, so a JSON null inside the array becomes a null element. Unboxing
     * it would throw.
     */
    @SerializedName("dayStatus")
    public List<Boolean> dayStatus;
    @SerializedName("dayTotal")
    public int dayTotal;
    @SerializedName("popupType")
    public int popupType;

    @Override
    public String toString() {
        return "HomeCareProgramInfo{" +
                "dayIndex=" + dayIndex +
                ", dayStart='" + dayStart + '\'' +
                ", dayStatus=" + dayStatus +
                ", dayTotal=" + dayTotal +
                ", popupType=" + popupType +
                '}';
    }
}
