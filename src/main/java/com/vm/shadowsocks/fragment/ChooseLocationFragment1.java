/*
 * Shows a three-column location picker: enabled provinces, the cities of provinces the user has
 * expanded, and the currently chosen cities, each in its own RecyclerView backed by a list field
 * of this fragment. Province and city taps are forwarded to the hosting STProxyChooseLocation
 * activity, which holds the actual selection, and the fragment mirrors that selection and
 * refreshes the adapters. Data comes from a GET request whose path depends on the version
 * argument. The general list is cached in shared preferences and shown first when no game id is
 * given. Each result goes through notifyUI, which rebuilds the province list, then either restores
 * chosen cities from stored ids or re-expands the activity's chosen provinces.
 */
package com.vm.shadowsocks.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.api.CallBackUtil;
import com.vm.shadowsocks.api.OKHttpUtil;
import com.vm.shadowsocks.base.BaseFragment;
import com.vm.shadowsocks.base.Constant;
import com.vm.shadowsocks.bean.LocationBean;
import com.vm.shadowsocks.ui.STProxyChooseLocation;
import com.vm.shadowsocks.utils.GsonUtil;
import com.vm.shadowsocks.utils.RxLogTool;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;
import com.vm.shadowsocks.utils.RxToast;
import com.vm.shadowsocks.view.ChooseLocationAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ChooseLocationFragment1 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView rv_list;
    @BindView(R.id.recyclerView_2)
    RecyclerView rv_list_cities;

    @BindView(R.id.recyclerView_3)
    RecyclerView rv_list_cities3;

    /**
     * Provinces from the last result, only those with isEnable equal to 1; backs the first
     * adapter.
     */
    List<LocationBean.DataBean> mdatalist = new ArrayList<>();
    /**
     * Cities of every province currently expanded, in expansion order; backs the second adapter.
     */
    List<LocationBean.DataBean>   mCityList = new ArrayList<>();
    /**
     * Copy of the activity's chosen cities, refilled rather than shared; backs the third adapter.
     */
    List<LocationBean.DataBean>   mSelctedCityList = new ArrayList<>();
    ChooseLocationAdapter chooseLocationAdapter;
    ChooseLocationAdapter chooseLocationAdapter2;
    ChooseLocationAdapter chooseLocationAdapter3;
    LocationBean locationBean;
    /**
     * Defaults used when no arguments were set; a "2" switches to the per-game endpoint.
     */
    String accVersion="1";
    int gameId=0;


    /**
     * Arguments are read back in initDynamicAdapter, so they only take effect once configViews
     * runs.
     */
    public static ChooseLocationFragment1 newInstance(int gameId,String version) {
        Bundle bundle = new Bundle();
        ChooseLocationFragment1 fragment = new ChooseLocationFragment1();
        bundle.putInt("gameId", gameId);
        bundle.putString("version", version);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void attachView() {

    }


    @Override
    public void fetchData() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_recyclerview;
    }

    @Override
    public void initDatas() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void configViews(Bundle savedInstanceState) {
        initDynamicAdapter();
    }

    /**
     * Empties only the expanded-city list; provinces stay, and both adapters are told to redraw.
     */
    public void notifyAllClear(){
        mCityList.clear();
        adapterNotifyDataSetChanged();
        if(chooseLocationAdapter2!=null){
            chooseLocationAdapter2.notifyDataSetChanged();
        }
    }

    /**
     * Reads arguments, wires the three adapters to their lists, then shows cached data if allowed
     * and always starts a fresh request.
     */
    private void initDynamicAdapter() {
        if(getArguments()!=null) {
            gameId = getArguments().getInt("gameId", 0);
            accVersion = getArguments().getString("version");
        }
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#333333"));

        chooseLocationAdapter = new ChooseLocationAdapter(mdatalist,getContext());
        chooseLocationAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (position < 0 || position >= mdatalist.size()) {
                    return;
                }
                LocationBean.DataBean bean = mdatalist.get(position);
                if(getActivity() instanceof STProxyChooseLocation){
                    ((STProxyChooseLocation) activity).clickProvice(bean);
                    chooseLocationAdapter.notifyItemChanged(position);

                    // Tapping a province toggles its cities: if any of them are already listed
                    // they are all removed, otherwise the whole city list is appended. For
                    // example, a province with two cities adds both on the first tap and removes
                    // both on the second.
                    if(bean.getCities()!=null && bean.getCities().size()>0){
                        boolean isOK=false;
                        // Walking from the last index down keeps the indices still to be checked
                        // valid while entries are removed by position.
                        int i=mCityList.size()-1;
                        for(;i>-1;i--){
                            if (mCityList.get(i).getPid()==bean.getId()){
                               chooseLocationAdapter2.removeAt(i);
                               isOK=true;
                            }
                        }

                        if(!isOK){
                            chooseLocationAdapter2.addData(bean.getCities());
                        }
                        chooseLocationAdapter2.notifyDataSetChanged();

                    }

                }
            }
        });

        chooseLocationAdapter2 = new ChooseLocationAdapter(mCityList,getContext());
        chooseLocationAdapter2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (position < 0 || position >= mCityList.size()) {
                    return;
                }
                LocationBean.DataBean bean = mCityList.get(position);
                if(getActivity() instanceof STProxyChooseLocation){
                    ((STProxyChooseLocation) getActivity()).clickCity(bean);
                    chooseLocationAdapter2.notifyItemChanged(position);
                }
            }
        });


        // Seeds the chosen-city column from the activity before any data arrives.
        mSelctedCityList.addAll(((STProxyChooseLocation) getActivity()).getChooseCity());

        chooseLocationAdapter3 = new ChooseLocationAdapter(mSelctedCityList,getContext());
        chooseLocationAdapter3.setNoCount(true);
        chooseLocationAdapter3.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (position < 0 || position >= mSelctedCityList.size()) {
                    return;
                }
                LocationBean.DataBean bean = mSelctedCityList.get(position);
                if(getActivity() instanceof STProxyChooseLocation){
                    ((STProxyChooseLocation) getActivity()).clickCity(bean);


                }
                // Redraws the middle column so it reflects the selection change made by the
                // activity.
                chooseLocationAdapter2.notifyDataSetChanged();
            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        rv_list.setLayoutManager(layoutManager);
        rv_list.setAdapter(chooseLocationAdapter);


        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        rv_list_cities.setLayoutManager(layoutManager2);
        rv_list_cities.setAdapter(chooseLocationAdapter2);


        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        rv_list_cities3.setLayoutManager(layoutManager3);
        rv_list_cities3.setAdapter(chooseLocationAdapter3);

        // The cache is only replayed when there is no game id, so game-specific lists never show
        // the general locations first.
        if(gameId<=0) {
            String tProvices = RxSharedPreferencesUtil.getInstance().getString("all_location");
            if (tProvices != null) {//有上次请求的数据
                notifyUI(GsonUtil.getBean(tProvices, LocationBean.class));
            }
        }
        getProvice(gameId,accVersion);
    }

    @Override
    public void onRefresh() {
        getProvice(gameId,accVersion);

    }


    /**
     * Replaces the chosen-city copy with the activity's current list; if the host is another
     * activity the column ends up empty.
     */
    public void refreshSelectedCities(){
        mSelctedCityList.clear();
        if(getActivity() instanceof STProxyChooseLocation){
            List<LocationBean.DataBean> tCityList = ((STProxyChooseLocation) getActivity()).getChooseCity();
            mSelctedCityList.addAll(tCityList);
        }
        chooseLocationAdapter3.notifyDataSetChanged();
    }

    public void adapterNotifyDataSetChanged(){
        if(chooseLocationAdapter!=null){
            chooseLocationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts to the main looper after 50 ms, so it can be called from the network callbacks; the
     * null check covers a view that is no longer bound.
     */
    private void showSwipeRefresh(final boolean isShow) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(isShow);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 50);
    }


    /**
     * Version "2" asks for locations of one game; any other value, including null, uses the
     * general endpoint.
     */
    public void getProvice(final int gameId,String version) {
        String tPath="/v1.0/location";
        if("2".equals(version)) {
            tPath="/v1.0/location/game?gameId="+gameId;
        }

        OKHttpUtil.okHttpGet(Constant.API_BASE_URL + tPath, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // Shows an error toast and stops the spinner; any exception raised here is
                // ignored.
                try {
                    RxToast.custom("网络异常");
                    showSwipeRefresh(false);
                } catch (Exception er) {

                }

            }

            @Override
            public void onResponse(String response) {
                showSwipeRefresh(false);

                locationBean = GsonUtil.getBean(response, LocationBean.class);
                // Only general lists are cached, matching the cache read done when gameId is not
                // positive.
                if(!"2".equals(version)) {
                    String mLocationCache = GsonUtil.toJsonString(locationBean);
                    RxSharedPreferencesUtil.getInstance().putString("all_location",mLocationCache);
                }

                notifyUI(locationBean);
            }
        });


    }

    /**
     * Does nothing without an attached activity or data, so a failed parse leaves the current
     * lists unchanged.
     */
    private void notifyUI(LocationBean locationBean) {
        if(activity==null) return;
        if(locationBean!=null && locationBean.getData()!=null){
            List<LocationBean.DataBean> mNewProvices = locationBean.getData();
            // Both lists are cleared before refilling, so expanded cities from the old data never
            // remain.
            mdatalist.clear();
            mCityList.clear();

            for (int i = 0; i < mNewProvices.size(); i++) {
                LocationBean.DataBean bean= mNewProvices.get(i);
                if(bean.getIsEnable()==1) {
                    mdatalist.add(bean);
                }
            }

            chooseLocationAdapter.notifyDataSetChanged();
            chooseLocationAdapter2.notifyDataSetChanged();


            // With a game id, chosen cities come from the comma-separated id string stored under
            // "choose_location". For "12,34", each id is looked up among the cities of every
            // enabled province and matches are added in id order. The result is pushed back to the
            // activity when non-empty.
            if (gameId > 0) {
                mSelctedCityList.clear();
                //更细绿色城市列表
                String scity = RxSharedPreferencesUtil.getInstance().getString("choose_location");
                if (!TextUtils.isEmpty(scity)) {
                    String[] split = scity.split(",");
                    for (int i = 0; i < split.length; i++) {
                        // Each token must parse as an integer.
                        int id = Integer.valueOf(split[i]);
                        for (int j = 0; j < mdatalist.size(); j++) {
                            List<LocationBean.DataBean> tcities = mdatalist.get(j).getCities();
                            if (tcities != null && tcities.size() > 0) {
                                for (int k = 0; k < tcities.size(); k++) {
                                    LocationBean.DataBean bean = tcities.get(k);
                                    if (id == bean.getId()) {
                                        RxLogTool.e(bean.getCname()+"");
                                        mSelctedCityList.add(bean);
                                    }

                                }
                            }
                        }
                    }


                    if (mSelctedCityList.size()>0){//选中城市
                        if(activity != null) {
                            ArrayList<LocationBean.DataBean> saveCities = new ArrayList<>(mSelctedCityList);
                            ((STProxyChooseLocation) activity).setChooseCity(saveCities);
                        }
                    }
                }
                chooseLocationAdapter3.notifyDataSetChanged();
            } else {
                // Without a game id, every province the activity has chosen is expanded again by
                // appending its cities. The first province with a matching id wins.
                List<LocationBean.DataBean> chooseProvice = ((STProxyChooseLocation) activity).getChooseProvice();

                if(chooseProvice!=null) {

                    for(int i=0;i<chooseProvice.size();i++){
                        LocationBean.DataBean province=chooseProvice.get(i);
                        for(int j=0;j<mdatalist.size();j++){
                            if(province.getId()==mdatalist.get(j).getId()){

                                List<LocationBean.DataBean> cities=mdatalist.get(j).getCities();
                                if(cities!=null && cities.size()>0) {
                                    mCityList.addAll(cities);
                                }

                                break;
                            }
                        }
                    }
                    chooseLocationAdapter2.notifyDataSetChanged();
                }
            }

        }

    }

}
