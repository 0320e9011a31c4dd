/*
 * Stand-in for JSky's jsky.util.FormatUtilities, which no registry here serves: only the number
 * formatting that the catalog client uses.
 */
package jsky.util;

public class FormatUtilities
    {
    /**
     * Formats the value with the given number of decimals.
     */
    public static String formatDouble( double value, int decimals ) {
        return String.format( "%." + decimals + "f", value );
        }
    }
