// Stand-in for the support library's ActionBar: hands on to the platform action bar.
// a(boolean) shows the Up arrow, b() shows the bar, d() hides it.
package android.support.v7.app;

public class ActionBar {

	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void a(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void b() {
		bar.show();
	}

	public void d() {
		bar.hide();
	}
}
