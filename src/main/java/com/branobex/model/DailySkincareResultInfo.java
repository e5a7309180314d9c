/*
 * Holds one skincare result record: explanatory text, a skin-trouble code and name, a tutoring id,
 * and a titled list of GoodsInfo products. Gson fills it from the JSON keys in @SerializedName. As
 * a Parcelable it is rebuilt by CREATOR through a constructor that reads fields in the order
 * writeToParcel writes them, with the product list nested through GoodsInfo.CREATOR. toString
 * prints each field on its own line.
 */
package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.branobex.Skin10Constants;

import java.util.ArrayList;

public class DailySkincareResultInfo implements Parcelable {


    @SerializedName("contents")
    public String contents;
    /**
     * Filled by Gson from a JSON array in array order; it stays null when the key is missing.
     */
    @SerializedName("goodsList")
    public ArrayList<GoodsInfo> goodsList;
    /**
     * An int here, so a JSON value for this key must be numeric, unlike the string trouble codes
     * in DailySkincareQuestionInfo.
     */
    @SerializedName("skinTroubleCd")
    public int skinTroubleCd;
    @SerializedName("skinTroubleNm")
    public String skinTroubleNm;
    @SerializedName("tutoringId")
    public int tutoringId;
    @SerializedName("goodsTitle")
    public String goodsTitle;



    /**
     * goodsList is read second, between two strings, so any change to GoodsInfo's parcel layout
     * shifts every field after it.
     */
    protected DailySkincareResultInfo(Parcel in) {
        contents = in.readString();
        // Each product is rebuilt through GoodsInfo.CREATOR; a null list written by writeTypedList
        // returns as null.
        goodsList = in.createTypedArrayList(GoodsInfo.CREATOR);
        skinTroubleCd = in.readInt();
        skinTroubleNm = in.readString();
        tutoringId = in.readInt();
        goodsTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contents);
        // Writes the element count followed by each GoodsInfo's own writeToParcel output, matching
        // createTypedArrayList in the constructor.
        dest.writeTypedList(goodsList);
        dest.writeInt(skinTroubleCd);
        dest.writeString(skinTroubleNm);
        dest.writeInt(tutoringId);
        dest.writeString(goodsTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR; createFromParcel delegates to the protected
     * constructor.
     */
    public static final Creator<DailySkincareResultInfo> CREATOR = new Creator<DailySkincareResultInfo>() {
        @Override
        public DailySkincareResultInfo createFromParcel(Parcel in) {
            return new DailySkincareResultInfo(in);
        }

        @Override
        public DailySkincareResultInfo[] newArray(int size) {
            return new DailySkincareResultInfo[size];
        }
    };

    @Override
    public String toString() {
        // NEW_LINE separates every entry for multi-line logs; goodsList prints through each
        // GoodsInfo's toString.
        return "DailySkincareResultInfo{"                 +
                Skin10Constants.NEW_LINE                  +
                ", contents=" + contents                  +
                Skin10Constants.NEW_LINE                  +
                ", goodsList=" + goodsList                +
                Skin10Constants.NEW_LINE                  +
                ", skinTroubleCd=" + skinTroubleCd        +
                Skin10Constants.NEW_LINE                  +
                ", skinTroubleNm=" + skinTroubleNm        +
                Skin10Constants.NEW_LINE                  +
                ", tutoringId=" + tutoringId              +
                Skin10Constants.NEW_LINE                  +
                ", goodsTitle=" + goodsTitle              +
                Skin10Constants.NEW_LINE                  +
                '}';
    }
}
