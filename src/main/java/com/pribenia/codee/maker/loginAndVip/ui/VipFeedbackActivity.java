/*
 * A feedback screen that collects a text message, a contact entry and up to three picked images,
 * then sends them to the server. The send button checks login, content and contact in that order,
 * then calls uploadImagesThenSubmit. That method uploads any images through ImageUploader and
 * passes the returned addresses to submitFeedback, which posts the form and closes the screen when
 * the server returns 200. The picker launcher and feedBtnClick add and remove entries in the
 * shared imagePaths list. After each change, updateImageViews redraws the three image slots. Every
 * view lookup goes through findCachedView.
 */
package com.pribenia.codee.maker.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.bumptech.glide.Glide;
import com.pribenia.codee.maker.entity.PickerMediaParameter;
import com.pribenia.codee.maker.entity.PickerMediaResult;
import com.pribenia.codee.maker.view.PickerMediaContract;
import com.pribenia.codee.maker.App;
import com.pribenia.codee.maker.R;
import com.pribenia.codee.maker.base.BaseActivity;
import com.pribenia.codee.maker.loginAndVip.model.VipConfigModel;
import com.pribenia.codee.maker.util.UserManager;
import com.pribenia.codee.maker.util.upload.ImageUploader;
import com.pribenia.codee.maker.util.upload.UploadCallback;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipFeedbackActivity extends BaseActivity {
    /**
     * Local paths of picked images in display order; index 0, 1 and 2 fill slots img1, img2 and
     * img3. The limit of three is kept by feedBtnClick and by the max passed to the picker.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Assigned in init, so feedBtnClick can only launch it after init has run.
     */
    private ActivityResultLauncher<PickerMediaParameter> pickerMedia;
    /**
     * Maps a view id to its View; it is created on the first findCachedView call.
     */
    private HashMap viewCache;

    // Joins the uploaded image addresses with commas and posts the feedback form.
    private final void submitFeedback(List<String> imgs) {
        // A null list (the no-image path) becomes an empty string; for example ["a", "b"] becomes
        // "a,b".
        String joinedImgs = imgs == null ? "" : TextUtils.join(",", imgs);
        RxHttpFormParam param = RxHttp.postForm("api/saveContact");
        param.add("appName", getString(R.string.app_name));
        param.add("packageName", App.getInstance().getPackageName());
        // getUser is reached only after the send button has confirmed isLoggedIn.
        param.add("accountName", UserManager.getInstance().getUser().getUsername());
        param.add("content", ((EditText) findCachedView(R.id.content)).getText().toString());
        param.add("contact", ((EditText) findCachedView(R.id.contact)).getText().toString());
        param.add("imgs", joinedImgs);
        // The reply is parsed as VipConfigModel and delivered on the main thread, tied to this
        // activity's lifecycle through RxLife.
        param.asClass(VipConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<VipConfigModel>() {
            @Override
            public final void accept(VipConfigModel model) {
                // Only code 200 counts as success; every branch dismisses the loading dialog that
                // uploadImagesThenSubmit opened.
                if (model.getCode() == 200) {
                    VipFeedbackActivity.this.dismissLoading();
                    Toast.makeText(VipFeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    VipFeedbackActivity.this.finish();
                } else {
                    VipFeedbackActivity.this.dismissLoading();
                    VipFeedbackActivity.this.showErrorDelayed(findCachedView(R.id.topBar),
                            "提交失败，请稍后再试");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                // Network and parse failures show the same message as a non-200 reply.
                VipFeedbackActivity.this.dismissLoading();
                VipFeedbackActivity.this.showErrorDelayed(findCachedView(R.id.topBar),
                        "提交失败，请稍后再试");
            }
        });
    }

    /**
     * Shows one slot per stored path and reloads each visible image. With two paths, slots 1 and 2
     * are shown and slot 3 is hidden. A size above 3 matches no branch and leaves the views
     * unchanged.
     */
    private final void updateImageViews() {
        int size = this.imagePaths.size();
        if (size == 0) {
            findCachedView(R.id.img1Layout).setVisibility(View.GONE);
            findCachedView(R.id.img2Layout).setVisibility(View.GONE);
            findCachedView(R.id.img3Layout).setVisibility(View.GONE);
        } else if (size == 1) {
            findCachedView(R.id.img1Layout).setVisibility(View.VISIBLE);
            findCachedView(R.id.img2Layout).setVisibility(View.GONE);
            findCachedView(R.id.img3Layout).setVisibility(View.GONE);
            Glide.with(this).load(this.imagePaths.get(0)).into((ImageView) findCachedView(R.id.img1));
        } else if (size == 2) {
            findCachedView(R.id.img1Layout).setVisibility(View.VISIBLE);
            findCachedView(R.id.img2Layout).setVisibility(View.VISIBLE);
            findCachedView(R.id.img3Layout).setVisibility(View.GONE);
            Glide.with(this).load(this.imagePaths.get(0)).into((ImageView) findCachedView(R.id.img1));
            Glide.with(this).load(this.imagePaths.get(1)).into((ImageView) findCachedView(R.id.img2));
        } else if (size == 3) {
            findCachedView(R.id.img1Layout).setVisibility(View.VISIBLE);
            findCachedView(R.id.img2Layout).setVisibility(View.VISIBLE);
            findCachedView(R.id.img3Layout).setVisibility(View.VISIBLE);
            Glide.with(this).load(this.imagePaths.get(0)).into((ImageView) findCachedView(R.id.img1));
            Glide.with(this).load(this.imagePaths.get(1)).into((ImageView) findCachedView(R.id.img2));
            Glide.with(this).load(this.imagePaths.get(2)).into((ImageView) findCachedView(R.id.img3));
        }
    }

    /**
     * Loading is shown before the branch, and every later outcome (success, error, or upload
     * failure) dismisses it.
     */
    private final void uploadImagesThenSubmit() {
        showLoading("请稍后...");
        if (this.imagePaths.size() > 0) {
            ImageUploader.getInstance().uploadImages(this.imagePaths, new UploadCallback<List<String>>() {
                @Override
                public final void onResult(List<String> list) {
                    // A null list signals a failed upload; a non-null list holds the uploaded
                    // addresses in the same order.
                    if (list != null) {
                        VipFeedbackActivity.this.submitFeedback(list);
                    } else {
                        VipFeedbackActivity.this.dismissLoading();
                        VipFeedbackActivity.this.showErrorDelayed(findCachedView(R.id.topBar),
                                "图片上传失败");
                    }
                }
            });
        } else {
            // With no images, no upload runs and the form is sent with an empty imgs field.
            submitFeedback(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vipfeedback;
    }

    /**
     * Builds the top bar's back and send buttons and registers the image picker;
     * registerForActivityResult is called here, during setup, before any launch.
     */
    @Override
    protected void init() {
        ((QMUITopBarLayout) findCachedView(R.id.topBar)).setTitle("会员开通失败反馈");
        ((QMUITopBarLayout) findCachedView(R.id.topBar)).addLeftImageButton(R.mipmap.login_vip_feedback_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                VipFeedbackActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) findCachedView(R.id.topBar)).addRightImageButton(R.mipmap.login_vip_feedback_send, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Each failed check shows its message and returns before loading is shown, so the
                // user can correct the input and tap again.
                if (!UserManager.getInstance().isLoggedIn()) {
                    VipFeedbackActivity.this.showErrorDelayed(findCachedView(R.id.topBar),
                            "您还未登录哦");
                    return;
                }
                EditText contentText = (EditText) findCachedView(R.id.content);
                if (TextUtils.isEmpty(contentText.getText().toString())) {
                    VipFeedbackActivity.this.showErrorDelayed(findCachedView(R.id.topBar),
                            "请输入反馈内容");
                    return;
                }
                EditText contactText = (EditText) findCachedView(R.id.contact);
                if (TextUtils.isEmpty(contactText.getText().toString())) {
                    VipFeedbackActivity.this.showErrorDelayed(findCachedView(R.id.topBar),
                            "请输入联系方式");
                    return;
                }
                VipFeedbackActivity.this.uploadImagesThenSubmit();
            }
        });
        // Picked paths are appended; a result where isPicker is false, such as a cancelled pick,
        // leaves the list unchanged.
        this.pickerMedia = registerForActivityResult(new PickerMediaContract(), new ActivityResultCallback<PickerMediaResult>() {
            @Override
            public final void onActivityResult(PickerMediaResult result) {
                if (result.isPicker()) {
                    // New paths go after the existing ones; the max given at launch keeps the
                    // total at three or fewer.
                    VipFeedbackActivity.this.imagePaths.addAll(result.getPathData());
                    VipFeedbackActivity.this.updateImageViews();
                }
            }
        });
    }

    // Looks up views by id once and keeps them for later calls.
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null result from an earlier lookup is stored but treated as a miss, so findViewById is
        // tried again.
        View view = (View) this.viewCache.get(viewId);
        if (view != null) {
            return view;
        }
        view = findViewById(viewId);
        this.viewCache.put(viewId, view);
        return view;
    }

    /**
     * Works out which control was clicked by comparing it with the cached views.
     */
    public final void feedBtnClick(View view) {
        if (view.equals(findCachedView(R.id.addImage))) {
            // At three images only a notice is shown; otherwise the picker may return the
            // remaining capacity, for example max 2 when one image is already held.
            if (this.imagePaths.size() == 3) {
                showInfoDelayed(findCachedView(R.id.topBar), "最多上传3张截图哦");
                return;
            }
            this.pickerMedia.launch(new PickerMediaParameter().max(3 - this.imagePaths.size()).requestCode(1));
            return;
        } else if (view.equals(findCachedView(R.id.deleteImg1))) {
            // Removing an entry shifts later paths down, so deleting slot 1 of three moves the
            // second image into slot 1 before the slots are redrawn.
            this.imagePaths.remove(0);
            updateImageViews();
        } else if (view.equals(findCachedView(R.id.deleteImg2))) {
            this.imagePaths.remove(1);
            updateImageViews();
        } else if (view.equals(findCachedView(R.id.deleteImg3))) {
            this.imagePaths.remove(2);
            updateImageViews();
        }

    }
}
