/*
 * Keeps the host activity from attach to detach and runs a fixed setup once the view exists. The
 * subclass names its layout, and onCreateView inflates it without attaching it to the container.
 * onViewCreated then binds the views and calls the four hooks in their fixed order. The binding is
 * released in onDestroyView so that views of a destroyed layout are not held.
 */
package com.vm.shadowsocks.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A fragment whose layout is bound by ButterKnife, set up in the order attachView, initDatas, configViews, fetchData.
 */
public abstract class BaseFragment extends Fragment {

    protected FragmentActivity activity;
    private Unbinder unbinder;

    public abstract int getLayoutResId();

    public abstract void attachView();

    public abstract void initDatas();

    public abstract void configViews(Bundle savedInstanceState);

    public abstract void fetchData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host is not a FragmentActivity.
        activity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first so that every hook after it can use the bound views.
        unbinder = ButterKnife.bind(this, view);
        attachView();
        initDatas();
        configViews(savedInstanceState);
        fetchData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set only in onViewCreated, so this relies on that having run for the same
        // view.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
