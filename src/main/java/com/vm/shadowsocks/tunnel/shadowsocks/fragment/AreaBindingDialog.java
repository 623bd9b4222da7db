/*
 * Lists the game's enabled cities and lets the user pick up to num of them. onCreateDialog reads
 * gameId and num from the arguments, wires cancel and confirm, builds the adapter on the cities
 * list and starts the load. The answer fills cities and refreshes the rows. Tapping a row toggles
 * it in chosen, and confirm hands chosen to the listener, if one is set, before dismissing.
 */
package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.api.CallBackUtil;
import com.vm.shadowsocks.api.OKHttpUtil;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.bean.LocationBean;
import com.vm.shadowsocks.utils.GsonUtil;
import com.vm.shadowsocks.utils.RxToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Binds regions to a 专享版 package being bought: the game's regions, at most num of them.
 */
public class AreaBindingDialog extends BaseDialogFragment {

    /**
     * listener may stay null, in which case confirm only dismisses.
     */
    OnClickListener listener;
    int gameId, num;
    /**
     * cities is passed to the adapter; the loader adds to it and then calls notifyDataSetChanged.
     */
    List<LocationBean.DataBean> cities = new ArrayList<>();
    /**
     * DataBean does not override equals, so contains and remove match the very objects taken from
     * cities. A tap on a chosen city removes it, so a city is never held twice.
     */
    List<LocationBean.DataBean> chosen = new ArrayList<>();
    BaseQuickAdapter<LocationBean.DataBean, BaseViewHolder> adapter;

    /**
     * gameId and num go into the arguments so that they survive when the system re-creates the
     * fragment.
     */
    public static AreaBindingDialog newInstance(int gameId, int num) {
        Bundle args = new Bundle();
        args.putInt("gameId", gameId);
        args.putInt("num", num);
        AreaBindingDialog fragment = new AreaBindingDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments returns null for an instance built without newInstance.
        gameId = getArguments().getInt("gameId");
        num = getArguments().getInt("num");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_area_binding, null, false);
        Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.dialog_title)).setText("绑定地区(最多" + num + "个)");
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.dialog_confirm).setOnClickListener(v -> {
            // With nothing chosen, confirm only shows a toast and leaves the dialog open.
            if (chosen.isEmpty()) {
                RxToast.custom("请选择地区");
                return;
            }
            if (listener != null) {
                listener.onCallback(chosen);
            }
            dismiss();
        });
        adapter = new BaseQuickAdapter<LocationBean.DataBean, BaseViewHolder>(R.layout.item_choose_location, cities) {
            @Override
            protected void convert(BaseViewHolder holder, LocationBean.DataBean city) {
                holder.setText(R.id.tv_name, city.getCname());
                // The icon reflects chosen at bind time, so each toggle must refresh its row.
                holder.setImageResource(R.id.iv_choose, chosen.contains(city) ? R.mipmap.img_choose : R.mipmap.img_unchoose);
            }
        };
        adapter.setOnItemClickListener((a, v, position) -> {
            LocationBean.DataBean city = cities.get(position);
            // A tap removes a chosen city, refuses a new one at the limit, and adds it otherwise.
            // With num 2 and A and B chosen, tapping C shows the toast; tapping A leaves [B], and
            // then C gives [B, C].
            if (chosen.contains(city)) {
                chosen.remove(city);
            } else if (chosen.size() >= num) {
                RxToast.custom("最多选择" + num + "个地区");
            } else {
                chosen.add(city);
            }
            adapter.notifyItemChanged(position);
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // The load starts before the dialog is shown, and the rows appear when the answer arrives.
        loadCities();
        return dialog;
    }

    void loadCities() {
        // gameId is written into the URL's query, so params stay null and OKHttpUtil keeps this
        // query as it is.
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/location/game?gameId=" + gameId, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                RxToast.custom("网络异常");
            }

            @Override
            public void onResponse(String response) {
                LocationBean bean = GsonUtil.getBean(response, LocationBean.class);
                // A null bean or missing data leaves cities and the rows unchanged.
                if (bean == null || bean.getData() == null) {
                    return;
                }
                // Flattens the provinces to their cities and keeps those with isEnable 1; the
                // provinces themselves are not listed.
                for (LocationBean.DataBean province : bean.getData()) {
                    for (LocationBean.DataBean city : province.getCities()) {
                        if (city.getIsEnable() == 1) {
                            cities.add(city);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public AreaBindingDialog setListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnClickListener {
        void onCallback(List<LocationBean.DataBean> data);
    }
}
