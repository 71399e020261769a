/*
 * Stores and reads cache data in the app's private storage. Raw byte files are read and written by
 * name in a given directory, and cache entries are Java-serialized objects kept in one file per
 * APIClient.CacheType. getFile remembers the File for each cache type in a static map. serialize
 * and deserialize lock on the same cache type constant, so a read and a write of one type do not
 * overlap. Most I/O failures are logged at trace level and surface as null or as a File that may
 * not have been written, not as exceptions.
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.api.APIClient;

public class FileUtils {
	private static final Logger LOG = LoggerFactory.getLogger(FileUtils.class);

	private static final int BUFFER_SIZE = 8192;
	/**
	 * Per-cache-type File objects, filled lazily by getFile and kept for the life of the process.
	 */
	private static final Map<APIClient.CacheType, File> FILES = new HashMap<APIClient.CacheType, File>(APIClient.CacheType.values().length);

	/**
	 * Creates the file if needed, then replaces its whole content with data. The File is returned
	 * even when creation or writing failed, so callers only learn of failure from the logs.
	 */
	public synchronized static File storeFileData(final File cacheDirectory, final String filename, final byte[] data) {
		try {
			LOG.debug("Storing file data for: " + filename + " in " + cacheDirectory.getCanonicalPath().toString());
		} catch (IOException e) {
			LOG.trace("Error storing file data for: " + filename, e);
		}
		File writedFile = new File(cacheDirectory, filename);
		boolean exists = false;
		if (!writedFile.exists()) {
			try {
				exists = writedFile.createNewFile();
			} catch (IOException e) {
				LOG.trace("Error creating file with name: " + filename, e);
			}
		} else {
			exists = true;
		}

		if (exists && writedFile.canWrite()) {
			try {
				FileOutputStream out = new FileOutputStream(writedFile);
				out.write(data);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				LOG.trace("Error opening file with name: " + filename, e);
			} catch (IOException e) {
				LOG.trace("Error writing file with name: " + filename, e);
			}
		}
		return writedFile;
	}

	/**
	 * Returns null when the file is missing or cannot be opened. If a read fails partway, the
	 * bytes gathered so far are returned.
	 */
	public synchronized static byte[] getFileData(final File cacheDirectory, final String filename) {

		File file = new File(cacheDirectory, filename);
		if (!file.exists()) {
			LOG.error("File doesn't exist with name: " + filename);
			return null;
		}
		FileInputStream fis = null;
		ByteArrayOutputStream buffer = null;
		try {
			fis = new FileInputStream(file);
			int readedBytes = 0;
			buffer = new ByteArrayOutputStream();
			byte[] data = new byte[BUFFER_SIZE];
			while ((readedBytes = fis.read(data)) != -1) {
				buffer.write(data, 0, readedBytes);
			}
		} catch (IOException e) {
			LOG.trace("Error reading file with name: " + filename, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					LOG.trace("Error closing file with name: " + filename, e);
				}
			}
		}
		if (buffer != null) {
			return buffer.toByteArray();
		}
		return null;
	}

	/**
	 * Delete all files with the looked for string, or all files if it is null
	 */
	public static void deleteFiles(final Context context, final String looking_for) {
		// Only the app's internal files directory is scanned, not subdirectories' contents.
		if (context.getFilesDir().isDirectory()) {
			final File[] files = context.getFilesDir().listFiles();
			for (final File f : files) {
				if (f == null)
					continue;
				// Plain substring match anywhere in the name. A null pattern deletes every entry,
				// and delete results are not checked.
				if (looking_for == null || f.getName().contains(looking_for)) {
					f.delete();
				}
			}
		}
	}

	/* Delete all cached contact images */
	public static void deleteCachedImages(final Context context) {
		// Matches both "contact" and "Contact" in names.
		deleteFiles(context, "ontact");
	}

	/* Delete all cached chat messages */
	public static void deleteCachedChatMessages(final Context context) {
		deleteFiles(context, "hat");
	}

	/* Create and store file into cache directory */
	public static File storeCachedFile(final File cacheDirectory, final String fileName, final String extension, final byte[] data) {
		// Name is fileName followed by extension as given, so the extension must include its dot
		// if one is wanted.
		File writedFile = new File(cacheDirectory, fileName + extension);
		try {
			FileOutputStream out = new FileOutputStream(writedFile);
			out.write(data);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			LOG.trace("Error could not find file with name: " + fileName, e);
		} catch (IOException e) {
			LOG.trace("Error writing to file with name: " + fileName, e);
		}

		return writedFile;
	}

	public static void writeObjectToFile(final File file, final Object object) throws IOException {
		// false means truncate, so each write replaces the previous object. Closing the
		// ObjectOutputStream closes the whole stream chain.
		FileOutputStream fos = new FileOutputStream(file, false);
		final BufferedOutputStream buffer = new BufferedOutputStream(fos, BUFFER_SIZE);
		final ObjectOutputStream output = new ObjectOutputStream(buffer);
		try {
			output.writeObject(object);
			output.flush();
		} finally {
			output.close();
		}
	}

	public static Object readObjectFromFile(final File file) throws IOException, ClassNotFoundException {
		FileInputStream fis = new FileInputStream(file);
		final BufferedInputStream buffer = new BufferedInputStream(fis, BUFFER_SIZE);
		final ObjectInputStream input = new ObjectInputStream(buffer);
		try {
			return input.readObject();
		} finally {
			input.close();
		}
	}

	/**
	 * Locking on the enum constant lets different cache types proceed in parallel while one type
	 * is handled serially.
	 */
	public static File getFile(final File cacheDirectory, APIClient.CacheType cacheType) {
		synchronized (cacheType) {
			if (!FILES.containsKey(cacheType)) {
				FILES.put(cacheType, new File(cacheDirectory, cacheType.getFilename()));
			}
			return FILES.get(cacheType);
		}
	}

	public static void serialize(final File cacheDirectory, APIClient.CacheType cacheType, final Object object) throws IOException {
		synchronized (cacheType) {
			writeObjectToFile(getFile(cacheDirectory, cacheType), object);
		}
	}

	/**
	 * InvalidClassException, which covers a class that changed since it was written, a missing
	 * file and other I/O errors all yield null. ClassNotFoundException still propagates.
	 */
	public static Object deserialize(final File cacheDirectory, APIClient.CacheType cacheType) throws ClassNotFoundException {
		Object object = null;
		LOG.debug("Deserialize: deserializing start:" + System.currentTimeMillis());

		try {
			synchronized (cacheType) {
				object = readObjectFromFile(getFile(cacheDirectory, cacheType));
			}
		} catch (InvalidClassException e) {
			LOG.trace("Cache " + cacheType + " class was changed, returning null", e);
		} catch (FileNotFoundException e) {
			LOG.info("Cache " + cacheType + " failed loading class, file not found, returning null");
		} catch (IOException e) {
			LOG.trace("Cache " + cacheType + " failed loading class, returning null", e);
		}
		LOG.debug("Deserialize: deserializing end:" + System.currentTimeMillis());
		return object;

	}

	public static File writeSound(final File soundCacheDirectory, final String extId, final byte[] soundData, final String extension) {
		// Store the sound on the file system
		if (extId != null && soundData != null && soundCacheDirectory != null) {
			return FileUtils.storeCachedFile(soundCacheDirectory, extId, extension, soundData);
		}
		return null;
	}

	/* Returns the sound file if it exists */
	public static File getCachedSound(final File soundCacheDir, final String name, final String extension) {
		// Looks up the same name + extension layout that writeSound stores.
		final File soundFile = new File(soundCacheDir, name + extension);
		if (soundFile.exists()) {
			return soundFile;
		}
		return null;
	}

}
