/*
 * Shows a dialog where the user types a reason for reporting a comment, then passes the finished
 * Report to its target fragment. newInstance stores a new Report in the arguments under "report".
 * onCreate restores it, from saved state first and from the arguments otherwise, and looks up the
 * translation source for the report's app id. onCreateView builds the views, wires the two
 * buttons, fills in the translated labels and registers for translation updates; onDestroyView
 * removes that registration. onSaveInstanceState saves the Report under the same key so it
 * survives recreation.
 */
package com.jalvora.id_941767531725587529.modules.mSocial.report;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.translation.CommonSocialTranslation;
import com.jalvora.id_941767531725587529.translation.SocialTranslation;

public class ReportDialog extends DialogFragment implements SocialTranslation.SocialTranslationObserver {

    public static final String TAG = ReportDialog.class.getSimpleName();

    private CommonSocialTranslation socialTranslation;
    private Report report;

    private TextView reportTitle;
    private EditText edTxtReason;
    private Button btnCancel, btnReport;

    /**
     * The target fragment must implement this, because both button handlers cast
     * getTargetFragment() to it and call it without checking.
     */
    public interface IReportDialog {
        void onSendReport(Report report);

        void onCancelReport();
    }

    /**
     * Copies the typed text into the report, so an untouched field gives an empty reason. It then
     * dismisses the dialog before handing the report to the target.
     */
    public void prepareReport() {
        IReportDialog targetFragment = (IReportDialog) getTargetFragment();
        report.setReason(edTxtReason.getText().toString());
        dismiss();
        targetFragment.onSendReport(report);
    }

    public void cancelReport() {
        dismiss();
        IReportDialog targetFragment = (IReportDialog) getTargetFragment();
        targetFragment.onCancelReport();
    }

    /**
     * The "report" key must match the one used in onSaveInstanceState, onCreate and onCreateView.
     */
    public static ReportDialog newInstance(String comment_id, String appId) {
        ReportDialog fragment = new ReportDialog();
        Bundle args = new Bundle();
        Report report = new Report(comment_id, appId);
        args.putParcelable("report", report);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("report", report);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority so that after recreation the dialog uses the report it saved,
        // not the original argument.
        if (savedInstanceState != null)
            report = savedInstanceState.getParcelable("report");
        else
            report = getArguments().getParcelable("report");

        // This needs an attached activity; the translations are looked up per app id.
        socialTranslation = CommonSocialTranslation.getInstance(getActivity().getApplicationContext(), report.getAppId());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null)
            report = savedInstanceState.getParcelable("report");
        else
            report = getArguments().getParcelable("report");

        final View view = inflater.inflate(R.layout.msocial_report, container, false);
        reportTitle = (TextView) view.findViewById(R.id.social_report_txtTitle);
        edTxtReason = (EditText) view.findViewById(R.id.social_report_editTxtReport);
        btnCancel = (Button) view.findViewById(R.id.social_report_btnCancel);
        btnReport = (Button) view.findViewById(R.id.social_report_btnReport);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelReport();
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareReport();
            }
        });
        // Labels are filled once before attaching the observer, so the dialog shows the current
        // text straight away; later changes arrive through updateSocialTranslations.
        updateSocialTranslations();
        socialTranslation.attachObserver(this);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


    @Override
    public void updateSocialTranslations() {
        reportTitle.setText(socialTranslation.getReportTitle());
        edTxtReason.setHint(socialTranslation.getReportSubtitle());
        btnCancel.setText(socialTranslation.getCancel());
        btnReport.setText(socialTranslation.getReportComment());
    }

    @Override
    public void onDestroyView() {
        // The observer is detached before the views are torn down, so no translation update can
        // reach views that are gone.
        socialTranslation.detachObserver(this);
        super.onDestroyView();
    }
}
