/*
 * Adapter for Item rows that shows each title and in-time and filters by title. The list handed to
 * the constructor is the one the adapter displays, while a copy taken at construction keeps every
 * item, so filter can rebuild the visible list from it.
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

public class StrAdapter extends ArrayAdapter<Item> {
    private final Context context;
    private final ArrayList<Item> itemsArrayList;
    /**
     * Full copy that every filter reads from; later edits to the shown list do not reach it.
     */
    ArrayList<Item> arraylist = new ArrayList<Item>();

    public StrAdapter(Context context, ArrayList<Item> itemsArrayList) {

        super(context, R.layout.list_gr, itemsArrayList);

        this.context = context;
        // The same list passed to super, so filter's edits change what the adapter shows.
        this.itemsArrayList = itemsArrayList;
        arraylist.addAll(itemsArrayList);
    }

    public String getTitle(int pos){
        return itemsArrayList.get(pos).getTitle();
    }

    public String getId(int pos){
        return itemsArrayList.get(pos).getSupvnm();
    }

    public String getTme(int pos){
        return itemsArrayList.get(pos).getIntime();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_gr, parent, false);

        TextView title = (TextView) rowView.findViewById(R.id.title);
        TextView paid = (TextView) rowView.findViewById(R.id.paid);

        title.setText(itemsArrayList.get(position).getTitle());
        paid.setText(itemsArrayList.get(position).getIntime());

        return rowView;
    }

    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Case-insensitive substring match on the title: "gate" keeps "North Gate"; an empty
        // string restores all items.
        itemsArrayList.clear();
        if(charText.length()==0){
            itemsArrayList.addAll(arraylist);
        }else{
            for(Item wp : arraylist) {
                if(wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)){
                    itemsArrayList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

}
