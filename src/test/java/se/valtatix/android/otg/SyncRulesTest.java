/*
 * Drives ContactManager.syncContacts against an in-memory contacts provider and reads the result
 * back as text lines. Each test registers a fresh Contacts provider, runs one or two syncs with a
 * list of chosen contact types and some ContactDTOs, then compares rows() with the expected lines.
 * The provider serves data queries through a view that adds each row's raw contact source id,
 * which lets rows() tie every name and number to its contact key.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import se.valtatix.android.otg.account.AuthenticationService;
import se.valtatix.android.otg.contact.ContactManager;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ContactDTO.ContactDTOType;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.entity.ContactEntityKey;

/** Which of the server's contacts a sync writes to the phone's contacts, and what it adds, changes and removes. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
    private static final Account ACCOUNT = new Account("anna.berg@example.com", AuthenticationService.ACCOUNT_TYPE);

    @Before
    public void contactsProvider() {
        setUpContacts();
    }

    @Test
    public void writesOnlyTheChosenTypesWithTheirNumbers() {
        // Three cases in one sync: contact-202 is bound and named, so it is written; contact-210
        // is shared, a type not in the list; contact-299 is bound but has no first name, and the
        // expected lines show nothing of it either.
        sync(List.of(ContactDTOType.bound), contact("contact-202", ContactDTOType.bound, "Erik", "+46701234502", "+46812345602"),
                contact("contact-210", ContactDTOType.shared, "Olle", "+46709876543", null),
                contact("contact-299", ContactDTOType.bound, null, "+46700000099", null));
        // The lines come in data row id order, so this list also fixes the write order: the name,
        // then the fixed number as work, then the mobile.
        assertEquals(List.of("contact-202 Erik", "contact-202 +46812345602 work", "contact-202 +46701234502 mobile"), rows());
    }

    @Test
    public void nextSyncChangesNumbersInPlace() {
        sync(List.of(ContactDTOType.bound), contact("contact-202", ContactDTOType.bound, "Erik", "+46701234502", "+46812345602"));
        // The same key comes back with new values; the expected lines hold one name and two
        // numbers, so the first sync's rows must not remain beside the new ones.
        sync(List.of(ContactDTOType.bound), contact("contact-202", ContactDTOType.bound, "Eric", "+46701234599", "+46812345699"));
        assertEquals(List.of("contact-202 Eric", "contact-202 +46812345699 work", "contact-202 +46701234599 mobile"), rows());
    }

    @Test
    public void removesContactsGoneFromTheServerOrNoLongerChosen() {
        sync(List.of(ContactDTOType.bound, ContactDTOType.shared), contact("contact-202", ContactDTOType.bound, "Erik", "+46701234502", null),
                contact("contact-203", ContactDTOType.bound, "Maria", "+46701234503", null),
                contact("contact-210", ContactDTOType.shared, "Olle", "+46709876543", null));
        // contact-202 is missing from this sync and shared is no longer chosen, so both
        // contact-202 and contact-210 must go while contact-203 stays.
        sync(List.of(ContactDTOType.bound), contact("contact-203", ContactDTOType.bound, "Maria", "+46701234503", null),
                contact("contact-210", ContactDTOType.shared, "Olle", "+46709876543", null));
        assertEquals(List.of("contact-203 Maria", "contact-203 +46701234503 mobile"), rows());
    }

    private static void sync(List<ContactDTOType> types, ContactDTO... contacts) {
        // The application context makes the sync's content resolver reach the provider that
        // setUpContacts registered; each call gets its own SyncResult.
        ContactManager.syncContacts(RuntimeEnvironment.getApplication(), null, ACCOUNT, List.of(contacts), true, new SyncResult(), types, 0);
    }

    private static ContactDTO contact(String key, ContactDTOType type, String firstName, String mobile, String fixed) {
        ContactDTO contact = new ContactDTO();
        // The key's text is what rows() later shows as the source id, as the expected lines bear
        // out.
        contact.setKey(ContactEntityKey.fromString(key));
        contact.setType(type);
        contact.setFirstName(firstName);
        contact.setMobile(number(mobile));
        contact.setFixed(number(fixed));
        return contact;
    }

    private static NumberDTO number(String number) {
        // A null number gives a null NumberDTO, which is how a test leaves out the fixed number.
        if (number == null) {
            return null;
        }
        NumberDTO dto = new NumberDTO();
        dto.setNumber(number);
        return dto;
    }

    /** Grants the contacts permissions and puts an empty contacts provider in place. */
    static void setUpContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Creates Contacts, runs its onCreate and registers it under the contacts authority, so
        // ContactsContract Uris resolve here; as each test runs this again, each starts with empty
        // tables.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** The app's names and numbers in the phone's contacts, one line a row: source id, then the name or the number and its kind. */
    static List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Contacts.query swaps data for data_view, which is why sourceid can be asked for; sorting
        // by _id lists the data rows by increasing row id.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{"sourceid", "mimetype", "data1", "data2"}, "mimetype IN (?, ?)",
                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, "_id")) {
            while (c.moveToNext()) {
                // For a name row data2 is the given name; for a phone row data1 is the number and
                // data2 its type, and any type other than TYPE_MOBILE prints as work.
                boolean name = c.getString(1).equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                rows.add(c.getString(0) + " " + (name ? c.getString(3)
                        : c.getString(2) + (c.getInt(3) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE ? " mobile" : " work")));
            }
        }
        return rows;
    }

    /**
     * The phone's contacts provider as far as the app uses it: raw contacts, their data rows (read
     * with their raw contact's source id) and groups, in SQLite. Other tables answer nothing.
     */
    public static class Contacts extends ContentProvider {
        private static final List<String> TABLES = List.of("raw_contacts", "data", "groups");
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name, account_type, sourceid, deleted INTEGER DEFAULT 0)");
            // data1 to data15 are the generic columns that ContactsContract's data kinds write
            // into, e.g. a phone number into data1 and its type into data2.
            StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype, data_sync1, is_read_only");
            for (int i = 1; i <= 15; i++) {
                data.append(", data").append(i);
            }
            mDb.execSQL(data.append(")").toString());
            // Only data's _id is in the view, so _id in a where clause or sort on data_view means
            // the data row id.
            mDb.execSQL("CREATE VIEW data_view AS SELECT data.*, sourceid FROM data JOIN raw_contacts ON raw_contact_id = raw_contacts._id");
            mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, account_name, account_type, system_id, group_visible, title, notes, group_is_read_only)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String table = table(uri);
            if (table == null) {
                // An unknown table answers with an empty cursor that still has the asked-for
                // columns, or none when the projection is null.
                return new MatrixCursor(projection == null ? new String[0] : projection);
            }
            return mDb.query(table.equals("data") ? "data_view" : table, projection, where(uri, selection), args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Query parameters are dropped before the new row id is appended, e.g. an insert on
            // raw_contacts with a query string that gets row 7 answers with the raw_contacts Uri
            // plus /7.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), mDb.insert(table(uri), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return mDb.update(table(uri), values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            String where = where(uri, selection);
            if (table(uri).equals("raw_contacts")) {
                // Data rows of the raw contacts being deleted go first, with the same condition
                // and args in the subquery; run after the raw contacts were gone, it would match
                // nothing and leave their data rows behind.
                mDb.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + where + ")", args);
            }
            return mDb.delete(table(uri), where, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        private static String table(Uri uri) {
            List<String> path = uri.getPathSegments();
            // A Uri counts only as a table or a table plus a numeric id: raw_contacts and
            // raw_contacts/5 give raw_contacts, while raw_contacts/5/data or contacts give null.
            boolean known = TABLES.contains(path.get(0)) && (path.size() == 1 || path.size() == 2 && TextUtils.isDigitsOnly(path.get(1)));
            return known ? path.get(0) : null;
        }

        private static String where(Uri uri, String selection) {
            if (uri.getPathSegments().size() == 1) {
                return selection;
            }
            // The id condition is ANDed with the caller's selection in brackets so an OR inside it
            // cannot widen the match, e.g. data/9 with mimetype=? gives _id=9 AND (mimetype=?).
            String id = "_id=" + uri.getLastPathSegment();
            return selection == null ? id : id + " AND (" + selection + ")";
        }
    }
}
