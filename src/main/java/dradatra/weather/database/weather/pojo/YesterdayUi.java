/*
 * Immutable holder for a chart's Entry points, their temperature labels and a button caption,
 * compared and hashed over all three fields.
 */
package dradatra.weather.database.weather.pojo;

import java.util.List;

import com.github.mikephil.charting.data.Entry;

/**
 * equals and hashCode use List content equality. All three arguments must be non-null.
 */
public final class YesterdayUi {
    /**
     * Entry is the MPAndroidChart data point type, so list equality depends on how Entry
     * implements equals.
     */
    public final List<Entry> entries;
    public final List<String> temperatures;
    public final String buttonText;

    public YesterdayUi(List<Entry> entries, List<String> temperatures, String buttonText) {
        this.entries = entries;
        this.temperatures = temperatures;
        this.buttonText = buttonText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof YesterdayUi)) {
            return false;
        }

        YesterdayUi that = (YesterdayUi) o;

        return entries.equals(that.entries) &&
               temperatures.equals(that.temperatures) &&
               buttonText.equals(that.buttonText);
    }


    @Override
    public int hashCode() {
        // Combines the three hashes in the same order that equals checks them. For example, hashes
        // 1, 2 and 3 give (1*31+2)*31+3 = 1026.
        int result = entries.hashCode();
        result = 31 * result + temperatures.hashCode();
        result = 31 * result + buttonText.hashCode();
        return result;
    }


    @Override
    public String toString() {
        return "YesterdayUi(" +
               "entries=" + entries +
               ", temperatures=" + temperatures +
               ", buttonText=" + buttonText +
               ')';
    }
}
