/*
 * Static helpers for the UI layer: compact number abbreviation, centered toasts, hex MD5 digests,
 * integer parsing from labelled counts, and matching ad host names in URLs. The methods are
 * independent; the only shared state is the suffix table and length limit that abbreviate reads.
 */
package com.syvetor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

@SuppressLint("DefaultLocale")
public class AppUtils {
	/**
	 * Indexed by the engineering exponent divided by three, so E3 maps to "k" and E6 to "m".
	 */
	private static String[] suffixes = new String[] { "", "k", "m", "b", "t" };
	private static int maxLength = 4;

	/**Thousand/ Million/ Billion counting abreviate <br/>
	 * 1 -> 1 <br/>
	 * 25000 -> 25k <br/>
	 * 5000000 -> 5m <br/>
	 * 300000000 -> 300m <br/>
	 * 25100 -> 25k <br/>
	 * 12345678 -> 12m
	 */
	public static String abbreviate(double value) {
		String newValue;
		// Negative values also take this branch and come out as whole numbers with no suffix.
		if ( value < 1000 ) {
			return new DecimalFormat("###").format(value);
		}

		String formatted = new DecimalFormat("##0E0").format(value);
		// The exponent is a multiple of three, so its last digit over three picks the suffix; for
		// "300E6", 6 / 3 gives index 2.
		int index = Character.getNumericValue( formatted.charAt( formatted.length() - 1 ) ) / 3;
		// Swaps the exponent marker and digit for the suffix, e.g. "300E6" becomes "300m".
		newValue = formatted.replaceAll( "E[0-9]", suffixes[index] );

		// This drops the character before the suffix until the text fits four characters with no
		// trailing decimal separator (a dot, or a comma in some locales), e.g. "25.1k" -> "25.k"
		// -> "25k".
		while ( newValue.length() > maxLength || newValue.matches( "[0-9]+[.,][a-z]" ) ) {
			newValue = newValue.substring( 0, newValue.length() - 2 ) + newValue.substring( newValue.length() - 1 );
		}

		return newValue;
	}
    
    public static void showToast(Context context, String message) {
    	Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }
    
    public static void showToast(Context context, String message, boolean shortDuration) {
    	Toast toast;
    	if (shortDuration) {
    		toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        }
    	
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }
    
    /**
     * Returns the lowercase hex digest of the string's bytes in the platform default charset, or
     * null if the MD5 algorithm is unavailable.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length << 1);
            for (int i = 0; i < messageDigest.length; i++) {
            	// High nibble first, then low; masking before the shift drops sign-extended bits,
            	// so byte 0xAB gives "a" then "b".
            	hexString.append(Character.forDigit((messageDigest[i] & 0xf0) >> 4, 16));
            	hexString.append(Character.forDigit(messageDigest[i] & 0x0f, 16));
            }
            return hexString.toString();
           
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /* reduce the non-digit chars */
    public static int parseCount(String rawText) { 
    	int colonIndex = rawText.indexOf(":");
    	int result  = -1;
    	
    	if (colonIndex > 0)
    		rawText = rawText.substring(colonIndex + 1, rawText.length()).trim();
    	
    	String digitText = rawText.replaceAll(" ", "");
    	
    	try{
    		// Signs, dots, carets, colons and commas are stripped first, so "-5" gives 5; any
    		// other non-digit, or a value beyond int range, leaves -1.
    		result = Integer.parseInt(digitText.replaceAll("[-+.^:,]", ""));
    	} catch (Exception e) {
    		// do nothing
    	}
    	
    	return result; 
    	
    }
    
    public static void doNothing(String message){
    	
    }
    
    /**
     * True when either of two ad host names appears anywhere in the URL, path and query included.
     */
    public static Boolean isAdUrl(String url) {
    	return url.contains("ads.telkomsel.com") || url.contains("ads.xl.co.id");
    }
}
