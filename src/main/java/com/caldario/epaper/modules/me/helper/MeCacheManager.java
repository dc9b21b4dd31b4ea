/*
 * Holds the session's school list in a process-wide singleton, tagged with the access token it was
 * read with. putSchools stores a copy along with its token, and getSchools returns a copy only for
 * that same token. removeSchools or release clear it, and every method on the list locks the
 * instance.
 */
package com.caldario.epaper.modules.me.helper;

import com.caldario.epaper.modules.me.bean.SchoolDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * What the "me" module keeps in memory for the signed-in session: the user's school list, which
 * MeDao reads once and drops when the user joins a class. Each entry belongs to the access token
 * it was read with, so another user's session never sees it; release() empties it at logout.
 */
public class MeCacheManager {

    private static MeCacheManager instance;

    /**
     * Token the cached list was read with; getSchools compares each caller's token against it.
     */
    private String schoolsToken;
    private List<SchoolDetail> schools;

    private MeCacheManager() {
    }

    public static synchronized MeCacheManager getInstance() {
        if (instance == null) {
            instance = new MeCacheManager();
        }
        return instance;
    }

    /**
     * A copy of the school list read with this token, or null when there is none.
     */
    public synchronized List<SchoolDetail> getSchools(String token) {
        // A null token never matches, and any token other than the stored one sees nothing, as if
        // no list were kept.
        if (schools == null || token == null || !token.equals(schoolsToken)) {
            return null;
        }
        // Returning a copy keeps callers' changes out of the cache.
        return new ArrayList<SchoolDetail>(schools);
    }

    public synchronized void putSchools(String token, List<SchoolDetail> list) {
        // Null input is ignored, and any earlier list stays in place.
        if (token == null || list == null) {
            return;
        }
        schoolsToken = token;
        schools = new ArrayList<SchoolDetail>(list);
    }

    public synchronized void removeSchools() {
        schoolsToken = null;
        schools = null;
    }

    /**
     * Forgets everything kept for the session and drops the instance.
     */
    public void release() {
        removeSchools();
        // The instance is dropped under the same class lock getInstance uses, and only if it is
        // still this one, so a newer instance created meanwhile survives.
        synchronized (MeCacheManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
