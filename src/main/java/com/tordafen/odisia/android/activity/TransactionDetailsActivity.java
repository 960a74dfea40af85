package com.tordafen.odisia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordafen.odisia.android.R;
import com.tordafen.odisia.android.adapter.ListAdapter;
import com.tordafen.odisia.android.util.Utils;
import com.tordafen.odisia.broker.api.file.FileDto;
import com.tordafen.odisia.broker.api.transaction.TransactionDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The TransactionDetailsActivity activity displays details about a sign transaction.
 */
public class TransactionDetailsActivity extends AppCompatActivity {

    /**
     * Prefix prepended to every log message, which is written under the shared "Odisia" tag.
     */
    private static final String TAG = "TransactionDetailsActivity: ";
    private TransactionDto transaction;
    private List<FileDto> transactionFiles;
    private ListAdapter filesListAdpater;
    private TextView transactionName;
    private TextView requesterName;
    private TextView filesToSignNumber;
    private TextView transactionDescription;
    private LinearLayout transactionDescriptionPanel;
    private ListView filesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        Utils.setActionBarLogo(this, TransactionDetailsActivity.class);

        // Retrieve the data sent to this intent.
        Intent intent = getIntent();
        // The selected transaction.
        transaction = (TransactionDto) intent.getSerializableExtra("transaction");
        // The selected transaction files.
        transactionFiles = (ArrayList<FileDto>) intent.getSerializableExtra("transactionFiles");

        Log.d("Odisia", TAG + "display details about the sign transaction identified by transactionId: "
                + transaction.getId());
        Log.d("Odisia", TAG + "transaction name: " + transaction.getName());
        Log.d("Odisia", TAG + "number of files to sign for this transaction: " + transactionFiles.size());

        // Display the transaction name.
        transactionName = findViewById(R.id.transaction_name);
        transactionName.setText(transaction.getName());

        // Display the requester name.
        requesterName = findViewById(R.id.requester_name);
        requesterName.setText(transaction.getRequesterName());

        // Display the number of files to sign for this transaction.
        filesToSignNumber = findViewById(R.id.files_to_sign_number);
        // Concatenating with "" turns the count into a String. Passing the int itself would make
        // setText treat it as a string resource id.
        filesToSignNumber.setText(transactionFiles.size() + "");

        transactionDescriptionPanel = findViewById(R.id.transaction_description_panel);
        // Get the "Description" text view.
        transactionDescription = findViewById(R.id.transaction_description);

        // A null or empty notice hides the whole panel. A notice made only of whitespace is still
        // shown.
        if (transaction.getNotice() == null || transaction.getNotice().equals("")) {
            // Hide the transaction description panel if a transaction description does not exists.
            transactionDescriptionPanel.setVisibility(View.GONE);
        } else {
            // Display the transaction description.
            transactionDescription.setText(transaction.getNotice());
        }
    }

    /**
     * Finish the current activity.
     *
     * @param v - the {@link View} that was clicked
     */
    public void back(View v) {
        Log.d("Odisia", TAG + "finish sign transaction details activity");
        // Returns to the activity that launched this one.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button only finishes this activity, the same as the back button.
        switch (item.getItemId()) {
            // Respond to a click on the "home" button.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
