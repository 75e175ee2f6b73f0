package com.pribenia.codee.maker.loginAndVip.ui;

import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.pribenia.codee.maker.loginAndVip.model.User;
import com.pribenia.codee.maker.loginAndVip.model.VipConfigModel;
import com.pribenia.codee.maker.util.UserManager;
import com.pribenia.codee.maker.util.upload.ImageUploader;
import com.pribenia.codee.maker.util.upload.UploadCallback;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipFeedbackActivity extends BaseActivity {
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ActivityResultLauncher<PickerMediaParameter> pickerMedia;
    private HashMap viewCache;

    // Joins the uploaded image addresses with commas and posts the feedback form.
    private final void submitFeedback(List<String> imgs) {
        String str = "";
        if (imgs != null) {
            if (true ^ imgs.isEmpty()) {
                int i2 = 0;
                for (String img : imgs) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(str);
                    sb.append(i2 < imgs.size() - 1 ? img + "," : img);
                    str = sb.toString();
                    i2++;
                }
            }
        }
        RxHttpFormParam param = RxHttp.postForm("api/saveContact");
        param.add("appName", getString(R.string.app_name));
        Application application = App.getInstance();
        param.add("packageName", application.getPackageName());
        UserManager userManager = UserManager.getInstance();
        User user = userManager.getUser();
        param.add("accountName", user.getUsername());
        EditText editText = (EditText) findCachedView(R.id.content);
        param.add("content", editText.getText().toString());
        EditText editText2 = (EditText) findCachedView(R.id.contact);
        param.add("contact", editText2.getText().toString());
        param.add("imgs", str);
        ((ObservableLife<VipConfigModel>) param.asClass(VipConfigModel.class).to(RxLife.toMain(this))).subscribe(new Consumer<VipConfigModel>() {
            @Override
            public final void accept(VipConfigModel model) {
                if (model.getCode() == 200) {
                    VipFeedbackActivity.this.dismissLoading();
                    Toast toast = Toast.makeText(VipFeedbackActivity.this, "提交成功", 0);
                    toast.show();
                    VipFeedbackActivity.this.finish();
                } else {
                    VipFeedbackActivity.this.dismissLoading();
                    VipFeedbackActivity.this.showErrorDelayed((QMUITopBarLayout) findCachedView(R.id.topBar),
                            "提交失败，请稍后再试");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                VipFeedbackActivity.this.dismissLoading();
                VipFeedbackActivity.this.showErrorDelayed((QMUITopBarLayout) findCachedView(R.id.topBar),
                        "提交失败，请稍后再试");
            }
        });
    }

    private final void updateImageViews() {
        RelativeLayout relativeLayout;
        RelativeLayout relativeLayout2;
        int size = this.imagePaths.size();
        if (size == 0) {
            RelativeLayout relativeLayout4 = (RelativeLayout) findCachedView(R.id.img1Layout);
            relativeLayout4.setVisibility(8);
            RelativeLayout relativeLayout5 = (RelativeLayout) findCachedView(R.id.img2Layout);
            relativeLayout5.setVisibility(8);
            relativeLayout = (RelativeLayout) findCachedView(R.id.img3Layout);
            relativeLayout.setVisibility(8);
        } else if (size == 1) {
            RelativeLayout relativeLayout6 = (RelativeLayout) findCachedView(R.id.img1Layout);
            relativeLayout6.setVisibility(0);
            RelativeLayout relativeLayout7 = (RelativeLayout) findCachedView(R.id.img2Layout);
            relativeLayout7.setVisibility(8);
            RelativeLayout relativeLayout8 = (RelativeLayout) findCachedView(R.id.img3Layout);
            relativeLayout8.setVisibility(8);
            Glide.with(this).load(this.imagePaths.get(0)).into((ImageView) findCachedView(R.id.img1));
        } else if (size == 2) {
            RelativeLayout relativeLayout9 = (RelativeLayout) findCachedView(R.id.img1Layout);
            relativeLayout9.setVisibility(0);
            RelativeLayout relativeLayout10 = (RelativeLayout) findCachedView(R.id.img2Layout);
            relativeLayout10.setVisibility(0);
            relativeLayout = (RelativeLayout) findCachedView(R.id.img3Layout);
            relativeLayout.setVisibility(8);
            Glide.with(this).load(this.imagePaths.get(0)).into((ImageView) findCachedView(R.id.img1));
            Glide.with(this).load(this.imagePaths.get(1)).into((ImageView) findCachedView(R.id.img2));
        } else if (size == 3) {
            RelativeLayout relativeLayout11 = (RelativeLayout) findCachedView(R.id.img1Layout);
            relativeLayout11.setVisibility(0);
            RelativeLayout relativeLayout12 = (RelativeLayout) findCachedView(R.id.img2Layout);
            relativeLayout12.setVisibility(0);
            relativeLayout2 = (RelativeLayout) findCachedView(R.id.img3Layout);
            relativeLayout2.setVisibility(0);
            Glide.with(this).load(this.imagePaths.get(0)).into((ImageView) findCachedView(R.id.img1));
            Glide.with(this).load(this.imagePaths.get(1)).into((ImageView) findCachedView(R.id.img2));
            Glide.with(this).load(this.imagePaths.get(2)).into((ImageView) findCachedView(R.id.img3));
        }
    }

    private final void uploadImagesThenSubmit() {
        showLoading("请稍后...");
        if (this.imagePaths.size() > 0) {
            ImageUploader.getInstance().uploadImages(this.imagePaths, new UploadCallback<List<String>>() {
                @Override
                public final void onResult(List<String> list) {
                    if (list != null) {
                        VipFeedbackActivity.this.submitFeedback(list);
                    } else {
                        VipFeedbackActivity.this.dismissLoading();
                        VipFeedbackActivity.this.showErrorDelayed((QMUITopBarLayout) findCachedView(R.id.topBar),
                                "图片上传失败");
                    }
                }
            });
        } else {
            submitFeedback(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vipfeedback;
    }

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
                UserManager userManager = UserManager.getInstance();
                if (!userManager.isLoggedIn()) {
                    VipFeedbackActivity.this.showErrorDelayed((QMUITopBarLayout) findCachedView(R.id.topBar),
                            "您还未登录哦");
                    return;
                }
                EditText contentText = (EditText) findCachedView(R.id.content);
                if (TextUtils.isEmpty(contentText.getText().toString())) {
                    VipFeedbackActivity.this.showErrorDelayed((QMUITopBarLayout) findCachedView(R.id.topBar),
                            "请输入反馈内容");
                    return;
                }
                EditText contactText = (EditText) findCachedView(R.id.contact);
                if (TextUtils.isEmpty(contactText.getText().toString())) {
                    VipFeedbackActivity.this.showErrorDelayed((QMUITopBarLayout) findCachedView(R.id.topBar),
                            "请输入联系方式");
                    return;
                }
                VipFeedbackActivity.this.uploadImagesThenSubmit();
            }
        });
        ActivityResultLauncher<PickerMediaParameter> registerForActivityResult = registerForActivityResult(new PickerMediaContract(), new ActivityResultCallback<PickerMediaResult>() {
            @Override
            public final void onActivityResult(PickerMediaResult result) {
                if (result.isPicker()) {
                    VipFeedbackActivity.this.imagePaths.addAll(result.getPathData());
                    VipFeedbackActivity.this.updateImageViews();
                }
            }
        });
        this.pickerMedia = registerForActivityResult;
    }

    // Looks up views by id once and keeps them for later calls.
    public View findCachedView(int i2) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i2));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i2);
        this.viewCache.put(Integer.valueOf(i2), findViewById);
        return findViewById;
    }

    public final void feedBtnClick(View view) {
        if (view.equals((ImageView) findCachedView(R.id.addImage))) {
            if (this.imagePaths.size() == 3) {
                showInfoDelayed((QMUITopBarLayout) findCachedView(R.id.topBar), "最多上传3张截图哦");
                return;
            }
            this.pickerMedia.launch(new PickerMediaParameter().max(3 - this.imagePaths.size()).requestCode(1));
            return;
        } else if (view.equals((ImageView) findCachedView(R.id.deleteImg1))) {
            this.imagePaths.remove(0);
            updateImageViews();
        } else if (view.equals((ImageView) findCachedView(R.id.deleteImg2))) {
            this.imagePaths.remove(1);
            updateImageViews();
        } else if (view.equals((ImageView) findCachedView(R.id.deleteImg3))) {
            this.imagePaths.remove(2);
            updateImageViews();
        }

    }
}
