/*
 * Provides static helpers that turn the app's DTOs and the device address book into contacts,
 * display titles, number strings and call actions. Number searches check the API client's cache
 * first and then fall back to the Android contacts provider. Results are kept in static maps keyed
 * by the query string, and these maps last as long as the process. Address-book rows are folded
 * into one ContactDTO per contact ID. The number the search matched is stored under
 * NUMBER_TO_CALL_INFO, so getBestNumberFromContactDTO prefers it later. Titles and numbers are
 * formatted with libphonenumber, performCall routes a call by the user's call-method setting, and
 * lookupGlobalContactAndSet fills in contacts on call-log items asynchronously through RxJava.
 */
package se.valtatix.android.otg.shared.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.contact.ContactManager;
import se.valtatix.android.otg.features.colleague.Contact;
import se.valtatix.android.otg.features.settings.UserSettings;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.voip.VoipActivity;
import se.valtatix.android.otg.shared.activity.ActiveCallActivity;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.data.Listable;
import se.valtatix.android.otg.shared.data.LoggedCallGroup;
import se.valtatix.android.otg.shared.dialog.CallDialog;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.FavoriteDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.ReferDTO;
import se.valtatix.api.internal.dto.VoiceMessageDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;
import se.valtatix.api.internal.entity.EntityKey;

/**
 * Every member is static, so each caller in the process shares the same caches and the same
 * in-progress lookup map.
 */
public class ContactHelper {

    /**
     * Key in a contact's additional-fields map. getPhoneTelephoneBookContacts writes the matched
     * number under it, and getBestNumberFromContactDTO reads it first.
     */
    public static String NUMBER_TO_CALL_INFO = "NumberToCall";
    /**
     * Cache for fetchContactFromPartialNumber, keyed by the raw query string. No code in this
     * class removes entries, so a result stays for the life of the process.
     */
    private static HashMap<String, List<ContactDTO>> partialNumberCachedContacts = new HashMap<>();
    /**
     * Cache for fetchContactFromCompleteNumber. It works like the partial cache but only ever
     * holds keys longer than three characters.
     */
    private static HashMap<String, List<ContactDTO>> completeNumberCachedContacts = new HashMap<>();
    private static final Logger LOG = LoggerFactory.getLogger(ContactHelper.class);
    /**
     * Maps a phone number to its server lookup result. A key mapped to null means a lookup was
     * started and has not produced a match, and that also blocks a new request for that number.
     */
    private static HashMap<String, ContactDTO> lookingUp = new HashMap<>();

    /**
     * Unwraps the contact held by a refer, queue, extension, voicemail or logged call. A
     * ContactDTO is returned as itself, and any other type, or null, gives null.
     */
    public static ContactDTO getContact(Object obj) {
        if (obj instanceof ReferDTO)
            return ((ReferDTO) obj).getContact();
        else if (obj instanceof QueueDTO)
            return ((QueueDTO) obj).getContact();
        else if (obj instanceof ExtensionDTO)
            return ((ExtensionDTO) obj).getContact();
        else if (obj instanceof ContactDTO)
            return (ContactDTO) obj;
        else if (obj instanceof VoicemailDTO)
            return ((VoicemailDTO) obj).getContact();
        else if (obj instanceof LoggedCallDTO)
            return ((LoggedCallDTO) obj).getContact();
        return null;
    }

    // Returns null if no contact has contact photo or if contact had no matching telephone numbers in address book (or access to contact book is denied by user)
    public static Bitmap retrieveContactPhoto(Context mContext, String number) {
        // Without READ_CONTACTS the method returns null before touching the provider, just as it
        // does when no photo exists.
        if (!PermissionsHelper.isPermissionGranted(mContext, Manifest.permission.READ_CONTACTS))
            return null;

        ContentResolver contentResolver = mContext.getContentResolver();
        String contactId = null;

        // PhoneLookup's filter URI matches address-book entries by phone number. The number is
        // URI-encoded so that characters such as '+' or '#' stay inside one path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        String[] projection = {
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID
        };

        Cursor cursor =
                contentResolver.query(
                        uri,
                        projection,
                        null,
                        null,
                        null);

        if (cursor != null) {
            // Each row overwrites contactId, so when several contacts share the number, the
            // contact on the last row supplies the photo.
            while (cursor.moveToNext()) {
                contactId =
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }

        Bitmap photo = null;

        if (contactId != null) {
            try {
                // The ID string from the cursor is turned into a long to build the contact's
                // content URI. openContactPhotoInputStream gives null when the contact has no
                // photo.
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));

                if (inputStream != null) {
                    // Decoding happens only when available() reports bytes, so a stream that
                    // reports zero leaves photo null.
                    if (inputStream.available() > 0) {
                        photo = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();

            } catch (Exception e) {
                // Any other failure, for example a malformed ID or a provider error, is logged at
                // trace level and the method still returns null.
                LOG.trace("Crash when trying to load contact avatar from telephone book", e);
            }

        }

        return photo;
    }


    /**
     * Goes straight to the address book without the API cache or the static caches. Each match is
     * wrapped and appended to the caller's list, which must be mutable. Nothing is added for
     * queries shorter than three characters or without permission.
     */
    public static void getPhoneContacts(Context ctx, String partialNumber, List<Listable<?>> items) {
        for (ContactDTO contact : getPhoneTelephoneBookContacts(ctx, partialNumber)) {
            items.add(new Listable.ContactListable(contact));
        }
    }

