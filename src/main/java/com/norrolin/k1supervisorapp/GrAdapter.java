/*
 * Turns each ItemGr in the supplied list into a row inflated from list_gr, showing its title and
 * marking the row "Paid" when its paid value is the string "1".
 */
package com.norrolin.k1supervisorapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class GrAdapter extends ArrayAdapter<ItemGr>
{
    private final Context context;
    private final ArrayList<ItemGr> itemsArrayList;
    String intimes;
    String grid;

    public GrAdapter(Context context, ArrayList<ItemGr> itemsArrayList) {
        super(context, R.layout.list_gr, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is never reused, so the paid view
        // always starts from the layout's own text.
        View rowView = inflater.inflate(R.layout.list_gr, parent, false);

        TextView title = (TextView) rowView.findViewById(R.id.title);
        TextView paid = (TextView) rowView.findViewById(R.id.paid);
        title.setText(itemsArrayList.get(position).getTitle());
        // getPaid() must not be null here; any value other than "1" leaves the paid view with its
        // layout text.
        if(itemsArrayList.get(position).getPaid().equals("1"))
        {
            paid.setText("Paid");
        }

        return rowView;
    }
}
