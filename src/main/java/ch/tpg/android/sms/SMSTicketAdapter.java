/*
 * Grid adapter for SMS tickets that keeps only tickets whose isValid check passes and shows each
 * one with its optional image, localized title, short description and a price in the currency set
 * on the ticket.
 */
package ch.tpg.android.sms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.tpg.android.R;
import ch.tpg.android.templateactivities.UpdatableAdapter;

import java.util.ArrayList;
import java.util.List;

public class SMSTicketAdapter extends UpdatableAdapter<SMSTicket>{

    public SMSTicketAdapter(Context context) {
        super(context);
    }

    @Override
    public void update(List<SMSTicket> data) {

        // A null list goes to the base class unchanged; otherwise a filtered copy is passed, so
        // getItem positions count valid tickets only.
        if (data == null) {
            super.update(data);
        } else {
            ArrayList<SMSTicket> validData = new ArrayList<>();
            for (SMSTicket item : data) {
                if (item.isValid()) {
                    validData.add(item);
                }
            }

            super.update(validData);
        }
    }

    @Override
    public View getViewData(int position, View convertView, ViewGroup parent) {

        SMSTicket item = getItem(position);

        // Recycled views are reused as they are, so each field below is set on every call,
        // including hiding the image when a ticket has none.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.sms_grid_item, null);
        }

        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView description = (TextView) convertView.findViewById(R.id.description);
        TextView price = (TextView) convertView.findViewById(R.id.price);

        if (item.hasImage()) {
            image.setVisibility(View.VISIBLE);
            image.setImageBitmap(item.getImage());
        } else {
            image.setVisibility(View.GONE);
        }

        title.setText(item.getTitle(getContext()));
        description.setText(item.getDescriptionShort(getContext()));

        // setting corresponding currency
        if (item.getCurrency().equals("EUR")) {
            // Euro tickets show priceEuro with EUR; the else branch covers CHF and any other
            // value.
            price.setText(item.getPriceEuro());
        } else {
            price.setText(item.getPrice());
        }

        return convertView;
    }

    @Override
    public String getEmptyListMessage() {
        return null;
    }
}
