package edu.belsavel.apt.multimagcatalogclients;

/**
 * Marks a source of target properties.
 */
public interface TargetProperties
    {
    }
