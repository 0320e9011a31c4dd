package gov.nasa.gsfc.util.resources;

/**
 * The resources of an application, handed to the objects that keep them.
 */
public class Resources
    {
    }
