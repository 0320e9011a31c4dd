/*
 * Queries a cone-search web service for catalog stars around a sky position and turns the VOTable
 * reply into MultiMagTarget objects carrying position, proper motion, epoch, type and a set of
 * magnitudes. searchNearPosition builds the request URL from the radius field and optional
 * magnitude limits, parses the reply under a shared lock, then hands it to getTargetsFromVoTable,
 * which maps column names through getColumnMap and builds one target per row via
 * createMultiMagTarget. Magnitudes go through putMagnitude, which both fills a map and builds a
 * readable summary string. The radius and magnitude limits live in text fields, so the query reads
 * the current text at call time.
 */
package edu.belsavel.apt.multimagcatalogclients;

import cds.savot.model.FieldSet;
import cds.savot.model.ResourceSet;
import cds.savot.model.SavotData;
import cds.savot.model.SavotField;
import cds.savot.model.SavotResource;
import cds.savot.model.SavotTable;
import cds.savot.model.SavotTableData;
import cds.savot.model.SavotVOTable;
import cds.savot.model.TDSet;
import cds.savot.model.TRSet;
import cds.savot.model.TableSet;
import cds.savot.pull.SavotPullEngine;
import cds.savot.pull.SavotPullParser;

import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import gov.nasa.gsfc.sea.database.STScIGuidestarClient;
import gov.nasa.gsfc.sea.science.AstroModel;
import gov.nasa.gsfc.sea.science.DataSource;
import gov.nasa.gsfc.sea.science.NamedPosition;
import gov.nasa.gsfc.sea.science.NormalizeByMagnitude;
import gov.nasa.gsfc.sea.science.Target;
import gov.nasa.gsfc.util.MessageLogger;
import gov.nasa.gsfc.util.resources.DataContainer;

import java.awt.GridLayout;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jsky.science.Coordinates;
import jsky.science.ProperMotion;
import jsky.util.FormatUtilities;