    public static List<ContactDTO> fetchContactFromCompleteNumber(Context ctx, NumberDTO number) {
        // Tries the number's primary form first. Only when that gives an empty list does it retry
        // with the national format, and both attempts go through the complete-number cache.
        List<ContactDTO> foundObj = fetchContactFromCompleteNumber(ctx, number.getNumber());
        if (foundObj.isEmpty()) {
            foundObj = fetchContactFromCompleteNumber(ctx, number.getNationalFormat());
        }
        return foundObj;
    }

    public static List<ContactDTO> fetchContactFromCompleteNumber(Context ctx, String partialNumber) {
        List<ContactDTO> contact = new LinkedList<>();

        // A null query, or one of three characters or fewer, returns a fresh empty list that is
        // neither looked up nor cached. This bound is one character stricter than
        // getPhoneTelephoneBookContacts, which accepts three.
        if (partialNumber == null || partialNumber.length() <= 3) {
            return contact;
        }

        // A cache hit returns the very list stored earlier, so a caller that modifies it changes
        // what later callers get. Empty results are cached too.
        if (completeNumberCachedContacts.containsKey(partialNumber)) {
            contact = completeNumberCachedContacts.get(partialNumber);
            return contact;
        }

        if (partialNumber != null) {
            // The API cache lookup builds a NumberDTO with the logged-in country code. A hit gives
            // a one-element list, and the address book is not consulted.
            ContactDTO found = ValtatixApplication.getAPIClient().getCache().getContact(Utils.createNumberDTO(partialNumber, Utils.getLoggedInCountryCode()));

            if (found != null) {
                contact.add(found);
                completeNumberCachedContacts.put(partialNumber, contact);
                return contact;
            }
        }

        // Falls back to the device address book. The result is cached under the query string even
        // when it is empty, for example because permission was denied. A later permission grant
        // therefore does not change the answer for that string within the process.
        contact = ContactHelper.getPhoneTelephoneBookContacts(ctx, partialNumber);
        completeNumberCachedContacts.put(partialNumber, contact);
        return contact;
    }

    /**
     * Same two-step strategy as the complete-number overload: the primary form first, then the
     * national format when nothing was found, both going through the partial-number cache.
     */
    public static List<ContactDTO> fetchContactFromPartialNumber(Context ctx, NumberDTO number) {
        List<ContactDTO> foundObj = fetchContactFromPartialNumber(ctx, number.getNumber());
        if (foundObj.isEmpty()) {
            foundObj = fetchContactFromPartialNumber(ctx, number.getNationalFormat());
        }
        return foundObj;
    }

    /**
     * Unlike the complete variant there is no length check, so the cache is consulted for any
     * query. A null key is allowed because HashMap accepts it, and a null or under-three-character
     * query ends up caching an empty list.
     */
    public static List<ContactDTO> fetchContactFromPartialNumber(Context ctx, String partialNumber) {
        if (partialNumberCachedContacts.containsKey(partialNumber))
            return partialNumberCachedContacts.get(partialNumber);

        List<ContactDTO> contact = new LinkedList<>();

        if (partialNumber != null) {
            // A hit in the API cache short-circuits the address-book search and is cached as a
            // one-element list.
            ContactDTO found = ValtatixApplication.getAPIClient().getCache().getContact(Utils.createNumberDTO(partialNumber, Utils.getLoggedInCountryCode()));

            if (found != null) {
                contact.add(found);
                partialNumberCachedContacts.put(partialNumber, contact);
                return contact;
            }
        }

        // The address-book result is stored even when empty, so repeated searches for the same
        // string never query the provider again.
        contact = ContactHelper.getPhoneTelephoneBookContacts(ctx, partialNumber);

        partialNumberCachedContacts.put(partialNumber, contact);
        return contact;
    }

