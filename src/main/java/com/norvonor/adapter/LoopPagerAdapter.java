package com.norvonor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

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

    // The page each view was last put on. With one or two views, neighbouring pages share a view.
    private HashMap<View, Integer> positions = new HashMap<View, Integer>();

    // A page's object is its position, so a shared view belongs to the page it was last put on.
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return o.equals(positions.get(view));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position wraps onto the list, e.g. with 3 views position 7 shows view 1. The same
        // View object returns every size pages, so it is first taken off the page it was on.
        View view = views.get(position%views.size());
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        positions.put(view, position);
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A view that has moved on to another page stays.
        if (object.equals(positions.get(views.get(position%views.size())))) {
            container.removeView(views.get(position%views.size()));
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The page in view takes its view back from a neighbour that shares it.
        if (!object.equals(positions.get(views.get(position%views.size())))) {
            instantiateItem(container, position);
        }
    }

}
