package edu.belsavel.fov.stc;

/**
 * A shape of an aperture in the STC sense.
 */
public interface STCShape
    {
    }
