package dradatra.weather.database.weather.pojo;

import java.util.List;

/**
 * Fields are typed Object but are only ever set from Lists, so equals and hashCode still use List
 * content equality. All three arguments must be non-null.
 */
public final class YesterdayUi {
    public final Object entries, temperatures;
    public final String buttonText;

    public YesterdayUi(List entries, List temperatures, String buttonText) {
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
