package com.jalvora.id_941767531725587529.scanner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.jalvora.id_941767531725587529.R;

/**
 * Help dialog of the viewer's QR scanner (ActivityZXing): how to scan the QR code of an app.
 */
public class CameraHelp extends DialogFragment {

    public static final String TAG = CameraHelp.class.getSimpleName();

    public static CameraHelp newInstance() {
        return new CameraHelp();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.camera_help_title)
                .setMessage(R.string.camera_help_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
