/*
 * String helpers: prefixing relative image paths with the image host, and String.format over an
 * argument array.
 */
package com.jalbevex.dm.download;

public class StringUtil {
	public final static String toAbsoluteUrl(String url){
		String imgPre = "http://img.anime-site.example/";
		// A URL containing "http" anywhere is kept; "a/b.jpg" gets the host prefix.
		if(url.indexOf("http")<=-1){
			url = imgPre + url;
		}
		return url;
	}

	public final static String format(String format, Object[] args) {
		return String.format(format, args);
	}
}
