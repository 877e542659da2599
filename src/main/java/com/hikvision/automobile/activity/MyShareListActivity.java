/*
 * Shows the signed-in user's shared car logs as a paged pull-to-refresh list, with an edit mode
 * for selecting and deleting entries. loadData asks for pages of 20 logs: a pull down reloads page
 * 1, a pull up asks for the next page, and onCarLogsLoaded replaces or appends the adapter data on
 * the UI thread. The title button switches the adapter's edit mode by comparing its own text with
 * the cancel string, and the adapter reports back when edit mode ends. Deleting goes through a
 * confirm dialog that sends the selected message ids to the server and removes those items from
 * the adapter only after success.
 */
package com.hikvision.automobile.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haizhen.automobile.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.adapter.ShareListAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.CustomPTRListView;
import com.hikvision.automobile.fragment.AlbumFragment;
import com.hikvision.automobile.http.HttpClient;
import com.hikvision.automobile.http.RequestErrorHelper;
import com.hikvision.automobile.http.request.DeleteCarLogRequest;
import com.hikvision.automobile.http.request.LogRequest;
import com.hikvision.automobile.http.callback.DeleteCarLogCallback;
import com.hikvision.automobile.http.callback.LogCallback;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.Page;
import com.hikvision.automobile.utils.ThreadHelper;
import com.hikvision.automobile.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 我的分享
 */
public class MyShareListActivity extends BaseActivity {

    protected final String tag = getClass().getSimpleName();

    /**
     * Pull-to-refresh list; its refresh indicator is the loading feedback for every page request.
     */
    private CustomPTRListView listView;
    /**
     * Holds the loaded logs, the edit mode and the current selection. It is created in bindView
     * and emptied in onDestroy.
     */
    private ShareListAdapter adapter;

    /**
     * Its text also carries the edit-mode state: "cancel" while editing, "edit" otherwise.
     */
    private TextView editButton = null;

