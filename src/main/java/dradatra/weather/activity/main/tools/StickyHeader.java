/*
 * Keeps an overlay header pinned over a RecyclerView and slides it with translationX as items
 * scroll, swapping its text for that of the nearest header item. headerTexts is indexed by adapter
 * position: a non-null entry marks a header item and holds the strings for the overlay's
 * TextViews, in the same order as headerTextViews. Each onScrolled call reads the visible range
 * and the first item's left edge through StickyHeaderCompute. It then moves the overlay, rewrites
 * its texts, and hides or shows each header item's own texts while the overlay stands in for them.
 * prevFirstPosition carries the first visible position from one call to the next.
 */
package dradatra.weather.activity.main.tools;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import dradatra.library.tools.Log;
import dradatra.weather.util.CommonUtilsKt;

public final class StickyHeader {
    public final RecyclerView recyclerView;
    public final View headerView;
    public final List headerItemTextViewIds;
    public final StickyHeaderCompute compute;

    public final Log log = new Log("StickyHeader");

    /**
     * The constructor casts the RecyclerView's layout manager, so that view must already have a
     * LinearLayoutManager set.
     */
    public final LinearLayoutManager layoutManager;
    /**
     * These are looked up in the fragment's root view, so the constructor needs requireView to
     * succeed, meaning the view has already been created.
     */
    public final ArrayList headerTextViews;
    public final ArrayList headerTexts;
    public final Function1<Integer, Boolean> isHeader;
    public final Function1<IntRange, Boolean> hasHeader;
    /**
     * Set to -1 at start and whenever the adapter reports onChanged, so the next forward scroll
     * scans from position 0.
     */
    public int prevFirstPosition;

