/*
 * Holds a chapter title and the URL built from it through UNUtils.getUrlFromTitle in the
 * constructor; neither changes afterwards.
 */
package valbebex.monuments.bean;

import valbebex.monuments.util.UNUtils;

public class IMSubject {

    private String mChapterUrl;
    private String mChapterTitle;

    public IMSubject(String chapterTitle) {
        this.mChapterTitle = chapterTitle;
        mChapterUrl = UNUtils.getUrlFromTitle(mChapterTitle);
        parseChapterUrl();
    }

    public String getChapterUrl() {
        return mChapterUrl;
    }

    public String getChapterTitle() {
        return mChapterTitle;
    }

    private void parseChapterUrl() {

    }
}
