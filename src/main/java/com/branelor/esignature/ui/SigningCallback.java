/*
 * Reports the results of background signing work: loaded transactions, a signing URL, or an error
 * message.
 */
package com.branelor.esignature.ui;

import com.branelor.modules.esignature.utility.Transaction;

import java.util.ArrayList;

public interface SigningCallback {

    void onTransactionsLoaded(ArrayList<Transaction> transactions);
    void onUrlReceived(String url);

    void onError(String errorMessage);
}
