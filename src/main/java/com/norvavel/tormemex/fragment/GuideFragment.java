/*
 * Shows one page of an onboarding guide whose index comes from the "pager" argument. That index
 * picks a background image from the "guide" assets folder and, for pages 0 to 3, a title and body
 * string. Page 0 starts its own entrance animation after a short delay; other pages rely on an
 * outside caller to invoke startContentAnim, and onHide resets the views so the animation can run
 * again. The start button, shown only on page 3, finishes the hosting activity.
 */
package com.norvavel.tormemex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonor.util.AssetsUtils;
import com.norvonor.util.FontUtils;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.util.StorageUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.norvavel.tormemex.R;

import java.util.List;

public class GuideFragment extends Fragment {
	private static final String GUIDE_ASSETS_PATH = "guide";

	public static final String TAG = "GuideFragment";

	private ImageView mIvBg;
	private TextView mTvTitle;
	TextView mTvContent;
	Button mBtnStart;
	/**
	 * Page index read from the arguments; it selects the asset file, the text pair, and whether
	 * the start button appears (only at 3).
	 */
	int mPager = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_guide, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		View layoutContent = view.findViewById(R.id.layoutContent);
		// The content panel height is 1/2.5 of the stored screen height, e.g. 1920 px gives a 768
		// px panel pinned to the bottom.
		int screenHeight = PreferenceHelper
				.getInt("screen_height");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight / 2.5));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutContent.setLayoutParams(params);

		mIvBg = (ImageView) view.findViewById(R.id.ivBg);
		mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
		mTvContent = (TextView) view.findViewById(R.id.tvContent);
		mBtnStart = (Button) view.findViewById(R.id.btnStart);
		FontUtils.setHiraginoFont(mTvContent);
		FontUtils.setHiraginoFont(mBtnStart);
		// The button label is a fixed prefix followed by the label that StorageUtils returns for
		// this activity.
		mBtnStart.setText("开始 "+StorageUtils.getLabel(getActivity()));
		mBtnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing the activity is the only way this fragment leaves the guide.
				getActivity().finish();
			}
		});

		Bundle bundle = getArguments();
		// Arguments must be set by the creator; a missing "pager" key reads as 0, which is the
		// first page.
		mPager = bundle.getInt("pager");
		setContent();
		if(mPager==0){
			// startContentAnim sets pivots from getWidth and getHeight, so the 500 ms delay gives
			// the views time to be measured first.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					startContentAnim();
				}
			}, 500);
		}
	}

	private void setContent() {
		// The asset names are indexed by mPager, so their listed order decides which image each
		// page gets, and the folder needs at least mPager+1 files.
		List<String> guides = AssetsUtils.listFileNames(getActivity(),
				GUIDE_ASSETS_PATH);

		AssetsUtils.setImageFromAssets(getActivity(), mIvBg, GUIDE_ASSETS_PATH+"/"+guides.get(mPager));
		// Any index outside 0 to 3 keeps whatever text the layout defines.
		switch (mPager) {
		case 0:
			mTvTitle.setText(getString(R.string.guide_t1));
			mTvContent.setText(getString(R.string.guide_c1));
			break;
		case 1:
			mTvTitle.setText(getString(R.string.guide_t2));
			mTvContent.setText(getString(R.string.guide_c2));
			break;
		case 2:
			mTvTitle.setText(getString(R.string.guide_t3));
			mTvContent.setText(getString(R.string.guide_c3));
			break;
		case 3:
			mTvTitle.setText(getString(R.string.guide_t4));
			mTvContent.setText(getString(R.string.guide_c4));
			break;

		default:
			break;
		}
	}
	/**
	 * Hides the text so that the next startContentAnim call makes it visible again and fades it
	 * in.
	 */
	public void onHide() {
		mTvTitle.setVisibility(View.INVISIBLE);
		mTvContent.setVisibility(View.INVISIBLE);
		mBtnStart.setVisibility(View.GONE);
	}

	/**
	 * The title fades in, grows from half size and rises 50 px, all over 800 ms in parallel. When
	 * the rise ends, the content fades and rises the same way. On page 3, the button fades in
	 * after that.
	 */
	public void startContentAnim(){
		if(mPager==3){
			mBtnStart.setVisibility(View.VISIBLE);
		}else{
			mBtnStart.setVisibility(View.GONE);
		}
		mTvTitle.setVisibility(View.VISIBLE);
		mTvContent.setVisibility(View.VISIBLE);
		// Alpha is zeroed before any animator starts, so the views do not show at full opacity for
		// a frame.
		mBtnStart.setAlpha(0);
		mTvTitle.setAlpha(0);
		mTvContent.setAlpha(0);
		// A centered pivot makes the 0.5 to 1 scale grow from the middle of the title.
		ViewHelper.setPivotX(mTvTitle, mTvTitle.getWidth()/2);
		ViewHelper.setPivotY(mTvTitle, mTvTitle.getHeight()/2);
		ObjectAnimator
		.ofFloat(mTvTitle, "alpha", 0, 1)
		.setDuration(800).start();
		ObjectAnimator
		.ofFloat(mTvTitle, "scaleX", 0.5f, 1f)
		.setDuration(800).start();
		ObjectAnimator
		.ofFloat(mTvTitle, "scaleY", 0.5f, 1f)
		.setDuration(800).start();
		ObjectAnimator animTranslate=ObjectAnimator
		.ofFloat(mTvTitle, "translationY", 50, 0);
		// The content animation is chained to the end of the title's rise rather than started
		// alongside it.
		animTranslate.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				ObjectAnimator
				.ofFloat(mTvContent, "alpha", 0, 1)
				.setDuration(800).start();
				ObjectAnimator animContentTranslate=ObjectAnimator
				.ofFloat(mTvContent, "translationY", 50, 0);
				// only the last page fades the start button in
				if(mPager==3){
					animContentTranslate.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// The button's alpha goes 0, 1, 0.6, 1 over 1200 ms, so it ends fully
							// opaque after a short dip.
							ObjectAnimator
							.ofFloat(mBtnStart, "alpha", 0,1,0.6f,1)
							.setDuration(1200).start();
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
				}
				animContentTranslate.setDuration(800).start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animTranslate.setDuration(800).start();

		
	}
}
