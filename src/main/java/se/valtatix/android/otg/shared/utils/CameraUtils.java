/*
 * Launches the system image-capture intent from an activity or a fragment and turns the returned
 * photo into a chat attachment. Both launch methods prepare the same fixed file, valtatix.jpg in
 * the app's external DCIM directory. They expose it through a FileProvider URI whose authority is
 * the package name plus ".provider", grant that URI to every activity that can handle the capture
 * intent, and start it with CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE. attachSuccessfulCameraResult is
 * meant for the matching result callback: it takes the image from a returned data URI, a bitmap
 * extra or that same file, and on the file path revokes the grants again.
 */
package se.valtatix.android.otg.shared.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.chat.messages.attachment.AttachmentUtil;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;

public class CameraUtils {
	/**
	 * Request code used by both launch methods, so the result callback can tell a camera result
	 * apart from other results.
	 */
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 3434;
	private static final Logger LOG = LoggerFactory.getLogger(CameraUtils.class);


	/**
	 * Uses one file path per app, so each capture overwrites the previous one; deleting and
	 * recreating it gives the camera app an empty file to write into.
	 */
	public static void getImageFromCamera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imageFile = null;

		try {
			imageFile = new File(activity.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DCIM), "valtatix.jpg");
			if (imageFile.exists()) {
				imageFile.delete();
			}
			imageFile.createNewFile();
		} catch(IOException ex) {
			// On failure the file is dropped and the intent goes out without EXTRA_OUTPUT, so the
			// image can only come back inside the result intent, which
			// attachSuccessfulCameraResult reads from the "data" extra.
			LOG.error("Failed to create or remove temp file");
			imageFile = null;
		}

		if (imageFile != null) {
			// Permission goes to each matching package because the user may pick any of them;
			// without the write grant the chosen camera app could not store into the provider URI.
			List<ResolveInfo> resolvedIntentActivities = activity.getApplicationContext().getPackageManager().
					queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			// The authority must match the declared FileProvider authority, otherwise
			// getUriForFile throws IllegalArgumentException.
			Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName()+".provider", imageFile);
			for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
				String packageName = resolvedIntentInfo.activityInfo.packageName;
				activity.getApplicationContext().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

		}


		activity.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Same flow as the activity overload, but the context comes from the fragment and the result
	 * is delivered to the fragment; nothing is launched when the fragment or its context is null.
	 */
	public static void getImageFromCamera(Fragment fragment) {
		if(fragment == null || fragment.getContext() == null) return;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imageFile = null;

		try {
			imageFile = new File(fragment.getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM), "valtatix.jpg");
			if (imageFile.exists()) {
				imageFile.delete();
			}
			imageFile.createNewFile();
		} catch(IOException ex) {
			LOG.error("Failed to create or remove temp file");
			imageFile = null;
		}

		if (imageFile != null) {
			List<ResolveInfo> resolvedIntentActivities = fragment.getContext().getPackageManager().
					queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			Uri photoURI = FileProvider.getUriForFile(fragment.getContext(), fragment.getContext().getPackageName()+".provider", imageFile);
			for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
				String packageName = resolvedIntentInfo.activityInfo.packageName;
				fragment.getContext().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

		}


		fragment.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Revokes the read and write grants given at launch for this URI.
	 */
	public static void removePermissionForCameraActivity(Context context, Uri uri) {
		context.revokeUriPermission(
				uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	/**
	 * Handles activity result from {@link CameraUtils#getImageFromCamera(Fragment)} and {@link CameraUtils#getImageFromCamera(Activity)}
	 */
	public static void attachSuccessfulCameraResult(Intent data, ValtatixActivity activity, AttachmentUtil.AttachmentListener attachmentListener) {
		//falls back to the bitmap extra or the temp file when no data uri is returned
		if (data != null && data.getData() != null) {
			// A content URI returned by the camera app is attached as it is.
			AttachmentUtil.addAttachment(activity, data.getData(), attachmentListener);
		} else if (data != null) {
			if (data.getExtras() != null && data.getExtras().containsKey("data")) {
				try {
					if (data.getExtras().containsKey("data")) {

						// The bitmap is re-encoded as JPEG at quality 100, written to the cache
						// directory under a millisecond-timestamp name so repeated captures get
						// distinct files, then shared through the same FileProvider authority.
						Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						if (imageBitmap != null) {
							imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						}
						byte[] imageBytes = stream.toByteArray();
						stream.close();
						File cachedFile = FileUtils.storeFileData(activity.getCacheDir(), System.currentTimeMillis() + ".jpg", imageBytes);
						if (cachedFile != null) {
							AttachmentUtil.addAttachment(activity, FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName()+".provider", cachedFile), attachmentListener);
						} else {
							// Reached when storeFileData returns null, meaning the bytes could not
							// be saved.
							Toast.makeText(activity, activity.getString(R.string.chat_attachment_add_error), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// Any failure in this branch is only printed, and no attachment is added.
					e.printStackTrace();
				}
			} else {
				// Extras hold no bitmap, so the image is read from the EXTRA_OUTPUT temp file.
				File imageFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), "valtatix.jpg");
				if (imageFile.exists()) {
					Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName()+".provider", imageFile);
					AttachmentUtil.addAttachment(activity, photoURI, attachmentListener);
					// deleteOnExit only marks the file; the next launch also deletes it before
					// reuse.
					imageFile.deleteOnExit();
					CameraUtils.removePermissionForCameraActivity(activity.getApplicationContext(), photoURI);
				}
			}
		} else {
			// With EXTRA_OUTPUT set, camera apps commonly return no intent at all, so the image is
			// read from the temp file; if the file is missing, nothing is attached.
			File imageFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), "valtatix.jpg");
			if (imageFile.exists()) {
				Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName()+".provider", imageFile);
				AttachmentUtil.addAttachment(activity, photoURI, attachmentListener);
				imageFile.deleteOnExit();
				CameraUtils.removePermissionForCameraActivity(activity.getApplicationContext(), photoURI);
			}
		}
	}
}
