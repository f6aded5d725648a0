package com.norrarel.segen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class Images {

	// SegnalazioniActivity.onActivityResult handles this request code as the camera result.
	public static final int REQUEST_CAMERA = 1;

	/**
	 * Starts the camera app on a new file in the app's pictures folder and returns that file's
	 * path, or "" when the file can't be made. From API 24 the file goes out as a FileProvider
	 * content URI, since file:// URIs may no longer leave the app.
	 */
	public static String takePicture(Activity activity, Context context) {
		File photo;
		try {
			photo = File.createTempFile("segnalazione_", ".jpg",
					context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photo)
				: Uri.fromFile(photo);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
		return photo.getAbsolutePath();
	}

	/**
	 * The image at path as JPEG bytes in Base64, the form the server takes in a form field.
	 */
	public static String sendBitmap(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}
}
