package com.garrebex.photo3deffecteditor.FirstPackage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garrebex.photo3deffecteditor.R;

import java.util.ArrayList;

/**
 * Grid cells for the store apps: the icon (loaded by Glide from its URL) over the name.
 */
public class AppGridAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<AppInfo> apps;

    /**
     * main is true for the home grid and false for the footer list; both cells look the same.
     */
    public AppGridAdapter(Context context, ArrayList<AppInfo> apps, boolean main) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        }
        AppInfo app = apps.get(position);
        ((TextView) view.findViewById(R.id.txtAppName)).setText(app.getName());
        Glide.with(context).load(app.getIcon()).into((ImageView) view.findViewById(R.id.imgAppIcon));
        return view;
    }
}
