/*
 * Stand-in for JSky's jsky.science.ProperMotion, which no registry here serves: a proper motion in
 * RA and Dec with their errors, in the given units.
 */
package jsky.science;

public class ProperMotion
    {
    protected double fRA;
    protected double fDec;
    protected double fRAError;
    protected double fDecError;
    protected String fUnits;

    public ProperMotion( double ra, double dec, double raError, double decError, String units ) {
        fRA = ra;
        fDec = dec;
        fRAError = raError;
        fDecError = decError;
        fUnits = units;
        }

    @Override
    public String toString() {
        return fRA + " +/- " + fRAError + ", " + fDec + " +/- " + fDecError + " " + fUnits;
        }
    }
