/*
 * Binds a grid of aarti entries, one cell per string in the text array, each cell showing the
 * drawable at the same index and the name in the supplied typeface. Cells are inflated once, and
 * their image and text views are cached in a tag holder so that recycled views are only rebound.
 */
package com.midatix.saibaba.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatix.saibaba.R;

public class GridAdapter extends BaseAdapter {
	
	Context ctx;
	Typeface comic_tf;
	String[] aartiArray;
	Drawable[] imgDrawableArray;

	public GridAdapter(Context ctx, String[] txtAarti, Drawable[] imgAartiDrawable, Typeface tf) {
		this.ctx = ctx;
		this.aartiArray = txtAarti;
		this.imgDrawableArray = imgAartiDrawable;
		this.comic_tf = tf;
	}

	@Override
	public int getCount() {
		// The text array sets the count, so the drawable array must be at least as long or getView
		// overflows its index.
		return aartiArray.length;
	}

	@Override
	public Object getItem(int position) {
		return aartiArray[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no recycled cell exists, so inflate one, apply the typeface
		// once, and cache its children.
		if (convertView == null) {
			holder = new ViewHolder();
			
			LayoutInflater inflater = LayoutInflater.from(ctx);
			convertView = inflater.inflate(R.layout.aarti_grid_adapter, null);
			
			holder.imgAartiView = (ImageView) convertView.findViewById(R.id.imgSaiAarti);
			holder.txtAartiName = (TextView) convertView.findViewById(R.id.txtAartiName);
			holder.txtAartiName.setTypeface(comic_tf);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This binding runs for both new and recycled cells, so a reused cell always shows the
		// current position's data.
		holder.imgAartiView.setImageDrawable(imgDrawableArray[position]);
		holder.txtAartiName.setText(aartiArray[position]);
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView imgAartiView;
		TextView txtAartiName;
	}
	
}
