/*
 * Shows the user's purchased proxy packages in a RecyclerView. The packages are fetched page by
 * page from the package API, and a second request then fetches unpaid orders. requestData fills
 * orderList with a synthetic header row of totals, then the fetched items, then a footer row once
 * everything is loaded; requestExsitOrder then inserts unpaid orders right after the header. The
 * activity and MyAdapter share orderList: the adapter holds a reference to it plus a copy used for
 * filtering. The adapter reports clicks back by position through OnItemClickListener, whose
 * handlers open the bind, repay or renew dialogs, delete an unpaid order or log in with a package.
 */
package com.vm.shadowsocks.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.STProxyOwnUse;
import com.vm.shadowsocks.api.CallBackUtil;
import com.vm.shadowsocks.api.OKHttpUtil;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.bean.OrderBean;
import com.vm.shadowsocks.tunnel.shadowsocks.fragment.BindingDialog;
import com.vm.shadowsocks.tunnel.shadowsocks.fragment.BuyFragment;
import com.vm.shadowsocks.tunnel.shadowsocks.fragment.RePayDialog;
import com.vm.shadowsocks.tunnel.shadowsocks.fragment.RenewDialog;
import com.vm.shadowsocks.utils.GsonUtil;
import com.vm.shadowsocks.utils.OnClickUtil;
import com.vm.shadowsocks.utils.RxLogTool;
import com.vm.shadowsocks.utils.RxToast;
import com.vm.shadowsocks.utils.StatusBarUtil;
import com.vm.shadowsocks.utils.StringUtil;
import com.vm.shadowsocks.view.LoadingView;
import com.vm.shadowsocks.view.SwipeRefreshLayoutCompat;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Hosts the list and owns the paging state. Each change to orderList is followed by an adapter
 * notification or an addData call, so the rows on screen match the list.
 */
public class OrderListActivity extends AppCompatActivity {
    RecyclerView recyclerView;

    SwipeRefreshLayoutCompat refreshLayout;

    LoadingView loadingView;

    MyAdapter adapter;

    /**
     * Index of the last fully visible row, updated on each scroll. When scrolling stops it is
     * compared with the last index of orderList to decide whether to load the next page.
     */
    int lastVisibleItem;


    /**
     * Set while a scroll-triggered page request is pending, and also once the footer has been
     * appended, so it blocks further paging. Cleared when a page response arrives and when parsing
     * it throws.
     */
    boolean loadingMore = false;
    //加载的页数要从1开始
    int pageNum= 1;
    /**
     * Page size sent with every package request alongside pageNum.
     */
    int pageSize= 300;

    /**
     * Rows backing the adapter, mixing real orders with synthetic rows told apart by viewType.
     * After a first-page load, index 0 is the header, unpaid orders follow it, and a footer row
     * may end the list.
     */
    List<OrderBean.Item> orderList = new ArrayList<>();

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        StatusBarUtil.setDefaultStateBar(this, R.color.colorPrimary);

