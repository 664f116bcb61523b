/*
 * String helpers for URLs: normalizeUrl adds an http scheme when missing, cuts the query with
 * stripQuery, then asks isPageUrl whether to append a trailing slash. getQueryParam separately
 * pulls one parameter's value from a URL or a window.open('...') snippet.
 */
package com.syvetor.utils;

import java.util.Locale;
import java.util.StringTokenizer;

public class UrlUtils {
    public static Boolean isPageUrl(String URL) {
        
        int schemeSlash = 6; // assume url starts with "http://"
        int positionOfSlash = URL.lastIndexOf('/');
        int positionOfDot = URL.lastIndexOf('.');
        int lastPosition = URL.length();

        // A last slash at index 6 or 7 belongs to the scheme, so the URL has no path.
        if (positionOfSlash == schemeSlash
                || positionOfSlash == schemeSlash + 1)
            // e.g. http://www.example.com or https://www.example.com
            return false;
        else if (positionOfSlash == lastPosition)
            return false;
        else if (positionOfDot > positionOfSlash)
            // e.g http://www.example.com/file.jpg
            return true;
        else if (URL.contains(".php"))
            // e.g http://www.example.com/file.php?param=x
            return true;
        else
            return false;
    }
    
    /* strip URL query string */
    public static String stripQuery(String URL) {
        int queryStart = URL.indexOf("?");

        // Only a positive index cuts, so a "?" at index 0 is left in place.
        if (queryStart > 0)
            return URL.substring(0, queryStart);
        else
            return URL;
    }

    /* url normalization */
    public static String normalizeUrl(String URL) {
        String normalizedUrl = (URL.toLowerCase(Locale.getDefault()).startsWith("http")) ? URL : "http://" + URL;
            
        normalizedUrl = stripQuery(normalizedUrl);
        
        if (!isPageUrl(normalizedUrl) && normalizedUrl.lastIndexOf('/') < normalizedUrl.length() - 1)
            normalizedUrl += "/";

        return normalizedUrl;
    }
	
    public static String getQueryParam(String url, String param) {
		StringTokenizer stringTokenizer;
		StringTokenizer innerStringTokenizer;
		String qry;
		String current;
		// Unwraps a JavaScript window.open('...', '_self') call so only the URL is tokenized.
		url = url.replace("window.open('", "").replace("', '_self')","");
		// A fragment such as "#post13" is not part of the last value.
		if (url.indexOf('#') >= 0) url = url.substring(0, url.indexOf('#'));
		try {
			stringTokenizer = new StringTokenizer(url,"?");
			// Skips the text before "?"; with no "?" the next call throws and the method returns
			// null.
			stringTokenizer.nextToken();
			qry = stringTokenizer.nextToken();
			stringTokenizer = new StringTokenizer(qry, "&", false);
			String key = "";
			String value = "";
			while (stringTokenizer.hasMoreElements()) {
				// A pair without a value, such as "q" or "q=", gives an empty value.
				value = "";
				// Empty tokens are skipped, so the first piece is the key and each later one
				// overwrites value: "a=b=c" gives key a, value c.
				innerStringTokenizer = new StringTokenizer(stringTokenizer.nextElement().toString(),"=",false);
				boolean found = false;
				while (innerStringTokenizer.hasMoreElements()) {
					current = innerStringTokenizer.nextElement().toString();
					if (found) {
						value = current;
					} else {
						key = current;
					}
					found = true;
				}
				// Case is ignored, so for "?id=7&page=2" and param "PAGE" the second pair matches
				// and "2" is returned.
				if (key.equalsIgnoreCase(param)) {
					return value;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
