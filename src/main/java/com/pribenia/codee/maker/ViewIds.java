package com.pribenia.codee.maker;

/**
 * 界面控件id
 */
public final class ViewIds {
    public static final int topBar = R.id.topBar;
    public static final int SUBMIT_BUTTON = R.id.submit;
    public static final int recyclerPickerMedia = R.id.recyclerPickerMedia;
    public static final int emptyView = R.id.emptyView;
    public static final int content = R.id.content;
    public static final int contact = R.id.contact;
    public static final int img1 = R.id.img1;
    public static final int img2 = R.id.img2;
    public static final int img3 = R.id.img3;
    public static final int img1Layout = R.id.img1Layout;
    public static final int img2Layout = R.id.img2Layout;
    public static final int img3Layout = R.id.img3Layout;
    public static final int addImage = R.id.addImage;
    public static final int deleteImg1 = R.id.deleteImg1;
    public static final int deleteImg2 = R.id.deleteImg2;
    public static final int deleteImg3 = R.id.deleteImg3;

    private ViewIds() {
    }
}