        findViewById(R.id.id_layout_return_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = findViewById(R.id.textview_toolbar_title);
        textView.setText("购买记录");

        refreshLayout = findViewById(R.id.id_swipe_layout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1; requestData clears the existing rows when it
                // handles a page-1 response.
                pageNum =1;
                requestData();
            }
        });
        refreshLayout.setNestedScrollingEnabled(true);

        recyclerView = findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded here because onScrollStateChanged receives no positions.
                lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //newState是当前RecyclerView的滑动状态
                //RecyclerView.SCROLL_STATE_IDLE表示当前RecyclerView处于静止状态
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == orderList.size() - 1)
                    if (!loadingMore) {
                        // Loads the next page only when scrolling has stopped, the final row is
                        // fully visible and no request is pending. Setting the flag before
                        // requesting keeps a second idle event from sending a duplicate request.
                        loadingMore = true;
                        requestData();
                    }
            }
        });
        // Each callback receives the adapter position and uses it directly as an index into
        // orderList, whose rows and order the adapter mirrors.
        adapter = new MyAdapter(this, new MyAdapter.OnItemClickListener() {
            @Override
            public void toBind(int position) {
                // Passes the package's usage count, account name and version to BindingDialog,
                // plus the game id and name and the location names. The app_id, app_name and
                // cities keys are omitted when the game info or location list is null.
                OrderBean.Item item = orderList.get(position);
                OrderBean.Item.GameInfo gameInfo = item.getGameInfo();
                Bundle bundle = new Bundle();
                bundle.putInt("num",item.getUsageCount());

                bundle.putString("ordername", item.getUsername());
                bundle.putInt("version", item.getVersion());
                if (gameInfo != null) {
                    bundle.putInt("app_id", gameInfo.id);
                    bundle.putString("app_name", gameInfo.name);
                }
                if (item.getLocationList()!=null){
                    ArrayList<String> cityList = new ArrayList<>();
                    for (int i=0;i<item.getLocationList().size();i++){
                        cityList.add(item.getLocationList().get(i).name);
                    }
                    bundle.putStringArrayList("cities",cityList);
                }
                BindingDialog.newInstance(bundle).setListener(new BindingDialog.OnListener() {
                    @Override
                    public void onBindSuccess() {
                        // A successful bind reloads from page 1 so the changed package is fetched
                        // again.
                        pageNum = 1;
                        requestData();
                    }
                }).show(getSupportFragmentManager(), "BindingDialog");
            }
            @Override
            public void toDelete(int position) {
                Map<String, String> params = new HashMap<>();
                Map<String, String> headers = new HashMap<>();
                headers.put("reqType","app");
                // Deletes the unpaid order by putting its trade number in the query string; params
                // is empty and only the reqType=app header is sent.
                OKHttpUtil.okHttpDelete(Constant.API_BASE_URL + "/v1.0/package/order?tradeNo=" + orderList.get(position).getTradeNo(), params, headers, new CallBackUtil.CallBackDefault() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        RxToast.custom("网络异常，删除失败");
                    }

                    @Override
                    public void onResponse(Response response) {
                        int code = response.code();
                        RxLogTool.e("code:" + code);
                        if (code == 200) {
                            // Only a 200 removes the row locally; any other status leaves the list
                            // untouched and shows a toast.
                            orderList.remove(position);
                            adapter.notifyDataSetChanged();
                        } else{
                            RxToast.custom("删除失败");
                        }
                    }
                });
            }

            @Override
            public void toPay(int position) {
                // Reopens payment for an unpaid order, passing its version, account name and
                // password, usage count, days and total amount.
                OrderBean.Item item = orderList.get(position);

                Bundle bundle = new Bundle();
                bundle.putInt("version",item.getVersion());
                bundle.putString("ordername",item.getUsername());
                bundle.putString("orderpsd",item.getPassword());
                bundle.putInt("num",item.getUsageCount());
                bundle.putInt("day",item.getDays());
                bundle.putFloat("amount",item.getTotalAmount());
                RePayDialog.newInstance(bundle).setListener(new RePayDialog.OnListener() {
                    @Override
                    public void onPaySuccess() {
                        // The paid order is dropped from the unpaid section at once, then a page-1
                        // reload rebuilds the whole list from the server.
                        orderList.remove(position);
                        adapter.notifyItemRemoved(position);
                        pageNum = 1;
                        requestData();
                    }
                }).show(getSupportFragmentManager(), "RePayDialog");
            }

            @Override
            public void filter(List<OrderBean.Item> filterList) {
                // Called by the adapter after a header filter tap, so that orderList holds the
                // same rows in the same order as the adapter shows. This keeps the positions
                // passed to the other callbacks valid.
                orderList.clear();
                orderList.addAll(filterList);
            }

            @Override
            public void toRenew(int position) {
                renew(position);
            }

            @Override
            public void toChangeIp(int position) {
                OrderBean.Item item = orderList.get(position);
                // getDateOffline is compared with epoch milliseconds, so a package whose offline
                // time has passed cannot be used to log in.
                if (System.currentTimeMillis() > item.getDateOffline()) {
                    RxToast.custom("账号已过期,续费后使用");
                    return;
                }
                // The negative button only dismisses the dialog. The positive one starts
                // STProxyOwnUse with the package's username and password and with
                // auto_conn_from_orderlist set to true.
                new AlertDialog.Builder(OrderListActivity.this).setTitle("提示").setMessage("确认使用该套餐账号登录?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(OrderListActivity.this, STProxyOwnUse.class);
                                intent.putExtra("auto_conn_from_orderlist", true);
                                intent.putExtra("username", item.getUsername());
                                intent.putExtra("password", item.getPassword());
                                startActivity(intent);
                            }
                        }).create().show();
            }
        });

        // The loading view stays up until the unpaid-order response arrives or a 403 is handled; a
        // failure replaces it with a retry button.
        loadingView = new LoadingView(this);
        recyclerView.setAdapter(adapter);
        loadingView.showLoading();
        requestData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_OK);
    }

    /**
     * Fetches page pageNum of the user's packages, then rebuilds or extends orderList and chains
     * requestExsitOrder. Network failures and parse errors both show a retry button that re-runs
     * this method with the current pageNum.
     */
    void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("pageNum",""+pageNum);
        params.put("pageSize",""+pageSize);
        Map<String, String> headers = new HashMap<>();
        headers.put("reqType","app");
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/user/package", params, headers, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                RxLogTool.e("err:" + e.getMessage());
                // Stops the swipe spinner in every outcome, since a refresh gesture may have
                // started this request.
                refreshLayout.setRefreshing(false);
                loadingView.showRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingView.hideRetry();
                        requestData();
                    }
                });

            }

            @Override
            public void onResponse(Response response) {
                refreshLayout.setRefreshing(false);

                try {
                    // Cleared before parsing so a failed or partial response does not leave paging
                    // locked; the footer branch below can set it again.
                    loadingMore = false;
                    int code = response.code();
                    RxLogTool.e("code:" + code);
                    // The body is read for every status, though only a 200 parses it.
                    String json = response.body().string();

                    if (code == 200) {
                        OrderBean orderBean = GsonUtil.getBean(json, OrderBean.class);
                        if (orderBean != null) {
                            List<OrderBean.Item> listTemp = orderBean.getData();
                            // Page 1 replaces the old rows; later pages append to them.
                            if (pageNum == 1 && orderList.size()>0) {
                                orderList.clear();
                            }
                            if (pageNum == 1) {
                                // The header is built from this page's items only. onWorked sums
                                // getUsingCount over them, and online counts items whose offline
                                // time is still ahead. For example, three items with using counts
                                // 2, 0 and 1, two of them unexpired, give a worked total of 3 and
                                // an online total of 2. The all total comes from the server's
                                // totalNum.
                                int onWorked = 0;
                                int online = 0;
                                for (int i=0;i<listTemp.size();i++){
                                    OrderBean.Item item = listTemp.get(i);
                                    onWorked += item.getUsingCount();
                                    if (System.currentTimeMillis() < item.getDateOffline()) {
                                        online += 1;
                                    }
                                }
                                OrderBean.Item header = new OrderBean.Item();
                                header.setViewType(MyAdapter.TYPE_HEADER);
                                header.setAllTotal(orderBean.getTotalNum());
                                header.setOnWorkedTotal(onWorked);
                                header.setOnlineTotal(online);
                                orderList.add(header);
                            }
                            orderList.addAll(listTemp);
                            RxLogTool.e(orderList.size()+",,,"+orderBean.getTotalNum());
                            // After a first page, orderList is the header plus the items. With
                            // totalNum 5 and five items, the size of 6 exceeds it and a footer row
                            // is appended; loadingMore then stays true, so scrolling stops
                            // requesting pages.
                            if (orderList.size() > orderBean.getTotalNum()) {
                                RxLogTool.e("没有数据了");
                                OrderBean.Item item = new OrderBean.Item();
                                item.setViewType(MyAdapter.TYPE_FOOTER);
                                orderList.add(item);
                                loadingMore = true;
                            }
                            // Hands the whole list to the adapter, which keeps a reference to it
                            // and refreshes its filter snapshot.
                            adapter.addData(orderList);
                            // The next page number comes from the pageNum the server returns, not
                            // from the local counter.
                            pageNum = orderBean.getPageNum() + 1;
                        }
                    } else if(code==403){
                        loadingView.hideLoading();
                        startActivity(new Intent(OrderListActivity.this, LoginActivity.class));
                        return;
                    }
                   // Runs after every response that is not a 403 and does not throw, including
                   // other non-200 codes and a null parse result.
                   requestExsitOrder();


                } catch (Exception e) {
                    // Any exception while parsing lands here and offers a retry, for example from
                    // a null body, or a null data list that is sized or appended.
                    RxLogTool.e("err:" + e.getMessage());
                    loadingMore = false;
                    loadingView.showRetry(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingView.hideRetry();
                            requestData();
                        }
                    });

                }

            }
        });

    }

    /**
     * Fetches orders with isPayed=0 and inserts each at index 1, directly after the header. A
     * response of a, b, c therefore yields header, c, b, a, followed by the earlier rows. Each row
     * is tagged TYPE_UNORDER so the adapter uses the unpaid card layout.
     */
    void requestExsitOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("isPayed","0");
        Map<String, String> headers = new HashMap<>();
        headers.put("reqType","app");
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/user/package/order", params, headers, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(Response response) {
                // The initial loading view is hidden on any response, before the body is parsed.
                loadingView.hideLoading();
                try {
                    String rspStr = response.body().string();
                    RxLogTool.e(rspStr);

                    // The body is a bare JSON array, so a TypeToken supplies the generic List type
                    // to Gson. Parse errors are swallowed and leave orderList unchanged.
                    Type type = new TypeToken<List<OrderBean.Item>>() {
                    }.getType();
                    List<OrderBean.Item> list = GsonUtil.getGson().fromJson(rspStr, type);
                    if (list!=null&&list.size()>0){
                        for (int i=0;i<list.size();i++){
                            OrderBean.Item item = list.get(i);
                            item.setViewType(MyAdapter.TYPE_UNORDER);
                            orderList.add(1,item);
                        }
                        // The adapter is refreshed only when at least one order was inserted.
                        adapter.addData(orderList);
                    }


                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Binds rows by their viewType: header, footer and unpaid rows have their own layouts, and any
     * other value gets a regular package card. list is what is displayed; listCopy is a snapshot,
     * retaken on each addData, that the header filters select from.
     */
    static class MyAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * View-type values matched against OrderBean.Item.getViewType(); the activity uses them to
         * tag its synthetic and unpaid rows.
         */
        public static int TYPE_FOOTER = 91110;
        public static int TYPE_HEADER = 91111;
        public static int TYPE_UNORDER = 91112;
        Context context;
        List<OrderBean.Item> list;

        /**
         * Unfiltered snapshot. Filters build from it, so choosing all after a narrower filter
         * restores every row.
         */
        List<OrderBean.Item> listCopy = new ArrayList<>();

        OnItemClickListener listener;

        /**
         * Chooses the footer content: true shows the end-of-list message with the progress bar
         * hidden, false shows a loading message with the bar visible.
         */
        boolean isNoData = true;

        public MyAdapter(Context context, OnItemClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Points the displayed list at the caller's list by reference and copies it into listCopy,
         * so a later filter tap starts from all rows again.
         */
        public void addData(List<OrderBean.Item> list1) {
            this.list = list1;
            listCopy.clear();
            listCopy.addAll(list1);

            notifyDataSetChanged();
        }

        /**
         * Appends to both the displayed list and the snapshot; list must already have been set by
         * addData.
         */
        public void addItem(OrderBean.Item item) {
            this.list.add(item);
            listCopy.add(item);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(context).inflate(R.layout.recycler_footer_view, parent, false);
                return new FooterHolder(view);
            } else if (viewType == TYPE_HEADER) {
                return new MainHeaderHolder(LayoutInflater.from(context).inflate(R.layout.main_item1, parent, false));
            } else if (viewType == TYPE_UNORDER) {
                return new UnOrderHolder(LayoutInflater.from(context).inflate(R.layout.main_item3, parent, false));
            } else{
                return new ContentHolder(LayoutInflater.from(context).inflate(R.layout.main_item2, parent, false));
            }
        }

        /**
         * Callbacks take adapter positions; filter hands the activity the rows now displayed so it
         * can mirror them in orderList.
         */
        public interface OnItemClickListener {
            void toPay(int position);

            void toBind(int position);

            void toDelete(int position);

            void filter(List<OrderBean.Item> filterList);

            void toChangeIp(int position);

            void toRenew(int position);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // The position captured by the listeners below is the one current at bind time.
            final OrderBean.Item item = list.get(position);
            if (holder instanceof ContentHolder) {
                ContentHolder contentHolder = (ContentHolder) holder;

                // The version picks the card's title background and label; only TYPE_ZX shows the
                // bind button.
                if (item.getVersion()==BuyFragment.TYPE_ZX){
                    contentHolder.titleLayout.setBackgroundResource(R.drawable.bg_layout_top_zx);
                    contentHolder.tvVersion.setText("专享版");
                    contentHolder.tvToBind.setVisibility(View.VISIBLE);
                }else if (item.getVersion()==BuyFragment.TYPE_DX){
                    contentHolder.titleLayout.setBackgroundResource(R.drawable.bg_layout_top_dx);
                    contentHolder.tvVersion.setText("独享版");
                    contentHolder.tvToBind.setVisibility(View.GONE);

                } else{
                    contentHolder.titleLayout.setBackgroundResource(R.drawable.bg_layout_top_pt);
                    contentHolder.tvVersion.setText("普通版");
                    contentHolder.tvToBind.setVisibility(View.GONE);
                }

                contentHolder.tvOrderName.setText("" + item.getUsername());
                contentHolder.tvOrderPsd.setText("" + item.getPassword());
                // Shows the in-use count over the allowed usage count, for example 1/3.
                contentHolder.tvNum.setText(item.getUsingCount()+"/"+item.getUsageCount());
                // An expired package's title gets the c_hint colour, replacing the version
                // background set above.
                if (System.currentTimeMillis() > item.getDateOffline()) {
                    contentHolder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.c_hint));
                }
                contentHolder.tvExpiredTime.setText("" + StringUtil.formatTimestamp(item.getDateOffline()));

                contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.toChangeIp(position);
                    }
                });

                contentHolder.tvToBind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.toBind(position);
                    }
                });

              contentHolder.tvToRenew.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // A renew click stops here when OnClickUtil.isMostPost(1) returns true, so
                      // it never reaches the activity.
                      if (OnClickUtil.isMostPost(1)){
                          return;
                      }
                      listener.toRenew(position);
                  }
              });


            } else if (holder instanceof FooterHolder) {
                FooterHolder footerHolder = (FooterHolder) holder;
                // The footer shows either the end-of-list text with the progress bar hidden, or a
                // loading text with it visible, depending on isNoData.
                footerHolder.progressBar.setVisibility(isNoData ? View.GONE : View.VISIBLE);
                footerHolder.message.setText(isNoData ? "--- 扯到底了 ---" : "加载中……");
            } else if (holder instanceof UnOrderHolder){
                UnOrderHolder unOrderHolder = (UnOrderHolder) holder;
                // Unpaid cards always use the unpay title background. The number field shows only
                // the usage count, the expiry field the purchased days, and the amount field the
                // total with the currency unit appended.
                unOrderHolder.titleLayout.setBackgroundResource(R.drawable.bg_layout_top_unpay);
                if (item.getVersion()==BuyFragment.TYPE_ZX){
                    unOrderHolder.tvVersion.setText("专享版");
                }else if (item.getVersion()==BuyFragment.TYPE_DX){
                    unOrderHolder.tvVersion.setText("独享版");
                }else{
                    unOrderHolder.tvVersion.setText("普通版");
                }

                unOrderHolder.tvOrderName.setText("" + item.getUsername());
                unOrderHolder.tvOrderPsd.setText("" + item.getPassword());
                unOrderHolder.tvNum.setText(""+item.getUsageCount());
                unOrderHolder.tvExpiredTime.setText(item.getDays()+"天");
                unOrderHolder.tvPayAmount.setText(item.getTotalAmount()+"元");

                unOrderHolder.tvToDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.toDelete(position);

                    }
                });

                unOrderHolder.tvToPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A pay click is dropped under the same isMostPost(1) check as renew.
                        if (OnClickUtil.isMostPost(1)){
                            return;
                        }
                        listener.toPay(position);
                    }
                });

            } else if (holder instanceof MainHeaderHolder) {
                MainHeaderHolder headerHolder = (MainHeaderHolder) holder;
                headerHolder.tvWorkedTotal.setText(""+item.getOnWorkedTotal());
                headerHolder.tvAllTotal.setText(""+item.getAllTotal());
                headerHolder.tvOnlineTotal.setText(""+item.getOnlineTotal());
                headerHolder.totalLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All restores the snapshot; because list now refers to listCopy itself,
                        // the activity's filter copies those rows back into orderList.
                        list = listCopy;
                        listener.filter(list);
                        notifyDataSetChanged();
                    }
                });

                headerHolder.workedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listCopy==null||listCopy.size()<=0){
                            return;
                        }
                        // The worked filter keeps index 0 of the snapshot (the header after a
                        // first-page load) plus every row whose using count is positive.
                        List<OrderBean.Item> wlist = new ArrayList<>();
                        wlist.add(listCopy.get(0));
                        for (int i=0;i<listCopy.size();i++){
                            OrderBean.Item item1 = listCopy.get(i);
                            if (item1.getUsingCount()>0){
                                wlist.add(item1);
                            }
                        }
                        list =wlist;
                        listener.filter(list);
                        notifyDataSetChanged();
                    }
                });

                headerHolder.onlineLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listCopy==null||listCopy.size()<=0){
                            return;
                        }
                        List<OrderBean.Item> wlist = new ArrayList<>();
                        // The online filter keeps the header plus rows whose offline time is still
                        // ahead, the same test the header's online total uses.
                        wlist.add(listCopy.get(0));
                        for (int i=0;i<listCopy.size();i++){
                            OrderBean.Item item1 = listCopy.get(i);
                            if (System.currentTimeMillis() < item1.getDateOffline()){
                                wlist.add(item1);
                            }
                        }
                        list =wlist;
                        listener.filter(list);
                        notifyDataSetChanged();
                    }
                });
            }

        }

        @Override
        public int getItemViewType(int position) {
            // The row type comes straight from the item, which is why the activity tags synthetic
            // and unpaid rows with setViewType.
            return list.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            // list is null until the first addData, so no rows are reported before the first
            // response.
            if (list == null) {
                return 0;
            } else {
                return list.size();
            }
        }

    }

    /**
     * Views of a regular package card from main_item2, looked up once per holder.
     */
    static class ContentHolder extends ViewHolder {
        View titleLayout;
        TextView tvOrderName;
        TextView tvOrderPsd;
        TextView tvNum;
        TextView tvExpiredTime;
        TextView tvVersion;
        TextView tvToBind;
        TextView tvToRenew;

        public ContentHolder(@NonNull View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.id_layout_card_title);
            tvVersion = itemView.findViewById(R.id.id_card_type);
            tvToRenew = itemView.findViewById(R.id.id_to_renew);
            tvToBind = itemView.findViewById(R.id.id_to_to_bind);
            tvOrderName = itemView.findViewById(R.id.id_cardname);
            tvOrderPsd = itemView.findViewById(R.id.id_cardpsd);
            tvNum = itemView.findViewById(R.id.id_card_num);
            tvExpiredTime = itemView.findViewById(R.id.id_expire_date);
        }
    }

    /**
     * Views of an unpaid order card, which adds pay, amount and delete controls to the regular
     * card fields.
     */
    public static class UnOrderHolder extends ViewHolder {
        View titleLayout;
        TextView tvOrderName;
        TextView tvOrderPsd;
        TextView tvNum;
        TextView tvExpiredTime;
        TextView tvVersion;
        TextView tvToPay;
        TextView tvPayAmount;
        TextView tvToDelete;

        public UnOrderHolder(@NonNull View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.id_layout_card_title);
            tvVersion = itemView.findViewById(R.id.id_card_type);
            tvToPay = itemView.findViewById(R.id.id_to_pay);
            tvPayAmount = itemView.findViewById(R.id.id_card_amount);
            tvToDelete = itemView.findViewById(R.id.id_to_to_delete);

            tvOrderName = itemView.findViewById(R.id.id_cardname);
            tvOrderPsd = itemView.findViewById(R.id.id_cardpsd);
            tvNum = itemView.findViewById(R.id.id_card_num);
            tvExpiredTime = itemView.findViewById(R.id.id_expire_date);

        }
    }

    /**
     * Header views: the three totals, and the three areas that apply the all, worked and online
     * filters.
     */
    public static class MainHeaderHolder extends ViewHolder {
        TextView tvWorkedTotal;
        TextView tvAllTotal;
        TextView tvOnlineTotal;


        View totalLayout;
        View workedLayout;
        View onlineLayout;

        public MainHeaderHolder(@NonNull View itemView) {
            super(itemView);
            tvWorkedTotal = itemView.findViewById(R.id.id_worked_num);
            tvAllTotal = itemView.findViewById(R.id.id_all_num);
            tvOnlineTotal = itemView.findViewById(R.id.id_online_num);


            totalLayout = itemView.findViewById(R.id.id_to_all_page);
            workedLayout = itemView.findViewById(R.id.id_to_worked_page);
            onlineLayout = itemView.findViewById(R.id.id_to_online_page);
        }
    }


    /**
     * Footer views: a progress bar and a message whose visibility and text the adapter sets from
     * isNoData.
     */
    public static class FooterHolder extends ViewHolder {
        ProgressBar progressBar;
        TextView message;

        public FooterHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.item_footer_progress);
            message = itemView.findViewById(R.id.item_footer_message);
        }
    }

    /**
     * Common base type, so the adapter can return any of the four holders from one generic
     * parameter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Opens RenewDialog with the package's usage count, offline time, version and account name. A
     * successful renewal reloads from page 1 so the new expiry is shown.
     */
    void renew(final int position) {
        OrderBean.Item item = orderList.get(position);
        Bundle bundle = new Bundle();
        bundle.putInt("num", item.getUsageCount());
        bundle.putLong("endtime", item.getDateOffline());
        bundle.putInt("version",item.getVersion());
        bundle.putString("ordername",item.getUsername());
        RenewDialog.newInstance(bundle).setListener(new RenewDialog.OnListener() {
            @Override
            public void onRenewSuccess() {
                pageNum = 1;
                requestData();
            }
        }).show(getSupportFragmentManager(), "BuyDialog");
    }
}
