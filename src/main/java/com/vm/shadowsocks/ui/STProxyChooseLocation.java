/*
 * Lets the user pick proxy regions in three columns: enabled provinces, the cities of provinces
 * the user has opened, and the cities actually selected. Each adapter wraps one of three lists
 * that are only changed in place, so every change is followed by a notify call on the matching
 * adapter. Loading runs as a chain: onCreate restores earlier choices and a cached province list,
 * getProvice fetches the list, getIsCitySync asks whether the selection is bound in the cloud,
 * getBoundCityFromCloud pulls that selection, and notifyUI redraws at each end of the chain. A
 * positive gameId switches to game-binding mode, where the selection is sent to the game binding
 * endpoint, capped by usageCount, and cannot be cleared; otherwise confirming saves to shared
 * preferences and, when sync is checked, to the cloud.
 */
package com.vm.shadowsocks.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.api.CallBackUtil;
import com.vm.shadowsocks.api.OKHttpUtil;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.bean.LocationBean;
import com.vm.shadowsocks.bean.LocationBindInfo;
import com.vm.shadowsocks.bean.LocationSyncInfo;
import com.vm.shadowsocks.utils.GsonUtil;
import com.vm.shadowsocks.utils.RxLogTool;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;
import com.vm.shadowsocks.utils.RxToast;
import com.vm.shadowsocks.utils.SystemBarUtils;
import com.vm.shadowsocks.view.ChooseLocationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Pulling down the refresh layout calls onRefresh, which reloads the province list through
 * getProvice.
 */
