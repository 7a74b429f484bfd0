/*
 * Shows a splash screen whose animations run as a chain of end listeners started from onResume.
 * The logo fades in and slides up, then the background fades in, and only from that point can a
 * tap on it skip ahead; the background then zooms. The end of the zoom opens MainActivity
 * automatically. isClickToSkipped gates taps, and isAlreadyClickToSkipped makes sure only the
 * first of a tap or the zoom end schedules startOtherActivity. That method also shows
 * GuideActivity once per GUIDE_VERSION, tracked in preferences under SP_GUIDE.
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

import com.norvonor.base.BaseActivity;
import com.norvonor.theme.AppVariant;
import com.norvonor.util.DensityUtils;
import com.norvonor.util.PathConstants;
import com.norvonor.util.PreferenceHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;

public class WelcomeActivity extends BaseActivity {

    /**
     * After the guide is shown this value is stored under SP_GUIDE, and the guide appears whenever
     * the stored value is below it. Raising it therefore shows the guide once more to users who
     * saw an older one.
     */
    private static final int GUIDE_VERSION = 3;
    private static final String SP_GUIDE = "sp_guide";
    public static final String TAG = WelcomeActivity.class.getSimpleName();

    @Override
    protected boolean letSystemBarTranslucent() {
        return true;
    }

    @Override
    protected String setYouMengPageName() {
        return "开机动画页";
    }

    /**
     * False until the background fade-in starts, so taps during the logo animation are ignored.
     */
    boolean isClickToSkipped = false;
    /**
     * Set by the first accepted tap or by the end of the zoom; both check it first, so
     * MainActivity is scheduled once.
     */
    boolean isAlreadyClickToSkipped = false;
    boolean isRestartMain = false;
    ImageView mIvBg, mIvLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // A MAIN/LAUNCHER start while not at the task root means the task is already running, so
        // this activity closes and the existing screens show instead.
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
        mIvBg = (ImageView) findViewById(R.id.ivBg);
        mIvBg.setImageResource(AppVariant.getWelcomeBgRes());
        mIvLogo = (ImageView) findViewById(R.id.ivLogo);
        mIvLogo.setImageResource(AppVariant.getWelcomeLogoRes());
        // Needs both flags: the fade-in must have started, and no skip may have happened yet.
        mIvBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickToSkipped && !isAlreadyClickToSkipped) {
                    isAlreadyClickToSkipped = true;
                    startOtherActivity();
                }
            }
        });

        // Errors while writing the image are printed and ignored, so the splash proceeds either
        // way.
        saveFile2SdCard();
    }

    private void saveFile2SdCard() {
        String saveImgFileName = "app_share_2.jpg";
        File fileImg = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + PathConstants.Paths.imageDir, saveImgFileName);
        if (!fileImg.exists()) {
            File imageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + PathConstants.Paths.imageDir);
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            try {
                // The file is only created when missing; the image is decoded from the share
                // resource and written as a quality-100 JPEG.
                fileImg.createNewFile();
                Bitmap bmSaveFile = BitmapFactory.decodeResource(this.getResources(),
                        AppVariant.getShareImageRes());
                FileOutputStream fosImg = new FileOutputStream(fileImg);
                bmSaveFile.compress(Bitmap.CompressFormat.JPEG, 100, fosImg);
                fosImg.flush();
                fosImg.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides both views before the chain starts, because the chain restarts on every resume and
        // must begin from a blank screen.
        mIvBg.setVisibility(View.INVISIBLE);
        mIvLogo.setVisibility(View.INVISIBLE);
        // With three evenly spaced keyframes the alpha stays 0 for the first 500 ms of the 1000 ms
        // run, then rises to 1 over the last 500 ms.
        ObjectAnimator logoAlphaAnim = ObjectAnimator.ofFloat(mIvLogo, "alpha", 0.0f, 0.0f, 1.0f);
        logoAlphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start while alpha is still 0, so the logo appears only as
                // the fade progresses.
                mIvLogo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The logo moves up by 68 dp converted to pixels for this screen, over 1500 ms.
                ObjectAnimator logoTransAnim = ObjectAnimator.ofFloat(mIvLogo, "translationY", 0.0f, -DensityUtils.dpToPx(WelcomeActivity.this, 68.0f));
                logoTransAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(mIvBg, "alpha", 0.0f, 1.0f);
                        bgAlphaAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                mIvBg.setVisibility(View.VISIBLE);
                                // Taps become effective as soon as the background starts its 600
                                // ms fade-in.
                                isClickToSkipped = true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The view has been laid out by this point, so its size gives a
                                // centre pivot for the zoom.
                                ViewHelper.setPivotX(mIvBg, mIvBg.getWidth() / 2);
                                ViewHelper.setPivotY(mIvBg, mIvBg.getHeight() / 2);
                                // scaleX and scaleY both run for 3500 ms and start together, so
                                // only the scaleY animator needs the listener that ends the
                                // splash.
                                ObjectAnimator.ofFloat(mIvBg, "scaleX", 1.0f, 1.15f).setDuration(3500).start();
                                ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(mIvBg, "scaleY", 1.0f, 1.15f);
                                bgScaleYAnim.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // 自动跳过
                                        if (!isAlreadyClickToSkipped) {
                                            isAlreadyClickToSkipped = true;
                                            startOtherActivity();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                });
                                bgScaleYAnim.setDuration(3500).start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        bgAlphaAnim.setDuration(600).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                logoTransAnim.setDuration(1500).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        logoAlphaAnim.setDuration(1000).start();
    }


    /**
     * 开启下一个activity
     */
    final void startOtherActivity() {
        // The 500 ms delay applies both after a tap and after the zoom ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                if (isRestartMain) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                intent.setClass(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                // GuideActivity is started after MainActivity, so it opens on top of it. The
                // stored version is then raised so the guide is not shown again for this
                // GUIDE_VERSION.
                if (PreferenceHelper.getInt(SP_GUIDE) < GUIDE_VERSION) {
                    startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
                    PreferenceHelper.putInt(SP_GUIDE, GUIDE_VERSION);
                }
                // Finishing after both starts removes the splash from the back stack, so Back from
                // the guide or MainActivity never returns here.
                finish();
            }
        }, 500);
    }

}
