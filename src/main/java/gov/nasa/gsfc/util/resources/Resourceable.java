/*
 * Objects that are configured from a DataContainer by one initFromResources call.
 */
package gov.nasa.gsfc.util.resources;

/**
 * An object that takes its settings from a DataContainer.
 */
public interface Resourceable
    {
    void initFromResources( DataContainer config );
    }
