/*
 * Shows the chalisa one phrase per page in a swipeable pager. Each string of the sai_chalisa array
 * is wrapped in a ChalisaPhraseDAO, and a private pager adapter inflates a page for each phrase on
 * demand. The help button is made visible. On destroy the view tree is unwound as in the other
 * screens.
 */
package com.midatix.saibaba.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatix.saibaba.BaseActivity;
import com.midatix.saibaba.R;
import com.midatix.saibaba.dao.ChalisaPhraseDAO;

import java.util.ArrayList;

public class SaiChalisaActivity extends BaseActivity
{
	ViewPager chalisaPager;
	LinearLayout linFooterChalisa;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		super.createDefaultView(savedInstanceState);
		txtHeader.setTypeface(app.getTypeface());
		txtHeader.setText(getResources().getString(R.string.sai_chalisa));
		setUpView();
	}

	private void setUpView() 
	{
		loadFormFromResource(R.layout.sai_chalisa);
		linFooterChalisa = (LinearLayout) findViewById(R.id.footerTabChalisa);
		linFooterChalisa.setBackgroundResource(R.drawable.list_bg);
		chalisaPager = (ViewPager) findViewById(R.id.chalisaViewPager);
		ArrayList<ChalisaPhraseDAO> arrChalisaPhrase = getParsedChalisaPhrase();
		// The list is never null here, but an empty string array leaves the pager without an
		// adapter, so no pages show.
		if(arrChalisaPhrase != null && arrChalisaPhrase.size() > 0)
		{
			ChalisaPagerAdapter chalisaPagerAdapter = 
											new ChalisaPagerAdapter(arrChalisaPhrase);
			chalisaPager.setAdapter(chalisaPagerAdapter);
		}
		btnHelp.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds one DAO per array entry in resource order; for a three-string array it returns three
	 * items.
	 */
	private ArrayList<ChalisaPhraseDAO> getParsedChalisaPhrase()
	{
		ArrayList<ChalisaPhraseDAO> arrChalisaPhrase = new ArrayList<ChalisaPhraseDAO>();
		String[] arrChalisa = getResources().getStringArray(R.array.sai_chalisa);
		ChalisaPhraseDAO chalisaPhraseDAO;
		for(int i = 0; i < arrChalisa.length; i++)
		{
			chalisaPhraseDAO = new ChalisaPhraseDAO();
			chalisaPhraseDAO.setChalisaPhrase(arrChalisa[i]);
			arrChalisaPhrase.add(chalisaPhraseDAO);
		}
		return arrChalisaPhrase;
	}
	
	/**
	 * Expects a non-null root. AdapterView containers are not emptied because they do not support
	 * removeAllViews.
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
	
	/**
	 * Each page object is the inflated view itself. That is why isViewFromObject compares by
	 * identity and destroyItem removes the object straight from the container.
	 */
	private class ChalisaPagerAdapter extends PagerAdapter
	{
		LayoutInflater inflater;
		ArrayList<ChalisaPhraseDAO> chalisaPhraseList;
		
		public ChalisaPagerAdapter(ArrayList<ChalisaPhraseDAO> chalisaPhraseList) 
		{
			this.chalisaPhraseList = chalisaPhraseList;
			inflater = getLayoutInflater();
		}
		
		@Override
		public int getCount() 
		{
			return chalisaPhraseList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) 
		{
			return view == obj;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			// Inflated with attachToRoot false and then added to the container explicitly, because
			// instantiateItem must attach its own page.
			View itemView = inflater.inflate(R.layout.chalisa_pager_adapter, 
												container, false);
			TextView txtChalisaPhrase = (TextView) itemView.findViewById(R.id.txtChalisaPhrase);
			txtChalisaPhrase.setTypeface(app.getTypeface());
			txtChalisaPhrase.setText(chalisaPhraseList.get(position).getChalisaPhrase());
			container.addView(itemView, 0);
			return itemView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
		
	}
}
