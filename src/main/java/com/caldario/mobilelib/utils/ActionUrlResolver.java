/*
 * Turns an action name into a request URL, either passing a full http or https address through or
 * joining the name onto HOST, which is read once from a system property when the class loads.
 */
package com.caldario.mobilelib.utils;

/**
 * Maps the action names of server calls to their URLs. Each module's action table extends it
 * with its own names; HttpRequest finds the table by class name (REQUEST_MODULES), so a subclass
 * keeps a public no-argument constructor.
 * <p>
 * HOST and BASE_HOST, the bases of the URLs, come from the {@code epaper.api.host} setting (a
 * system property).
 */
public class ActionUrlResolver {

    /** Base of the app's API URLs. */
    public static final String HOST = System.getProperty("epaper.api.host", "");

    /** Base of the account, sign-in and payment URLs; the same server here. */
    public static final String BASE_HOST = HOST;

    /**
     * The URL of an action: a name that is already an http(s) URL is used as it is; any other
     * name is a path under HOST. A subclass returns its own URLs and falls back to this.
     */
    public String getActionUrl(String actionName) {
        if (actionName.startsWith("http://") || actionName.startsWith("https://")) {
            return actionName;
        }
        // Exactly one slash joins them: user/info and /user/info both give HOST + /user/info.
        return HOST + (actionName.startsWith("/") ? "" : "/") + actionName;
    }
}
