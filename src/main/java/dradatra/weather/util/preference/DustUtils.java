/*
 * Stores the latest dust figure and its announce time for each favorite location in a private
 * SharedPreferences file, one key pair per favorite id, built by appending the id to a fixed
 * prefix. The save methods write a whole batch and commit it at once. load and getAnnounceTime
 * read one favorite back with a placeholder default, and delete clears both keys of one favorite.
 */
package dradatra.weather.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import dradatra.library.util.wLog;
import dradatra.weather.data.constant.FavoriteId;

public class DustUtils{
    
    private static final String TAG = DustUtils.class.getSimpleName();

    private static final String FILE_NAME = "dradatra.weather_dust";
    
    /**
     * The prefixes end with a dot, so favorite id 3 gives the keys dust.figure.3 and
     * dust.announce.time.3.
     */
    private static final String DUST_FIGURE = "dust.figure.";
    private static final String DUST_ANNOUNCE_TIME = "dust.announce.time.";

    private DustUtils(){
        throw new AssertionError();
    }
    
    /**
     * Repeats one announceTime for every favorite id and delegates to the list overload, so
     * figures must hold at least as many entries as favoriteIds.
     */
    public static int save(final Context context, final List<String> figures, final List<Integer> favoriteIds, final String announceTime){
        final List<String> announceTimes = new ArrayList<String>();
        final int arraySize = favoriteIds.size();
        for(int i = 0; i < arraySize; ++i){
            announceTimes.add(announceTime);
        }
        
        return save(context, figures, favoriteIds, announceTimes);
    }
    
    /**
     * Walks favoriteIds by index, so figures and announceTimes must have at least that many
     * entries, and it returns how many figures were real values. For example, figures ["42", "",
     * null] for ids [1, 2, 3] store "42" with its time for id 1 and "-" for ids 2 and 3, and the
     * call returns 1.
     */
    public static int save(final Context context, final List<String> figures, final List<Integer> favoriteIds, final List<String> announceTimes){
        final SharedPreferences p = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor e = p.edit();
        
        final int arraySize = favoriteIds.size();
        
        int valid = 0;
        String figure;
        int favoriteId;
        for(int i = 0; i < arraySize; ++i){
            figure = figures.get(i);
            favoriteId = favoriteIds.get(i);
            
            // Null, empty and "-" all normalise to "-", the same value load returns when nothing
            // is stored; the announce time for that id keeps whatever was saved before.
            if(figure == null || figure.equals("") || figure.equals("-")){
                figure = "-";
            } else{
                e.putString(DUST_ANNOUNCE_TIME + favoriteId, announceTimes.get(i));
                ++valid;
            }
            e.putString(DUST_FIGURE + favoriteId, figure);
        }
        
        // commit writes synchronously, so the values are on disk before the count is returned.
        e.commit();
        
        wLog.d(TAG, "save() - valid: " + valid);
        
        return valid;
    }
    
    public static String load(final Context context, @FavoriteId final int favoriteId){
        final SharedPreferences p = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        final String figure = p.getString(DUST_FIGURE + favoriteId, "-");
        
        wLog.d(TAG, "load() - favoriteId: " + favoriteId + ", figure: " + figure);
        
        return figure;
    }
    
    public static String getAnnounceTime(final Context context, @FavoriteId final int favoriteId){
        final SharedPreferences p = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Default used when no time was ever saved for this favorite, shaped like a date and time.
        final String announceTime = p.getString(DUST_ANNOUNCE_TIME + favoriteId, "0000.00.00 00:00");
        
        wLog.d(TAG, "getAnnounceTime() - announceTime: " + announceTime);
        
        return announceTime;
    }
    
    /**
     * Removes both keys of one favorite in a single commit, so afterwards load gives "-" and
     * getAnnounceTime gives its default.
     */
    public static void delete(final Context context, @FavoriteId final int favoriteId){
        wLog.d(TAG, "delete() - favoriteId: " + favoriteId);
        
        final SharedPreferences p = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor e = p.edit();
        
        e.remove(DUST_FIGURE + favoriteId);
        e.remove(DUST_ANNOUNCE_TIME + favoriteId);
        e.commit();
    }
}
