/*
 * Mirrors server contacts into the device contacts provider under one sync account, and reads them
 * back as ContactDTO objects. A sync first makes sure one contact group per contact type exists
 * (GroupIds). It then walks the server list, inserting or updating a raw contact for each allowed
 * entry, and on a full sync deletes local raw contacts the server did not return. Writes are
 * queued in a BatchOperation that is executed every 50 entries and once at the end. Separately,
 * "PAR-" contacts are created for numbers not yet in the phone book and later pruned by the
 * timestamp in their id. Each provider query or write is guarded by a READ_CONTACTS or
 * WRITE_CONTACTS check.
 */
package se.valtatix.android.otg.contact;

import android.Manifest;
import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.SparseArray;

import io.reactivex.Observable;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.NotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.PermissionsHelper;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.entity.ContactEntityKey;

/**
 * Every member is static. Only updateContacts is synchronized, on the ContactManager class, so two
 * syncs run one after the other; the other public methods can run concurrently with a sync.
 */
public final class ContactManager {

	private static final Logger LOG = LoggerFactory.getLogger(ContactManager.class);

	/** Avatar sync. **/
	private static final boolean SYNC_AVATAR = true;
	/** Default group visible. **/
	private static final boolean DEFAULT_GROUP_VISIBLE = true;


	/**
	 * Maps a contact type to the localized group title that is stored as both TITLE and NOTES of
	 * the group. getContactFromContactKey and getContacts later compare group titles against these
	 * same strings to recover the type, so renaming a string resource changes how stored contacts
	 * are classified.
	 */
	private static String getGroupFromContactType(Context context, ContactDTO.ContactDTOType type) {

		String group;
		if(ContactDTO.ContactDTOType.bound.equals(type)) {
			group = context.getString(R.string.addr_book_contact_src_bound);
		} else if(ContactDTO.ContactDTOType.personal.equals(type)) {
			group = context.getString(R.string.addr_book_contact_src_personal);
		} else if(ContactDTO.ContactDTOType.shared.equals(type)) {
			group = context.getString(R.string.addr_book_contact_src_shared);
		} else if(ContactDTO.ContactDTOType.hidden.equals(type)) {
			group = context.getString(R.string.addr_book_contact_src_hidden);
		} else if(ContactDTO.ContactDTOType.global.equals(type)) {
			group = context.getString(R.string.addr_book_contact_src_global);
		} else {
			// An unknown type falls back to the enum name as the title. Via ensureGroupExists the
			// type is never null here, because lookupGroupId has already rejected null.
			LOG.warn("Unknown group type '" + type + "'");
			group = type.toString();
		}

		return group;
	}


	/**
	 * Creates or renames all five type groups before any contact is written, so addContact can
	 * attach group memberships using the ids collected in GroupIds. fullSync becomes
	 * isSyncingWithServer, which enables the avatar update path and the deletion of contacts
	 * missing from the server list.
	 */
	public static final void syncContacts(Context context, APIClient apiClient, Account account, List<ContactDTO> contacts, boolean fullSync, SyncResult syncResult, List<ContactDTO.ContactDTOType> types, long lastRefresh) {
		GroupIds groupIds = GroupIds.ensureGroupExist(context, account);
		updateContacts(context, apiClient, account, contacts, groupIds, fullSync, syncResult, types, lastRefresh);
	}




	/** Helper: lookup the group id in the android group table */
	private static final long lookupGroupId(Context context, Account account, ContactDTO.ContactDTOType type) {

		// A group is identified by the account name, the account type and a SYSTEM_ID equal to the
		// type's enum name, so each account has at most one group per type that this lookup can
		// find.
		if(account == null) {
			throw new IllegalArgumentException("Account must not be null");
		}
		if(type == null) {
			throw new IllegalArgumentException("ContactType must not be null");
		}

		// Returning 0 here is the same value as "no matching group", so callers cannot tell a
		// missing permission from a missing group.
		if(!PermissionsHelper.isPermissionGranted(context, Manifest.permission.READ_CONTACTS)) {
			return 0;
		}

		long resourceId = 0;
		Cursor c = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
				new String[]{ ContactsContract.Groups._ID },
				ContactsContract.Groups.ACCOUNT_NAME + "=? AND " + ContactsContract.Groups.ACCOUNT_TYPE + "=? AND " + ContactsContract.Groups.SYSTEM_ID + "=?",
				new String[]{ account.name, account.type, type.toString() }, null);

		if(c != null) {
			try {
				// If several groups match, only the first row's id is used.
				if(c.moveToFirst()) {
					resourceId = c.getLong(0);
				}
			}
			finally {
				c.close();
			}
		}

