/*
 * Static helpers that turn VOTable rows into target values. mapPropertyIndeces first builds a
 * property-to-column index from the first table's FIELD list. The getters then use that index to
 * find a row's cells by property name. Missing columns and cells that do not parse come back as
 * null or NaN instead of throwing, so one map serves rows with gaps.
 */
package edu.belsavel.apt.multimagcatalogclients;

import cds.savot.model.FieldSet;
import cds.savot.model.SavotResource;
import cds.savot.model.SavotVOTable;
import cds.savot.model.TDSet;

import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads target properties out of the rows of a VOTable, by property name.
 */
public class VoTableMapper
    {
    /**
     * An uncertainty ellipse in arcsec: the larger and smaller of the RA and Dec errors, and an
     * angle of 90 degrees when the RA error is the larger, else 0.
     */
    public static class Uncertainty
        {
        public double fUncMajor;
        public double fUncMinor;
        public double fUncAngle;
        }

    /**
     * Maps each property name to the index of its column in the first table: each FIELD name,
     * lower-cased, is looked up in the column map. Fields that the map lacks are left out.
     */
    public static HashMap<String, Integer> mapPropertyIndeces( SavotVOTable votable, HashMap<String, String> columnMap ) {
        // Keys are property names and values are column positions, which match the TD positions in
        // each row.
        HashMap<String, Integer> map = new HashMap<>();
        // Only the first RESOURCE and its first TABLE are read.
        SavotResource resource = votable.getResources().getItemAt( 0 );
        FieldSet fields = resource.getTables().getItemAt( 0 ).getFields();
        for ( int i = 0; i < fields.getItemCount(); ++i ) {
            // Column-map keys must be lower case, because FIELD names are lowered before the
            // lookup; when two fields map to the same property, the later column wins.
            String property = columnMap.get( fields.getItemAt( i ).getName().toLowerCase() );
            if ( property != null ) map.put( property, i );
            }
        return map;
        }

    /**
     * Returns the cell text of the property, or null when the property has no column.
     */
    public static String getPropertyValue( TDSet row, String property, Map<?, Integer> map ) {
        Integer index = map.get( property );
        // The map is keyed by property name, so a property with no column gives null instead of a
        // cell.
        return ( index == null ) ? null : row.getContent( index );
        }

    /**
     * Returns NaN when the property is missing, empty or not a number.
     */
    public static double getDoublePropertyValue( TDSet row, String property, Map<?, Integer> map ) {
        try {
            // Double.parseDouble throws NullPointerException for a null cell and
            // NumberFormatException for empty or non-numeric text; the catch turns both into NaN.
            return Double.parseDouble( getPropertyValue( row, property, map ) );
            }
        catch ( NullPointerException | NumberFormatException e ) {
            return Double.NaN;
            }
        }

    public static Coords getCoordinatesFromTable( TDSet row, Map<?, Integer> map ) {
        // A missing PosRa or PosDec column gives a Coords with NaN parts, not an exception.
        return new Coords( Angle.degrees( getDoublePropertyValue( row, "PosRa", map ) ),
                           Angle.degrees( getDoublePropertyValue( row, "PosDec", map ) ) );
        }

    /**
     * Returns null unless both position errors are numbers.
     */
    public static Uncertainty getUncertaintyFromTable( TDSet row, Map<?, Integer> map ) {
        double raError = getDoublePropertyValue( row, "PosRaErr", map );
        double decError = getDoublePropertyValue( row, "PosDecErr", map );
        if ( Double.isNaN( raError ) || Double.isNaN( decError ) ) return null;
        Uncertainty uncertainty = new Uncertainty();
        uncertainty.fUncMajor = Math.max( raError, decError );
        uncertainty.fUncMinor = Math.min( raError, decError );
        // Example: an RA error of 0.3 and a Dec error of 0.1 give major 0.3, minor 0.1 and angle
        // 90; equal errors give angle 0.
        uncertainty.fUncAngle = ( raError > decError ) ? 90.0D : 0.0D;
        return uncertainty;
        }
    }
