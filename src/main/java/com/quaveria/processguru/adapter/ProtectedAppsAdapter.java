/*
 * Supplies grid cells for a list of PackageInfo, each cell showing the app's icon and label from
 * the given PackageManager. Cells use protected_apps_grid_item and are recycled through a
 * ViewHolder kept in the view's tag. getList hands callers a separate list holding the current
 * entries.
 */
package com.quaveria.processguru.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveria.processguru.R;

import java.util.ArrayList;
import java.util.List;

public class ProtectedAppsAdapter extends BaseAdapter {

    private final Activity mContext;
    private final List<PackageInfo> mPackageList;
    private final PackageManager mPackageManager;

    public ProtectedAppsAdapter(Context context, List<PackageInfo> packageList, PackageManager packageManager) {
        // Requires an Activity, because getView calls getLayoutInflater on it; another Context
        // fails with ClassCastException here.
        mContext = (Activity) context;
        mPackageList = packageList;
        mPackageManager = packageManager;
    }

    public ArrayList<PackageInfo> getList() {
        // A new ArrayList, so adding to or removing from the result leaves the adapter's list
        // alone; the PackageInfo objects themselves are shared.
        return new ArrayList<>(mPackageList);
    }

    @Override
    public int getCount() {
        return mPackageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPackageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0; ids carry no meaning for these cells.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = mContext.getLayoutInflater();

        ViewHolder viewHolder;
        // Inflates and caches child views only for a new cell; a recycled cell takes its holder
        // from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.protected_apps_grid_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.itemIcon);
            viewHolder.textView = convertView.findViewById(R.id.itemName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PackageInfo packageInfo = (PackageInfo) getItem(position);

        // Resolved again on every bind from the PackageManager.
        Drawable packageDrawable = mPackageManager.getApplicationIcon(packageInfo.applicationInfo);
        String appLabel = mPackageManager.getApplicationLabel(packageInfo.applicationInfo).toString();

        viewHolder.imageView.setImageDrawable(packageDrawable);
        viewHolder.textView.setText(appLabel);

        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
