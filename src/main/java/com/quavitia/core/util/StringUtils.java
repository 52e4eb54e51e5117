/*
 * Converts objects to text: streams and readers are read fully, arrays and collections are joined
 * with ", ", and anything else uses toString. toTextOr is the single dispatch point, and join,
 * readStream, readText and copy feed into it or call back through toText.
 */
package com.quavitia.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Utility to handling text conversion
 */
public final class StringUtils {

	/**  
     * 集合转为string
     *@param separator
     *@param items
     */   
    public static <T> String join(final String separator, final Collection<T> items) {   
    	// The first item is always written, even if blank. Later blank items and their separators
    	// are skipped, so ["a","","b"] gives "a,b" and ["","b"] gives ",b".
    	if(null == items || items.isEmpty()) {
    		return "";
    	}

    	Iterator<T> ite = items.iterator();
    	StringBuilder sb = new StringBuilder(toText(ite.next()));   
    	   
        while (ite.hasNext()) {   
        	T item = ite.next();
        	
        	if(isNotBlank(item)) {
        		sb.append(separator).append(toText(item));   
        	}
        }   
   
        return sb.toString();   
    }   
    
    /**
     * Arrays.asList wraps the varargs array, so passing an Object[] joins its elements.
     */
    public static <T> String join(final String separator, final T... args) {   
    	return join(separator, Arrays.asList(args));
    }   
    
	public static String readStream(InputStream inputStream) {
		Writer writer = new StringWriter();
		// Decodes as UTF-8 regardless of the platform default.
		Reader reader = new InputStreamReader(inputStream, Charset.forName("utf-8"));

		StringUtils.copy(reader, writer);

		return writer.toString();
	}

	public static String readText(Reader reader) {
		Writer writer = new StringWriter();

		StringUtils.copy(reader, writer);

		return writer.toString();
	}
    
	public static int copy(Reader reader, Writer writer) {
		long count = copyLong(reader, writer);
		// A count above Integer.MAX_VALUE is reported as -1 instead of wrapping to a negative int.
		return (count > Integer.MAX_VALUE) ? -1 : (int) count;
	}

	public static long copyLong(Reader reader, Writer writer) {
		try {
			char[] buffer = new char[4096];
			long count = 0;

			for (int n = 0; -1 != (n = reader.read(buffer));) {
				writer.write(buffer, 0, n);
				count += n;
			}

			return count;
		} catch (IOException e) {
			// Read or write failures surface unchecked, so callers such as toText need no throws
			// clause.
			throw new RuntimeException(e);
		}
	}
	
	public static String toText(Object o) {
		return toTextOr(o, "");
	}

	public static String toTextOr(Object o, String defaultText) {
		String ret = defaultText;

		// Null yields the default, and streams and readers are consumed by this call. Nested
		// arrays or collections are joined recursively through join and toText.
		if(null != o) {
			if(o instanceof InputStream) {
				ret = readStream((InputStream)o);
			}
			else if(o instanceof Reader) {
				ret = readText((Reader)o);
			}
			else if(o instanceof Object[]) {
				ret = join(", ", (Object[])o);
			}
			else if(o instanceof Collection<?>) {
				ret = join(", ", (Collection<?>)o);
			}
			else {
				ret = o.toString();
			}
		}
		
		return ret;
	}
	
	public static boolean isNotBlank(Object o) {
		// Null counts as blank, because toText maps it to "".
		return !(toText(o).trim().length() == 0);
	}
}
