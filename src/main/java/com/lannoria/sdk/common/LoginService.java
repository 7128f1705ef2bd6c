/*
 * Pairs each account-centre entry with an icon name for FontAwesomeText.setIcon and a string
 * resource for its title; the HAS_ variants share the icon of their action but have their own
 * title.
 */
package com.lannoria.sdk.common;

import com.lannoria.sdk.R;

/**
 * The entries of the account centre list: a FontAwesome icon name and a title.
 */
public enum LoginService {
    BIND_MOBILE_NUMBER("fa-mobile", R.string.cysdk_service_bind_mobile),
    HAS_BIND_MOBILE_NUMBER("fa-mobile", R.string.cysdk_service_has_bind_mobile),
    MODIFY_ACCOUNT("fa-thumbs-o-up", R.string.cysdk_service_modify_account),
    HAS_MODIFY_ACCOUNT("fa-thumbs-o-up", R.string.cysdk_service_has_modify_account),
    MODIFY_PASSWORD("fa-edit", R.string.cysdk_service_modify_password);

    private final String faIcon;
    private final int titleResId;

    LoginService(String faIcon, int titleResId) {
        this.faIcon = faIcon;
        this.titleResId = titleResId;
    }

    /**
     * The name given to FontAwesomeText.setIcon; each name used here has an entry in its icon
     * table.
     */
    public String getFaIcon() {
        return faIcon;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
