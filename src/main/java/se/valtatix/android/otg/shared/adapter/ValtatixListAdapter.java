/*
 * A filterable adapter for Listable elements that keeps two lists: mUnfilteredElements holds
 * everything added, and mElements holds the subset that passes the current filter text and is what
 * the list shows. addObject appends to both, adding to the visible list only on a filter match.
 * sort rebuilds the full list newest first and then reruns the filter, and publishResults copies
 * the results into mElements before notifying. getView binds rows through a cached ViewHolder, and
 * for selectable items it sets up a click that toggles selection, with a flip animation while
 * editing. Clicks on a row's right icon go to every registered ValtatixListener.
 */
package se.valtatix.android.otg.shared.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeMap;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.shared.data.Listable;
import se.valtatix.android.otg.shared.data.ViewHolder;
import se.valtatix.android.otg.shared.listeners.ValtatixListener;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;

public class ValtatixListAdapter extends BaseAdapter implements Filterable {
    /**
     * The last constraint given to the filter. addObject tests each new element against it, and
     * sort resets it before filtering again.
     */
    private String mCurrentFiltration = "";
    private LayoutInflater mInflater = null;
    /**
     * Both animations are loaded once in the constructor and shared by the flip of every row.
     */
    private Animation flipAnimationToMiddle;
    private Animation flipAnimationFromMiddle;
    private Activity mActivity;
    private ColleagueContract.GlideInterface mGlideInterface;
    private View.OnClickListener mOnClickListener = null;
    private SelectChangeListener selectChangeListener;
    private boolean mEditable = false;
    private LinkedList<ValtatixListener> listeners = new LinkedList<>();
    /**
     * The visible subset. Reads and writes lock on the list object itself, because filtering fills
     * it from results built on another thread.
     */
    private List<Listable<?>> mElements = new ArrayList<>();
    private List<Listable<?>> mUnfilteredElements = new ArrayList<>();

