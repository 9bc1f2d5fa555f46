package dradatra.weather.activity.address;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView$ViewHolder;

public final class AddressListAdapter$ViewHolder extends RecyclerView$ViewHolder {
    public final TextView text;

    public AddressListAdapter$ViewHolder(View itemView) {
        super(itemView);
        // Casting fails unless the inflated item root itself is a TextView.
        text = (TextView)itemView;
    }
}
