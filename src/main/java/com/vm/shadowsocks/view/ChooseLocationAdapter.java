/*
 * Binds each LocationBean.DataBean to a row of R.layout.item_choose_location in a selectable list
 * of locations. A nonzero pid marks a city row; a zero pid marks a province row. Each row's text
 * colour, check icon and icon alpha come from two things: whether the item is in the selection
 * lists read from the hosting STProxyChooseLocation, and the item's isEnable code. The noCount
 * flag turns off the count suffix on city names.
 */
package com.vm.shadowsocks.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.bean.LocationBean;
import com.vm.shadowsocks.ui.STProxyChooseLocation;

import java.util.ArrayList;
import java.util.List;

public class ChooseLocationAdapter extends BaseQuickAdapter<LocationBean.DataBean, BaseViewHolder> {

    /**
     * When true, city rows show only the name, without the count suffix.
     */
    private boolean noCount = false;

    public ChooseLocationAdapter(List<LocationBean.DataBean> data, Context mContext) {
        super(R.layout.item_choose_location, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocationBean.DataBean item) {
        ImageView iv_choose = helper.getView(R.id.iv_choose);
        TextView tv_name = helper.getView(R.id.tv_name);
        // Nonzero pid means the row is a city. Cities show cname and are checked against
        // getChooseCity, while provinces show pname and are checked against getChooseProvice.
        if (item.getPid() != 0) {
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(item.getCname());
            if (!noCount){
                // Appends getLineNum in parentheses after a prefix, so cname "X" with a line count
                // of 3 reads "X(余3)".
                nameBuilder.append("(余");
                nameBuilder.append(item.getLineNum());
                nameBuilder.append(")");
            }
            tv_name.setText(nameBuilder.toString());
            List<LocationBean.DataBean> chooseCities = new ArrayList<>();
            // Falls back to an empty list when the adapter's context is not STProxyChooseLocation,
            // so no row is drawn as chosen.
            if (getContext() instanceof STProxyChooseLocation) {
                chooseCities = ((STProxyChooseLocation) getContext()).getChooseCity();
            }
            if (contains(chooseCities, item)) {
                tv_name.setTextColor(getContext().getResources().getColor(R.color.color5dbd8c));
                iv_choose.setImageResource(R.mipmap.img_choose);
                iv_choose.setAlpha(1f);
                // A chosen city whose isEnable is not 1 keeps the checked icon but turns its text
                // red instead of green.
                if (item.getIsEnable() != 1) {
                    tv_name.setTextColor(getContext().getResources().getColor(R.color.colorff0000));
                }
            } else {
                // Unchosen cities: isEnable 1 draws normal dark text at full alpha, 2 draws red
                // text with a half-transparent icon, and any other value draws grey text with a
                // half-transparent icon.
                if (item.getIsEnable() == 1) {
                    tv_name.setTextColor(getContext().getResources().getColor(R.color.text_333));
                    iv_choose.setImageResource(R.mipmap.img_unchoose);
                    iv_choose.setAlpha(1f);
                } else if (item.getIsEnable() == 2) {
                    tv_name.setTextColor(getContext().getResources().getColor(R.color.colorff0000));
                    iv_choose.setImageResource(R.mipmap.img_unchoose);
                    iv_choose.setAlpha(0.5f);
                } else {
                    tv_name.setTextColor(getContext().getResources().getColor(R.color.text_999));
                    iv_choose.setImageResource(R.mipmap.img_unchoose);
                    iv_choose.setAlpha(0.5f);
                }
            }
        } else {
            tv_name.setText(item.getPname());
            List<LocationBean.DataBean> chooseCities = new ArrayList<>();
            if (getContext() instanceof STProxyChooseLocation) {
                chooseCities = ((STProxyChooseLocation) getContext()).getChooseProvice();
            }
            if (contains(chooseCities, item)) {
                tv_name.setTextColor(getContext().getResources().getColor(R.color.color5dbd8c));
                iv_choose.setImageResource(R.mipmap.img_choose);
                iv_choose.setAlpha(1f);
            } else {
                // Unchosen provinces have only two looks: isEnable 1 is normal, and any other
                // value is grey and dimmed.
                if (item.getIsEnable() != 1) {
                    tv_name.setTextColor(getContext().getResources().getColor(R.color.text_999));
                    iv_choose.setImageResource(R.mipmap.img_unchoose);
                    iv_choose.setAlpha(0.5f);
                } else {
                    tv_name.setTextColor(getContext().getResources().getColor(R.color.text_333));
                    iv_choose.setImageResource(R.mipmap.img_unchoose);
                    iv_choose.setAlpha(1f);
                }
            }
        }
    }

    /**
     * Linear scan that matches by id alone, so a different object with the same id counts as
     * chosen; an empty list returns false.
     */
    private static boolean contains(final List<LocationBean.DataBean> mList, LocationBean.DataBean item) {
        for (LocationBean.DataBean bean : mList) {
            if (bean.getId() == item.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read in convert, so it only changes rows that are bound after the call.
     */
    public void setNoCount(boolean noCount) {
        this.noCount = noCount;
    }
}
