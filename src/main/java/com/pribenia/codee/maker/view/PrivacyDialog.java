/*
 * Shows a non-cancelable privacy consent dialog whose message holds two tappable ranges that open
 * PrivacyActivity, and records acceptance in the "LuckyPrivacy" shared preferences. showPrivacy is
 * the entry point: it reads the "first" flag, which defaults to true, and shows the dialog only
 * while that flag is still true. The positive button writes false before notifying the listener,
 * so later calls return false and show nothing. The negative button stores nothing, so the dialog
 * appears again on the next call. Both buttons dismiss the dialog after calling the listener.
 */
package com.pribenia.codee.maker.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pribenia.codee.maker.R;
import com.pribenia.codee.maker.activity.PrivacyActivity;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class PrivacyDialog extends Dialog {
    private TextView messageTv;

    public PrivacyDialog(Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.privacy_dialog_style);
        this.onClickBottomListener = onClickBottomListener;
    }

    /**
     * Returns whether the dialog was shown; false means acceptance was already recorded.
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener listener) {
        boolean first = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).getBoolean("first", true);
        if (first) {
            new PrivacyDialog(context, listener).show();
        }
        return first;
    }

    public interface OnClickBottomListener {
        public void onPositiveClick();
        public void onNegtiveClick();
    }
    public OnClickBottomListener onClickBottomListener;

    private TextView negtiveBn;
    private QMUIAlphaImageButton positiveBn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_privacy_dialog);
        // With both cancel paths turned off, back presses and outside taps do nothing, so only the
        // two buttons close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        refreshView();
        initEvent();
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show so that onCreate has already bound messageTv on the first show;
        // the message is rebuilt each time the dialog is shown.
        refreshView();
    }

    private void initEvent() {
        positiveBn.setOnClickListener(this::onPositiveClicked);
        negtiveBn.setOnClickListener(this::onNegtiveClicked);
    }

    private void initView() {
        negtiveBn = (TextView) findViewById(R.id.negtive);
        positiveBn = (QMUIAlphaImageButton) findViewById(R.id.positive);
        messageTv = findViewById(R.id.message);
    }

    private void refreshView() {
        SpannableStringBuilder content = new SpannableStringBuilder();

        content.append("(1)《隐私政策》中我们如何收集和使用您的个人信息。\n" +
                "(2)《隐私政策》中我们如何共享、转让、公开披露您的个人信息。\n" +
                "用户协议和隐私政策说明：\n" +
                "阅读完整的《用户协议》和《隐私政策》了解详情信息内容。");
        // Opens PrivacyActivity with 1; the second span opens it with 0.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.start(getContext(), 1);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.start(getContext(), 0);
            }
        };

        // The offsets are character indices into the text appended above, with the end excluded,
        // so editing that text shifts which characters they cover.
        content.setSpan(clickableSpan,78,82,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(clickableSpan2,85,89,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setText(content);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#6295FF"));
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#6295FF"));

        content.setSpan(foregroundColorSpan,78,82,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(foregroundColorSpan2,85,89,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod makes the clickable spans respond to taps; without it, taps on them
        // are ignored.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setText(content);
    }

    private void onNegtiveClicked(View view) {
        // The listener comes from the constructor and is called without a null check, so the
        // caller must supply one.
        onClickBottomListener.onNegtiveClick();
        dismiss();
    }

    private void onPositiveClicked(View view) {
        // The flag is written before the listener runs. apply saves to disk in the background, but
        // the in-memory preferences already read false for the next showPrivacy call.
        getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).edit().putBoolean("first", false).apply();
        onClickBottomListener.onPositiveClick();
        dismiss();
    }
}
