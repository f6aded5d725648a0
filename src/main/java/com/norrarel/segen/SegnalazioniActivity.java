/*
 * Collects a report (name, phone, email, message and an optional image) from a form and sends it
 * to a server in the background. onCreate binds the form views in settaElementi and then clears
 * them with resetForm. attached opens a PPhoto dialog, and selectImageGallaery and apriCam start
 * the gallery picker or the camera, asking for the runtime permission first when needed.
 * onActivityResult turns the result into a file path kept in imagePath. sendEmail validates the
 * fields and hands a snapshot of them, with that path, to backgroundDATASendSegnalazione, which
 * clears the form on success.
 */
package com.norrarel.segen;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.norrarel.segen.json.JsonSegnalazione;
import com.norrarel.segen.popup.PPhoto;
import com.norrarel.segen.utils.Images;

public class SegnalazioniActivity extends FragmentActivity {

    private TextView nameTV, phoneTV, emailTV, messageTV, privacyTV;
    private CheckBox privacyCB;

    private Button attachedBT;

    private HeaderBar actionBar;

    /**
     * Request code for the gallery picker; onActivityResult tells it apart from the camera result,
     * which uses Images.REQUEST_CAMERA.
     */
    private static int RESULT_LOAD_IMAGE = 2;
    /**
     * imagePath is the attached file, with "" meaning none; photoCameraPath is the path returned
     * by Images.takePicture, read back when the camera returns.
     */
    private String imagePath, photoCameraPath;

    private JsonSegnalazione jsonSegnalazione;

