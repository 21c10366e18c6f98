package com.bravano.vvportal.request.helpers;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.database.dao.AppDao;
import com.bravano.vvportal.prefs.AppPrefs;

public class LoginHelper {
    /**
     * The member becomes the only logged-in row of the member table and the app's current user;
     * its login time is kept for later user fetches.
     */
    public static void onLoginSuccess(BookRecord d, KickMemberInfo user) {
        // Cleared before saving so the new member ends up as the only logged-in row.
        AppDao.getInstance().clearLoginUser(d);
        AppDao.getInstance().saveUser(d, user);
        AppPrefs.setLoginTime(user.loginTime);
        // Set before onUserChanged so that anything it notifies already sees the new user.
        VVPApplication.instance.user = user;
        VVPApplication.instance.onUserChanged();
    }
}
