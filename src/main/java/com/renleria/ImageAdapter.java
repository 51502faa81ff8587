package com.renleria;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Adapter for the picture chooser's grid: one thumbnail image per item, and the position is the
 * picture's index.
 */
public class ImageAdapter extends BaseAdapter {
	/**
	 * The adapter holds the given array itself. Each item is the resource id at its position.
	 */
	private Context con;
	private Integer[] thumbIds;

	public ImageAdapter(Context context, Integer[] ids) {
		con = context;
		thumbIds = ids;
	}

	public int getCount() {
		return thumbIds.length;
	}

	public Object getItem(int position) {
		return thumbIds[position];
	}

	public long getItemId(int position) {
		// The position serves as the id, since items are plain indices into thumbIds.
		return position;
	}

	// A recycled view is reused when the grid hands one back.
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(con);
		} else
			imageView = (ImageView) convertView;
		// The image is set on every call, because a recycled view still shows the picture it last
		// held.
		imageView.setImageResource(thumbIds[position]);
		return imageView;
	}
}
