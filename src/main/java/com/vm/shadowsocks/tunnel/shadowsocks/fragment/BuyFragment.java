/*
 * Purchase screen that lists plans in three version tiers and opens a purchase dialog for the
 * chosen one. loadData fetches the product catalog and splits its items into ptList, zxList and
 * dxList by their version code. switchVersionView swaps the banner, tip texts and tab styling,
 * gives the tier's list to BuyPriceAdapter, and preselects the first plan when its status is 1.
 * Grid taps reach clickListener, which also updates currSelectItem, the single selection shared by
 * both paths. The confirm button requires a saved token, applies the OnClickUtil gate, and passes
 * the selected plan's id, version, duration and prices to BuyDialog.
 */
package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vm.shadowsocks.R;
import com.vm.shadowsocks.api.CallBackUtil;
import com.vm.shadowsocks.api.OKHttpUtil;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.bean.ProductBean;
import com.vm.shadowsocks.ui.LoginActivity;
import com.vm.shadowsocks.ui.OrderListActivity;
import com.vm.shadowsocks.utils.GsonUtil;
import com.vm.shadowsocks.utils.OnClickUtil;
import com.vm.shadowsocks.utils.RxLogTool;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;
import com.vm.shadowsocks.utils.RxToast;
import com.vm.shadowsocks.view.LoadingView;
import com.vm.shadowsocks.view.SwipeRefreshLayoutCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 购买新套餐
 */
public class BuyFragment extends Fragment implements View.OnClickListener {

