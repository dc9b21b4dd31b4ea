/*
 * Identity rests on wId alone: text and file play no part in equals or hashCode. Lists and hash
 * sets therefore treat two objects with the same id as the same word, even when their text
 * differs.
 */
package com.caldario.epaper.modules.evaluate.bean;

import com.caldario.mobilelib.bean.BaseBean;

/**
 * A word of a reading resource: its id (wId), its text and its audio file, relative to the resource.
 * Two words are equal when their ids are, so a WordDetail carrying only an id finds the word in
 * a list.
 */
public class WordDetail extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String wId;
    private String word;
    private String wordFile;

    public WordDetail() {
    }

    public String getwId() {
        return wId;
    }

    public void setwId(String wId) {
        this.wId = wId;
    }

    public String getWord() {
        return word;
    }

    public String getWordFile() {
        return wordFile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, and an instance of a subclass with the same id counts as
        // equal.
        if (!(o instanceof WordDetail)) {
            return false;
        }
        String other = ((WordDetail) o).wId;
        // Two words that both have a null id are equal.
        return wId == null ? other == null : wId.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so equal words always share a hash. A null id
        // hashes to 0.
        return wId == null ? 0 : wId.hashCode();
    }
}
