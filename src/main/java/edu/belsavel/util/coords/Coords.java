/*
 * Immutable RA/Dec position with spherical geometry. directionTo splits another position into
 * east, north and radial parts as seen from this one. distanceTo and angleTo derive the separation
 * and the position angle from those parts, and add goes the other way. valueOf reads "RA Dec" text
 * in degrees and toString writes it back.
 */
package edu.belsavel.util.coords;

import edu.belsavel.util.angle.Angle;

/**
 * An immutable equatorial position (RA, Dec) on the sphere.
 */
public final class Coords
    {
    public static final Coords ZERO = new Coords( Angle.degrees( 0.0D ), Angle.degrees( 0.0D ) );

    private final Angle fRa;
    private final Angle fDec;

    public Coords( Angle ra, Angle dec ) {
        fRa = ra;
        fDec = dec;
        }

    public Coords( Coords other ) {
        this( other.fRa, other.fDec );
        }

    public Angle ra() {
        return fRa;
        }

    public Angle dec() {
        return fDec;
        }

    /**
     * Great-circle separation between this position and the other.
     */
    public Angle distanceTo( Coords other ) {
        double[] d = directionTo( other );
        // atan2 of the tangential length over the radial part stays accurate both for tiny
        // separations and for those near 180 degrees.
        return Angle.atan2( Math.hypot( d[0], d[1] ), d[2] );
        }

    /**
     * Position angle of the other position seen from this one, from north (0) through east (90),
     * in [0, 360) degrees; null when the two positions coincide.
     */
    public Angle angleTo( Coords other ) {
        double[] d = directionTo( other );
        // Identical positions have no direction, hence null, which callers must handle.
        if ( d[0] == 0.0D && d[1] == 0.0D ) return null;
        Angle angle = Angle.atan2( d[0], d[1] );
        // atan2 gives (-180, 180], so a negative angle is shifted: a point due west comes out as
        // -90 and is returned as 270.
        return ( angle.inDegrees() < 0.0D ) ? angle.plus( Angle.degrees( 360.0D ) ) : angle;
        }

    /**
     * The position at the given distance along the given position angle from this one, so that
     * add( distanceTo( b ), angleTo( b ) ) is b.
     */
    public Coords add( Angle distance, Angle positionAngle ) {
        double sinDec = Angle.sin( fDec ) * Angle.cos( distance )
            + Angle.cos( fDec ) * Angle.sin( distance ) * Angle.cos( positionAngle );
        Angle deltaRa = Angle.atan2( Angle.sin( positionAngle ) * Angle.sin( distance ) * Angle.cos( fDec ),
                                     Angle.cos( distance ) - Angle.sin( fDec ) * sinDec );
        // Java's % keeps the sign, hence the second pass: an RA sum of -10 gives -10 % 360 = -10,
        // plus 360 is 350, and % 360 leaves 350.
        double ra = ( fRa.plus( deltaRa ).inDegrees() % 360.0D + 360.0D ) % 360.0D;
        // Dec comes from asin, so it always falls in [-90, 90] degrees.
        return new Coords( Angle.degrees( ra ), Angle.degrees( Math.toDegrees( Math.asin( sinDec ) ) ) );
        }

    /**
     * The east, north and radial components of the direction to the other position, seen from
     * this one.
     */
    private double[] directionTo( Coords other ) {
        Angle deltaRa = other.fRa.minus( fRa );
        return new double[] {
            Angle.cos( other.fDec ) * Angle.sin( deltaRa ),
            Angle.cos( fDec ) * Angle.sin( other.fDec )
                - Angle.sin( fDec ) * Angle.cos( other.fDec ) * Angle.cos( deltaRa ),
            Angle.sin( fDec ) * Angle.sin( other.fDec )
                + Angle.cos( fDec ) * Angle.cos( other.fDec ) * Angle.cos( deltaRa ) };
        }

    /**
     * Reads "RA Dec" in decimal degrees, with a space or a comma between.
     */
    public static Coords valueOf( String text ) {
        // Trimming first stops a leading space from making an empty first part; "150.0 30.0",
        // "150,30" and "150 , 30" each give two parts.
        String[] parts = text.trim().split( "[\\s,]+" );
        if ( parts.length != 2 ) {
            // Anything but exactly two parts is refused here, a single number or extra text
            // included; a part that is not a number throws NumberFormatException below.
            throw new IllegalArgumentException( "Not an \"RA Dec\" pair in degrees: " + text );
            }
        return new Coords( Angle.degrees( Double.parseDouble( parts[0] ) ),
                           Angle.degrees( Double.parseDouble( parts[1] ) ) );
        }

    @Override
    public String toString() {
        // Plain double concatenation, so 150.001 and 30.001 print as "150.001 30.001".
        return fRa.inDegrees() + " " + fDec.inDegrees();
        }
    }
