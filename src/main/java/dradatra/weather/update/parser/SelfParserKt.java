package dradatra.weather.update.parser;

import com.google.firebase.components.OptionalProvider$$ExternalSyntheticLambda0;
import com.kakao.adfit.ads.ba.oy$$ExternalSyntheticLambda4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.SynchronizedLazyImpl;
import kotlin.collections.CollectionsKt;
import kotlin.collections.CollectionsKt__IterablesKt;
import kotlin.text.StringsKt;

import dradatra.weather.database.weather.Hour;

public abstract class SelfParserKt {
    public static final SynchronizedLazyImpl debugFormat$delegate;

    static {
        oy$$ExternalSyntheticLambda4 initializer = new oy$$ExternalSyntheticLambda4(26);
        debugFormat$delegate = new SynchronizedLazyImpl(initializer);
    }

    /**
     * Picks one condition and state text to stand for a group of hours. Higher condition values
     * are treated as more severe: any value of 4 or more wins outright, otherwise the most
     * frequent value wins.
     */
    public static final Representative _access$findRepresentativeState(ArrayList<Hour> hours) {
        // Same order as hours, one condition per hour.
        ArrayList<Integer> conditionList = new ArrayList<>(CollectionsKt__IterablesKt.collectionSizeOrDefault(hours));
        for (Hour hour : hours) {
            conditionList.add(hour.weatherConditions);
        }

        Iterator<Integer> conditionIterator = conditionList.iterator();
        // Empty input takes this branch; the method returns null only if the call before it
        // returns.
        if (!conditionIterator.hasNext()) {
            OptionalProvider$$ExternalSyntheticLambda0.m();
            return null;
        }
        int conditionMax = conditionIterator.next();
        while (conditionIterator.hasNext()) {
            int condition = conditionIterator.next();
            if (conditionMax < condition) {
                conditionMax = condition;
            }
        }

        int mostCommon;
        selection: {
            // 날씨 조건 중 심각한 악조건이 있는지 우선 확인 (점수가 4 이상인 경우)
            if (conditionMax >= 4) {
                // The maximum always comes from the list, so this returns it unchanged.
                mostCommon = findRepresentativeState$findWith(conditionList, conditionMax);
                break selection;
            }

            // With exactly three hours, mixes of 0, 2 and 3 resolve to 2: {0,2,3}, {0,0,3} and
            // {0,3,3} all give 2. Only other mixes fall through to the frequency count.
            if (hours.size() == 3) {
                int zeroCount = 0;
                int twoCount = 0;
                int threeCount = 0;
                for (int condition : conditionList) {
                    if (condition == 0) {
                        zeroCount++;
                    } else if (condition == 2) {
                        twoCount++;
                    } else if (condition == 3) {
                        threeCount++;
                    }
                }
                if (zeroCount == 1 && twoCount == 1 && threeCount == 1) {
                    mostCommon = 2;
                    break selection;
                }
                // Neither this mix nor the next contains a 2, so no hour matches later and the
                // fixed fallback text is returned.
                if (zeroCount == 2 && threeCount == 1) {
                    mostCommon = 2;
                    break selection;
                }
                if (zeroCount == 1 && threeCount == 2) {
                    mostCommon = 2;
                    break selection;
                }
            }

            // Count occurrences of each distinct condition
            HashMap<Integer, Integer> countMap = new HashMap<>();
            HashSet<Integer> seen = new HashSet<>();
            ArrayList<Integer> distinctConditions = new ArrayList<>();
            // Keeps each condition once, in order of first appearance, so each is counted only
            // once.
            for (Integer condition : conditionList) {
                if (seen.add(condition)) {
                    distinctConditions.add(condition);
                }
            }
            for (int condition : distinctConditions) {
                int count = 0;
                for (int other : conditionList) {
                    if (condition == other) {
                        count++;
                    }
                }
                countMap.put(condition, count);
            }

            // Never empty for a non-empty list, since every condition has a count of at least 1.
            Iterator<Map.Entry<Integer, Integer>> countIterator = countMap.entrySet().iterator();
            if (!countIterator.hasNext()) {
                OptionalProvider$$ExternalSyntheticLambda0.m();
                return null;
            }
            int maxCount = countIterator.next().getValue();
            while (countIterator.hasNext()) {
                int count = countIterator.next().getValue();
                if (maxCount < count) {
                    maxCount = count;
                }
            }

            LinkedHashMap<Integer, Integer> mostFrequent = new LinkedHashMap<>();
            for (Map.Entry<Integer, Integer> entry : countMap.entrySet()) {
                if (entry.getValue() == maxCount) {
                    mostFrequent.put(entry.getKey(), entry.getValue());
                }
            }

            // On a tie, the highest condition wins
            int candidate;
            // A tie on frequency goes to the highest condition: {1,1,3,3} gives 3.
            if (mostFrequent.size() == 1) {
                candidate = CollectionsKt.first(mostFrequent.keySet());
            } else {
                Iterator<Map.Entry<Integer, Integer>> keyIterator = mostFrequent.entrySet().iterator();
                if (!keyIterator.hasNext()) {
                    OptionalProvider$$ExternalSyntheticLambda0.m();
                    return null;
                }
                candidate = keyIterator.next().getKey();
                while (keyIterator.hasNext()) {
                    int key = keyIterator.next().getKey();
                    if (candidate < key) {
                        candidate = key;
                    }
                }
            }
            // The candidate is taken from the list, so this returns it unchanged.
            mostCommon = findRepresentativeState$findWith(conditionList, candidate);
        }

        ArrayList<Hour> filtered = new ArrayList<>();
        for (Hour hour : hours) {
            if (hour.weatherConditions == mostCommon) {
                filtered.add(hour);
            }
        }
        // Only reached when the chosen condition is absent from the hours, as in the three-hour
        // cases above.
        if (filtered.isEmpty()) {
            return new Representative("구름많음", mostCommon);
        }

        // For conditions of 8 or more, the words are tried in a fixed order and the first match
        // wins. A later word is used only when no state contains an earlier one.
        if (mostCommon >= 8) {
            // Prefer the state with the strongest intensity word
            Hour selected = null;
            for (Hour hour : filtered) {
                if (StringsKt.contains(hour.state, "매우", false)) {
                    selected = hour;
                    break;
                }
            }
            if (selected == null) {
                for (Hour hour : filtered) {
                    if (StringsKt.contains(hour.state, "강한", false)) {
                        selected = hour;
                        break;
                    }
                }
            }
            if (selected == null) {
                for (Hour hour : filtered) {
                    if (StringsKt.contains(hour.state, "많은", false)) {
                        selected = hour;
                        break;
                    }
                }
            }
            if (selected == null) {
                for (Hour hour : filtered) {
                    if (StringsKt.contains(hour.state, "보통", false)) {
                        selected = hour;
                        break;
                    }
                }
            }
            if (selected == null) {
                for (Hour hour : filtered) {
                    if (StringsKt.contains(hour.state, "약한", false)) {
                        selected = hour;
                        break;
                    }
                }
            }
            if (selected == null) {
                // No intensity word matched, so the earliest matching hour is used.
                selected = CollectionsKt.first(filtered);
            }
            return new Representative(selected.state, selected.weatherConditions);
        }

        Hour selected = null;
        // Every filtered hour already matches, so this picks the first one.
        for (Hour hour : filtered) {
            if (hour.weatherConditions == mostCommon) {
                selected = hour;
                break;
            }
        }
        if (selected == null) {
            selected = CollectionsKt.first(hours);
        }
        return new Representative(selected.state, selected.weatherConditions);
    }

    // Returns the given condition if the list contains it, otherwise the list's first condition
    public static final int findRepresentativeState$findWith(ArrayList<Integer> conditionList, int condition) {
        Integer found = null;
        for (Integer value : conditionList) {
            if (value == condition) {
                found = value;
                break;
            }
        }
        if (found != null) {
            return found;
        }
        return CollectionsKt.first(conditionList);
    }
}
