/*
 * Shows a grid of the files in the folder named after the app in external storage, newest first.
 * onCreate loads and sorts the list once. The anonymous adapter and the click listener both index
 * that same photos list, so a position means the same file in both. A tap passes the file's
 * absolute path under IntentKeys.IMAGE_PATH.
 */
package com.garrebex.photo3deffecteditor.FirstPackage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garrebex.photo3deffecteditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The photos saved by the editor, newest first. A tap opens ImageSharingActivity for that file.
 */
public class MyAlbumActivity extends AppCompatActivity {

    /**
     * Filled only in onCreate, so files added or removed later appear only after the activity is
     * created again.
     */
    private final ArrayList<File> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album);

        // listFiles returns null when the folder is missing or can't be read, and the list then
        // stays empty. Every entry is taken, with no filter on type.
        File[] files = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)).listFiles();
        if (files != null) {
            Collections.addAll(photos, files);
        }
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a puts the larger lastModified first. Long.compare avoids the
                // overflow that subtracting two long timestamps could cause in an int.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // The empty-state text shows only when no files were found.
        findViewById(R.id.txtNoCreations).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);

        // Cells are a third of the screen width tall, e.g. 360 px on a 1080 px screen; their width
        // comes from the grid's columns.
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = findViewById(R.id.gridAlbum);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public File getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Views handed back for reuse are the ImageViews created below, so the cast holds.
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(MyAlbumActivity.this);
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Glide loads each file into the reused view, so a cell shows the file for its
                // current position.
                Glide.with(MyAlbumActivity.this).load(photos.get(position)).into(view);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyAlbumActivity.this, ImageSharingActivity.class);
                intent.putExtra(IntentKeys.IMAGE_PATH, photos.get(position).getAbsolutePath());
                startActivity(intent);
            }
        });
    }
}