    /**
     * Reads all name, phone and email Data rows for one address-book contact and folds them into a
     * ContactDTO. It returns null when the contact has neither a given nor a family name.
     */
    private static ContactDTO getContactDTOForContactID(Context mContext, String contactID) {
        ContentResolver contentResolver = mContext.getContentResolver();

        String firstName = null;
        String lastname = null;
        String emails = null;

        String mobileOrFixed = null;
        String otherFixed = null;
        String home = null;
        String other = null;
        String workMobile = null;
        String faxWork = null;
        String faxHome = null;

        // The four placeholders are filled from whereParameters in order: the three MIME types,
        // then the contact ID. StructuredName.CONTACT_ID names the Data table's contact ID column,
        // so the filter applies to all three kinds of row.
        String where = ContactsContract.Data.MIMETYPE + " IN (?, ?, ?) AND " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?";
        String[] whereParameters = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, contactID};
        Cursor c = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, where, whereParameters, null);
        // No sort order is requested, so when several rows supply the same field, the last row
        // read wins. For example, a contact with two mobile numbers keeps only the later one in
        // mobileOrFixed.
        while (c.moveToNext()) {
            String contentType = c.getString(c.getColumnIndex(ContactsContract.Data.MIMETYPE));

            if (contentType.equalsIgnoreCase(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                firstName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                lastname = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
            }
            if (contentType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                int type = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String theNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Mobile goes to the contact's mobile number and work goes to fixed. Home, other,
                // work mobile and both fax kinds become labelled additional fields, and any other
                // phone type is dropped.
                switch (type) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        home = theNumber;
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        mobileOrFixed = theNumber;
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        otherFixed = theNumber;
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                        faxWork = theNumber;
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                        faxHome = theNumber;
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                        other = theNumber;
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                        workMobile = theNumber;
                        break;
                    default:
                        break;
                }
            } else if (contentType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                // Email.DATA holds the address. As with names and numbers, only the last email row
                // survives.
                String email = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                emails = email;
            }

        }
        c.close();
        ContactDTO contact = null;

        // A contact with only emails or numbers and no name gives null here.
        // getPhoneTelephoneBookContacts then builds a minimal contact from the display name
        // instead.
        if (!(firstName == null && lastname == null)) {
            contact = new ContactDTO();
            contact.setFirstName(firstName);
            contact.setLastName(lastname);
            if (mobileOrFixed != null) {
                // Address-book numbers are parsed with a null country code, while numbers from
                // getPhoneTelephoneBookContacts' fallback use the logged-in country.
                contact.setMobile(Utils.createNumberDTO(mobileOrFixed, null));

            }
            if (otherFixed != null) {
                contact.setFixed(Utils.createNumberDTO(otherFixed, null));

            }
            if (home != null) {
                if (!home.isEmpty()) {
                    NumberDTO homeNumber = Utils.createNumberDTO(home, null);
                    // Home is the first additional field written, so it starts a new map. Each
                    // later entry reuses the existing map when there is one, so the labels
                    // accumulate in one map.
                    Map<String, String> additional = new HashMap<>();
                    additional.put("Home", homeNumber.getNationalFormat());
                    contact.setAdditionalFields(additional);
                }
            }
            if (other != null) {
                NumberDTO otherNumber = Utils.createNumberDTO(other, null);
                if (otherNumber != null) {
                    Map<String, String> additional = contact.getAdditionalFields() == null ? new HashMap<>() : contact.getAdditionalFields();
                    additional.put("Other", otherNumber.getNationalFormat());
                    contact.setAdditionalFields(additional);
                }
            }
            if (workMobile != null) {
                NumberDTO workMobileNumber = Utils.createNumberDTO(workMobile, null);
                Map<String, String> additional = contact.getAdditionalFields() == null ? new HashMap<>() : contact.getAdditionalFields();
                additional.put("Work Mobile", workMobileNumber.getNationalFormat());
                contact.setAdditionalFields(additional);
            }
            if (faxWork != null) {
                NumberDTO faxWorkNumber = Utils.createNumberDTO(faxWork, null);
                Map<String, String> additional = contact.getAdditionalFields() == null ? new HashMap<>() : contact.getAdditionalFields();
                additional.put("Fax Work", faxWorkNumber.getNationalFormat());
                contact.setAdditionalFields(additional);
            }
            if (faxHome != null) {
                NumberDTO faxHomeNumber = Utils.createNumberDTO(faxHome, null);
                Map<String, String> additional = contact.getAdditionalFields() == null ? new HashMap<>() : contact.getAdditionalFields();
                additional.put("Fax Home", faxHomeNumber.getNationalFormat());
                contact.setAdditionalFields(additional);
            }
            // The email is set even when null, which leaves the DTO's email empty for contacts
            // without one.
            contact.setEmail(emails);
        }

        return contact;
    }

    /**
     * Goes through fetchContactFromPartialNumber, so it uses both the API cache and the
     * partial-number cache. Every result is wrapped in a Contact flagged as a phone-book contact,
     * including a match that came from the API cache.
     */
    public static void getPhoneTelephoneBookContacts(Context ctx, String partialNumber, List<PresentableItem> items) {
        for (ContactDTO contact : fetchContactFromPartialNumber(ctx, partialNumber)) {
            Contact c = new Contact(contact);
            c.setIsPhoneBookContact(true);
            items.add(c);
        }
    }

    public static List<ContactDTO> getPhoneTelephoneBookContacts(Context ctx, String phoneNumber) {
        List<ContactDTO> contacts = new LinkedList<>();

        // A null query or one shorter than three characters returns an empty list before the
        // permission check.
        if (phoneNumber == null || phoneNumber.length() < 3)
            return contacts;

        if (!PermissionsHelper.isPermissionGranted(ctx, Manifest.permission.READ_CONTACTS))
            return contacts;

        // The Phone filter URI returns one row per matching phone entry, so a contact with two
        // matching numbers appears twice in the result.
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        final String CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        final String DISPLAY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        final String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
        String[] projection = new String[]{DISPLAY_NAME, NUMBER, CONTACT_ID};
        Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);

        // The getCount check ends the loop at once on an empty cursor. Each row then runs a second
        // query through getContactDTOForContactID, so the cost grows with the number of matches.
        while (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            ContactDTO contact = ContactHelper.getContactDTOForContactID(ctx, cursor.getString(cursor.getColumnIndex(CONTACT_ID)));
            String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
            String number = cursor.getString(cursor.getColumnIndex(NUMBER));

            // Contacts without a structured name fall back to the display name as first name and
            // the matched row's number as fixed number, parsed with the logged-in country code.
            if (contact == null) {
                contact = new ContactDTO();
                contact.setFirstName(name);
                contact.setFixed(Utils.createNumberDTO(number, Utils.getLoggedInCountryCode()));
            }

            // getContactDTOForContactID creates the additional-fields map only for certain number
            // kinds, so it can still be null here.
            if (contact.getAdditionalFields() == null) {
                contact.setAdditionalFields(new HashMap<>());
            }

            // Stores the matched number's primary form so that getBestNumberFromContactDTO dials
            // the number the search hit, rather than the contact's fixed or mobile number.
            contact.getAdditionalFields().put(NUMBER_TO_CALL_INFO, Utils.createNumberDTO(number, Utils.getLoggedInCountryCode()).getNumber());
            contacts.add(contact);
        }

        if (cursor != null) {
            cursor.close();
        }

        return contacts;
    }

    /**
     * ctx is not used. The new contact carries only a fixed number, parsed with the logged-in
     * country code.
     */
    public static ContactDTO createContactWithNumber(Context ctx, String text) {
        ContactDTO dto = new ContactDTO();
        dto.setFixed(Utils.createNumberDTO(text, Utils.getLoggedInCountryCode()));
        return dto;
    }

    public static boolean hasContactInfo(ContactDTO cd) {
        // Null and empty strings do not count, and numbers and email are ignored. A contact with
        // only a company name still has contact info.
        return cd != null && (!TextUtils.isEmpty(cd.getFirstName()) || !TextUtils.isEmpty(cd.getLastName()) || !TextUtils.isEmpty(cd.getCompanyName()));
    }

    /**
     * A contact with no type but with a name or company counts as a phone-book contact, and one
     * with no type and no name gives an empty string. Types not listed here, such as undefined or
     * unknown, reach the end and return null, so callers must handle both "" and null.
     */
    public static String getSourceFromContact(Context ctx, ContactDTO contact) {
        if (contact == null) {
            return "";
        } else if (contact.getType() == null && ContactHelper.hasContactInfo(contact)) {
            return ctx.getString(R.string.contact_src_phone_book);
        } else if (contact.getType() == null) {
            return "";
        } else if (contact.getType() == ContactDTO.ContactDTOType.bound) {
            return ctx.getString(R.string.contact_src_bound);
        } else if (contact.getType() == ContactDTO.ContactDTOType.global) {
            return ctx.getString(R.string.contact_src_global);
        } else if (contact.getType() == ContactDTO.ContactDTOType.hidden) {
            return ctx.getString(R.string.contact_src_hidden);
        } else if (contact.getType() == ContactDTO.ContactDTOType.personal) {
            return ctx.getString(R.string.contact_src_personal);
        } else if (contact.getType() == ContactDTO.ContactDTOType.shared) {
            return ctx.getString(R.string.contact_src_shared);
        }
        return null;
    }

    /**
     * Writes the marker key to the account's user data as an empty string, then turns automatic
     * contacts sync on or off for that account. Only when activating does it also request an
     * immediate sync with the FORCE_FULL and force extras.
     */
    public static void activateSyncContacts(Context context, String username, boolean activate) {
        Account account = AccountUtils.getAccount(context, username);
        AccountManager.get(context).setUserData(account, "se.valtatix.android.otg.account.marker", "");
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, activate);

        if (activate) {
            Bundle b = new Bundle();
            b.putString("FORCE_FULL", "FORCE_FULL"); // performs a full sync
            b.putBoolean("force", true);
            ContentResolver.requestSync(account, ContactsContract.AUTHORITY, b);
        }
    }

    /**
     * A null contact never matches, and a null text matches every non-null contact. Otherwise the
     * checks run in order and the first one that hits returns true.
     */
    public static boolean checkIfContactContainsNameOrNumber(ContactDTO contact, String text,
                                                             int indexOfMatch) {
        if (contact == null) {
            return false;
        }

        if (text == null) {
            return true;
        }

        // Each field is lowercased before comparison but text is not. Text must therefore already
        // be lowercase to match names, company, department or the whole keyword string.
        String firstName = contact.getFirstName();
        String lastName = contact.getLastName();
        String companyName = contact.getCompanyName();
        NumberDTO fixedTel = contact.getFixed();
        NumberDTO mobileTel = contact.getMobile();
        String department = contact.getDepartment();
        String keywords = contact.getKeywords();

        // Betyder att namn börjar med det du skrivit
        if (firstName != null && firstName.toLowerCase().startsWith(text)) {
            // Om matchen var i namn och det visas namn
            if (indexOfMatch == 0) {
                // A first-name match counts only when indexOfMatch is 0. For any other index, the
                // remaining fields are still checked and may match.
                return true;
            }
        }

        // Betyder att Efternamn börjar med det du skrivit
        if (lastName != null && lastName.toLowerCase().startsWith(text)) {
            return true;
        }
        // Numbers match by prefix on the national or primary form. For example, text "070" matches
        // a number whose national format begins with "070".
        if (fixedTel != null && ContactHelper.numberDTOsNumberContainsText(fixedTel, text)) {
            return true;
        }
        if (mobileTel != null && ContactHelper.numberDTOsNumberContainsText(mobileTel, text)) {
            return true;
        }

        // Betyder att Företagsnamnet börjar med det du skrivit
        if (companyName != null && companyName.toLowerCase().startsWith(text)) {
            return true;
        }

        // Department is the only field matched anywhere inside the value. For example, "sale"
        // matches a department of "Presales" once it is lowercased.
        if (department != null && department.toLowerCase().contains(text)) {

            return true;
        }

        if (keywords != null && keywords.toLowerCase().startsWith(text)) {
            return true;
        }

        // After the whole-string prefix test, each comma-separated keyword is trimmed and
        // prefix-tested. For example, keywords "sip, voip" with text "voip" match on the second
        // entry.
        if (keywords != null) {
            String[] keywordList = keywords.split(",");
            for (String k : keywordList) {
                k = k.trim();
                if (k.startsWith(text)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Prefix test on two forms, national format first and then the primary number. When the
     * primary number is null the result is false even if the national format would match.
     */
    private static boolean numberDTOsNumberContainsText(NumberDTO num, String text) {
        if (text == null || num == null || num.getNumber() == null) {
            return false;
        }

        if (num.getNationalFormat() != null && num.getNationalFormat().startsWith(text)) {
            return true;
        }

        return num.getNumber().startsWith(text);
    }

    /**
     * Resolves the chat user's title through the cached extension and its contact. It gives null
     * when there is no extension key, no client or cache, or no contact on the extension. It uses
     * the short form, so first name "X" with last name "Yz" becomes "X Y".
     */
    public static String getChatUserTitle(ChatUserDTO user) {
        if (user == null || user.getExtensionKey() == null) {
            return null;
        } else {
            APIClient client = ValtatixApplication.getAPIClient();
            ExtensionDTO extension = null;
            if (client != null && client.getCache() != null)
                extension = client.getCache().getExtension(user.getExtensionKey());

            if (extension == null || extension.getContact() == null) {
                return null;
            } else {
                return getContactTitleFromContact(extension.getContact(), true);
            }
        }
    }

    /**
     * Full-length title from the extension's contact, or null when the extension or its contact is
     * missing.
     */
    public static String getExtensionTitle(ExtensionDTO extension) {
        if (extension == null || extension.getContact() == null) {
            return null;
        } else {
            return getContactTitleFromContact(extension.getContact(), false);
        }
    }

    /**
     * Full-length title from the queue's contact, or null when the queue or its contact is
     * missing.
     */
    public static String getQueueTitle(QueueDTO queue) {
        if (queue == null || queue.getContact() == null) {
            return null;
        } else {
            return getContactTitleFromContact(queue.getContact(), false);
        }
    }

    // Returns a title for the contact of the given refer
    public static String getReferTitle(ReferDTO refer) {
        if (refer == null || refer.getContact() == null) {
            return null;
        } else {
            return getContactTitleFromContact(refer.getContact(), false);
        }
    }

    // Returns a string to be used as title for given contact
    public static String getContactTitleFromContact(ContactDTO contact, boolean shortName) {
        // Empty strings are treated as missing. The title falls through full name, first name,
        // last name, company, fixed number, mobile number and email, and gives "" when all are
        // missing. A number that getDisplayNumberFromNumberDTO cannot format comes back null and
        // is skipped as if absent.
        String contactTitle = "";

        if (contact == null) {
            return contactTitle;
        } else {
            String fixedNumber = (contact.getFixed() != null && (contact.getFixed().getNumber() != null && !contact.getFixed().getNumber().isEmpty())) ? ContactHelper.getDisplayNumberFromNumberDTO(contact.getFixed()) : null;
            String mobileNumber = (contact.getMobile() != null && (contact.getMobile().getNumber() != null && !contact.getMobile().getNumber().isEmpty())) ? ContactHelper.getDisplayNumberFromNumberDTO(contact.getMobile()) : null;

            String firstName = (contact.getFirstName() != null && !contact.getFirstName().isEmpty()) ? contact.getFirstName() : null;
            String lastName = (contact.getLastName() != null && !contact.getLastName().isEmpty()) ? contact.getLastName() : null;
            String email = (contact.getEmail() != null && !contact.getEmail().isEmpty()) ? contact.getEmail() : null;
            String companyName = (contact.getCompanyName() != null && !contact.getCompanyName().isEmpty()) ? contact.getCompanyName() : null;
            if (firstName != null && lastName != null) {
                if (shortName && lastName.length() > 0) {
                    contactTitle = firstName + " " + lastName.charAt(0);
                } else {
                    contactTitle = firstName + " " + lastName;
                }
            } else if (firstName != null) {
                contactTitle = firstName;
            } else if (lastName != null) {
                contactTitle = lastName;
            } else if (companyName != null) {
                contactTitle = companyName;
            } else if (fixedNumber != null) {
                contactTitle = fixedNumber;
            } else if (mobileNumber != null) {
                contactTitle = mobileNumber;
            } else if (email != null) {
                contactTitle = email;
            }
        }
        return contactTitle;
    }

    // Will display a dialog where the user can choose if call should be made using softphone or mobile phone (always when authDialog = true)
    public static void performCall(final ValtatixActivity activity, final String number, boolean authDialog) {
        // context is the same object as activity. It is used for the Activity casts, toasts and
        // string lookups below.
        final Context context = activity;

        // If ASK is set, then ask user for if Softclient of mobile call should be made
        UserSettings.CallMethod method = ValtatixApplication.getUserSettings().getCallMethod(ValtatixApplication.getLoggedInKey());

        // With SOFTPHONE and no forced dialog the softphone call is placed and the method returns,
        // so the call dialog below is not shown as well.
        if (authDialog == false && method == UserSettings.CallMethod.SOFTPHONE) {
            // A VoipActivity is started with the number when the global flag is set or the current
            // screen is not an ActiveCallActivity. Otherwise the current ActiveCallActivity
            // initializes its softphone in place.
            if (Utils.LAUNCH_ACTIVITY_FOR_VOIP_ON_CALL || !(activity instanceof ActiveCallActivity)) {

                Intent i = new Intent(activity, VoipActivity.class);
                i.putExtra("PHONE_NUMBER", number);
                activity.startActivity(i);

            } else {
                ((ActiveCallActivity) activity).initializeSoftphone(new Runnable() {

                    // makeSIPCall runs inside the callback, so the SIP call is placed only when
                    // initializeSoftphone invokes the Runnable.
                    @Override
                    public void run() {
                        ((ActiveCallActivity) activity).makeSIPCall(number);
                    }
                });
            }
            return;
        }

        // Handles DIRECT, AUTO_DIAL and DIAL_BACK without asking the user. A method other than
        // these and ASK falls through this block without placing a call.
        if (authDialog == false && (method != UserSettings.CallMethod.ASK)) {

            if (method == UserSettings.CallMethod.DIRECT) {

                Utils.call((Activity) context, number);

            } else if (method == UserSettings.CallMethod.AUTO_DIAL) {
                Utils.makeMexaCallOnThread((Activity) context, number, ValtatixApplication.getAPIClient());

            } else if (method == UserSettings.CallMethod.DIAL_BACK) {
                // makeDialback reports whether the dial-back request succeeded. A failure shows a
                // long toast and success a short waiting toast.
                if (!Utils.makeDialback(number, ValtatixApplication.getAPIClient())) {
                    Toast.makeText(context, R.string.call_dial_back_failure, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.call_dial_back_waiting, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // The cast assumes activity is a ValtatixActivity, which the parameter type already
            // guarantees.
            FragmentManager fm = ((ValtatixActivity) context).getSupportFragmentManager();
            // Reached when the method is ASK or authDialog forces the choice. The number is passed
            // under EXTRA_DATA, and the dialog is shown with the localized call string as its
            // fragment tag.
            CallDialog callDialog = new CallDialog();

            Bundle arguments = new Bundle();
            arguments.putSerializable("EXTRA_DATA", number);
            callDialog.setArguments(arguments);

            callDialog.show(fm, context.getString(R.string.call));
        }
    }

    /**
     * True when either the primary number or the national format is non-empty. A null DTO is
     * false.
     */
    public static boolean checkIfNumberDTOhasNumber(NumberDTO number) {
        if (number == null) {
            return false;
        }

        boolean hasR1 = (number.getNumber() != null && !number.getNumber().isEmpty()) ? true : false;
        boolean hasR2 = (number.getNationalFormat() != null && !number.getNationalFormat().isEmpty()) ? true : false;
        return (hasR1 || hasR2) ? true : false;
    }

    /**
     * Checks only the mobile and fixed numbers. Additional fields and NUMBER_TO_CALL_INFO are
     * ignored.
     */
    public static boolean contactHasNumber(ContactDTO contact) {
        if (contact != null) {
            boolean hasMobile = ContactHelper.checkIfNumberDTOhasNumber(contact.getMobile());
            boolean hasFixed = ContactHelper.checkIfNumberDTOhasNumber(contact.getFixed());

            if (hasMobile || hasFixed) {
                return true;
            }
        }

        return false;
    }

    // Creates a string in E164 format (hopefully)
    public static String getE164NumberFromNumberDTO(NumberDTO number) {
        if (number == null) {
            return null;
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        // The fallback prefers the raw primary number, then the national format. It stays null
        // only when both are null.
        String alternativeFormat = (number.getNumber() != null) ? number.getNumber() : ((number.getNationalFormat() != null) ? number.getNationalFormat() : null);

        String internationalFormat = null;

        try {
            // Parses the primary number with the DTO's country code as the default region and
            // formats it as E.164. For example, "020 7946 0018" with region "GB" gives
            // "+442079460018". A null number or an unparseable one throws, prints the trace and
            // leaves the fallback to be used.
            internationalFormat = phoneUtil.format(phoneUtil.parse(number.getNumber(), number.getCountryCode()), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        if (internationalFormat == null || internationalFormat.isEmpty()) {
            internationalFormat = alternativeFormat;
        }

        return internationalFormat;
    }

    public static String getDisplayNumberFromString(String number) {
        return getDisplayNumberFromNumberDTO(Utils.createNumberDTO(number, null));
    }

    // Creates a display string: national format for numbers in the logged in country, international otherwise
    public static String getDisplayNumberFromNumberDTO(NumberDTO number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String loggedInCountry = Utils.getLoggedInCountryCode();

        String toDisplay = null;

        if (number != null) {
            // The national path applies when a national format and a logged-in country exist, and
            // the number's country either matches the logged-in country case-insensitively or is
            // absent. For example, logged-in "se" against a number's "SE" goes national, and any
            // other country goes international.
            if (number.getNationalFormat() != null && loggedInCountry != null &&
                    ((number.getCountryCode() != null && !loggedInCountry.isEmpty() && loggedInCountry.toLowerCase().equals(number.getCountryCode().toLowerCase()))
                            || (number.getCountryCode() == null))) {
                try {
                    // Parses the national-format string in the logged-in region and reformats it
                    // in NATIONAL style. A parse failure leaves toDisplay null.
                    toDisplay = phoneUtil.format(phoneUtil.parse(number.getNationalFormat(), loggedInCountry), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                } catch (NumberParseException e) {
                    e.printStackTrace();
                } catch (IllegalStateException exp) {
                    exp.printStackTrace();
                }
            } else {
                try {
                    // The primary number is parsed with the logged-in country as the default
                    // region, so a number without '+' is read as local to that country before
                    // being shown in INTERNATIONAL style.
                    toDisplay = phoneUtil.format(phoneUtil.parse(number.getNumber(), loggedInCountry), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                } catch (NumberParseException e) {
                    e.printStackTrace();
                } catch (IllegalStateException exp) {
                    exp.printStackTrace();
                }
            }
        }

        // A formatted result that is the literal text "null" is replaced with the raw number.
        // number is non-null here because toDisplay is set only inside the null check above.
        if (toDisplay != null && toDisplay.equals("null")) {
            toDisplay = number.getNumber();
        }

        return toDisplay;
    }

    /**
     * Starts at most one server lookup per number for logged calls, call groups and voice
     * messages. The first call always returns null, and the found contact is set on obj later, on
     * the main thread. Any other object type returns null with no lookup. theApiClient is only
     * checked for null, while the request itself goes through ValtatixApplication.getAPIClient().
     */
    public static ContactDTO lookupGlobalContactAndSet(final Object obj, final Context ctx, APIClient theApiClient) {
        LOG.error("Looking up number");

        if (obj == null || ctx == null || theApiClient == null) {
            LOG.error("Something was null");
            return null;
        }

        final String telephoneNumber;
        if (obj instanceof LoggedCallGroup) {
            LoggedCallGroup lc = (LoggedCallGroup) obj;

            // Prefers the parsed NumberDTO's primary number and falls back to the group's raw
            // number string.
            if (lc.getNumberDTO() != null) {
                telephoneNumber = lc.getNumberDTO().getNumber();
            } else {
                telephoneNumber = lc.getNumber();
            }

            // containsKey is true even while the entry is null. A lookup in progress, or one that
            // found nothing, therefore returns null without sending a second request.
            if (lookingUp.containsKey(telephoneNumber)) {
                return lookingUp.get(telephoneNumber);
            }
        } else if (obj instanceof LoggedCallDTO) {
            LoggedCallDTO lc = (LoggedCallDTO) obj;

            if (lc.getTelephoneNumber() != null) {
                telephoneNumber = lc.getTelephoneNumber().getNumber();
            } else {
                telephoneNumber = lc.getNumber();
            }

            if (lookingUp.containsKey(telephoneNumber)) {
                return lookingUp.get(telephoneNumber);
            }
        } else if (obj instanceof VoiceMessageDTO) {
            VoiceMessageDTO vm = (VoiceMessageDTO) obj;

            telephoneNumber = vm.getNumber();
            if (lookingUp.containsKey(telephoneNumber)) {
                return lookingUp.get(telephoneNumber);
            }
        } else {
            return null;
        }

        // Mark the number as in progress so the lookup is only started once
        lookingUp.put(telephoneNumber, null);

        // Runs the request on the IO scheduler and delivers the result on the main thread. On
        // error or no match the entry stays null, so that number is not looked up again in this
        // process.
        ValtatixApplication.getAPIClient().getLookup(telephoneNumber).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<ContactDTO>>() {
                    @Override
                    public void onSuccess(List<ContactDTO> contacts) {
                        if (contacts != null && contacts.size() > 0) {
                            // Only the first contact returned is used, both for the map entry and
                            // for the object.
                            final ContactDTO contact = contacts.get(0);
                            lookingUp.put(telephoneNumber, contact);
                            if (obj instanceof LoggedCallGroup) {
                                LoggedCallGroup lc = (LoggedCallGroup) obj;
                                lc.setContact(contacts.get(0));
                            } else if (obj instanceof LoggedCallDTO) {
                                LoggedCallDTO lc = (LoggedCallDTO) obj;
                                lc.setContact(contacts.get(0));
                            }

                            // Add person as a PAR contact if it is global
                            String username = Utils.getPreferenceString(ctx.getApplicationContext(), "tvx-username", null);
                            // Only global contacts are added, and only when a username is stored
                            // in preferences and its account can be found.
                            if (username != null && contact.getType() == ContactDTO.ContactDTOType.global) {
                                android.accounts.Account account = AccountUtils.getAccount(ctx.getApplicationContext(), username);
                                if (account != null) {
                                    ContactManager.addPARContactIfNotExisting(ctx.getApplicationContext(), account, contact);
                                }
                            }
                        } else {
                            LOG.warn("No matches for number - getAPIClient().getLookup(telephoneNumber)  ");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOG.error("Error doing lookup: " + e);
                    }
                });
        // Always null for a newly started lookup. Callers see the contact on a later call through
        // the map, or through the object's setContact.
        return null;
    }

    /**
     * Prefers the number stored under NUMBER_TO_CALL_INFO by an address-book match, re-parsed with
     * the logged-in country. It then tries a non-empty fixed number, then a non-empty mobile
     * number, and gives null when none exists.
     */
    public static NumberDTO getBestNumberFromContactDTO(ContactDTO contact) {
        if (contact != null) {
            if (contact.getAdditionalFields() != null && contact.getAdditionalFields().containsKey(NUMBER_TO_CALL_INFO)) {
                return Utils.createNumberDTO(contact.getAdditionalFields().get(NUMBER_TO_CALL_INFO), Utils.getLoggedInCountryCode());
            } else if (contact.getFixed() != null && contact.getFixed().getNumber() != null && !contact.getFixed().getNumber().isEmpty()) {
                return contact.getFixed();
            } else if (contact.getMobile() != null && contact.getMobile().getNumber() != null && !contact.getMobile().getNumber().isEmpty()) {
                return contact.getMobile();
            }
        }
        return null;
    }

    /**
     * Swaps a selected object for the cached instance with the same key. Extensions, queues and
     * refers give null when they are not cached, while a contact falls back to the object passed
     * in. Other types give null.
     */
    public static Serializable getElementReferenceFromCache(Object selectedObject) {
        if (selectedObject instanceof ExtensionDTO) {
            ExtensionDTO extension = ((ExtensionDTO) selectedObject).getKey() != null ? ValtatixApplication.getAPIClient().getCache().getExtension(((ExtensionDTO) selectedObject).getKey()) : null;

            if (extension != null) {
                return extension;
            }
        } else if (selectedObject instanceof QueueDTO) {
            QueueDTO queue = ValtatixApplication.getAPIClient().getCache().getQueue(((QueueDTO) selectedObject).getKey());

            if (queue != null) {
                return queue;
            }
        } else if (selectedObject instanceof ReferDTO) {
            ReferDTO refer = ValtatixApplication.getAPIClient().getCache().getRefer(((ReferDTO) selectedObject).getKey());

            if (refer != null) {
                return refer;
            }
        } else if (selectedObject instanceof ContactDTO) {
            ContactDTO contact = ValtatixApplication.getAPIClient().getCache().getContact(((ContactDTO) selectedObject).getKey());

            if (contact != null) {
                return contact;
            } else {
                return (ContactDTO) selectedObject;
            }
        }

        return null;
    }

    public static boolean isFavorite(Object obj) {
        // The favorites key list is fetched before the type check. Only extensions and contacts
        // are tested against it with List.contains, so any other type is never a favorite.
        List<EntityKey> keys = ValtatixApplication.getAPIClient().getCache().getFavoriteObjectsKeys();
        if (obj instanceof ExtensionDTO) {
            if (keys.contains(((ExtensionDTO) obj).getKey())) {
                return true;
            }
        } else if (obj instanceof ContactDTO) {
            if (keys.contains(((ContactDTO) obj).getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates directly to the API cache's favorite lookup.
     */
    public static FavoriteDTO getFavoriteFromEntityKey(EntityKey entityKey) {
        return ValtatixApplication.getAPIClient().getCache().getFavoriteFromEntityKey(entityKey);
    }

    /**
     * Creatable means the contact has no server key and its type is null, global, undefined or
     * unknown. Any contact with a key is not creatable.
     */
    public static boolean isCreateableContact(ContactDTO contact) {
        if (contact == null) {
            return false;
        }

        return contact.getKey() != null ? false : contact.getType() == null || contact.getType() == ContactDTO.ContactDTOType.global || contact.getType() == ContactDTO.ContactDTOType.undefined || contact.getType() == ContactDTO.ContactDTOType.unknown;
    }

    /**
     * True when any of address, country or city is still non-null after Utils.trimToNull.
     */
    public static boolean hasAddressInfo(ContactDTO contact) {
        if (contact == null) {
            return false;
        }

        String address = Utils.trimToNull(contact.getAddress());
        String country = Utils.trimToNull(contact.getCountry());
        String city = Utils.trimToNull(contact.getCity());

        return (address != null || country != null || city != null);
    }

    /**
     * Only an explicit Boolean true counts; a null deletable flag is false.
     */
    public static boolean isDeleteableContact(ContactDTO contact) {
        if (contact == null) {
            return false;
        }

        return (contact.getDeletable() == null || !contact.getDeletable()) ? false : true;
    }

    /**
     * A creatable contact may always change its number. An existing contact may do so only when it
     * is editable and personal or shared.
     */
    public static boolean canChangeNumber(ContactDTO contact) {
        if (ContactHelper.isCreateableContact(contact)) {
            return true;
        } else if (ContactHelper.isEditableContact(contact)) {
            if (contact.getType() != null) {
                return (contact.getType() == ContactDTO.ContactDTOType.personal || contact.getType() == ContactDTO.ContactDTOType.shared) ? true : false;
            }
        }
        return false;
    }

    public static boolean hasSharingPossibility(ContactDTO contact) {
        // isEditableContact returns false for null, so a null contact never reaches the type
        // checks.
        return (isEditableContact(contact) && (contact.getType() == ContactDTO.ContactDTOType.personal || contact.getType() == ContactDTO.ContactDTOType.shared));
    }

    /**
     * True only for shared or personal contacts; null contacts and null types are false.
     */
    public static boolean isSharedOrPersonal(ContactDTO contact) {
        if (contact == null || contact.getType() == null) {
            return false;
        } else {
            return (contact.getType() == ContactDTO.ContactDTOType.shared || contact.getType() == ContactDTO.ContactDTOType.personal) ? true : false;
        }
    }

    /**
     * Only an explicit Boolean true counts; a null editable flag is false.
     */
    public static boolean isEditableContact(ContactDTO contact) {
        if (contact == null) {
            return false;
        }

        return (contact.getEditable() == null || !contact.getEditable()) ? false : true;
    }

    public static boolean hasName(ContactDTO contactDTO) {
        if (contactDTO == null) {
            return false;
        }

        // True when the first or last name is non-empty. The company name is not considered here,
        // unlike in hasContactInfo.
        return (contactDTO.getFirstName() != null && !contactDTO.getFirstName().isEmpty()) || (contactDTO.getLastName() != null && !contactDTO.getLastName().isEmpty());
    }


    /**
     * Builds a query string of URL-encoded contact fields in UTF-8, so spaces become '+'. If any
     * field is null, encoding throws and the catch returns only the part built so far; for
     * example, a null last name leaves just "?firstName=X".
     */
    public static String createPremiumQueryString(ContactDTO contact) {
        String querystring = "";
        try {

            querystring = "?firstName=" + URLEncoder.encode(contact.getFirstName(), "UTF-8");
            querystring += ("&lastName=" + URLEncoder.encode(contact.getLastName(), "UTF-8"));
            querystring += ("&email=" + URLEncoder.encode(contact.getEmail(), "UTF-8"));
            querystring += ("&mobileNumber=" + URLEncoder.encode(contact.getMobile().getNumber(), "UTF-8"));
            querystring += ("&companyName=" + URLEncoder.encode(contact.getCompanyName(), "UTF-8"));
            querystring += ("&customerEntityKey=" + URLEncoder.encode(contact.getCustomerKey().getKey(), "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            LOG.error("Error creating premium querystring");
        } catch (Exception e) {
            LOG.error("Error creating premium querystring");
        }

        return querystring;
    }
}
