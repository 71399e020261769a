/*
 * Defines the sort orders for lists of refers, queues, conferences, extensions, contacts, chats,
 * logged calls, conference members and favorites. Each SortMode constant wraps one
 * Comparator<Object>. That comparator first unwraps a Listable wrapper (or a QueueInfo, in name
 * sort) to the DTO inside, then orders by a name, number or time. The extension and contact modes
 * pass the real ordering to compareContacts, which picks the fields and calls compareValues to
 * join a primary and a secondary name. Most modes place a missing name, number or time first,
 * while CHAT_SESSIONS places a session with no dated message last. The comparators keep no state,
 * so each constant can be shared freely.
 */
package se.valtatix.android.otg.shared.data;

import java.util.Comparator;

import se.valtatix.android.otg.features.colleague.Favorite;
import se.valtatix.android.otg.shared.utils.QueueInfo;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.dto.ConferenceMemberDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.HasSentDate;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.ReferDTO;

public class Comparators {
    
    /**
     * Selects the key compareContacts uses: first name then last name, last name then first name,
     * or the fixed number (mobile when fixed is null).
     */
    public enum ContactComparsionType {
        FIRSTNAME,
        LASTNAME,
        NUMBER
    }

    /**
     * Every comparator takes Object, so each one tests types with instanceof and falls back to its
     * own fixed result for objects it does not expect.
     */
    public enum SortMode {
        /**
         * Orders refers and conferences by name and queues by description with String.compareTo,
         * so the order is case-sensitive: "Zeta" sorts before "alpha" because 'Z' (90) is below
         * 'a' (97).
         */
        PBXSORT_NAME(new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                // Unwraps the list wrappers and QueueInfo so that both sides are compared as plain
                // DTOs; any other object is kept as it is.
                if(lhs instanceof Listable.QueueListable) {
                    lhs = ((Listable.QueueListable)lhs).getData();
                } else if(lhs instanceof Listable.ReferListable) {
                    lhs = ((Listable.ReferListable)lhs).getData();
                } else if(lhs instanceof Listable.ConferenceListable) {
                    lhs = ((Listable.ConferenceListable)lhs).getData();
                } else if(lhs instanceof QueueInfo) {
                    lhs = ((QueueInfo)lhs).getQueue();
                }
                if(rhs instanceof Listable.QueueListable) {
                    rhs = ((Listable.QueueListable)rhs).getData();
                } else if(rhs instanceof Listable.ReferListable) {
                    rhs = ((Listable.ReferListable)rhs).getData();
                } else if(rhs instanceof Listable.ConferenceListable) {
                    rhs = ((Listable.ConferenceListable)rhs).getData();
                } else if(rhs instanceof QueueInfo) {
                    rhs = ((QueueInfo)rhs).getQueue();
                }

                String lhsCompare = null;
                String rhsCompare = null;
                // A null name or description returns at once: -1 when the left item has one, 1
                // when only the right does. Two nameless items tie and are checked first.
                if(Comparators.isNamelessPbx(lhs) && Comparators.isNamelessPbx(rhs)) {
                    return 0;
                }
                if(lhs instanceof ReferDTO && ((ReferDTO)lhs).getName() == null) {
                    return -1;
                }
                if(lhs instanceof ReferDTO) {
                    lhsCompare = ((ReferDTO)lhs).getName();
                }
                if(lhs instanceof QueueDTO && ((QueueDTO)lhs).getDescription() == null) {
                    return -1;
                }
                if(lhs instanceof QueueDTO) {
                    lhsCompare = ((QueueDTO)lhs).getDescription();
                }
                if(lhs instanceof ConferenceDTO && ((ConferenceDTO) lhs).getName() == null) {
                    return -1;
                }
                if(lhs instanceof ConferenceDTO) {
                    lhsCompare = ((ConferenceDTO)lhs).getName();
                }
                if(rhs instanceof ReferDTO && ((ReferDTO)rhs).getName() == null) {
                    return 1;
                }
                if(rhs instanceof ReferDTO) {
                    rhsCompare = ((ReferDTO)rhs).getName();
                }
                if(rhs instanceof QueueDTO && ((QueueDTO)rhs).getDescription() == null) {
                    return 1;
                }
                if(rhs instanceof QueueDTO) {
                    rhsCompare = ((QueueDTO)rhs).getDescription();
                }
                if(rhs instanceof ConferenceDTO && ((ConferenceDTO) rhs).getName() == null) {
                    return 1;
                }
                if(rhs instanceof ConferenceDTO) {
                    rhsCompare = ((ConferenceDTO)rhs).getName();
                }
                // An object of none of the three DTO types keeps a null key, so it sorts before
                // any named item.
                if(lhsCompare != null && rhsCompare != null) {
                    return lhsCompare.compareTo(rhsCompare);
                }
                if(lhsCompare == null && rhsCompare != null) {
                    return -1;
                }
                if(lhsCompare != null && rhsCompare == null) {
                    return 1;
                }
                // Reached only when neither side is a refer, queue or conference, since nameless
                // ones returned earlier; such items tie.
                return 0;
            }
        }),

        /**
         * Orders refers and queues by the number string of their contact's fixed number. The
         * comparison is textual, so "100" sorts before "20" because '1' is below '2'. A conference
         * never gets a number here and sorts like an item without one.
         */
        PBXSORT_NUMBER(new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                if(lhs instanceof Listable.QueueListable) {
                    lhs = ((Listable.QueueListable)lhs).getData();
                } else if(lhs instanceof Listable.ReferListable) {
                    lhs = ((Listable.ReferListable)lhs).getData();
                } else if(lhs instanceof Listable.ConferenceListable) {
                    lhs = ((Listable.ConferenceListable)lhs).getData();
                }

                if(rhs instanceof Listable.QueueListable) {
                    rhs = ((Listable.QueueListable)rhs).getData();
                } else if(rhs instanceof Listable.ReferListable) {
                    rhs = ((Listable.ReferListable)rhs).getData();
                } else if(rhs instanceof Listable.ConferenceListable) {
                    rhs = ((Listable.ConferenceListable)rhs).getData();
                }
                
                NumberDTO lhsCompare = null;
                NumberDTO rhsCompare = null;
                // A nameless refer or queue gives -1 or 1 at once, the same as in name sort, even
                // when a number is present. Two nameless refers or queues tie and are checked first.
                if(Comparators.isNamelessPbx(lhs) && !(lhs instanceof ConferenceDTO)
                        && Comparators.isNamelessPbx(rhs) && !(rhs instanceof ConferenceDTO)) {
                    return 0;
                }
                if(lhs instanceof ReferDTO && ((ReferDTO)lhs).getName() == null) {
                    return -1;
                }
                // A refer with no contact keeps a null key and so sorts before any numbered item.
                if(lhs instanceof ReferDTO && ((ReferDTO)lhs).getContact() != null) {
                    lhsCompare = ((ReferDTO)lhs).getContact().getFixed();
                }
                if(lhs instanceof QueueDTO && ((QueueDTO)lhs).getDescription() == null) {
                    return -1;
                }
                if(lhs instanceof QueueDTO) {
                    // A queue with no contact, or whose contact has no fixed number, keeps a null
                    // key in the same way.
                    lhsCompare = ((QueueDTO)lhs).getContact() == null ? null : ((QueueDTO)lhs).getContact().getFixed();
                }
                if(rhs instanceof ReferDTO && ((ReferDTO)rhs).getName() == null) {
                    return 1;
                }
                if(rhs instanceof ReferDTO && ((ReferDTO)rhs).getContact() != null) {
                    rhsCompare = ((ReferDTO)rhs).getContact().getFixed();
                }
                if(rhs instanceof QueueDTO && ((QueueDTO)rhs).getDescription() == null) {
                    return 1;
                }
                if(rhs instanceof QueueDTO) {
                    rhsCompare = ((QueueDTO)rhs).getContact() == null ? null : ((QueueDTO)rhs).getContact().getFixed();
                }
                // Only the number strings decide the order; names play no part once both items
                // have a number.
                if(lhsCompare != null && rhsCompare != null) {
                    return lhsCompare.getNumber().compareTo(rhsCompare.getNumber());
                }
                if(lhsCompare == null && rhsCompare != null) {
                    return -1;
                }
                if(lhsCompare != null && rhsCompare == null) {
                    return 1;
                }
                // Both keys are missing, for example a conference against a refer with no contact,
                // so the two tie.
                return 0;
            }
        }),

        /**
         * Places extensions before every other item and orders extensions by their contacts' first
         * name, then last name; two items that are not extensions tie.
         */
        EXTENSION_FIRSTNAME(new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                if(lhs instanceof Listable.ExtensionListable) {
                    lhs = ((Listable.ExtensionListable)lhs).getData();
                }
                if(rhs instanceof Listable.ExtensionListable) {
                    rhs = ((Listable.ExtensionListable)rhs).getData();
                }
                // The result is -1 when only the left is an extension and 1 when only the right
                // is, which keeps extensions at the front.
                if(lhs instanceof ExtensionDTO || rhs instanceof ExtensionDTO) {
                    if(rhs instanceof ExtensionDTO) {
                        if(lhs instanceof ExtensionDTO) {
                            return Comparators.compareContacts(((ExtensionDTO)lhs).getContact(), ((ExtensionDTO)rhs).getContact(), ContactComparsionType.FIRSTNAME);
                        } else {
                            return 1;
                        }
                    } else {
                        return -1;
                    }
                }
                return 0;
            }
        }),

        /**
         * Same layout as EXTENSION_FIRSTNAME, keyed on last name first and first name second.
         */
        EXTENSION_LASTNAME(new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                if(lhs instanceof Listable.ExtensionListable) {
                    lhs = ((Listable.ExtensionListable)lhs).getData();
                }
                if(rhs instanceof Listable.ExtensionListable) {
                    rhs = ((Listable.ExtensionListable)rhs).getData();
                }
                if(lhs instanceof ExtensionDTO || rhs instanceof ExtensionDTO) {
                    if(rhs instanceof ExtensionDTO) {
                        if(lhs instanceof ExtensionDTO) {
                            return Comparators.compareContacts(((ExtensionDTO)lhs).getContact(), ((ExtensionDTO)rhs).getContact(), ContactComparsionType.LASTNAME);
                        } else {
                            return 1;
                        }
                    } else {
                        return -1;
                    }
                }
                return 0;
            }
        }),

        /**
         * Same layout as EXTENSION_FIRSTNAME, keyed on the contact's fixed number, or the mobile
         * number when fixed is null.
         */
        EXTENSION_NUMBER(new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                if(lhs instanceof Listable.ExtensionListable) {
                    lhs = ((Listable.ExtensionListable)lhs).getData();
                }
                if(rhs instanceof Listable.ExtensionListable) {
                    rhs = ((Listable.ExtensionListable)rhs).getData();
                }
                if(lhs instanceof ExtensionDTO || rhs instanceof ExtensionDTO) {
                    if(rhs instanceof ExtensionDTO) {
                        if(lhs instanceof ExtensionDTO) {
                            return Comparators.compareContacts(((ExtensionDTO)lhs).getContact(), ((ExtensionDTO)rhs).getContact(), ContactComparsionType.NUMBER);
                        } else {
                            return 1;
                        }
                    } else {
                        return -1;
                    }
                }
                return 0;
            }
        }),

        /**
         * Unwraps conference member wrappers and orders contacts by first name, then last name. A
         * null side passes only through the other side's instanceof test, and compareContacts then
         * puts the null first.
         */
        CONTACT_FIRSTNAME(new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                if(lhs instanceof Listable.ConferenceMemberListable) {
                    lhs = ((Listable.ConferenceMemberListable)lhs).getData();
                }
                if(rhs instanceof Listable.ConferenceMemberListable) {
                    rhs = ((Listable.ConferenceMemberListable)rhs).getData();
                }
                if(lhs instanceof ContactDTO || rhs instanceof ContactDTO) {
                    return Comparators.compareContacts((ContactDTO) lhs, (ContactDTO) rhs, ContactComparsionType.FIRSTNAME);
                }
                return -1;
            }
        }),

        /**
         * Same as CONTACT_FIRSTNAME, keyed on last name first and first name second.
         */
        CONTACT_LASTNAME(new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                if(lhs instanceof Listable.ConferenceMemberListable) {
                    lhs = ((Listable.ConferenceMemberListable)lhs).getData();
                }
                if(rhs instanceof Listable.ConferenceMemberListable) {
                    rhs = ((Listable.ConferenceMemberListable)rhs).getData();
                }
                if(lhs instanceof ContactDTO || rhs instanceof ContactDTO) {
                    return Comparators.compareContacts((ContactDTO) lhs, (ContactDTO) rhs, ContactComparsionType.LASTNAME);
                }
                return -1;
            }
        }),

        /**
         * Same as CONTACT_FIRSTNAME, keyed on the fixed number, or the mobile number when fixed is
         * null.
         */
        CONTACT_NUMBER(new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                if(lhs instanceof Listable.ConferenceMemberListable) {
                    lhs = ((Listable.ConferenceMemberListable)lhs).getData();
                }
                if(rhs instanceof Listable.ConferenceMemberListable) {
                    rhs = ((Listable.ConferenceMemberListable)rhs).getData();
                }
                if(lhs instanceof ContactDTO || rhs instanceof ContactDTO) {
                    return Comparators.compareContacts((ContactDTO) lhs, (ContactDTO) rhs, ContactComparsionType.NUMBER);
                }
                return -1;
            }
        }),

        /**
         * Orders sessions newest first by the sent time of their latest message. With a left time
         * of 1000 and a right time of 2000 the result is 1, so the right session comes first.
         */
        CHAT_SESSIONS(new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                if((lhs instanceof ChatSessionDTO || rhs instanceof ChatSessionDTO) == false) {
                    return -1;
                }

                ChatSessionDTO lhsChat = (ChatSessionDTO)lhs;
                ChatSessionDTO rhsChat = (ChatSessionDTO)rhs;

                // A latest message with no sent date also counts as -1.
                long lhsTime = lhsChat.getLatestMessage() != null && lhsChat.getLatestMessage().getSent() != null ? lhsChat.getLatestMessage().getSent().getTime() : -1;
                long rhsTime = rhsChat.getLatestMessage() != null && rhsChat.getLatestMessage().getSent() != null ? rhsChat.getLatestMessage().getSent().getTime() : -1;

                int retVal = -1;
                // A session with no latest message counts as -1, so it sorts after every session
                // whose time is zero or more.
                if(lhsTime < rhsTime) {
                    retVal = 1;
                } else if(lhsTime > rhsTime) {
                    retVal = -1;
                } else if(lhsTime == rhsTime) {
                    retVal = 0;
                }
                return retVal;
            }
        }),

        /**
         * Orders sessions by name, case-sensitively, with null names at the front and empty names
         * at the back.
         */
        CHAT_DESCRIPTION(new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                if((lhs instanceof ChatSessionDTO || rhs instanceof ChatSessionDTO) == false) {
                    return -1;
                }

                ChatSessionDTO lhsChat = (ChatSessionDTO)lhs;
                ChatSessionDTO rhsChat = (ChatSessionDTO)rhs;

                // The first two conditions are identical, so the second branch never runs. A null
                // name on the left gives -1, a null name on the right gives 1, and two nulls
                // give 0.
                if(lhsChat.getName() == null && rhsChat.getName() != null) {
                    return -1;
                } else if(lhsChat.getName() == null && rhsChat.getName() != null) {
                    return 1;
                } else if(lhsChat.getName() != null && rhsChat.getName() == null) {
                    return 1;
                } else if(lhsChat.getName() == null && rhsChat.getName() == null) {
                    return 0;
                }
                // Empty names, unlike null ones, sort after non-empty names, so null, "Team" and
                // "" sort in that order; two empty names tie.
                if(lhsChat.getName().isEmpty() && rhsChat.getName().isEmpty()) {
                    return 0;
                } else if(lhsChat.getName().isEmpty()) {
                    return 1;
                } else if(rhsChat.getName().isEmpty()) {
                    return -1;
                }
                // Both names are non-null and non-empty here, so this plain case-sensitive
                // comparison cannot fail.
                return lhsChat.getName().compareTo(rhsChat.getName());
            }
        }),

        /**
         * Orders logged calls by start time, newest first.
         */
        LOGGED_CALL_DATE_SORT(new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                if((lhs instanceof LoggedCallDTO || rhs instanceof LoggedCallDTO) == false) {
                    return -1;
                }

                LoggedCallDTO lhsLoggedCall = (LoggedCallDTO)lhs;
                LoggedCallDTO rhsLoggedCall = (LoggedCallDTO)rhs;

                // A missing start time sorts first, and two missing start times tie.
                if(lhsLoggedCall.getStartTime() == null && rhsLoggedCall.getStartTime() == null) {
                    return 0;
                } else if(lhsLoggedCall.getStartTime() != null && rhsLoggedCall.getStartTime() == null) {
                    return 1;
                } else if(lhsLoggedCall.getStartTime() == null && rhsLoggedCall.getStartTime() != null) {
                    return -1;
                }
                // The arguments are swapped, so the larger start time sorts first; a missing time
                // still sorts before all of them.
                return rhsLoggedCall.getStartTime().compareTo(lhsLoggedCall.getStartTime());
            }
        }),

        /**
         * Orders conference members by join time, earliest first, with missing join times placed
         * before all others and tied with each other.
         */
        CONFERENCE_CONNECTION_TIME(new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                if((lhs instanceof ConferenceMemberDTO || rhs instanceof ConferenceMemberDTO) == false) {
                    return -1;
                }

                ConferenceMemberDTO lhsMember = (ConferenceMemberDTO)lhs;
                ConferenceMemberDTO rhsMember = (ConferenceMemberDTO)rhs;

                if(lhsMember.getJoinTime() == null && rhsMember.getJoinTime() == null) {
                    return 0;
                } else if(lhsMember.getJoinTime() != null && rhsMember.getJoinTime() == null) {
                    return 1;
                } else if(lhsMember.getJoinTime() == null && rhsMember.getJoinTime() != null) {
                    return -1;
                }
                return lhsMember.getJoinTime().compareTo(rhsMember.getJoinTime());
            }
        }),

        /**
         * Orders messages oldest first by sent time, the reverse of CHAT_SESSIONS.
         */
        CHAT_MESSAGES(new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                // Unlike the other modes, both sides must carry a sent date; otherwise the result
                // is -1.
                if((lhs instanceof HasSentDate && rhs instanceof HasSentDate) == false) {
                    return -1;
                }

                HasSentDate lhsHasSent = (HasSentDate)lhs;
                HasSentDate rhsHasSent = (HasSentDate)rhs;

                // A message without a sent date counts as -1, so it comes before every message
                // with a non-negative time.
                long lhsTime = lhsHasSent.getSent() != null ? lhsHasSent.getSent().getTime() : -1;
                long rhsTime = rhsHasSent.getSent() != null ? rhsHasSent.getSent().getTime() : -1;

                if(lhsTime < rhsTime) {
                    return -1;
                } else if(lhsTime > rhsTime) {
                    return 1;
                }

                return 0;
            }
        }),

        /**
         * Orders favorites by first name ignoring case, so "bo" and "Bo" tie. Both arguments must
         * be Favorite instances, or the cast fails.
         */
        FAVORITES(new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return ((Favorite)lhs).getFirstName().compareToIgnoreCase(((Favorite)rhs).getFirstName());
            }
        })
        ;

        /**
         * The comparator given to each constant, fixed at construction and never replaced.
         */
        private final Comparator<Object> mComparator;
        SortMode(Comparator<Object> comparator) {
            mComparator = comparator;
        }

        /**
         * Delegates to the wrapped comparator, so a constant can be called directly as a
         * comparison function.
         */
        public int compare(Object lhs, Object rhs) {
            return mComparator.compare(lhs, rhs);
        }

        /**
         * Exposes the wrapped comparator for APIs that take a Comparator, such as List.sort.
         */
        public Comparator<Object> getComparator() {
            return mComparator;
        }
    }

    /**
     * Puts null contacts first and makes two nulls tie; otherwise compares by the requested key.
     */
    private static int compareContacts(ContactDTO lhs, ContactDTO rhs, ContactComparsionType comparisionType) {
        if(lhs == null && rhs == null) {
            return 0;
        } else if(lhs == null) {
            return -1;
        } else if(rhs == null) {
            return 1;
        }
        
        String lhsCompare = "";
        String rhsCompare = "";
        switch(comparisionType) {
        case NUMBER:
            // If both fixed and mobile are null, the number counts as empty.
            NumberDTO lhsNumber = lhs.getFixed() == null ? lhs.getMobile() : lhs.getFixed();
            NumberDTO rhsNumber = rhs.getFixed() == null ? rhs.getMobile() : rhs.getFixed();
            // Mobile is used only when the fixed NumberDTO itself is null. A fixed entry whose
            // number string is null counts as "", even when a mobile number exists.
            lhsCompare = lhsNumber != null && lhsNumber.getNumber() != null ? lhsNumber.getNumber() : "";
            rhsCompare = rhsNumber != null && rhsNumber.getNumber() != null ? rhsNumber.getNumber() : "";
            // The comparison ignores case but is still textual, so "100" sorts before "20".
            return lhsCompare.compareToIgnoreCase(rhsCompare);
        // The default label shares the FIRSTNAME branch.
        default:
        case FIRSTNAME:
            // Despite their names, both locals hold the left contact's names, primary first; the
            // right contact's pair is passed straight into compareValues.
            lhsCompare = Utils.trimToNull(lhs.getFirstName());
            rhsCompare = Utils.trimToNull(lhs.getLastName());
            return compareValues(lhsCompare, rhsCompare,
                    Utils.trimToNull(rhs.getFirstName()),
                    Utils.trimToNull(rhs.getLastName()));
        case LASTNAME:
            // Same as FIRSTNAME with the roles swapped: last name is primary and first name is
            // secondary.
            lhsCompare = Utils.trimToNull(lhs.getLastName());
            rhsCompare = Utils.trimToNull(lhs.getFirstName());
            return compareValues(lhsCompare, rhsCompare,
                    Utils.trimToNull(rhs.getLastName()),
                    Utils.trimToNull(rhs.getFirstName()));
        }
    }

    /**
     * Compares a left pair (lhs primary, rhs secondary) with a right pair (lhs2 primary, rhs2
     * secondary), ignoring case. If both primaries are null, only the secondaries are compared,
     * with null read as "". If just one primary is null, that side sorts first. Otherwise each
     * side's primary and secondary are joined with no separator, so ("Ann", "E") ties with
     * ("Anne", null), and ("Al", "Bo") against ("al", "Ax") compares "albo" with "alax" and
     * returns a positive value.
     */
    public static int compareValues(String lhs, String rhs, String lhs2, String rhs2) {
        String lhsCompare;
        String rhsCompare;
        if((lhs == null && lhs2 == null) == false) {
            if(lhs == null) {
                return -1;
            }
            if(lhs2 == null) {
                return 1;
            }
            lhsCompare = lhs+(rhs == null ? "" : rhs);
            rhsCompare = lhs2+(rhs2 == null ? "" : rhs2);
        } else {
            lhsCompare = rhs == null ? "" : rhs;
            rhsCompare = rhs2 == null ? "" : rhs2;
        }
        return lhsCompare.compareToIgnoreCase(rhsCompare);
    }

    /**
     * True for a refer or conference with a null name, or a queue with a null description; false
     * for anything else, including null.
     */
    private static boolean isNamelessPbx(Object item) {
        return (item instanceof ReferDTO && ((ReferDTO)item).getName() == null)
                || (item instanceof QueueDTO && ((QueueDTO)item).getDescription() == null)
                || (item instanceof ConferenceDTO && ((ConferenceDTO)item).getName() == null);
    }

}
