/*
 * Shows one call queue in a RecyclerView as three sections, each under a header row: calls still
 * waiting, answered calls, and logged calls read from the API client's cache for the queue key.
 * setData builds the wanted row order and then merges it into the live list in place. Rows with no
 * match are inserted at a sorted slot, matched waiting calls whose position changed are replaced,
 * and rows missing from the new data are removed, each with its own notify call. Header rows are
 * rebound after every merge because their counts are read from the live list. The hosting Context
 * must implement QueueOverviewListener, which takes avatar, history-row and call-button taps and
 * supplies the Glide request manager.
 */
package se.valtatix.android.otg.features.queue.overview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.colleague.ColleagueContract;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.features.history.LoggedCall;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.LoggedCallsUtils;
import se.valtatix.android.otg.shared.view.ValtatixTimeCounter;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.QueueCallDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueMemberDTO;

public class QueueOverviewAdapter extends RecyclerView.Adapter<QueueOverviewAdapter.ViewHolder> {
	private Context mContext;
	private QueueOverviewListener mListener;

	/**
	 * Set only in the constructor; later setData calls do not change it, so history taps pass the
	 * queue given at construction.
	 */
	private QueueDTO mQueueDTO;

	/**
	 * Live rows in display order. It is copy-on-write, so each for-each over it walks a snapshot,
	 * and setData can remove rows while iterating it without a ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<ListItem> listItems = new CopyOnWriteArrayList<>();

	/**
	 * The three header rows are created once and reused across setData calls. Insertion slots are
	 * found with indexOf on these exact instances, and ListItem has no equals of its own, so they
	 * must not be replaced by new header objects.
	 */
	private ListItem headerCallsInQueue = new ListItem(ListItemType.HEADER, new HeaderItem(ListHeaderType.CALLS_IN_QUEUE));

	private ListItem headerActiveCalls = new ListItem(ListItemType.HEADER, new HeaderItem(ListHeaderType.ACTIVE_CALLS));

	private ListItem headerHistory = new ListItem(ListItemType.HEADER, new HeaderItem(ListHeaderType.HISTORY));

	public QueueOverviewAdapter(Context context, QueueDTO queueDTO) {
		this.mContext = context;

		// Throws RuntimeException unless the Context implements QueueOverviewListener, since every
		// click handler and the avatar loading go through mListener.
		if (mContext instanceof QueueOverviewListener) {
			mListener = (QueueOverviewListener) mContext;
		} else
			throw new RuntimeException("QueueOverviewListener not implemented in activity");

		mQueueDTO = queueDTO;
		// On this first call listItems is empty, so every wanted row takes the insertion path in
		// addItemIfNotInList.
		setData(mQueueDTO);

		// Ids are not stable; ListItem.getStableId and every HeaderItem id stay
		// RecyclerView.NO_ID.
		setHasStableIds(false);
	}

