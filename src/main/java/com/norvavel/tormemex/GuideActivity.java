/*
 * Shows a four-page swipeable guide whose dot indicators follow the selected page. One inner
 * object serves as both the pager adapter and its page listener. It keeps every GuideFragment in
 * mapFrag by position, so a page change can start the selected fragment's animation and call
 * onHide on the others. Fragments enter mapFrag through getItem and also through instantiateItem,
 * which covers fragments the fragment manager restores.
 */
package com.norvavel.tormemex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvonor.base.BaseActivity;
import com.norvonor.util.LogUtils;
import com.norvavel.tormemex.fragment.GuideFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 引导页（新手指引）
 */
public class GuideActivity extends BaseActivity {
    public static final String TAG = "GuideActivity";
    @Override
    protected boolean letSystemBarTranslucent() {
        return true;
    }

    @Override
    protected String setYouMengPageName() {
        return "新手指引";
    }

    /**
     * Drives getCount, the indicator array size and the offscreen limit; the four indicator views
     * looked up in onCreate must match it.
     */
    private static final int PAGE = 4;

    private ViewPager mViewPager;
    private ImageView[] mArrIvIndicators = new ImageView[PAGE];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mArrIvIndicators[0] = (ImageView) findViewById(R.id.ivIndicator1);
        mArrIvIndicators[1] = (ImageView) findViewById(R.id.ivIndicator2);
        mArrIvIndicators[2] = (ImageView) findViewById(R.id.ivIndicator3);
        mArrIvIndicators[3] = (ImageView) findViewById(R.id.ivIndicator4);

        initViewPager();
    }

    private void initViewPager() {
        GuidePagerAdapterAndListener adapter = new GuidePagerAdapterAndListener();
        // A limit of 10 is above the page count, so all four fragments stay created and mapFrag
        // holds every page that onPageSelected looks up.
        mViewPager.setOffscreenPageLimit(PAGE + 6);
        mViewPager.addOnPageChangeListener(adapter);
        mViewPager.setAdapter(adapter);
    }

    /**
     * 设置底部指示器图片
     */
    private void setIndicator(int page) {
        for (int i = 0; i < mArrIvIndicators.length; i++) {
            // Indicator index equals page index, so exactly one dot gets the current image.
            if (page == i) {
                mArrIvIndicators[i].setImageResource(R.drawable.icon_indicator_curr);
            } else {
                mArrIvIndicators[i].setImageResource(R.drawable.icon_indicator_nor);
            }
        }
    }

    /**
     * 引导页適配器
     */
    private class GuidePagerAdapterAndListener extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * Keyed by page position; get in onPageSelected returns null for a position not yet
         * instantiated.
         */
        private HashMap<Integer, GuideFragment> mapFrag = new LinkedHashMap<Integer, GuideFragment>();

        public GuidePagerAdapterAndListener() {
            super(getSupportFragmentManager());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            LogUtils.logInfo(TAG, "onPageSelected --> " + position);
            setIndicator(position);

            // 加载所属碎片的动画效果
            mapFrag.get(position).startContentAnim();

            // 将非当前页的碎片内容均置于初始位置
            Iterator<Map.Entry<Integer, GuideFragment>> iterator = mapFrag.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, GuideFragment> entry = iterator.next();
                Integer key = entry.getKey();
                GuideFragment value = entry.getValue();
                // key is unboxed for the comparison with the int position, so values are compared,
                // not references.
                if (key != position) {
                    value.onHide();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public Fragment getItem(int position) {
            LogUtils.logInfo(TAG, "getItem --> " + position);
            GuideFragment frag = mapFrag.get(position);
            if (frag == null) {
                frag = new GuideFragment();

                Bundle bundle = new Bundle();
                // The fragment reads its page index from this "pager" argument.
                bundle.putInt("pager", position);
                frag.setArguments(bundle);

                mapFrag.put(position, frag);
            }
            return frag;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 重建后恢复的碎片不经过getItem, 在这里也记下
            GuideFragment frag = (GuideFragment) super.instantiateItem(container, position);
            mapFrag.put(position, frag);
            return frag;
        }

        @Override
        public int getCount() {
            return PAGE;
        }
    }
}
