// Stand-in for the support library's ShareCompat. Its IntentBuilder holds the activity, the send
// intent, the chooser title, the To, Cc and Bcc lists and the streams; combineArrayExtra adds a
// list to the intent's string-array extra.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

public class ShareCompat {

	public static class IntentBuilder {
		public final Activity mActivity;
		public final Intent mIntent = new Intent(Intent.ACTION_SEND);
		public CharSequence mChooserTitle;
		public ArrayList<String> mToAddresses;
		public ArrayList<String> mCcAddresses;
		public ArrayList<String> mBccAddresses;
		public ArrayList<Uri> mStreams;

		public IntentBuilder(Activity activity) {
			// This only keeps the activity, while the support library's builder also puts the
			// calling package and activity in the intent.
			this.mActivity = activity;
		}

		public void combineArrayExtra(String extra, ArrayList<String> add) {
			ArrayList<String> all = new ArrayList<>();
			String[] current = mIntent.getStringArrayExtra(extra);
			if (current != null) {
				all.addAll(Arrays.asList(current));
			}
			all.addAll(add);
			mIntent.putExtra(extra, all.toArray(new String[0]));
		}
	}
}
