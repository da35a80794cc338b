// Stand-in for the support library's AppCompatActivity: here only the type that the project's
// base activity extends; everything it uses comes from FragmentActivity and the framework.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
