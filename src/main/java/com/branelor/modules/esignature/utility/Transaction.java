/*
 * Carries one role's signing data between components as a Parcelable. The package id, role id and
 * subject are fixed at construction, while the signing URL starts null and is filled in later.
 * writeToParcel and CREATOR depend on the same field order.
 */
package com.branelor.modules.esignature.utility;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A signing transaction: one role's part in a package of documents to sign.
 */
public class Transaction implements Parcelable {
    private final String packageId;
    private final String roleId;
    private final String subject;
    /**
     * This is the only field that changes after construction, and it stays null until
     * setSigningUrl is called.
     */
    private String signingUrl;

    public Transaction(String packageId, String roleId, String subject) {
        this.packageId = packageId;
        this.roleId = roleId;
        this.subject = subject;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getSubject() {
        return subject;
    }

    public String getSigningUrl() {
        return signingUrl;
    }

    public void setSigningUrl(String signingUrl) {
        this.signingUrl = signingUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order is packageId, roleId, subject, signingUrl; createFromParcel reads them back in
        // that order, so adding a field means changing both places.
        out.writeString(packageId);
        out.writeString(roleId);
        out.writeString(subject);
        out.writeString(signingUrl);
    }

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            // Java evaluates constructor arguments left to right, so the three reads fill
            // packageId, roleId and subject in the order they were written.
            Transaction transaction = new Transaction(in.readString(), in.readString(), in.readString());
            transaction.setSigningUrl(in.readString());
            return transaction;
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };
}
