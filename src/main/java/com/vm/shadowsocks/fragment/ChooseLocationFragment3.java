/*
 * Shows, as a grid, the locations currently chosen in the hosting STProxyChooseLocation activity,
 * and refreshes that list on demand. configViews builds the adapter and the layout manager, then
 * calls onRefresh, which copies the activity's chosen cities into mdatalist and redraws. An
 * event-bus subscription, registered when the layout id is requested and removed in onDestroy,
 * triggers a refresh when a DataSynEvent tagged 3 arrives. Tapping an item hands its bean to the
 * activity's clickCity and redraws that cell.
 */
package com.vm.shadowsocks.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.base.BaseFragment;
import com.vm.shadowsocks.bean.DataSynEvent;
import com.vm.shadowsocks.bean.LocationBean;
import com.vm.shadowsocks.ui.STProxyChooseLocation;
import com.vm.shadowsocks.utils.RxEventBusTool;
import com.vm.shadowsocks.utils.RxLogTool;
import com.vm.shadowsocks.view.ChooseLocationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseLocationFragment3 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    @BindView(R.id.recyclerView)
    RecyclerView rv_list;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter always sees the same instance.
     */
    List<LocationBean.DataBean> mdatalist = new ArrayList<>();
    ChooseLocationAdapter chooseLocationAdapter;

    @Override
    public int getLayoutResId() {
        // Registration happens here, as a side effect of returning the layout id, so events can
        // arrive from whenever the base class asks for the layout until onDestroy.
        RxEventBusTool.registerEventBus(this);
        return R.layout.fragment_choosed_cities;
    }

    @Override
    public void attachView() {

    }


    @Override
    public void fetchData() {

    }

    @Override
    public void initDatas() {

    }


    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops further events from reaching the fragment
        // once it is destroyed.
        RxEventBusTool.unRegisterEventBus(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusNotification(DataSynEvent event) {
        RxLogTool.e("eventBusNotification.......");
        // Only tag 3 concerns this list; events with any other tag are logged and ignored.
        // ThreadMode.MAIN delivers them on the UI thread, which the adapter notify call requires.
        if (event.getTag() == 3) {
            onRefresh();
        }
    }

    @Override
    public void configViews(Bundle savedInstanceState) {
        initDynamicAdapter();
    }


    private void initDynamicAdapter() {
        chooseLocationAdapter = new ChooseLocationAdapter(mdatalist, getContext());
        chooseLocationAdapter.setNoCount(true);
        chooseLocationAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Guards against a position outside the current list, e.g. a tap arriving after a
                // refresh shrank the list.
                if (position < 0 || position >= mdatalist.size()) {
                    return;
                }
                LocationBean.DataBean bean = mdatalist.get(position);
                if (getActivity() instanceof STProxyChooseLocation) {
                    ((STProxyChooseLocation) getActivity()).clickCity(bean);

                    // Redraws only the tapped cell so it reflects what clickCity changed; if the
                    // host is another activity, the tap does nothing.
                    chooseLocationAdapter.notifyItemChanged(position);
                }
            }
        });

        int mOrientation = getResources().getConfiguration().orientation;
        StaggeredGridLayoutManager layoutManager = null;
        // Landscape gets 4 vertical columns and portrait gets 2; the orientation is read only
        // here, when the views are configured.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏布局
            layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        }else{
            //竖屏布局
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        rv_list.setLayoutManager(layoutManager);
        rv_list.setAdapter(chooseLocationAdapter);
        // Initial fill. The adapter must already exist, because onRefresh calls
        // notifyDataSetChanged on it.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Clearing first means that a host other than STProxyChooseLocation leaves the list empty.
        mdatalist.clear();

        if (getActivity() instanceof STProxyChooseLocation) {
            //更新绿色列表
            List<LocationBean.DataBean> tCityList = ((STProxyChooseLocation) getActivity()).getChooseCity();
            // Copies the entries, so later additions to or removals from the activity's list are
            // not seen until the next refresh.
            mdatalist.addAll(tCityList);

        }

        chooseLocationAdapter.notifyDataSetChanged();
    }


}
