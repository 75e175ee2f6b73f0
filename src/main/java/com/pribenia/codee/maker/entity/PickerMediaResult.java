package com.pribenia.codee.maker.entity;

import java.util.ArrayList;

/**
 * 媒体选择调用协议的返回结果
 */
public class PickerMediaResult {

    private final ArrayList<MediaModel> resultData = new ArrayList<>();

    private final int requestCode;

    //判断数据是否有效
    private boolean isPicker = false;

    public PickerMediaResult(int requestCode) {
        this.requestCode = requestCode;
    }

    public void addData(ArrayList<MediaModel> mediaData) {
        this.isPicker = true;
        this.resultData.clear();
        this.resultData.addAll(mediaData);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }


    public boolean isPicker() {
        return isPicker;
    }
}
