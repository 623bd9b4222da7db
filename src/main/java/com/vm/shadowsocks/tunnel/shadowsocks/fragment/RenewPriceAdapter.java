package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vm.shadowsocks.R;

/**
 * The renew dialog's price cards. With fewer connections the rest renews 30 days at least,
 * so only the products of 30 days or more can be chosen then.
 */
public class RenewPriceAdapter extends BuyPriceAdapter {

    private final OnItemClickListener renewListener;
    private boolean monthlyOnly;

    public RenewPriceAdapter(Context context, OnItemClickListener listener) {
        super(context, (versionType, position) -> listener.onItemClick(position, position));
        this.renewListener = listener;
    }

    /** Fewer connections: the focus moves to the first product of 30 days or more. */
    public void setCurrFocus() {
        monthlyOnly = true;
        int focused = -1, first = -1;
        for (int i = 0; list != null && i < list.size(); i++) {
            boolean allowed = list.get(i).getStatus() == 1 && list.get(i).getDuration() >= 30;
            if (allowed && first < 0) {
                first = i;
            }
            if (allowed && list.get(i).isFocus()) {
                focused = i;
            }
        }
        if (focused < 0 && first >= 0) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setFocus(i == first);
            }
            renewListener.onItemClick(first, first);
        }
        notifyDataSetChanged();
    }

    public void resetEnbaleClick() {
        monthlyOnly = false;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = super.getView(position, view, parent);
        if (monthlyOnly && list.get(position).getDuration() < 30) {
            view.setBackgroundResource(R.drawable.bg_price_normal_grey);
            view.setEnabled(false);
            view.setOnClickListener(null);
        }
        return view;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int fromPos);
    }
}
