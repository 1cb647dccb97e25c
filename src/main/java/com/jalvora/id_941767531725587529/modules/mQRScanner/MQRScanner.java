/*
 * Shows a camera scanner inside a module fragment and turns decoded QR codes into actions: opening
 * a web page, composing an email, dialing, sending an SMS or opening a contact card. Lifecycle
 * callbacks start and stop the camera, and onRedrawView reads from the module data which kinds of
 * content the module allows. Each decode reaches resultHandler, which gets a type code from
 * catchScheme and launches the matching intent. Unknown and non-QR results restart the camera so
 * scanning goes on. Flash, autofocus and the selected barcode format indices are carried across
 * recreation in the saved instance Bundle.
 */
package com.jalvora.id_941767531725587529.modules.mQRScanner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.scanner.ZXingScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MQRScanner extends MainFragment {
    /**
     * Root view returned by onCreateView; onPrepareView adds the scanner view to it.
     */
    private LinearLayout mainLayout;
    private ZXingScannerView mScannerView;

    /**
     * Reapplied by prepareCameraView on every camera start; restored from saved state or defaulted
     * to flash off and autofocus on.
     */
    private boolean mFlash;
    private boolean mAutoFocus;
    /**
     * Positions in ZXingScannerView.ALL_FORMATS, kept as indices so they fit in a Bundle; null or
     * empty is read by setupFormats as every format.
     */
    private ArrayList<Integer> mSelectedIndices;
    /**
     * Content kinds the module permits, such as "web" or "sms"; while it is null, catchScheme
     * classifies every code as unknown.
     */
    private ArrayList<String> allowedTypes;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onPrepareView adds the scanner to mainLayout, so the layout is built before
        // super.onCreateView runs and is returned as the fragment's root.
        mainLayout = new LinearLayout(getActivity());
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.onCreateView(inflater, container, savedInstanceState);
        return mainLayout;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPrepareView(APSModuleClasses moduleData){
        // With no saved state, flash is off, autofocus is on and a null format selection makes
        // setupFormats pick all formats.
        if (mSavedInstanceState != null) {
            mFlash = mSavedInstanceState.getBoolean(Constants.KEY_FLASH_STATE, false);
            mAutoFocus = mSavedInstanceState.getBoolean(Constants.KEY_AUTO_FOCUS_STATE, true);
            mSelectedIndices = mSavedInstanceState.getIntegerArrayList(Constants.KEY_SELECTED_FORMATS);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
        }
        mScannerView = new ZXingScannerView(getActivity(), true);
        mainLayout.addView(mScannerView);

        // Without camera permission the formats are not set here; the camera is started later from
        // onRequestPermissionsResult once the user grants it.
        if(!Util.checkPermission(getActivity(), Manifest.permission.CAMERA))
            requestPermissions(new String[]{Manifest.permission.CAMERA}, Constants.REQUEST_CAMERA_PERMISSION);
        else
            setupFormats();

        super.onPrepareView(moduleData);
    }

    @Override
    public void onFocusLost(){
        // Stops the camera when the module loses focus, the same as onPause does.
        pauseCamera();
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        super.onRedrawView(moduleData);
        // The camera is resumed before allowedTypes is rebuilt below; if moduleData is null, the
        // list from the previous redraw stays in use.
        resumeCamera();
        if(moduleData!=null){
            allowedTypes = new ArrayList<String>();
            JSONObject moduleClasses = moduleData.getModuleClasses();
            try {
                // Expects module classes shaped like {"qr":[{"allowedTypes":["web","sms"]}]},
                // which yields the list [web, sms]; only the first "qr" entry is read.
                JSONArray allowedJson = moduleClasses.getJSONArray("qr").getJSONObject(0).getJSONArray("allowedTypes");
                for(int i=0; i<allowedJson.length(); i++){
                    allowedTypes.add(allowedJson.getString(i));
                }
            } catch (JSONException e) {
                // On a JSON error allowedTypes keeps only the entries added before the failure,
                // possibly none, so the missing kinds are treated as unknown.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults means the request was interrupted, which is handled the same
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The scanner view is initialized only after the grant, and prepareCameraView then
                // attaches the handler and starts the camera.
                mScannerView.initialize(true);
                prepareCameraView();
            } else {
                Toast.makeText(getActivity(), getString(R.string.camera_not_granted), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The guard skips resuming until onPrepareView has created the scanner view.
        if(isViewPrepared())
            resumeCamera();
    }

    private void resumeCamera() {
        // Camera and formats are set up only when permission is held; setScreenShotReady runs in
        // either case.
        if(Util.checkPermission(getActivity(), Manifest.permission.CAMERA)) {
            setupFormats();
            prepareCameraView();
        }
        setScreenShotReady();
    }

    private void prepareCameraView() {
        // The handler is attached before startCamera so the first decoded frame already reaches
        // resultHandler.
        mScannerView.setResultHandler(resultHandler);
        mScannerView.startCamera();
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(Constants.KEY_FLASH_STATE, mFlash);
        outState.putBoolean(Constants.KEY_AUTO_FOCUS_STATE, mAutoFocus);
        // mSelectedIndices may still be null here; onPrepareView reads it back and setupFormats
        // then treats null as all formats.
        outState.putIntegerArrayList(Constants.KEY_SELECTED_FORMATS, mSelectedIndices);
    }

    @Override
    public void onStart(){
        super.onStart();
        // The null check covers onStart running before onPrepareView has built the scanner view.
        if(mScannerView != null && Util.checkPermission(getActivity(), Manifest.permission.CAMERA))
            mScannerView.setAutoFocus(mAutoFocus);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseCamera();
    }

    private void pauseCamera() {
        // Null until onPrepareView runs, and onPause or onFocusLost can come before that.
        if(mScannerView!=null)
            mScannerView.stopCamera();
    }

    private void handleVcard(String vcardString) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Every vCard goes to the same cache file, so each scan overwrites the previous one before
        // the viewer opens it.
        File vcfFile = new File(getActivity().getCacheDir(), "tmp.vcf");
        FileOutputStream fileOutputStream;
        OutputStreamWriter writer;
        try {
            fileOutputStream = new FileOutputStream(vcfFile);
            writer = new OutputStreamWriter(fileOutputStream);
            writer.write(vcardString);
            writer.close();
            fileOutputStream.close();
            // FileProvider.getUriForFile needs a provider with authority "<package>.fileprovider"
            // covering the cache directory, or it throws IllegalArgumentException, which these
            // catch blocks do not handle.
            intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", vcfFile), "text/vcard");
            // Lets the receiving app read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void intentSMS(String url) {
        try {
            // Replaces the first word followed by a colon with "sms:", so "SMSTO:123:hi" becomes
            // "sms:123:hi" and "smsto:123" becomes "sms:123".
            url = url.replaceFirst("(\\w+):", Constants.SMS);
            Uri uri = Uri.parse(url);
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("MQRScanner.class", "Activity Not Found");
            e.printStackTrace();
            Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
        } catch (NullPointerException e) {
            Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private Scheme catchScheme(String qrString) {
        int schemeType = 0;

        // The checks run in order and the first match wins; web, phone and SMS prefixes are
        // compared in lower case, while the MATMSG and BEGIN:VCARD prefixes must match exactly.
        if (AllowedTypes.isIn(allowedTypes, "web") && (qrString.toLowerCase().startsWith(Constants.SCHEME_HTTPURL) || qrString.toLowerCase().startsWith(Constants.SCHEME_HTTPSURL))) {
            schemeType = Constants.SCHEMETYPE_WEB;
            return new Scheme(qrString, schemeType);
        } else if ((MailTo.isMailTo(qrString) || qrString.startsWith(Constants.PREFIX_MATMSG)) && AllowedTypes.isIn(allowedTypes, "email")) {
            schemeType = Constants.SCHEMETYPE_EMAIL;
            return new Scheme(qrString, schemeType);
        } else if (qrString.toLowerCase().startsWith(Constants.SCHEME_TEL) && AllowedTypes.isIn(allowedTypes, "phone")) {
            schemeType = Constants.SCHEMETYPE_PHONE;
            return new Scheme(qrString, schemeType);
        } else if ((qrString.toLowerCase().startsWith(Constants.SCHEME_SMSTO) || qrString.toLowerCase().startsWith(Constants.SCHEME_SMS)) && AllowedTypes.isIn(allowedTypes, "sms")) {
            schemeType = Constants.SCHEMETYPE_SMS;
            return new Scheme(qrString, schemeType);
        } else if (qrString.startsWith(Constants.PREFIX_VCARD) && AllowedTypes.isIn(allowedTypes, "contact")) {
            schemeType = Constants.SCHEMETYPE_VCARD;
            return new Scheme(qrString, schemeType);
        }

        // Reached for unrecognized text and also for a recognized kind the module does not allow,
        // such as a tel: code without "phone" in allowedTypes.
        return new Scheme(qrString, Constants.SCHEMETYPE_UNKNOWN);
    }

    ZXingScannerView.ResultHandler resultHandler = new ZXingScannerView.ResultHandler() {
        @Override
        public void handleResult(Result rawResult) {
            // Only QR codes are acted on; any other decoded format restarts the camera below so
            // scanning continues.
            if(rawResult!=null && rawResult.getBarcodeFormat().equals(BarcodeFormat.QR_CODE)){
                Scheme scheme = catchScheme(rawResult.getText());

                switch (scheme.getScheme()) {
                    case Constants.SCHEMETYPE_UNKNOWN:
                        // The camera is restarted only for unknown content; the other cases leave
                        // it stopped while the launched app takes over.
                        Toast.makeText(getActivity(), getString(R.string.unknown_qr_code) + scheme.getQrString(), Toast.LENGTH_LONG).show();
                        mScannerView.startCamera();
                        break;

                    case Constants.SCHEMETYPE_WEB:
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme.getQrString()));
                        startActivity(browserIntent);
                        break;

                    case Constants.SCHEMETYPE_EMAIL:
                        String qrString = scheme.getQrString();
                        String msgTo;
                        String msgSubj;
                        String msgBody;

                        if (!qrString.startsWith(Constants.PREFIX_MATMSG)) {
                            MailTo mailData = MailTo.parse(scheme.getQrString());
                            msgTo = mailData.getTo();
                            msgSubj = mailData.getSubject();
                            msgBody = mailData.getBody();
                        } else {
                            // get(0) takes the first capture returned for each field.
                            msgTo = Util.regexCaptureGroups(qrString, "TO:(.+?)(?=;)").get(0);
                            msgSubj = Util.regexCaptureGroups(qrString, "SUB:(.+?)(?=;)").get(0);
                            msgBody = Util.regexCaptureGroups(qrString, "BODY:(.+?)(?=;)").get(0);
                        }

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{msgTo});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, msgSubj);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, msgBody);
                        // A chooser is shown so the user picks the mail app; the message/rfc822
                        // type restricts the list to apps that handle email.
                        startActivity(Intent.createChooser(emailIntent, "Mail: "));
                        break;

                    case Constants.SCHEMETYPE_PHONE:
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(scheme.getQrString()));
                        startActivity(dialIntent);
                        break;

                    case Constants.SCHEMETYPE_VCARD:
                        handleVcard(scheme.getQrString());
                        break;

                    case Constants.SCHEMETYPE_SMS:
                        intentSMS(scheme.getQrString());
                        break;

                    default:
                        break;
                }
            } else {
                mScannerView.startCamera();
            }
        }
    };

    /**
     * The SCHEMETYPE values only need to be distinct compile-time constants, since resultHandler
     * uses them as switch case labels.
     */
    private static final class Constants {
        static final String KEY_FLASH_STATE = "FLASH_STATE";
        static final String KEY_AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
        static final String KEY_SELECTED_FORMATS = "SELECTED_FORMATS";
        /**
         * Request code sent with requestPermissions and matched again in
         * onRequestPermissionsResult.
         */
        static final int REQUEST_CAMERA_PERMISSION = 143;

        /**
         * Prefix that intentSMS writes over the original scheme; it has the same value as
         * SCHEME_SMS.
         */
        static final String SMS = "sms:";
        static final String SCHEME_HTTPURL = "http://";
        static final String SCHEME_HTTPSURL = "https://";
        static final String SCHEME_TEL = "tel:";
        static final String SCHEME_SMSTO = "smsto:";
        static final String SCHEME_SMS = "sms:";
        static final String PREFIX_MATMSG = "MATMSG";
        static final String PREFIX_VCARD = "BEGIN:VCARD";

        // Codes identifying the kind of content found in a scanned QR code
        static final int SCHEMETYPE_UNKNOWN = 1111111;
        static final int SCHEMETYPE_WEB = 2222222;
        static final int SCHEMETYPE_EMAIL = 3333333;
        static final int SCHEMETYPE_PHONE = 4444444;
        static final int SCHEMETYPE_VCARD = 5555555;
        static final int SCHEMETYPE_SMS = 6666666;
    }

    private static class AllowedTypes{
        public static boolean isIn(ArrayList<String> allowedTypes, String requested) {
            // A null list allows nothing; matching is exact and case-sensitive, so "Web" does not
            // match "web".
            return allowedTypes!=null && allowedTypes.contains(requested);
        }
    }

    /**
     * Pairs the raw decoded text with the type code chosen by catchScheme.
     */
    private class Scheme {
        String qrString;
        int scheme;

        private Scheme(String qrString, int scheme) {
            this.qrString = qrString;
            this.scheme = scheme;
        }
        public String getQrString() {
            return qrString;
        }
        public int getScheme() {
            return scheme;
        }
    }

    public void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<>();
        // With no saved selection, every index is picked, so an ALL_FORMATS of size 3 gives [0, 1,
        // 2]; the list is stored back so it can also be saved.
        if(mSelectedIndices == null || mSelectedIndices.isEmpty()) {
            mSelectedIndices = new ArrayList<>();
            for(int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                mSelectedIndices.add(i);
            }
        }

        // Each stored index is mapped back to its BarcodeFormat.
        for(int index : mSelectedIndices) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        // Formats are pushed only once the scanner view exists; before that the indices are just
        // kept for later.
        if(mScannerView != null) {
            mScannerView.setFormats(formats);
        }
    }
}
