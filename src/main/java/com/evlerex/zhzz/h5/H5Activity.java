package com.evlerex.zhzz.h5;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evlerex.zhzz.R;

/**
 * Main H5 host: shows "extra_web_url" under the title "extra_title_bar", with the bridge, results and page
 * events of {@link H5TestActivity} but without its address bar. With "extra_sub_web_url" the title bar gets an
 * action ("extra_sub_title_bar") that opens that page in a new H5Activity.
 */
public class H5Activity extends H5TestActivity {
	public static final String EXTRA_WEB_URL = "extra_web_url";
	public static final String EXTRA_TITLE_BAR = "extra_title_bar";
	public static final String EXTRA_SUB_WEB_URL = "extra_sub_web_url";
	public static final String EXTRA_SUB_TITLE_BAR = "extra_sub_title_bar";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // the web view's clients are set here
		String url = getIntent().getStringExtra(EXTRA_WEB_URL);
		if (!TextUtils.isEmpty(url)) {
			((X5WebView) findViewById(R.id.bridge_web_view)).loadUrl(url);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.ll_enter_url).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(EXTRA_TITLE_BAR));
		final String subUrl = getIntent().getStringExtra(EXTRA_SUB_WEB_URL);
		final String subTitle = getIntent().getStringExtra(EXTRA_SUB_TITLE_BAR);
		if (!TextUtils.isEmpty(subUrl)) {
			TextView tvSubTitle = findViewById(R.id.tv_sub_title);
			tvSubTitle.setText(subTitle);
			tvSubTitle.setVisibility(View.VISIBLE);
			tvSubTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(H5Activity.this, H5Activity.class);
					intent.putExtra(EXTRA_WEB_URL, subUrl);
					intent.putExtra(EXTRA_TITLE_BAR, subTitle);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		findViewById(R.id.ll_enter_url).setVisibility(View.GONE);
	}
}
