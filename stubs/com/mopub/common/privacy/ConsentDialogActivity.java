// Stand-in for the MoPub SDK (not served here): the GDPR consent dialog, a plain question with two
// answers that PersonalInfoManager keeps.
package com.mopub.common.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.mopub.common.MoPub;

public class ConsentDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        new AlertDialog.Builder(this)
                .setTitle("Ads and your data (MoPub stand-in)")
                .setMessage("May ads use your personal data?")
                .setPositiveButton("Allow", (dialog, which) -> manager.answer(true))
                .setNegativeButton("Decline", (dialog, which) -> manager.answer(false))
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
