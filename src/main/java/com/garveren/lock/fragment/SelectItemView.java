/*
 * A LinearLayout row that inflates item_cash into itself, looks up its icon and two text views,
 * and fills them with the constructor's drawable id, name and description.
 */
package com.garveren.lock.fragment;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garveren.lock.activity.R;

// 滚动内容 - 项
class SelectItemView extends LinearLayout {

    ImageView icon;
    TextView nametext;
    TextView desctext;


    public SelectItemView(Context context, int source, String name, String desc) {
		super(context);
		inflate(context, R.layout.item_cash, this);
		// Must run before setElement, or the view fields are still null.
		getElement();
		setElement(source, name, desc);
		
	}
    
    private void setElement(int source, String name, String desc) {
    	icon.setBackgroundResource(source);
    	nametext.setText(name);
    	desctext.setText(desc);
	}

    void getElement() {
    	icon = (ImageView)findViewById(R.id.icon);
    	nametext = (TextView)findViewById(R.id.nametext);
    	desctext = (TextView)findViewById(R.id.desctext);  	
	}
}
