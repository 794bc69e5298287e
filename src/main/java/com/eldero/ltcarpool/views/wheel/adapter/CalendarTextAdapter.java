package com.eldero.ltcarpool.views.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldero.ltcarpool.R;

import java.util.ArrayList;

/**
 * Wheel adapter over a list of strings. Each item is a TextView; item 0 starts at maxSize and the
 * others at minSize. Every TextView made is kept so the popups can resize them.
 * The popups set a new adapter after changing a list, so nothing is observed.
 */
public class CalendarTextAdapter implements WheelViewAdapter {

    private final Context context;
    private final ArrayList<String> list;
    private final int maxSize, minSize;
    private final ArrayList<View> views = new ArrayList<View>();

    public CalendarTextAdapter(Context context, ArrayList<String> list, int maxSize, int minSize) {
        this.context = context;
        this.list = list == null ? new ArrayList<String>() : list;
        this.maxSize = maxSize;
        this.minSize = minSize;
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
        view.setTextSize(index == 0 ? maxSize : minSize);
        view.setTextColor(context.getResources().getColor(R.color.main_black));
        view.setText(list.get(index));
        views.add(view);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(context);
    }

    /** The stored String, or null when the index is out of range. */
    public CharSequence getItemText(int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public ArrayList<View> getTestViews() {
        return views;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