public class Gsc2VoTableClient extends STScIGuidestarClient
    implements TargetProperties, MultiMagCatalogClient
    {
    static public final String CATALOG = "GSC 3.2";
    /**
     * Strips every non-word character from the display name, so "GSC 3.2" becomes "GSC32", the
     * value sent as CAT in getSuffix.
     */
    static public final String QUERY_CATALOG = CATALOG.replaceAll( "\\W", "" );
    protected static final String FAINT_MAGNITUDE_LIMIT_PROPERTY = "FaintMagnitudeLimit";
    protected static final String BRIGHT_MAGNITUDE_LIMIT_PROPERTY = "BrightMagnitudeLimit";
    /**
     * Upper bound in arcminutes; searchNearPosition rejects larger radii before any request is
     * made.
     */
    protected static final double MAX_RADIUS = 60.0D;
    /**
     * Attached to every model built by setMagnitudes, so all targets from this client share one
     * data source instance.
     */
    protected DataSource GSC2_DATA_SOURCE = new DataSource( CATALOG, "ICRS" );
    protected String fQueryCatalog = QUERY_CATALOG;

    /**
     * Null until initializeColumnMap runs; getColumnMap fills it lazily on first use. Keys are
     * lower-cased source column names, values are the property names the rest of this class looks
     * up.
     */
    protected HashMap<String,String> fColumnMap = null;
    protected String[] fQueryColumns = null;

    /**
     * These two fields are not placed in the query panel; they are filled only by
     * initFromResources or the setters, and getMagRange reads them.
     */
    JTextField fFaintMagField = new JTextField();
    JTextField fBrightMagField = new JTextField();

    static String sDefaultTestTable = "PhotoObjAll";
    static String sDefaultTestColumn = "*";

    /**
     * Shared by all instances: at most two fraction digits and no grouping separators, so 1234.567
     * prints as 1234.57 in the magnitude string.
     */
    protected static final NumberFormat sMagFormatter = NumberFormat.getNumberInstance();
    static {
        sMagFormatter.setMaximumFractionDigits( 2 );
        sMagFormatter.setGroupingUsed( false );
        }

    /**
     * Its text, when numeric, replaces whatever radius the caller passes to searchNearPosition.
     */
    JTextField fRadiusField = new JTextField( 20 );

    /**
     * Two-row grid: the top row is a 2x2 grid whose first two labels read together as one heading,
     * followed by the radius label and field; the bottom row is an explanatory note.
     */
    protected void setupPanel( ) {
        queryPanel = new JPanel();
        queryPanel.setLayout( new GridLayout( 2, 1, 1, 5 ) );

        JPanel basicQueryPanel = new JPanel();
        basicQueryPanel.setLayout( new GridLayout( 2, 2, 1, 5 ) );
        basicQueryPanel.add( new JLabel( "Parameters which limit objects returned" ) );
        basicQueryPanel.add( new JLabel( " from catalog: " ) );
        basicQueryPanel.add( new JLabel( "Search Radius (arcmin, max " + MAX_RADIUS + "):       " ) );
        basicQueryPanel.add( fRadiusField );
        queryPanel.add( basicQueryPanel );
        queryPanel.add( new JLabel( "<html><blockquote><i>(Magnitude ranges may not be "
                + "specified when querying this catalog.<br>To filter these objects based on magnitude, use the \"Filter\" "
                + "tab above.)</i></blockquote></html>" ) );
        }

    @Override
    public JPanel getQueryOptionsPanel() {
        // The panel is built once and reused, so later calls return the same components and keep
        // their typed values.
        if ( queryPanel == null ) setupPanel();
        return queryPanel;
        }

    @Override
    public MultiMagTarget[] getCatalogEntries( Coords center, double radius ) throws Exception {
        // The cast works because searchNearPosition returns the MultiMagTarget array built by
        // getTargetsFromVoTable.
        return (MultiMagTarget[])searchNearPosition( center.ra().inDegrees(), center.dec().inDegrees(),  radius );
        }

    @Override
    public Target[] searchNearPosition( double ra, double dec, double searchRadiusArcMin )
        throws MalformedURLException, IOException {

        // A numeric radius in the text field wins over the argument; empty or non-numeric text
        // leaves the argument unchanged.
        try {
            searchRadiusArcMin =
                Double.parseDouble( fRadiusField.getText() );
            }
        catch (Exception e) {
            }

        // Only the upper bound is checked here; this exception type is reused as the signal for an
        // oversized request.
        if ( searchRadiusArcMin > MAX_RADIUS) {
            throw new MalformedURLException("Search radius of " + searchRadiusArcMin
                + " arcmins exceeds max allowed (" + MAX_RADIUS + ").");
            }

        Coords center = new Coords(Angle.degrees(ra), Angle.degrees(dec));
        MessageLogger.getInstance().writeDebug(this, "Searching near " + center.toString()
                                               + ", " + FormatUtilities.formatDouble(searchRadiusArcMin, 2) + " arcmin radius...");
        // SR is sent in degrees, so 30 arcmin becomes 0.5. The optional MAGRANGE part and the
        // FORMAT and CAT parameters are appended last.
        String urlString = "https://" + getServerName() + getScriptLocation()
            + "?RA=" + ra + "&DEC=" + dec + "&SR=" + searchRadiusArcMin / 60.0D
            + getMagRange() + getSuffix();

        MessageLogger.getInstance().writeDebug(this, "URL=" + urlString);

        URL url = new URL( encodeCgiString(urlString) );

        SavotVOTable votable;

        // The lock is static, so parsing is serialized across every instance of this client, not
        // only within one.
        synchronized (lockObject) {
            SavotPullParser p = new SavotPullParser(url, SavotPullEngine.FULL, null, false);
            votable = p.getVOTable();
            }

        MultiMagTarget[] targets = getTargetsFromVoTable(votable, getColumnMap());

        // An empty result may mean no stars or an unreachable server; the URL is opened once more
        // to tell them apart. If it opens, an empty array is returned; if not, a ConnectException
        // with a retry message is thrown.
        if (targets.length == 0) {
            try {
                InputStream stream = url.openStream();
                stream.close();
                }
            catch (IOException ex) {
                throw new ConnectException(this.fQueryCatalog + " "
                                           + "Server connection not now available:  Please try again later.");
                }
            }

        return targets;
        }


    /**
     * Both limits must parse or nothing is appended. Locale.ROOT keeps a dot as the decimal mark;
     * bright 10 and faint 15 give "&MAGRANGE=10.000000,15.000000", bright first.
     */
    protected String getMagRange() {
        Double faintLimit = getFaintLimit();
        Double brightLimit = getBrightLimit();
        return (faintLimit != null && brightLimit != null)
            ? String.format(Locale.ROOT, "&MAGRANGE=%f,%f", brightLimit, faintLimit)
            : "";
        }

    protected String getSuffix() {
        return "&FORMAT=VOTABLE&CAT=" + fQueryCatalog;
        }

    /**
     * Reads only the first resource and its first table. If the resource, table, data or rows are
     * absent, numRows stays 0 and the result is an empty array; when no table exists at all the
     * empty initial array is returned.
     */
    public MultiMagTarget[] getTargetsFromVoTable(SavotVOTable votable, HashMap<String, String> columnMap ) {
        double startTime = 0D;
        double endTime = 0D;

        ResourceSet resources = votable.getResources();
        int numRows = 0;

        MultiMagTarget[] targets = {};
        SavotResource r = resources.getItemAt(0);

        if ((r != null) && (r.getTables() != null)) {
            SavotTable t = r.getTables().getItemAt(0);

            if (t != null) {
                SavotData data = t.getData();
                TRSet rows = null;

                if (data != null) {
                    SavotTableData tableData = data.getTableData();

                    if ( tableData != null ) {
                        rows = tableData.getTRs();
                        if (rows != null ) numRows = rows.getItemCount();
                        }
                    }

                targets = new MultiMagTarget[numRows];
                // Resolves each mapped property name to its column index in this VOTable once, so
                // per-row lookups are by index.
                HashMap<String, Integer> map = VoTableMapper.mapPropertyIndeces( votable, columnMap );

                startTime = System.currentTimeMillis();

                for (int i = 0; i < numRows; i++) {
                    // Rows is non-null here, because numRows stays 0 unless rows was found.
                    targets[i] = createMultiMagTarget( rows.getTDSet(i), map );
                    }
                endTime = System.currentTimeMillis();
                }
            }

        // Elapsed time is printed in seconds; it stays 0 when no table was found because both
        // timestamps keep their initial value.
        System.err.println( numRows + " VO targets created in " + (endTime - startTime)/1000.0D );

        return targets;
        }


    /**
     * Builds the model and position first, then attaches proper motion and magnitudes, and finally
     * the epoch string taken from the PosEpoch column.
     */
    public MultiMagTarget createMultiMagTarget( TDSet row, Map<?, Integer> map) {
        AstroModel model = new AstroModel();
        Coords currentLoc = VoTableMapper.getCoordinatesFromTable(row, map);

        // Naming is a separate overridable step; the coordinates are passed in so a subclass can
        // derive a name from them.
        String cid = computeName(row, map, currentLoc);
        model.setName(cid);
        NamedPosition position = null;

        // With an uncertainty, twice its major and minor values are passed to the position, so a
        // major value of 0.3 becomes 0.6; the angle is passed unchanged.
        VoTableMapper.Uncertainty uncertainty = VoTableMapper.getUncertaintyFromTable(row, map);
        if (uncertainty != null) {
            position = new NamedPosition( cid,
                                              currentLoc,
                                              2.0 * uncertainty.fUncMajor,
                                              2.0 * uncertainty.fUncMinor,
                                              uncertainty.fUncAngle);
            }
        else {
            position = new NamedPosition( cid, currentLoc);
            }

        MultiMagTarget target = new MultiMagTarget(model, position);
        setProperMotion( target, row, map);
        setMagnitudes( target, row, map);

        target.setEpoch( VoTableMapper.getPropertyValue(row, "PosEpoch", map) );

        return target;
        }


    /**
     * Returns the TargetName property, which the column map fills from the hstID column.
     */
    protected String computeName(TDSet row, Map<?,Integer> map, Coords currentLoc ) {
        return VoTableMapper.getPropertyValue( row, "TargetName", map );
        }


    public void setProperMotion( MultiMagTarget target, TDSet row,
            Map<?,Integer> map) {
        // All four values must parse; if any is missing or not numeric, no proper motion is set on
        // the target. The motions and their errors are divided by 1000: 12.5 becomes 0.0125 arcsec.
        try {
            double rapm = Double.parseDouble(VoTableMapper.getPropertyValue(row, "PosRaPM", map));
            double raError = Double.parseDouble(VoTableMapper.getPropertyValue(row, "PosRaPMErr", map));
            double decpm = Double.parseDouble(VoTableMapper.getPropertyValue(row, "PosDecPM", map));
            double decError = Double.parseDouble(VoTableMapper.getPropertyValue(row, "PosDecPMErr", map));
            // Catalog values are in milliarcsec; convert to arcsec
            target.setProperMotion(new ProperMotion(rapm / 1000.0D, decpm / 1000.0D, raError / 1000.0D, decError / 1000.0D,
                Coordinates.ARCSEC));
            }
        catch (Exception ex) {
            }
        }

    /**
     * Reads value, error and code for each band, derives a B-V colour under a status condition,
     * then builds the magnitude map and string. The adjusted V also becomes the model magnitude
     * and normalizer.
     */
    public void setMagnitudes( MultiMagTarget target, TDSet row, Map<?,Integer> map) {
        AstroModel model = target.getModel();

        HashMap<String, Double> magnitudeMap = new HashMap<>();

        double fmag = VoTableMapper.getDoublePropertyValue(row, "F", map);
        double fmagerr = VoTableMapper.getDoublePropertyValue(row, "FError", map);
        double fmagcode = VoTableMapper.getDoublePropertyValue(row, "FCode", map);
        double jmag = VoTableMapper.getDoublePropertyValue(row, "J", map);
        double jmagerr = VoTableMapper.getDoublePropertyValue(row, "JError", map);
        double jmagcode = VoTableMapper.getDoublePropertyValue(row, "JCode", map);

        double vmag = VoTableMapper.getDoublePropertyValue(row, "V", map);
        double vmagerr = VoTableMapper.getDoublePropertyValue(row, "VError", map);
        double vmagcode = VoTableMapper.getDoublePropertyValue(row, "VCode", map);
        double nmag = VoTableMapper.getDoublePropertyValue(row, "N", map);
        double nmagerr = VoTableMapper.getDoublePropertyValue(row, "NError", map);
        double nmagcode = VoTableMapper.getDoublePropertyValue(row, "NCode", map);

        double umag = VoTableMapper.getDoublePropertyValue(row, "U", map);
        double umagerr = VoTableMapper.getDoublePropertyValue(row, "UError", map);
        double umagcode = VoTableMapper.getDoublePropertyValue(row, "UCode", map);
        double bmag = VoTableMapper.getDoublePropertyValue(row, "B", map);
        double bmagerr = VoTableMapper.getDoublePropertyValue(row, "BError", map);
        double bmagcode = VoTableMapper.getDoublePropertyValue(row, "BCode", map);
        double bpmag = VoTableMapper.getDoublePropertyValue(row, "Bpg", map);
        double bpmagerr = VoTableMapper.getDoublePropertyValue(row, "BpgError", map);
        double bpmagcode = VoTableMapper.getDoublePropertyValue(row, "BpgCode", map);

        double rmag = VoTableMapper.getDoublePropertyValue(row, "R", map);
        double rmagerr = VoTableMapper.getDoublePropertyValue(row, "RError", map);
        double rmagcode = VoTableMapper.getDoublePropertyValue(row, "RCode", map);
        double imag = VoTableMapper.getDoublePropertyValue(row, "I", map);
        double imagerr = VoTableMapper.getDoublePropertyValue(row, "IError", map);
        double imagcode = VoTableMapper.getDoublePropertyValue(row, "ICode", map);

        double jbmag = VoTableMapper.getDoublePropertyValue(row, "JMag", map);
        double jbmagerr = VoTableMapper.getDoublePropertyValue(row, "JMagErr", map);
        double jbmagcode = VoTableMapper.getDoublePropertyValue(row, "JMagCode", map);
        double hbmag = VoTableMapper.getDoublePropertyValue(row, "HMag", map);
        double hbmagerr = VoTableMapper.getDoublePropertyValue(row, "HMagErr", map);
        double hbmagcode = VoTableMapper.getDoublePropertyValue(row, "HMagCode", map);
        double kbmag = VoTableMapper.getDoublePropertyValue(row, "KMag", map);
        double kbmagerr = VoTableMapper.getDoublePropertyValue(row, "KMagErr", map);
        double kbmagcode = VoTableMapper.getDoublePropertyValue(row, "KMagCode", map);

        String status = VoTableMapper.getPropertyValue(row, "Status", map);

        double bvmag = Double.NaN;
        double bverr = Double.NaN;
        double bvcode = Double.NaN;
        // The colour is derived only for this exact status string and when V and B values and
        // errors are numbers and both codes pass isValidMagCode.
        if (     ("99999900".equals(status))
              && !Double.isNaN(vmag)
              && !Double.isNaN(vmagerr)
              && !Double.isNaN(bmag)
              && !Double.isNaN(bmagerr)
              && isValidMagCode(bmagcode)
              && isValidMagCode(vmagcode) ) {
            // Worked example: B 12.0 and V 11.5 give diff 0.5, V becomes 11.5 - 0.045 = 11.455 and
            // B-V becomes 0.425. Its code is set to 0 so putMagnitude accepts it, while its error
            // stays NaN.
            double diff = bmag - vmag;
            bvcode = 0D;
            vmag = vmag - (0.09D * diff);
            bvmag = 0.85D * diff;
            }

        // The call order fixes the order of entries in the summary string. The first six bands
        // pass true, so their keys are always present in the map, as NaN when invalid; the later
        // bands are left out entirely when invalid.
        String magString = "";
        magString = putMagnitude(magString, magnitudeMap, fmag, fmagerr, fmagcode, "F", "FError", "(Fpg)", true);
        magString = putMagnitude(magString, magnitudeMap, jmag, jmagerr, jmagcode, "J", "JError", "(Jpg)", true);
        magString = putMagnitude(magString, magnitudeMap, vmag, vmagerr, vmagcode, "V", "VError", "(V)", true);
        magString = putMagnitude(magString, magnitudeMap, bvmag, bverr, bvcode, "BV", "BVError", "(B-V)", true);
        magString = putMagnitude(magString, magnitudeMap, nmag, nmagerr, nmagcode, "N", "NError", "(Npg)", true);
        magString = putMagnitude(magString, magnitudeMap, bpmag, bpmagerr, bpmagcode, "Bpg", "BpgError", "(Bpg)", true);

        magString = putMagnitude(magString, magnitudeMap, umag, umagerr, umagcode, "U", "UError", "(U)", false);
        magString = putMagnitude(magString, magnitudeMap, bmag, bmagerr, bmagcode, "B", "BError", "(B)", false);
        magString = putMagnitude(magString, magnitudeMap, rmag, rmagerr, rmagcode, "R", "RError", "(R)", false);
        magString = putMagnitude(magString, magnitudeMap, imag, imagerr, imagcode, "I", "IError", "(I)", false);
        magString = putMagnitude(magString, magnitudeMap, jbmag, jbmagerr, jbmagcode, "JMag", "JMagErr", "(J)", false);
        magString = putMagnitude(magString, magnitudeMap, hbmag, hbmagerr, hbmagcode, "HMag", "HMagErr", "(H)", false);
        magString = putMagnitude(magString, magnitudeMap, kbmag, kbmagerr, kbmagcode, "KMag", "KMagErr", "(K)", false);

        model.setMagnitudeString(magString);

        target.setSourceCatalogClient(this);
        target.setMagnitudes(magnitudeMap);

        // The type is set only when the Type column (from Class) has non-empty text; otherwise the
        // model keeps its default type.
        String type = VoTableMapper.getPropertyValue(row, "Type", map);

        if ((type != null) && (type.length() > 0)) {
            model.setType(determineObjectType(type));
            }

        model.setSize(Double.NaN);
        // Uses vmag after any B-V adjustment above, so normalization follows the adjusted V value.
        model.setNormalizer(new NormalizeByMagnitude("V", vmag));
        model.setMagnitude(vmag);

        model.setDataSource(GSC2_DATA_SOURCE);
        }


    /**
     * Joins with a comma and space. A null or empty addition returns the target unchanged, even if
     * that target is null; a null or empty target with a non-empty addition returns just the
     * addition.
     */
    protected String addSeparatedString( String target, String string ) {
        String out = target;
        if (string != null && !string.equals("") ) {
            if (target == null || target.equals(""))
                out = string;
            else
                out = target + ", " + string;
            }
        return out;
        }

    /**
     * Each pair maps a source column name to an internal property name. Keys are stored
     * lower-cased for matching, while fQueryColumns keeps the original spelling in table order and
     * is returned.
     */
    public String[] initializeColumnMap() {
        String[][] rows = {
            {"hstID", "TargetName"},
            {"ra", "PosRa"},
            {"raEpsilon", "PosRaErr"},
            {"rapm", "PosRaPM"},
            {"rapmErr", "PosRaPMErr"},
            {"dec", "PosDec"},
            {"decEpsilon", "PosDecErr"},
            {"decpm", "PosDecPM"},
            {"decpmErr", "PosDecPMErr"},
            {"epoch", "PosEpoch"},
            {"FpgMag", "F"},
            {"FpgMagErr", "FError"},
            {"FpgMagCode", "FCode"},
            {"JpgMag", "J"},
            {"JpgMagErr", "JError"},
            {"JpgMagCode", "JCode"},
            {"VMag", "V"},
            {"VMagErr", "VError"},
            {"VMagCode", "VCode"},
            {"NMag", "N"},
            {"NMagErr", "NError"},
            {"NMagCode", "NCode"},
            {"UMag", "U"},
            {"UMagErr", "UError"},
            {"UMagCode", "UCode"},
            {"BMag", "B"},
            {"BMagErr", "BError"},
            {"BMagCode", "BCode"},
            {"gaiaBpMag", "Bpg"},
            {"gaiaBpMagErr", "BpgError"},
            {"gaiaBpMagCode", "BpgCode"},
            {"RMag", "R"},
            {"RMagErr", "RError"},
            {"RMagCode", "RCode"},
            {"IMag", "I"},
            {"IMagErr", "IError"},
            {"IMagCode", "ICode"},
            {"JMag", "JMag"},
            {"JMagErr", "JMagErr"},
            {"JMagCode", "JMagCode"},
            {"HMag", "HMag"},
            {"HMagErr", "HMagErr"},
            {"HMagCode", "HMagCode"},
            {"KMag", "KMag"},
            {"KMagErr", "KMagErr"},
            {"KMagCode", "KMagCode"},
            {"Class", "Type"},
            {"SourceStatus", "Status"}
            };

        System.err.println( "Map size = " + rows.length );
        fColumnMap = new HashMap<String,String>( rows.length );
        fQueryColumns = new String[rows.length];

        for (int i = 0; i < rows.length; ++i) {
            fColumnMap.put( rows[i][0].toLowerCase(), rows[i][1] );
            fQueryColumns[i] = rows[i][0];
            }
        return fQueryColumns;
        }

    public HashMap<String,String> getColumnMap() {
        // Lazy initialization; callers of this getter never see a null map.
        if (fColumnMap == null) initializeColumnMap();
        return fColumnMap;
        }

    @Override
    public void initFromResources( DataContainer config ) {
        super.initFromResources( config );

        try {
            // A non-numeric value clears the field so getFaintLimit returns null. The inner
            // NumberFormatException catch runs first; other IllegalArgumentExceptions are ignored
            // silently, and anything else, such as a NullPointerException from parsing a null
            // string, is logged as a warning.
            String s = config.getDataValueAsString( FAINT_MAGNITUDE_LIMIT_PROPERTY );
            try {
                Double.parseDouble(s);
                fFaintMagField.setText(s);
                }
            catch (NumberFormatException nFE) {
                fFaintMagField.setText("");
                }
            }
        catch ( IllegalArgumentException iae ) {
            // Ignored.
            }
        catch ( Exception e ) {
            MessageLogger.getInstance().writeWarning(this, e.toString()
                                                     + " reading FAINT_MAGNITUDE_LIMIT_PROPERTY");
            }

        try {
            // Same handling as the faint limit: numeric text is kept, non-numeric text clears the
            // field.
            String s = config.getDataValueAsString( BRIGHT_MAGNITUDE_LIMIT_PROPERTY );
            try {
                Double.parseDouble(s);
                fBrightMagField.setText(s);
                }
            catch (NumberFormatException nFE) {
                fBrightMagField.setText("");
                }
            }
        catch ( IllegalArgumentException iae ) {
            // Ignored.
            }
        catch ( Exception e ) {
            MessageLogger.getInstance().writeWarning(this, e.toString()
                                                     + " reading BRIGHT_MAGNITUDE_LIMIT_PROPERTY");
            }
        }


    protected String putMagnitude(String magnitudeStr,
                                  HashMap<String, Double> magnitudeMap,
                                  double mag,
                                  double error,
                                  double magCode,
                                  String magID,
                                  String errID,
                                  String suffix,
                                  boolean addInvalidAsNaN)
        {
        // Validity depends only on the code, not on the value; a valid code with a NaN value is
        // still added. Each entry reads like "12.34+/-0.05(V)".
        if ( isValidMagCode(magCode) ) {
            String additionalMagString = sMagFormatter.format(mag) + "+/-" + sMagFormatter.format(error) + suffix;
            magnitudeStr = addSeparatedString(magnitudeStr, additionalMagString);
            magnitudeMap.put(magID, mag);
            magnitudeMap.put(errID, error);
            }
        else if (addInvalidAsNaN) {
            magnitudeMap.put(magID, Double.NaN);
            magnitudeMap.put(errID, Double.NaN);
            }
        return magnitudeStr;
        }

    protected boolean isValidMagCode(double magCode) {
        // NaN and exactly 99 count as invalid; every other code, including 0, is valid.
        return !(Double.isNaN(magCode) || magCode == 99D);
        }

    /**
     * Static, so it guards parsing for all instances of this class.
     */
    private static final Object lockObject = new Object();

    public void setFaintLimit( Double lim ) {
        // The argument must be non-null, since toString is called on it directly.
        fFaintMagField.setText( lim.toString() );
        }

    public Double getFaintLimit( ) {
        Double lim = null;
        try {
             // Empty or non-numeric text yields null, which makes getMagRange omit the magnitude
             // range.
             lim = Double.valueOf( fFaintMagField.getText() );
            }
        catch ( NumberFormatException nfe ) {
            }
        return lim;
        }


    public void setBrightLimit( Double lim ) {
        // Like setFaintLimit, a null argument is not accepted.
        fBrightMagField.setText( lim.toString() );
        }

    public Double getBrightLimit( ) {
         Double lim = null;
         try {
             // Returns null when the field does not hold a number.
             lim = Double.valueOf( fBrightMagField.getText() );
             }
         catch ( NumberFormatException nfe ) {
             }
         return lim;
        }


    /**
     * Only constructs an instance between two stderr markers; no query is run.
     */
    public static void main( String[] arg )  {
        System.err.println( "Starting Gsc2VoTableClient test." );
        new Gsc2VoTableClient();
        System.err.println( "Ending Gsc2VoTableClient test." );
        }


    /**
     * Prints every resource, table, field name and cell value to standard output. It has no null
     * checks, so each table must carry DATA with TABLEDATA.
     */
    public static void dumpVoTable( SavotVOTable votable) {
        ResourceSet resources = votable.getResources();
        int numResources = resources.getItemCount();
        System.out.println( "Resource Count = " + numResources );
        for ( int iResource = 0; iResource < numResources; ++iResource ) {
            SavotResource resource = resources.getItemAt( iResource );
            System.out.println( "Resource " + iResource + " = " + resource );

            int numTables = resource.getTableCount();
            System.out.println( "Table Count = " + numTables );
            TableSet tables = resource.getTables();

            for ( int iTable = 0; iTable < numTables; ++iTable ) {
                SavotTable table = tables.getItemAt( iTable );
                System.out.println( "Table " + iTable + " = " + table );

                FieldSet fields = table.getFields();
                int numFields = fields.getItemCount();
                System.out.println( "Field Count = " + numFields );
                for ( int iField = 0; iField < numFields; ++iField ) {
                    SavotField field = fields.getItemAt( iField );
                    System.out.println( "Field " + iField + " = " + field.getName() );
                    }

                SavotData data = table.getData();
                // A table without data or table data fails here, so this method suits only
                // complete replies.
                SavotTableData tableData = data.getTableData();
                TRSet rows = tableData.getTRs();

                int numRows = rows.getItemCount();
                System.out.println( "Row Count = " + numRows );

                for (int iRow = 0; iRow < numRows; ++iRow) {
                    TDSet row = rows.getTDSet( iRow );
                    int numValues = row.getItemCount();
                    System.out.println( "   Row " + iRow + ", num items = " + numValues );

                    for (int iValue = 0; iValue < numValues; ++iValue) {
                        String value = row.getContent( iValue );
                        System.out.println( "      Value " + iValue + " = " + value );
                        }
                    }

                }
            }

        }

    }
