/*
 * Immutable angle stored in degrees. Each unit is converted on construction through its size in
 * degrees, and arithmetic returns new instances. sin, cos and atan2 pass through radians to Math.
 */
package edu.belsavel.util.angle;

/**
 * An immutable angle, held in degrees.
 */
public final class Angle
    {
    private final double fDegrees;

    public Angle( double value, AngleUnits units ) {
        fDegrees = value * units.fDegrees;
        }

    public static Angle degrees( double degrees ) {
        return new Angle( degrees, AngleUnits.DEGREES );
        }

    public double inDegrees() {
        return fDegrees;
        }

    public double inArcsecs() {
        // Dividing by the arcsec size of 1/3600 degree turns 1 degree into 3600.
        return fDegrees / AngleUnits.ARCSECS.fDegrees;
        }

    public Angle plus( Angle other ) {
        return degrees( fDegrees + other.fDegrees );
        }

    public Angle minus( Angle other ) {
        return degrees( fDegrees - other.fDegrees );
        }

    public Angle times( double factor ) {
        return degrees( fDegrees * factor );
        }

    public static double sin( Angle angle ) {
        return Math.sin( Math.toRadians( angle.fDegrees ) );
        }

    public static double cos( Angle angle ) {
        return Math.cos( Math.toRadians( angle.fDegrees ) );
        }

    public static Angle atan2( double y, double x ) {
        // The result lies in (-180, 180] degrees, the range of Math.atan2 turned into degrees.
        return degrees( Math.toDegrees( Math.atan2( y, x ) ) );
        }
    }
