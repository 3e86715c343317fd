/*
 * Builds a mailto send intent with subject and body, finds the activities that can handle it, and
 * offers a chooser with one copy of the intent per handler package. The handler list is resolved
 * once, in the constructor, and is reused by each getIntent call.
 */
package cyvatro.sensorautorotation.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Email {

    private final Intent sendIntent;
    private final List<ResolveInfo> emailActivities;

    public Email(Context context, String address, String subject, CharSequence body) {
        // Address and subject are URI-encoded, so characters such as spaces or '&' don't break the
        // mailto query.
        Uri uri = Uri.parse(String.format("mailto:%s?subject=%s", Uri.encode(address), Uri.encode(subject)));

        sendIntent = new Intent(Intent.ACTION_SENDTO)
                .setData(uri)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);

        emailActivities = context.getPackageManager()
                .queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Drops handlers that match the unsupported-action component.
        for (Iterator<ResolveInfo> i = emailActivities.iterator(); i.hasNext(); ) {
            ResolveInfo resolveInfo = i.next();
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (ComponentNameExtensions.makeFrom(activityInfo).equals(ComponentNameExtensions.unsupportedAction))
                i.remove();
        }
    }

    public Intent getIntent(CharSequence chooseMessage) {
        // Null tells the caller that no email app can handle the intent, so there is nothing to
        // launch.
        if (emailActivities.isEmpty())
            return null;

        List<Intent> emailAppIntents = new ArrayList<>(emailActivities.size());

        for (int i = 0; i < emailActivities.size(); i++)
            emailAppIntents.add(new Intent(sendIntent).setPackage(emailActivities.get(i).activityInfo.packageName));

        // The first package-bound intent becomes the chooser's main target and the rest become
        // initial intents; for example, three handlers give one target plus two extras.
        return Intent.createChooser(emailAppIntents.remove(0), chooseMessage)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, emailAppIntents.toArray(new Parcelable[emailAppIntents.size()]));
    }

}
