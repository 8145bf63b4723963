/*
 * Shows the aartis as a grid of named image tiles and opens the audio player for the tapped one.
 * The names and the list values come from two string arrays read once in onCreate. The clicked
 * position indexes both arrays, so they must stay aligned entry for entry. On destroy it clears
 * drawables in the view tree.
 */
package com.midatix.saibaba.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.midatix.saibaba.BaseActivity;
import com.midatix.saibaba.R;
import com.midatix.saibaba.adapter.GridAdapter;
import com.midatix.saibaba.util.AnimationUtility;

public class SaiAartiActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	GridView aartiGridView;
	Typeface tf;
    String[] aartiNameArray;
    Drawable[] mDrawableArray;
    String[] aartiList;
    LinearLayout linFooterAarti;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		super.createDefaultView(savedInstanceState);
		tf = app.getTypeface();
		txtHeader.setTypeface(tf);
		txtHeader.setText(getResources().getString(R.string.sai_aarti));
		// Four fixed drawables are handed to the grid adapter together with the names.
		mDrawableArray = new Drawable[] {getResources().getDrawable(R.drawable.saiaarti1),
										 getResources().getDrawable(R.drawable.saiaarti2),
										 getResources().getDrawable(R.drawable.saiaarti3),
										 getResources().getDrawable(R.drawable.saiaarti4)};
		aartiNameArray = getResources().getStringArray(R.array.aarti_array);
		aartiList = getResources().getStringArray(R.array.aarti_list);
		setupView();
	}

	private void setupView() 
	{
		loadFormFromResource(R.layout.sai_aarti);
		linFooterAarti = (LinearLayout) findViewById(R.id.footerTabAarti);
		linFooterAarti.setBackgroundResource(R.drawable.list_bg);
		aartiGridView = (GridView) findViewById(R.id.aartiGridView);
		aartiGridView.setAdapter(new GridAdapter(this, aartiNameArray, mDrawableArray, tf));
		aartiGridView.setLayoutAnimation(AnimationUtility.slowCascadeListViewAnimation());
		aartiGridView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The position indexes aartiList and aartiNameArray directly, so the tapped item must fall
		// within both arrays. For position 2, the third entry of each is sent along with the
		// number 2.
		Intent i = new Intent(SaiAartiActivity.this, AudioPlayerActivity.class);
		i.putExtra("aarti_list", aartiList[position]);
		i.putExtra("aarti_name", aartiNameArray[position]);
		i.putExtra("file_position", position);
		startActivity(i);
	}

	/**
	 * Same teardown walk as the other screens: clear background callbacks, recurse into
	 * non-adapter containers, then remove their children.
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
		unbindDrawables(findViewById(R.id.relParent));
		System.gc();
	}
}
