/*
 * Lets the signed-in user edit the stored profile and avatar, and posts each change to the
 * memberUpdate/setMemberInfo endpoint. onCreate fills the views from the user held by
 * PreferenceHelper, and onClick routes taps either to the save request or to one of three bottom
 * dialogs. Those dialogs are built on first use, reused afterwards, and change only on-screen
 * labels. Saving reads the labels and fields back into form parameters; on a "000" code it merges
 * the returned profile into the stored user and closes the screen. Picking an avatar runs the
 * cropper, and uploadHeader then posts the image at once and stores only the returned avatar URL,
 * so both requests read and write the same stored user.
 */
package com.norvavel.tormemex;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonor.model.UserInfo;
import com.norvonor.dialog.LoadingDialog;
import com.norvonor.theme.AppVariant;
import com.norvonor.util.FontUtils;
import com.norvonor.util.HashUtils;
import com.norvonor.util.HttpUtils;
import com.norvonor.util.ImageLoader;
import com.norvonor.util.PathConstants;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.util.ResponseParser;
import com.norvonor.util.StorageUtils;
import com.norvonor.util.ToastUtils;
import com.norvonor.util.UrlBuilder;
import com.norvonor.widget.CircleImageView;
import com.norvonor.widget.citypicker.CityPicker;
import com.norvonor.widget.cropimage.ImageCropper;
import com.norvonor.widget.swipeback.SwipeBackActivity;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.http.AjaxParams;

/**
 * 编辑用户资料
 */

