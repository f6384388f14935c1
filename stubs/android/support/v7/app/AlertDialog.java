// Stand-in for the support library's AlertDialog: the platform AlertDialog. Its Builder sets the
// dialog up as it goes; P holds the custom view and its spacing, which create() puts in.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

	AlertDialog(Context context) {
		super(context);
	}

	public static class Builder {

		public final AlertParams P = new AlertParams();
		private final AlertDialog dialog;

		public Builder(Context context) {
			dialog = new AlertDialog(context);
		}

		public Builder setTitle(int titleId) {
			dialog.setTitle(titleId);
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(dialog.getContext().getText(messageId));
		}

		public Builder setMessage(CharSequence message) {
			dialog.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(dialog.getContext().getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_POSITIVE, text, listener);
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(textId), listener);
			return this;
		}

		/**
		 * This returns the same dialog on every call and ignores mViewLayoutResId, while the
		 * support library's create() builds a new dialog from P each time and uses that layout id
		 * too.
		 */
		public AlertDialog create() {
			if (P.mViewSpacingSpecified) {
				dialog.setView(P.mView, P.mViewSpacingLeft, P.mViewSpacingTop, P.mViewSpacingRight, P.mViewSpacingBottom);
			} else if (P.mView != null) {
				dialog.setView(P.mView);
			}
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}

		/** The custom view and its spacing. */
		public static class AlertParams {
			public View mView;
			public int mViewLayoutResId;
			public boolean mViewSpacingSpecified;
			public int mViewSpacingLeft;
			public int mViewSpacingTop;
			public int mViewSpacingRight;
			public int mViewSpacingBottom;
		}
	}
}
