/*
 * Adapts a mutable list of addresses for a RecyclerView. submitList swaps the whole list and
 * redraws every row. Each bound row shows its address text, with every match of searchKeyword
 * colored red when the keyword is non-empty. Because searchKeyword is read only at bind time,
 * changing it affects only rows bound afterwards, unless the list is resubmitted.
 */
package dradatra.weather.activity.address;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import dradatra.library.tools.UtilsKt;
import dradatra.weather.R;
import dradatra.weather.database.favorite.pojo.AddressList;

/**
 * Lists addresses; a row click hands its address id and text to the callback.
 */
public final class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {
    /**
     * Owned by the adapter; submitList replaces its contents in place rather than keeping the
     * caller's list.
     */
    public final List<AddressList> items;
    public final Function2 callback;
    /**
     * Declared Object but must hold a String: binding casts it to CharSequence and, when
     * non-empty, to String, and any other type throws ClassCastException.
     */
    public Object searchKeyword;

    public AddressListAdapter(Function2 callback) {
        super();

        this.callback = callback;
        this.items = new ArrayList<AddressList>();
        // An empty keyword turns highlighting off.
        this.searchKeyword = "";
    }

    /**
     * Replaces the rows; commitCallback runs once they are in place.
     */
    public void submitList(List<AddressList> list, Runnable commitCallback) {
        items.clear();
        items.addAll(list);
        // Full refresh with no per-item diff, so every visible row rebinds.
        notifyDataSetChanged();
        // Runs synchronously, so the list is already replaced but rows may not be redrawn yet.
        commitCallback.run();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // These ids only take effect if stable ids are enabled on the adapter.
        return items.get(position).getAddressId();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AddressList addressList = items.get(position);
        final TextView textView = holder.text;
        // The listener captures this row's item, so a recycled view gets a fresh listener on each
        // bind.
        textView.setOnClickListener(v -> callback.invoke(addressList.getAddressId(), addressList.getText()));

        CharSequence addressText = addressList.getText();
        if (((CharSequence)searchKeyword).length() > 0) {
            final String searchKeyword = (String)this.searchKeyword;

            // Highlight every case-insensitive occurrence of the keyword
            if (addressText.length() != 0 && searchKeyword.length() != 0) {
                final int textLength = addressText.length();
                final int keywordLength = searchKeyword.length();
                final List<Integer> indexes = new ArrayList<>();
                int i = 0;
                // Each search resumes after the previous match, so matches never overlap;
                // "aaa" with "aa" marks only index 0. The search covers every position
                // up to the end of the text.
                for (;i < textLength;) {
                    // Example: text "Gangnam-gu" with keyword "GU" matches at 8, so i becomes 10,
                    // the text length, and the loop ends.
                    final int index = StringsKt.indexOf(addressText, searchKeyword, i, true);
                    if (index != -1) {
                        indexes.add(index);
                        i = index + keywordLength;
                    } else {
                        break;
                    }
                }
                final SpannableString spannable = new SpannableString(addressText);
                for (int index : indexes) {
                    // Colors the range from index up to, but not including, index + keywordLength.
                    spannable.setSpan(new ForegroundColorSpan(Color.RED), index, index + keywordLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                addressText = spannable;
            }
        }

        // Without a keyword the plain text is set, which also drops any highlight left on a
        // recycled row.
        textView.setText(addressText);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        final View view = UtilsKt.getLayoutInflater(parent.getContext()).inflate(R.layout.list_item_address, parent, false);
        return new ViewHolder(Objects.requireNonNull(view));
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            // The inflated layout's root must be a TextView, or this cast throws.
            text = (TextView)itemView;
        }
    }
}
