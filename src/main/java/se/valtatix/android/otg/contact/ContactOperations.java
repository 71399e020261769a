/*
 * A static factory ties each instance to one BatchOperation and one raw contact. createNewContact
 * queues the raw contact insert and has later rows point at it by back reference, while
 * updateExistingContact uses a known raw contact id. The add* methods queue data row inserts, and
 * the update* methods queue updates of an existing row's uri. makeReadOnly queues one update over
 * the contact's rows. Nothing reaches the provider until the BatchOperation is executed, so all
 * these calls only append, in the order they are made.
 */
package se.valtatix.android.otg.contact;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import se.valtatix.android.otg.account.AuthenticationService;

/**
 * Queues the provider operations that write one PBX contact as a raw contact of the app's account:
 * the raw contact itself for a new contact, then its data rows (name, numbers, e-mail,
 * organization, address, note, group, photo). Writes are made as the account's sync adapter, so
 * they do not mark the contact dirty. Empty values add no row.
 */
final class ContactOperations {

    /**
     * Shared batch that every method appends to; the operations run only when execute is called on
     * it.
     */
    private final BatchOperation mBatchOperation;
    /**
     * Read only by makeReadOnly, which queues nothing when this is false.
     */
    private final boolean mMakeReadOnly;
    /**
     * Chooses whether a row names its raw contact by back reference or by mRawContactId.
     */
    private final boolean mIsNewContact;
    /** Id of an existing raw contact; unused for a new contact. */
    private final long mRawContactId;
    /** Index in the batch of the insert of a new raw contact, whose id the data rows refer to. */
    private final int mBackReference;

    private ContactOperations(BatchOperation batchOperation, boolean makeReadOnly, boolean isNewContact, long rawContactId) {
        mBatchOperation = batchOperation;
        mMakeReadOnly = makeReadOnly;
        mIsNewContact = isNewContact;
        mRawContactId = rawContactId;
        // Taken before createNewContact adds the raw contact insert, so it equals that insert's
        // index: with 12 operations already queued, the insert lands at index 12 and the back
        // reference is 12.
        mBackReference = batchOperation.size();
    }

    /**
     * Queues a new raw contact whose source id is the server key, so later syncs find it again.
     */
    public static ContactOperations createNewContact(Context context, String sourceId, String accountName, boolean makeReadOnly, BatchOperation batchOperation) {
        // Built before the insert is queued so that mBackReference points at it; the id 0 passed
        // here is never read for a new contact.
        ContactOperations operations = new ContactOperations(batchOperation, makeReadOnly, true, 0);
        // A yield point at each new raw contact lets the provider commit the batch in parts
        // between contacts rather than as one long transaction.
        batchOperation.add(ContentProviderOperation.newInsert(asSyncAdapter(RawContacts.CONTENT_URI))
                .withValue(RawContacts.SOURCE_ID, sourceId)
                .withValue(RawContacts.ACCOUNT_NAME, accountName)
                .withValue(RawContacts.ACCOUNT_TYPE, AuthenticationService.ACCOUNT_TYPE)
                .withYieldAllowed(true)
                .build());
        return operations;
    }

    /**
     * Queues nothing itself; the rows added afterwards name rawContactId directly.
     */
    public static ContactOperations updateExistingContact(Context context, long rawContactId, boolean makeReadOnly, BatchOperation batchOperation) {
        return new ContactOperations(batchOperation, makeReadOnly, false, rawContactId);
    }

    /**
     * As the sync adapter a raw contact is removed at once; otherwise it is only flagged deleted.
     */
    public static ContentProviderOperation.Builder newDeleteCpo(Uri uri, boolean isSyncOperation, boolean isYieldAllowed) {
        // Returns the builder unbuilt, so the caller still adds its selection and builds it.
        return ContentProviderOperation.newDelete(isSyncOperation ? asSyncAdapter(uri) : uri)
                .withYieldAllowed(isYieldAllowed);
    }

