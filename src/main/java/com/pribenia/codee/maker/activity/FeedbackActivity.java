/*
 * Shows a feedback screen with a titled top bar, a back button that closes it, and a submit view
 * that shows a thank-you toast and then closes it. init gets each view through findCachedView,
 * which keeps found views in a map keyed by id, so the top bar is looked up only once.
 */
package com.pribenia.codee.maker.activity;

import android.view.View;
import android.widget.Toast;

import com.pribenia.codee.maker.R;
import com.pribenia.codee.maker.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

/**
 * 意见反馈页面
 */
public final class FeedbackActivity extends BaseActivity {

    /**
     * Created on the first findCachedView call; maps a view id to its view.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findCachedView(R.id.topBar)).setTitle("给点建议");
        ((QMUITopBarLayout) findCachedView(R.id.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FeedbackActivity.this.finish();
            }
        });
        findCachedView(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {

                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵建议~", Toast.LENGTH_LONG).show();
                FeedbackActivity.this.finish();
            }
        });


    }

    public View findCachedView(int vId) {
        if (viewCache == null) viewCache = new HashMap();
        View v = (View) viewCache.get(vId);
        // A missing view is stored as null, but get returns null again, so that id is searched on
        // every call.
        if (v == null) {
            v = findViewById(vId);
            viewCache.put(vId, v);
        }
        return v;
    }
}
