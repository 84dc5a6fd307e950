/*
 * Supplies ListView rows showing pid, problem and cost from entries objects, like ListAdapter, but
 * each instance owns its own list, so two screens do not share rows. add writes to both the
 * ArrayAdapter storage and this list. getCount, getItem and getView read only this list. setFilter
 * replaces the list with a copy of a given one, and clear empties it.
 */
package com.evneno.project.helpme;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

public class ListAdapter1 extends ArrayAdapter {
    /**
     * Per-instance storage that drives getCount, getItem and getView. It is public, so outside
     * code can change what is drawn.
     */
    public ArrayList<entries> list= new ArrayList<>();

    public ListAdapter1(@NonNull Context context, int resource) {
        super(context, resource);
    }
    public void add(entries object) { //this function allows to add the object items to the object "list" array list
        // ArrayAdapter.add notifies observers by default, which makes the ListView redraw and read
        // the updated list.
        super.add(object);
        list.add(object);
    }

    @Override
    public void clear()
    {
        // Empties only this list. Items kept by the ArrayAdapter through super.add stay there but
        // are never read.
        list.clear();
        notifyDataSetChanged();
    }
    public void addAll(entries obj)
    {
        list.addAll((Collection) obj);
        notifyDataSetChanged();
    }
    public int getCount() {//returns total number of items in array list
        return this.list.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated once and their TextViews cached in a DataHolder tag. Recycled rows
        // fetch that tag instead of searching the layout again.
        View row=convertView;
        DataHolder dataHolder;
        if(row==null){
            LayoutInflater layoutInflater=(LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row=layoutInflater.inflate(R.layout.list_row_layout,parent,false);//inflate the row layout without attaching it to the parent
            dataHolder=new DataHolder();
            dataHolder.tx_pid=(TextView)row.findViewById(R.id.TV_pid);//pid
            dataHolder.tx_problem=(TextView)row.findViewById(R.id.TV_problemid);//problem
            dataHolder.tx_cost=(TextView)row.findViewById(R.id.TV_costid);//cost
            row.setTag(dataHolder);
        }
        else
        {
            dataHolder=(DataHolder)row.getTag();
        }
        entries e;
        // Indexes this adapter's own list, so position must be below getCount.
        e=(entries) this.getItem(position);
        dataHolder.tx_pid.setText(e.getPid());
        dataHolder.tx_problem.setText(e.getProblem());
        dataHolder.tx_cost.setText(e.getCost());
        return row;
    }
    static class DataHolder{
        TextView tx_pid,tx_problem,tx_cost;
    }
    public void setFilter(ArrayList<entries> newList)
    {
        // Assigns a fresh copy, so later add or clear calls never change the caller's newList.
        list=new ArrayList<>();
        list.addAll(newList);
        notifyDataSetChanged();
    }
}
