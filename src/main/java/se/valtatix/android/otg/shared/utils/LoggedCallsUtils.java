/*
 * Orders history items newest first and can fold runs of similar calls into a single entry; it
 * also sets a call-type icon. sortObjectsByDate walks a descending copy of the items. When
 * grouping, it keeps the first call of each run and counts the later calls in that call's
 * matchedCalls. The two private predicates decide what continues a run.
 */
package se.valtatix.android.otg.shared.utils;

import android.view.View;
import android.widget.ImageView;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.features.history.LoggedCall;
import se.valtatix.api.internal.dto.LoggedCallDTO;

public class LoggedCallsUtils {

	public static Set<HistoryItem> sortObjectsByDate(Map<Date, HistoryItem> itemsByDate, boolean groupItems) {
		// The reversed comparator puts the newest dates first.
		Map<Date, HistoryItem> result = new TreeMap<>((date1, date2) -> date2.compareTo(date1));
		result.putAll(itemsByDate);
		
		// LinkedHashSet keeps the newest-first insertion order.
		Set<HistoryItem> itemSet = new LinkedHashSet<>();
		
		LoggedCall previousLoggedCall = null;
		LoggedCallDTO.LoggedCallType previousLoggedCallType = null;
		LoggedCall firstInGroupLoggedCall = null;
		String previousLoggedCallNumber = null;

		for(HistoryItem item : result.values()){
			if(groupItems) {

				boolean matchesPreviousCall = false;
				LoggedCallDTO.LoggedCallType loggedCallType = null;

				if (item.getType().equals(HistoryItem.HistoryItemType.LOGGED_CALL)) {
					LoggedCall loggedCall = (LoggedCall) item;
					loggedCallType = loggedCall.getLoggedCallType();

					// Each call is compared only with the call just before it, so a chain can span
					// far more than five hours. For example, calls at 20:00, 16:00 and 12:00 from
					// one number fold into one entry.
					if (previousLoggedCall != null &&
							previousLoggedCallType != null &&
							loggedCallTypesMatch(previousLoggedCallType, loggedCallType) &&
							timeIntervalMatch(previousLoggedCall.getReceivedTime(), loggedCall.getReceivedTime()) &&
							previousLoggedCallNumber != null &&
							loggedCall.getNumber() != null &&
							loggedCall.getNumber().getNumber() != null &&
							previousLoggedCallNumber.equals(loggedCall.getNumber().getNumber())) {

						// The head is the first call of the run and was added to itemSet when it
						// arrived. Matched calls therefore only raise its count.
						if (firstInGroupLoggedCall == null) {
							firstInGroupLoggedCall = previousLoggedCall;
						}
						firstInGroupLoggedCall.matchedCalls++;
						matchesPreviousCall = true;
					}

					previousLoggedCallNumber = loggedCall.getNumber() != null ? loggedCall.getNumber().getNumber() : null;
					previousLoggedCall = loggedCall;
				} else {
					// A non-call item breaks any run, because the next call has nothing to compare
					// with.
					previousLoggedCall = null;
					previousLoggedCallNumber = null;
				}


				// The run has ended. The head is already in the set, so adding it again changes
				// nothing, and the current item follows it.
				if (!matchesPreviousCall && firstInGroupLoggedCall != null) {

					itemSet.add(firstInGroupLoggedCall);
					itemSet.add(item);
					firstInGroupLoggedCall = null;

				} else if (!matchesPreviousCall && firstInGroupLoggedCall == null) {

					itemSet.add(item);

				}

				previousLoggedCallType = loggedCallType;
			} else {
				itemSet.add(item);
			}
		}

		return itemSet;
	}

	private static boolean loggedCallTypesMatch(LoggedCallDTO.LoggedCallType type1, LoggedCallDTO.LoggedCallType type2) {


		// Example: incoming after outgoing matches, and missed after missed matches, but missed
		// after incoming does not.
		if(type1.equals(LoggedCallDTO.LoggedCallType.incoming) || type1.equals(LoggedCallDTO.LoggedCallType.outgoing)) {
			// Incoming and outgoing calls are grouped together.
			if(type2.equals(LoggedCallDTO.LoggedCallType.incoming) || type2.equals(LoggedCallDTO.LoggedCallType.outgoing)) {
				return true;
			}
		} else if (type1.equals(type2)) {
			return true;
		}


		return false;
	}

	private static boolean timeIntervalMatch(Date date1, Date date2) {
		// Here date1 is the newer call. toHours truncates, so a gap of 5h59m gives 5 and matches,
		// while 6h gives 6 and does not.
		long difference = date1.getTime() - date2.getTime();
		long hours = TimeUnit.MILLISECONDS.toHours(difference);

		if(hours <= 5) {
			return true;
		} else {
			return false;
		}

	}

	
	public static void setIconByLoggedCall(LoggedCallDTO loggedCall, ImageView imageView) {
		// A null call leaves the view untouched.
		if(loggedCall == null) return;
		setIconByLoggedCall(loggedCall.getLoggedCallType(), imageView);
	}
	
	public static void setIconByLoggedCall(LoggedCallDTO.LoggedCallType loggedCallType, ImageView imageView) {
		if(imageView == null) return;
		
		// Made visible first, since a recycled row may have been hidden by an unknown call type.
		imageView.setVisibility(View.VISIBLE);
		switch (loggedCallType) {
			case incoming:
				imageView.setImageDrawable(ImageHelperUtils.getDrawableInColor(imageView.getContext(), R.drawable.ic_call_received_black_24dp, imageView.getResources().getColor(R.color.app_light_grey)));
				break;
			case outgoing:
				imageView.setImageDrawable(ImageHelperUtils.getDrawableInColor(imageView.getContext(), R.drawable.ic_call_made_black_24dp, imageView.getResources().getColor(R.color.app_mid_grey)));
				break;
			case missed:
				imageView.setImageDrawable(ImageHelperUtils.getDrawableInColor(imageView.getContext(), R.drawable.ic_call_missed_black_24dp, imageView.getResources().getColor(R.color.app_red)));
				break;
			case unknown:
				// Only unknown hides the view; the other cases leave it visible.
				imageView.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
		}
	}
}