    public StickyHeader(
            Fragment fragment,
            RecyclerView recyclerView,
            View headerView,

            List headerTextViewIds,
            List headerItemTextViewIds,

            StickyHeaderCompute compute) {

        this.recyclerView = recyclerView;
        this.headerView = headerView;

        this.headerItemTextViewIds = headerItemTextViewIds;

        this.compute = compute;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        Objects.requireNonNull(layoutManager);
        this.layoutManager = (LinearLayoutManager) layoutManager;

        this.headerTexts = new ArrayList();
        ArrayList textViews = new ArrayList(CollectionsKt.collectionSizeOrDefault(headerTextViewIds, 10));
        Iterator iterator = headerTextViewIds.iterator();

        while (iterator.hasNext()) {
            int viewId = ((Number) iterator.next()).intValue();
            TextView textView = (TextView) fragment.requireView().findViewById(viewId);
            textViews.add(textView);
        }

        this.headerTextViews = textViews;
        // getOrNull makes negative or out-of-range positions count as non-headers, so callers can
        // probe first+3 or -1 without bounds checks.
        this.isHeader = position -> CollectionsKt.getOrNull((List) headerTexts, position) != null;
        // true if any position in the range has header texts
        this.hasHeader = range -> {
            for (int position : range) {
                if (isHeader.invoke(position)) {
                    return true;
                }
            }

            return false;
        };
        this.prevFirstPosition = -1;
        RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                StickyHeader.this.prevFirstPosition = -1;
            }
        };
        // Only the adapter present at construction is observed; the same instance is unregistered
        // when the view lifecycle is destroyed.
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
        LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
        DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner owner) {
                StickyHeader.this.log.func("onDestroy");

                try {
                    RecyclerView.Adapter currentAdapter = StickyHeader.this.recyclerView.getAdapter();
                    if (currentAdapter != null) {
                        currentAdapter.unregisterAdapterDataObserver(adapterDataObserver);
                    }
                } catch (Exception e) {
                    StickyHeader.this.log.func("error when unregister adapter observer, ex = " + e);
                }
            }
        };
        viewLifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        // The header TextViews are handed to autoTextSize as one varargs array.
        TextView[] views = (TextView[]) this.headerTextViews.toArray(new TextView[0]);
        CommonUtilsKt.autoTextSize(Arrays.copyOf(views, views.length));
    }

    public final void onScrolled(int dy) {
        int firstVisibleItemPosition = this.compute.findFirstVisibleItemPosition();
        // LazyThreadSafetyMode.NONE computes each value at most once per call, only in the
        // branches that read it, and without locking.
        Lazy<Integer> lastPosition = LazyKt.lazy(LazyThreadSafetyMode.NONE,
                () -> compute.findLastVisibleItemPosition());
        Lazy<Integer> firstVisibleItemViewLeft = LazyKt.lazy(LazyThreadSafetyMode.NONE,
                () -> compute.getItemViewLeft(firstVisibleItemPosition));
        // True only at the very start of the list: position 0 is first and its left edge is 0.
        Lazy<Boolean> firstTowVisible = LazyKt.lazy(LazyThreadSafetyMode.NONE,
                () -> firstVisibleItemPosition == 0 && ((Number) firstVisibleItemViewLeft.getValue()).intValue() == 0);
        // dy == 0 is a full refresh; dy > 0 and dy < 0 handle forward and backward scrolling
        // incrementally.
        if (dy == 0) {
            // The IntRange is inclusive, so this checks first+1 and first+2; a header that close
            // hides the overlay unless first is 0.
            if (firstVisibleItemPosition <= 0 || !this.hasHeader.invoke(new IntRange(firstVisibleItemPosition + 1, firstVisibleItemPosition + 2))) {
                // Widening to first+3 catches a header three items ahead, and then the overlay
                // follows the first item's left edge instead of staying pinned.
                if (this.hasHeader.invoke(new IntRange(firstVisibleItemPosition + 1, firstVisibleItemPosition + 3))) {
                    if (firstTowVisible.getValue()) {
                        hide(this.headerView);
                    } else {
                        this.headerView.setTranslationX((float) ((Number) firstVisibleItemViewLeft.getValue()).intValue());
                    }
                } else if (firstTowVisible.getValue()) {
                    hide(this.headerView);
                } else {
                    show(this.headerView);
                }
            } else {
                hide(this.headerView);
            }

            // The overlay always shows the texts of the nearest header at or before the first
            // visible item.
            this.setHeaderTextFindPrev(firstVisibleItemPosition);
            if (this.isHeader.invoke(firstVisibleItemPosition)) {
                if (firstTowVisible.getValue()) {
                    this.showItem(0);
                } else {
                    this.hideItem(firstVisibleItemPosition);
                }
            }

            // Header items entering view after the first one get their own texts back, since an
            // earlier hideItem may have left them invisible.
            int position = firstVisibleItemPosition + 1;
            int last = ((Number) lastPosition.getValue()).intValue();
            if (position <= last) {
                while (true) {
                    if (this.isHeader.invoke(position)) {
                        this.showItem(position);
                    }

                    if (position == last) {
                        break;
                    }

                    ++position;
                }
            }
        } else if (dy > 0 && this.isHeader.invoke(firstVisibleItemPosition + 3)) {
            this.headerView.setTranslationX((float) ((Number) firstVisibleItemViewLeft.getValue()).intValue());
        } else {
            if (dy > 0 && this.isHeader.invoke(firstVisibleItemPosition)) {
                // When the first item is a header, and another header lies within the next two,
                // the overlay keeps following the first item.
                if (this.hasHeader.invoke(new IntRange(firstVisibleItemPosition + 1, firstVisibleItemPosition + 2))) {
                    this.headerView.setTranslationX((float) ((Number) firstVisibleItemViewLeft.getValue()).intValue());
                } else {
                    // Otherwise the overlay snaps to 0, takes this header's texts, and the item's
                    // own texts are hidden so they are not drawn under it.
                    show(this.headerView);
                    // isHeader already proved this index is in range, so get cannot throw here.
                    List texts = (List) this.headerTexts.get(firstVisibleItemPosition);
                    if (texts != null) {
                        this.setHeaderTextAll(texts);
                    }

                    this.hideItem(firstVisibleItemPosition);
                }
            } else if (dy > 0) {
                if (this.isHeader.invoke(((Number) lastPosition.getValue()).intValue())) {
                    this.showItem(((Number) lastPosition.getValue()).intValue());
                }

                // until excludes the end, so this checks first..first+2 and hides the overlay; if
                // none is found, show below checks first..first+3 inclusive, and a header exactly
                // at first+3 leaves the overlay where it is.
                if (this.hasHeader.invoke(RangesKt.until(firstVisibleItemPosition, firstVisibleItemPosition + 3))) {
                    hide(this.headerView);
                } else if (!this.hasHeader.invoke(new IntRange(firstVisibleItemPosition, firstVisibleItemPosition + 3))) {
                    show(this.headerView);
                }

                // Finds the texts of headers that were skipped over since the last call. For
                // example, with prevFirstPosition 4 and first 7, positions 4 to 6 are checked,
                // then the loop walks 7, 6, 5 and applies the first non-null texts.
                if (this.hasHeader.invoke(RangesKt.until(this.prevFirstPosition, firstVisibleItemPosition))) {
                    int start = this.prevFirstPosition + 1;
                    if (start <= firstVisibleItemPosition) {
                        int i = firstVisibleItemPosition;

                        List texts;
                        do {
                            texts = (List) CollectionsKt.getOrNull((List) this.headerTexts, i);
                            if (texts != null) {
                                this.setHeaderTextAll(texts);
                                break;
                            }
                        } while (i-- != start);
                    }
                }
            } else if (dy < 0 && this.isHeader.invoke(firstVisibleItemPosition)) {
                // Scrolling back onto a header: a header among the next three means the overlay
                // follows the item's left edge, or is hidden at the list start.
                if (this.hasHeader.invoke(new IntRange(firstVisibleItemPosition + 1, firstVisibleItemPosition + 3))) {
                    if (firstTowVisible.getValue()) {
                        hide(this.headerView);
                    } else {
                        this.headerView.setTranslationX((float) ((Number) firstVisibleItemViewLeft.getValue()).intValue());
                    }

                    this.setHeaderTextFindPrev(firstVisibleItemPosition);
                    // At position 0, item 0 shows its texts only when fully aligned at the left;
                    // item 1 is made visible if it is a header.
                    if (firstVisibleItemPosition == 0) {
                        if (((Number) firstVisibleItemViewLeft.getValue()).intValue() == 0) {
                            this.showItem(0);
                        } else {
                            this.hideItem(0);
                        }

                        if (this.isHeader.invoke(1)) {
                            this.showItem(1);
                        }
                    }
                } else if (firstTowVisible.getValue()) {
                    hide(this.headerView);
                    this.showItem(0);
                } else {
                    show(this.headerView);
                    this.hideItem(firstVisibleItemPosition);
                }
            } else if (dy < 0) {
                // The item just after the first is a header coming into view, so the overlay gives
                // way to that item's own texts.
                if (this.isHeader.invoke(firstVisibleItemPosition + 1)) {
                    hide(this.headerView);
                    this.showItem(firstVisibleItemPosition + 1);
                }

                if (this.isHeader.invoke(firstVisibleItemPosition + 3)) {
                    this.headerView.setTranslationX((float) ((Number) firstVisibleItemViewLeft.getValue()).intValue());
                    this.setHeaderTextFindPrev(firstVisibleItemPosition);
                } else if (!this.hasHeader.invoke(new IntRange(firstVisibleItemPosition, firstVisibleItemPosition + 3))) {
                    show(this.headerView);
                }
            }
        }

        this.prevFirstPosition = firstVisibleItemPosition;
    }

    public static void show(View view) {
        if (view.getTranslationX() != 0.0F) {
            view.setTranslationX(0.0F);
        }

    }

    public static void hide(View view) {
        // Moving the view left by its own width puts it just outside its own bounds; the value is
        // compared first to avoid redundant setTranslationX calls.
        float hidePos = (float) -view.getWidth();
        if (view.getTranslationX() != hidePos) {
            view.setTranslationX(hidePos);
        }

    }

    /**
     * Does nothing when the position has no attached view; each id is expected to exist in the
     * item's layout, since the lookup result is used without a null check.
     */
    public final void hideItem(int position) {
        View itemView = this.layoutManager.findViewByPosition(position);
        if (itemView != null) {
            Iterator iterator = this.headerItemTextViewIds.iterator();

            while (iterator.hasNext()) {
                int viewId = ((Number) iterator.next()).intValue();
                View itemTextView = itemView.findViewById(viewId);
                if (itemTextView.getVisibility() != 4) {
                    itemTextView.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    public final void showItem(int position) {
        View itemView = this.layoutManager.findViewByPosition(position);
        if (itemView != null) {
            Iterator iterator = this.headerItemTextViewIds.iterator();

            while (iterator.hasNext()) {
                int viewId = ((Number) iterator.next()).intValue();
                View itemTextView = itemView.findViewById(viewId);
                if (itemTextView.getVisibility() != 0) {
                    itemTextView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    // Walks back from the position to the nearest header with texts and shows them.
    public final void setHeaderTextFindPrev(int position) {
        // An entry that is null or an empty list sets found to false, so the walk goes on to
        // earlier positions; if it reaches 0 with nothing found, the texts stay unchanged.
        for (int i = position; i >= 0; i--) {
            boolean found = false;
            List texts = (List) CollectionsKt.getOrNull((List) this.headerTexts, i);
            if (texts != null) {
                int index = 0;

                for (Iterator iterator = texts.iterator(); iterator.hasNext(); ++index) {
                    String text = (String) iterator.next();
                    // Each text list must be no longer than headerTextViews, or get throws
                    // IndexOutOfBoundsException.
                    TextView textView = (TextView) this.headerTextViews.get(index);
                    if (textView != null) {
                        textView.setText(text);
                    }

                    found = true;
                }
            }

            if (found) {
                break;
            }
        }

    }

    /**
     * Unlike setHeaderTextFindPrev, this applies the given texts directly; any TextViews beyond
     * the list's length keep their old text.
     */
    public final void setHeaderTextAll(List texts) {
        int index = 0;

        for (Iterator iterator = texts.iterator(); iterator.hasNext(); ++index) {
            String text = (String) iterator.next();
            TextView textView = (TextView) this.headerTextViews.get(index);
            if (textView != null) {
                textView.setText(text);
            }
        }

    }
}
