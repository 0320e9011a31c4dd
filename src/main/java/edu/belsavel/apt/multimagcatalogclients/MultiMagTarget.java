/*
 * Target that also carries a band-to-magnitude map, an epoch string and the client that produced
 * it. All three are plain fields set after construction, and the epoch stays null until it is set.
 */
package edu.belsavel.apt.multimagcatalogclients;

import gov.nasa.gsfc.sea.science.AstroModel;
import gov.nasa.gsfc.sea.science.NamedPosition;
import gov.nasa.gsfc.sea.science.Target;

import java.util.HashMap;

/**
 * A catalog target with a map of magnitudes by band, its epoch and the client that found it.
 */
public class MultiMagTarget extends Target
    {
    /**
     * The map is returned and replaced by reference, so a caller that changes it changes this
     * target's magnitudes.
     */
    protected HashMap<String, Double> fMagnitudes = new HashMap<>();
    protected String fEpoch = null;
    /**
     * Set only through its setter, and null until a client records itself.
     */
    protected MultiMagCatalogClient fSourceCatalogClient = null;

    public MultiMagTarget( AstroModel model, NamedPosition position ) {
        super( model, position );
        }

    public HashMap<String, Double> getMagnitudes() {
        return fMagnitudes;
        }

    public void setMagnitudes( HashMap<String, Double> magnitudes ) {
        fMagnitudes = magnitudes;
        }

    public String getEpoch() {
        return fEpoch;
        }

    public void setEpoch( String epoch ) {
        fEpoch = epoch;
        }

    public void setSourceCatalogClient( MultiMagCatalogClient client ) {
        fSourceCatalogClient = client;
        }
    }