public class STProxyChooseLocation extends FragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds only provinces whose isEnable is 1. The province adapter keeps this exact list object,
     * so it is cleared and refilled, never reassigned.
     */
    List<LocationBean.DataBean> mProvinceList = new ArrayList<>();
    List<LocationBean.DataBean> mCityList = new ArrayList<>();//省份下级城市
    List<LocationBean.DataBean> mSelectedCityList = new ArrayList<>();//用户勾选的城市列表

    ChooseLocationAdapter chooseLocationAdapter, chooseLocationAdapter2, chooseLocationAdapter3;
    RecyclerView rv_list, rv_list_cities, rv_list_cities3;//cities3为用户勾选的城市列表
    CheckBox cbSyncCityToCloud;
    /**
     * Provinces the user has opened, matched by id. Saved as "choose_provice_json" and used by
     * notifyUI to rebuild the city column after a reload.
     */
    private List<LocationBean.DataBean> chooseProvice = new ArrayList<>();

    TextView tv_sure;

    /**
     * Any value above zero selects game-binding mode everywhere in this class; zero or less
     * selects the general mode with local and cloud saving.
     */
    int gameId = 0;
    /**
     * Only "2" changes behaviour: getProvice then uses the per-game endpoint and does not cache
     * the response. The intent extra may replace this with null, which the "2".equals checks treat
     * like any other value.
     */
    String accVersion = "1";
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Passes no extras, so onCreate reads gameId and usageCount as 0 and the string extras as
     * null, which gives the general mode.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, STProxyChooseLocation.class);
        context.startActivity(intent);
    }
    String username = "";
    /**
     * Upper limit on selected regions in game mode, checked when confirming; a missing extra gives
     * 0.
     */
    int usageCount = 1;
    /**
     * Sent as the "reqType" request header by putGameBinding.
     */
    String reqType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_choose_location);
        SystemBarUtils.setStatusBarColor(this,getResources().getColor(R.color.color2a7fff));
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if(getIntent()!=null){
            gameId = getIntent().getIntExtra("gameId",0);
            accVersion = getIntent().getStringExtra("version");
            username = getIntent().getStringExtra("username");
            usageCount = getIntent().getIntExtra("usageCount",0);
            reqType = getIntent().getStringExtra("reqType");
        }

        mSwipeRefreshLayout = findViewById(R.id.refresh_layout);
        // 设置下拉刷新的相关属性
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#333333"));
        rv_list = findViewById(R.id.recyclerView);
        rv_list_cities = findViewById(R.id.recyclerView_2);
        rv_list_cities3 = findViewById(R.id.recyclerView_3);
        cbSyncCityToCloud = findViewById(R.id.id_cb_save_city_cloud);
        tv_sure = findViewById(R.id.tv_sure);

        // Earlier choices are restored from JSON only in general mode; in game mode notifyUI
        // rebuilds the selection from the comma-separated "choose_location" ids instead.
        if(gameId<=0){
            String oldSelectedStr = RxSharedPreferencesUtil.getInstance().getString("choose_location_json");
            if (!TextUtils.isEmpty(oldSelectedStr)) {
                // Gson builds new bean objects here, which is why click matches entries by id
                // rather than by object identity.
                List<LocationBean.DataBean> oldCitiesSelected = GsonUtil.getGson().fromJson(oldSelectedStr,
                        new TypeToken<List<LocationBean.DataBean>>() {
                        }.getType());
                if(oldCitiesSelected != null && !oldCitiesSelected.isEmpty()){
                    mSelectedCityList.addAll(oldCitiesSelected);
                }
            }
            String oldProviceStr = RxSharedPreferencesUtil.getInstance().getString("choose_provice_json");
            if (!TextUtils.isEmpty(oldProviceStr)) {
                List<LocationBean.DataBean> oldProviceSelected = GsonUtil.getGson().fromJson(oldProviceStr,
                        new TypeToken<List<LocationBean.DataBean>>() {
                        }.getType());
                if(oldProviceSelected != null && !oldProviceSelected.isEmpty()){
                    chooseProvice.addAll(oldProviceSelected);
                }
            }
        }


        // Example: with two restored cities the button reads "确定（共选择2个地区）"; with none it reads
        // just "确定".
        if(mSelectedCityList.isEmpty()){
            tv_sure.setText("确定");
        }else{
            tv_sure.setText("确定（共选择"+mSelectedCityList.size()+"个地区）");
        }

        chooseLocationAdapter = new ChooseLocationAdapter(mProvinceList, this);
        chooseLocationAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Guards against a stale position from a click that arrives after the list was
                // replaced by a reload.
                if (position < 0 || position >= mProvinceList.size()) return;
                LocationBean.DataBean dataBean = mProvinceList.get(position);
                clickProvice(dataBean);
                chooseLocationAdapter.notifyItemChanged(position);

                // Also toggles the city column. If any city with this province as pid is already
                // shown, all of them are removed; otherwise all the province's cities are
                // appended.
                if (dataBean.getCities() != null && dataBean.getCities().size() > 0) {
                    boolean needReduce = false;
                    // Walks from the end so that removeAt does not shift the indices still to be
                    // visited.
                    for (int i = mCityList.size() - 1; i > -1; --i) {
                        LocationBean.DataBean city = mCityList.get(i);
                        if (city.getPid() == dataBean.getId()) {
                            chooseLocationAdapter2.removeAt(i);
                            needReduce = true;
                        }
                    }
                    if (!needReduce) {
                        chooseLocationAdapter2.addData(dataBean.getCities());
                    }
                    // Redraws the whole city column after the removals or the append.
                    chooseLocationAdapter2.notifyDataSetChanged();
                }
            }
        });


        chooseLocationAdapter2 = new ChooseLocationAdapter(mCityList, this);
        chooseLocationAdapter2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (position < 0 || position >= mCityList.size()) return;
                LocationBean.DataBean dataBean = mCityList.get(position);
                clickCity(dataBean);
                chooseLocationAdapter2.notifyItemChanged(position);
            }
        });

        chooseLocationAdapter3 = new ChooseLocationAdapter(mSelectedCityList, this);
        chooseLocationAdapter3.setNoCount(true);
        chooseLocationAdapter3.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Clicking a selected city runs clickCity; since the city is already in the
                // selected list, this removes it.
                if (position < 0 || position >= mSelectedCityList.size()) return;
                LocationBean.DataBean dataBean = mSelectedCityList.get(position);
                clickCity(dataBean);
                // The removed city may also be listed in the city column, so that column is
                // redrawn too.
                chooseLocationAdapter2.notifyDataSetChanged();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_list.setLayoutManager(layoutManager);
        rv_list.setAdapter(chooseLocationAdapter);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_list_cities.setLayoutManager(layoutManager2);
        rv_list_cities.setAdapter(chooseLocationAdapter2);

        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_list_cities3.setLayoutManager(layoutManager3);
        rv_list_cities3.setAdapter(chooseLocationAdapter3);

        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Game mode always needs a region, and a synced selection must be unsynced first;
                // only the general, unsynced case gets reset.
                if(gameId>0){
                    RxToast.custom("专享版不能重置，至少得绑定一个地区");
                }else{
                    if (cbSyncCityToCloud.isChecked()) {
                        RxToast.custom("请先取消设备同步，再重置");
                    } else {
                        // Clears the province flags and all three lists in memory only; shared
                        // preferences stay as they are until the user confirms.
                        for (int i = 0; i < mProvinceList.size(); ++i) {
                            mProvinceList.get(i).isChecked = false;
                        }
                        mSelectedCityList.clear();
                        mCityList.clear();
                        chooseProvice.clear();
                        chooseLocationAdapter.notifyDataSetChanged();
                        chooseLocationAdapter2.notifyDataSetChanged();
                        chooseLocationAdapter3.notifyDataSetChanged();
                        tv_sure.setText("确定（共选择0个地区）");
                    }
                }
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Game mode example: with usageCount 3, selecting four cities shows the limit
                // toast and sends nothing; one to three cities call putGameBinding.
                if(gameId>0){
                    if(mSelectedCityList.size()>usageCount){
                        RxToast.custom("可选地区不能超过最大连接数："+ usageCount);
                    }else if(mSelectedCityList.isEmpty()){
                        RxToast.custom("专享版必需得绑定一个地区");
                    }else{
                        putGameBinding();
                    }
                }else{
                    if(cbSyncCityToCloud.isChecked()){
                        if(mSelectedCityList.isEmpty()){
                            RxToast.custom("同步状态下至少得绑定一个地区");
                        }else{
                            // Sync is on, so the current selection is pushed to the cloud, and the
                            // activity closes from the response callback.
                            saveChoosenToCloud(cbSyncCityToCloud.isChecked(), true);
                        }
                    }else{
                        if(mSelectedCityList.isEmpty()){
                            RxToast.custom("没有选中的地区，将全国随机");
                            // Writing null to all three keys drops the stored selection, so the
                            // next start restores nothing and no region is used.
                            RxSharedPreferencesUtil.getInstance().putString("choose_location", null);
                            RxSharedPreferencesUtil.getInstance().putString("choose_location_json", null);
                            RxSharedPreferencesUtil.getInstance().putString("choose_provice_json", null);
                        }else{
                            saveChoosenToLocal();
                        }
                        // In the unsynced branch the activity closes right away, whether the
                        // selection was cleared or saved.
                        finish();
                    }
                }
            }
        });

        // A CheckBox has already toggled its state when onClick runs, so isChecked here is the new
        // state.
        cbSyncCityToCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gameId>0){
                    // Game mode keeps sync on, so any uncheck is undone at once.
                    cbSyncCityToCloud.setChecked(true);
                }else{
                    // Turning sync on with nothing selected is undone; every other change is sent
                    // through putIsCitySync.
                    if (mSelectedCityList.isEmpty() && cbSyncCityToCloud.isChecked()) {
                        cbSyncCityToCloud.setChecked(false);
                        RxToast.custom("必须绑定一个地区");
                    } else {
                        putIsCitySync(cbSyncCityToCloud.isChecked());
                    }
                }
            }
        });

        // In general mode the cached province list from "all_location" is shown at once, before
        // the network reply; game mode waits for getProvice.
        if(gameId > 0){
            cbSyncCityToCloud.setChecked(true);
        }else{
            String json = RxSharedPreferencesUtil.getInstance().getString("all_location");
            if(json != null){
                initProvinceList(GsonUtil.getBean(json, LocationBean.class));
                notifyUI();
            }
        }

        // Runs in both modes; its reply starts the getIsCitySync chain.
        getProvice(gameId, accVersion);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    public List<LocationBean.DataBean> getChooseProvice() {
        return chooseProvice;
    }

    public void clickProvice(LocationBean.DataBean dataBean) {
        if (dataBean.getIsEnable() != 1) return;
        click(chooseProvice, dataBean);
    }

    public List<LocationBean.DataBean> getChooseCity() {
        return mSelectedCityList;
    }

    /**
     * Replaces the contents in place so the selected-cities adapter keeps using the same list
     * object.
     */
    public void setChooseCity(List<LocationBean.DataBean> cities) {
        mSelectedCityList.clear();
        mSelectedCityList.addAll(cities);
    }

    /**
     * Disabled cities are ignored. After the toggle, the selected column and the confirm label are
     * refreshed, using the same text rule as onCreate.
     */
    public void clickCity(LocationBean.DataBean dataBean) {
        if (dataBean.getIsEnable() != 1) return;
        click(mSelectedCityList, dataBean);
        chooseLocationAdapter3.notifyDataSetChanged();
        if(mSelectedCityList.isEmpty()){
            tv_sure.setText("确定");
        }else{
            tv_sure.setText("确定（共选择"+mSelectedCityList.size()+"个地区）");
        }
    }


    /**
     * Toggles by id: the first entry with the same id is removed, or the bean is appended if none
     * matches, so a list never holds the same id twice through this method.
     */
    private void click(List<LocationBean.DataBean> list, LocationBean.DataBean dataBean) {
        boolean has = false;
        int index = -1;
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).getId() == dataBean.getId()) {
                has = true;
                index = i;
                break;
            }
        }
        if (has) {
            list.remove(index);
        } else {
            list.add(dataBean);
        }
    }

    /**
     * Sends the selected city ids with username, gameId and the reqType header. Every reply closes
     * the activity, but only a 200 saves the selection locally and sets RESULT_OK.
     */
    void putGameBinding() {
        if(mSelectedCityList != null && mSelectedCityList.size()>0){
            JsonObject params = new JsonObject();
            Map<String,String> headerMap=new HashMap<>();
            headerMap.put("reqType", reqType);
            params.addProperty("username", username);
            params.addProperty("gameId", gameId);
            JsonArray locationBind = new JsonArray();
            for (int i = 0; i < mSelectedCityList.size(); i++) {
                locationBind.add(mSelectedCityList.get(i).getId());
            }
            params.add("locationIdList", locationBind);
            RxLogTool.e("params:" + params.toString());
            OKHttpUtil.okHttpPutJson(Constant.API_BASE_URL + "/v1.0/user/package/gameBind", params.toString(), headerMap, new CallBackUtil.CallBackDefault() {
                @Override
                public void onFailure(Call call, Exception e) {
                    RxToast.custom("绑定失败,网络异常!");
                    finish();
                }
                @Override
                public void onResponse(Response response) {
                    int code = response.code();
                    if (code == 200) {
                        RxToast.custom("绑定成功！");
                        saveChoosenToLocal();
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        RxToast.custom("绑定失败,code:"+code);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * @param syncStatus 同步状态
     * @param isExit 是否是点击确认按钮先保存然后退出
     */
    void saveChoosenToCloud(boolean syncStatus, boolean isExit) {
        // When syncStatus is false an empty id list is sent, which clears the cloud binding.
        List<LocationBean.DataBean> list = syncStatus ? mSelectedCityList : new ArrayList<>();
        JsonObject params = new JsonObject();
        JsonArray locationBind = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            locationBind.add(list.get(i).getId());
        }
        params.add("locationBind", locationBind);
        // Only a 200 reply counts as success; any other code keeps the selection on the device
        // instead.
        OKHttpUtil.okHttpPutJson(Constant.API_BASE_URL + "/v1.0/client/locationBind", params.toString(), new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                RxToast.custom("同步失败,网络异常!");
                // On a network failure the selection is still saved locally, so it survives the
                // failed upload.
                saveChoosenToLocal();
                if(isExit){
                    finish();
                }
            }
            @Override
            public void onResponse(Response response) {
                int code = response.code();
                RxLogTool.e("code:" + code);
                if (code != 200) {
                    RxToast.custom("同步地区失败");
                    saveChoosenToLocal();
                } else {
                    // From the confirm button the activity closes; from the checkbox path only the
                    // sync result is shown.
                    if(isExit){
                        RxToast.custom("已选择" + list.size() + "个地区");
                        finish();
                    }else{
                        if (syncStatus) {
                            RxToast.custom("同步成功");
                        } else {
                            RxToast.custom("已取消同步");
                        }
                    }
                }
            }
        });

    }

    void saveChoosenToLocal() {
        //用于本地使用的序列化数据
        StringBuilder strLocationIdList = new StringBuilder();
        // Example: cities with ids 11 and 12 give "11,12,", and the trailing comma is then removed
        // to give "11,12".
        for (LocationBean.DataBean dataBean: mSelectedCityList) {
            strLocationIdList.append(dataBean.getId()).append(",");
        }
        // An empty selection writes nothing, so any earlier saved values stay in place.
        if (strLocationIdList.length() > 0) {
            int lastIndex = strLocationIdList.lastIndexOf(",");
            strLocationIdList.deleteCharAt(lastIndex);
            RxSharedPreferencesUtil.getInstance().putString("choose_location", strLocationIdList.toString());
            RxSharedPreferencesUtil.getInstance().putString("choose_location_json", GsonUtil.toJsonString(mSelectedCityList));
            // The province list is written only when it is not empty.
            if (chooseProvice != null && !chooseProvice.isEmpty()) {
                RxSharedPreferencesUtil.getInstance().putString("choose_provice_json", GsonUtil.toJsonString(chooseProvice));
            }
        }
    }

    /**
     * 获取是否云端绑定地区
     */
    void getIsCitySync() {
        String url = Constant.API_BASE_URL + "/v1.0/client/locationSync";
        OKHttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                RxLogTool.e("Network is not available!");
                notifyUI();
            }

            @Override
            public void onResponse(String response) {
                LocationSyncInfo locationSyncInfo = GsonUtil.getBean(response, LocationSyncInfo.class);
                // A reply that cannot be parsed, or has no data, is handled like sync being off.
                if (locationSyncInfo != null && locationSyncInfo.data != null) {
                    boolean isSync = locationSyncInfo.data.isSync;
                    // With sync on, the cloud selection is fetched and notifyUI runs after that
                    // reply; otherwise the columns are redrawn from what is already in memory.
                    if (isSync) {
                        cbSyncCityToCloud.setChecked(true);
                        getBoundCityFromCloud();
                    } else {
                        cbSyncCityToCloud.setChecked(false);
                        notifyUI();
                    }
                }else{
                    notifyUI();
                }
            }
        });
    }

    /**
     * 点击是否云端绑定地区
     */
    void putIsCitySync(boolean isSync) {
        // The request carries only the new flag; the selection is sent afterwards by
        // saveChoosenToCloud.
        JsonObject params = new JsonObject();
        params.addProperty("isSync", isSync);
        OKHttpUtil.okHttpPutJson(Constant.API_BASE_URL + "/v1.0/client/locationSync", params.toString(), new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(Call call, Exception e) {
                RxToast.custom("同步失败，请检查网络！");
            }
            @Override
            public void onResponse(Response response) {
                if (response.code() != 200) {
                    RxToast.custom("同步失败,code:" + response.code());
                    return;
                }
                // Reads the checkbox when the reply arrives, so unchecking sends an empty list and
                // checking sends the current selection.
                saveChoosenToCloud(cbSyncCityToCloud.isChecked(), false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refetches with the values read from the intent, so a refresh keeps the same mode and
        // endpoint.
        getProvice(gameId, accVersion);
    }

    private void showSwipeRefresh(final boolean isShow) {
        // Always runs on the main thread after 50 ms, whatever thread the HTTP callback uses.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mSwipeRefreshLayout!=null){
                        mSwipeRefreshLayout.setRefreshing(isShow);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 50);
    }

    /**
     * 获取省份列表
     */
    public void getProvice(int gameId, String version) {
        // Version "2" asks the per-game endpoint for this gameId; any other version uses the
        // general list.
        String url = "/v1.0/location";
        if("2".equals(version)){
            url = "/v1.0/location/game?gameId="+gameId;
        }
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                try {
                    RxToast.custom("网络异常");
                    showSwipeRefresh(false);
                } catch (Exception err) {

                }
            }
            @Override
            public void onResponse(String response) {
                showSwipeRefresh(false);
                // Parsed with the same bean as the cached copy, keeping only provinces whose
                // isEnable is 1.
                LocationBean locationBean = GsonUtil.getBean(response,LocationBean.class);
                if(locationBean != null && locationBean.getData() != null){
                    List<LocationBean.DataBean> locationBeen = locationBean.getData();
                    mProvinceList.clear();
                    for (int i = 0; i < locationBeen.size(); ++i) {
                        LocationBean.DataBean dataBean = locationBeen.get(i);
                        if (dataBean.getIsEnable() != 1) continue;
                        mProvinceList.add(dataBean);
                    }

                    initProvinceList(locationBean);

                    // Only the general list is cached, since onCreate reads that cache only in
                    // general mode.
                    if(!"2".equals(version)){
                        String json = GsonUtil.toJsonString(locationBean);
                        RxSharedPreferencesUtil.getInstance().putString(
                                "all_location", json);
                    }
                }
                // Runs even when the body did not parse, so the sync check and redraw still
                // happen.
                getIsCitySync();
            }
        });
    }

    /**
     * Applies the same isEnable filter as getProvice; a null bean or null data leaves the current
     * list untouched.
     */
    private void initProvinceList(LocationBean locationBean) {
        if(locationBean != null && locationBean.getData() != null) {
            List<LocationBean.DataBean> locationBeen = locationBean.getData();
            mProvinceList.clear();
            for (int i = 0; i < locationBeen.size(); ++i) {
                LocationBean.DataBean dataBean = locationBeen.get(i);
                if (dataBean.getIsEnable() != 1) continue;
                mProvinceList.add(dataBean);
            }
        }

    }

    private void notifyUI() {
        // Game mode rebuilds the selection from the stored comma-separated ids by looking each id
        // up among the loaded provinces; ids not found in any province are skipped.
        if (gameId>0) {
            mSelectedCityList.clear();
            String choose_location = RxSharedPreferencesUtil.getInstance().getString("choose_location");
            if(!TextUtils.isEmpty(choose_location)){
                String[] chooseLocationArr = choose_location.split(",");
                for (int i = 0; i < chooseLocationArr.length; i++) {
                    // The stored string comes from saveChoosenToLocal, so each part is a single
                    // integer id.
                    transformToSelectedCity(Integer.parseInt(chooseLocationArr[i]));
                }
            }
        }else{
            // General mode rebuilds the city column from the opened provinces, taking the city
            // beans from the freshly loaded list rather than the restored ones.
            mCityList.clear();
            for (int i = 0; i < chooseProvice.size(); i++) {
                LocationBean.DataBean province = chooseProvice.get(i);
                for (int j = 0; j < mProvinceList.size(); j++) {
                    if (province.getId() == mProvinceList.get(j).getId()){
                        List<LocationBean.DataBean> citys = mProvinceList.get(j).getCities();
                        if(citys != null && citys.size()>0){
                            mCityList.addAll(citys);
                        }
                        break;
                    }
                }
            }
        }

        chooseLocationAdapter.notifyDataSetChanged();
        chooseLocationAdapter2.notifyDataSetChanged();
        chooseLocationAdapter3.notifyDataSetChanged();
    }

    /**
     * Searches the cities of every loaded province; the break ends the search only within the
     * current province.
     */
    private void transformToSelectedCity(int chooseLocationId) {
        for (int j = 0; j < mProvinceList.size(); j++) {
            List<LocationBean.DataBean> citys = mProvinceList.get(j).getCities();
            if(citys != null){
                for (int k = 0; k < citys.size(); k++) {
                    LocationBean.DataBean city = citys.get(k);
                    if (chooseLocationId == city.getId()) {
                        mSelectedCityList.add(city);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 从云端读取已选中的城市列表
     */
    void getBoundCityFromCloud() {
        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + "/v1.0/client/locationBind", new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                notifyUI();
            }

            @Override
            public void onResponse(String response) {
                LocationBindInfo locationBindInfo = GsonUtil.getBean(response, LocationBindInfo.class);
                if (locationBindInfo != null && locationBindInfo.getData() != null) {
                    List<Integer> locationBind = locationBindInfo.getData().locationBind;
                    if (locationBind != null) {
                        // An empty cloud list keeps the current selection; a non-empty one
                        // replaces it with the matching loaded cities.
                        if (locationBind.size() > 0) {
                            mSelectedCityList.clear();
                        }
                        for (int i = 0; i < locationBind.size(); i++) {
                            int cityId = locationBind.get(i);
                            transformToSelectedCity(cityId);
                        }
                        // Stores the selection on the device, so the cloud choice is also restored
                        // on the next start.
                        saveChoosenToLocal();
                    }
                }
                // Runs after every reply, parsed or not, so the columns always reflect the
                // outcome.
                notifyUI();
            }
        });
    }
}
