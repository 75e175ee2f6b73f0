/*
 * Turns a PickerMediaParameter into an Intent for PickerMediaActivity and turns that activity's
 * result into a PickerMediaResult. createIntent saves the request code in a field that parseResult
 * later puts on the result. The two calls share that state, so createIntent has to run first for
 * the code to match.
 */
package com.pribenia.codee.maker.view;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.Nullable;

import com.pribenia.codee.maker.activity.PickerMediaActivity;
import com.pribenia.codee.maker.entity.MediaModel;
import com.pribenia.codee.maker.entity.PickerMediaParameter;
import com.pribenia.codee.maker.entity.PickerMediaResult;

import java.util.ArrayList;

/**
 * 启动媒体选择页面并解析其返回结果的协议
 */
public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {

    /**
     * Starts at DEFAULT_REQUEST_CODE (1001) and keeps the last request code seen. A null input
     * leaves it unchanged.
     */
    private int requestCode;

    public PickerMediaContract() {
        requestCode = PickerMediaParameter.DEFAULT_REQUEST_CODE;
    }


    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        final Intent intent = new Intent(context, PickerMediaActivity.class);
        if (input != null) {
            requestCode = input.getRequestCode();
            intent.putExtra(PickerMediaParameter.PICKER_MEDIA, input);
            intent.putExtra(PickerMediaParameter.PICKER_MEDIA_DATA, input.getPickerData());
        }
        return intent;
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, @Nullable Intent intent) {
        PickerMediaResult result = new PickerMediaResult(requestCode);
        // Data is read only when the result code equals PickerMediaParameter.RESULT_OK (1000) and
        // the intent is non-null. Any other case returns an empty result whose isPicker is false.
        if (resultCode == PickerMediaParameter.RESULT_OK && intent != null) {
            ArrayList<MediaModel> mediaData = intent.getParcelableArrayListExtra(PickerMediaParameter.PICKER_MEDIA);
            // A null or empty list is skipped, so isPicker stays false when nothing was picked.
            if (mediaData != null && mediaData.size() > 0) {
                result.addData(mediaData);
            }
        }
        return result;
    }
}
