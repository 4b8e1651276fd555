/*
 * Adapts ItemGr rows to the list_gr layout, showing the title, quantity and size text, and
 * supports filtering by text. The list passed in is the same list the base ArrayAdapter displays,
 * and a copy taken at construction keeps every item. filter rebuilds the displayed list from that
 * copy and notifies the view, so position lookups always refer to the filtered list.
 */
package com.norrolin.k1supervisorapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class ItmAdapter extends ArrayAdapter<ItemGr> {
    private final Context context;
    /**
     * The same list object given to super, so changes made by filter change what the base adapter
     * displays.
     */
    private final ArrayList<ItemGr> itemsArrayList;
    String intimes, grid;
    /**
     * A full copy taken in the constructor; filter draws from it, so items dropped from the
     * displayed list can come back.
     */
    ArrayList<ItemGr> arraylist = new ArrayList<ItemGr>();


    public ItmAdapter(Context context, ArrayList<ItemGr> itemsArrayList) {

        super(context, R.layout.list_gr, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;
        arraylist.addAll(itemsArrayList);
    }

    public String getItemIdSts(int pos){
        return itemsArrayList.get(pos).getItmids().toString();
    }

    public String getItemIdNms(int pos){
        return itemsArrayList.get(pos).getTitle().toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.list_gr, parent, false);



        // 3. Get title, quantity & size views from the rowView
        TextView title = (TextView) rowView.findViewById(R.id.title);
        TextView paid = (TextView) rowView.findViewById(R.id.paid);
        TextView szz = (TextView) rowView.findViewById(R.id.szz);


        // 4. Set the text for textView
        title.setText(itemsArrayList.get(position).getTitle());
        paid.setText(itemsArrayList.get(position).getPaid());
        szz.setText(itemsArrayList.get(position).getGrdid());

        // 5. Return rowView
        return rowView;
    }

    public void filter(String charText) {
        // Matches titles by case-insensitive substring: "OI" becomes "oi" and keeps "Oil", while
        // an empty query restores every item.
        charText = charText.toLowerCase(Locale.getDefault());
        itemsArrayList.clear();
        if(charText.length()==0){
            itemsArrayList.addAll(arraylist);
        }else{
            for(ItemGr wp : arraylist) {
                if(wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)){
                    itemsArrayList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

}
