/*
 * Asks the user once for ad consent and remembers the answer. init stores the context, opens a
 * private preferences file and reads a stored int; if no answer is stored there, it shows a dialog
 * that cannot be cancelled. Each of the two answer buttons writes its code under the same key,
 * passes a flag to initConsent and switches the dialog to a result view with a close button. init
 * must run before showDialog, because the listeners and getPrefKey read the fields it sets.
 */
package com.pellerel.howtodrawbabyshark.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pellerel.howtodrawbabyshark.MyApplication;
import com.pellerel.howtodrawbabyshark.R;

public class ConsentAd {

    private Context fContext;
    private static final String PREF_FILE_NAME = "PrefFile";
    /**
     * Stored answer codes; 0 is also the default when the key is absent, so a first run reads as
     * not provided.
     */
    private static final int CONSENT_NOT_PROVIDED = 0;
    private static final int CONSENT_ACCEPTED = 1;
    private static final int CONSENT_DECLINED = 2;

    private SharedPreferences sharedPref;
    private int consentProvided;

    /**
     * The key is the package name with the consent_pref_key string appended directly, with no
     * separator.
     */
    private String getPrefKey() {
        return fContext.getPackageName() + fContext.getString(R.string.consent_pref_key);
    }

    public void showDialog() {

        final Dialog dialog = new Dialog(fContext);
        // Back presses cannot close the dialog, so the user must answer before closeWindow appears
        // and can dismiss it.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_consent_ad);
        // Stretches the window to full width, while its height follows the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final TextView textView = dialog.findViewById(R.id.textView);
        final TextView textView2 = dialog.findViewById(R.id.textView2);
        final TextView textViewAccepted = dialog.findViewById(R.id.textViewAccepted);
        final TextView textViewDeclined = dialog.findViewById(R.id.textViewDeclined);
        final Button agreeButton = dialog.findViewById(R.id.agreeButton);
        final Button noAgreeButton = dialog.findViewById(R.id.noAgreeButton);
        final Button closeWindow = dialog.findViewById(R.id.closeWindow);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(getPrefKey(), CONSENT_ACCEPTED);
                editor.apply();
                // Accepting passes false to initConsent; the decline path below passes true.
                initConsent(false);
                // The answer buttons become INVISIBLE rather than GONE, so they keep their space
                // in the layout.
                agreeButton.setVisibility(View.INVISIBLE);
                noAgreeButton.setVisibility(View.INVISIBLE);
                closeWindow.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                textViewAccepted.setVisibility(View.VISIBLE);

            }
        });

        noAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(getPrefKey(), CONSENT_DECLINED);
                editor.apply();
                initConsent(true);
                agreeButton.setVisibility(View.INVISIBLE);
                noAgreeButton.setVisibility(View.INVISIBLE);
                closeWindow.setVisibility(View.VISIBLE);
                // Unlike the accept path, textView stays visible here alongside the declined
                // message.
                textView.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.GONE);
                textViewDeclined.setVisibility(View.VISIBLE);
            }
        });

        closeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Makes links in these texts respond to taps; this is set after the dialog is shown.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textViewAccepted.setMovementMethod(LinkMovementMethod.getInstance());
        textViewDeclined.setMovementMethod(LinkMovementMethod.getInstance());
    }


    public void init(Context context) {
        this.fContext = context;

        sharedPref = fContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

        consentProvided = sharedPref.getInt(getPrefKey(), CONSENT_NOT_PROVIDED);
        // ACCEPTED falls through to DECLINED, so either stored answer returns without a dialog;
        // any other stored value leaves the switch the same way.
        switch (consentProvided) {
            case CONSENT_NOT_PROVIDED: {
                showDialog();
                break;
            }
            case CONSENT_ACCEPTED: {}
            case CONSENT_DECLINED: {
                return;
            }
        }
    }

    /**
     * Each call creates a new MyApplication instance and hands it the flag.
     */
    public void initConsent(boolean nonPersonalized) {
        new MyApplication().setNPA(nonPersonalized);
    }
}
