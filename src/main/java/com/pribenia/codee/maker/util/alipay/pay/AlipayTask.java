/*
 * Runs an Alipay payment off the main thread. Set the order string and listener first, then pay()
 * starts a thread that blocks in PayTask.payV2. The status, order string and result are then
 * delivered on the UI thread.
 */
package com.pribenia.codee.maker.util.alipay.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：在后台线程调起支付，结果回到主线程
 */
public class AlipayTask {

    public interface OnPayListener {
        void onPay(String status, String bodyParam, String result);
    }

    private final Activity activity;
    private String orderInfo;
    private OnPayListener onPayListener;
    private boolean showPayLoading;

    public AlipayTask(Activity activity) {
        this.activity = activity;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setOnPayListener(OnPayListener onPayListener) {
        this.onPayListener = onPayListener;
    }

    public void setShowPayLoading(boolean showPayLoading) {
        this.showPayLoading = showPayLoading;
    }

    /**
     * The fields are read when the thread runs, so setter calls after pay() may or may not be
     * seen.
     */
    public void pay() {
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, showPayLoading);
            activity.runOnUiThread(() -> {
                if (onPayListener != null) {
                    // Reads the two entries from the result map; a key that is missing passes
                    // null.
                    onPayListener.onPay(result.get("resultStatus"), orderInfo, result.get("result"));
                }
            });
        }).start();
    }
}
