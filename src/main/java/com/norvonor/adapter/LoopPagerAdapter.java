package com.norvonor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class LoopPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    public LoopPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    // very large count so the pager seems to loop without end
    @Override
    public int getCount() {
        // An empty list gives zero pages.
        return views.size() * 1000000;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position wraps onto the list, e.g. with 3 views position 7 shows view 1. The same
        // View object returns every size pages.
        container.addView(views.get(position%views.size()));
        return views.get(position%views.size());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position%views.size()));
    }

}