    /**
     * Tier codes compared with ProductBean.Data.getVersion() when the catalog is split. They are
     * also passed to the adapter as the type it reports back on a click.
     */
    public static final int TYPE_PT = 1;
    public static final int TYPE_ZX = 2;
    public static final int TYPE_DX = 3;
    Context context;
    /**
     * Starts as a blank placeholder item. switchVersionView stamps a version onto it, and onClick
     * ignores confirm while getVersion() is null.
     */
    ProductBean.Data.Item    currSelectItem = new ProductBean.Data.Item();
    List<ProductBean.Data.Item> ptList      = new ArrayList<>();
    List<ProductBean.Data.Item> zxList      = new ArrayList<>();
    List<ProductBean.Data.Item> dxList      = new ArrayList<>();
    LoadingView         loadingView;
    ImageView           imgBanner;
    TextView            tvToRenew, tvBannerTips1, tvBannerTips2, tvBannerTips3, tvBannerTips4;
    TextView            tabTitleDX, tabTitlePT, tabTitleZX;
    LinearLayout        tvTabPT, tvTabZX, tvTabDX;
    GridView            gridView;
    Button              btnConirmBuy;
    BuyPriceAdapter     priceAdapter;
    SwipeRefreshLayoutCompat refreshLayout;
    /**
     * index is a position in the list for the reported tier; any type other than ZX or DX is
     * looked up in ptList.
     */
    private BuyPriceAdapter.OnItemClickListener clickListener = new BuyPriceAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int type, int index) {
            if (type == TYPE_ZX) {
                currSelectItem = zxList.get(index);
            } else if (type == TYPE_DX) {
                currSelectItem = dxList.get(index);
            } else {
                currSelectItem = ptList.get(index);
            }
        }
    };

    public static BuyFragment newInstance() {
        Bundle args = new Bundle();
        BuyFragment fragment = new BuyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy, container, false);
        // LoadingView wraps the root view and switches it between loading, retry and content
        // states in loadData.
        loadingView = new LoadingView(view);
        TextView title = view.findViewById(R.id.textview_toolbar_title);
        title.setText("购买");
        imgBanner = view.findViewById(R.id.img_buy_banner);
        imgBanner.setBackgroundResource(R.mipmap.banner_pt);
        // 续费按钮
        tvToRenew = view.findViewById(R.id.tv_to_renew);
        tvBannerTips1 = view.findViewById(R.id.id_banner_tips1);
        tvBannerTips2 = view.findViewById(R.id.id_banner_tips2);
        tvBannerTips3 = view.findViewById(R.id.id_banner_tips3);
        tvBannerTips4 = view.findViewById(R.id.id_banner_tips4);

        // 版本切换标签
        tvTabPT = view.findViewById(R.id.id_tab_pt);
        tvTabZX = view.findViewById(R.id.id_tab_zx);
        tvTabDX = view.findViewById(R.id.id_tab_dx);
        tabTitlePT = view.findViewById(R.id.tab_title_pt);
        tabTitleZX = view.findViewById(R.id.tab_title_zx);
        tabTitleDX = view.findViewById(R.id.tab_title_dx);

        btnConirmBuy = view.findViewById(R.id.btn_confirm_buy);
        btnConirmBuy.setOnClickListener(this);

        tvTabPT.setOnClickListener(this);
        tvTabZX.setOnClickListener(this);
        tvTabDX.setOnClickListener(this);
        tvToRenew.setOnClickListener(this);

        gridView = view.findViewById(R.id.gridview);
        // The adapter gets clickListener, so grid taps change currSelectItem directly.
        priceAdapter = new BuyPriceAdapter(context, clickListener);
        gridView.setAdapter(priceAdapter);

        refreshLayout = view.findViewById(R.id.id_swipe_layout);
        // Pull-to-refresh reruns the same catalog request; both result paths in loadData stop the
        // spinner.
        refreshLayout.setNestedScrollingEnabled(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first load runs here because its callbacks write to views that exist only after
        // onCreateView.
        loadData();
    }

    /**
     * Sends a GET to /v1.0/stProduct with the channel code as the query and reqType=app as a
     * header. A network failure, an unparsable body or missing data all end in the same retry
     * view.
     */
    void loadData() {
        loadingView.showLoading();
        Map<String, String> querymap = new HashMap<>();
        querymap.put("channelCode", Constant.INVITE_CODE);
        Map<String, String> header = new HashMap<>();
        header.put("reqType", "app");
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/stProduct", querymap, header, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                refreshLayout.setRefreshing(false);
                loadingView.showRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    refreshLayout.setRefreshing(false);
                    // The body can be read only once, so the text is kept in json for logging and
                    // parsing.
                    String json = response.body().string();
                    RxLogTool.e("json:" + json);
                    if (json == null) throw new Exception("empty data");
                    ProductBean bean = GsonUtil.getBean(json, ProductBean.class);
                    if (bean == null || bean.getData() == null)
                        throw new Exception("empty data");
                    // The lists are emptied only after a parsed bean with data exists, so a failed
                    // refresh keeps the previous plans.
                    ptList.clear();
                    zxList.clear();
                    dxList.clear();
                    List<ProductBean.Data> pData = bean.getData();
                    if (pData == null) throw new Exception("empty data");
                    // Each group's items go to the list for its version; for example, a group with
                    // version 2 is appended to zxList, and versions outside 1–3 are dropped.
                    for (int i = 0; i < pData.size(); i++) {
                        ProductBean.Data data = pData.get(i);
                        if (data.getVersion() == TYPE_PT) {
                            ptList.addAll(data.getProductList());
                        } else if (data.getVersion() == TYPE_ZX) {
                            zxList.addAll(data.getProductList());
                        } else if (data.getVersion() == TYPE_DX) {
                            dxList.addAll(data.getProductList());
                        }
                        // This runs once per group and resets the screen to the PT tab with the
                        // plans gathered so far. An empty data list never reaches this call.
                        switchVersionView(BuyFragment.TYPE_PT);
                    }
                    loadingView.hideLoading();
                } catch (Exception e) {
                    refreshLayout.setRefreshing(false);
                    loadingView.showRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadData();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_tab_pt:
                switchVersionView(BuyFragment.TYPE_PT);
                break;
            case R.id.id_tab_zx:
                switchVersionView(BuyFragment.TYPE_ZX);
                break;
            case R.id.id_tab_dx:
                switchVersionView(BuyFragment.TYPE_DX);
                break;
            case R.id.btn_confirm_buy:
                // An empty or missing saved token sends the user to the login screen instead of
                // opening the purchase dialog.
                String token = RxSharedPreferencesUtil.getInstance().getString("user_token");
                if (TextUtils.isEmpty(token)) {
                    RxToast.custom("请登录后购买!");
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // With no usable selection the tap does nothing and shows no message.
                if (currSelectItem == null || currSelectItem.getVersion() == null) return;
                long interval = 1;//防止重复点击的间隔
                // BuyDialog opens only when OnClickUtil.isMostPost(1) returns false.
                if (!OnClickUtil.isMostPost(interval)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", currSelectItem.getId());
                    // The version is stored on the item as text and parsed here; for example, "2"
                    // becomes 2.
                    bundle.putInt("versionType", Integer.valueOf(currSelectItem.getVersion()));
                    bundle.putInt("day", currSelectItem.getDuration());
                    bundle.putFloat("price", currSelectItem.getPrice());
                    bundle.putFloat("fullPrice", currSelectItem.getFullPrice());
                    BuyDialog bd = BuyDialog.newInstance(bundle);
                    bd.show(getChildFragmentManager(), "BuyDialog");
                }
                break;
            case R.id.tv_to_renew:
                // The renew button leaves this screen for the order list.
                startActivity(new Intent(context, OrderListActivity.class));
                break;
        }
    }

    /**
     * Each branch follows the same steps for its tier: clear focus on every plan, preselect the
     * first plan, restyle the banner and tabs, then give the adapter that tier's list.
     */
    void switchVersionView(int type) {
        if (type == TYPE_PT) {
            if (ptList != null && !ptList.isEmpty()) {
                for (int i = 0; i < ptList.size(); i++)
                    ptList.get(i).setFocus(false);
                // The first plan is focused and selected only when its status is 1. Otherwise
                // nothing is focused and currSelectItem keeps its previous value; for example,
                // with a first plan of status 0, the earlier tier's choice stays selected.
                if (ptList.get(0).getStatus() == 1) {
                    ptList.get(0).setFocus(true);
                    currSelectItem = ptList.get(0);
                }
            }
            imgBanner.setBackgroundResource(R.mipmap.banner_pt);
            tvToRenew.setBackgroundResource(R.mipmap.bg_btn_renew_pt);
            tvBannerTips1.setText("每日十万IP任意切换");
            tvBannerTips2.setText("可固定地区 可随机地区");
            tvBannerTips3.setText("网速快 稳定在线 使用安全");
            tvBannerTips4.setText("不可用于视频类 直播类 下载类");

            // The active tab gets the white half-rounded background and a 16sp focus-coloured
            // title; the other two get the plain background and 12.67sp titles.
            tvTabPT.setBackgroundResource(R.drawable.bg_corner_half_white);
            tvTabZX.setBackgroundResource(R.drawable.bg_corner_half);
            tvTabDX.setBackgroundResource(R.drawable.bg_corner_half);
            tabTitlePT.setTextColor(context.getResources().getColor(R.color.version_tab_color_focus));
            tabTitleZX.setTextColor(context.getResources().getColor(R.color.version_tab_color));
            tabTitleDX.setTextColor(context.getResources().getColor(R.color.version_tab_color));
            tabTitlePT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tabTitleZX.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.67f);
            tabTitleDX.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.67f);
            // The tier type travels with the list, so the adapter's click callback reports which
            // list its index belongs to.
            priceAdapter.setData(type, ptList);
        } else if (type == TYPE_ZX) {
            if (zxList != null && !zxList.isEmpty()) {
                for (int i = 0; i < zxList.size(); i++)
                    zxList.get(i).setFocus(false);
                if (zxList.get(0).getStatus() == 1) {
                    zxList.get(0).setFocus(true);
                    currSelectItem = zxList.get(0);
                }
            }
            imgBanner.setBackgroundResource(R.mipmap.banner_zx);
            tvToRenew.setBackgroundResource(R.mipmap.bg_btn_renew_zx);
            tvBannerTips1.setText("每日十万IP任意切换");
            tvBannerTips2.setText("相同项目IP不重复 可固定地区");
            tvBannerTips3.setText("网速快 稳定在线 使用安全");
            tvBannerTips4.setText("不可用于视频类 直播类 下载类");

            tvTabPT.setBackgroundResource(R.drawable.bg_corner_half);
            tvTabZX.setBackgroundResource(R.drawable.bg_corner_half_white);
            tvTabDX.setBackgroundResource(R.drawable.bg_corner_half);
            tabTitlePT.setTextColor(context.getResources().getColor(R.color.version_tab_color));
            tabTitleZX.setTextColor(context.getResources().getColor(R.color.version_tab_color_focus));
            tabTitleDX.setTextColor(context.getResources().getColor(R.color.version_tab_color));
            tabTitlePT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.67f);
            tabTitleZX.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            tabTitleDX.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.67f);
            priceAdapter.setData(type, zxList);
        } else if (type == TYPE_DX) {
            if (dxList != null && !dxList.isEmpty()) {
                for (int i = 0; i < dxList.size(); i++)
                    dxList.get(i).setFocus(false);
                if (dxList.get(0).getStatus() == 1) {
                    dxList.get(0).setFocus(true);
                    currSelectItem = dxList.get(0);
                }
            }
            imgBanner.setBackgroundResource(R.mipmap.banner_dx);
            tvToRenew.setBackgroundResource(R.mipmap.bg_btn_renew_dx);
            tvBannerTips1.setText("每日百万以上IP任意切换");
            tvBannerTips2.setText("更快更稳定 地区更多");
            tvBannerTips3.setText("宽带拨号换IP 真独享IP不重复");
            tvBannerTips4.setText("适合所有场景");

            tvTabPT.setBackgroundResource(R.drawable.bg_corner_half);
            tvTabZX.setBackgroundResource(R.drawable.bg_corner_half);
            tvTabDX.setBackgroundResource(R.drawable.bg_corner_half_white);
            tabTitlePT.setTextColor(context.getResources().getColor(R.color.version_tab_color));
            tabTitleZX.setTextColor(context.getResources().getColor(R.color.version_tab_color));
            tabTitleDX.setTextColor(context.getResources().getColor(R.color.version_tab_color_focus));
            tabTitlePT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.67f);
            tabTitleZX.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.67f);
            tabTitleDX.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            priceAdapter.setData(type, dxList);
        }
        // Writes the shown tier onto the current selection as text, which onClick later parses
        // into versionType. This also happens when the new tier left an earlier selection in
        // place.
        currSelectItem.setVersion("" + type);
    }
}