    public ValtatixListAdapter(ColleagueContract.GlideInterface glideInterface, Activity activity, SelectChangeListener selectChangeListener) {
        mInflater = LayoutInflater.from(activity);
        mActivity = activity;
        this.selectChangeListener = selectChangeListener;
        mGlideInterface = glideInterface;

        // One listener shared by every row's right icon. It passes the clicked view's tag, cast to
        // Serializable, to dispatchItemClicked.
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchItemClicked((Serializable)view.getTag());
            }
        };

        flipAnimationToMiddle = AnimationUtils.loadAnimation(activity, R.anim.flip_to_middle);
        flipAnimationFromMiddle = AnimationUtils.loadAnimation(activity, R.anim.flip_from_middle);

    }

    /**
     * Replaces only the activity used for filtering in addObject and for binding rows. The
     * inflater and animations keep the activity given to the constructor.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * getView uses mEditable to choose click behaviour and whether the avatar and status dot show,
     * so all rows are rebound.
     */
    public void setEditable(boolean state) {
        mEditable = state;
        notifyDataSetChanged();
    }

    /**
     * This does not notify the list, so the new row appears only after something calls
     * notifyDataSetChanged, such as sort or setEditable. The visibility check passes the whole
     * filter string at once, unlike performFiltering, which tests each space-separated term.
     */
    public void addObject(Listable<?> object) {
        synchronized (mUnfilteredElements) {
            mUnfilteredElements.add(object);
        }
        if (ValtatixListHelper.filterObject(mActivity, mCurrentFiltration, object)) {
            mElements.add(object);
        }
    }

    /**
     * Keeps only logged calls, logged call groups, voice messages and chat sessions, and drops any
     * other element from the full list. Example: A at time 5, B at 9 and C at 5, added in that
     * order, become B, A, C. It then filters with an empty constraint, which replaces mElements
     * and notifies through publishResults.
     */
    public void sort() {
        List<Listable<?>> result = new ArrayList<>();

        // Keyed by time; items sharing a time are kept together in insertion order.
        TreeMap<Long, List<Listable<?>>> map = new TreeMap<Long, List<Listable<?>>>();

        for (Listable<?> listable : mUnfilteredElements) {
            if (listable.isLoggedCall()) {
                putByTime(map, listable);
            } else if (listable.isLoggedCallGroup()) {
                putByTime(map, listable);
            } else if (listable.isVoiceMessage()) {
                putByTime(map, listable);
            } else if (listable.isChatSession()) {
                putByTime(map, listable);
            }
        }

        // A descending key view, so the newest time comes first in the result.
        NavigableSet<Long> set = map.descendingKeySet();

        for (Long long1 : set) {
            result.addAll(map.get(long1));
        }

        mUnfilteredElements = result;
        mCurrentFiltration = "";
        getFilter().filter(mCurrentFiltration);
    }

    /**
     * Groups elements under their time. A new list is created for the first element with a given
     * time, and later ones are appended, which keeps insertion order among equal times.
     */
    private static void putByTime(TreeMap<Long, List<Listable<?>>> map, Listable<?> listable) {
        List<Listable<?>> list = map.get(listable.getTime());
        if (list == null) {
            list = new ArrayList<>();
            map.put(listable.getTime(), list);
        }
        list.add(listable);
    }

    /**
     * Empties both lists without calling notifyDataSetChanged.
     */
    public void clear() {
        synchronized (mElements) {
            mElements.clear();
        }
        synchronized (mUnfilteredElements) {
            mUnfilteredElements.clear();
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        synchronized (mElements) {
            return mElements.size();
        }
    }

    @Override
    public Listable<?> getItem(int position) {
        synchronized (mElements) {
            return (position >= 0 && position < mElements.size()) ? mElements.get(position) : null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Every row uses the same layout, matching getItemViewType returning 0.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Listable<?> o = getItem(position);
        // Only new rows are inflated. Their child views are cached in a ViewHolder stored as the
        // row's tag, and starting visibilities are set here. A recycled view skips this and reuses
        // its holder.
        if (view == null) {
            view = mInflater.inflate(R.layout.valtatix_list_element, null);
            ViewHolder holder = new ViewHolder();
            holder.leftTopText = (TextView) view.findViewById(android.R.id.title);
            holder.leftTopText.setVisibility(View.GONE);
            holder.leftBottomText = (TextView) view.findViewById(android.R.id.summary);
            holder.leftBottomText.setVisibility(View.GONE);
            holder.rightTopText = (TextView) view.findViewById(android.R.id.text1);
            holder.rightTopText.setVisibility(View.GONE);
            holder.rightBottomText = (TextView) view.findViewById(android.R.id.text2);
            holder.rightBottomText.setVisibility(View.GONE);
            holder.rightBottomText.setTag("");
            holder.leftIcon = (ImageView) view.findViewById(R.id.left_icon);
            holder.leftIcon.setVisibility(View.GONE);
            holder.leftIcon.clearColorFilter();
            holder.rightIcon = (ImageView) view.findViewById(android.R.id.icon1);
            holder.rightIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(view.getContext(),
                    R.drawable.ic_info_outline_white_24dp,
                    view.getContext()
                            .getResources()
                            .getColor(R.color.apptheme_base_color)));
            holder.rightIcon.setVisibility(View.VISIBLE);
            holder.rightIcon.setOnClickListener(mOnClickListener);
            holder.statusDotLayout = view.findViewById(R.id.status_dot_layout);
            holder.statusDotLayout.setVisibility(View.GONE);
            holder.statusDotLayout.setAnimation(null);
            holder.statusIcon = (ImageView) view.findViewById(R.id.iconstatus);
            holder.statusIcon.setVisibility(View.GONE);
            holder.statusIcon.setAnimation(null);
            holder.centerIcon = (ImageView) view.findViewById(android.R.id.icon2);
            holder.centerIcon.setVisibility(View.GONE);
            holder.notificationNumber = (TextView) view.findViewById(R.id.notification);
            holder.notificationNumber.setVisibility(View.GONE);
            holder.memberNumber = (TextView) view.findViewById(R.id.member);
            holder.memberNumber.setVisibility(View.GONE);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        // Non-selectable rows always get the general bind. Selectable rows get the selectable
        // overload below, and outside edit mode they also get the general bind first.
        if (!(mEditable && o instanceof Listable.SelectableListable))// dont load when fading if fading
        {
            o.updateViewHolder(mGlideInterface, mActivity, holder);
        }
        if (o instanceof Listable.SelectableListable) {
            holder.leftIcon.setVisibility(View.VISIBLE);
            Listable.SelectableListable listable = (Listable.SelectableListable) o;
            listable.updateViewHolder(mGlideInterface, true, mActivity, holder);
            if (mEditable) {
                // The lambda captures this bind's item and holder. setOnClickListener replaces the
                // earlier listener on each bind, so a recycled row acts on its current item.
                // mEditable is read again at click time: if editing has ended without a rebind,
                // the else branch runs.
                view.setOnClickListener(v -> {

                    // An unselected item hides its status dot and flips the avatar to the check
                    // icon. Otherwise the dot is shown and the avatar flips back. In both cases
                    // the select listener is told afterwards.
                    if (mEditable && !((Listable.SelectableListable) o).isSelected()) {
                        holder.statusDotLayout.setVisibility(View.GONE);
                        ImageHelperUtils.flipAnimateAvatarImageView(mActivity,
                                mGlideInterface,
                                o.getContact(),
                                holder.leftIcon,
                                R.drawable.ic_check_circle_black_48px,
                                holder.statusDotLayout,
                                flipAnimationToMiddle,
                                flipAnimationFromMiddle,
                                false,
                                (Listable.SelectableListable) o);
                    } else {
                        holder.statusDotLayout.setVisibility(View.VISIBLE);
                        ImageHelperUtils.flipAnimateAvatarImageView(mActivity,
                                mGlideInterface,
                                o.getContact(),
                                holder.leftIcon,
                                R.drawable.ic_account_circle_white_48dp,
                                holder.statusDotLayout,
                                flipAnimationToMiddle,
                                flipAnimationFromMiddle,
                                true,
                                (Listable.SelectableListable) o);
                    }
                    if (selectChangeListener != null) {
                        selectChangeListener.addOrRemove(o);
                    }
                });
            } else {
                // Outside edit mode, a click only reports the item to the select listener, with no
                // animation.
                view.setOnClickListener(v -> {
                    if (selectChangeListener != null) {
                        selectChangeListener.addOrRemove(o);
                    }
                });
            }
            // In edit mode, unselected rows show the avatar and the status dot. Selected rows, and
            // every row outside edit mode, hide the dot.
            if (mEditable && !listable.isSelected()) {
                ImageHelperUtils.setAvatarAsync(mActivity, mGlideInterface, o.getContact(), holder.leftIcon);
                holder.statusDotLayout.setVisibility(View.VISIBLE);
            } else {
                holder.statusDotLayout.setVisibility(View.GONE);
            }
        } else {
            // A recycled row that last held a selectable item would otherwise keep that item's
            // click listener.
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter. Android runs performFiltering on a worker thread and
        // publishResults on the UI thread.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                mCurrentFiltration = constraint.toString();
                FilterResults results = new FilterResults();
                List<Listable<?>> filteredData = new LinkedList<Listable<?>>();
                // An element is kept only when every space-separated term passes filterObject. For
                // example, a constraint of two words gives two terms, and correctMatchesCount must
                // reach 2. The test uses the application context rather than mActivity.
                String[] searchTerms = mCurrentFiltration.split(" ");
                int correctMatchesCount;
                int searchTermIndex;
                // Holding the lock while iterating stops addObject or clear from changing the list
                // halfway through the loop.
                synchronized (mUnfilteredElements) {
                    for (Listable<?> elem : mUnfilteredElements) {
                        correctMatchesCount = 0;
                        for (searchTermIndex = 0; searchTermIndex < searchTerms.length; searchTermIndex++) {
                            if (ValtatixListHelper.filterObject(ValtatixApplication.getAppContext(), searchTerms[searchTermIndex], elem)) {
                                correctMatchesCount++;
                            }
                        }
                        if (correctMatchesCount == searchTerms.length) {
                            filteredData.add(elem);
                        }
                    }
                }
                results.count = filteredData.size();
                results.values = filteredData;
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Contents are replaced under the visible list's lock so getCount and getItem
                // never see a half-filled list, and then the view is told to rebind.
                synchronized (mElements) {
                    mElements.clear();
                    mElements.addAll((List<Listable<?>>) results.values);
                }
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    /**
     * A listener already present, judged by equals, is not added again.
     */
    public void addItemClickedListener(ValtatixListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Listeners are called in registration order while the lock is held.
     */
    private void dispatchItemClicked(Serializable item) {
        synchronized (listeners) {
            for (ValtatixListener listener : listeners) {
                listener.actionForItem(item);
            }
        }
    }

    /**
     * getView calls addOrRemove on each selectable row click and ignores its return value.
     * isItemSelected is not called in this adapter.
     */
    public interface SelectChangeListener {
        public boolean addOrRemove(Listable<?> listable);

        public boolean isItemSelected(Listable<?> listable);
    }
}
