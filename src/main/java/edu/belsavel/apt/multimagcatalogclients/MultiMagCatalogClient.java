/*
 * Contract for cone searches: a centre and a radius go in, and targets that each carry several
 * magnitudes come out.
 */
package edu.belsavel.apt.multimagcatalogclients;

import edu.belsavel.util.coords.Coords;

/**
 * A catalog client that returns targets with several magnitudes each.
 */
public interface MultiMagCatalogClient
    {
    MultiMagTarget[] getCatalogEntries( Coords center, double radius ) throws Exception;
    }
