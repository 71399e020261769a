package se.valtatix.android.otg.softphone;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.sip.SipProfile;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides basic CRUD operations to SIP profiles.
 *
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
final class SipProfileDatabase {
	private static final String PREFERENCES_SIP_PROFILE_DATABASE = "se.telvox.android.otg.sip.profile.database";
	private static final Logger LOG = LoggerFactory.getLogger(SipProfileDatabase.class);

	private SharedPreferences mSharedPreferences;
	private final Context mContext;
	private final File mDirectory;

	public SipProfileDatabase(final Context context) {
		mSharedPreferences = context.getSharedPreferences(PREFERENCES_SIP_PROFILE_DATABASE, Context.MODE_PRIVATE);
		mContext = context;

		// Profiles live as one file per SIP URI under this directory; a failed mkdir is only
		// logged, and later writes will then fail.
		mDirectory = new File(mContext.getFilesDir(), "sipprofile");
		if(!mDirectory.exists()) {
			if(!mDirectory.mkdir()) {
				LOG.error("Failed to create directory for storing SIP profiles");
			}
		}
	}

	/**
	 * Saves the given {@link SipProfile}
	 * @param sipProfile the profile to persist
	 * @return true if the profile was persisted, false if not
	 */
	public boolean saveProfile(final SipProfile sipProfile) {
		// save the profile
		final boolean result = serializeProfile(mDirectory, sipProfile);
		// The preference entry is written only after the file exists, so a listed URI normally has
		// a file behind it.
		if(result) {
			// if the profile could be saved, save the URI in SharedPreferences for easy lookup
			final SharedPreferences.Editor editor = mSharedPreferences.edit();
			// Only the key matters here; the stored value is a marker, and listProfiles reads keys
			// alone.
			editor.putString(sipProfile.getUriString(), "set");
			return editor.commit();
		}
		return false;
	}

	/**
	 * Removes the {@link SipProfile} of the given 'sipUri'
	 * @param sipUri the URI of the {@link SipProfile} to remove
	 * @return true if the profile was removed, false if not
	 */
	public boolean removeProfile(final String sipUri) {
		// The preference entry is removed even when the file delete fails, so the return value
		// reflects only the preference commit.
		final boolean removedFile = removeProfileFile(mDirectory, sipUri);
		if(!removedFile) {
			LOG.error("Failed to remove SIP profile file");
		}

		final SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.remove(sipUri);
		return editor.commit();
	}

	/**
	 * Lists all profiles (URIs of the {@link SipProfile}s)
	 * @return a List of all SIP URIs of the {@link SipProfile}s that are persisted
	 */
	public List<String> listProfiles() {
		// Returns a copy of the keys, so changing the list does not touch the stored preferences.
		return new ArrayList<String>(mSharedPreferences.getAll().keySet());
	}

	/**
	 * Returns the {@link SipProfile} for the given 'sipUri'
	 * @param sipUri the SIP URI of the {@link SipProfile} to get
	 * @return {@link SipProfile} of the SIP URI that was asked for or null if not existing
	 */
	public SipProfile getProfile(final String sipUri) {
		// Returns null when the file is missing or unreadable, since every read error is caught
		// and logged.
		return deserializeProfile(mDirectory, sipUri);
	}


	private static boolean removeProfileFile(final File directory, final String name) {
		// The URI string is used directly as the file name, with ".sp" appended.
		final File file = new File(directory, name + ".sp");
		return file.delete();
	}

	private static boolean serializeProfile(final File directory, final SipProfile sipProfile) {
		boolean success = false;
		// Locks on the class, so reads and writes are serialized across all instances in this
		// process.
		synchronized(SipProfileDatabase.class) {
			final File file = new File(directory, sipProfile.getUriString() + ".sp");

			ObjectOutputStream out = null;
			try {
				// An existing file for the same URI is overwritten.
				out = new ObjectOutputStream(new FileOutputStream(file));
				out.writeObject(sipProfile);
				out.flush();

				success = true;
			} catch(final IOException e) {
				LOG.trace("Failed to write SIP profile", e);
			} finally {
				if(out != null) {
					try {
						out.close();
					} catch(final IOException e) {
						LOG.trace("Failed to close object output stream", e);
					}
				}
			}

			// Success is set before close, so a failure while closing still reports true.
			return success;
		}
	}

	private static SipProfile deserializeProfile(final File directory, final String name) {
		synchronized(SipProfileDatabase.class) {
			final File file = new File(directory, name + ".sp");

			SipProfile sipProfile = null;

			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new FileInputStream(file));
				// The file must contain a serialized SipProfile; any other type fails the cast
				// with an exception that is not caught here.
				sipProfile = (SipProfile) ois.readObject();
			} catch(final StreamCorruptedException e) {
				LOG.trace("Error writing SIP profile (1)", e);
			} catch(final IOException e) {
				LOG.trace("Error writing SIP profile (2)", e);
			} catch(final ClassNotFoundException e) {
				LOG.trace("Error writing SIP profile (3)", e);
			} finally {
				if(ois != null) {
					try {
						ois.close();
					} catch(final IOException e) {
						LOG.trace("Failed to close object input stream", e);
					}
				}
			}

			return sipProfile;
		}
	}

}
