package com.branelor.modules.loginregister;

import com.branelor.App;

/** The app's login state that pages read: whether the app is protected and the login menu shown. */
public class LoginRegister {
    /**
     * One mutable value for the whole process, lost when the process ends.
     */
    public static boolean appProtected;

    public static boolean isLoginMenuEnabled() {
        return App.appConfig.isLoginMenuEnabled();
    }
}
