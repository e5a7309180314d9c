/*
 * Holds one skin-diagnosis consultation result. Gson fills it from the JSON keys named in
 * @SerializedName. It is also passed between Android components as a Parcelable, and is declared
 * Serializable. The Parcel constructor and writeToParcel form one pair: each field is written and
 * read back in a single fixed sequence. A Parcel stores no field names, so the two methods must
 * always be changed together. The two nested lists are flattened through the CREATOR of their own
 * element types, RecommItemInfo and RespHomePostDataModel.
 */
package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.branobex.network.model.home.RespHomePostDataModel;

import java.io.Serializable;
import java.util.List;

import static com.branobex.Skin10Constants.NEW_LINE;

public class DiagConsultModel implements Serializable, Parcelable {

    @SerializedName("agingLevel")
    public int agingLevel;
    @SerializedName("agingLevelPrev")
    public int agingLevelPrev;
    @SerializedName("contourLevel")
    public int contourLevel;
    @SerializedName("contourLevelPrev")
    public int contourLevelPrev;
    @SerializedName("diagString")
    public String diagString;
    @SerializedName("diagSubj0")
    public String diagSubj0;
    @SerializedName("diagSubj1")
    public String diagSubj1;
    @SerializedName("diagSubj2")
    public String diagSubj2;
    @SerializedName("diagText0")
    public String diagText0;
    @SerializedName("diagText1")
    public String diagText1;
    @SerializedName("greetings")
    public String greetings;
    @SerializedName("diagText2")
    public String diagText2;
    @SerializedName("dryLevel")
    public int dryLevel;
    @SerializedName("dryLevelPrev")
    public int dryLevelPrev;
    @SerializedName("maxLevel")
    public int maxLevel;
    @SerializedName("maxLevelPrev")
    public int maxLevelPrev;
    @SerializedName("melanLevel")
    public int melanLevel;
    @SerializedName("melanLevelPrev")
    public int melanLevelPrev;
    @SerializedName("melanSubj")
    public String melanSubj;
    @SerializedName("melanText")
    public String melanText;
    @SerializedName("photoDiag")
    public String photoDiag;
    @SerializedName("photoMelan")
    public String photoMelan;
    @SerializedName("photoOrig")
    public String photoOrig;
    @SerializedName("photoPores")
    public String photoPores;
    @SerializedName("poresLevel")
    public int poresLevel;
    @SerializedName("poresLevelPrev")
    public int poresLevelPrev;
    @SerializedName("poresSubj")
    public String poresSubj;
    @SerializedName("poresText")
    public String poresText;
    @SerializedName("rank")
    public int rank;
    @SerializedName("rate")
    public int rate;
    /**
     * regdate is the only long field, so it needs readLong/writeLong. Changing its type means
     * updating both Parcel methods, or every later field is misread.
     */
    @SerializedName("regdate")
    public long regdate;
    @SerializedName("shareUrl")
    public String shareUrl;
    @SerializedName("skinType")
    public int skinType;
    @SerializedName("skinString")
    public String skinString;
    @SerializedName("summary")
    public String summary;
    @SerializedName("popupType")
    public int popupType;

    /**
     * Both lists stay null when the JSON lacks their keys, and the Parcel round trip keeps that
     * null.
     */
    @SerializedName("recommList")
    public List<RecommItemInfo> recommList;
    @SerializedName("recommPostList")
    public List<RespHomePostDataModel> recommPostList;

    @Override
    public String toString() {
        // Only rank, rate, shareUrl, skinType, skinString, popupType and the two lists are
        // printed, each followed by NEW_LINE. The level, text and photo fields do not appear in
        // this output.
        return "DiagConsultModel{" + NEW_LINE +
                ", rank=" + rank + NEW_LINE +
                ", rate=" + rate + NEW_LINE +
                ", shareUrl='" + shareUrl + '\'' + NEW_LINE +
                ", skinType=" + skinType + NEW_LINE +
                ", skinString=" + skinString + NEW_LINE +
                ", popupType='" + popupType + '\'' + NEW_LINE +
                ", recommList=" + recommList +  NEW_LINE +
                ", recommPostList=" + recommPostList + NEW_LINE +
                '}';
    }


