// Stand-in for the phone's contacts provider (ContactsContract phones): holds the contacts a run or test puts in.
package standin.contacts;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/** Answers queries for the phone numbers of the contacts with the columns asked for. */
public class PhoneContacts extends ContentProvider {
	private final List<String[]> contacts = new ArrayList<String[]>();

	/** Registers the provider under the contacts authority and returns it. */
	public static PhoneContacts install() {
		return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	/** A contact with one phone number. */
	public PhoneContacts add(String name, String number) {
		synchronized (contacts) {
			contacts.add(new String[] { name, number });
		}
		return this;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection
				: new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID };
		MatrixCursor cursor = new MatrixCursor(columns);
		synchronized (contacts) {
			for (int i = 0; i < contacts.size(); i++) {
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					if (Phone.DISPLAY_NAME.equals(columns[c])) {
						row[c] = contacts.get(i)[0];
					} else if (Phone.NUMBER.equals(columns[c])) {
						row[c] = contacts.get(i)[1];
					} else if (Phone.CONTACT_ID.equals(columns[c])) {
						row[c] = Long.valueOf(i + 1);
					}
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return Phone.CONTENT_ITEM_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
