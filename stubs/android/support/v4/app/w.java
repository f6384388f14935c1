// Stand-in for the support library's ShareCompat (obfuscated as w). Its IntentBuilder w.a holds the
// activity a, the send intent b, the chooser title c, the To, Cc and Bcc lists d, e, f and the
// streams g; a(extra, list) adds a list to the intent's string-array extra.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

public class w {

	public static class a {
		public final Activity a;
		public final Intent b = new Intent(Intent.ACTION_SEND);
		public CharSequence c;
		public ArrayList<String> d;
		public ArrayList<String> e;
		public ArrayList<String> f;
		public ArrayList<Uri> g;

		public a(Activity activity) {
			this.a = activity;
		}

		public void a(String extra, ArrayList<String> add) {
			ArrayList<String> all = new ArrayList<>();
			String[] current = b.getStringArrayExtra(extra);
			if (current != null) {
				all.addAll(Arrays.asList(current));
			}
			all.addAll(add);
			b.putExtra(extra, all.toArray(new String[0]));
		}
	}
}
