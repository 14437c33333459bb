package com.branelor.modules.esignature.utility;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.branelor.App;
import com.branelor.FragmentInfo;
import com.branelor.esignature.ui.SigningWebFragment;

public class TransactionUtils {

    /** The transaction of an esignature push message: "packageId", "roleId" and its "name". */
    public static Transaction fromBundle(Bundle data) {
        // Missing keys become null fields.
        return new Transaction(data.getString("packageId"), data.getString("roleId"), data.getString("name"));
    }

    /** Opens the signing page of the transaction in args ("transaction"). */
    public static void openDocuments(Bundle args, FragmentActivity activity) {
        // args goes unchanged to SigningWebFragment, so it must already hold the "transaction".
        FragmentInfo info = new FragmentInfo(SigningWebFragment.class.getName(), args);
        activity.startActivity(App.createFragmentIntent(info, activity));
    }
}