public class UserEditActivity extends SwipeBackActivity implements
        View.OnClickListener {
    /**
     * Bottom dialogs stay null until their show method first runs; each is then built once and
     * reused for the rest of the activity's life.
     */
    private Dialog mEditHeaderDialog;
    private Dialog mSexChooseDialog;
    private Dialog mCityChooseDialog;

    CircleImageView mCivPic;
    TextView mTvSex;
    TextView mTvCity;
    CityPicker mCityPicker;

    /**
     * Profile read from PreferenceHelper in onCreate and replaced after each successful save or
     * upload. The city dialog presets its picker from this object rather than from the label on
     * screen.
     */
    UserInfo mCurrentUser;
    /**
     * Loading indicator obtained from getInstance; it is shown before each request and dismissed
     * on every success, failure and missing-file path.
     */
    LoadingDialog mLoadDialog = LoadingDialog.getInstance();

    private TextView mTvBtnSave;
    private TextView mTvUserName;
    private EditText mEtNickname;
    private EditText mEtOccupation;
    private EditText mEtSignature;

    public static final String TAG = "UserEditActivity";

    /**
     * Opts into a translucent system bar for this screen.
     */
    @Override
    protected boolean letSystemBarTranslucent() {
        return true;
    }

    /**
     * Page name reported for this screen.
     */
    @Override
    protected String setYouMengPageName() {
        return "编辑用户资料";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);

        // 设置用户
        mCurrentUser = PreferenceHelper.getUser();
        ((ImageView) findViewById(R.id.ivBar))
                .setImageResource(AppVariant.getUserCenterHeaderRes());

        // 设置事件
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvBtnSave).setOnClickListener(this);
        findViewById(R.id.rlayoutHeader).setOnClickListener(this);
        findViewById(R.id.rlayoutSex).setOnClickListener(this);
        findViewById(R.id.rlayoutCity).setOnClickListener(this);

        // 设置组件
        mTvBtnSave = (TextView) findViewById(R.id.tvBtnSave);

        //设置账号名称
        mTvUserName = (TextView) findViewById(R.id.tvUserName);
        // After a third-party login, the label shows the provider taken from the stored login
        // type, and an unrecognised type leaves it blank. Otherwise the label shows the stored
        // mobile number.
        if (PreferenceHelper.getBoolean("is_third_login_last")) {
            if ("QQ".equals(PreferenceHelper.getString("third_login_type"))) {
                mTvUserName.setText("QQ账号登录");
            } else if ("Wechat".equals(PreferenceHelper.getString("third_login_type"))) {
                mTvUserName.setText("微信账号登录");
            } else if ("SinaWeibo".equals(PreferenceHelper.getString("third_login_type"))) {
                mTvUserName.setText("新浪微博登录");
            } else {
                mTvUserName.setText("");
            }
        } else {
            mTvUserName.setText("账号  " + mCurrentUser.getMobile());
        }
        mEtNickname = (EditText) findViewById(R.id.etNickname);

        mTvCity = (TextView) findViewById(R.id.tvCity);
        mEtOccupation = (EditText) findViewById(R.id.etOccupation);
        mEtSignature = (EditText) findViewById(R.id.etSignature);

        // 设置资料
        mEtNickname.setText(mCurrentUser.getName());
        mTvSex = (TextView) findViewById(R.id.tvSex);
        // A stored gender of "1" is shown as 女; any other value, null included, is shown as 男.
        // btnSaveClick reverses this mapping.
        mTvSex.setText("1".equals(mCurrentUser.getGender()) ? "女" : "男");

        mCivPic = (CircleImageView) findViewById(R.id.civPic);
        // An empty avatar URL uses the bundled default icon instead of loading from the network.
        if (TextUtils.isEmpty(mCurrentUser.getAvatar())) {
            mCivPic.setImageResource(R.drawable.icon_header);
        } else {
            // 加载头像
            ImageLoader.displayWithDefault(mCivPic,
                    mCurrentUser.getAvatar());
        }

        // A city that is null, empty, blank or the literal text "null" shows the choose-city
        // prompt. isEmpty runs first, so trim is never called on null.
        if (TextUtils.isEmpty(mCurrentUser.getCity()) || "".equals(mCurrentUser.getCity().trim())
                || "null".equals(mCurrentUser.getCity())) {
            mTvCity.setText(getString(R.string.choose_city));
        } else {
            mTvCity.setText(mCurrentUser.getCity());
        }

        // Occupation and signature follow the same null, blank and "null" rule as the city, but
        // fall back to an empty field instead of a prompt.
        if (TextUtils.isEmpty(mCurrentUser.getOccupation()) || "".equals(mCurrentUser.getOccupation().trim())
                || "null".equals(mCurrentUser.getOccupation())) {
            mEtOccupation.setText("");
        } else {
            mEtOccupation.setText(mCurrentUser.getOccupation());
        }

        if (TextUtils.isEmpty(mCurrentUser.getSignature()) || "".equals(mCurrentUser.getSignature().trim())
                || "null".equals(mCurrentUser.getSignature())) {
            mEtSignature.setText("");
        } else {
            mEtSignature.setText(mCurrentUser.getSignature());
        }
        // 设置字体
        FontUtils.setHiraginoBoldFont((TextView) findViewById(R.id.tvTitle));
        FontUtils.setHiraginoBoldFont(mTvBtnSave);
        FontUtils.setHiraginoFont(mTvUserName);
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvEditHeader));
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvNickname));
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvSexDesc));
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvCityDesc));
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvOccupation));
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvSignature));
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvSex));
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvCity));
        FontUtils.setHiraginoFont(mEtNickname);
        FontUtils.setHiraginoFont(mEtOccupation);
        FontUtils.setHiraginoFont(mEtSignature);
    }

    @Override
    public void onClick(View v) {
        // Each clickable view registered in onCreate maps to exactly one action here.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.tvBtnSave:
                btnSaveClick();
                break;

            case R.id.rlayoutHeader:
                showEditHeaderDialog();
                break;

            case R.id.rlayoutSex:
                showSexChooseDialog();
                break;

            case R.id.rlayoutCity:
                showCityChooseDialog();
                break;
        }
    }

    /**
     * Builds the full profile from what is currently on screen and posts it. The stored user is
     * updated only after the server answers with code "000".
     */
    private void btnSaveClick() {
        // A blank nickname stops the save with a toast, and no request is sent.
        if (TextUtils.isEmpty(mEtNickname.getText().toString().trim())) {
            ToastUtils.show("请输入昵称");
        } else {
            String nickname = mEtNickname.getText().toString().trim();
            // The sex label is turned back into a code: a label equal to 女 sends "1", any other
            // label sends "2".
            String sex = "女".equals(mTvSex.getText().toString()) ? "1" : "2";
            String city = mTvCity.getText().toString().trim();
            String occupation = mEtOccupation.getText().toString().trim();
            String signature = mEtSignature.getText().toString().trim();
            // 提交
            mLoadDialog.show(UserEditActivity.this);
            AjaxParams params = new AjaxParams();
            params.put("nickname", nickname);
            params.put("member_id", mCurrentUser.getUid());
            params.put("member_sex", sex);
            // The unchanged prompt text or an empty label sends blank province and city. Otherwise
            // the label is split on runs of spaces: "Guangdong Guangzhou" sends Guangdong and
            // Guangzhou, while a single token "Beijing" sends Beijing for both.
            if (TextUtils.isEmpty(city) || getString(R.string.choose_city).equals(city)) {
                params.put("member_province", "");
                params.put("member_city", "");
            } else {
                String[] locations = city.split(" +");
                params.put("member_province", locations[0]);
                params.put("member_city", locations.length > 1 ? locations[1] : locations[0]);
            }
            params.put("member_job", occupation);
            params.put("member_desc", signature);
            // Sends the avatar URL currently held in mCurrentUser, which uploadHeader refreshes
            // after a successful upload.
            params.put("member_avatar", mCurrentUser.getAvatar());

            // Posts to the same endpoint that uploadHeader uses; the URL builder gets no extra
            // query parameters.
            HttpUtils.post(UrlBuilder.buildUrl("memberUpdate", "setMemberInfo",
                            (AjaxParams) null), params,
                    new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                            mLoadDialog.dismiss();
                            // The response is parsed again for each field it reads; "000" is the
                            // only code treated as success.
                            if (("000").equals(ResponseParser.parse(response).getCode())) {
                                // 更新本地用户资料
                                UserInfo userInfo = ResponseParser.toUserInfo(ResponseParser.parse(response));
                                // When the parsed profile is null, the loading dialog is already
                                // closed, but no toast appears and the screen stays open.
                                if (userInfo != null) {
                                    // Reloads the stored user instead of using mCurrentUser. Only
                                    // the profile fields are overwritten, so the avatar,
                                    // including one just uploaded by uploadHeader, is kept.
                                    UserInfo user = PreferenceHelper.getUser();
                                    user.setName(userInfo.getName());
                                    user.setCity(userInfo.getCity());
                                    user.setProvinceCode(userInfo.getProvinceCode());
                                    user.setGender(userInfo.getGender());
                                    user.setOccupation(userInfo.getOccupation());
                                    user.setSignature(userInfo.getSignature());

                                    PreferenceHelper.saveUser(user);
                                    mCurrentUser = user;
                                    ToastUtils.show("保存成功");
                                    finish();
                                }
                            } else {
                                ToastUtils.show(ResponseParser.parse(response).getMessage());
                            }
                        }

                        @Override
                        public void onFail(String error) {
                            // A network failure only closes the loading dialog; no message is
                            // shown and the screen stays open for a retry.
                            mLoadDialog.dismiss();
                        }
                    });
        }

    }


    /**
     * Shows the bottom sheet for choosing camera, gallery or cancel, inflating and styling it only
     * on the first call.
     */
    private void showEditHeaderDialog() {
        //底部的对话框
        if (mEditHeaderDialog == null) {
            View view = View.inflate(UserEditActivity.this,
                    R.layout.dlg_edit_header, null);

            TextView tvCamera = (TextView) view.findViewById(R.id.tvCamera);
            TextView tvGallery = (TextView) view.findViewById(R.id.tvGallery);
            TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);

            FontUtils.setHiraginoFont(tvCamera);
            FontUtils.setHiraginoFont(tvGallery);
            FontUtils.setHiraginoFont(tvCancel);

            //照相片
            tvCamera.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    dismissEditHeaderDialog();
                    // 编辑头像
                    if (StorageUtils.isExternalStorageAvailable()) {
                        editHeader(true);
                    } else {
                        ToastUtils.show("未找到存储卡, 无法存储照片！");
                        return;
                    }
                }
            });
            tvGallery.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    dismissEditHeaderDialog();

                    // The gallery path applies the same storage check as the camera path.
                    if (StorageUtils.isExternalStorageAvailable()) {
                        editHeader(false);
                    } else {
                        ToastUtils.show("未找到存储卡, 无法存储照片！");
                        return;
                    }
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissEditHeaderDialog();
                }
            });
            // The dialog window is anchored to the bottom and widened to the full display width,
            // with a slide up and down animation.
            mEditHeaderDialog = new Dialog(this, R.style.Theme_dialog);
            mEditHeaderDialog.setContentView(view);
            Window dialogWindow = mEditHeaderDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = getWindowManager().getDefaultDisplay().getWidth(); // 宽度
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.anim_dlg_updown);
        }
        mEditHeaderDialog.show();
    }

    /**
     * Guarded so it is harmless when the dialog was never built or is already hidden.
     */
    final void dismissEditHeaderDialog() {
        if (mEditHeaderDialog != null && mEditHeaderDialog.isShowing()) {
            mEditHeaderDialog.dismiss();
        }
    }

    private void showSexChooseDialog() {
        if (mSexChooseDialog == null) {
            View view = View.inflate(this, R.layout.dlg_sex_choose, null);

            TextView tvBoy = (TextView) view.findViewById(R.id.tvBoy);
            TextView tvGirl = (TextView) view.findViewById(R.id.tvGirl);

            FontUtils.setHiraginoFont(tvBoy);
            FontUtils.setHiraginoFont(tvGirl);

            tvBoy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSexChooseDialog();
                    // Only the label changes here; the new sex reaches the server when
                    // btnSaveClick runs.
                    mTvSex.setText(getString(R.string.sex_boy));
                }
            });
            tvGirl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSexChooseDialog();
                    mTvSex.setText(getString(R.string.sex_girl));
                }
            });

            mSexChooseDialog = new Dialog(this, R.style.Theme_dialog);
            mSexChooseDialog.setContentView(view);
            Window dialogWindow = mSexChooseDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = getWindowManager().getDefaultDisplay().getWidth(); // 宽度
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.anim_dlg_updown);
        }
        mSexChooseDialog.show();
    }

    /**
     * Same guard as the other dismiss methods.
     */
    final void dismissSexChooseDialog() {
        if (mSexChooseDialog != null && mSexChooseDialog.isShowing()) {
            mSexChooseDialog.dismiss();
        }
    }

    /**
     * Shows the province and city picker, creating it on first use. Before every show it is reset
     * to the saved city.
     */
    private void showCityChooseDialog() {
        if (mCityChooseDialog == null) {
            View view = View.inflate(this, R.layout.dlg_city_choose, null);
            mCityPicker = (CityPicker) view.findViewById(R.id.citypicker);
            final TextView tvCommit = (TextView) view.findViewById(R.id.tvCommit);
            FontUtils.setHiraginoFont(tvCommit);
            tvCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissCityChooseDialog();
                    // Province and city are joined with a single space, which btnSaveClick later
                    // splits on runs of spaces.
                    mTvCity.setText(
                            mCityPicker.getSelectedProvince()
                                    + " " +
                                    mCityPicker.getSelectedCity());
                }
            });
            mCityChooseDialog = new Dialog(this,
                    R.style.Theme_dialog);
            mCityChooseDialog.setContentView(view);
            Window dialogWindow = mCityChooseDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = getWindowManager().getDefaultDisplay().getWidth(); // 宽度
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.anim_dlg_updown);
        }
        // The picker is preset from the last saved city, not from the label on screen. Reopening
        // after an unsaved pick starts again from the saved value, or from none when no city is saved.
        String city = mCurrentUser.getCity() == null ? "" : mCurrentUser.getCity().trim();
        // Splitting an empty saved city gives one empty token, so both picker values become "". A
        // single token such as "Beijing" is used for both province and city.
        String[] locations = city.split(" +");
        if (locations.length == 0) {
            mCityPicker.setSelected("", "");
        } else {
            mCityPicker.setSelected(locations[0], locations.length > 1 ? locations[1] : locations[0]);
        }

        mCityChooseDialog.show();

    }

    /**
     * Same guard as the other dismiss methods.
     */
    final void dismissCityChooseDialog() {
        if (mCityChooseDialog != null && mCityChooseDialog.isShowing()) {
            mCityChooseDialog.dismiss();
        }
    }

    /**
     * Starts the camera or gallery cropper with a 200 by 200 output written to a new file under
     * the avatar folder on external storage. uploadHeader is called when the crop finishes.
     */
    final void editHeader(boolean isFromCamera) {
        String fileDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + PathConstants.Paths.headPicDir;
        // The file name is the MD5 of the current time in milliseconds plus .jpg, so each crop
        // writes a new file instead of overwriting an earlier one.
        String fileName = HashUtils.md5(System.currentTimeMillis() + "") + ".jpg";

        File dir = new File(fileDir);
        // The avatar folder is created on first use so the cropper has somewhere to write its
        // output.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        ImageCropper
                .with(this)
                .source(isFromCamera ? ImageCropper.CropSource.CAMERA
                        : ImageCropper.CropSource.GALLERY)
                .enableCrop()
                .outputSize(200, 200)
                .outputFile(new File(fileDir, fileName))
                .callback(new ImageCropper.CropCallback() {

                    @Override
                    public void onCropComplete(final Uri resultUri) {
                        // The upload starts before the media-scan broadcast, which then adds the
                        // cropped file to the device's media library.
                        uploadHeader(resultUri);

                        // 通知媒体库扫描该文件
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(resultUri);
                        UserEditActivity.this.sendBroadcast(mediaScanIntent);
                    }

                    // A cancelled crop does nothing: no upload is made and no message is shown.
                    @Override
                    public void onCropCancel() {
                    }

                    @Override
                    public void onCropError(Exception e) {
                        // Any crop error only shows a retry toast, and the avatar stays unchanged.
                        ToastUtils.show("操作失败，请重试");
                    }

                }).start();
    }

    /**
     * Posts the cropped image together with the stored profile, then saves only the returned
     * avatar URL.
     */
    final void uploadHeader(final Uri resultUri) {

        // All work runs through runOnUiThread, so the loading dialog and views are touched on the
        // UI thread whatever thread the crop callback uses.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadDialog.show(UserEditActivity.this);
                // 上传头像
                File file = new File(resultUri.getPath());
                // A missing output file closes the loading dialog and shows a toast instead of
                // sending a request.
                if (file.exists()) {
                    // The profile fields come from the stored user, not from the on-screen fields,
                    // so unsaved edits are not sent with the avatar.
                    UserInfo user = PreferenceHelper.getUser();
                    AjaxParams params = new AjaxParams();
                    params.put("nickname", user.getName());
                    params.put("member_id", user.getUid());
                    params.put("member_sex", user.getGender());
                    // This request sends the stored province code, whereas btnSaveClick sends the
                    // province name taken from the label.
                    params.put("member_province", user.getProvinceCode());
                    params.put("member_city", user.getCity());
                    params.put("member_job", user.getOccupation());
                    params.put("member_desc", user.getSignature());
                    // If the file cannot be attached, the stack trace is printed and the request
                    // is still posted.
                    try {
                        params.put("member_avatar", file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    HttpUtils.post(UrlBuilder.buildUrl("memberUpdate",
                                    "setMemberInfo", (AjaxParams) null), params,
                            new HttpUtils.HttpCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    mLoadDialog.dismiss();
                                    if (("000").equals(ResponseParser
                                            .parse(response)
                                            .getCode())) {
                                        String avatarUrl = ResponseParser.parseAvatarUrl(ResponseParser.parse(response));
                                        // An empty avatar URL in a "000" response leaves the image
                                        // and the stored user unchanged.
                                        if (!TextUtils.isEmpty(avatarUrl)) {
                                            ImageLoader.displayWithDefault(mCivPic, avatarUrl);
                                            // 更新本地缓存
                                            UserInfo userInfo = PreferenceHelper.getUser();
                                            userInfo.setAvatar(avatarUrl);
                                            mCurrentUser = userInfo;
                                            PreferenceHelper.saveUser(userInfo);
                                        }
                                    } else {
                                        ToastUtils.show(ResponseParser.parse(response).getMessage());
                                    }
                                }

                                @Override
                                public void onFail(String error) {
                                    // A network failure only closes the loading dialog, and the
                                    // old avatar stays on screen.
                                    mLoadDialog.dismiss();
                                }
                            });
                } else {
                    mLoadDialog.dismiss();
                    ToastUtils.show("头像图片不存在");
                }
            }
        });
    }

}
