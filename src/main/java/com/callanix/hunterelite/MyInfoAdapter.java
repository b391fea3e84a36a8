/*
 * Builds the rows of a friends list from three parallel lists of names, ids and relation types,
 * all read at the same position. Type 1 shows the green icon and a go-to-map button. Type 2 shows
 * the yellow icon and hides the button. Any other type shows the yellow icon and the accept
 * button. A button tap on type 3 calls wd_friends.acceptFriendRequest with the row's id. A tap on
 * type 1 calls wd_mapView.goToFriendLocation, then broadcasts ACTION_CHANGE_TAB with tab index 2
 * through the passed context. Other types do nothing when tapped.
 */
package com.callanix.hunterelite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MyInfoAdapter extends BaseAdapter {
    private Context mContext;
    Bitmap myGreenIcon, myYellowIcon;
    private ArrayList<Integer> typeList;
    private ArrayList<Integer> idList;  
    private ArrayList<String> friendNames;
    Context passedContext;
    Drawable accept, goToMap;

    public MyInfoAdapter(Context c, ArrayList<String> friendNamesIn, ArrayList<Integer> ids, ArrayList<Integer> type, Bitmap greenIcon, Bitmap yellowIcon, Context passedContextIn, Drawable acceptIn
    		, Drawable goToMapIn) 
    {
        mContext = c;
        friendNames = friendNamesIn;
        myGreenIcon = greenIcon;
        myYellowIcon = yellowIcon;
        typeList = type;
        idList = ids;
        passedContext = passedContextIn;
        accept = acceptIn;
        goToMap = goToMapIn;
    }
 
    /**
     * The count comes from friendNames alone, so idList and typeList need at least as many entries
     * or getView throws IndexOutOfBoundsException.
     */
    public int getCount() {
        return friendNames.size();
    }
 
    public Object getItem(int position) {
        return friendNames.get(position);
    }
 
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the lists are reordered.
        return position;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        View myView = convertView;
        String name = friendNames.get(position);
        String status;
        // Declared final so the click listener below can capture this row's type and id.
        final int myType = typeList.get(position);
        final int id = idList.get(position);
        // A reused view is not re-inflated, but its child views are looked up again on every call
        // because no holder is cached.
        if (myView == null) {
            myView = LayoutInflater.from(mContext).inflate(R.layout.wd_friend_row,null);
        }
        
        ImageView icon = (ImageView) myView.findViewById(R.id.icon);
        TextView friendUsername = (TextView) myView.findViewById(R.id.friendUsername);
        TextView friendStatus = (TextView) myView.findViewById(R.id.friendStatus);
        ImageButton actionButton = (ImageButton) myView.findViewById(R.id.actionButton);
        
        if(myType == 1) {
        	icon.setImageBitmap(myGreenIcon);
        	actionButton.setVisibility(View.VISIBLE);
        	actionButton.setImageDrawable(goToMap);
        	status = "Accepted";
        }
        else {    
        	// The accept drawable is set for type 2 as well, even though the button is hidden
        	// there.
        	actionButton.setImageDrawable(accept);
        	if(myType == 2) {            		
        		actionButton.setVisibility(View.GONE);
        		status = "Friend request sent";
        	}
        	else {
        		actionButton.setVisibility(View.VISIBLE);
        		status = "Wants to be your friend";
        	}
        	icon.setImageBitmap(myYellowIcon);
        }   
        
        friendUsername.setText(name);
        friendStatus.setText(status);
        
        // Replaces any listener left on a reused view, so a tap always acts on this row's type and
        // id.
        actionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (myType == 3)
					wd_friends.acceptFriendRequest(id);
				else {
					if (myType == 1) {
						// The friend's location is passed to the map before the broadcast asks to
						// switch to tab index 2.
						wd_mapView.goToFriendLocation(id);
						Intent intent = new Intent(ScrollableTabHost.ACTION_CHANGE_TAB);
				        intent.putExtra(ScrollableTabHost.CURRENT_TAB_INDEX, 2);
				        passedContext.sendBroadcast(intent);
					}						
				}		
			}
		});
 
        return myView;
    }
}
