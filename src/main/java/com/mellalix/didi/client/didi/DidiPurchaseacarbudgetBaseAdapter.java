/*
 * Shows each budget label as one row, recycling rows through a ViewHolders tag so a reused view
 * skips findViewById. The position serves as both the item id and the index into the label array.
 */
package com.mellalix.didi.client.didi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellalix.didi.client.R;

public class DidiPurchaseacarbudgetBaseAdapter extends BaseAdapter {
    private String[] Purchaseacarbudgetname;
    private Context mContext;
    private LayoutInflater inflater;
    public DidiPurchaseacarbudgetBaseAdapter(String[] purchaseacarbudgetname, Context mContext) {
        Purchaseacarbudgetname = purchaseacarbudgetname;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return Purchaseacarbudgetname.length;
    }

    @Override
    public Object getItem(int position) {
        return Purchaseacarbudgetname[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolders holders;
        // A new row is inflated only when there is no view to recycle. A recycled row gets its
        // holder back from the tag, and only its text is reset.
        if (convertView == null) {
            holders = new ViewHolders();
            convertView = inflater.inflate(R.layout.purchas_item, null);
            holders.name = (TextView) convertView.findViewById(R.id.namea);
            convertView.setTag(holders);
        }else {
            holders = (ViewHolders) convertView.getTag();
        }
        holders.name.setText(Purchaseacarbudgetname[position]);
        return convertView;
    }
    class ViewHolders {
        TextView name;
    }
}