		return resourceId;
	}

	/**
	 * Adds the group if it doesn't exist, otherwise updates its title.
	 * @return the id of the group
	 */
	private static long ensureGroupExists(Context context, Account account, ContactDTO.ContactDTOType type) {

		// Ensure permission is granted
		if(!PermissionsHelper.isPermissionGranted(context, Manifest.permission.WRITE_CONTACTS)) {
			// A result of 0 flows into GroupIds. Callers only add a group membership when the id
			// is greater than 0, so contacts are then written without a group.
			return 0;
		}

		ContentResolver resolver = context.getContentResolver();

		// Look up the existing group id
		long gid = lookupGroupId(context, account, type);

		// If the group id is 0 create the group in the contacts list
		// Otherwise update group title
		String title = getGroupFromContactType(context, type);
		// Zero means lookupGroupId found no row, so the group is inserted. Otherwise only the
		// title and notes are rewritten, which keeps existing groups in step with the current
		// string resources.
		if(gid == 0) {

			ContentValues values = new ContentValues();
			values.put(ContactsContract.Groups.ACCOUNT_NAME, account.name);
			values.put(ContactsContract.Groups.ACCOUNT_TYPE, account.type);
			values.put(ContactsContract.Groups.SYSTEM_ID, type.toString());
			// New groups start visible according to DEFAULT_GROUP_VISIBLE. The next statement
			// overrides this to invisible for the hidden type only.
			values.put(ContactsContract.Groups.GROUP_VISIBLE,DEFAULT_GROUP_VISIBLE ? 1 : 0);
			if(type != null && type == ContactDTO.ContactDTOType.hidden) {
				values.put(ContactsContract.Groups.GROUP_VISIBLE, 0);
			}
			values.put(ContactsContract.Groups.TITLE, title);
			values.put(ContactsContract.Groups.NOTES, title);

			// GROUP_IS_READ_ONLY is only written on Honeycomb and later, where that column exists
			// in the provider.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				values.put(ContactsContract.Groups.GROUP_IS_READ_ONLY,1);
			}
			Uri newGroupUri = resolver.insert(ContactsContract.Groups.CONTENT_URI, values);
			// The id of the new group is the last path segment of the URI returned by insert.
			gid = ContentUris.parseId(newGroupUri);

		} else {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Groups.TITLE, title);
			values.put(ContactsContract.Groups.NOTES, title);
			// The update is keyed by _ID alone. The logged flag only reports whether any row
			// changed; a zero count does not alter the returned id.
			int numUpdated = resolver.update(ContactsContract.Groups.CONTENT_URI, values, ContactsContract.Groups._ID + "=?", new String[]{"" + gid});

			boolean isUpdated = numUpdated > 0;
			LOG.debug("ContactManager updated group: " + isUpdated);
		}

		return gid;
	}

	/**
	 * Maps the server id of each Valtatix account contact to its raw contact ids.
	 */
	private static HashMap<String, Set<Long>> listExistingServerContactIds(Context context) {
		// Maps each SOURCE_ID to a set, because the same server id can appear on several raw
		// contacts. For example, two rows with source id "A" and raw ids 7 and 9 give {"A" -> {7,
		// 9}}, and a repeated raw id collapses into one entry.
		HashMap<String, Set<Long>> valtatixContactIds = new HashMap<String, Set<Long>>();

		// Ensure we are allowed to perform DB operations
		if(!PermissionsHelper.isPermissionGranted(context, Manifest.permission.READ_CONTACTS)) {
			// Without permission the map is empty, so a full sync then deletes nothing and
			// removePARContacts finds nothing to remove.
			return valtatixContactIds;
		}

		// Perform query
		Cursor globalIdcursor = context.getContentResolver().query(UserIdQuery.CONTENT_URI, UserIdQuery.PROJECTION, UserIdQuery.TYPE_SELECTION, null, null);
		try {

			// Fill hash map as long as there are rows
			if(globalIdcursor != null && globalIdcursor.moveToFirst()) {
				do {
					long rawContactId = globalIdcursor.getLong(UserIdQuery.COLUMN_RAW_CONTACT_ID);
					// SOURCE_ID can be null for a raw contact; it then becomes a null key, which
					// both callers skip when they iterate.
					String serverId = globalIdcursor.getString(UserIdQuery.COLUMN_SERVER_CONTACT_ID);

					Set<Long> rawContactIds;
					if(valtatixContactIds.containsKey(serverId)) {
						rawContactIds = valtatixContactIds.get(serverId);
					} else {
						rawContactIds = new HashSet<Long>();
						valtatixContactIds.put(serverId, rawContactIds);
					}
					rawContactIds.add(rawContactId);

				} while (globalIdcursor.moveToNext());
			}
		}
		finally {
			if(globalIdcursor != null) {
				globalIdcursor.close();
			}
		}
		return valtatixContactIds;
	}


	/**
	 * Returns the raw contact id of every non-deleted raw contact matching the account type in
	 * TYPE_SELECTION, whatever its source id, including "PAR-" contacts.
	 * deleteValtatixAccountNumbers uses this list to wipe the whole account.
	 */
	private static List<Long> listAllValtatixContacts(Context context) {

		// Ensure we are allowed to perform DB operations
		if(!PermissionsHelper.isPermissionGranted(context, Manifest.permission.READ_CONTACTS)) {
			// Returns an empty list rather than null, so the delete loop in
			// deleteValtatixAccountNumbers simply does nothing.
			return new LinkedList<>();
		}

		// Perform query
		Cursor globalIdcursor = context.getContentResolver().query(UserIdQuery.CONTENT_URI, UserIdQuery.PROJECTION, UserIdQuery.TYPE_SELECTION, null, null);
		List<Long> contacts = new LinkedList<>();
		try {

			// Fill list as long as there are rows
			if(globalIdcursor != null && globalIdcursor.moveToFirst()) {
				do {
					long rawContactId = globalIdcursor.getLong(UserIdQuery.COLUMN_RAW_CONTACT_ID);
					contacts.add(rawContactId);

				} while (globalIdcursor.moveToNext());
			}
		}
		finally {
			if(globalIdcursor != null) {
				globalIdcursor.close();
			}
		}
		return contacts;
	}

	/**
	 * Looks up the raw contact id of the contact with the given server id.
	 */
	private static Long lookupRawContact(Context context, String userId) {
		// Null means either no permission or no matching raw contact. updateContacts treats both
		// cases as "insert a new contact".
		Long rawContactId = null;

		// Ensure we are allowed to perform DB operations
		if(!PermissionsHelper.isPermissionGranted(context, Manifest.permission.READ_CONTACTS)) {
			return null;
		}

		// Perform query
		Cursor c = context.getContentResolver().query(UserIdQuery.CONTENT_URI, UserIdQuery.PROJECTION, UserIdQuery.SELECTION, new String[]{String.valueOf(userId)}, null);
		try {
			// When several raw contacts share the server id, only the first row's id is returned,
			// so only that one is updated during a sync.
			if(c != null && c.moveToFirst()) {
				rawContactId = c.getLong(UserIdQuery.COLUMN_RAW_CONTACT_ID);
			}
		}
		finally {
			if(c != null) {
				c.close();
			}
		}
		return rawContactId;
	}


	/**
	 * A local contact is matched by its server key through lookupRawContact, which runs one
	 * provider query per remote contact. The matching contact is then either queued for insertion
	 * or updated in place. Afterwards, on a server sync, every local server id that was not
	 * handled is queued for deletion, and the batch is executed at the end.
	 */
	private static synchronized void updateContacts(Context context, APIClient apiClient, Account account, List<ContactDTO> contacts, GroupIds contactsGroups, boolean isSyncingWithServer, SyncResult syncResult, List<ContactDTO.ContactDTOType> allowedTypes, long lastRefresh) {

		// Ensure we are allowed to edit the contacts
		if(!PermissionsHelper.isPermissionGranted(context, Manifest.permission.WRITE_CONTACTS)) {
			return;
		}

		final BatchOperation batchOperation = new BatchOperation(context);

		HashSet<String> handledGuids = new HashSet<String>();

		// This snapshot is taken before any inserts are queued. It is only used for the deletion
		// pass, so contacts added in this run are never candidates for deletion.
		HashMap<String, Set<Long>> localContacts = listExistingServerContactIds(context);
		long totalContacts = contacts.size();
		long currentContact = 0;
		for (ContactDTO remoteContact : contacts) {

			// Skipped contacts are not added to handledGuids. On a full sync, a local copy of a
			// contact whose type is not in allowedTypes is therefore deleted by the pass below.
			if(!allowedTypes.contains(remoteContact.getType())) {
				continue;
			}

			// The server key string is what is stored as SOURCE_ID, so it is also the key used by
			// lookupRawContact and by the deletion pass.
			String userId = remoteContact.getKey().getKey();

			Long localContact = lookupRawContact(context, userId);
			if (localContact == null) {
				// Add contact if it wasn't existing
				addContact(context, apiClient, account, remoteContact, contactsGroups.getGroupId(remoteContact.getType()), true, batchOperation);
				// numInserts is counted even when addContact returns early for a contact with no
				// first name, last name or department, in which case nothing is queued.
				syncResult.stats.numInserts++;
			} else {
				updateContact(context, apiClient, remoteContact, isSyncingWithServer, true, localContact, batchOperation, lastRefresh);
				syncResult.stats.numUpdates++;
			}

			handledGuids.add(userId);
			// Executing once 50 entries are pending keeps each provider batch bounded instead of
			// sending the whole list in one transaction.
			if (batchOperation.size() >= 50) {
				batchOperation.execute();
			}
			syncResult.madeSomeProgress();
			currentContact++;

			// A progress broadcast goes out after every fifth processed contact. The percentage is
			// 100 * processed / list size, for example 10 of 40 gives 25.0. Filtered contacts are
			// not counted, so with 40 contacts of which 10 are filtered the last broadcast reports
			// 75.
			if (currentContact % 5 == 0) {
				Intent intent = new Intent("se.valtatix.android.otg.ACTION_SYNC_PROGRESS");
				intent.putExtra("se.valtatix.android.otg.EXTRA_SYNC_PROGRESS",	100f * currentContact / totalContacts);
				// Sent as an ordered broadcast restricted to holders of the sync-progress
				// permission named here.
				context.sendOrderedBroadcast(intent,"se.valtatix.android.otg.PERMISSION_SYNC_PROGRESS");
				LOG.debug("Synchronized " + currentContact 	+ " out of " + totalContacts);
			}
		}

		// Find phone contacts not in remotes
		if (isSyncingWithServer) {
			for (String id : localContacts.keySet()) {
				// Ids starting with "PAR-" belong to locally created contacts that never come from
				// the server, so they are spared. They are removed only by removePARContacts.
				if (id != null && !handledGuids.contains(id) && !id.startsWith("PAR-")) {
					// Delete that user.
					Set<Long> localIdsToDelete = localContacts.get(id);
					for (Long localId : localIdsToDelete) {
						deleteContact(context, localId, batchOperation);

						syncResult.stats.numDeletes++;
					}

					if (batchOperation.size() >= 50) {
						batchOperation.execute();
					}
				}
			}
		}
		// This final execute sends whatever remains below the threshold of 50, including all
		// queued operations when the list was short.
		batchOperation.execute();
	}

	/**
	 * Builds one new raw contact from the DTO, with name, e-mail, phones, organization, address,
	 * note, group membership and optionally an avatar. All operations go into batchOperation;
	 * nothing is written until the caller executes it.
	 */
	private static void addContact(Context context, APIClient apiClient, Account account, ContactDTO contact, long groupId, boolean makeReadOnly, BatchOperation batchOperation) {

		if(!PermissionsHelper.isPermissionGranted(context, Manifest.permission.WRITE_CONTACTS)) {
			return;
		}

		String id = contact.getKey().getKey();

		// Add contact
		LOG.info("ContactManager addContact " + id);

		// A contact with no first name, no last name and no department is not written at all. The
		// caller still counts it as inserted and as handled.
		if((contact.getFirstName() == null || contact.getFirstName().isEmpty()) &&
				(contact.getLastName() == null || contact.getLastName().isEmpty()) &&
				(contact.getDepartment() == null || contact.getDepartment().isEmpty())) {
			return;
		}

		ContactOperations contactOp = ContactOperations.createNewContact(context, id, account.name, makeReadOnly, batchOperation);

		contactOp.addName(contact.getFirstName(), contact.getLastName());

		contactOp.addEmail(contact.getEmail());

		// Phone numbers are converted to E.164 form by ContactHelper. Empty or null results leave
		// that phone type out.
		String fixedNumber = ContactHelper.getE164NumberFromNumberDTO(contact.getFixed());
		if (fixedNumber != null && !fixedNumber.isEmpty()) {
			contactOp.addPhone(fixedNumber, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		}

		String mobile = ContactHelper.getE164NumberFromNumberDTO(contact.getMobile());
		if (mobile != null && !mobile.isEmpty()) {
			contactOp.addPhone(mobile, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		}

		// The third organization field is always passed as an empty string.
		contactOp.addOrganization(contact.getCompanyName(), contact.getDepartment(), "");

		contactOp.addAddress(contact.getAddress(), contact.getPostalcode(), contact.getCity(), contact.getCountry());

		contactOp.addNote(contact.getDescription());

		// A group id of 0 means the group could not be looked up or created, so no membership row
		// is added.
		if(groupId > 0) {
			contactOp.addGroupMembership(groupId);
		}

		// SYNC_AVATAR is a compile-time switch. The avatar is fetched only when the DTO names an
		// avatar resource and an APIClient was given.
		if(SYNC_AVATAR && contact.getAvatarResource() != null && apiClient != null) {
			try {
				if (contact.getAvatarResource() != null) {
					Observable<byte[]> avatarBytes = apiClient.getAvatarImage(contact.getKey());
					// blockingSubscribe holds the sync thread until the avatar request finishes.
					// An error emitted by the observable is only logged, and the contact is still
					// queued without a photo.
					avatarBytes.blockingSubscribe(bytes -> contactOp.addAvatar(bytes)
							, throwable -> LOG.error("Error fetching avatar", throwable));

				} else {
					contactOp.addAvatar(null);
				}
			} catch (NotFoundException nf) {
				// A NotFoundException thrown while the request is set up is logged as a warning.
				// The rest of the contact is kept.
				LOG.warn("AvatarImage not found for: " + contact.getKey(), nf);
			}
		}

		contactOp.makeReadOnly();
	}


	/**
	 * Builds a group _ID to TITLE lookup so that GroupMembership rows, which carry only a group
	 * id, can be turned back into contact types. Ids are read with getInt, so they are stored as
	 * int keys. Returns null when READ_CONTACTS is missing.
	 */
	private static SparseArray<String> getGroupTitles(Context context) {

		if(!PermissionsHelper.isPermissionGranted(context, Manifest.permission.READ_CONTACTS)) {
			return null;
		}

		Cursor c = context.getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups._ID, Groups.TITLE }, null, null, null);
		SparseArray<String> map = null;
		try {
			map = new SparseArray<String>();

			while (c.moveToNext()) {
				map.put(c.getInt(0), c.getString(1));
			}

		} catch (Exception e) {
			LOG.error("Failed getting group titles", e);
		} finally {
			c.close();
		}
		return map;
	}


	/**
	 * Adds a local "PAR-" contact for a caller-supplied DTO unless one of its numbers is already
	 * in the phone book. It returns early when it has no type, no usable number, or no
	 * national-format number. The contact is written and executed immediately in its own batch.
	 */
	public static void addPARContactIfNotExisting(Context context, Account account, ContactDTO contact) {
		if(!PermissionsHelper.isPermissionGranted(context, Manifest.permission.WRITE_CONTACTS)) {
			return;
		}

		// At least one of the four number sources must be non-null, whether a plain string or a
		// number object.
		if(contact == null || contact.getType() == null || (contact.getFixedNumber() == null && contact.getMobileNumber() == null && contact.getMobile() == null && contact.getFixed() == null))  {
			return;
		}

		List<ContactDTO> cachedContactsList = new LinkedList<ContactDTO>();
		cachedContactsList.add(contact);

		// A number object takes precedence over the plain string field. For example, with
		// getFixed() present, getFixedNumber() is ignored.
		String fixed = contact.getFixed() != null ? contact.getFixed().getNumber() : contact.getFixedNumber();
		String mobile = contact.getMobile() != null ? contact.getMobile().getNumber() : contact.getMobileNumber();

		if((fixed == null || fixed.isEmpty()) && (mobile == null || mobile.isEmpty())) {
			return;
		}

		// The first duplicate check uses the raw numbers. Any hit in the phone book stops the
		// method so the person is not added twice.
		boolean isSavedAsContact = ContactHelper.getPhoneTelephoneBookContacts(context, fixed).size() > 0 || ContactHelper.getPhoneTelephoneBookContacts(context, mobile).size() > 0;
		if(isSavedAsContact)  {
			return;
		}

		String fixedNat = contact.getFixed() != null ? contact.getFixed().getNationalFormat() : null;
		String mobileNat = contact.getMobile() != null ? contact.getMobile().getNationalFormat() : null ;

		// The second check needs national-format numbers, which only number objects provide. A
		// contact with only plain number strings therefore stops here and is never added.
		if((fixedNat == null || fixedNat.isEmpty()) && (mobileNat == null || mobileNat.isEmpty())) {
			return;
		}

		boolean isSavedAsContactNat = ContactHelper.getPhoneTelephoneBookContacts(context, fixedNat).size() > 0 || ContactHelper.getPhoneTelephoneBookContacts(context, mobileNat).size() > 0;
		if(isSavedAsContactNat) {
			return;
		}

		GroupIds contactsGroups = GroupIds.ensureGroupExist(context, account);

		BatchOperation batchOperation = new BatchOperation(context);
		// The id is "PAR-" followed by the current time in milliseconds. removePARContacts parses
		// that timestamp back out of the source id to decide expiry.
		String id = "PAR-" + System.currentTimeMillis();

		// makeReadOnly is passed as false to createNewContact, yet makeReadOnly() is still called
		// on the operations before the batch is executed.
		final ContactOperations contactOp = ContactOperations.createNewContact(context, id, account.name, false, batchOperation);

		String fixedNumberFinal = ContactHelper.getE164NumberFromNumberDTO(contact.getFixed());
		String mobileFinal = ContactHelper.getE164NumberFromNumberDTO(contact.getMobile());

		contactOp.addName(contact.getFirstName(), contact.getLastName());
		// Both phones are added without the empty checks used in addContact, so a missing E.164
		// form is handed to addPhone as it is.
		contactOp.addPhone(fixedNumberFinal, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		contactOp.addPhone(mobileFinal, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		contactOp.addOrganization(contact.getCompanyName(), "", "");

		if(contactsGroups.getGroupId(contact.getType()) > 0) {
			contactOp.addGroupMembership(contactsGroups.getGroupId(contact.getType()));
		}

		contactOp.makeReadOnly();

		batchOperation.execute();
	}

	/**
	 * Deletes every "PAR-" contact whose embedded timestamp is older than maxAge milliseconds. For
	 * example, with id "PAR-1000", maxAge 500 and a current time of 2000, 1000 < 1500 means it is
	 * deleted. Long.MAX_VALUE as maxAge keeps all of them.
	 */
	public static void removePARContacts(Context context, long maxAge) {
		if(!PermissionsHelper.isPermissionGranted(context, Manifest.permission.WRITE_CONTACTS)) {
			return;
		}

		final BatchOperation batchOperation = new BatchOperation(context);
		HashMap<String, Set<Long>>localContacts = listExistingServerContactIds(context);

		if(localContacts != null) {
			for (String id : localContacts.keySet()) {
				// contains is used here, while updateContacts uses startsWith, so any id holding
				// "PAR-" anywhere is considered.
				if (id != null && id.contains("PAR-")) {

					boolean isExpired = true;
					try {
						// The timestamp is everything after the first '-' in the id, which for
						// "PAR-1000" is "1000".
						String timeStr = id.substring(id.indexOf("-") + 1);
						long time = Long.parseLong(timeStr);
						isExpired = (maxAge != Long.MAX_VALUE && time < System.currentTimeMillis() - maxAge);

					} catch (Exception e) {
						// If parsing fails, isExpired stays true and the contact is deleted.
						LOG.error("Failed parsing par contact time ", e);
					}

					if(isExpired) {
						// Delete that user.
						Set<Long> localIdsToDelete = localContacts.get(id);
						for (Long localId : localIdsToDelete) {
							// Deletes are queued with notifyRawContacts set to false, unlike the
							// sync path, which passes true.
							deleteContact(context, localId, batchOperation, false);
						}
					}
				}
			}
			batchOperation.execute();
		}
	}


	/**
	 * Looks up Data rows whose raw contact has the given SOURCE_ID and returns the DATA15 blob of
	 * a Photo row. If there are several, the last one read wins. Null means no permission, no
	 * cursor, no photo row, or a read error.
	 */
	public static byte[] getAvatarFromContactKey(Context context, String contactKey) {

		if(!PermissionsHelper.isPermissionGranted(context, Manifest.permission.READ_CONTACTS)) {
			return null;
		}

		byte[] avatar = null;
		Cursor c = context.getContentResolver().query(DataQuery.CONTENT_URI,
				DataQuery.PROJECTION,
				DataQuery.SELECTION_ON_SERVER_KEY,
				new String[]{contactKey},
				null);
		if(c == null) {
			return null;
		}
		try {
			while (c.moveToNext()) {
				String rowMimeType = c.getString(DataQuery.COLUMN_MIMETYPE);

				if (rowMimeType.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
					// Column 6 of the projection is DATA15, where the provider keeps the photo
					// bytes for Photo rows.
					avatar = c.getBlob(DataQuery.COLUMN_DATA15);

				} else {
					continue;
				}
			}
		} catch(Exception ex) {
			LOG.error("Could not get avatar: ", ex);
		} finally {
			if(c != null) {
				c.close();
			}
		}

		return avatar;
	}

	/**
	 * Rebuilds a single ContactDTO from all Data rows whose raw contact has the given SOURCE_ID.
	 * Null columns never overwrite a value already set. The DTO's key is not set. With no matching
	 * rows an empty DTO is returned, and any exception during reading yields null.
	 */
	public static ContactDTO getContactFromContactKey(Context context, String contactKey) {

		if(!PermissionsHelper.isPermissionGranted(context, Manifest.permission.READ_CONTACTS)) {
			return null;
		}

		ContactDTO contact = null;
		Cursor c = context.getContentResolver().query(DataQuery.CONTENT_URI,
				DataQuery.PROJECTION,
				DataQuery.SELECTION_ON_SERVER_KEY,
				new String[]{contactKey},
				null);

		SparseArray<String> groupTitles = getGroupTitles(context);

		try {

			contact = new ContactDTO();
			while (c.moveToNext()) {
				String rowMimeType = c.getString(DataQuery.COLUMN_MIMETYPE);

				// The index constants rely on the provider's generic DATA columns being shared by
				// all mime types. For example, index 3 is DATA1, which holds the phone number,
				// e-mail address, company or note depending on the row's mime type.
				if (rowMimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
					String firstName = c.getString(DataQuery.COLUMN_GIVEN_NAME);
					String lastName = c.getString(DataQuery.COLUMN_FAMILY_NAME);

					if (firstName != null) {
						contact.setFirstName(firstName);
					}

					if (lastName != null) {
						contact.setLastName(lastName);
					}

				} else if (rowMimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
					int phoneType = c.getInt(DataQuery.COLUMN_PHONE_TYPE);
					if (phoneType == Phone.TYPE_MOBILE) {
						String number = c.getString(DataQuery.COLUMN_PHONE_NUMBER);
						if (number != null) {
							contact.setMobileNumber(number);
						}
					} else if (phoneType == Phone.TYPE_WORK) {
						String number = c.getString(DataQuery.COLUMN_PHONE_NUMBER);
						if (number != null) {
							contact.setFixedNumber(number);
						}
					} else {
						// Only mobile and work numbers are kept. Other phone types such as home
						// are skipped.
						continue;
					}

				} else if (rowMimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
					String email = c.getString(DataQuery.COLUMN_EMAIL_ADDRESS);
					if (email != null) {
						contact.setEmail(email);
					}
				} else if (rowMimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
					String orgCompany = c.getString(DataQuery.COLUMN_ORG_COMPANY);
					String orgJobDescription = c.getString(DataQuery.COLUMN_ORG_DEPARTMENT);
					if (orgJobDescription != null) {
						contact.setDepartment(orgJobDescription);
					}
					if (orgCompany != null) {
						contact.setCompanyName(orgCompany);
					}
				} else if (rowMimeType.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
					String postal = c.getString(DataQuery.COLUMN_ADDR_STREET);
					if (postal != null) {
						contact.setAddress(postal);
					}
					String postNumber = c.getString(DataQuery.COLUMN_ADDR_POSTALCODE);
					if (postNumber != null) {
						contact.setPostalcode(postNumber);
					}
					String city = c.getString(DataQuery.COLUMN_ADDR_CITY);
					if (city != null) {
						contact.setCity(city);
					}
					String country = c.getString(DataQuery.COLUMN_ADDR_COUNTRY);
					if (country != null) {
						contact.setCountry(country);
					}
				} else if (rowMimeType.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
					// Only a marker is stored here, the contact key, not the photo bytes.
					// getAvatarFromContactKey reads the bytes.
					contact.setAvatarResource("" + contactKey);
				} else if (rowMimeType.equals(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)) {
					// For a GroupMembership row, DATA1 holds the group row id, which is resolved
					// to a title through getGroupTitles.
					int group = c.getInt(DataQuery.COLUMN_DATA1);
					String title = groupTitles.get(group);
					if (title != null) {
						// Titles are compared with the current string resources. Only bound,
						// personal and shared are recognized, so members of the hidden or global
						// group, or of a group titled in another language, get no type.
						if (title.equals(context.getString(R.string.addr_book_contact_src_bound))) {
							contact.setType(ContactDTO.ContactDTOType.bound);
						} else if (title.equals(context.getString(R.string.addr_book_contact_src_personal))) {
							contact.setType(ContactDTO.ContactDTOType.personal);
						} else if (title.equals(context.getString(R.string.addr_book_contact_src_shared))) {
							contact.setType(ContactDTO.ContactDTOType.shared);
						}
					}
				} else if (rowMimeType.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
					String note = c.getString(DataQuery.COLUMN_NOTE);
					if (note != null) {
						contact.setDescription(note);
					}

				} else {
					continue;
				}
			}
		} catch(Exception e) {
			LOG.error("Error getting contact for key: " + contactKey, e);
			// Any error discards the partly built DTO and yields null.
			contact = null;
		} finally {
			c.close();
		}
		return contact;
	}

	/**
	 * Reads every Data row in the provider and groups the rows by their raw contact's SOURCE_ID
	 * into one ContactDTO per key. Unlike the single-key lookup, name, phone, e-mail and
	 * organization values are set even when null, so a later row of the same kind can clear an
	 * earlier value. Returns null without permission or on any error.
	 */
	public static Map<String, ContactDTO> getContacts(Context context) {

		if(!PermissionsHelper.isPermissionGranted(context, Manifest.permission.READ_CONTACTS)) {
			return null;
		}

		Cursor c = context.getContentResolver().query(DataQuery.CONTENT_URI,
				DataQuery.PROJECTION,
				null,
				null,
				null);

		SparseArray<String> groupTitles = getGroupTitles(context);

		Map<String, ContactDTO> cachedContacts = null;

		try {

			cachedContacts = new HashMap<String, ContactDTO>();
			while (c.moveToNext()) {
				String key = c.getString(DataQuery.COLUMN_SERVER_ID);
				// Rows whose raw contact has no SOURCE_ID are skipped.
				if(key == null) {
					continue;
				}

				ContactDTO contact = null;
				if(cachedContacts.containsKey(key)) {
					contact = cachedContacts.get(key);

				} else {
					contact = new ContactDTO();
					try {
						// A key that ContactEntityKey.fromString rejects is skipped without
						// caching. Every later row with the same key is tried and skipped again.
						ContactEntityKey entityKey = ContactEntityKey.fromString(key);
						contact.setKey(entityKey);
					} catch(IllegalArgumentException ex) {
						continue;
					}
					cachedContacts.put(key, contact);
				}


				String rowMimeType = c.getString(DataQuery.COLUMN_MIMETYPE);

				if(rowMimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
					String firstName = c.getString(DataQuery.COLUMN_GIVEN_NAME);
					String lastName = c.getString(DataQuery.COLUMN_FAMILY_NAME);

					contact.setFirstName(firstName);
					contact.setLastName(lastName);

				} else if(rowMimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
					int phoneType = c.getInt(DataQuery.COLUMN_PHONE_TYPE);
					if(phoneType == Phone.TYPE_WORK) {
						String number = c.getString(DataQuery.COLUMN_PHONE_NUMBER);
						contact.setFixedNumber(number);
					} else if(phoneType == Phone.TYPE_MOBILE) {
						String number = c.getString(DataQuery.COLUMN_PHONE_NUMBER);
						contact.setMobileNumber(number);
					}

				} else if(rowMimeType.equals(Email.CONTENT_ITEM_TYPE)) {
					String email = c.getString(DataQuery.COLUMN_EMAIL_ADDRESS);
					contact.setEmail(email);
				} else if(rowMimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
					String orgCompany = c.getString(DataQuery.COLUMN_ORG_COMPANY);
					String orgJobDescription = c.getString(DataQuery.COLUMN_ORG_DEPARTMENT);
					contact.setDepartment(orgJobDescription);
					contact.setCompanyName(orgCompany);
				} else if(rowMimeType.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
					String postal = c.getString(DataQuery.COLUMN_ADDR_STREET);
					if(postal != null) {
						contact.setAddress(postal);
					}
					String postNumber = c.getString(DataQuery.COLUMN_ADDR_POSTALCODE);
					if(postNumber != null) {
						contact.setPostalcode(postNumber);
					}
					String city = c.getString(DataQuery.COLUMN_ADDR_CITY);
					if(city != null) {
						contact.setCity(city);
					}
					String country = c.getString(DataQuery.COLUMN_ADDR_COUNTRY);
					if(country != null) {
						contact.setCountry(country);
					}
				} else if(rowMimeType.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
					// Only a marker naming the key is stored; the photo bytes stay in the
					// provider.
					contact.setAvatarResource("" + key);
				} else if(rowMimeType.equals(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)) {
					int group = c.getInt(DataQuery.COLUMN_DATA1);
					// Titles are resolved through getGroupTitles exactly as in
					// getContactFromContactKey, so the same three types are the only ones
					// recognized.
					String title = groupTitles.get(group);
					if (title != null) {
						if(title.equals(context.getString(R.string.addr_book_contact_src_bound))) {
							contact.setType(ContactDTO.ContactDTOType.bound);
						} else if(title.equals(context.getString(R.string.addr_book_contact_src_personal))) {
							contact.setType(ContactDTO.ContactDTOType.personal);
						} else if(title.equals(context.getString(R.string.addr_book_contact_src_shared))) {
							contact.setType(ContactDTO.ContactDTOType.shared);
						}
					}
				} else if(rowMimeType.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
					String note = c.getString(DataQuery.COLUMN_NOTE);
					if(note != null) {
						contact.setDescription(note);
					}

				} else {
					continue;
				}
			}

		} catch(Exception e) {
			LOG.error("Error getting contacts ", e);
			// Any failure while reading discards all gathered contacts and returns null, not a
			// partial map.
			return null;
		} finally {
			c.close();
		}
		return cachedContacts;
	}


	/**
	 * Updates the Data rows already stored for one raw contact from the server DTO, then adds rows
	 * for the kinds that were not found. Each flag records that at least one row of that kind
	 * existed, and every existing row of a kind is updated with the same server value.
	 */
	private static void updateContact(Context context, APIClient apiClient, ContactDTO contact, boolean updateRemote, boolean makeReadOnly, Long lookupRawContactId, BatchOperation batchOperation, long lastRefresh) {

		if(!PermissionsHelper.isPermissionGranted(context, Manifest.permission.WRITE_CONTACTS)) {
			return;
		}

		// The query is guarded only by the WRITE_CONTACTS check above. It selects all Data rows of
		// the raw contact through DataQuery.SELECTION.
		Cursor c1 = context.getContentResolver().query(DataQuery.CONTENT_URI,
				DataQuery.PROJECTION,
				DataQuery.SELECTION,
				new String[] { Long.toString(lookupRawContactId) },
				null);

		final ContactOperations contactOp = ContactOperations.updateExistingContact(context, lookupRawContactId, makeReadOnly, batchOperation);

		boolean mobileUpdated = false;
		boolean fixedUpdated = false;
		boolean emailUpdated = false;
		boolean orgUpdated = false;
		boolean addrUpdated = false;
		boolean photoUpdated = false;

		// Iterate over the existing rows of data, and update each one
		// with the information we received from the server.
		try {
			while (c1.moveToNext()) {
				long id = c1.getLong(DataQuery.COLUMN_ID);
				String mimeType = c1.getString(DataQuery.COLUMN_MIMETYPE);
				// Each update targets its own Data row by appending the row _ID to the Data URI.
				final Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);

				if(mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
					String firstNameDb = c1.getString(DataQuery.COLUMN_GIVEN_NAME);
					String lastNameDb = c1.getString(DataQuery.COLUMN_FAMILY_NAME);
					contactOp.updateName(
							uri,
							firstNameDb,
							lastNameDb,
							contact.getFirstName(),
							contact.getLastName());

				} else if(mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
					int phoneType = c1.getInt(DataQuery.COLUMN_PHONE_TYPE);
					if(phoneType == Phone.TYPE_MOBILE) {
						mobileUpdated = true;
						String numberLocal = c1.getString(DataQuery.COLUMN_PHONE_NUMBER);
						String numberServer = ContactHelper.getE164NumberFromNumberDTO(contact.getMobile());
						if(numberServer != null && !numberServer.isEmpty()) {
							contactOp.updatePhone(numberLocal, numberServer, uri);
						} else {
							// An empty or missing server number is passed as null, leaving
							// ContactOperations.updatePhone to handle the change for that row.
							contactOp.updatePhone(numberLocal, null, uri);
						}
					} else if(phoneType == Phone.TYPE_WORK) {
						fixedUpdated = true;
						String numberLocal = c1.getString(DataQuery.COLUMN_PHONE_NUMBER);
						String numberServer = ContactHelper.getE164NumberFromNumberDTO(contact.getFixed());
						if(numberServer != null && !numberServer.isEmpty()) {
							contactOp.updatePhone(numberLocal, numberServer, uri);
						} else {
							contactOp.updatePhone(numberLocal, null, uri);
						}
					}

				} else if(mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
					emailUpdated = true;
					String email = c1.getString(DataQuery.COLUMN_EMAIL_ADDRESS);
					contactOp.updateEmail(
							contact.getEmail(),
							email,
							uri);
				} else if(mimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
					orgUpdated = true;
					String orgCompany = c1.getString(DataQuery.COLUMN_ORG_COMPANY);
					String orgJobDescription = c1.getString(DataQuery.COLUMN_ORG_DEPARTMENT);
					String orgOffice = c1.getString(DataQuery.COLUMN_ORG_JOBDESCRIPTION);
					contactOp.updateOrganization(
							contact.getCompanyName(),
							contact.getDepartment(),
							"",
							orgCompany,
							orgJobDescription,
							orgOffice,
							uri);

				} else if(mimeType.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
					addrUpdated = true;
					String street = c1.getString(DataQuery.COLUMN_ADDR_STREET);
					String postal = c1.getString(DataQuery.COLUMN_ADDR_POSTALCODE);
					String city = c1.getString(DataQuery.COLUMN_ADDR_CITY);
					String country = c1.getString(DataQuery.COLUMN_ADDR_COUNTRY);
					contactOp.updateAddress(contact.getAddress(), contact.getPostalcode(), contact.getCity(), contact.getCountry(), street, postal, city, country, uri);
				} else if(mimeType.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
					// Avatars are refreshed only on a server sync, and only when the contact's
					// lastUpdate is missing or strictly after lastRefresh. For example, a
					// lastUpdate equal to lastRefresh is not after it, so no download happens.
					if(updateRemote && contact.getAvatarResource() != null && apiClient != null && (contact.getLastUpdate() == null || contact.getLastUpdate().after(new Date(lastRefresh)))) {
						Observable<byte[]> avatarBytes = apiClient.getAvatarImage(contact.getKey());
						avatarBytes.blockingSubscribe(bs -> contactOp.updateAvatar(bs, uri), e-> LOG.error("Error updating avatar", e));
					}
					// photoUpdated is set whenever a Photo row exists, even if no download
					// happened, so the add step below does not add a second photo.
					photoUpdated = true;
				}
			}
		} finally {
			c1.close();
		}

		// Add the data elements that weren't found, as new rows.
		if(!mobileUpdated) {
			String numberServer = ContactHelper.getE164NumberFromNumberDTO(contact.getMobile());
			if(numberServer != null && !numberServer.isEmpty()) {
				contactOp.addPhone(numberServer, Phone.TYPE_MOBILE);
			}
		}
		if(!fixedUpdated) {
			String numberServer = ContactHelper.getE164NumberFromNumberDTO(contact.getFixed());
			if(numberServer != null && !numberServer.isEmpty()) {
				contactOp.addPhone(numberServer, Phone.TYPE_WORK);
			}
		}
		if(!emailUpdated) {
			// The e-mail is added without an empty check; the DTO value, null or not, goes to
			// addEmail.
			contactOp.addEmail(contact.getEmail());
		}
		if(!orgUpdated) {
			// When no Organization row existed, only the department is added, with empty company
			// and third field, unlike addContact, which also passes the company name.
			contactOp.addOrganization("", contact.getDepartment(), "");
		}
		if(!addrUpdated) {
			contactOp.addAddress(contact.getAddress(), contact.getPostalcode(), contact.getCity(), contact.getCountry());
		}
		// A missing photo is added only on a server sync. The fetch blocks the sync thread until
		// the observable completes, and an error is only logged.
		if(!photoUpdated && updateRemote) {
			if(contact.getAvatarResource() != null && apiClient != null) {
				Observable<byte[]> avatarBytes = apiClient.getAvatarImage(contact.getKey());
				avatarBytes.blockingSubscribe(bs -> contactOp.addAvatar(bs), e -> LOG.error("Error fetching avatar", e));
			}
		}
	}


	/**
	 * Queues deletion of every raw contact that listAllValtatixContacts returns, server-synced and
	 * "PAR-" alike, and executes them in one batch. A failure while queueing one contact is logged
	 * and the loop continues with the rest.
	 */
	public static void deleteValtatixAccountNumbers(Context context, boolean notifyRawContacts) {
		BatchOperation batchOperation = new BatchOperation(context);
		List<Long> contacts = listAllValtatixContacts(context);

		for(long id : contacts) {
			try {
				deleteContact(context, id, batchOperation, notifyRawContacts);
			} catch(Exception ex) {
				LOG.error("Error deleting contact: " + id, ex);
			}
			// This line is logged even when the preceding deletion threw.
			LOG.info("Delete contact: " + id);
		}
		batchOperation.execute();
	}

	/**
	 * Convenience overload used by the sync deletion pass. It passes notifyRawContacts as true.
	 */
	private static void deleteContact(Context context, long rawContactId, BatchOperation batchOperation) {
		deleteContact(context, rawContactId, batchOperation, true);
	}

	/**
	 * Only queues a delete for the raw contact URI; nothing is removed until the batch runs. Both
	 * notifyRawContacts and a fixed true are handed to ContactOperations.newDeleteCpo. Without
	 * WRITE_CONTACTS nothing is queued.
	 */
	private static void deleteContact(Context context, long rawContactId, BatchOperation batchOperation, boolean notifyRawContacts) {

		if(!PermissionsHelper.isPermissionGranted(context, Manifest.permission.WRITE_CONTACTS)) {
			return;
		}

		Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);
		batchOperation.add(ContactOperations.newDeleteCpo(rawContactUri, notifyRawContacts, true).build());
	}

	/**
	 * Holds the five group ids gathered at sync start so each contact can be assigned a membership
	 * without another query. An id of 0 stands for a group that could not be found or created.
	 */
	public static final class GroupIds {
		private final long mBoundGroupId;
		private final long mPersonalGroupId;
		private final long mSharedGroupId;
		private final long mHiddenGroupId;
		private final long mGlobalGroupId;

		private GroupIds(long boundGroupId, long personalGroupId, long sharedGroupId, long hiddenGroupId, long globalGroupId) {
			mBoundGroupId = boundGroupId;
			mPersonalGroupId = personalGroupId;
			mSharedGroupId = sharedGroupId;
			mHiddenGroupId = hiddenGroupId;
			mGlobalGroupId = globalGroupId;
		}

		/**
		 * Calls ensureGroupExists once per type in a fixed order. Each call may insert a group or
		 * rename an existing one, so this runs five lookups and five writes on every sync.
		 */
		public static GroupIds ensureGroupExist(Context context, Account account) {
			long boundGroupId = ensureGroupExists(context, account, ContactDTO.ContactDTOType.bound);
			long personalGroupId = ensureGroupExists(context, account, ContactDTO.ContactDTOType.personal);
			long sharedGroupId = ensureGroupExists(context, account, ContactDTO.ContactDTOType.shared);
			long hiddenGroupId = ensureGroupExists(context, account, ContactDTO.ContactDTOType.hidden);
			long globalGroupId = ensureGroupExists(context, account, ContactDTO.ContactDTOType.global);


			return new GroupIds(boundGroupId, personalGroupId, sharedGroupId, hiddenGroupId, globalGroupId);
		}

		/**
		 * A null or unrecognized type returns 0. The callers shown here test for an id greater
		 * than 0 before adding a group membership.
		 */
		public long getGroupId(ContactDTO.ContactDTOType type) {
			if(ContactDTO.ContactDTOType.bound.equals(type)) {
				return mBoundGroupId;
			} else if(ContactDTO.ContactDTOType.personal.equals(type)) {
				return mPersonalGroupId;
			} else if(ContactDTO.ContactDTOType.shared.equals(type)) {
				return mSharedGroupId;
			} else if(ContactDTO.ContactDTOType.hidden.equals(type)) {
				return mHiddenGroupId;
			} else if(ContactDTO.ContactDTOType.global.equals(type)) {
				return mGlobalGroupId;
			}

			return 0;
		}
	}

	/**
	 * Constants for querying the contacts provider.
	 */
	private static final class DataQuery {
		/**
		 * Fixed projection over the Data table. The trailing index comments give each column's
		 * position, which the COLUMN_ constants below must match; adding or reordering entries
		 * shifts every index after the change.
		 */
		public static final String[] PROJECTION = {
				Data._ID, // 0
				RawContacts.SOURCE_ID, // 1
				Data.MIMETYPE, // 2
				Phone.NUMBER, // 3
				Phone.TYPE, // 4
				StructuredName.FAMILY_NAME, // 5
				Data.DATA15, // 6
				Data.SYNC1, // 7
				Organization.DEPARTMENT, // 8
				Organization.JOB_DESCRIPTION, // 9
				ContactsContract.CommonDataKinds.StructuredPostal.STREET, // 10
				ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, // 11
				ContactsContract.CommonDataKinds.StructuredPostal.CITY, // 12
				ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, // 13
				Data.DATA1, // 14
		};

		/**
		 * The Data table also exposes raw contact columns such as SOURCE_ID, which is what
		 * SELECTION_ON_SERVER_KEY filters on.
		 */
		public static final Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;

		public static final int COLUMN_ADDR_CITY = 12;
		public static final int COLUMN_ADDR_COUNTRY = 13;
		public static final int COLUMN_ADDR_POSTALCODE = 11;
		public static final int COLUMN_ADDR_STREET = 10;

		/**
		 * These DATA-numbered constants name the same projection positions as the typed constants
		 * below. For example, DATA2 is at 4, the Phone.TYPE column, which the provider also uses
		 * for a StructuredName row's given name.
		 */
		public static final int COLUMN_DATA1 = 3;
		public static final int COLUMN_DATA10 = 13;
		public static final int COLUMN_DATA15 = 6;
		public static final int COLUMN_DATA2 = 4;
		public static final int COLUMN_DATA3 = 5;
		public static final int COLUMN_DATA4 = 10;
		public static final int COLUMN_DATA5 = 8;
		public static final int COLUMN_DATA6 = 9;
		public static final int COLUMN_DATA7 = 12;
		public static final int COLUMN_DATA9 = 11;

		public static final int COLUMN_EMAIL_ADDRESS = 3;
		public static final int COLUMN_FAMILY_NAME = 5;
		public static final int COLUMN_GIVEN_NAME = 4;
		public static final int COLUMN_ID = 0;
		public static final int COLUMN_MIMETYPE = 2;
		public static final int COLUMN_NOTE = 3;
		public static final int COLUMN_ORG_COMPANY = 3;
		public static final int COLUMN_ORG_DEPARTMENT = 8;
		public static final int COLUMN_ORG_JOBDESCRIPTION = 9;
		public static final int COLUMN_PHONE_NUMBER = 3;
		public static final int COLUMN_PHONE_TYPE = 4;
		public static final int COLUMN_SERVER_ID = 1;

		/**
		 * Selects all Data rows of one raw contact; the bound argument is the raw contact id as a
		 * decimal string.
		 */
		public static final String SELECTION = Data.RAW_CONTACT_ID + "=?";


		/**
		 * Matches phone rows whose stored number equals the bound argument exactly, with the mime
		 * type embedded literally in the SQL.
		 */
		public static final String SELECTION_ON_NUMBER = Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE +
				"' AND " + Phone.NUMBER + "=?";
		/**
		 * Selects Data rows by their raw contact's server id; it is bound with the contact key in
		 * getAvatarFromContactKey and getContactFromContactKey.
		 */
		public static final String SELECTION_ON_SERVER_KEY = RawContacts.SOURCE_ID + "=?";
	}

	/**
	 * Constants for querying the raw contacts of the Valtatix account.
	 */
	private static final class UserIdQuery {
		/**
		 * Column 0 is the raw contact id and column 2 the server id, matching the two COLUMN_
		 * constants that follow.
		 */
		public static final String[] PROJECTION = { RawContacts._ID, RawContacts.CONTACT_ID, RawContacts.SOURCE_ID };
		public static final Uri CONTENT_URI = RawContacts.CONTENT_URI;
		public static final int COLUMN_RAW_CONTACT_ID = 0;
		public static final int COLUMN_SERVER_CONTACT_ID = 2;
		/**
		 * Restricts rows to raw contacts not flagged as deleted and belonging to the account type
		 * written literally here. The account name is not checked, so raw contacts of every
		 * account of this type match.
		 */
		public static final String TYPE_SELECTION = RawContacts.DELETED + "='0' AND " + RawContacts.ACCOUNT_TYPE + "='se.insatnet.android.account'";
		/**
		 * Extends TYPE_SELECTION with one bound argument, the server id stored in SOURCE_ID.
		 */
		public static final String SELECTION = TYPE_SELECTION + " AND " + RawContacts.SOURCE_ID + "=?";
	}
}
