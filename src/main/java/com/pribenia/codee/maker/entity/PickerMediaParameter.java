/*
 * Holds the options for a media-picking request (media type, minimum and maximum count, request
 * code and preselected media) and passes them between screens as a Parcelable. Callers chain the
 * setters, each of which changes one field and returns this. writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.pribenia.codee.maker.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体选择调用协议的请求参数
 */
public class PickerMediaParameter implements Parcelable {
    //返回数据的值
    public static final int RESULT_OK = 1000;

    //请求code
    public static final int DEFAULT_REQUEST_CODE = 1001;

    //媒体类型
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    public static final String PICKER_MEDIA = "PickerMediaOptions";

    public static final String PICKER_MEDIA_DATA = "PickerMedia";


    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
        @Override
        public PickerMediaParameter createFromParcel(Parcel in) {
            return new PickerMediaParameter(in);
        }

        @Override
        public PickerMediaParameter[] newArray(int size) {
            return new PickerMediaParameter[size];
        }
    };

    //媒体类型，默认为图片
    private int type = TYPE_PICTURE;

    //选择的最少数量
    private int min = 1;

    //选择的最多数量
    private int max = 1;

    //请求代码
    private int requestCode = DEFAULT_REQUEST_CODE;

    //传入的媒体数据
    private final ArrayList<MediaModel> pickerData = new ArrayList<>();


    public PickerMediaParameter() {

    }


    /**
     * Reads type, min, max, requestCode and then the typed list, the same order writeToParcel
     * uses; changing one side without the other shifts every later field.
     */
    protected PickerMediaParameter(Parcel in) {
        type = in.readInt();
        min = in.readInt();
        max = in.readInt();
        requestCode = in.readInt();
        in.readTypedList(pickerData, MediaModel.CREATOR);
    }


    public int getType() {
        return type;
    }


    public PickerMediaParameter picture() {
        this.type = TYPE_PICTURE;
        return this;
    }

    public PickerMediaParameter video() {
        this.type = TYPE_VIDEO;
        return this;
    }

    public PickerMediaParameter audio() {
        this.type = TYPE_AUDIO;
        return this;
    }


    public int getMin() {
        return min;
    }

    /**
     * Not checked against max, so min(3).max(1) is kept as given.
     */
    public PickerMediaParameter min(int min) {
        this.min = min;
        return this;
    }

    public int getMax() {
        return max;
    }

    public PickerMediaParameter max(int max) {
        this.max = max;
        return this;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public PickerMediaParameter requestCode(int code) {
        this.requestCode = code;
        return this;
    }


    /**
     * Replaces the contents rather than the list, so the final field stays the same instance that
     * getPickerData hands out.
     */
    public PickerMediaParameter pickerData(List<MediaModel> mediaList) {
        pickerData.clear();
        pickerData.addAll(mediaList);
        return this;
    }


    /**
     * Returns the internal list itself, so a caller's changes alter this parameter and what gets
     * parcelled.
     */
    public ArrayList<MediaModel> getPickerData() {
        return pickerData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(min);
        dest.writeInt(max);
        dest.writeInt(requestCode);
        // Written last to match the constructor, which reads it after the four ints.
        dest.writeTypedList(pickerData);
    }
}
