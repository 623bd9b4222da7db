/*
 * Lists the buyer's recharges in a RecyclerView with a two-line row per item. It fetches the list
 * with the app request header. A failed call shows a network toast; an unparsable body or an empty
 * list shows a no-records toast; in each of these cases the list stays empty. Otherwise the items
 * go to the adapter. Each row shows amount, channel and state on the first line and time and trade
 * number on the second.
 */
package com.vm.shadowsocks.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.api.CallBackUtil;
import com.vm.shadowsocks.api.OKHttpUtil;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.bean.RechargeBean;
import com.vm.shadowsocks.tunnel.shadowsocks.fragment.ThirdPartyPay;
import com.vm.shadowsocks.utils.GsonUtil;
import com.vm.shadowsocks.utils.RxTimeTool;
import com.vm.shadowsocks.utils.RxToast;
import com.vm.shadowsocks.utils.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The buyer's recharges.
 */
public class RechargeListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_list);
        StatusBarUtil.setDefaultStateBar(this);
        ((TextView) findViewById(R.id.textview_toolbar_title)).setText("充值记录");
        findViewById(R.id.id_layout_return_back).setOnClickListener(v -> finish());
        BaseQuickAdapter<RechargeBean.Item, BaseViewHolder> adapter =
                new BaseQuickAdapter<RechargeBean.Item, BaseViewHolder>(android.R.layout.simple_list_item_2) {
                    @Override
                    protected void convert(BaseViewHolder holder, RechargeBean.Item item) {
                        // A paySource equal to PAYMENT_WECHAT gets the WeChat label and any other
                        // value gets the Alipay label; status 1 shows as credited and anything
                        // else as unpaid.
                        holder.setText(android.R.id.text1, "¥" + item.amount + (item.paySource == ThirdPartyPay.PAYMENT_WECHAT ? " 微信" : " 支付宝")
                                + (item.status == 1 ? " 已到账" : " 未支付"));
                        // createTime is treated as milliseconds by the formatter, followed by the
                        // trade number.
                        holder.setText(android.R.id.text2, RxTimeTool.milliseconds2YYMMDDHHMMString(item.createTime) + " " + item.tradeNo);
                    }
                };
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        Map<String, String> headers = new HashMap<>();
        headers.put("reqType", "app");
        // CallBackString yields the body only on HTTP 200; on any other status onResponse receives
        // just the code as text.
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/recharge", null, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                RxToast.custom("网络异常");
            }

            @Override
            public void onResponse(String response) {
                RechargeBean bean = GsonUtil.getBean(response, RechargeBean.class);
                if (bean == null || bean.data == null || bean.data.isEmpty()) {
                    RxToast.custom("暂无充值记录");
                    return;
                }
                // setList replaces whatever the adapter held; it runs once per creation of the
                // screen.
                adapter.setList(bean.data);
            }
        });
    }
}
