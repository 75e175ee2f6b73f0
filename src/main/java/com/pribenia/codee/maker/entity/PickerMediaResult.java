/*
 * Collects the media a picker returned for one request code, with isPicker marking whether addData
 * was ever called. The helpers derive the first path or all paths from the stored models.
 */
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

    /**
     * Sets isPicker even for an empty list, and replaces any earlier contents instead of appending
     * to them.
     */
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


    /**
     * 第一个文件的路径，没有选择时为null
     */
    public String getFirstPath() {
        return resultData.isEmpty() ? null : resultData.get(0).getPath();
    }

    /**
     * Builds a new list on each call, one path per model in the same order.
     */
    public ArrayList<String> getPathData() {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaModel model : resultData) {
            paths.add(model.getPath());
        }
        return paths;
    }

    public boolean isPicker() {
        return isPicker;
    }
}
