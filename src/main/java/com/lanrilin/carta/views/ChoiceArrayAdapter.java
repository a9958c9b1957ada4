package com.lanrilin.carta.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.lanrilin.carta.R;

import java.util.ArrayList;

public class ChoiceArrayAdapter extends ArrayAdapter<ArrayList<MImageView>> {
	Context context;
	ArrayList<ArrayList<MImageView>> content;
	
	public ChoiceArrayAdapter(Context context, int textViewResourceId, ArrayList<ArrayList<MImageView>> objects) {
		super(context, textViewResourceId, objects);

		content = objects;
		this.context = context;
	}
	
	
	/**
	 * A fresh row is inflated on every call and convertView is never reused. The same MImageView
	 * instances from content move from the earlier row to each new row built for that position.
	 * Padding is 5 raw pixels.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = 
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout row = (LinearLayout) inflater.inflate(R.layout.choice_list_item, parent, false);
		
		for (MImageView view : content.get(position)) {
			view.setPadding(5, 5, 5, 5);
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
			row.addView(view);
		}
		
		return row;
	}

}
