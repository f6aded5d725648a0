/*
 * Drives SegnalazioniActivity, the report form, through Robolectric. Before each test, openForm
 * sets up a fresh activity; the test then fills the fields or leaves them empty, picks a photo
 * source through the popup and sends. Results come back through onActivityResult or the shadow's
 * receiveResult, and permissions through the shadow application and onRequestPermissionsResult.
 * What was sent is read from server.reports. The tests cover a full send with a camera photo
 * across a recreation, a send with no server started, empty-field validation, the gallery and
 * camera permission flows, and the toll-free dial.
 */
package com.norrarel.segen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SegnalazioniActivityTest extends AppTestSupport {

    /**
     * The attachment button is expected to show this label once one image is attached.
     */
    private static final String ATTACHED = "(1) Allegato - Sostituisci";
    /**
     * FIELDS and VALUES are parallel: VALUES[i] is typed into FIELDS[i]. The same order is used to
     * check the sent report and the per-field errors.
     */
    private static final int[] FIELDS = { R.id.nameEditText, R.id.phoneEditText, R.id.emailEditText, R.id.messageEditText };
    private static final String[] VALUES = { "Mario Rossi", "3331234567", "mario@example.com", "Cassonetto rotto" };

    /** The device's gallery: a picked image's row gives its file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            // Only a URI whose last segment is "7" yields a file path. Any other URI still gives
            // one row, but with a null DATA value, which the gallery test uses for a pick with no
            // path.
            cursor.addRow(new Object[] { uri.getLastPathSegment().equals("7") ? "/sdcard/DCIM/cassonetto.jpg" : null });
            return cursor;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Kept so the camera test can recreate the activity and continue with the new instance.
     */
    private ActivityController<SegnalazioniActivity> controller;
    private SegnalazioniActivity activity;

    @Before
    public void openForm() {
        controller = Robolectric.buildActivity(SegnalazioniActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Fills every field from VALUES and ticks privacy, so the form meets all its checks.
     */
    private void fillForm() {
        for (int i = 0; i < FIELDS.length; i++)
            ((EditText) activity.findViewById(FIELDS[i])).setText(VALUES[i]);
        privacy().setChecked(true);
    }

    private CheckBox privacy() {
        return activity.findViewById(R.id.privacyCheckBox);
    }

    private String attachedLabel() {
        return ((Button) activity.findViewById(R.id.attachedButton)).getText().toString();
    }

    /** Taps "attached", then the popup's button; returns the activity started for a result. */
    private ShadowActivity.IntentForResult choosePhotoSource(int button) {
        click(activity, R.string.label_attached_btn);
        // Idling the main looper lets the popup dialog fragment be added before it is looked up by
        // its "dialog" tag. Idling again after the button lets the button's action run. The result
        // is null if nothing was started for a result.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView()
                .findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Every send is followed by runBackground, and the outcome is checked only after both.
     */
    private void send() {
        click(activity, R.string.label_invia);
        runBackground();
    }

    @Test
    public void filledFormWithCameraPhotoReachesServerAndResets() throws Exception {
        startServer();
        fillForm();
        // CAMERA is granted first, so the camera button starts the capture directly instead of
        // asking for permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult camera = choosePhotoSource(R.id.PhotoFotocamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        // The capture intent must use request code 1 and hand the camera a content URI as
        // EXTRA_OUTPUT.
        assertEquals("content", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The camera app writes the photo into the file it was handed.
        File photo = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0];
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The form is recreated while the camera app is in front.
        activity = controller.recreate().get();
        activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals(ATTACHED, attachedLabel());

        send();
        Map<String, Object> report = server.reports.get(0);
        assertArrayEquals(VALUES, new Object[] { report.get("name"), report.get("phone"), report.get("email"), report.get("message") });
        byte[] image = (byte[]) report.get("image");
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the image the server decoded from Base64
        // is the JPEG written above.
        assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, new byte[] { image[0], image[1] });
        // After a successful send the form resets: the name is emptied, privacy is unchecked, the
        // attachment label is back to its default, and a success toast is shown.
        assertEquals("", ((EditText) activity.findViewById(R.id.nameEditText)).getText().toString());
        assertTrue(!privacy().isChecked() && attachedLabel().equals(activity.getString(R.string.label_attached_btn)));
        assertEquals("Segnalazione inviata correttamente", ShadowToast.getTextOfLatestToast());
        TextView privacyText = activity.findViewById(R.id.privacyTextView);
        // The privacy text must still hold exactly one link after the reset.
        assertEquals(1, ((Spanned) privacyText.getText()).getSpans(0, privacyText.length(), URLSpan.class).length);
    }

    @Test
    public void serverDownKeepsFormAndShowsError() {
        // startServer is not called here, so the send fails. Every field and the privacy tick must
        // survive, and an error toast must be shown.
        fillForm();
        send();
        assertEquals(VALUES[0], ((EditText) activity.findViewById(R.id.nameEditText)).getText().toString());
        assertTrue(privacy().isChecked());
        assertEquals("Si è verificato un errore. Riprovare.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsEachGetTheirErrorAndNothingIsSent() throws Exception {
        startServer();
        // Nothing is filled and privacy is unchecked. Each field must get its own error, the
        // privacy error goes to a toast, and the server must receive no report.
        send();
        int[] errors = { R.string.error_name, R.string.error_phone, R.string.error_email, R.string.error_message };
        for (int i = 0; i < FIELDS.length; i++)
            assertEquals(activity.getString(errors[i]), ((EditText) activity.findViewById(FIELDS[i])).getError().toString());
        assertEquals(activity.getString(R.string.error_privacy), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.reports.size());
    }

    @Test
    public void galleryAsksPermissionThenAttachesThePickedImage() {
        // Without READ_EXTERNAL_STORAGE, the gallery button must not start the picker but request
        // that permission. Granting it and delivering the result then starts the ACTION_PICK
        // intent.
        assertNotEquals(Intent.ACTION_PICK, choosePhotoSource(R.id.PhotoGalleria).intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, request.requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

        // No provider answers, then one without the file's path.
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        activity.onActivityResult(picker.requestCode, Activity.RESULT_OK, picked);
        Robolectric.setupContentProvider(Gallery.class, "media");
        activity.onActivityResult(picker.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/8")));
        assertEquals(activity.getString(R.string.label_attached_btn), attachedLabel());
        // receiveResult matches picker.intent to its request code and delivers the picked URI to
        // the activity.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        assertEquals(ATTACHED, attachedLabel());
    }

    @Test
    public void cameraAsksPermissionAndCancelLeavesNoAttachment() {
        // Without CAMERA the capture must not start, and only that permission is requested. After
        // granting it, a second choice starts the capture. Cancelling that capture must show the
        // errore_autenticazione toast and leave nothing attached.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, choosePhotoSource(R.id.PhotoFotocamera).intent.getAction());
        assertArrayEquals(new String[] { Manifest.permission.CAMERA }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult camera = choosePhotoSource(R.id.PhotoFotocamera);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.errore_autenticazione), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.label_attached_btn), attachedLabel());
    }

    @Test
    public void tollFreeNumberOpensDialer() {
        // The form's toll-free button must open the dialer with the same number as the contacts
        // screen.
        click(activity, R.string.label_numero_verde);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.numero_verde), dial.getDataString());
    }
}
