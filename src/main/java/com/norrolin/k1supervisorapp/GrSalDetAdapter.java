/*
 * Shows GrSal payments as rows of name, amount and month, and narrows the visible rows by a name
 * search. The list passed to the constructor is both the list the base adapter displays and the
 * list that filter rewrites, while arraylist holds a full copy taken at construction that every
 * search starts from.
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

public class GrSalDetAdapter extends ArrayAdapter<GrSal> {

    private final Context context;
    private final ArrayList<GrSal> itemsArrayList;

    /**
     * Copy of the items present at construction; items added to the caller's list later are not in
     * it, so filter can only bring back these.
     */
    ArrayList<GrSal> arraylist  = new ArrayList<GrSal>();
    public GrSalDetAdapter(Context context,  ArrayList<GrSal> itemsArrayList) {
        super(context, R.layout.listsaldetgrd, itemsArrayList);
        this.context = context;
        this.itemsArrayList = itemsArrayList;
        this.arraylist.addAll(itemsArrayList);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listsaldetgrd, parent, false);

        TextView guardName = (TextView) rowView.findViewById(R.id.guardName);
        TextView amtPaid = (TextView) rowView.findViewById(R.id.amtPaid);
        TextView mnth = (TextView) rowView.findViewById(R.id.mnth);

        guardName.setText("Name: "+itemsArrayList.get(position).getName());
        amtPaid.setText("Amount Paid: "+itemsArrayList.get(position).getPaidamt());
        mnth.setText("Month: "+itemsArrayList.get(position).getPaiddate());

        return rowView;
    }
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // This is the caller's own list, the same one the base adapter displays, so the caller
        // sees the filtered contents as well.
        itemsArrayList.clear();
        // An empty query restores every item from the copy.
        if (charText.length() == 0) {
            itemsArrayList.addAll(arraylist);
        }else {
            for (GrSal wp : arraylist) {
                // Case-insensitive substring match on the name under the default locale: the query
                // "an" keeps names such as "Dan" and "ANNA".
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    itemsArrayList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
