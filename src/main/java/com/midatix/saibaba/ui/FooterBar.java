/*
 * Builds a footer bar of four tabs from an inflated layout and opens a screen when a tab is
 * tapped. Each constructor inflates the layout, then init caches the four tab views in a holder
 * and adds the layout as the only child, and tabClickAction registers this bar as the click
 * listener for those tabs. onClick matches the tapped view against the cached tabs and starts the
 * chalisa, aarti, info or exit screen.
 */
package com.midatix.saibaba.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.midatix.saibaba.R;
import com.midatix.saibaba.activity.AppInfoActivity;
import com.midatix.saibaba.activity.ExitActivity;
import com.midatix.saibaba.activity.SaiAartiActivity;
import com.midatix.saibaba.activity.SaiChalisaActivity;

public class FooterBar extends LinearLayout implements View.OnClickListener {

	private LayoutInflater inflater;
	public View view;
	ViewHolder holder;
	Context context;

	public FooterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent, so its root layout params are not applied and
		// are set by hand on the next lines.
		view = inflater.inflate(R.layout.footer_bar, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);

		// init must run before tabClickAction, because tabClickAction reads the tab views that
		// init stores in the holder.
		init();
		tabClickAction();
	}

	public FooterBar(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// No layout params are set here, so addView in init gives the view this LinearLayout's
		// default params.
		view = inflater.inflate(R.layout.footer_bar, null);

		init();
		tabClickAction();
	}

	public void init() {
		// Clearing the children first lets init run again without stacking a second copy of the
		// footer.
		this.removeAllViews();
		holder = new ViewHolder();
		holder.footerBar = (LinearLayout) view.findViewById(R.id.linFooterBar);
		holder.linFooterTabChalisa = (LinearLayout) view
				.findViewById(R.id.footerTabChalisa);
		holder.linFooterTabAarti = (LinearLayout) view
				.findViewById(R.id.footerTabAarti);
		holder.linFooterTabInfo = (LinearLayout) view
				.findViewById(R.id.footerTabInfo);
		holder.linFooterTabExit = (LinearLayout) view
				.findViewById(R.id.footerTabExit);

		view.setTag(holder);
		this.addView(view);
	}

	private void tabClickAction() {
		holder.linFooterTabChalisa.setOnClickListener(this);
		holder.linFooterTabAarti.setOnClickListener(this);
		holder.linFooterTabInfo.setOnClickListener(this);
		holder.linFooterTabExit.setOnClickListener(this);
	}

	/**
	 * CLEAR_TOP reuses an existing instance of the target screen and closes any screens above it.
	 * NEW_TASK lets startActivity work when the context is not an Activity.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(holder.linFooterTabChalisa)) {
			Intent intent = new Intent(context, SaiChalisaActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		if (v.equals(holder.linFooterTabAarti)) {
			Intent intent = new Intent(context, SaiAartiActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		if (v.equals(holder.linFooterTabInfo)) {
			Intent intent = new Intent(context, AppInfoActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		if (v.equals(holder.linFooterTabExit)) {
			Intent intent = new Intent(context, ExitActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Keeps references to the footer views found once in init, so onClick can compare against them
	 * without searching the layout again.
	 */
	class ViewHolder {
		public LinearLayout footerBar;

		public LinearLayout linFooterTabChalisa, linFooterTabAarti,
				linFooterTabInfo, linFooterTabExit;
	}

}
