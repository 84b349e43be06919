/*
 * Binds a list of BarcodeList entries to a ListView, one inflated list_item row per entry showing
 * its barcode, inward date and serial number. The adapter keeps the caller's list by reference, so
 * rows added to or cleared from that list show up once the adapter is set again or redrawn.
 */
package com.branemex.dhlstockinward;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BarcodeAdapter extends BaseAdapter {
    private Context mContext;
    ArrayList<BarcodeList> arrayList;
    public BarcodeAdapter(Context mContext, ArrayList<BarcodeList> arrayList)
    {
        this.mContext=mContext;
        this.arrayList=arrayList;
    }
    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so ids shift whenever the list is cleared and
        // refilled.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each visible row
        // is built from scratch.
        View rootview = View.inflate(mContext,R.layout.list_item,null);
        TextView tv_barcodeno
                = rootview.findViewById(R.id.tv_barcodeno);

        TextView tv_inwarddate
                = rootview.findViewById(R.id.tv_inwarddate);

        TextView tv_sno
              = rootview.findViewById(R.id.tv_sno);


        tv_barcodeno.setText(arrayList.get(position).getBarcodeno());
        tv_inwarddate.setText(arrayList.get(position).getInwarddate());
        tv_sno.setText(arrayList.get(position).getSno());



        return rootview;
    }

}
