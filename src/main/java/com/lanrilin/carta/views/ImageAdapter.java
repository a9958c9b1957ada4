/*
 * Feeds a grid one square, centre-cropped image view per drawable in mThumbIds, reusing any view
 * the grid hands back.
 */
package com.lanrilin.carta.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanrilin.carta.R;

/**
 * The icons of the chat dialog's grid. An icon's position is what the other player receives.
 */
public class ImageAdapter extends BaseAdapter {

	/**
	 * Reordering or removing entries changes which icon a given position stands for.
	 */
	public static int[] mThumbIds = { R.drawable.chat_smile, R.drawable.chat_laugh, R.drawable.chat_sad,
			R.drawable.chat_angry, R.drawable.chat_wow, R.drawable.chat_love };

	private Context context;

	public ImageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return mThumbIds.length;
	}

	@Override
	public Object getItem(int position) {
		return mThumbIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			// 48 dp in pixels: at density 2.0 this is 96, and the cast drops any fraction.
			int size = (int) (48 * context.getResources().getDisplayMetrics().density);
			image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Set on every call, because a reused view still shows the icon of its former position.
		image.setImageResource(mThumbIds[position]);
		return image;
	}
}
