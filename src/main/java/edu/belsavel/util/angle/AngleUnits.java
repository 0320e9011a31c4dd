/*
 * Each unit's size in degrees, which Angle reads to convert values on construction.
 */
package edu.belsavel.util.angle;

/**
 * Units of an Angle, each with its size in degrees.
 */
public enum AngleUnits
    {
    DEGREES( 1.0D ),
    ARCSECS( 1.0D / 3600.0D );

    final double fDegrees;

    AngleUnits( double degrees ) {
        fDegrees = degrees;
        }
    }
