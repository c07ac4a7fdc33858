/*
 * Turns topic and chapter titles into URL paths and full URLs on the content site, and formats
 * underscore-separated names as title case.
 */
package valbebex.monuments.util;

public class UNUtils {

    private static final String site = "https://www.tutorialspoint.com";
    /**
     * "subject" acts as the placeholder that getUrlFromTitle replaces with the title slug.
     */
    private static final String baseUrl = site + "/subject/index.htm";

    /**
     * Upper-cases the first character and lower-cases the rest; an empty string throws
     * StringIndexOutOfBoundsException.
     */
    private static String toProperCase(String s) {
        return s.substring(0, 1).toUpperCase() +
                s.substring(1).toLowerCase();
    }

    /**
     * "JAVA_BASICS" becomes "Java Basics": each part gets a trailing space, and the last one is
     * cut off at the end.
     */
    public static String toCamelCase(String s) {

        String[] parts = s.split("_");
        String camelCaseString = "";
        for (String part : parts) {
            camelCaseString += toProperCase(part) + " ";
        }
        return camelCaseString.substring(0, camelCaseString.length() - 1);
    }

    /**
     * "Java Basics" becomes "/java_basics/", the prefix that chapter links are matched against.
     */
    public static String getUrlPartFromTitle(String title) {
        return "/" + title.replace(" ", "_").toLowerCase() + "/";
    }

    public static String getUrlFromTitle(String title) {
        // The system property monuments.site, when set, stands in for the content site's address.
        return baseUrl.replace("subject", title.replace(" ", "_").toLowerCase())
                .replace(site, System.getProperty("monuments.site", site));
    }

    /**
     * Keeps baseUrl up to and including its last slash, so ".../java_basics/index.htm" with
     * "intro.htm" gives ".../java_basics/intro.htm".
     */
    public static String prepareCategoriesURL(String baseUrl, String categoryURL) {
        return baseUrl.substring(0 , baseUrl.lastIndexOf("/")+1) + categoryURL;
    }
}
