/*
 * Binds marker type names to selectable rows, each showing an icon and a checked name. status and
 * type are parallel arrays indexed like data, so status must be at least as long as data. getView
 * inflates marker_select_row or reuses convertView through its ViewHolder tag, sets the checked
 * and selected state from status, and picks an icon by position. Positions 0 to 4 each have their
 * own drawable. Any higher position sets no image, so the row shows whatever the layout or a
 * reused row last held.
 */
package com.callanix.hunterelite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MarkerAdapter extends ArrayAdapter<String> {

  String[] data = null;
  boolean[] status = null;
  int[] type = null;
  Context context;
  int layoutResourceId;
  View row;
  ViewHolder holder;
  LayoutInflater inflater;
  LinearLayout layout;
 
  public MarkerAdapter(Context context, int layoutResourceId, String[] data, int[] type, boolean[] status) {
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
      row = inflater.inflate(R.layout.marker_select_row, null);
      layout = (LinearLayout)row.findViewById(R.id.layout);
 
      holder.marker = (ImageView)row.findViewById(R.id.markerPic);
      holder.name = (CheckedTextView)row.findViewById(R.id.markerName);
      
      row.setTag(holder);
    }
    else {
      holder = (ViewHolder)row.getTag();
    }
    
    // A reused row keeps its old checked state, so both branches must set it.
    if(status[position]) {     	
    	row.setSelected(true);
    	holder.name.setChecked(true);
   }
   else {
	   	row.setSelected(false);
	   	holder.name.setChecked(false);	
	   }

    //If else for marker images
	
    if(position == 0) {
  	  // The icon depends only on the row's position, not on its name, so reordering data without
  	  // changing these branches pairs names with the wrong icons.
  	  holder.marker.setImageResource(R.drawable.new_marker2);
    }
    else if(position == 1) {
    	holder.marker.setImageResource(R.drawable.marker_deer);
    }
    else if(position == 2) {
    	holder.marker.setImageResource(R.drawable.marker_shot);
    }
    else if(position == 3) {
    	holder.marker.setImageResource(R.drawable.marker_camp);
    }
    else if(position == 4) {
    	holder.marker.setImageResource(R.drawable.marker_blood);
    }    
    
    layout.setBackgroundColor(4);		//Transparent background
    // object item based on the position
    holder.name.setText(getItem(position));
    row.setSelected(status[position]);
    
    return row;
  }
 
  /**
   * Caches the icon and name views as the row's tag, so a reused row skips findViewById.
   */
  static class ViewHolder
  {
      ImageView marker;
      CheckedTextView name;
  }
}