    /**
     * Permission request codes; onRequestPermissionsResult switches on them to retry the action
     * that asked for the permission.
     */
    private static final int CAMERA_PERMISSION = 3;
    private static final int READ_EXTERNAL_PERMISSION = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_segnalazioni);

        // The camera app may outlive this activity: its file's path comes back from the saved state.
        if (savedInstanceState != null)
            photoCameraPath = savedInstanceState.getString("photoCameraPath");

        settaHeaderbar(findViewById(android.R.id.content));

        settaElementi();

        // Must run after settaElementi, because it writes into the views bound there; it also puts
        // the default label on the attach button.
        resetForm();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBar != null)
            actionBar.setDatas();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated activity would lose the camera file's path and
        // onActivityResult would attach null, which attachedImage turns into "".
        outState.putString("photoCameraPath", photoCameraPath);
    }

    public void settaHeaderbar(View view) {
        //Setto tutti gli elementi dell'headerbar impostando una classe
        actionBar = new HeaderBar(view, this, this, getString(R.string.home_segnalazioni));
    }

    //COLLEGO GLI ELEMENTI DEL FORM
    public void settaElementi() {
        nameTV       = (TextView) findViewById(R.id.nameEditText);
        phoneTV      = (TextView) findViewById(R.id.phoneEditText);
        emailTV      = (TextView) findViewById(R.id.emailEditText);
        messageTV    = (TextView) findViewById(R.id.messageEditText);
        privacyCB    = (CheckBox) findViewById(R.id.privacyCheckBox);
        attachedBT   = (Button) findViewById(R.id.attachedButton);

        String privacy = "<a href='https://www.privacy-portal.example/amministrazione-trasparente/altri-contenuti-privacy/privacy/'>" + getString(R.string.label_privacy) + "</a>";

        privacyTV = (TextView) findViewById(R.id.privacyTextView);
        privacyTV.setText(Html.fromHtml(privacy));
        privacyTV.setClickable(true);
        privacyTV.setMovementMethod(LinkMovementMethod.getInstance());

        // "" marks no attachment; attachedImage and resetForm keep this field non-null, so
        // sendEmail always passes a string to the task.
        imagePath  = "";

        // Created once per activity and used later from the background thread in doInBackground.
        jsonSegnalazione = new JsonSegnalazione(this);
    }

    public void sendEmail(View view) {

        // The checks don't stop at the first failure, so every empty field shows its error at
        // once; for example, an empty name and message give two field errors, plus a toast if
        // privacy is unticked.
        Boolean checkError = false;

        // Only emptiness is checked, so a single space passes.
        if (nameTV.getText().toString().isEmpty()) {
            checkError = true;
            nameTV.setError(getString(R.string.error_name));
        }

        if (phoneTV.getText().toString().isEmpty()) {
            checkError = true;
            phoneTV.setError(getString(R.string.error_phone));
        }

        if (emailTV.getText().toString().isEmpty()) {
            checkError = true;
            emailTV.setError(getString(R.string.error_email));
        }

        if (messageTV.getText().toString().isEmpty()) {
            checkError = true;
            messageTV.setError(getString(R.string.error_message));
        }

        if (!privacyCB.isChecked()) {
            checkError = true;
            Toast.makeText(this, getString(R.string.error_privacy), Toast.LENGTH_LONG).show();
        }
        if(!checkError) {
            // The texts are copied here on the UI thread, and the task reads only these copies.
            new backgroundDATASendSegnalazione(nameTV.getText().toString(), phoneTV.getText().toString(), emailTV.getText().toString(), messageTV.getText().toString(), imagePath).execute();
        }
    }

    public void attached(View view) {
        FragmentManager fm = getSupportFragmentManager();
        PPhoto photoSelect = PPhoto.newInstance(this);
        photoSelect.show(fm, "dialog");
    }

    public void selectImageGallaery() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        // Below API 23 the request branch is skipped and the picker opens at once. If the user
        // denies, onRequestPermissionsResult does nothing and no picker opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_PERMISSION);
        else {
            Intent imagePick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Start the Intent
            startActivityForResult(imagePick, RESULT_LOAD_IMAGE);
        }
    }

    public void apriCam() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        // Same pattern as the gallery; the path returned by Images.takePicture is kept so that
        // onActivityResult can attach that file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
        else
            photoCameraPath = Images.takePicture(this, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calling apriCam again repeats the permission check, which now passes. Only
                    // the first result is read because each request asks for a single permission.
                    apriCam();
                }
            }
            break;
            case READ_EXTERNAL_PERMISSION:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImageGallaery();
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String selectedImage = "";

        // The file of the camera result comes from photoCameraPath saved in apriCam, not from
        // data.
        if (requestCode == Images.REQUEST_CAMERA) {//camera

            if (resultCode == RESULT_OK)
                attachedImage(photoCameraPath);
            else
                Toast.makeText(this, R.string.errore_autenticazione, Toast.LENGTH_SHORT).show();
        } else if (requestCode == RESULT_LOAD_IMAGE) {//galleria
            // A cancelled pick leaves imagePath as it was.
            if (resultCode == RESULT_OK && null != data) {
                Uri selectedImageURI = data.getData();
                // The DATA column maps the content Uri to a filesystem path, which is what the
                // sender receives.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImageURI, filePathColumn, null, null, null);
                // No cursor, no row or no DATA column leaves selectedImage empty.
                if (cursor != null) {
                    try {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // Move to first row
                        if (cursor.moveToFirst() && columnIndex >= 0)
                            selectedImage = cursor.getString(columnIndex);
                    } finally {
                        // Closing in finally releases the cursor even if reading it throws.
                        cursor.close();
                    }
                }
                attachedImage(selectedImage);
            }
        }
    }

    /**
     * An empty or null path leaves the button label as it was, and the task then receives "" as
     * the image.
     */
    private void attachedImage(String path) {
        imagePath = path != null ? path : "";
        if (!imagePath.isEmpty())
            attachedBT.setText("(1) Allegato - Sostituisci");
    }

    private void resetForm() {
        nameTV.setText("");
        phoneTV.setText("");
        emailTV.setText("");
        messageTV.setText("");
        privacyCB.setChecked(false);
        imagePath = "";
        attachedBT.setText(R.string.label_attached_btn);
    }

    /*
        BACKGROUND TASK
    */
    public class backgroundDATASendSegnalazione extends AsyncTask<String, Void, Boolean> {
        ProgressDialog dialog;
        /**
         * The Handler is built when sendEmail constructs the task on the UI thread, so the
         * runnables posted to it run on the main thread.
         */
        private Handler progressBarHandler = new Handler();
        String name;
        String phone;
        String email;
        String message;
        String image;

        /**
         * Holds copies of the form values so that the background call never touches the views.
         */
        public backgroundDATASendSegnalazione(String name, String phone, String email, String message, String image) {
            this.name = name;
            this.phone = phone;
            this.email = email;
            this.message = message;
            this.image = image;

        }

        protected void onPreExecute() {
            dialog = new ProgressDialog(SegnalazioniActivity.this);
            dialog.setMessage(getResources().getString(R.string.popup_caricamento));
            dialog.setIndeterminate(true);
            // The dialog cannot be cancelled, so the user cannot close it and send again while the
            // request runs; only onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();
            super.onPreExecute();
        }

        protected Boolean doInBackground(String... params) {
            // Sends to the URL held in resources; the Boolean returned by jsonSegnalazioneToServer
            // decides between the success and error toasts.
            return jsonSegnalazione.jsonSegnalazioneToServer(getResources().getString(R.string.url_send_segnalazione), name, phone, email, message, image);
        }

        protected void onPostExecute(final Boolean result) {
            progressBarHandler.post(new Runnable() {
                public void run() {
                    // If the dialog is no longer showing, nothing happens: no toast and no reset.
                    if (dialog.isShowing()) {
                        if (result) {
                            // On success the fields, the privacy tick and the attachment are
                            // cleared for a new report; on failure the input stays so the user can
                            // retry.
                            resetForm();
                            Toast.makeText(SegnalazioniActivity.this, "Segnalazione inviata correttamente", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SegnalazioniActivity.this, "Si è verificato un errore. Riprovare.", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                }
            });
            super.onPostExecute(result);
        }
    }

    public void chiamaNumeroVerde(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in; the user places the call,
        // so no phone-call permission is needed.
        intent.setData(Uri.parse("tel:" + getString(R.string.numero_verde)));
        startActivity(intent);
    }
}
