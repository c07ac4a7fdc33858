/*
 * Checks how a monument title becomes site URLs. The title is put in lower case with underscores
 * as a path segment, placed under the tutorialspoint host and ended in index.htm, and a chapter
 * URL replaces that file with the chapter's file. IMSubject is built from the same rules, and the
 * monuments.site property replaces the host.
 */
package valbebex.monuments.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import valbebex.monuments.bean.IMSubject;

public class UNUtilsTest {

    @Test
    public void urlsAndTitlesFollowTheSiteRules() {
        assertEquals("Red Fort", UNUtils.toCamelCase("RED_FORT"));
        assertEquals("/red_fort/", UNUtils.getUrlPartFromTitle("Red Fort"));
        assertEquals("https://www.tutorialspoint.com/red_fort/index.htm", UNUtils.getUrlFromTitle("Red Fort"));
        assertEquals("https://www.tutorialspoint.com/red_fort/history.htm",
                UNUtils.prepareCategoriesURL(UNUtils.getUrlFromTitle("Red Fort"), "history.htm"));
        IMSubject subject = new IMSubject("Taj Mahal");
        assertEquals("Taj Mahal", subject.getChapterTitle());
        assertEquals("https://www.tutorialspoint.com/taj_mahal/index.htm", subject.getChapterUrl());
        // Cleared in finally so that a failed assertion cannot leave the override in place for
        // other tests.
        System.setProperty("monuments.site", "http://127.0.0.1:8080");
        try {
            assertEquals("http://127.0.0.1:8080/taj_mahal/index.htm", UNUtils.getUrlFromTitle("Taj Mahal"));
        } finally {
            System.clearProperty("monuments.site");
        }
    }
}