    private static Uri asSyncAdapter(Uri uri) {
        // Every uri this class writes to passes through here, so the provider sees each write as
        // coming from the sync adapter.
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

    /**
     * Null and empty count as the same value.
     */
    private static boolean differs(String value, String existing) {
        // Blanks become null before comparing, so differs("", null) is false while differs("5",
        // null) is true.
        return !TextUtils.equals(TextUtils.isEmpty(value) ? null : value, TextUtils.isEmpty(existing) ? null : existing);
    }

    private void addRow(String mimeType, ContentValues values) {
        // Puts the MIME type into the caller's values object, which is then used for the insert.
        values.put(Data.MIMETYPE, mimeType);
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(asSyncAdapter(Data.CONTENT_URI)).withValues(values);
        // A new raw contact has no id until the batch runs, so its id is taken from the result of
        // the insert at mBackReference.
        if (mIsNewContact) {
            builder.withValueBackReference(Data.RAW_CONTACT_ID, mBackReference);
        } else {
            builder.withValue(Data.RAW_CONTACT_ID, mRawContactId);
        }
        mBatchOperation.add(builder.build());
    }

    private void updateRow(Uri uri, ContentValues values) {
        // Addresses one existing data row by its uri, so no raw contact id is set.
        mBatchOperation.add(ContentProviderOperation.newUpdate(asSyncAdapter(uri)).withValues(values).build());
    }

    public void addName(String firstName, String lastName) {
        // One name is enough to add the row; the missing one is stored as null.
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(StructuredName.GIVEN_NAME, firstName);
        values.put(StructuredName.FAMILY_NAME, lastName);
        addRow(StructuredName.CONTENT_ITEM_TYPE, values);
    }

    public void addEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Email.ADDRESS, email);
        // Every e-mail is stored with the work type.
        values.put(Email.TYPE, Email.TYPE_WORK);
        addRow(Email.CONTENT_ITEM_TYPE, values);
    }

    /**
     * type is a Phone.TYPE_* constant; ContactManager uses TYPE_WORK for the fixed number and
     * TYPE_MOBILE for the mobile.
     */
    public void addPhone(String number, int type) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, type);
        addRow(Phone.CONTENT_ITEM_TYPE, values);
    }

    public void addOrganization(String company, String department, String jobDescription) {
        // The row is added when any one of the three values is set.
        if (TextUtils.isEmpty(company) && TextUtils.isEmpty(department) && TextUtils.isEmpty(jobDescription)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Organization.COMPANY, company);
        values.put(Organization.DEPARTMENT, department);
        values.put(Organization.JOB_DESCRIPTION, jobDescription);
        values.put(Organization.TYPE, Organization.TYPE_WORK);
        addRow(Organization.CONTENT_ITEM_TYPE, values);
    }

    public void addAddress(String street, String postcode, String city, String country) {
        // The row is added when any one of the four parts is set.
        if (TextUtils.isEmpty(street) && TextUtils.isEmpty(postcode) && TextUtils.isEmpty(city) && TextUtils.isEmpty(country)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(StructuredPostal.STREET, street);
        values.put(StructuredPostal.POSTCODE, postcode);
        values.put(StructuredPostal.CITY, city);
        values.put(StructuredPostal.COUNTRY, country);
        values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
        addRow(StructuredPostal.CONTENT_ITEM_TYPE, values);
    }

    public void addNote(String note) {
        if (TextUtils.isEmpty(note)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Note.NOTE, note);
        addRow(Note.CONTENT_ITEM_TYPE, values);
    }

    /**
     * There is no check on groupId; it is written as given.
     */
    public void addGroupMembership(long groupId) {
        ContentValues values = new ContentValues();
        values.put(GroupMembership.GROUP_ROW_ID, groupId);
        addRow(GroupMembership.CONTENT_ITEM_TYPE, values);
    }

    public void addAvatar(byte[] avatar) {
        // Only null is skipped; an empty array still adds a photo row.
        if (avatar == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Photo.PHOTO, avatar);
        addRow(Photo.CONTENT_ITEM_TYPE, values);
    }

    /**
     * Marks every data row of the contact queued so far read only, when the contact was opened
     * with makeReadOnly; so it must be called last.
     */
    public void makeReadOnly() {
        if (!mMakeReadOnly) {
            return;
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(asSyncAdapter(Data.CONTENT_URI))
                .withValue(Data.IS_READ_ONLY, 1);
        if (mIsNewContact) {
            // The selection argument is left empty and filled at run time from the result of the
            // raw contact insert at mBackReference, so argument 0 becomes the new raw contact's
            // id.
            builder.withSelection(Data.RAW_CONTACT_ID + "=?", new String[1]).withSelectionBackReference(0, mBackReference);
        } else {
            builder.withSelection(Data.RAW_CONTACT_ID + "=?", new String[]{String.valueOf(mRawContactId)});
        }
        mBatchOperation.add(builder.build());
    }

    /**
     * uri is the existing data row; each update* below writes only when a value changed.
     */
    public void updateName(Uri uri, String existingFirstName, String existingLastName, String firstName, String lastName) {
        // Both names are written when either one differs, so the unchanged one is rewritten with
        // its old value.
        if (differs(firstName, existingFirstName) || differs(lastName, existingLastName)) {
            ContentValues values = new ContentValues();
            values.put(StructuredName.GIVEN_NAME, firstName);
            values.put(StructuredName.FAMILY_NAME, lastName);
            updateRow(uri, values);
        }
    }

    /**
     * A null number empties the row's number.
     */
    public void updatePhone(String existingNumber, String number, Uri uri) {
        // Only the number is written; the row's phone type stays as it was.
        if (differs(number, existingNumber)) {
            ContentValues values = new ContentValues();
            values.put(Phone.NUMBER, number);
            updateRow(uri, values);
        }
    }

    public void updateEmail(String email, String existingEmail, Uri uri) {
        if (differs(email, existingEmail)) {
            ContentValues values = new ContentValues();
            values.put(Email.ADDRESS, email);
            updateRow(uri, values);
        }
    }

    public void updateOrganization(String company, String department, String jobDescription,
                                   String existingCompany, String existingDepartment, String existingJobDescription, Uri uri) {
        // All three fields are rewritten when any one of them differs; the organization type is
        // not touched.
        if (differs(company, existingCompany) || differs(department, existingDepartment) || differs(jobDescription, existingJobDescription)) {
            ContentValues values = new ContentValues();
            values.put(Organization.COMPANY, company);
            values.put(Organization.DEPARTMENT, department);
            values.put(Organization.JOB_DESCRIPTION, jobDescription);
            updateRow(uri, values);
        }
    }

    public void updateAddress(String street, String postcode, String city, String country,
                              String existingStreet, String existingPostcode, String existingCity, String existingCountry, Uri uri) {
        // All four parts are rewritten when any one of them differs.
        if (differs(street, existingStreet) || differs(postcode, existingPostcode) || differs(city, existingCity) || differs(country, existingCountry)) {
            ContentValues values = new ContentValues();
            values.put(StructuredPostal.STREET, street);
            values.put(StructuredPostal.POSTCODE, postcode);
            values.put(StructuredPostal.CITY, city);
            values.put(StructuredPostal.COUNTRY, country);
            updateRow(uri, values);
        }
    }

    public void updateAvatar(byte[] avatar, Uri uri) {
        // The new photo is not compared with the stored one: any non-null avatar queues an update.
        if (avatar == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(Photo.PHOTO, avatar);
        updateRow(uri, values);
    }
}
