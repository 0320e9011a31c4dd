/*
 * Stand-in for JSky's jsky.science.Coordinates, which no registry here serves: only the unit
 * constant that the catalog client uses.
 */
package jsky.science;

public class Coordinates
    {
    public static final String ARCSEC = "arcsec";
    }
