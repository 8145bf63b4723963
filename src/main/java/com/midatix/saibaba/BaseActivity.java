/*
 * Gives every screen a shared frame. createDefaultView stores the application object and inflates
 * the base layout. initView then wires the header, scrolling content container, footer and a
 * hidden help button. Subclasses add their content to _manager through loadFormFromResource or
 * loadDefaultForm, so those calls only work after createDefaultView. It also offers simple
 * one-button message dialogs and a help dialog opened from the help button.
 */
package com.midatix.saibaba;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatix.saibaba.ui.FooterBar;

/**
 * Base screen for the app. Subclasses call super.onCreate and then createDefaultView from onCreate,
 * then add their content to _manager.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected LinearLayout form;
	/**
	 * Content container found in initView, holding every view added by loadFormFromResource and
	 * loadDefaultForm; it stays null until createDefaultView runs.
	 */
	protected LinearLayout _manager;
	protected TextView txtHeader;
	protected FooterBar _footerBar;
	protected Button btnHelp;
	protected BaseApplication app;
	public AlertDialog _alertDialog;

	/**
	 * Set in createDefaultView and used as the help dialog's context.
	 */
	protected BaseActivity _self;

	public void createDefaultView(Bundle savedInstanceState) {
		// Assigned before initView because initView reads the typeface from it.
		app = (BaseApplication) getApplication();
		setContentView(R.layout.basescreen);
		_self = this;
		initView();
	}

	public void loadFormFromResource(int layoutID) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the view is inflated unattached, and addView then appends it after
		// anything already in _manager.
		View v = inflater.inflate(layoutID, null);
		_manager.addView(v);
	}

	public void loadDefaultForm() {
		form = new LinearLayout(this);
		// Full width and wrapped height, with children centred vertically stacked.
		form.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		form.setOrientation(LinearLayout.VERTICAL);
		form.setGravity(Gravity.CENTER);
		_manager.addView(form);
	}

	public void initView() {
		// These lookups only succeed after setContentView with basescreen; btnHelp is used below
		// without a null check.
		_manager = (LinearLayout) findViewById(R.id.baseScrollContent);
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		_footerBar = (FooterBar) findViewById(R.id.baseFooterBar);
		btnHelp = (Button) findViewById(R.id.btnHelp);

		btnHelp.setTypeface(app.getTypeface());
		// Hidden by default, so the help dialog can only be opened once something makes the button
		// visible.
		btnHelp.setVisibility(View.GONE);
		btnHelp.setOnClickListener(this);
	}

	protected void showScreen(Intent iScreen) {
		startActivity(iScreen);
	}
	
	public void setHeaderTitle(String title) {
		// Guard for calls made before initView has found the header.
		if (null != txtHeader) {
			txtHeader.setText(title);
		}
	}	
	
	public void openRating(){
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.midatix.saibaba")));
	}

	@SuppressLint("InlinedApi")
	private int screenCategory(){
		if((getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
			return Configuration.SCREENLAYOUT_SIZE_SMALL;
		}else if((getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL){
			return Configuration.SCREENLAYOUT_SIZE_NORMAL;
		}else if((getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
			return Configuration.SCREENLAYOUT_SIZE_LARGE;
		}else if((getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
			return Configuration.SCREENLAYOUT_SIZE_XLARGE;
		}else{
			return 0 ;
		}
	}

	public void showNoSDCardMessage() {
		Builder builder = new Builder(this);
		// A single OK button that only dismisses the dialog.
		builder.setMessage(R.string.no_sd_card);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i){
				dialogInterface.dismiss();
			}
		});
		builder.create().show();
	}
	public void OpenWiFiDialog(){
		Builder builder = new Builder(this);
		// Shows the no-internet message; OK only dismisses it.
		builder.setMessage(R.string.no_internet);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i){
				dialogInterface.dismiss();
			}
		});
		builder.create().show();

	}

	@Override
	public void onClick(View v) {
		// Only the help button is handled here; other views are ignored.
		if(v.equals(btnHelp)){
			showHelpDialog();
		}


	}

	private void showHelpDialog() {
		// The translucent no-title theme makes the help layout float over the current screen;
		// requestWindowFeature must come before setContentView.
		final Dialog mDialog = new Dialog(_self, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.help_screen);
		TextView txtHelpInstr = (TextView) mDialog.findViewById(R.id.txtHelpInstr);
		Button btnOkDialog = (Button) mDialog.findViewById(R.id.btnOkDialog);
		txtHelpInstr.setTypeface(app.getTypeface());
		btnOkDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
		mDialog.show();
	}

}
