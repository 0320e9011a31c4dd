package edu.belsavel.util.siaf;

/**
 * Holds the Science Instrument Aperture File of an instrument.
 */
public class SiafManager
    {
    }
