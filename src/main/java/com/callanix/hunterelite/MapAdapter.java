/*
 * Binds an array of names to list rows, with status and type as parallel arrays read at the same
 * position, so both must be at least as long as data. getView inflates map_item_row or reuses
 * convertView through its ViewHolder tag, then sets the row's checked and selected state from
 * status. The button in each row calls wd_mapView.goToMapItemLocation with that row's type and
 * position.
 */
package com.callanix.hunterelite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

//Adapter for the map item rows, each with a go-to-map button
public class MapAdapter extends ArrayAdapter<String> {

  String[] data = null;
  boolean[] status = null;
  int[] type = null;
  Context context;
  int layoutResourceId;
  View row;
  /**
   * The row, holder and layout fields are overwritten on each getView call and are not kept per
   * row.
   */
  ViewHolder holder;
  LayoutInflater inflater;
  LinearLayout layout;
  
  public MapAdapter(Context context, int layoutResourceId, String[] data, int[] type, boolean[] status) {
    super(context, layoutResourceId, data);
    this.layoutResourceId = layoutResourceId;
    this.context = context;
    this.data = data;
 
    this.status = status;
    this.type = type;
    inflater = LayoutInflater.from(context);
   
  }
  
  @Override
  public String getItem(int position) {
	  return data[position];
  }
  
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    row = convertView;
    holder = new ViewHolder();
    if(row == null) {  
      row = inflater.inflate(R.layout.map_item_row, null);
      layout = (LinearLayout)row.findViewById(R.id.layout);

      holder.map = (Button)row.findViewById(R.id.goToMapButton);
      holder.name = (CheckedTextView)row.findViewById(R.id.itemName);
      
      row.setTag(holder);
    }
    else {
      holder = (ViewHolder)row.getTag();
    }
    
    // Both branches are needed because a reused row keeps the checked state from the position it
    // last showed.
    if(status[position]) {     	
    	row.setSelected(true);
    	holder.name.setChecked(true);
   }
   else {
	   	row.setSelected(false);
	   	holder.name.setChecked(false);	
	   }

    // A new listener is set on every bind so that a reused row's button uses its current position
    // and not an old one.
    holder.map.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			wd_mapView.goToMapItemLocation(type[position], position);
		}
    });

    layout.setBackgroundColor(4);		//Transparent background
    // object item based on the position
    holder.name.setText(getItem(position));
    row.setSelected(status[position]);
    
    return row;
  }
 
  /**
   * Holds a row's child views as its tag, so a reused row skips findViewById.
   */
  static class ViewHolder
  {
      Button map;
      CheckedTextView name;
  }
}
