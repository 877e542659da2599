/*
 * Builds a vertical list of text rows inside a focusable popup. addAction appends one row per
 * ActionItem with its icon on the left, and show drops the popup below an anchor view. A tap
 * closes the popup, then passes the item and its position to the listener.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hikvision.automobile.model.ActionItem;

/** A drop-down menu of ActionItems under its anchor; a tap on one tells the listener. */
public class ActionPopup extends PopupWindow {

    public interface ActionItemClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private final Context context;
    private final LinearLayout list;
    private ActionItemClickListener itemClickListener;

    public ActionPopup(Context context) {
        super(context);
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xEE263238);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, with a background drawable set next, so a touch outside or the back key
        // closes the popup.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void addAction(final ActionItem item) {
        // The position is the row count before this row is added, so rows are numbered 0, 1, 2 in
        // the order they were added.
        final int position = list.getChildCount();
        TextView row = new TextView(context);
        row.setText(item.title);
        row.setTextColor(0xFFFFFFFF);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(24, 20, 48, 20);
        row.setCompoundDrawablePadding(16);
        row.setCompoundDrawablesWithIntrinsicBounds(item.drawable, null, null, null);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the listener runs with the popup already
                // closed.
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, position);
                }
            }
        });
        list.addView(row);
    }

    public void setItemClickListener(ActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
