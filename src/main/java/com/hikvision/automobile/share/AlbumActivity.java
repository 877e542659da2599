/*
 * Lists the phone's media newest first. onCreate asks MediaStore for the file paths of images or
 * videos, chosen by the share_type extra, and shows their file names. A tap hands the matching
 * full path to ShareUtil for sharing. paths and names are filled in the same loop, so list
 * position n is paths index n.
 */
package com.hikvision.automobile.share;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.haizhen.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.PathUtil;
import com.hikvision.automobile.utils.ShareUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone album's pictures (extra share_type 1) or videos (2); the one picked is shared.
 */
public class AlbumActivity extends BaseActivity {

    private final List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // Without the extra, the activity shows pictures.
        final int shareType = getIntent().getIntExtra("share_type", 1);
        setTopTitle(getString(R.string.phone_album_title));
        // Any value other than 1 selects videos, not only 2.
        Uri uri = shareType == 1 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        List<String> names = new ArrayList<>();
        // With a null cursor both lists stay empty, and the list shows tv_empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
                names.add(PathUtil.getFileName(cursor.getString(0)));
            }
            cursor.close();
        }
        ListView list = (ListView) findViewById(R.id.lv_album);
        list.setEmptyView(findViewById(R.id.tv_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // shareType passes through unchanged, so ShareUtil gets the same type the album
                // was opened with.
                ShareUtil.create(AlbumActivity.this, shareType, paths.get(position), null, null, null, false).share();
            }
        });
    }
}
