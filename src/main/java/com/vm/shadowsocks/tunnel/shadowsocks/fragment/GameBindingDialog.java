/*
 * Shows a bottom-anchored dialog that fetches a project list from the server, sorts it by name and
 * lets the user pick one for binding. onCreateDialog builds the window and list, then starts
 * loadGameList with the loading view showing. A successful response hides the loading view and
 * fills the adapter; any failure or unreadable body shows a retry view that fetches again. A pick
 * is passed to the listener set through setListener and the dialog closes, except for the entry
 * with id 21, which opens a contact message and leaves the picker open.
 */
package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vm.shadowsocks.R;
import com.vm.shadowsocks.api.CallBackUtil;
import com.vm.shadowsocks.api.OKHttpUtil;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.bean.GameListInfo;
import com.vm.shadowsocks.utils.GsonUtil;
import com.vm.shadowsocks.utils.RxAppTool;
import com.vm.shadowsocks.utils.RxLogTool;
import com.vm.shadowsocks.view.LoadingView;

import java.util.Collections;
import java.util.Comparator;

import okhttp3.Call;
import okhttp3.Response;

public class GameBindingDialog extends BaseDialogFragment {

    LoadingView loadingView;
    RecyclerView recyclerView;
    Activity activity;
    GameBindingAdapter adapter;
    OnClickListener listener;

    /**
     * The argument bundle stays empty; callers chain setListener on the returned instance.
     */
    public static GameBindingDialog newInstance() {
        Bundle args = new Bundle();
        GameBindingDialog fragment = new GameBindingDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is kept because onCreateDialog needs it for the screen width and as
        // the parent of the contact alert.
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_game_binding, null, false);
        Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // The window is pinned to the bottom edge and made 100 pixels narrower than the screen.
        lp.width = RxAppTool.getScreenWidth(activity) - 100;
        mWindow.setAttributes(lp);

        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        dialogTitle.setText("绑定项目");
        loadingView = new LoadingView(view);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new GameBindingAdapter(context, new GameBindingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GameListInfo.Bean bean) {
                // The entry with id 21 is never returned to the listener; a contact alert opens
                // instead and the early return keeps this dialog open.
                if(bean.id == 21){
                    new AlertDialog.Builder(activity)
                            .setTitle("联系客服")
					        .setMessage("没有您的项目？请联系客服添加！\n客服QQ:123456789")
					        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						        }
					        }).show();
                    return;
                }
                // The listener is optional; without one a pick just closes the dialog.
                if(listener != null){
                    listener.onCallback(bean);
                }
                dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        // The loading view is shown before the request starts, so it is visible until a response
        // or failure replaces it.
        loadingView.showLoading();
        loadGameList();
        return dialog;
    }

    void loadGameList(){
        // Used both for the first load and by the retry button, so each retry sends one more GET
        // to the same endpoint.
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/package/order/gameList", new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                showLoadRetry();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String resultData = response.body().string();
                    RxLogTool.e(""+resultData);
                    GameListInfo gameListInfo = GsonUtil.getBean(resultData, GameListInfo.class);
                    // A body that does not parse, or parses with no data list, is treated as a
                    // failure and goes to the retry view like a network error.
                    if (gameListInfo == null) {
                        throw new Exception("empty data");
                    }
                    if (gameListInfo.data == null) {
                        throw new Exception("empty data");
                    }
                    // Sorting is in place on the parsed list by the natural order of name strings;
                    // a null name throws, which the catch turns into the retry view.
                    Collections.sort(gameListInfo.data, new Comparator<GameListInfo.Bean>() {
                        @Override
                        public int compare(GameListInfo.Bean bean, GameListInfo.Bean bean1) {
                            return bean.name.compareTo(bean1.name);
                        }
                    });
                    // The loading view is hidden only after parsing and sorting succeed, so a
                    // failure never leaves an empty list with nothing on screen.
                    loadingView.hideLoading();
                    adapter.setData(gameListInfo.data);
                } catch (Exception e) {
                    RxLogTool.e(""+e.getMessage());
                    showLoadRetry();
                }

            }
        });
    }

    /**
     * Replaces the loading view with a retry control whose click runs loadGameList again.
     */
    void showLoadRetry() {
        loadingView.showRetry(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGameList();
            }
        });
    }

    /**
     * Returns this so it can be chained directly after newInstance.
     */
    public GameBindingDialog setListener(OnClickListener listener){
        this.listener = listener;
        return this;
    }

    public interface OnClickListener{
         void onCallback(GameListInfo.Bean bean);
    }
}
