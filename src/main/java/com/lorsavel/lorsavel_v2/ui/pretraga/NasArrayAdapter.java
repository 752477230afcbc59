/*
 * Shows ingredients as checkboxes, narrows them by name prefix and remembers which ones are
 * ticked. The constructor keeps the caller's list as the working list, which getItem and getCount
 * read, and keeps a copy in rezerva. SasFilter matches against rezerva, and publishResults
 * rewrites the working list in place, so the caller's list changes too. Ticked items live in a
 * separate list that filtering never touches, and getView restores each checkbox from it.
 */
package com.lorsavel.lorsavel_v2.ui.pretraga;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import com.lorsavel.lorsavel_v2.R;
import com.lorsavel.lorsavel_v2.Sastojak;

import java.util.ArrayList;

public class NasArrayAdapter extends ArrayAdapter<Sastojak> implements Filterable {
    private ArrayList<Sastojak> listasastojaka;
    /**
     * A copy of the full list, made at construction; every query filters from it.
     */
    private ArrayList<Sastojak> rezerva;
    /**
     * Ticked ingredients in tick order. The list survives filtering, and getIzabrani_sastojci
     * hands it out live.
     */
    private ArrayList<Sastojak> izabrani_sastojci = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    private Filter mFilter;

    private class SasFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            Log.i("constraint:", "#########" + constraint);
            // performFiltering runs on a worker thread, so it reads only rezerva and leaves the
            // working list to publishResults.
            if (constraint == null || constraint.length() == 0) {
                Log.i("uso u if", "###### constaint == null / 0");
                results.values = rezerva;
                results.count = rezerva.size();
            } else {
                ArrayList<Sastojak> arrayList = new ArrayList<Sastojak>();
                for (Sastojak sastojak : rezerva) {
                    // Case-insensitive prefix match on the full list, so a shorter query widens
                    // it again. For example, "mle" matches "Mleko" but not "Kiselo mleko".
                    if (sastojak.getNaziv().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        arrayList.add(sastojak);
                    }
                }
                results.values = arrayList;
                results.count = arrayList.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches, the working list keeps its previous rows and observers are only
            // told the data is invalid. This also happens for an empty query when rezerva itself
            // is empty.
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                listasastojaka.clear();
                listasastojaka.addAll((ArrayList<Sastojak>) results.values);
                Log.i("publish u filter", "###############" + listasastojaka.toString());
                notifyDataSetChanged();
            }
        }
    }

    public NasArrayAdapter(Context context, ArrayList<Sastojak> listasastojaka) {
        // Resource 0 is never inflated because getView inflates list_item itself. Items given to
        // add() go to ArrayAdapter's own store, which the overridden getItem and getCount do not
        // read.
        super(context, 0);
        this.listasastojaka = listasastojaka;
        this.context = context;
        rezerva = new ArrayList<>(listasastojaka);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Sastojak sastojak = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        CheckBox cbBox = convertView.findViewById(R.id.checkBox_li);
        cbBox.setText(sastojak.getNaziv());
        // Detaching the listener first keeps setChecked on a recycled row from firing the previous
        // item's listener and adding or removing the wrong ingredient. Membership is then checked
        // with Sastojak.equals.
        cbBox.setOnCheckedChangeListener(null);
        cbBox.setChecked(izabrani_sastojci.contains(sastojak));
        cbBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The callback fires only on a real change of state, so one tick adds one entry.
                if (isChecked) {
                    Log.i("logolol", "kao klikno na check" + sastojak.getNaziv());
                    izabrani_sastojci.add(sastojak);
                } else {
                    Log.i("logolol", "jok klikno na check" + sastojak.getNaziv());
                    izabrani_sastojci.remove(sastojak);
                }
            }

        });

        return convertView;
    }

    public ArrayList<Sastojak> getIzabrani_sastojci() {
        return izabrani_sastojci;
    }

    @Override
    public Sastojak getItem(int position) {
        return listasastojaka.get(position);
    }

    @Override
    public int getCount() {
        return listasastojaka.size();
    }

    @Override
    public Filter getFilter() {
        // Built on the first request and reused after that.
        if (mFilter == null) {
            mFilter = new SasFilter();
        }
        return mFilter;
    }

    /**
     * Gives the adapter a new working list object.
     */
    public void update(ArrayList<Sastojak> listasastojaka) {
        // Copying breaks the link to the caller's list. rezerva is untouched, so the next filter
        // still starts from the list given at construction.
        this.listasastojaka = new ArrayList<Sastojak>();
        this.listasastojaka.addAll(listasastojaka);
        notifyDataSetChanged();
    }
    /**
     * Refills the working list in place from rezerva, undoing any filter without a new list
     * object.
     */
    public void reucitaj(){
        this.listasastojaka.clear();
        this.listasastojaka.addAll(rezerva);
        notifyDataSetChanged();
    }

    @Override
    public String toString() {
        return "NasArrayAdapter{" +
                '}';
    }
}
