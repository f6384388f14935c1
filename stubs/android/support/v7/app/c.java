// Stand-in for the support library's AlertDialog (obfuscated as c): the platform AlertDialog.
// Its Builder c.a keeps the custom view in its params a (z the view, E with the spacing A-D);
// b() creates the dialog.
package android.support.v7.app;

import android.content.Context;
import android.view.View;

public class c extends android.app.AlertDialog {

	c(Context context) {
		super(context);
	}

	public static class a {

		public final Params a = new Params();
		private final Context context;

		public a(Context context) {
			this.context = context;
		}

		public c b() {
			c dialog = new c(context);
			if (a.E) {
				dialog.setView(a.z, a.A, a.B, a.C, a.D);
			} else {
				dialog.setView(a.z);
			}
			return dialog;
		}

		/** AlertParams: the custom view and its spacing. */
		public static class Params {
			public View z;
			public int y;
			public boolean E;
			public int A;
			public int B;
			public int C;
			public int D;
		}
	}
}
