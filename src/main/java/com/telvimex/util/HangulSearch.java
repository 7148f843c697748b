/*
 * Matches a typed initial consonant against text in SQL. isConsonant tells whether a char is one
 * of the 19 entries in CONSONANTS. buildRangeClause turns such a char into a character-range
 * condition on one position of a column. The same 19 values appear as switch cases, so every char
 * that passes isConsonant yields a non-empty clause.
 */
package com.telvimex.util;

public class HangulSearch {
	 /**
	  * Lookup table for isConsonant. Adding an entry also needs a matching case in
	  * buildRangeClause, or that char produces an empty clause.
	  */
	 static private final char[] CONSONANTS =
	            {0x3131, 0x3132, 0x3134, 0x3137, 0x3138,
	            0x3139, 0x3141, 0x3142, 0x3143, 0x3145,
	            0x3146, 0x3147, 0x3148, 0x3149, 0x314a,
	            0x314b, 0x314c, 0x314d, 0x314e};
	 
	 /**
	  * Linear scan of the 19 entries; returns true on the first equal value and false otherwise.
	  */
	 static public boolean isConsonant(char ch)
     {
         boolean bIsConsonant = false;
         for (char iCur : CONSONANTS)
         {
             if (iCur == ch)
             {
                 bIsConsonant = true;
                 break;
             }
         }
         return bIsConsonant;
     }
	 
	 // Builds an SQL condition that matches syllables at the given position starting with the given initial consonant
	 static public String buildRangeClause(char ch, String fieldName, int fieldIdx)
     {
	        String query = null;
	        StringBuilder sb = new StringBuilder();
	 
	        // Each case emits a half-open range, lower <= c < upper, on the single character
	        // SUBSTR(field, fieldIdx, 1), where fieldIdx is SQLite's 1-based position. Example:
	        // for 0x3134 with fieldName name and fieldIdx 2, the clause is SUBSTR(name,2,1) >=
	        // lower AND SUBSTR(name,2,1) < upper, with the two bounds from that case. fieldName is
	        // pasted into the SQL as written, so it must be a column name or expression.
	        switch (ch)
	        {
	            // Fourteen cases chain end to start: each one's upper bound is the next one's
	            // lower bound. Together they tile one unbroken range from this lower bound to the
	            // 0x314e upper bound, without overlap.
	            case 0x3131:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uAC00' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uB098'");
	                break;
	            // This range lies inside the 0x3131 range and shares its upper bound, so it
	            // matches a subset of what 0x3131 matches. The cases 0x3138, 0x3143, 0x3146 and
	            // 0x3149 follow the same pattern against the case just before each.
	            case 0x3132:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uAE4C' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uB098'");
	                break;
	            case 0x3134:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uB098' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uB2E4'");
	                break;
	            case 0x3137:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uB2E4' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uB77C'");
	                break;
	            case 0x3138:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uB530' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uB77C'");
	                break;
	            case 0x3139:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uB77C' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uB9C8'");
	                break;
	            case 0x3141:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uB9C8' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uBC14'");
	                break;
	            case 0x3142:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uBC14' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uC0AC'");
	                break;
	            case 0x3143:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uBE60' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uC0AC'"); 
	                break;
	            case 0x3145:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uC0AC' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uC544'");
	                break;
	            case 0x3146:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uC2F8' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uC544'");
	                break;
	            case 0x3147:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uC544' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uC790'");
	                break;
	            case 0x3148:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uC790' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uCC28'");
	                break;
	            case 0x3149:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uC9DC' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uCC28'");
	                break;
	            case 0x314a:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uCC28' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uCE74'");
	                break;
	            case 0x314b:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uCE74' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uD0C0'");
	                break;
	            case 0x314c:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uD0C0' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uD30C'");
	                break;
	            case 0x314d:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uD30C' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uD558'");
	                break;
	            case 0x314e:
	                sb.append(" SUBSTR(" + fieldName + "," + fieldIdx + ",1) >= '\uD558' AND SUBSTR(" + fieldName + "," + fieldIdx + ",1) < '\uD7A4'"); 
	                break;
	        }

	        // A char without a case appends nothing, so the result is an empty string.
	        return (sb != null ? sb.toString() : query);
	    }
}
