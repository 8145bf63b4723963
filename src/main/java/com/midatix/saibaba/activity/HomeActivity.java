/*
 * Sets up the home screen. After the base activity builds its default view, it loads the home
 * layout and asks at run time for whichever of two permissions are not yet granted. It then binds
 * its twenty-three text views and sets the application typeface on them and on the inherited
 * header. On destroy it walks the view tree from relParent, detaching background drawables and
 * emptying containers.
 */
package com.midatix.saibaba.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.midatix.saibaba.BaseActivity;
import com.midatix.saibaba.R;

import java.util.ArrayList;
import java.util.Arrays;

public class HomeActivity extends BaseActivity
{
	TextView txtHomeHeader;
	TextView txtNo1;
	TextView txtNo2;
	TextView txtNo3;
	TextView txtNo4;
	TextView txtNo5;
	TextView txtNo6;
	TextView txtNo7;
	TextView txtNo8;
	TextView txtNo9;
	TextView txtNo10;
	TextView txtNo11;
	TextView txtAssr1;
	TextView txtAssr2;
	TextView txtAssr3;
	TextView txtAssr4;
	TextView txtAssr5;
	TextView txtAssr6;
	TextView txtAssr7;
	TextView txtAssr8;
	TextView txtAssr9;
	TextView txtAssr10;
	TextView txtAssr11;
	
	/**
	 * Request code sent with the permission request so the result callback can match it.
	 */
	public int req_code = 94;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Runs before setUpView, which uses the inherited txtHeader and app.
		super.createDefaultView(savedInstanceState);
		setUpView();
	}

	/**
	 * Asks for every permission in the list in one request. An empty list requests nothing, so no
	 * prompt appears when all the permissions are already granted.
	 */
	public void requestAllPermission(ArrayList<String> permissionsList ) {
		String[] permission = new String[permissionsList.size()];
		permissionsList.toArray( permission );
		if(permission.length > 0){
			ActivityCompat.requestPermissions( this, permission, req_code );
		}
	}

	/**
	 * Keeps only the permissions not yet granted. For example, with phone state granted and
	 * storage not, a one-element array holding the storage permission is requested.
	 */
	public void neededPermission(){
		ArrayList<String> permission = new ArrayList<String>();
		final String[] neededPermission = {Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
		ArrayList<String> permissionList = new ArrayList(Arrays.asList(neededPermission));
		for(String check: permissionList )
			if(ContextCompat.checkSelfPermission(this, check) != PackageManager.PERMISSION_GRANTED )
				permission.add( check );
		requestAllPermission( permission );

	}

	
	private void setUpView() 
	{
		// The layout must be loaded before the lookups below, which resolve against it.
		loadFormFromResource(R.layout.home);
		// The request does not block, so binding continues while any prompt shows.
		neededPermission();
		txtHomeHeader=(TextView) findViewById(R.id.txtHomeHeader);
		txtNo1=(TextView) findViewById(R.id.txtNo1);
		txtNo2=(TextView) findViewById(R.id.txtNo2);
		txtNo3=(TextView) findViewById(R.id.txtNo3);
		txtNo4=(TextView) findViewById(R.id.txtNo4);
		txtNo5=(TextView) findViewById(R.id.txtNo5);
		txtNo6=(TextView) findViewById(R.id.txtNo6);
		txtNo7=(TextView) findViewById(R.id.txtNo7);
		txtNo8=(TextView) findViewById(R.id.txtNo8);
		txtNo9=(TextView) findViewById(R.id.txtNo9);
		txtNo10=(TextView) findViewById(R.id.txtNo10);
		txtNo11=(TextView) findViewById(R.id.txtNo11);
    	txtAssr1=(TextView) findViewById(R.id.txtAssr1);
    	txtAssr2=(TextView) findViewById(R.id.txtAssr2);
    	txtAssr3=(TextView) findViewById(R.id.txtAssr3);
    	txtAssr4=(TextView) findViewById(R.id.txtAssr4);
    	txtAssr5=(TextView) findViewById(R.id.txtAssr5);
    	txtAssr6=(TextView) findViewById(R.id.txtAssr6);
    	txtAssr7=(TextView) findViewById(R.id.txtAssr7);
    	txtAssr8=(TextView) findViewById(R.id.txtAssr8);
    	txtAssr9=(TextView) findViewById(R.id.txtAssr9);
    	txtAssr10=(TextView) findViewById(R.id.txtAssr10);
    	txtAssr11=(TextView) findViewById(R.id.txtAssr11);
    	txtHeader.setTypeface(app.getTypeface());
    	txtHomeHeader.setTypeface(app.getTypeface());
    	txtNo1.setTypeface(app.getTypeface());
    	txtNo2.setTypeface(app.getTypeface());
    	txtNo3.setTypeface(app.getTypeface());
    	txtNo4.setTypeface(app.getTypeface());
    	txtNo5.setTypeface(app.getTypeface());
    	txtNo6.setTypeface(app.getTypeface());
    	txtNo7.setTypeface(app.getTypeface());
    	txtNo8.setTypeface(app.getTypeface());
    	txtNo9.setTypeface(app.getTypeface());
    	txtNo10.setTypeface(app.getTypeface());
    	txtNo11.setTypeface(app.getTypeface());
    	txtAssr1.setTypeface(app.getTypeface());
    	txtAssr2.setTypeface(app.getTypeface());
    	txtAssr3.setTypeface(app.getTypeface());
    	txtAssr4.setTypeface(app.getTypeface());
    	txtAssr5.setTypeface(app.getTypeface());
    	txtAssr6.setTypeface(app.getTypeface());
    	txtAssr7.setTypeface(app.getTypeface());
    	txtAssr8.setTypeface(app.getTypeface());
    	txtAssr9.setTypeface(app.getTypeface());
    	txtAssr10.setTypeface(app.getTypeface());
    	txtAssr11.setTypeface(app.getTypeface());
	}

	/**
	 * Clears each view's background callback, then recurses into its children and empties each
	 * container once all its children have been visited. An AdapterView is not emptied because it
	 * rejects removeAllViews, though its own background is still cleared. Expects a non-null view.
	 */
	private void unbindDrawables(View view) 
	{
		if (view.getBackground() != null) 
		{
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) 
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
			{
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Teardown starts at relParent, so that id must exist in the loaded layout.
		unbindDrawables(findViewById(R.id.relParent));
		System.gc();
	}

}