	private ListItem getListItem(int position) {
		return listItems.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		ListItem i = getListItem(position);
		// The view type is the ListItemType ordinal, which onCreateViewHolder and onBindViewHolder
		// compare against; HISTORY, for example, gives 3.
		return i.getListItemType().ordinal();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder viewHolder = null;

		if (viewType == ListItemType.HEADER.ordinal()) {
			View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.valtatix_header_left_aligned, parent, false);
			viewHolder = new HeaderViewHolder(contentView, viewType);

		} else if (viewType == ListItemType.CALL_IN_QUEUE.ordinal()) {
			View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.queue_overview_in_queue, parent, false);
			viewHolder = new InQueuedViewHolder(contentView, viewType);

		} else if (viewType == ListItemType.ACTIVE_CALLS.ordinal()) {
			View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.queue_overview_in_call, parent, false);
			viewHolder = new InCallViewHolder(contentView, viewType);

		} else if (viewType == ListItemType.HISTORY.ordinal()) {
			View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.queue_overview_history, parent, false);
			viewHolder = new HistoryViewHolder(contentView, viewType);
		}

		// An unknown view type gets a blank View holder with type -1, so this method never returns
		// null.
		if (viewHolder == null)
			viewHolder = new ViewHolder(new View(parent.getContext()), -1);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Each branch casts the holder to the class onCreateViewHolder built for the same ordinal,
		// so the two methods must keep matching branches.
		if (this.getItemViewType(position) == ListItemType.HEADER.ordinal()) {
			updateHeaderViewHolder((HeaderViewHolder) holder, position);
		} else if (this.getItemViewType(position) == ListItemType.CALL_IN_QUEUE.ordinal()) {
			updateQueuedCall((InQueuedViewHolder) holder, position);
		} else if (this.getItemViewType(position) == ListItemType.ACTIVE_CALLS.ordinal()) {
			updateInCallView((InCallViewHolder) holder, position);
		} else if (this.getItemViewType(position) == ListItemType.HISTORY.ordinal()) {
			updateLoggedCallsView((HistoryViewHolder) holder, position);
		}
	}

	/**
	 * Returns a new list of the queue's calls whose answered flag equals the argument. A null
	 * queue, or a null or empty call list, gives an empty list, so setData still emits all three
	 * headers.
	 */
	private List<QueueCallDTO> getQueueCalls(QueueDTO queueDTO, boolean answered) {
		List<QueueCallDTO> queueCallDTOList = new ArrayList<>();
		if (queueDTO != null && queueDTO.getQueueCalls() != null && queueDTO.getQueueCalls().size() > 0) {
			for (QueueCallDTO call : queueDTO.getQueueCalls()) {
				if (call.getAnswered() == answered)
					queueCallDTOList.add(call);
			}
		}
		return queueCallDTOList;
	}

	/**
	 * Rebuilds the wanted sequence (header, waiting calls, header, answered calls, header,
	 * history) and then reconciles listItems against it. New rows are added before stale ones are
	 * removed, and headers are refreshed last because their counts come from the final list. A
	 * null queue gives just the three headers, and every other row is removed.
	 */
	public void setData(QueueDTO queueDTO) {
		List<ListItem> listItemList = new ArrayList<>();

		listItemList.add(headerCallsInQueue);

		for (QueueCallDTO queueCallDTO : getQueueCalls(queueDTO, false)) {
			ListItem i = new ListItem(ListItemType.CALL_IN_QUEUE, queueCallDTO);
			listItemList.add(i);
		}

		listItemList.add(headerActiveCalls);

		for (QueueCallDTO queueCallDTO : getQueueCalls(queueDTO, true)) {
			ListItem i = new ListItem(ListItemType.ACTIVE_CALLS, queueCallDTO);
			listItemList.add(i);
		}

		listItemList.add(headerHistory);

		if (queueDTO != null) {
			// Logged calls come from the API client's cache by queue key; a null result leaves the
			// history section empty.
			List<LoggedCallDTO> loggedCalls = ValtatixApplication.getAPIClient().getCache().getLoggedCalls(queueDTO.getKey());
			if (loggedCalls != null) {
				for (LoggedCallDTO loggedCallDTO : loggedCalls) {
					listItemList.add(new ListItem(ListItemType.HISTORY, loggedCallDTO));
				}
			}
		}

		// The wanted list's order only decides the order of the insert calls; each row's slot is
		// computed by addItemIfNotInList from the rows already present.
		for (ListItem i : listItemList) {
			addItemIfNotInList(i);
		}

		// Any live row with no match in the wanted list is removed. The loop reads a snapshot, so
		// removals do not shift it.
		for (ListItem listItem : listItems) {
			removeItemIfNotInList(listItemList, listItem);
		}

		// The counts in the header labels may have changed, so all headers are rebound.
		updateHeaders();

	}

	/**
	 * Keeps item when the wanted list holds a row of the same type that matches it. Headers match
	 * by header type, waiting calls by join time, original position and caller number, and
	 * answered calls by start time and caller number. History rows match whenever any history row
	 * is wanted, and two calls with null join or start times also count as a match. Otherwise the
	 * row is dropped at its current index. Example: once a waiting call is answered, no
	 * CALL_IN_QUEUE row matches its join time any more, so its row goes; addItemIfNotInList has
	 * already added it under the answered section.
	 */
	private void removeItemIfNotInList(List<ListItem> listItemList, ListItem item) {
		boolean remove = true;
		for (ListItem i : listItemList) {

			if (i.getListItemType() == item.getListItemType()) {
				if (i.getListItemType() == ListItemType.HEADER) {
					HeaderItem headerItem = ((HeaderItem) i.getData());
					if (headerItem.listHeaderType == ((HeaderItem) item.getData()).listHeaderType) {
						remove = false;
					}
				} else if (i.getListItemType() == ListItemType.CALL_IN_QUEUE) {
					QueueCallDTO queueCallDTO = ((QueueCallDTO) i.getData());
					QueueCallDTO queueCallDTOI = ((QueueCallDTO) item.getData());

					if (queueCallDTO.getJoinTime() != null && queueCallDTOI.getJoinTime() != null) {
						if (queueCallDTO.getJoinTime().equals(queueCallDTOI.getJoinTime())
								&& queueCallDTO.getOriginalPosition().equals(queueCallDTOI.getOriginalPosition())
								&& queueCallDTO.getCaller().getNumber().equals(queueCallDTOI.getCaller().getNumber())) {
							remove = false;
						}
					} else if (queueCallDTO.getJoinTime() == null && queueCallDTOI.getJoinTime() == null) {
						remove = false;
					}
				} else if (i.getListItemType() == ListItemType.ACTIVE_CALLS) {
					QueueCallDTO queueCallDTO = ((QueueCallDTO) i.getData());
					QueueCallDTO queueCallDTOI = ((QueueCallDTO) item.getData());

					if (queueCallDTO.getStartTime() != null && queueCallDTOI.getStartTime() != null) {
						if (queueCallDTO.getStartTime().equals(queueCallDTOI.getStartTime())
								&& queueCallDTO.getCaller().getNumber().equals(queueCallDTOI.getCaller().getNumber())) {
							remove = false;
						}
					} else if (queueCallDTO.getStartTime() == null && queueCallDTOI.getStartTime() == null) {
						remove = false;
					}
				} else if (i.getListItemType() == ListItemType.HISTORY) {
					// History items are kept as long as the new list has any history entry
					remove = false;
				}

			}
		}
		if (remove) {
			// indexOf uses identity here, since ListItem has no equals, so the exact live row is
			// found; the notify uses the index from before the removal.
			int position = listItems.indexOf(item);
			listItems.remove(position);
			notifyItemRemoved(position);
		}
	}

	/**
	 * Scans live rows of the same type for a match, using the same keys as removeItemIfNotInList,
	 * except that history rows match on start time, duration and number. A matched row is left
	 * alone, apart from a waiting call, which may be replaced in its slot. An unmatched row is
	 * inserted at a slot chosen per section.
	 */
	private void addItemIfNotInList(ListItem listItem) {
		boolean found = false;
		boolean replace = false;
		int replacePosition = -1;
		int position = -1;
		for (ListItem listItemsItem : listItems) {
			if (listItemsItem.getListItemType() == listItem.getListItemType()) {
				if (listItemsItem.getListItemType() == ListItemType.HEADER) {
					HeaderItem headerItem = ((HeaderItem) listItemsItem.getData());
					if (headerItem.listHeaderType == ((HeaderItem) listItem.getData()).listHeaderType) {
						found = true;
					}
				} else if (listItemsItem.getListItemType() == ListItemType.CALL_IN_QUEUE) {
					QueueCallDTO queueCallDTO = ((QueueCallDTO) listItemsItem.getData());
					QueueCallDTO queueCallDTOI = ((QueueCallDTO) listItem.getData());
					if (queueCallDTO.getJoinTime() != null && queueCallDTOI.getJoinTime() != null) {
						if (queueCallDTO.getJoinTime().equals(queueCallDTOI.getJoinTime())
								&& queueCallDTO.getOriginalPosition().equals(queueCallDTOI.getOriginalPosition())
								&& queueCallDTO.getCaller().getNumber().equals(queueCallDTOI.getCaller().getNumber())) {
							found = true;
							// A matched waiting call is swapped in when its queue position
							// changed, for example from 3 to 2, so the row rebinds with the new
							// number. A call now at position 1 is swapped in every time.
							if (!queueCallDTO.getPosition().equals(queueCallDTOI.getPosition())  ||
									queueCallDTOI.getPosition() == 1) {
								replace = true;
								replacePosition = listItems.indexOf(listItemsItem);
							}
						}
					} else if (queueCallDTO.getJoinTime() == null && queueCallDTOI.getJoinTime() == null) {
						found = true;
					}
					if (!found)
						position = listItems.indexOf(headerCallsInQueue) + 1;
				} else if (listItemsItem.getListItemType() == ListItemType.ACTIVE_CALLS) {
					QueueCallDTO queueCallDTO = ((QueueCallDTO) listItemsItem.getData());
					QueueCallDTO queueCallDTOI = ((QueueCallDTO) listItem.getData());

					if (queueCallDTO.getStartTime() != null && queueCallDTOI.getStartTime() != null) {
						if (queueCallDTO.getStartTime().equals(queueCallDTOI.getStartTime()) &&
								queueCallDTO.getCaller().getNumber().equals(queueCallDTOI.getCaller().getNumber())) {
							found = true;
						}
					} else if (queueCallDTO.getStartTime() == null && queueCallDTOI.getStartTime() == null) {
						found = true;
					}
					if (!found)
						position = listItems.indexOf(headerActiveCalls) + 1;
				} else if (listItemsItem.getListItemType() == ListItemType.HISTORY) {
					LoggedCallDTO loggedCallDTO = ((LoggedCallDTO) listItemsItem.getData());
					LoggedCallDTO loggedCallDTOI = ((LoggedCallDTO) listItem.getData());

					if (loggedCallDTO.getStartTime().equals(loggedCallDTOI.getStartTime()) &&
							loggedCallDTO.getDurationInSeconds() == loggedCallDTOI.getDurationInSeconds() &&
							loggedCallDTO.getTelephoneNumber().getNumber().equals(loggedCallDTOI.getTelephoneNumber().getNumber())) {
						found = true;
					}
				}
			}
		}
		// An unmatched waiting call is placed by scanning from just after its header up to the
		// answered-calls header; the slot ends up right after the last row whose queue position is
		// greater. Example: header at 0, rows with positions 3 and 1 at indexes 1 and 2, new
		// position 2. Row 1 gives slot 2, row 2 does not, so the call lands between them. Rows
		// with a null position never move the slot.
		if (!found && listItem.getListItemType() == ListItemType.CALL_IN_QUEUE) {
			position = listItems.indexOf(headerCallsInQueue) + 1;

			// On the first setData the answered-calls header is not yet present, so indexOf gives
			// -1 and the loop is skipped. Each new waiting call then goes directly after its
			// header, ahead of those added before it.
			if (listItems.indexOf(headerActiveCalls) != position) {
				int tempPosition = position;
				while (position < listItems.indexOf(headerActiveCalls)) {
					QueueCallDTO existingCall = ((QueueCallDTO) listItems.get(position).getData());
					QueueCallDTO newCall = ((QueueCallDTO) listItem.getData());
					if (newCall.getPosition() != null && existingCall.getPosition() != null
							&& existingCall.getPosition() > newCall.getPosition()) {
						tempPosition = position + 1;
					}
					position++;
				}
				position = tempPosition;
			}
		}

		// Answered calls are placed the same way, between their header and the history header,
		// after the last row that started later, so newer calls come first. Example: with existing
		// start times 10:05 and 10:00, a new 10:02 lands between them. Before the history header
		// exists, each goes directly after its header.
		if (!found && listItem.getListItemType() == ListItemType.ACTIVE_CALLS) {
			position = listItems.indexOf(headerActiveCalls) + 1;

			if (listItems.indexOf(headerHistory) != position) {
				int tempPosition = position;
				while (position < listItems.indexOf(headerHistory)) {
					QueueCallDTO existingCall = ((QueueCallDTO) listItems.get(position).getData());
					QueueCallDTO newCall = ((QueueCallDTO) listItem.getData());
					if (newCall.getStartTime() != null && existingCall.getStartTime() != null
							&& existingCall.getStartTime().getTime() > newCall.getStartTime().getTime()) {
						tempPosition = position + 1;
					}
					position++;
				}
				position = tempPosition;
			}
		}

		// History rows go between the history header and the end of the list, after the last row
		// with a later start time. When the section is empty the slot equals the size, and the row
		// is appended.
		if (!found && listItem.getListItemType() == ListItemType.HISTORY) {
			position = listItems.indexOf(headerHistory) + 1;

			if (listItems.size() != position) {
				int tempPosition = position;
				while (position < listItems.size()) {
					LoggedCallDTO existingCall = ((LoggedCallDTO) listItems.get(position).getData());
					LoggedCallDTO newCall = ((LoggedCallDTO) listItem.getData());
					if (existingCall.getStartTime().getTime() > newCall.getStartTime().getTime()) {
						tempPosition = position + 1;
					}
					position++;
				}
				position = tempPosition;
			}
		}

		// Position is still -1 only for an unmatched header, which is appended; that is how the
		// three headers land in order on the first setData.
		if (!found) {
			if (position != -1) {
				listItems.add(position, listItem);
			} else {
				listItems.add(listItem);
			}

			// The index is looked up again after insertion, so the notify gives the row's final
			// place.
			notifyItemInserted(listItems.indexOf(listItem));
		} else if (replace) {
			listItems.set(replacePosition, listItem);
			notifyItemChanged(listItems.indexOf(listItem));
		}
	}

	/**
	 * Header indexes are gathered first, then each one is notified so its label is rebound with
	 * current counts.
	 */
	private void updateHeaders() {
		List<Integer> notify = new ArrayList<>();

		for (ListItem i : listItems) {
			if (i.getListItemType() == ListItemType.HEADER) {
				notify.add(listItems.indexOf(i));
			}
		}

		for (Integer i : notify) {
			notifyItemChanged(i);
		}

	}

	/**
	 * Counts waiting-call rows that have a join time; rows with a null join time are left out of
	 * the header number.
	 */
	private int countCallsInQueue() {
		int nr = 0;

		for (ListItem item : listItems) {
			if (item.getListItemType() == ListItemType.CALL_IN_QUEUE) {
				QueueCallDTO d = ((QueueCallDTO) item.getData());
				if (d.getJoinTime() != null) {
					nr++;
				}
			}
		}

		return nr;
	}

	/**
	 * Builds the header label as the localized text, then ": " and a count, all uppercased. The
	 * count is red when above zero: 2 waiting calls give the prefix in the normal color and "2" in
	 * red. The history header has no count.
	 */
	private void updateHeaderViewHolder(HeaderViewHolder holder, int position) {
		Spannable printedString = new SpannableString("");
		if (getListItem(position).getListItemType() == ListItemType.HEADER) {
			HeaderItem item = (HeaderItem) getListItem(position).getData();
			if (item.getListHeaderType() == ListHeaderType.CALLS_IN_QUEUE) {
				int nr = countCallsInQueue();
				String toPrint = mContext.getString(R.string.queue_overview_header_in_queue) + ": ";
				printedString = new SpannableString((toPrint + String.valueOf(nr)).toUpperCase());
				if (nr > 0) {
					printedString.setSpan(new ForegroundColorSpan(Color.RED), toPrint.length(), printedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if (item.getListHeaderType() == ListHeaderType.ACTIVE_CALLS) {
				int nr = 0;

				ListItem temp = null;

				for (ListItem i : listItems) {
					if (i.getListItemType() == ListItemType.ACTIVE_CALLS) {
						temp = i;
						nr++;
					}
				}

				// A lone answered-call row with no start time is shown as 0 active calls.
				if (nr == 1 && temp != null && ((QueueCallDTO) temp.getData()).getStartTime() == null) {
					nr = 0;
				}

				String toPrint = mContext.getString(R.string.queue_overview_header_active_calls) + ": ";
				printedString = new SpannableString((toPrint + String.valueOf(nr)).toUpperCase());
				if (nr > 0) {
					printedString.setSpan(new ForegroundColorSpan(Color.RED), toPrint.length(), printedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if (item.getListHeaderType() == ListHeaderType.HISTORY) {
				printedString = new SpannableString(mContext.getString(R.string.queue_overview_header_history).toUpperCase());
			}
		}

		// Casing is already applied in code, so the view's own all-caps transform is turned off
		// and the text with its span is shown as built.
		holder.title.setAllCaps(false);
		holder.title.setText(printedString);

	}

	/**
	 * Binds an answered call. It shows the caller's contact name (company first, else first and
	 * last name joined by a space, else the unknown string), a caller id, and the agent's avatar,
	 * whose tap opens that agent. It also runs a timer from the call's start time.
	 */
	private void updateInCallView(final InCallViewHolder holder, int position) {
		final QueueCallDTO queueCallDTO = (QueueCallDTO) listItems.get(position).getData();

		holder.cardView.setVisibility(View.VISIBLE);

		holder.call.setImageDrawable(ImageHelperUtils.getDrawableInColor(mContext, R.drawable.ic_phone_in_talk_black_24dp, mContext.getResources().getColor(R.color.app_red)));

		String callerText = "";

		// Override name if there is a contact.
		if (queueCallDTO.getCallerContact() != null) {
			ContactDTO contactDTO = queueCallDTO.getCallerContact();
			if (contactDTO.getCompanyName() != null && !contactDTO.getCompanyName().isEmpty()) {
				callerText = contactDTO.getCompanyName();
			} else {
				if (contactDTO.getFirstName() != null && !contactDTO.getFirstName().isEmpty()) {
					callerText = contactDTO.getFirstName();
				}
				if (contactDTO.getLastName() != null && !contactDTO.getLastName().isEmpty()) {
					if (callerText.isEmpty())
						callerText = contactDTO.getLastName();
					else {
						callerText += " " + contactDTO.getLastName();
					}
				}
			}
		}

		if (callerText.isEmpty()) {
			holder.name.setText(mContext.getString(R.string.unknown));
		} else {
			holder.name.setText(callerText);
		}

		// The original caller is shown when it is a real number. Otherwise the caller number is
		// shown, except that it reads as unknown when it is not a number or equals the agent's
		// fixed or mobile number in national format.
		if (queueCallDTO.getOriginalCaller() != null && queueCallDTO.getOriginalCaller().getType() != NumberDTO.NumberType.NOT_A_NUMBER) {
			holder.callerId.setText(ContactHelper.getDisplayNumberFromNumberDTO(queueCallDTO.getOriginalCaller()));
		} else {
			if (queueCallDTO.getCaller().getType() != NumberDTO.NumberType.NOT_A_NUMBER) {
				if (queueCallDTO.getAgent() != null && queueCallDTO.getAgent().getContact() != null &&
						queueCallDTO.getAgent().getContact().getFixed() != null &&
						queueCallDTO.getCaller().getNationalFormat().equals(queueCallDTO.getAgent().getContact().getFixed().getNationalFormat())) {
					holder.callerId.setText(mContext.getString(R.string.unknown));
				} else if (queueCallDTO.getAgent() != null && queueCallDTO.getAgent().getContact() != null &&
						queueCallDTO.getAgent().getContact().getMobile() != null &&
						queueCallDTO.getCaller().getNationalFormat().equals(queueCallDTO.getAgent().getContact().getMobile().getNationalFormat())) {
					holder.callerId.setText(mContext.getString(R.string.unknown));
				} else {
					holder.callerId.setText(ContactHelper.getDisplayNumberFromNumberDTO(queueCallDTO.getCaller()));
				}
			} else
				holder.callerId.setText(mContext.getString(R.string.unknown));
		}

		QueueMemberDTO queueMemberDTO = queueCallDTO.getAgent();
		RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.empty_avatar_48);
		// An answered call without an agent passes a null contact, as an agent without a contact
		// would.
		GlideHelper.getOvalAvatar(mContext, mListener.getRequestManager(), queueMemberDTO != null ? queueMemberDTO.getContact() : null, requestOptions).into(holder.avatarImage);

		holder.callDuration.setStartDate(queueCallDTO.getStartTime());

		holder.avatarImage.setOnClickListener(v -> mListener.viewQueueMember(queueCallDTO.getAgent()));
	}

	/**
	 * Binds a waiting call: its queue position, the contact name or the unknown string in the view
	 * held as telephoneNumber, the original caller's display number in the view held as
	 * callerName, and a timer running from the join time.
	 */
	private void updateQueuedCall(InQueuedViewHolder holder, int position) {
		final QueueCallDTO queueCallDTO = ((QueueCallDTO) getListItem(position).getData());
		holder.position.setText(String.valueOf(queueCallDTO.getPosition()));

		String callerText = "";

		// Override name if there is a contact.
		if (queueCallDTO.getCallerContact() != null) {
			ContactDTO contactDTO = queueCallDTO.getCallerContact();
			if (contactDTO.getCompanyName() != null && !contactDTO.getCompanyName().isEmpty()) {
				callerText = contactDTO.getCompanyName();
			} else {
				if (contactDTO.getFirstName() != null && !contactDTO.getFirstName().isEmpty()) {
					callerText = contactDTO.getFirstName();
				}
				if (contactDTO.getLastName() != null && !contactDTO.getLastName().isEmpty()) {
					if (callerText.isEmpty())
						callerText = contactDTO.getLastName();
					else {
						callerText += " " + contactDTO.getLastName();
					}
				}
			}
		}

		if (callerText.isEmpty()) {
			holder.telephoneNumber.setText(mContext.getString(R.string.unknown));
		} else {
			holder.telephoneNumber.setText(callerText);
		}

		holder.callerName.setText(ContactHelper.getDisplayNumberFromNumberDTO(queueCallDTO.getOriginalCaller()));

		holder.callDuration.setStartDate(queueCallDTO.getJoinTime());
	}

	/**
	 * Binds a history row. It shows a name built the same way as on the call rows, an icon for the
	 * call type, a date and a call button, and a row tap opens the details view for this queue.
	 */
	private void updateLoggedCallsView(HistoryViewHolder holder, int position) {
		final LoggedCallDTO loggedCall = ((LoggedCallDTO) getListItem(position).getData());

		String fullName = "";

		if (loggedCall.getContact() != null) {
			ContactDTO c = loggedCall.getContact();
			if (c.getCompanyName() != null && !c.getCompanyName().isEmpty()) {
				fullName = loggedCall.getContact().getCompanyName();
			} else {

				if (c.getFirstName() != null && !c.getFirstName().isEmpty()) {
					fullName = c.getFirstName();
				}

				if (c.getLastName() != null && !c.getLastName().isEmpty()) {
					if (fullName.isEmpty()) {
						fullName = c.getLastName();
					} else {
						fullName += " " + c.getLastName();
					}
				}
			}
		}

		if (fullName.isEmpty())
			fullName = mContext.getResources().getString(R.string.unknown);

		LoggedCallsUtils.setIconByLoggedCall(loggedCall, holder.callType);

		// The call button shows only when the logged number is non-empty; tapping it hands the
		// logged call to the listener.
		if (loggedCall.getTelephoneNumber().getNumber() != null && !loggedCall.getTelephoneNumber().getNumber().isEmpty()) {
			holder.call.setVisibility(View.VISIBLE);
			holder.call.setOnClickListener(v -> mListener.callLoggedCall(loggedCall));
		} else {
			holder.call.setVisibility(View.GONE);
		}

		// A name made only of spaces, such as a company name of "  ", is not empty above but trims
		// to empty here, so it also shows as unknown.
		if (fullName.trim().isEmpty()) {
			holder.callerName.setText(mContext.getString(R.string.unknown));
		} else {
			holder.callerName.setText(fullName);
		}

		if (loggedCall.getTelephoneNumber().getNumber() != null && !loggedCall.getTelephoneNumber().getNumber().isEmpty()) {
			holder.callerId.setText(ContactHelper.getDisplayNumberFromNumberDTO(loggedCall.getTelephoneNumber()));
		} else {
			holder.callerId.setText(mContext.getString(R.string.unknown));
		}

		holder.callDate.setText(DateFormatHelper.formatBrief(mContext, loggedCall.getStartTime(), true));

		// The details view receives the whole queue and the logged call, wrapped in a LoggedCall
		// with false as its second argument.
		holder.rootView.setOnClickListener(v -> mListener.openDetailsView(mQueueDTO, new LoggedCall(loggedCall, false)));
	}

	@Override
	public int getItemCount() {
		return listItems.size();
	}

	private static class HeaderViewHolder extends ViewHolder {
		TextView title;

		public HeaderViewHolder(View itemView, int type) {
			super(itemView, type);
			title = itemView.findViewById(R.id.title);
		}
	}

	private static class InQueuedViewHolder extends ViewHolder {
		TextView telephoneNumber;
		ValtatixTimeCounter callDuration;
		TextView position;
		TextView callerName;
		CardView cardView;

		public InQueuedViewHolder(View itemView, int type) {
			super(itemView, type);
			telephoneNumber = itemView.findViewById(R.id.caller);
			callDuration = itemView.findViewById(R.id.duration);
			position = itemView.findViewById(R.id.position);
			callerName = itemView.findViewById(R.id.callerName);
			cardView = itemView.findViewById(R.id.card_view);
		}
	}

	private static class InCallViewHolder extends ViewHolder {

		TextView name;
		TextView callerId;
		ValtatixTimeCounter callDuration;
		ImageView call;
		ImageView avatarImage;
		CardView cardView;

		public InCallViewHolder(View itemView, int type) {
			super(itemView, type);
			name = itemView.findViewById(R.id.name);
			callerId = itemView.findViewById(R.id.caller_id);
			callDuration = itemView.findViewById(R.id.call_duration);
			call = itemView.findViewById(R.id.call);
			avatarImage = itemView.findViewById(R.id.avatar_image_view);
			cardView = itemView.findViewById(R.id.card_view);
		}
	}

	private static class HistoryViewHolder extends ViewHolder {
		View rootView;

		TextView callDate;
		TextView callerName;
		TextView callerId;
		ImageView callType;
		ImageView call;

		public HistoryViewHolder(View itemView, int type) {
			super(itemView, type);
			rootView = itemView.findViewById(R.id.rootView_logged_calls_queue_overview);
			callDate = itemView.findViewById(R.id.call_date);
			callerName = itemView.findViewById(R.id.caller_name);
			callerId = itemView.findViewById(R.id.caller_id);
			callType = itemView.findViewById(R.id.call_type);
			call = itemView.findViewById(R.id.call);
		}
	}

	/**
	 * Base holder for every row; type keeps the view type the holder was built for, or -1 for the
	 * blank fallback.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		int type;

		public ViewHolder(View v, int type) {
			super(v);
			this.type = type;
		}
	}

	/**
	 * The ordinals are the adapter's view types, so reordering the constants changes those ints.
	 */
	private enum ListItemType {
		HEADER,
		CALL_IN_QUEUE,
		ACTIVE_CALLS,
		HISTORY
	}

	private enum ListHeaderType {
		CALLS_IN_QUEUE,
		ACTIVE_CALLS,
		HISTORY
	}

	/**
	 * Pairs a row type with its data: HeaderItem for HEADER, QueueCallDTO for the two call types
	 * and LoggedCallDTO for HISTORY. The casts elsewhere rely on this pairing.
	 */
	private class ListItem {
		private ListItemType listItemType;
		private Object data;

		ListItem(ListItemType listItemType, Object data) {
			this.listItemType = listItemType;
			this.data = data;
		}

		public ListItemType getListItemType() {
			return listItemType;
		}

		public void setListItemType(ListItemType listItemType) {
			this.listItemType = listItemType;
		}

		public Object getData() {
			return data;
		}

		public void setData(Object data) {
			this.data = data;
		}

		/**
		 * Always returns NO_ID, matching setHasStableIds(false).
		 */
		public long getStableId() {
			return RecyclerView.NO_ID;
		}
	}

	/**
	 * Implemented by the hosting Context; the inherited GlideInterface supplies getRequestManager
	 * for avatar loading.
	 */
	public interface QueueOverviewListener extends ColleagueContract.GlideInterface {
		void viewQueueMember(QueueMemberDTO queueMemberDTO);

		void openDetailsView(QueueDTO queueDTO, HistoryItem historyItem);

		void callLoggedCall(LoggedCallDTO loggedCallDTO);
	}

	/**
	 * Header row data. Rows are matched by listHeaderType alone, and id stays NO_ID unless set.
	 */
	private class HeaderItem {
		long id = RecyclerView.NO_ID;
		private ListHeaderType listHeaderType;

		public HeaderItem(ListHeaderType listHeaderType) {
			this.listHeaderType = listHeaderType;
		}

		public ListHeaderType getListHeaderType() {
			return listHeaderType;
		}

		public void setListHeaderType(ListHeaderType listHeaderType) {
			this.listHeaderType = listHeaderType;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

	}

}
