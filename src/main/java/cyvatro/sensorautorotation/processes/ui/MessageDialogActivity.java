/*
 * Builds pending intents that open this activity with a title, message and error flag, and shows
 * those values in an alert dialog fragment. The activity hands its whole extras bundle to the
 * fragment as arguments. The fragment finishes the activity when the dialog is dismissed, so the
 * screen lives only as long as the dialog. For error messages, creating the dialog also sends the
 * command to clear the error.
 */
package cyvatro.sensorautorotation.processes.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import cyvatro.sensorautorotation.values.ApplicationCommand;

/**
 * Shows a generic message dialog with plain text
 */
public class MessageDialogActivity extends DialogActivity {
    public static PendingIntent makePendingIntent(
            Context context,
            CharSequence title,
            CharSequence message,
            int requestCode,
            boolean isError)
    {
        Intent intent = new Intent(context, MessageDialogActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("message", message)
                .putExtra("title", title)
                .putExtra("is_error", isError);
        // FLAG_CANCEL_CURRENT replaces any existing pending intent with the same request code, so
        // the newest title and message are the ones delivered.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new RuntimeException("No extras specified");
        }

        // After a configuration change the fragment manager restores the existing dialog, and this
        // check avoids adding a second one on top.
        if (getFragmentManager().findFragmentByTag("dialog") == null) {
            MessageDialogFragment.newInstance(extras).show(getFragmentManager(), "dialog");
        }
    }

    public static class MessageDialogFragment extends DialogFragment {
        public static MessageDialogFragment newInstance(Bundle args) {
            MessageDialogFragment frag = new MessageDialogFragment();
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog result = new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getCharSequence("message"))
                    .setTitle(getArguments().getCharSequence("title"))
                    .create();
            boolean isError = getArguments().getBoolean("is_error");
            if (isError) {
                new ApplicationCommand("clear_error").send(getActivity());
            }
            return result;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
