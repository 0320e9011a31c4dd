/*
 * Checks Coords against small worked cases: the separation and position angle to nearby points,
 * that add() rebuilds a point from the distance and angle to it across the RA wrap at 0/360
 * degrees, and which texts valueOf accepts.
 */
package edu.belsavel.util.coords;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import edu.belsavel.util.angle.Angle;

import org.junit.jupiter.api.Test;

class CoordsTest
    {
    /**
     * One arcsecond in degrees; a thousandth of it bounds the round-trip error below.
     */
    static final double ARCSEC = 1.0D / 3600.0D;

    @Test
    void distanceAndPositionAngleRunNorthThroughEast() {
        Coords origin = Coords.valueOf( "150.0 30.0" );
        // 0.0027777778 degrees is 10/3600, so the target lies ten arcseconds due north.
        assertEquals( 10.0, origin.distanceTo( Coords.valueOf( "150.0 30.0027777778" ) ).inArcsecs(), 1e-4 );
        assertEquals( 0.0, origin.angleTo( Coords.valueOf( "150.0,30.01" ) ).inDegrees(), 1e-9 );
        // A step along RA alone ends slightly off due east on the great circle, hence the looser
        // tolerance.
        assertEquals( 90.0, origin.angleTo( Coords.valueOf( "150.01 30.0" ) ).inDegrees(), 0.01 );
        assertEquals( 180.0, origin.angleTo( Coords.valueOf( "150.0 29.99" ) ).inDegrees(), 1e-9 );
        assertEquals( 270.0, origin.angleTo( Coords.valueOf( "149.99 30.0" ) ).inDegrees(), 0.01 );
        // An identical point has no direction, so the angle is null rather than a number.
        assertNull( origin.angleTo( new Coords( origin ) ) );
        }

    @Test
    void addInvertsDistanceAndAngle() {
        // a and b lie on either side of RA 0, so the round trip has to cross the wrap.
        Coords a = Coords.valueOf( "359.99 -45.0" );
        Coords b = Coords.valueOf( "0.02 -44.97" );
        Coords c = a.add( a.distanceTo( b ), a.angleTo( b ) );
        assertEquals( b.ra().inDegrees(), c.ra().inDegrees(), ARCSEC / 1000 );
        assertEquals( b.dec().inDegrees(), c.dec().inDegrees(), ARCSEC / 1000 );
        // Two degrees due south of the zero point is 2 × 3600 = 7200 arcseconds away.
        assertEquals( 7200.0, Coords.ZERO.add( Angle.degrees( 2.0 ), Angle.degrees( 180.0 ) ).distanceTo( Coords.ZERO ).inArcsecs(), 1e-6 );
        assertEquals( c.toString(), Coords.valueOf( c.toString() ).toString() );
        }

    @Test
    void valueOfRefusesOtherText() {
        assertThrows( IllegalArgumentException.class, () -> Coords.valueOf( "150.0" ) );
        assertThrows( IllegalArgumentException.class, () -> Coords.valueOf( "150.0 30.0 1" ) );
        // Sexagesimal text reaches number parsing and fails there with the narrower
        // NumberFormatException.
        assertThrows( NumberFormatException.class, () -> Coords.valueOf( "12h30m +30d" ) );
        }
    }
