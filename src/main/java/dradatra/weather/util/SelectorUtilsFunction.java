/*
 * Implements one two-argument function whose work is chosen by classId, so one class can stand in
 * for many small lambdas. The drawable branches load a drawable, mutate it and attach a two-entry
 * ColorStateList keyed on the pressed or selected state. Cases 10 to 12 build a forecast request
 * URL from a latitude and longitude by stepping a calendar back to a base time and converting the
 * position to grid coordinates. Cases 1 to 9 are fold steps over coroutine context elements. An id
 * outside 0 to 13 gives the gray/selected drawable, and id 0 falls out of the switch to the
 * white/pressed drawable at the end.
 */
package dradatra.weather.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import java.util.Calendar;

import kotlin.Pair;
import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.ThreadLocalElement;
import kotlinx.coroutines.internal.ThreadState;

import okio.Buffer$$ExternalSyntheticBUOutline4;

import dradatra.library.tools.UtilsKt;
import dradatra.weather.R;
import dradatra.weather.update.temp.ApiHubParser;
import dradatra.weather.update.temp.NvRegionCode;

public final class SelectorUtilsFunction
implements Function2 {
    /**
     * Fixed at construction and picks the branch in invoke; both arguments must have the types
     * that branch casts to, or invoke throws ClassCastException.
     */
    public final int classId;

    @Override
    public final Object invoke(Object object, Object object2) {
        switch (this.classId) {
            default: {
                // Gray drawable that turns white when selected
                Context context = (Context)object;
                int drawableId = (Integer)object2;
                // The first matching row wins, so the state row must come before the empty row,
                // which matches any state; -1 is opaque white when selected, and the gray resource
                // color is used otherwise.
                int[][] states = {{android.R.attr.state_selected}, new int[0]};
                int[] colors = {-1, context.getColor(R.color.gray)};
                Drawable drawable = context.getDrawable(drawableId);
                // A null drawable ends the call with a null result instead of a tinted drawable.
                if (drawable == null) {
                    Buffer$$ExternalSyntheticBUOutline4.m("Does not exist given drawable id.");
                    return null;
                }
                // mutate() gives this drawable its own state, so the tint does not reach other
                // drawables loaded from the same resource.
                Drawable tinted = drawable.mutate();
                tinted.setTintList(new ColorStateList(states, colors));
                return tinted;
            }
            case 13: {
                // Black drawable that turns white when pressed
                Context context = (Context)object;
                int drawableId = (Integer)object2;
                int[][] states = {{android.R.attr.state_pressed}, new int[0]};
                // Opaque white (-1) while pressed, opaque black (-16777216) otherwise.
                int[] colors = {-1, -16777216};
                Drawable drawable = context.getDrawable(drawableId);
                if (drawable == null) {
                    Buffer$$ExternalSyntheticBUOutline4.m("Does not exist given drawable id.");
                    return null;
                }
                Drawable tinted = drawable.mutate();
                tinted.setTintList(new ColorStateList(states, colors));
                return tinted;
            }
            case 12: {
                // Short-term forecast URL; base time is the latest hour with hour % 3 == 2
                float latitude = (Float)object;
                float longitude = (Float)object2;
                Calendar calendar = UtilsKt.getKstCalendar();
                // Steps back one hour at a time until the hour is 2, 5, 8, 11, 14, 17, 20 or 23,
                // which takes at most two steps: 13:40 goes to 12:40 and then stops at 11:40. Hour
                // 0 steps back to 23 on the previous day.
                while (calendar.get(Calendar.HOUR_OF_DAY) % 3 != 2) {
                    calendar.add(Calendar.HOUR_OF_DAY, -1);
                }
                // The minute checked is still the current one, since the loop only changes hours;
                // under minute 3 it moves three more hours back, so 11:02 becomes 08:02 and 12:01
                // becomes 08:01.
                if (calendar.get(Calendar.MINUTE) < 3) {
                    calendar.add(Calendar.HOUR_OF_DAY, -3);
                }
                // Date and time come from the same shifted calendar, so stepping back across
                // midnight also moves the date to the previous day.
                String date = ApiHubParser.Url.dateFormat.format(calendar.getTime());
                String time = ApiHubParser.Url.timeFormat.format(calendar.getTime());
                // The pair's first and second values become the nx and ny query parameters.
                Pair grid = NvRegionCode.toGrid(latitude, longitude);
                Object nx = grid.first;
                Object ny = grid.second;
                // pageNo=1 with numOfRows=1000 requests a single page of up to 1000 rows.
                return "https://apihub.kma.go.kr/api/typ02/openApi/VilageFcstInfoService_2.0/getVilageFcst?pageNo=1&numOfRows=1000&dataType=json&base_date="
                        + date + "&base_time=" + time + "&nx=" + nx + "&ny=" + ny + "&authKey=";
            }
            case 11: {
                // Ultra short-term forecast URL
                float latitude = (Float)object;
                float longitude = (Float)object2;
                Calendar calendar = UtilsKt.getKstCalendar();
                // Before minute 25 the time moves back 25 minutes into the previous hour, so 14:10
                // becomes 13:45; from minute 25 on, the current time is used.
                if (calendar.get(Calendar.MINUTE) < 25) {
                    calendar.add(Calendar.MINUTE, -25);
                }
                String date = ApiHubParser.Url.dateFormat.format(calendar.getTime());
                String time = ApiHubParser.Url.timeFormat.format(calendar.getTime());
                Pair grid = NvRegionCode.toGrid(latitude, longitude);
                Object nx = grid.first;
                Object ny = grid.second;
                return "https://apihub.kma.go.kr/api/typ02/openApi/VilageFcstInfoService_2.0/getUltraSrtFcst?pageNo=1&numOfRows=1000&dataType=json&base_date="
                        + date + "&base_time=" + time + "&nx=" + nx + "&ny=" + ny + "&authKey=";
            }
            case 10: {
                // Ultra short-term observation URL
                float latitude = (Float)object;
                float longitude = (Float)object2;
                Calendar calendar = UtilsKt.getKstCalendar();
                // Before minute 10 the time moves back 10 minutes into the previous hour, so 14:05
                // becomes 13:55; from minute 10 on, the current time is used.
                if (calendar.get(Calendar.MINUTE) < 10) {
                    calendar.add(Calendar.MINUTE, -10);
                }
                String date = ApiHubParser.Url.dateFormat.format(calendar.getTime());
                String time = ApiHubParser.Url.timeFormat.format(calendar.getTime());
                Pair grid = NvRegionCode.toGrid(latitude, longitude);
                Object nx = grid.first;
                Object ny = grid.second;
                return "https://apihub.kma.go.kr/api/typ02/openApi/VilageFcstInfoService_2.0/getUltraSrtNcst?pageNo=1&numOfRows=1000&dataType=json&base_date="
                        + date + "&base_time=" + time + "&nx=" + nx + "&ny=" + ny + "&authKey=";
            }
            case 9: {
                // Stores the old thread-local value and installs the element's value
                ThreadState state = (ThreadState)object;
                CoroutineContext.Element element = (CoroutineContext.Element)object2;
                if (element instanceof ThreadLocalElement) {
                    ThreadLocalElement threadLocalElement = (ThreadLocalElement)element;
                    ThreadLocal threadLocal = threadLocalElement.threadLocal;
                    Object oldValue = threadLocal.get();
                    threadLocal.set(threadLocalElement.value);
                    Object[] values = state.values;
                    int index = state.i;
                    values[index] = oldValue;
                    ThreadLocalElement[] elements = state.elements;
                    // i is advanced before elements is written, but both writes use the old index,
                    // so values[k] and elements[k] stay paired.
                    state.i = index + 1;
                    elements[index] = threadLocalElement;
                }
                return state;
            }
            case 8: {
                // Finds the first thread-local element
                ThreadLocalElement found = (ThreadLocalElement)object;
                CoroutineContext.Element element = (CoroutineContext.Element)object2;
                // Once an element is found it is kept, so a fold returns the first thread-local
                // element met, or null if there is none.
                if (found == null) {
                    if (element instanceof ThreadLocalElement) {
                        found = (ThreadLocalElement)element;
                    } else {
                        found = null;
                    }
                }
                return found;
            }
            case 7: {
                // Counts thread-local elements
                CoroutineContext.Element element = (CoroutineContext.Element)object2;
                if (element instanceof ThreadLocalElement) {
                    // An accumulator that is not an Integer counts as 1. A count of 0 returns the
                    // element itself; any other count goes up by one. Elements that are not
                    // thread-local leave the accumulator as it is.
                    Integer count = object instanceof Integer ? (Integer)object : null;
                    int countValue = count != null ? count : 1;
                    if (countValue == 0) {
                        return element;
                    }
                    return countValue + 1;
                }
                return object;
            }
            case 6: {
                return (Integer)object + 1;
            }
            case 5: {
                // Cases 4 and 5 do the same thing and return context.plus(element).
                return ((CoroutineContext)object).plus((CoroutineContext.Element)object2);
            }
            case 4: {
                return ((CoroutineContext)object).plus((CoroutineContext.Element)object2);
            }
            case 3: {
                Boolean bl = (Boolean)object;
                return bl;
            }
            // minusKey drops any element with the same key, so the new one replaces it. A
            // dispatcher is kept outermost: dispatcher + A plus E gives
            // CombinedContext(CombinedContext(A, E), dispatcher). If nothing remains, the element
            // alone is returned.
            case 2: {
                // Adds the element to the context, re-wrapping any dispatcher around the result
                CoroutineContext coroutineContext = (CoroutineContext)object;
                CoroutineContext.Element element = (CoroutineContext.Element)object2;
                CoroutineContext result = element;
                CoroutineContext removed = coroutineContext.minusKey(element.getKey());
                EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
                if (removed != empty) {
                    ContinuationInterceptor.Key key = ContinuationInterceptor.Key.$$INSTANCE;
                    CoroutineDispatcher dispatcher = (CoroutineDispatcher)removed.get(key);
                    if (dispatcher == null) {
                        result = new CombinedContext(removed, element);
                    } else {
                        CoroutineContext rest = removed.minusKey(key);
                        if (rest == empty) {
                            result = new CombinedContext(element, dispatcher);
                        } else {
                            result = new CombinedContext(new CombinedContext(rest, element), dispatcher);
                        }
                    }
                }
                return result;
            }
            case 1: {
                String string = (String)object;
                CoroutineContext.Element element = (CoroutineContext.Element)object2;
                // Joins element strings with ", " and adds no separator before the first, so
                // folding A and then B from "" gives "A, B".
                return string.length() == 0 ? element.toString() : string + ", " + element;
            }
            case 0: 
        }
        // White drawable that turns black when pressed
        Context context = (Context)object;
        int drawableId = (Integer)object2;
        int[][] states = {{android.R.attr.state_pressed}, new int[0]};
        int[] colors = {-16777216, -1};
        Drawable drawable = context.getDrawable(drawableId);
        if (drawable == null) {
            Buffer$$ExternalSyntheticBUOutline4.m("Does not exist given drawable id.");
            return null;
        }
        Drawable tinted = drawable.mutate();
        tinted.setTintList(new ColorStateList(states, colors));
        return tinted;
    }

    public SelectorUtilsFunction(int classId) {
        this.classId = classId;
    }
}
