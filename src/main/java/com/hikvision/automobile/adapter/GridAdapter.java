/*
 * Binds each CarLog to a row of item_car_log, reusing the recycled row when the list offers one.
 * Each row shows the file name taken from the media URL and the cover image loaded by Glide.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.haizhen.automobile.R;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.utils.PathUtil;

/** Rows of shared logs: the cover and the video's file name (layout item_car_log). */
public class GridAdapter extends ArrayAdapter<CarLog> {

    public GridAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The resource id given to the constructor is not used here. Rows always come from
        // item_car_log.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_car_log, parent, false);
        CarLog log = getItem(position);
        ((TextView) row.findViewById(R.id.tv_log_name)).setText(PathUtil.getFileName(log.getMediaUrl()));
        // The placeholder stands in until the cover arrives.
        Glide.with(getContext()).load(log.getMediaCoverUrl()).placeholder(R.drawable.img_default_image)
                .into((ImageView) row.findViewById(R.id.iv_log_cover));
        return row;
    }
}
