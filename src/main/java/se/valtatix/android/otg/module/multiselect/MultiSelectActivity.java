/*
 * Runs a pick-several screen: a grouped, filterable list beside an edit field that shows each pick
 * as a coloured name in a comma-separated line. Tapping a row toggles it and rebuilds the field
 * from `selected`. Typing after the last name filters the list, and deleting into a name drops
 * that whole pick. `selected` and the span list must stay in step, and both the text watcher and
 * `updateSelected` change them while holding the `spanHolders` lock. Subclasses supply the layout,
 * the list data, the title and the reaction to a selection change; list setup waits for the first
 * resume with a signed-in user.
 */
package se.valtatix.android.otg.module.multiselect;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.StringsUtils;
import se.valtatix.android.otg.shared.utils.UserUtils;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

public abstract class MultiSelectActivity extends ValtatixActivity implements
  MultiselectFilterGroupAdapter.MultiSelectListener
{
  private Logger LOG = LoggerFactory.getLogger(MultiSelectActivity.class);
  public static final String EXTRA_DATA = "EXTRA_DATA";

  @BindView(R.id.invite) protected EditText invite;
  @BindView(R.id.rootview) protected RelativeLayout rootView;
  @BindView(R.id.recycler_view) protected RecyclerView recyclerView;
  @BindView(R.id.invite_label) protected TextView inviteLabel;

  protected MultiselectFilterGroupAdapter multiSelectAdapter;
  protected static final String INVITE_SEPARATOR = ",";
  protected static final String SPACE = " ";
  protected static final String EMPTY_STRING = "";
  /**
   * `mGroupOrder` and `mItems` must be filled by `createDataForAdapter` before `onResume` builds
   * the adapter from them.
   */
  protected ArrayList<RecyclerViewGroup> mGroupOrder = new ArrayList<>();
  protected HashMap<RecyclerViewGroup, List<PresentableItem>> mItems = new HashMap<>();
  /**
   * Order matters: `updateSelected` writes names in this order, so it fixes the field's text and
   * span offsets.
   */
  protected ArrayList<EntityKey> selected = new ArrayList<>();
  /**
   * Also used as the monitor for every span edit; stays null until the first full `onResume` sets
   * an empty list.
   */
  protected final AtomicReference<ArrayList<SpanHolder>> spanHolders = new AtomicReference<>();
  /**
   * Makes the view and adapter setup in `onResume` run once per activity instance.
   */
  protected boolean hasResumedBefore = false;
  protected TextView abOK;
  protected Disposable presenceSubscription;


  /**
   * One coloured name in the invite field; `start` is inclusive and `end` exclusive, as character
   * offsets into the field's text.
   */
  protected class SpanHolder
  {
    EntityKey entityKey;
    ForegroundColorSpan span;
    String text;
    int start;
    int end;
  }

  /**
   * `newText` holds the rewritten text after a deletion hit a name, and `changedText` marks that
   * `afterTextChanged` must push it into the field.
   */
  protected TextWatcher inviteEditTextWatcher = new TextWatcher()
  {
    String newText = null;
    boolean changedText = false;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {
      synchronized (spanHolders)
      {
        if (newText != null)
        {
          // if newText != null, we altered the text. This change was done in afterTextChanged, so we don't want to run the rest
          newText = null;
          return;
        }
        // A shrinking edit (fewer chars inserted than removed) not at offset 0. Example: text "Ann
        // Lee, Bo Ek, " has spans [0,7) and [9,14); a backspace at offset 12 lands in [9,14), so
        // "Bo Ek" is dropped.
        if (start > 0 && before > count && !changedText)
        {
          SpanHolder spanToBeRemoved = null;
          final ArrayList<SpanHolder> list = spanHolders.get();
          for (final SpanHolder holder : list)
          {
            // The null check keeps the first span that contains the edit point, even if a later
            // span also matches.
            if (spanToBeRemoved == null && start < holder.end && start >= holder.start)
            {
              // the deletion hit this span, so the whole span text is removed
              newText = removeSpanText(holder, charSequence);

              spanToBeRemoved = holder;
            }
          }
          if (spanToBeRemoved != null)
          {
            // Both lists are trimmed together so the entity and its span leave as one.
            selected.remove(spanToBeRemoved.entityKey);
            list.remove(spanToBeRemoved);
            spanHolders.set(list);

            fixSelectedState();
          }
        }
        else
        {
          changedText = false;
        }
      }
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
      synchronized (spanHolders)
      {
        // The cursor is read before the rewrite and clamped below, because the new text can be
        // shorter than the old position.
        int selectionStart = invite.getSelectionStart();
        SpannableString spannable = new SpannableString(editable);
        final ArrayList<SpanHolder> list = spanHolders.get();

        final String search;

        if (newText != null)
        {
          final int maxIndex = newText.length();
          if (selectionStart >= maxIndex)
          {
            selectionStart = maxIndex;
          }

          changedText = true;
          // Recomputes the offsets of the remaining spans against the rewritten text.
          spannable = setSpansToSpannable(newText, list);
          spanHolders.set(list);
          // On this path the adapter learns of the removal here, since `itemClicked` was not
          // involved.
          multiSelectAdapter.setSelectedItems(selected);
        }

        // The filter is whatever follows the last span's end, so names already picked never act as
        // search text.
        search = getSearchFilter(spannable.toString(), getLastSpannablePos(list));

        // FILTER WITH NEW "search"
        multiSelectAdapter.getFilter().filter(search);

        // fix invite
        if (changedText)
        {
          // `setText` re-enters this watcher; the first nested `onTextChanged` clears `newText`
          // and returns. A later `setText` call starts at offset 0, which resets `changedText`.
          invite.setText(spannable);
        }
        invite.setSelection(selectionStart);

        fixSelectedState();
      }
    }
  };


  /**
   * Cuts the span's chars from the text. Example: "Ann Lee, Bo Ek, " with span [0,7) gives "" plus
   * ", Bo Ek, ". The leading comma is then stripped, and `StringsUtils.leftTrim` is applied to
   * what is left.
   */
  private String removeSpanText(SpanHolder holder, CharSequence charSequence)
  {
    CharSequence before, after;
    before = charSequence.subSequence(0, holder.start);
    String newtext;

    // The span runs to the end, so nothing follows it.
    if (holder.end >= charSequence.length())
    {
      after = "";
    }
    else
    {
      after = charSequence.subSequence(holder.end, charSequence.length());
    }

    newtext = before.toString() + after.toString();
    newtext = newtext.toString();

    // trim if first character = separator
    if (newtext.startsWith(INVITE_SEPARATOR))
    {
      newtext = newtext.substring(1);
    }

    newtext = StringsUtils.leftTrim(newtext);

    return newtext;
  }

  /**
   * Places each span at the first occurrence of its text found by `indexOf`. If the text is
   * missing, `start` stays -1, `end` becomes the text length minus one, and no span is set.
   */
  private SpannableString setSpansToSpannable(String newText, List<SpanHolder> list)
  {
    SpannableString spannable = new SpannableString(newText);

    for (final SpanHolder holder : list)
    {
      holder.start = spannable.toString().indexOf(holder.text);
      holder.end = holder.start + holder.text.length();

      if (holder.start != -1)
      { // make sure its valid
        spannable.setSpan(holder.span, holder.start, holder.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

    }
    return spannable;
  }

  /**
   * Example: text "Ann Lee, Bo" with max 7 gives ", Bo", and dropping the comma leaves " Bo". The
   * space stays in the filter. When max reaches the text length, the filter is empty.
   */
  private String getSearchFilter(String newText, int max)
  {
    String search;
    if (max < newText.length())
    {
      search = newText.subSequence(max, newText.length()).toString();

      if (search.startsWith(INVITE_SEPARATOR))
      {
        search = search.substring(1);
      }
    }
    else
    {
      search = "";
    }
    return search;
  }

  /**
   * Returns the largest span end, or 0 for an empty list, so then the whole text is the filter.
   */
  private int getLastSpannablePos(List<SpanHolder> spans)
  {
    int max = 0;
    for (final SpanHolder holder : spans)
    {
      if (holder.end > max)
      {
        max = holder.end;
      }
    }

    return max;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutResource());
    ButterKnife.bind(this);

    // Stays hidden until `onResume` finishes its setup for a signed-in user.
    rootView.setVisibility(View.GONE);

    if (!UserUtils.isUserSignedIn(this))
    {
      // The callback closes the screen when sign-in fails. On success, the next `onResume` runs
      // the setup.
      UserUtils.signInUser(this, (signedIn) ->
      {
        if (!signedIn)
          finish();
      });
    }

    // Polling starts even before sign-in is known.
    updateBLFPeriodically();
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // Setup is skipped, not marked done, so a later resume after sign-in still runs it.
    if (!UserUtils.isUserSignedIn(this))
      return;

    if (hasResumedBefore)
      return;
    hasResumedBefore = true;

    rootView.setVisibility(View.VISIBLE);
    setupToolbar();

    invite.addTextChangedListener(inviteEditTextWatcher);

    // Layout managers for the recyclerviews
    LinearLayoutManager manager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(manager);
    recyclerView.setVisibility(View.VISIBLE);

    if (spanHolders.get() == null)
    {
      spanHolders.set(new ArrayList<>());
    }

    // Must come before the adapter is made, since the adapter is built from `mItems` and
    // `mGroupOrder`.
    createDataForAdapter();

    this.multiSelectAdapter = new MultiselectFilterGroupAdapter(this, mItems, this, this);
    recyclerView.setAdapter(multiSelectAdapter);
    multiSelectAdapter.setItems(mItems);
    multiSelectAdapter.setGroupOrder(mGroupOrder);
    multiSelectAdapter.notifyDataSetChanged();
  }

  /**
   * Swaps in a custom action bar view with the title hidden, an OK label and a back button that
   * closes the screen.
   */
  private void setupToolbar()
  {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar == null)
      return;

    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);

    View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom_layout, null);
    ImageView editImage = (ImageView) actionBarView.findViewById(R.id.actionbar_edit_image);
    editImage.setVisibility(View.GONE);
    actionBar.setCustomView(actionBarView);
    actionBar.setDisplayShowCustomEnabled(true);

    findViewById(R.id.actionbar_operator_note).setVisibility(View.GONE);

    setToolbarTitle();

    abOK = (TextView) findViewById(R.id.actionbar_edit_text);
    abOK.setText(getString(R.string.ok));

    findViewById(R.id.actionbar_edit_text).setVisibility(View.VISIBLE);
    findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
    findViewById(R.id.toolbar_back_button).setOnClickListener(v -> finish());

    ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);

    // Runs after `abOK` is assigned, so subclasses may update the OK label here.
    fixSelectedState();
  }

  /**
   * Toggles one entity. On removal it drops the matching span, the last match if several exist.
   * Either way `updateSelected` then rebuilds the field from `selected`.
   */
  @Override
  public void itemClicked(EntityKey entityKey)
  {
    if (selected.contains(entityKey))
    {
      selected.remove(entityKey);
      SpanHolder holderToBeRemoved = null;

      final ArrayList<SpanHolder> list = spanHolders.get();
      for (SpanHolder holder : list)
      {
        if (holder.entityKey.equals(entityKey))
        {
          holderToBeRemoved = holder;
        }
      }
      if (holderToBeRemoved != null)
      {
        list.remove(holderToBeRemoved);
        spanHolders.set(list);
      }

    }
    else
    {
      selected.add(entityKey);
    }
    fixSelectedState();
    updateSelected();
  }


  /**
   * Rebuilds the field and all spans from `selected`. Example: an extension "Ann Lee" and a chat
   * "Team" give "Ann Lee, Team, " with spans [0,7) and [9,13). Keys of other types add nothing.
   */
  private void updateSelected()
  {
    multiSelectAdapter.setSelectedItems(selected);

    StringBuilder newInviteValue = new StringBuilder();
    SpanHolder temp;
    synchronized (spanHolders)
    {

      final ArrayList<SpanHolder> list = new ArrayList<>();
      for (EntityKey entityKey : this.selected)
      {
        String name;
        if (entityKey instanceof ExtensionEntityKey)
        {
          final ExtensionDTO ext = ValtatixApplication.getAPIClient().getCache().getExtension(((ExtensionEntityKey) entityKey));
          // The shown name is the contact's first and last name joined by one space.
          name = ext.getContact().getFirstName() + " " + ext.getContact().getLastName();

          if (newInviteValue.length() == 0)
          {
            newInviteValue.append(name);
          }
          else
          {
            newInviteValue.append(INVITE_SEPARATOR + SPACE);
            newInviteValue.append(name);
          }
          temp = new SpanHolder();

          temp.span = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.flow_blue));
          temp.text = name;
          temp.start = newInviteValue.length() - name.length();
          temp.end = newInviteValue.length();

          temp.entityKey = entityKey;
          list.add(temp);
        }
        else if (entityKey instanceof ChatSessionEntityKey)
        {
          name = ValtatixApplication.getAPIClient().getCache().getChatSession((ChatSessionEntityKey) entityKey).getName();

          if (newInviteValue.length() == 0)
          {
            newInviteValue.append(name);
          }
          else
          {
            newInviteValue.append(INVITE_SEPARATOR + SPACE);
            newInviteValue.append(name);
          }
          temp = new SpanHolder();

          temp.span = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.flow_blue));
          temp.text = name;
          temp.start = newInviteValue.length() - name.length();
          temp.end = newInviteValue.length();

          temp.entityKey = entityKey;
          list.add(temp);
        }
      }

      // A trailing ", " follows the last name, so new typing starts after it and becomes the
      // search.
      if (newInviteValue.length() != 0)
      {
        newInviteValue.append(INVITE_SEPARATOR + SPACE);
      }

      SpannableString spannable = new SpannableString(newInviteValue);

      for (SpanHolder holder : list)
      {
        spannable.setSpan(holder.span, holder.start, holder.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      spanHolders.set(list);

      invite.setText(spannable);
      // Puts the cursor at the end, after the trailing separator.
      invite.setSelection(invite.length());
    }
  }

  /**
   * Updates BLF light status for all currently visible extensions in the list.
   */
  protected void publishNewBLFStatus()
  {
    // Only rows laid out between the first and last visible positions are refreshed. The
    // `instanceof` check skips null holders and rows of other types.
    if (recyclerView != null && recyclerView.getLayoutManager() != null)
    {
      final LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
      int firstVisible = layoutManager.findFirstVisibleItemPosition();
      int lastVisible = layoutManager.findLastVisibleItemPosition();

      for (int i = firstVisible; i <= lastVisible; i++)
      {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
        if (holder instanceof MultiselectFilterGroupAdapter.SelectableViewHolder)
        {
          ((MultiselectFilterGroupAdapter.SelectableViewHolder) holder).updateBLF();
        }
      }
    }
  }

  /**
   * Keeps the extension BLF up to date by repeatedly fetching live extensions.
   */
  private void updateBLFPeriodically()
  {
    // Disposes any earlier subscription first so calls never stack. The fetched list is unused;
    // each emission only triggers `publishNewBLFStatus` on the main thread.
    removeSubscription(presenceSubscription);
    presenceSubscription = ValtatixApplication.getAPIClient().getExtensions(new RequestConfig(RequestConfig.RequestParam.LIVE))
      .retryWhen(flowable -> ObservableHelper.getRetryWhenPolicy(flowable, 5000, this))
      .repeatWhen(flowable -> ObservableHelper.getRepeatWhenPolicy(flowable, 5000, this))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe((extensions) -> publishNewBLFStatus());
    handleSubscription(presenceSubscription);
  }

  /*ABSTRACT*/

  protected abstract void createDataForAdapter();

  /**
   * Called after every selection change, after a name is deleted from the field, and once at
   * toolbar setup.
   */
  protected abstract void fixSelectedState();

  protected abstract void setToolbarTitle();

  /**
   * Used in `onCreate` before binding; the layout must hold the four ids bound in the view-binding
   * class.
   */
  protected abstract int getLayoutResource();
}
