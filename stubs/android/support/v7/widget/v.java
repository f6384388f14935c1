// Stand-in for the support library's DefaultItemAnimator (obfuscated as v): items are not
// animated here.
package android.support.v7.widget;

public class v {
}
