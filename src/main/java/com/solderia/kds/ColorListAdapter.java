/*
 * Renders an array of labels in a list and paints each row's text view with the colour at the same
 * index of a parallel array. Rows are recycled through a ViewHolder kept in the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.solderia.kds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ColorListAdapter extends ArrayAdapter<String> 
{
	Context context; 
    String data[] = null;
    String colorString[] = null;
    private Activity activity;
    
    public ColorListAdapter(Activity activity, int layoutResourceId, String[] data, String[] colorString) 
    {
        super(activity, layoutResourceId, data);
        
        this.data = data;
        this.colorString = colorString;
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }
    
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View row = convertView;
        ViewHolder holder = null;
       
        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.listview, null);            
            holder = new ViewHolder();
            holder.text = (TextView)row.findViewById(R.id.listviewtext1);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }
        
        String item = data[position];        
        String color = colorString[position];
        
        // The colour string must be one Color.parseColor accepts, such as "#FF0000" or "red";
        // anything else throws IllegalArgumentException. The row count comes from data, so
        // colorString needs at least as many entries as data.
        holder.text.setBackgroundColor(Color.parseColor(color));
        holder.text.setText(item);

        return row;
    }
    
    public static class ViewHolder
    {
        public TextView text;
    }
}
