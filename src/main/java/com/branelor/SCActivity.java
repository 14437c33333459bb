package com.branelor;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.branelor.appauth.AppAuthManager;
import com.branelor.theme.SCTheme;

/**
 * Hosts one page fragment, named with its arguments by the intent of App.createFragmentIntent.
 */
public class SCActivity extends AppCompatActivity {
    private SCTheme theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config is read before anything else, so subclasses can use App after super.onCreate.
        App.ensureInitialized(this);
        setContentView(R.layout.sc_activity);
        String className = getIntent().getStringExtra(App.EXTRA_FRAGMENT_CLASS);
        // Skipped on recreation because the fragment manager restores the fragment. An intent
        // without a class name shows nothing here.
        if (savedInstanceState == null && className != null) {
            showFragment(className, getIntent().getBundleExtra(App.EXTRA_FRAGMENT_ARGS));
        }
    }

    /** Shows the fragment in this activity, with the title of its page (or its "title" argument). */
    protected void showFragment(String className, Bundle args) {
        // The default factory throws when the class can't be found or has no public no-argument
        // constructor.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), className);
        // Arguments are set first because getPage reads PAGE_ID from them.
        fragment.setArguments(args);
        SCPage page = FragmentEventDispatcher.getInstance().getPage(fragment);
        if (page != null) {
            setTitle(page.getTitle());
        } else if (args != null && args.getString("title") != null) {
            setTitle(args.getString("title"));
        }
        // replace removes whatever fragment the container already holds.
        getSupportFragmentManager().beginTransaction().replace(R.id.sc_fragment_container, fragment).commit();
    }

    /** The pages' "Log in" menu item signs in, showing the sign-in page when there are no credentials. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.app_main_login) {
            AppAuthManager.authenticate(this, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.sc_fragment_container);
    }

    public SCTheme getSCTheme() {
        // Built on first use, once App.appConfig has been read.
        if (theme == null) {
            theme = SCTheme.fromConfig(App.appConfig);
        }
        return theme;
    }
}
