/*
 * Builds the app information screen. After the base frame is set up, it inflates the info layout
 * into the shared container, applies the application typeface to the header and texts, and makes
 * the email, rate and share texts clickable. onClick routes each click: the email text to
 * sendEmail with "mail", the rate text to a dialog that opens the store page, and the share text
 * to a text share chooser. On destroy it detaches background drawables and empties view groups
 * under the scroll parent.
 */
package com.midatix.saibaba.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midatix.saibaba.BaseActivity;
import com.midatix.saibaba.R;

import java.util.List;
import java.util.Locale;

public class AppInfoActivity extends BaseActivity implements View.OnClickListener {


	LinearLayout linFooterInfo;
	TextView txtInfo1,txtInfo2,txtAbtDzo,txtUsa,txtUsaNo,txtGermany,txtGermanyNo,txtEmail,txtEmailId,txtRate,txtShare;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setupView, which uses app, txtHeader and _manager set there.
		super.createDefaultView(savedInstanceState);

		setupView();

	}
	private void setupView() {

		// The layout is added first because the findViewById calls below only find these ids once
		// it is part of the content.
		loadFormFromResource(R.layout.info);
		linFooterInfo = (LinearLayout) findViewById(R.id.footerTabInfo);
		linFooterInfo.setBackgroundResource(R.drawable.list_bg);
		txtInfo1 = (TextView) findViewById(R.id.txtInfo1);
		txtInfo2 = (TextView) findViewById(R.id.txtInfo2);
		txtAbtDzo = (TextView) findViewById(R.id.txtAbtDzo);
		txtUsa = (TextView) findViewById(R.id.txtUSA);
		txtUsaNo = (TextView) findViewById(R.id.txtUSNo);
		txtGermany = (TextView) findViewById(R.id.txtGermany);
		txtGermanyNo = (TextView) findViewById(R.id.txtGermanyNo);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		txtEmailId = (TextView) findViewById(R.id.txtEmailId);
		txtRate = (TextView) findViewById(R.id.txtRate);
		txtShare = (TextView) findViewById(R.id.txtShare);

		txtHeader.setTypeface(app.getTypeface());
		txtHeader.setText(getResources().getString(R.string.about_app));
		txtInfo1.setTypeface(app.getTypeface());
		txtInfo2.setTypeface(app.getTypeface());
		txtAbtDzo.setTypeface(app.getTypeface());
		txtUsa.setTypeface(app.getTypeface());
		txtUsaNo.setTypeface(app.getTypeface());
		txtGermany.setTypeface(app.getTypeface());
		txtGermanyNo.setTypeface(app.getTypeface());
		txtEmail.setTypeface(app.getTypeface());
		txtEmailId.setTypeface(app.getTypeface());
		txtRate.setTypeface(app.getTypeface());
		txtShare.setTypeface(app.getTypeface());
		
		txtEmailId.setOnClickListener(this);
		txtRate.setOnClickListener(this);
		txtShare.setOnClickListener(this);

	}
	private void sendEmail(String appname) {
		Intent email = new Intent(Intent.ACTION_SEND);
		// This generic MIME type only serves to list send-capable activities; the actual choice is
		// made by name below.
		email.setType("application/octet-stream");
		boolean appFound=false;

		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(email, 0);

		if (!matches.isEmpty()){
			for (final ResolveInfo info : matches) {

				// Case-insensitive substring match on the package or activity class name; appname
				// must already be lower case, because only the candidate side is lowercased. For
				// "mail", the first entry in query order whose package contains "mail" wins and
				// the loop stops.
				if (info.activityInfo.packageName.toLowerCase(Locale.getDefault()).contains(appname) || info.activityInfo.name.toLowerCase(Locale.getDefault()).contains(appname)) {

					email.putExtra(Intent.EXTRA_EMAIL,  new String[]{"Example Apps<info@apps.example>"});
					email.putExtra(Intent.EXTRA_SUBJECT, "Your Subject");
					email.putExtra(Intent.EXTRA_TEXT, "your text");
					// Restricting the intent to the matched package limits the chooser to that
					// app's activities.
					email.setPackage(info.activityInfo.packageName);
					appFound=true;
					break;
				}
			}

			// Nothing is shown when no activity matched, nor when the query list is empty.
			if(!appFound)
				return;
			startActivity(Intent.createChooser(email, "Select"));
		}
	}
	@Override
	public void onClick(View v) {
		// Separate checks, but a click matches at most one of the three views.
		if(v.equals(txtEmailId)){
			sendEmail("mail");
		}

		if(v.equals(txtRate)){
			showRatingDialog();
		}
		if(v.equals(txtShare)){
			openShare();
		}
	}
	private void showRatingDialog(){
		AlertDialog.Builder rateDialog = new AlertDialog.Builder(this);
		rateDialog.setIcon(R.drawable.app_icon);
		rateDialog.setTitle(getResources().getString(R.string.rate_app));
		rateDialog.setMessage(getResources().getString(R.string.ask_to_rate));
		// "Now" opens the store page; "Later" only dismisses.
		rateDialog.setPositiveButton("Now", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				rateApp();
			}
		});
		rateDialog.setNegativeButton("Later", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		rateDialog.show();

	}
	private void rateApp(){
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://details?id="+getPackageName()));
		try {
			startActivity(marketIntent);
		}catch(ActivityNotFoundException anf) {
			Toast.makeText(AppInfoActivity.this, "Google Play Not Available on this Device", Toast.LENGTH_SHORT).show();
		}
	}
	private void openShare()
	{
		// The body is built as intro line, newline, download link with this package name, then the
		// visit line; the subject is set separately.
		String share_subject = "Hi,\n I found this great app. Its a collection of Shri Sai Baba Aarti and Chalisa";

		share_subject = share_subject + "\n";
		String googlePlayurl = "To download this app, go to: https://market.android.com/details?id="+getPackageName();
		share_subject = share_subject +googlePlayurl;

		String share_text = ",\n Please visit: http://www.apps.example to see more about Example Apps";
		share_subject = share_subject +share_text;

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/*");

		i.putExtra(Intent.EXTRA_SUBJECT, "Example Apps - Best in IT Services");
		i.putExtra(Intent.EXTRA_TEXT, share_subject);
		startActivity(Intent.createChooser(i, "Share via..."));
	}
	private void unbindDrawables(View view) {
		// Clearing the callback drops the drawable's reference back to the view.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// AdapterView is skipped because it throws on removeAllViews; children are unbound first,
		// then removed.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy on the scroll parent; the id lookup result is used without a
		// null check.
		unbindDrawables(findViewById(R.id.scrollParent)); 
		// Only a hint to the VM to collect the released views.
		System.gc();
	}

}
