/*
 * Adds an edit mode to the cover rows. Selected logs are kept in a list, a tap on a row toggles it
 * in or out, and a bottom bar with a count text from the screen mirrors the selection. Leaving
 * edit mode empties the selection and tells the listener. clearData and removeItem drop the
 * matching selected entries along with the rows.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.haizhen.automobile.R;
import com.hikvision.automobile.http.bean.CarLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's shared logs; in edit mode each row shows a check that a tap toggles, and the bottom
 * bar shows how many are selected.
 */
public class ShareListAdapter extends GridAdapter {

    public interface EditModeListener {
        void onEditModeExit();
    }

    /**
     * Membership goes by CarLog's equals, through contains and remove.
     */
    private final List<CarLog> selected = new ArrayList<>();
    private boolean editMode = false;
    private EditModeListener editModeListener;
    private View bottomView;
    private TextView countText;

    public ShareListAdapter(Context context) {
        super(context, 0);
    }

    public void clearData() {
        clear();
        selected.clear();
    }

    public void addData(List<CarLog> logs) {
        addAll(logs);
    }

    public void removeItem(CarLog log) {
        remove(log);
        selected.remove(log);
    }

    /**
     * Turning edit mode on keeps any earlier selection. Only turning it off clears the selection
     * and calls the listener, which fires even if edit mode was already off.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            selected.clear();
            if (editModeListener != null) {
                editModeListener.onEditModeExit();
            }
        }
        refreshBottomView();
        notifyDataSetChanged();
    }

    public void setEditModeListener(EditModeListener listener) {
        editModeListener = listener;
    }

    /**
     * countText must come with bottomView, because refreshBottomView uses it whenever bottomView
     * is set.
     */
    public void setBottomView(View bottomView, TextView countText) {
        this.bottomView = bottomView;
        this.countText = countText;
        refreshBottomView();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /** A copy: it stays as it is when the selection changes. */
    public List<CarLog> getSelectedList() {
        return new ArrayList<>(selected);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        final CarLog log = getItem(position);
        CheckBox check = (CheckBox) row.findViewById(R.id.cb_log_select);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setChecked(selected.contains(log));
        // Outside edit mode the click listener is cleared; otherwise a recycled row would keep the
        // toggle from edit mode.
        row.setOnClickListener(editMode ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the log was not selected, so one call both deselects
                // and detects that the log must be added.
                if (!selected.remove(log)) {
                    selected.add(log);
                }
                refreshBottomView();
                notifyDataSetChanged();
            }
        } : null);
        return row;
    }

    private void refreshBottomView() {
        if (bottomView != null) {
            bottomView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            countText.setText(getContext().getString(R.string.selected_count, selected.size()));
        }
    }
}