    private RelativeLayout bottomLayout = null;
    private TextView selectedCountText = null;
    private TextView deleteButton = null;
    private ProgressBar progressBar;
    /**
     * The 1-based number of the last page asked for. It is moved before each request and rolled
     * back by a failed pull-up.
     */
    private int pageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share_list);
        setTopTitle(getString(R.string.myShare));
		bindView();
        // The first load on creation asks for page 1.
        loadData(true);
    }

    @Override
    public void onDestroy() {
        if (null != adapter) {
            adapter.clearData();
        }

        super.onDestroy();
    }

    private void bindView() {

        listView = (CustomPTRListView) findViewById(R.id.pullListView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The separate progress bar is hidden; loading is shown through the list's refresh
        // indicator.
        if (progressBar !=null){
            progressBar.setVisibility(View.GONE);
        }
        RelativeLayout topTitleLayout = (RelativeLayout) findViewById(R.id.top_title_layout);
        if (null != topTitleLayout) {
            editButton = (TextView) topTitleLayout.findViewById(R.id.tv_oper);
            editButton.setVisibility(View.VISIBLE);
            editButton.setText(R.string.edit);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Showing the cancel text means edit mode is on, so a tap leaves it; any other
                    // text enters it and switches the label to cancel.
                    String text = editButton.getText().toString().trim();
                    if (getString(R.string.cancel).equals(text)) {
                        setEditMode(false);
                        editButton.setText(R.string.edit);
                    } else {
                        setEditMode(true);
                        editButton.setText(R.string.cancel);
                    }
                }
            });
        }

        // The adapter is created before the bottom bar lookup because setBottomView is called on
        // it in that block.
        adapter = new ShareListAdapter(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_tv);
        if (null != bottomLayout) {
            selectedCountText = (TextView) bottomLayout.findViewById(R.id.tv_myshare_number_selected);
            deleteButton = (TextView) bottomLayout.findViewById(R.id.tv_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title is reset to edit as soon as the dialog opens; cancelling the
                    // dialog sets it back to cancel.
                    showDeleteDialog();

                    if (null != editButton) {
                        editButton.setText(R.string.edit);
                    }
                }
            });

            // The adapter receives the bottom bar and its selected-count text.
            adapter.setBottomView(bottomLayout, selectedCountText);
        }

        listView.setAdapter(adapter);
        // BOTH turns on both pulls: pulling down maps to loadData(true) and pulling up to
        // loadData(false).
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });

        if (null != adapter) {
            // Called when the adapter leaves edit mode by itself, so the title button becomes a
            // visible edit button again.
            adapter.setEditModeListener(new ShareListAdapter.EditModeListener() {
                @Override
                public void onEditModeExit() {
                    if (null != editButton) {
                        editButton.setVisibility(View.VISIBLE);
                        editButton.setText(R.string.edit);
                    }
                }
            });
        }
    }

    private void setEditMode(boolean isEditMode) {

        if (null != adapter) {
            adapter.setEditMode(isEditMode);
        }
    }

    private void loadData(final boolean isFirstPage) {
        // The page number changes before the request. A failed pull-up rolls it back, so the next
        // one asks for the same page again.
        listView.setRefreshing();
        // For example, after pages 1 and 2 have loaded, pageNumber is 2; a pull-up asks for page
        // 3, and a failure brings it back to 2. A pull-down always resets it to 1.
        if (isFirstPage) {
            pageNumber = 1;
        } else {
            pageNumber++;
        }
        LogRequest logRequest = new LogRequest(new LogCallback() {
            @Override
            public void onSuccess(final Page page, final List<CarLog> carLogs) {
                onCarLogsLoaded(page, carLogs);
            }

            @Override
            public void onFailure() {

                // A failure ends the refresh indicator. The list keeps its current items.
                if (!isFirstPage) {
                    pageNumber--;
                }
                onLoadComplete();
            }
        });
        String account = MyApplication.getInstance().getAccount();
        String userId = MyApplication.getInstance().getUserId();
        // A null or empty account or user id is sent as "".
        logRequest.setAccount(TextUtils.isEmpty(account) ? "" : account);
        logRequest.setUserId(TextUtils.isEmpty(userId) ? "" : userId);
        logRequest.setLogType(1);
        // The page size is fixed at 20, and the log type and status are sent as fixed values.
        logRequest.setPageSize(20);
        logRequest.setPageNo(pageNumber);
        logRequest.setStatus(0);

        HttpClient.getInstance().execute(logRequest);
    }

    private void onLoadComplete() {
        // Posted to the UI thread because the list and the loading tip are views.
        ThreadHelper.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
                dismissLoading();
            }
        });

    }

    private void onCarLogsLoaded(final Page page, final List<CarLog> carLogs) {
        ThreadHelper.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page number the server reports, not pageNumber, decides between replacing
                // and appending: a page of 1 clears the old items first, and any other page adds
                // to them.
                if (page.getPage() == 1) {
                    adapter.clearData();
                }

                adapter.addData(carLogs);
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }

                // The refresh indicator stops only after the new data is in the adapter.
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
    }
    /**
     * 弹出确认框，用户选择确认框的时候，将选中的日志从列表中删除
     */
    private void showDeleteDialog() {
        // The dialog view is inflated with the static AlbumFragment.context rather than this
        // activity.
        final View deleteView = LayoutInflater.from(AlbumFragment.context).inflate(R.layout.dialog_ok_cancel, null);
        TextView contentText = (TextView) deleteView.findViewById(R.id.confirm_content);
        TextView okButton = (TextView) deleteView.findViewById(R.id.dialog_confirm);
        TextView cancelButton = (TextView) deleteView.findViewById(R.id.dialog_cancel);

        // The count in the message is the selection at the time the dialog opens, or 0 when there
        // is no adapter.
        contentText.setText(String.format(getResources().getString(R.string.delete_num_item), adapter != null ? adapter.getSelectedCount() : 0));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(); // dismiss dialog

                if (null != adapter) {
                    // The selection is captured when OK is tapped. That same list supplies the ids
                    // to send and the items to remove on success.
                    final List<CarLog> selectedList = adapter.getSelectedList();

                    String account = MyApplication.getInstance().getAccount();
                    String userId = MyApplication.getInstance().getUserId();
                    DeleteCarLogRequest request = new DeleteCarLogRequest(new DeleteCarLogCallback() {
                        @Override
                        public void onSuccess(String code, String msg) {
                            Log.d(tag, "request success : " + code + "-----msg: " + msg);

                            // Each captured item is removed one by one, followed by a single
                            // refresh of the list.
                            if (null != adapter) {
                                for (int i = 0; i < selectedList.size(); i++) {
                                    adapter.removeItem(selectedList.get(i));
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(String code) {
                            // On failure the list is left as it was, and the mapped error text is
                            // shown as a toast.
                            String msg = RequestErrorHelper.getErrorMessage(code, AlbumFragment.context);
                            Log.d(tag, "request failure : " + code + "-----msg: " + msg);
                            ToastUtil.show(AlbumFragment.context, msg);
                        }

                    });
                    request.setAccount(account);
                    request.setUserId(userId);

                    // The message ids are collected in the order of the captured selection.
                    List<Integer> list = new ArrayList<Integer>();
                    for (int i = 0; i < selectedList.size(); i++) {
                        list.add(selectedList.get(i).getMsgId());
                    }

                    request.setMsgIds(list);
                    HttpClient.getInstance().execute(request);

                    // Edit mode ends as soon as the request is sent, before the server answers.
                    setEditMode(false);
                }

            }
        });

        // Edit mode goes on when the delete is called off, so the title button reads cancel again.
        final DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != editButton) {
                    editButton.setText(R.string.cancel);
                }
            }
        };
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(); // dismiss dialog
                // The cancel button dismisses the dialog and then runs the same handler as a
                // dialog cancel, with a null dialog that the handler never reads.
                onCancel.onCancel(null);
            }
        });

        // onCancel is also passed to showCustomDialog.
        showCustomDialog(deleteView, R.style.dialog, null, onCancel, null, true);
    }


}