    /* Parcelable 구현 */

    protected DiagConsultModel(Parcel in) {
        // Reads exactly in writeToParcel's order. For example, greetings sits between diagText1
        // and diagText2 on both sides. If only one side were reordered, later strings would land
        // in the wrong fields, and int or long reads would consume string data.
        agingLevel = in.readInt();
        agingLevelPrev = in.readInt();
        contourLevel = in.readInt();
        contourLevelPrev = in.readInt();
        diagString = in.readString();
        diagSubj0 = in.readString();
        diagSubj1 = in.readString();
        diagSubj2 = in.readString();
        diagText0 = in.readString();
        diagText1 = in.readString();
        greetings = in.readString();
        diagText2 = in.readString();
        dryLevel = in.readInt();
        dryLevelPrev = in.readInt();
        maxLevel = in.readInt();
        maxLevelPrev = in.readInt();
        melanLevel = in.readInt();
        melanLevelPrev = in.readInt();
        melanSubj = in.readString();
        melanText = in.readString();
        photoDiag = in.readString();
        photoMelan = in.readString();
        photoOrig = in.readString();
        photoPores = in.readString();
        poresLevel = in.readInt();
        poresLevelPrev = in.readInt();
        poresSubj = in.readString();
        poresText = in.readString();
        rank = in.readInt();
        rate = in.readInt();
        regdate = in.readLong();
        shareUrl = in.readString();
        skinType = in.readInt();
        skinString = in.readString();
        summary = in.readString();
        // recommList is read before popupType, unlike the field declaration order. This matches
        // the write sequence, where the list is also written first.
        recommList = in.createTypedArrayList(RecommItemInfo.CREATOR);
        popupType = in.readInt();
        recommPostList = in.createTypedArrayList(RespHomePostDataModel.CREATOR);
    }

    /**
     * flags is not consulted. Nested list elements are written by their own writeToParcel through
     * writeTypedList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(agingLevel);
        dest.writeInt(agingLevelPrev);
        dest.writeInt(contourLevel);
        dest.writeInt(contourLevelPrev);
        dest.writeString(diagString);
        dest.writeString(diagSubj0);
        dest.writeString(diagSubj1);
        dest.writeString(diagSubj2);
        dest.writeString(diagText0);
        dest.writeString(diagText1);
        dest.writeString(greetings);
        dest.writeString(diagText2);
        dest.writeInt(dryLevel);
        dest.writeInt(dryLevelPrev);
        dest.writeInt(maxLevel);
        dest.writeInt(maxLevelPrev);
        dest.writeInt(melanLevel);
        dest.writeInt(melanLevelPrev);
        dest.writeString(melanSubj);
        dest.writeString(melanText);
        dest.writeString(photoDiag);
        dest.writeString(photoMelan);
        dest.writeString(photoOrig);
        dest.writeString(photoPores);
        dest.writeInt(poresLevel);
        dest.writeInt(poresLevelPrev);
        dest.writeString(poresSubj);
        dest.writeString(poresText);
        dest.writeInt(rank);
        dest.writeInt(rate);
        dest.writeLong(regdate);
        dest.writeString(shareUrl);
        dest.writeInt(skinType);
        dest.writeString(skinString);
        dest.writeString(summary);
        // For a null list, writeTypedList writes a -1 length marker. createTypedArrayList then
        // returns null on the read side rather than an empty list.
        dest.writeTypedList(recommList);
        dest.writeInt(popupType);
        dest.writeTypedList(recommPostList);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * The Android framework looks up this static CREATOR field by name to rebuild instances.
     * newArray supports typed arrays of the model.
     */
    public static final Creator<DiagConsultModel> CREATOR = new Creator<DiagConsultModel>() {
        @Override
        public DiagConsultModel createFromParcel(Parcel in) {
            return new DiagConsultModel(in);
        }

        @Override
        public DiagConsultModel[] newArray(int size) {
            return new DiagConsultModel[size];
        }
    };
}
