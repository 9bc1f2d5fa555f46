package dradatra.weather.activity.address;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView$Adapter;
import androidx.recyclerview.widget.RecyclerView$ViewHolder;
import androidx.room.RoomDatabase$$ExternalSyntheticLambda0;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import dradatra.library.tools.UtilsKt;
import dradatra.weather.R;
import dradatra.weather.activity.settings.WeatherIconAdapter$$ExternalSyntheticLambda0;
import dradatra.weather.activity.settings.WeatherIconAdapter$ViewHolder;
import dradatra.weather.activity.settings.WeatherIconFragment$Item;
import dradatra.weather.database.favorite.pojo.AddressList;
import dradatra.weather.lab.MainAlertAdapter$$ExternalSyntheticLambda0;

/**
 * One adapter with two modes fixed by the constructor: classId 0 lists addresses and classId 1
 * lists weather icons. The fields change meaning and type between modes.
 */
public final class AddressListAdapter extends RecyclerView$Adapter {
    public final Object items;
    // 0: address list, otherwise: weather icon list (callback holds the selected icon id)
    public final int classId;
    public final Object callback;
    /**
     * In mode 0 this holds the search keyword String. In mode 1 it holds the SparseArray of icon
     * items that the adapter counts and binds.
     */
    public Object searchKeyword;

    public AddressListAdapter(Function2 callback) {
        super();

        this.classId = 0;

        this.callback = callback;
        this.items = new ArrayList<AddressList>();
        this.searchKeyword = "";
    }

    /**
     * Mode 1: callback is the selected icon id, which may be null. Rows come from the SparseArray
     * below, not from items.
     */
    public AddressListAdapter(Integer callback, RoomDatabase$$ExternalSyntheticLambda0 items) {
        super();

        this.classId = 1;

        this.callback = callback;
        this.items = items;
        this.searchKeyword = new SparseArray<WeatherIconFragment$Item>();
    }

    @Override
    public int getItemCount() {
        switch (classId) {
            case 0: return ((List<AddressList>)items).size();
            default: return ((SparseArray<WeatherIconFragment$Item>)searchKeyword).size();
        }
    }

    @Override
    public long getItemId(int position) {
        switch (classId) {
            case 0: return ((List<AddressList>)items).get(position).addressId;
            // Position is an index into the sparse array. The key at that index is the icon id and
            // serves as the stable item id.
            default: return ((SparseArray<WeatherIconFragment$Item>)searchKeyword).keyAt(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView$ViewHolder holder, int position) {
        switch (classId) {
            case 0: {
                final AddressListAdapter$ViewHolder viewHolder = (AddressListAdapter$ViewHolder)holder;
                final AddressList addressList = ((List<AddressList>)items).get(position);
                final TextView textView = viewHolder.text;
                textView.setOnClickListener(new MainAlertAdapter$$ExternalSyntheticLambda0(1, this, addressList));

                CharSequence addressText = addressList.text;
                // An empty keyword leaves the text plain.
                if (((CharSequence)searchKeyword).length() > 0) {
                    final String searchKeyword = (String)this.searchKeyword;

                    // Highlight every case-insensitive occurrence of the keyword
                    if (addressText.length() != 0 && searchKeyword.length() != 0) {
                        final int textLength = addressText.length();
                        final int keywordLength = searchKeyword.length();
                        final List<Integer> indexes = new ArrayList<>();
                        int i = 0;
                        // Each search resumes after the previous match, so matches never overlap;
                        // "aaa" with "aa" marks only index 0. Because of the textLength - 1 bound,
                        // one-character text is never highlighted.
                        for (;i < textLength - 1;) {
                            // The final argument makes the match ignore case.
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
                            // Colours exactly keywordLength characters from each match start.
                            spannable.setSpan(new ForegroundColorSpan(Color.RED), index, index + keywordLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        addressText = spannable;
                    }
                }

                textView.setText(addressText);
                break;
            }
            default: {
                final WeatherIconAdapter$ViewHolder viewHolder = (WeatherIconAdapter$ViewHolder)holder;
                final View clicker = viewHolder.clicker;
                final SparseArray<WeatherIconFragment$Item> sparseArray = (SparseArray<WeatherIconFragment$Item>)searchKeyword;
                final WeatherIconFragment$Item item = sparseArray.valueAt(position);
                viewHolder.background.setImageBitmap(item.background);

                {
                    int i = 0;
                    final List<ImageView> iconViews = viewHolder.icons;
                    // Views are filled in order, so item.icons needs at least as many entries as
                    // there are icon views.
                    for (ImageView imageView : iconViews) {
                        imageView.setImageBitmap((Bitmap)item.icons.get(i++));
                    }
                }

                clicker.setOnClickListener(new WeatherIconAdapter$$ExternalSyntheticLambda0(this, position));

                final Integer selectedIconId = (Integer)callback;
                // Every branch sets the background, because recycled holders may still show the
                // indicator from another row.
                if (selectedIconId != null) {
                    final int id = sparseArray.keyAt(position);
                    if (selectedIconId == id) {
                        clicker.setBackgroundResource(R.drawable.weather_icon_selected_indicator);
                    } else {
                        clicker.setBackground(null);
                    }
                } else {
                    clicker.setBackground(null);
                }
                break;
            }
        }
    }

    @Override
    public RecyclerView$ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (classId) {
            case 0: {
                final View view = UtilsKt.getLayoutInflater(parent.getContext()).inflate(R.layout.list_item_address, parent, false);
                // The layout root must be a TextView, since the ViewHolder casts itemView to one.
                return new AddressListAdapter$ViewHolder(Objects.requireNonNull(view));
            }
            default: {
                final View view = UtilsKt.getLayoutInflater(parent.getContext()).inflate(R.layout.list_item_weather_icon, parent, false);
                return new WeatherIconAdapter$ViewHolder(Objects.requireNonNull(view));
            }
        }
    }
}
