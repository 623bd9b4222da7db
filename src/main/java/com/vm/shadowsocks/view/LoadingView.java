/*
 * Wraps a loading placeholder, looked up by fixed ids in a host view or activity, and switches it
 * between a spinner state and a retry, empty or error state. Both constructors look up the same
 * six views, so the host layout must contain those ids; any id not found leaves its field null,
 * and a later call on that field fails. showLoading and hideLoading toggle only the outer layout,
 * while the other methods swap retryLayout and progressBar inside it.
 */
package com.vm.shadowsocks.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vm.shadowsocks.R;

public class LoadingView {
	
	View layout;
	ProgressBar progressBar;
	View retryLayout;
	TextView tvDesc;
	ImageView imageView;
	Button btnRetry;

	public LoadingView(View baseView) {
		layout = baseView.findViewById(R.id.id_layout_page_loading);
		progressBar = baseView.findViewById(R.id.id_progress_bar);
		retryLayout = baseView.findViewById(R.id.id_layout_retry);
		tvDesc = baseView.findViewById(R.id.tv_embarrass_desc);
		imageView = baseView.findViewById(R.id.tmp_img_embarrass);
		btnRetry = baseView.findViewById(R.id.btn_embarrass_desc);
	}
	
	public LoadingView(Activity baseActivity) {
		layout = baseActivity.findViewById(R.id.id_layout_page_loading);
		progressBar = baseActivity.findViewById(R.id.id_progress_bar);
		retryLayout = baseActivity.findViewById(R.id.id_layout_retry);
		tvDesc = baseActivity.findViewById(R.id.tv_embarrass_desc);
		imageView = baseActivity.findViewById(R.id.tmp_img_embarrass);
		btnRetry = baseActivity.findViewById(R.id.btn_embarrass_desc);
	}

	public void hideLoading() {
		layout.setVisibility(View.GONE);
	}

	public void showLoading() {
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Makes the whole retry area clickable; the retry button's visibility stays as an earlier call
	 * left it.
	 */
	public void showRetry(View.OnClickListener l) {
		retryLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		retryLayout.setOnClickListener(l);
	}

	/**
	 * desc replaces the text, l handles taps on the area and btnl handles taps on the button,
	 * which only this overload makes visible.
	 */
	public void showRetry(String desc, View.OnClickListener l, View.OnClickListener btnl) {

		retryLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		btnRetry.setVisibility(View.VISIBLE);
		retryLayout.setOnClickListener(l);
		btnRetry.setOnClickListener(btnl);
		tvDesc.setText(desc);
	}

	public void showEmpty() {
		retryLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tvDesc.setText("暂无数据");
	}

	/**
	 * Returns to the spinner state; text, listeners and button visibility keep whatever was last
	 * set.
	 */
	public void hideRetry() {
		retryLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void showError() {
		retryLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

}
