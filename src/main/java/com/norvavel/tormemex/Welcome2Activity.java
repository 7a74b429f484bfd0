/*
 * Shows a splash screen with the logo, app name, slogan and a background image, then opens
 * MainActivity when the skip text is tapped or after 5 seconds, whichever comes first. The tap
 * handler and the 5-second timer both check and set isAlreadyClickToSkipped before calling
 * startOtherActivity, so only the first of them schedules the transition. onCreate also writes a
 * share image to external storage if it is not there yet. It starts a slow zoom of the background
 * one second later.
 */
package com.norvavel.tormemex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonor.base.BaseActivity;
import com.norvonor.theme.AppVariant;
import com.norvonor.theme.ConfigLoader;
import com.norvonor.util.FontUtils;
import com.norvonor.util.PathConstants;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;

public class Welcome2Activity extends BaseActivity {

    @Override
    protected boolean letSystemBarTranslucent() {
        return true;
    }

    @Override
    protected String setYouMengPageName() {
        return "开机动画页";
    }

    /**
     * Set by the first of the skip tap, the 5-second timer or a back press; once true, neither
     * trigger calls startOtherActivity again.
     */
    boolean isAlreadyClickToSkipped = false;
    /**
     * Read from the "isRestartMain" extra, which defaults to false when absent; it only changes
     * which flags startOtherActivity puts on the MainActivity intent.
     */
    boolean isRestartMain = false;
    ImageView mIvBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome2);

        // A MAIN/LAUNCHER start while this activity is not the task root means the app's task is
        // already running, so finishing here brings the user back to it instead of replaying the
        // splash. Any other intent falls through and shows the splash.
        if (!this.isTaskRoot()) {
            // 已有任务在运行时从桌面图标再次启动，直接结束
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        isRestartMain = getIntent().getBooleanExtra("isRestartMain", false);
        initUi();
        // Runs on the main thread before the animation is scheduled, so decoding and writing the
        // image delays the first frame only on launches where the file is missing.
        saveFile2SdCard();
        startAnim();
    }

    private void initUi() {
        findViewById(R.id.tvBtnJump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAlreadyClickToSkipped) {
                    isAlreadyClickToSkipped = true;
                    startOtherActivity();
                }
            }
        });
        ((ImageView) findViewById(R.id.ivIcon)).setImageResource(
                AppVariant.getLogoRes());
        ((TextView) findViewById(R.id.tvAppName)).setText(ConfigLoader.getAppName() + " APP");
        ((TextView) findViewById(R.id.tvDesc)).setText(AppVariant.getSlogan());
        mIvBg = (ImageView) findViewById(R.id.ivBg);
        mIvBg.setImageResource(AppVariant.getWelcomeBgRes());
        FontUtils.setHiraginoBoldFont((TextView) findViewById(R.id.tvAppName));
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvDesc));
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvBtnJump));

        // 自动跳过
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAlreadyClickToSkipped) {
                    isAlreadyClickToSkipped = true;
                    startOtherActivity();
                }
            }
        }, 5000);
    }


    /**
     * 开启下一个activity
     */
    final void startOtherActivity() {
        // Waits 200 ms after a skip before launching MainActivity. It then finishes this activity
        // so Back from MainActivity does not return to the splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // With isRestartMain only CLEAR_TOP is set, which removes activities above an
                // existing MainActivity in the task; otherwise REORDER_TO_FRONT is added as well.
                if (isRestartMain) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                intent.setClass(Welcome2Activity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 200);
    }

    private void startAnim() {
        // Waits 1000 ms before reading the view's width and height for a centred pivot. The 4000
        // ms zoom from 1.0 to 1.15 then ends at about 5 s, when the auto-skip timer fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewHelper.setPivotX(mIvBg, mIvBg.getWidth() / 2);
                ViewHelper.setPivotY(mIvBg, mIvBg.getHeight() / 2);
                ObjectAnimator.ofFloat(mIvBg, "scaleX", 1.0f, 1.15f).setDuration(4000).start();
                ObjectAnimator.ofFloat(mIvBg, "scaleY", 1.0f, 1.15f).setDuration(4000).start();
            }
        }, 1000);
    }

    private void saveFile2SdCard() {
        String saveImgFileName = "app_share_2.jpg";
        // The target is the external storage root plus PathConstants.Paths.imageDir plus the file
        // name. It is written only when absent, so later launches reuse the existing copy.
        File fileImg = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + PathConstants.Paths.imageDir, saveImgFileName);
        if (!fileImg.exists()) {
            File imageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + PathConstants.Paths.imageDir);
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            try {
                // Any failure, such as missing storage permission or an unwritable directory, is
                // printed and ignored, and the splash carries on.
                fileImg.createNewFile();
                Bitmap bmSaveFile = BitmapFactory.decodeResource(this.getResources(),
                        AppVariant.getShareImageRes());
                FileOutputStream fosImg = new FileOutputStream(fileImg);
                // Full-quality JPEG of the share image resource chosen by AppVariant.
                bmSaveFile.compress(Bitmap.CompressFormat.JPEG, 100, fosImg);
                fosImg.flush();
                fosImg.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the splash as skipped after super finishes the activity, so the pending 5-second
        // timer does not open MainActivity once the user has backed out.
        isAlreadyClickToSkipped = true;
    }
}
