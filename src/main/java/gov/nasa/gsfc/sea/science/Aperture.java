package gov.nasa.gsfc.sea.science;

import edu.belsavel.fov.stc.STCShape;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.angle.AngleUnits;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.util.siaf.SiafManager;

import gov.nasa.gsfc.util.MessageLogger;
import gov.nasa.gsfc.util.resources.DataContainer;
import gov.nasa.gsfc.util.resources.InvalidTypeConversionException;
import gov.nasa.gsfc.util.resources.Resourceable;
import gov.nasa.gsfc.util.resources.Resources;

import java.awt.geom.Point2D;
import java.util.List;

import org.jdom2.Element;

/**
 * Aperture is an abstract class that provides common aperture utilities such as relative offset,
 * indexing by name, and individual get/set of flags and other information.  Subclasses must
 * provide area/extent methods.
 */
public abstract class Aperture implements Resourceable, Comparable<Aperture>, VoTableBinding, ApertureIF
{
	protected static final Point2D.Double ORIGIN = new Point2D.Double(0,0);

	protected boolean fVSpaceComputed = false;

	protected Point2D.Double[] fVSpaceVerteces = null;
	/**
	 * A null value means no instrument offset is applied.
	 */
	protected Point2D.Double fInstrumentOffset = null;	// XY offset of aperture from primary (for offsets)

	private String fName;
	public static final String NAME_PROPERTY = "Name";
	public static final String CLASS_PROPERTY = "Class".intern();

	protected String fType;	// type of the aperture such as WFC

	protected String fDescription;

	protected Point2D.Double fReferenceOffset = new Point2D.Double(0, 0);	// x, y center offset from "reference position"

	protected double fApertureAngleOffset;
	protected double fCompositePrimaryAngle;
	protected String fCompositePrimaryName;
	protected ApertureIF fCompositePrimaryAperture = null;

	protected FocalPlane fParentFocalPlane = null;
	protected Resources fResources = null;

	protected String fGroup;	// group (e.g. Instrument, Field)
	protected boolean fComposite;
	protected boolean fVisible;
	protected boolean fHiddenInList;

	protected String fSiafName;
	protected String fVTTName;
	protected String fAladinName;

	protected boolean fDefaultFOV;
	protected boolean fVTTShortList;

	public static final String DESCRIPTION_PROPERTY = "Description".intern();

	public static final String X_OFFSET_PROPERTY = "XOffset".intern();
	public static final String Y_OFFSET_PROPERTY = "YOffset".intern();
	public static final String ANGLE_OFFSET_PROPERTY = "Angle".intern();
	public static final String GROUP_PROPERTY = "Group".intern();
	public static final String PRIMARY_PROPERTY = "Primary".intern();
	public static final String INSTRUMENT_CONFIG_PROPERTY = "Instr".intern();
	public static final String HIDDEN_PROPERTY = "Hidden".intern();

	public static final String SELECTABLE_PROPERTY = "Selectable".intern();
	public static final String SELECTED_COLOR_PROPERTY = "SelectedApertureColor".intern();
	public static final String UNSELECTED_COLOR_PROPERTY = "UnselectedApertureColor".intern();
	public static final String DRAW_CENTERS_PROPERTY = "DrawCenters".intern();

	public static final String SIAF_NAME_PROPERTY = "SiafName".intern();
	public static final String VTT_NAME_PROPERTY = "VTTName".intern();

	public static final String VTT_SHORT_LIST_PROPERTY = "VTTShortList".intern();

	public static final String DEFAULT_FOV_PROPERTY = "DefaultFOV".intern();

	public static final String DRAW_POSTARG_XY_INDICATOR = "DrawPosTargXYIndicator".intern();

	/**
	 * Constructs the Aperture
	 */
	public Aperture()
	{
		fType = null;
		fDescription = null;
		fApertureAngleOffset = 0.0;
		fCompositePrimaryAngle = 0.0;
		fComposite = false;
		fGroup = null;
		fVisible = false;
		fHiddenInList = false;

		fSiafName = "";
		// Because setVTTName also sets the Aladin name, both names start out as "".
		setVTTName("");	// also sets the Aladin name
		fCompositePrimaryName = "";
		fVTTShortList = false;
		fDefaultFOV = false;
	}

	/**
	 * Computes and returns a subtitle based on the group and type.
	 * This will preserve all the information in the aperture after changing labels, etc.
	 * For example, after renaming to "Primary", the Group/Type can be seen.
	 */
	public String getSubtitle()
	{
		// Example: group "Instrument" and type "WFC" give "Instrument/WFC". If only one of them is
		// non-empty, it appears alone, and if neither is, the result is "".
		String subtitle = "";
		String group = getGroup();
		if ((group != null) && (group.length() > 0))
		{
			if (subtitle.length() > 0)
				subtitle += "/";
			subtitle += group;
		}
		String type = getType();
		if ((type != null) && (type.length() > 0))
		{
			if (subtitle.length() > 0)
				subtitle += "/";
			subtitle += type;
		}
		return subtitle;
	}

	/**
	 * Returns the Name, or the subtitle if the Name is an empty string
	 */
	public String getTitle()
	{
		String title = "";
		String name = getName();
		if ((name != null) && (name.length() > 0))
			title = name;
		else
			title = getSubtitle();
		return title;
	}

	/**
	 * Return the title, and, if the title is different from the subtitle, add that string
	 * in parentheses after the title.
	 */
	public String getFullTitle()
	{
		String fullTitle = "";
		String title = getTitle();
		String subtitle = getSubtitle();
		// Example: name "Primary" with subtitle "Field/WFC" gives "Primary (Field/WFC)". An empty
		// name gives just the subtitle.
		if (title.equals(subtitle))
			fullTitle = title;
		else
			fullTitle = title + " (" + subtitle + ")";
		return fullTitle;
	}

	/**
	 * Return the Aperture type, such as "WFC"
	 */
	@Override public String getType()
	{
		return fType;
	}

	/**
	 * Set the aperture type, such as "WFPC2"
	 */
	public void setType(String type)
	{
		fType = type;
	}

	/**
	 * Get the Aperture description
	 */
	public String getDescription()
	{
		return fDescription;
	}

	/**
	 * Set the Aperture description
	 */
	public void setDescription(String description)
	{
		fDescription = description;
	}

	/**
	 * Return the x,y offset of the center of the aperture from the "reference position"
	 * relative to the telescope.  The x,y offset is in the focal plane, in asec.
	 * This x,y position needs to be rotated to give an equatorial offset.  Include
	 * the "instrument offset" if it is non-null
	 * @return The x,y offset of the center relative to the "reference position" in asecs
	 */
	@Override public Point2D.Double getReferenceOffset()
	{
		// With no instrument offset, the stored point itself is returned, not a copy, so changing
		// the result changes this aperture.
		Point2D.Double pos = fReferenceOffset;
		if (fInstrumentOffset != null)
		{
			pos = new Point2D.Double(fReferenceOffset.x+fInstrumentOffset.x, fReferenceOffset.y+fInstrumentOffset.y);
		}
		return pos;
	}

	/**
	 * Set the x,y offset of the center of the aperture from the "reference position".
	 * This x,y position needs to be rotated to give an equatorial offset.
	 * @param pos The x,y offset of the center relative to the "reference position" in asecs
	 */
	public void setReferenceOffset(Point2D.Double pos)
	{
		this.fReferenceOffset = pos;
	}

	/**
	 * Return the offset angle applied to this aperture
	 */
	@Override public double getAngleOffset()
	{
		return fApertureAngleOffset;
	}

	/**
	 * Set the offset angle
	 */
	public void setAngleOffset(double angle)
	{
		fApertureAngleOffset = angle;
	}

	/**
	 * For apertures that are part of a composite set, set the angle of the primary
	 */
	public void setCompositePrimaryAngle(double angle)
	{
		fCompositePrimaryAngle = angle;
	}

	/**
	 * For apertures that are part of a composite set, return the angle of the primary
	 */
	@Override public double getCompositePrimaryAngle()
	{
		return fCompositePrimaryAngle;
	}

	/**
	 * Set the flag to indicate that this aperture is part of a related group of apertures
	 */
	public void setComposite(boolean composite)
	{
		fComposite = composite;
	}

	/**
	 * Return whther this aperture is part of a related group of apertures
	 */
	public boolean isComposite()
	{
		return fComposite;
	}

	/**
	 * Set the group name for the primary of this aperture (which should be in the same group).
	 */
	public void setCompositePrimaryName(String name)
	{
		fCompositePrimaryName = name;
	}

	/**
	 * Return the group name for the primary of this aperture
	 */
	public String getCompositePrimaryName()
	{
		return fCompositePrimaryName;
	}

	/**
	 * Sets the focal plane holding the set of apertures for the instrument
	 */
	public void setParentFocalPlane(FocalPlane focalPlane)
	{
		fParentFocalPlane = focalPlane;
	}

	/**
	 * Returns the focal plane holding the set of apertures for the instrument
	 */
	public FocalPlane getParentFocalPlane()
	{
		return fParentFocalPlane;
	}

	/**
	 * Set the GammaRay resources for this aperture
	 */
	public void setResources(Resources resources)
	{
		fResources = resources;
	}

	/**
	 * Returns the GammaRay resources for this aperture
	 */
	public Resources getResources()
	{
		return fResources;
	}

	/**
	 * Returns a clone of this aperture by cloning it within its FocalPlane object
	 */
	public Aperture cloneAperture()
	{
		Aperture clonedAperture = null;
		// With no focal plane, null is returned after printing an error. createOffsetCopy relies
		// on a focal plane being set.
		if (fParentFocalPlane == null)
			System.err.println("Error cloning aperture " +this+ "; null FocalPlane");
		else
			clonedAperture = fParentFocalPlane.cloneAperture(this);
		return clonedAperture;
	}

	/**
	 * Create an offset copy of this aperture.
	 * @param name - the new name for the aperture
	 * @param offset - the x,y offset from the original
	 * @param wrapAperture - whether the instrument offset is kept on the copy
	 */
	@Override public ApertureIF createOffsetCopy(String name, Point2D.Double offset, boolean wrapAperture)
	{
		// The copy gets the new name as both its name and VTT name, so its Aladin name follows. A
		// null name keeps the clone's names.
		Aperture ap = this.cloneAperture();
		if (name != null)
		{
			ap.setName(name);
			ap.setVTTName(name);
		}
		ap.offset(offset, wrapAperture);
		return ap;
	}

	/**
	 * Offset this aperture: set the offset position and re-compute the position in v-space.
	 * The instrument offset is kept only if wrapAperture is true.
	 */
	public void offset( Point2D.Double offset, boolean wrapAperture )
	{
		// The instrument offset must be set before the recompute so the cached vertices include
		// it. It may be null when the offset is null or converts to exactly zero.
		setInstrumentOffset(offset);

		//	re-compute the vSpace position with the new offset
		this.fVSpaceComputed = false;
		this.getVSpaceVerteces();

		// remove "instrument offset" if not a wrapper (already in V space)
		if (!wrapAperture)
		{
			this.fInstrumentOffset = null;
		}
	}

	/**
	 * Set the "instrument offset" given a position offset
	 */
	protected void setInstrumentOffset(Point2D.Double offset)
	{
		fInstrumentOffset = getVOffsetFromXYOffset(offset);
	}

	/**
	 * Returns the group name of the aperture
	 */
	@Override public String getGroup()
	{
		return fGroup;
	}

	/**
	 * Sets the group name of the aperture
	 */
	public void setGroup(String group)
	{
		fGroup = group;
	}

	/**
	 * Is the aperture visible in displays.
	 */
	public boolean isVisible()
	{
		return fVisible;
	}

	/**
	 * Set the flag indicating whether the aperture is visible in displays.
	 */
	public void setVisible(boolean flag)
	{
		fVisible = flag;
	}


	/**
	 * Return whether the aperture hidden in lists.
	 */
	public boolean isHidden()
	{
		return fHiddenInList;
	}

	/**
	 * Set the flag indicating that the aperture is hidden in lists.
	 */
	public void setHidden(boolean flag)
	{
		fHiddenInList = flag;
	}

	/**
	 * Returns the SIAF name from the GammaRay properties
	 */
	@Override public String getSiafName()
	{
		return fSiafName;
	}

	/**
	 * Sets the SIAF name as given in the GammaRay properties
	 */
	@Override public void setSiafName(String siafName)
	{
		fSiafName = siafName;
	}

	/**
	 * Returns the "VTT Name" which is the "Aladin name plus legacy label".
	 */
	@Override public String getVTTName()
	{
		return fVTTName;
	}

	/**
	 * Sets the "VTT Name" which is the "Aladin name plus legacy label".
	 */
	public void setVTTName(String name)
	{
		// Setting the VTT name always overwrites the Aladin name as well. A separate Aladin name
		// must therefore be set after this.
		fVTTName = name;
		setAladinName(name);
	}

	/**
	 * Get name to use in the Aladin VOTable.
	 * Keep the full name from the xml.
	 */
	@Override public String getAladinName()
	{
		return fAladinName;
	}

	/**
	 * Set name to use in the Aladin VOTable.
	 * Keep the full name from the xml except that '/' is converted to '.'
	 */
	public void setAladinName(String name)
	{
		// The result serves as the VOTable ID and name. Example: "Field/WFC" becomes "Field.WFC".
		if (name != null)
			name = name.replace('/', '.');
		fAladinName = name;
	}

	/**
	 * Returns whether the aperture is in the short list.
	 */
	public boolean getVTTShortList()
	{
		return fVTTShortList;
	}

	/**
	 * Sets whether the aperture is in the short list.
	 */
	public void setVTTShortList(boolean flag)
	{
		fVTTShortList = flag;
	}

	/**
	 * Returns whether the aperture is the selected default field of view.
	 */
	public boolean getDefaultFOV()
	{
		return fDefaultFOV;
	}

	/**
	 * Sets whether the aperture is the selected default field of view.
	 */
	public void setDefaultFOV(boolean flag)
	{
		fDefaultFOV = flag;
	}

	/**
	 * The toString method returns a combination of the Group and Type if the name is not unique
	 */
	@Override
	public String toString()
	{
		String label = getName();
		// The label becomes "Group/Type" only when the name equals the type and a group exists.
		// Otherwise it is the plain name, which may be "".
		if (getName().equals(getType()) && getGroup() != null)
			label = getGroup() + "/" + getType();
		return label;
	}

	/**
	 * Turn a label into a name.
	 * @param name
	 * @return String The remainder of the input String past the '/'.
	 */
	public static String nameFromLabel(String name)
	{
		// indexOf returns -1 when there is no '/', so the whole string is returned. Example:
		// "Field/WFC" gives "WFC", and "a/b/c" gives "b/c".
		int parseIndex = name.indexOf('/');
		return name.substring(parseIndex+1);
	}

	public int getParity()
	{
		return -1;
	}

	@Override public void initFromResources(DataContainer drc)
	{
		// This fallback name is used only when the Name value cannot be converted to a string.
		String name = "DefaultApertureName";
		try
		{
			name = drc.getDataValueAsString( Aperture.NAME_PROPERTY );
		} catch (InvalidTypeConversionException e)
		{
			System.err.println("Exception initializing aperture name: " + e );
		}
		setName( name );
		// The type always starts equal to the name. toString therefore shows "Group/Name" for any
		// aperture loaded with a Group.
		setType( getName() );

		try
		{
			if( drc.containsDataKey( X_OFFSET_PROPERTY ) && drc.containsDataKey( Y_OFFSET_PROPERTY ) )
			{
				double offsetX = drc.getDataValueAsDouble( X_OFFSET_PROPERTY );
				double offsetY = drc.getDataValueAsDouble( Y_OFFSET_PROPERTY );
				setReferenceOffset( new Point2D.Double(offsetX, offsetY) );
			}
		} catch (IllegalArgumentException e)
		{
		} catch (Exception e1)
		{
			MessageLogger.getInstance().writeWarning( this , e1.toString() + " reading position offset." );
		}

		try
		{
			if( drc.containsDataKey( ANGLE_OFFSET_PROPERTY ) )
			{
				setAngleOffset( drc.getDataValueAsDouble( ANGLE_OFFSET_PROPERTY ) );
			}
		} catch (IllegalArgumentException e)
		{
		} catch (Exception e1)
		{
			MessageLogger.getInstance().writeWarning( this , e1.toString() + " reading angle offset." );
		}

		try
		{
			if( drc.containsDataKey( GROUP_PROPERTY ) )
			{
				setGroup( drc.getDataValueAsString( GROUP_PROPERTY ) );
			}
		} catch (IllegalArgumentException e)
		{
		} catch (Exception e1)
		{
			MessageLogger.getInstance().writeWarning( this , e1.toString() + " reading group." );
		}

		try
		{
			if( drc.containsDataKey( HIDDEN_PROPERTY ) )
			{
				setHidden(drc.getDataValueAsBoolean( HIDDEN_PROPERTY ) );
			}
		} catch (IllegalArgumentException e)
		{
		} catch (Exception e1)
		{
			MessageLogger.getInstance().writeWarning( this , e1.toString() + " reading hidden." );
		}

		try
		{
			if( drc.containsDataKey( DESCRIPTION_PROPERTY ) )
			{
				setDescription( drc.getDataValueAsString( DESCRIPTION_PROPERTY ) );
			}
		} catch (IllegalArgumentException e)
		{
		} catch (Exception e1)
		{
			MessageLogger.getInstance().writeWarning( this , e1.toString() + " reading description." );
		}

		try
		{
			if( drc.containsDataKey( SIAF_NAME_PROPERTY ) )
			{
				// The SIAF name is assigned directly. The VTT name goes through its setter so that
				// the Aladin name follows it.
				fSiafName = drc.getDataValueAsString( SIAF_NAME_PROPERTY );
			}
		} catch (IllegalArgumentException e)
		{
		} catch (Exception e1)
		{
			MessageLogger.getInstance().writeWarning( this , e1.toString() + " reading description." );
		}

		try
		{
			if( drc.containsDataKey( VTT_NAME_PROPERTY ) )
			{
				setVTTName( drc.getDataValueAsString( VTT_NAME_PROPERTY ) );
			}
		} catch (IllegalArgumentException e)
		{
		} catch (Exception e1)
		{
			MessageLogger.getInstance().writeWarning( this , e1.toString() + " reading description." );
		}

		try
		{
			// The three Primary flags are applied first. VTTShortList and DefaultFOV below may
			// then override visibility, and the last key present wins. Example: Primary true with
			// DefaultFOV false gives visible false, short list true and default FOV false.
			if( drc.containsDataKey( PRIMARY_PROPERTY ) )
			{
				boolean flag = drc.getDataValueAsBoolean( PRIMARY_PROPERTY );
				setVisible(flag);
				setVTTShortList(flag);
				setDefaultFOV(flag);
			}
		} catch (IllegalArgumentException e)
		{
		} catch (Exception e1)
		{
			MessageLogger.getInstance().writeWarning( this , e1.toString() + " reading description." );
		}

		try
		{
			if( drc.containsDataKey( VTT_SHORT_LIST_PROPERTY ) )
			{
				fVTTShortList = drc.getDataValueAsBoolean( VTT_SHORT_LIST_PROPERTY );
				setVisible( fVTTShortList );
			}
		} catch (IllegalArgumentException e)
		{
		} catch (Exception e1)
		{
			MessageLogger.getInstance().writeWarning( this , e1.toString() + " reading description." );
		}

		try
		{
			if( drc.containsDataKey( DEFAULT_FOV_PROPERTY ) )
			{
				fDefaultFOV = drc.getDataValueAsBoolean( DEFAULT_FOV_PROPERTY );
				setVisible( fDefaultFOV );
			}
		} catch (IllegalArgumentException e)
		{
		} catch (Exception e1)
		{
			MessageLogger.getInstance().writeWarning( this , e1.toString() + " reading description." );
		}
	}

	/**
	 * The maximum spread in arcsecs in the /posSign/ direction when an aperture area is offset from the current
	 * aperture by /dX/ and /dY/ in the x direction, and /this/ offset by /deltaTheta/ in the
	 * rotation direction.  The /deltaTheta/ value is used relative to the offset angle for this
	 * aperture.
	 * <p>
	 * Another way to look at this is that, if a wrapper element is placed around this element
	 * (offset by dX and dY and angle theta, but NOT including the offset angle because that's
	 * applied to the inside), then the maximum spread in /pos/ direction is /deltaY/.
	 * @param dX
	 * @param dY
	 * @param deltaTheta - offset from 0 of apertureB angle (corrected by offset angle of this)
	 * @param apertureB - the other aperture
	 * @param posSign - POS/NEG (direction for angle)
	 * @return max spread in arcsecs
	 */
	@Override public abstract double maxSpread( double dX, double dY, double deltaTheta, ApertureIF apertureB, SpreadType posSign );

	/**
	 * The maximum extent in arcsecs from the center of this aperture.  This may not
	 * equal the origin of any aperture coordinate system.
	 */
	@Override public abstract double maxExtent( double dX, double dY );

	/**
	 * The minimum extent of this aperture in arcsecs from the center of this aperture.  This may
	 * not equal the origin of any aperture coordinate system.
	 */
	@Override public abstract double minExtent( double dX, double dY );

	/**
	 * A radius to use for testing a large enough area for a guaranteed overlap.
	 */
	@Override public abstract double guaranteedCoverageRadius( double dX, double dY );

	/**
	 * Returns whether the aperture contains an arbitrary x,y point.
	 */
	@Override public abstract boolean contains(double x, double y);

	/**
	 * Return the x,y position within units of the V position given the X,Y offset within
	 * this aperture and the offset of this aperture from the V origin.
	 * @param xyPosition - Offset from the center of this aperture in X,Y asecs
	 * @param xy0 - can be (0,0)
	 * @param vPosition - the V position of the center of this Aperture
	 * @param factorU - the scale factor to apply to the U (east) vector
	 * @param factorV - the scale factor to apply to the V (north) vector
	 * @param thetaClockwiseU - the rotation of the U (east) vector clockwise from up
	 * @param thetaClockwiseV - the rotation of the V (north) vector clockwise from up
	 * @return x,y position given V units
	 */
	public static Point2D.Double convertXYToV(Point2D.Double xyPosition,
												Point2D.Double xy0,
												Point2D.Double vPosition,
												double factorU,
												double factorV,
												double thetaClockwiseU,
												double thetaClockwiseV)
	{

		Point2D.Double vPos = new Point2D.Double();
		double thetaU = Math.toRadians(thetaClockwiseU);
		double thetaV = Math.toRadians(thetaClockwiseV);

		// vPosition is subtracted before rotating, and xy0 is added after. The result is therefore
		// relative to xy0, not to vPosition.
		double xOffset = xyPosition.x - vPosition.x;
		double yOffset = xyPosition.y - vPosition.y;

		// Each input axis is projected with its own angle. With thetaU 90, thetaV 0, factors 1 and
		// zero origins, x' = sin90*x + sin0*y = x and y' = cos90*x + cos0*y = y, which is the
		// identity. getVSpaceVerteces uses this case when the angle offset is 0.
		vPos.x = xy0.x + factorU * Math.sin(thetaU) * xOffset + factorV * Math.sin(thetaV) * yOffset;
		vPos.y = xy0.y + factorU * Math.cos(thetaU) * xOffset + factorV * Math.cos(thetaV) * yOffset;

		return vPos;
	}

	/**
	 * Return an array of x,y points for this aperture position in V coordinates.
	 */
	protected Point2D.Double[] getVSpaceVerteces()
	{
		// The vertices are cached. Changing the angle offset or the instrument offset has no
		// effect here until fVSpaceComputed is cleared, as offset() does. Subclasses receive a
		// null xy_origin and a zero V position.
		if (!fVSpaceComputed)
		{
			double thetaU = fApertureAngleOffset + 90.0;
			double thetaV = fApertureAngleOffset;
			computeVSpacePostion(null, new Point2D.Double(0,0), 1.0, 1.0, thetaU, thetaV);
			fVSpaceComputed = true;
		}
		return fVSpaceVerteces;
	}

	/**
	 * Compute the verteces of the aperture in V space and set them in the fVSpaceVerteces array.
	 */
	protected abstract void computeVSpacePostion(Point2D.Double xy_origin, Point2D.Double vPos,
			double U_scale, double V_scale, double thetaU, double thetaV);

	/**
	 * Return the x,y position of all vertices given the offset position in front
	 */
	@Override public Point2D.Double[] getRelativeVPosition(Point2D.Double referenceOffset, boolean reverseDirection)
	{
		Point2D.Double[] pts = getVSpaceVerteces();
		// Null vertices give an empty array, not null.
		if (pts == null)
		{
			return new Point2D.Double[0];
		}

		Point2D.Double[] relPos = new Point2D.Double[pts.length];
		int i = pts.length;
		while (i-- > 0)
		{
			relPos[i] = new Point2D.Double();
			relPos[i].x = pts[i].x-referenceOffset.x;
			relPos[i].y = pts[i].y-referenceOffset.y;

			// The negation is applied after subtracting the reference, so reversing mirrors the
			// points through the reference point.
			if (reverseDirection)
			{
				relPos[i].x = -relPos[i].x;
				relPos[i].y = -relPos[i].y;
			}
		}
		return relPos;
	}

	/**
	 * Return the x,y position of all vertices given the reference Position (could also be a wrapper)
	 */
	@Override public Point2D.Double[] getRelativeVPosition(ApertureIF referenceAperture, Point2D.Double referencePos, Point2D.Double referenceOffset, boolean reverseDirection )
	{
		Point2D.Double referenceOrigin = getVReferencePoint(referenceAperture, referencePos, referenceOffset);
		return getRelativeVPosition(referenceOrigin, reverseDirection);
	}

	/**
	 * Return the reference point in the reference aperture or referencePos args to the U,V point including
	 * the offset, if non-null.
	 */
	@Override public Point2D.Double getVReferencePoint(ApertureIF referenceAperture, Point2D.Double referencePos, Point2D.Double referenceOffset )
	{
		// A copy is made so that adding referenceOffset never changes the reference aperture's
		// point. When referenceAperture is null, referencePos must not be null.
		Point2D.Double referenceOrigin = null;
		if (referenceAperture != null)
		{
			referenceOrigin = new Point2D.Double(referenceAperture.getReferenceOffset().x, referenceAperture.getReferenceOffset().y);
		}
		else
			referenceOrigin = new Point2D.Double(referencePos.x, referencePos.y);

		if (referenceOffset != null)
		{
			referenceOrigin.x += referenceOffset.x;
			referenceOrigin.y += referenceOffset.y;
		}
		return referenceOrigin;
	}

	/**
	 * Return the relative V position as a string in v-units centered on the refpos if not null,
	 * or the V-space origin if null.
	 */
	@Override public String getRelativeVPositionString( ApertureIF referenceAperture, Point2D.Double refpos)
	{
		Point2D.Double fixedOffset = refpos;
		String refSystem = "V-Origin";
		if (referenceAperture != null)
		{
			// The printed centre is the reference aperture's offset and ignores refpos whenever an
			// aperture is given.
			fixedOffset = referenceAperture.getReferenceOffset();
			refSystem = referenceAperture.getAladinName();
		}
		Point2D.Double[] vPositions = getRelativeVPosition( referenceAperture, refpos, null, false );
		String text = "\nRelative V Position:\n";
		text += "   " +this.getAladinName()+ " relative to " +refSystem+ " centered at "+fixedOffset +"\n";
		for (int i=0; i< vPositions.length; i++)
			text += "      {" +vPositions[i].x+ ", " +vPositions[i].y+		")\n";
		return text;
	}

	/**
	 * Return whether this Item should be automatically initialized when added, such as by
	 * instantiating auxiliary objects after the item has been added to the InstrumentModel.
	 */
	public boolean isAutoInitialize()
	{
		return true;
	}

	/**
	 * Compare two Aperture objects by their string labels
	 */
	public int compareTo(Aperture otherAperture)
	{
		// Apertures are ordered by label. Two different apertures with the same label compare as
		// 0.
		return this.toString().compareTo(otherAperture.toString());
	}

	@Override
	public String toDebugString()
	{
		String text = "\nAperture: " +this.getAladinName()+ "\n";
		text += "   Center Offset = (" +fReferenceOffset.x+ ", " +fReferenceOffset.y+ ")\n";
		text += "   Angle Offset = " +fApertureAngleOffset+ "\n";
		return text;
	}

	/**
	 * Set the reference aperture for this aperture to compute offsets.
	 */
	public void setCompositePrimaryAperture(ApertureIF primaryAperture)
	{
		fCompositePrimaryAperture = primaryAperture;
	}

	/**
	 * Get the reference aperture for this aperture to compute offsets.
	 */
	@Override public ApertureIF getCompositePrimaryAperture()
	{
		ApertureIF primaryAperture;
		// This never returns null; without a primary the aperture stands in for itself.
		if (fCompositePrimaryAperture == null)
			primaryAperture = this;
		else
			primaryAperture = fCompositePrimaryAperture;
		return primaryAperture;
	}

	/**
	 * Return the angle between the composite primary aperture and this one, chosen by the
	 * SIAF name of the primary.
	 */
	protected double computeThetaDelta()
	{
		// When no primary is set, this is the aperture itself, so its own SIAF name selects the
		// delta.
		ApertureIF compApert = getCompositePrimaryAperture();
		double thetaDelta = 0.0;
		String siafName = compApert.getSiafName();
		// The delta is in degrees and is always 0, 90, -90 or 180. A null SIAF name or any name
		// not listed gives 0.
		if (siafName != null)
		{
			if (siafName.equals("UPC1"))
				thetaDelta = 0.0;
			else if (siafName.equals("UPC1"))
				thetaDelta = 0.0;
			else if (siafName.equals("UWF2"))
				thetaDelta = -90.0;
			else if (siafName.equals("UWF3"))
				thetaDelta = 180.0;
			else if (siafName.equals("UWF4"))
				thetaDelta = 90.0;
			else if (siafName.equals("UWFALL"))
				thetaDelta = 180.0;
			else if (siafName.equals("UPC1FIX"))
				thetaDelta = 0.0;
			else if (siafName.equals("UWF2FIX"))
				thetaDelta = -90.0;
			else if (siafName.equals("UWF3FIX"))
				thetaDelta = 180.0;
			else if (siafName.equals("UWF4FIX"))
				thetaDelta = 90.0;
			else if (siafName.equals("UWFALLFIX"))
				thetaDelta = 180.0;
			else if (siafName.equals("UF160AN15"))
				thetaDelta = 180.0;
			else if (siafName.equals("UF160BN15"))
				thetaDelta = 180.0;
			else if (siafName.equals("UFQUVN33"))
				thetaDelta = -90.0;
			else if (siafName.equals("UFQCH4N33"))
				thetaDelta = -90.0;
			else if (siafName.equals("UFQCH4N15"))
				thetaDelta = 0.0;
			else if (siafName.equals("UPOLQN33"))
				thetaDelta = -90.0;
			else if (siafName.equals("UPOLQN18"))
				thetaDelta = -90.0;
			else if (siafName.equals("UWF2CH4"))
				thetaDelta = -90.0;
			else if (siafName.equals("UWF3CH4"))
				thetaDelta = 180.0;
			else if (siafName.equals("UWF4CH4"))
				thetaDelta = 90.0;
			else if (siafName.equals("UPPOLQP15"))
				thetaDelta = 0.0;
			else if (siafName.equals("UWPOLQP15"))
				thetaDelta = -90.0;
		}
		return thetaDelta;
	}

	/**
	 * Initialize this Aperture from an XML Element as read from a file.
	 * @param element The XML Element
	 */
	public void initializeFromDom(Element element)
	{
	}

	/**
	 * Return the V offset given a position offset.
	 * Offset in -xy_inst is the same as a positive U shift.
	 * However, offset in +x_inst is the opposite of a positive V shift because instrument
	 * coodinates are positive to the left and V coordinates are positive to the right.
	 */
	@Override public Point2D.Double getVOffsetFromXYOffset(Point2D.Double offsetXY)
	{
		Point2D.Double pos = null;
		if (offsetXY != null)
		{
			Point2D.Double offsetVOffset = new Point2D.Double(offsetXY.x, offsetXY.y);
			double angleOffset = fApertureAngleOffset;
			// A zero angle offset on a composite aperture falls back to the primary's angle plus
			// the SIAF-name delta. A non-zero offset is always used as it stands.
			if (fApertureAngleOffset==0.0 & this.isComposite())
			{
				// kluge for SIAF
				angleOffset = this.getCompositePrimaryAngle() + this.computeThetaDelta();
			}

			// The 180 degree turn and the y negation together convert instrument axes into V axes.
			// The extra x flip for "OTA" and "COS" names depends on fName being set, not on
			// getName(), so no default name is created here.
			angleOffset -= 180.0;
			offsetVOffset.y = -offsetVOffset.y;
			if (fName.startsWith("OTA") || fName.startsWith("COS"))
				offsetVOffset.x = -offsetVOffset.x;

			// Example with angle offset 0, not composite, and a name not starting with "OTA" or
			// "COS": the angle becomes -180, so thetaU is -90 and thetaV is -180. XY (1,0) maps to
			// V (-1, ~0), and XY (0,1) has y negated to -1 first, then maps to V (~0, 1).
			pos = convertXYToV(offsetVOffset, ORIGIN, ORIGIN, 1.0, 1.0, angleOffset+90, angleOffset);

			// no offset if exactly zero
			if (pos.x==0.0 && pos.y==0.0)
				pos =null;
		}
		return pos;
	}

	/**
	 * Return a Dom element describing this Aperture for a VoTable relative to another
	 * Aperture/Pos.  If referenceAperture and referencePos are both null, then use pos=(0, 0).
	 */
	@Override public Element getDomElementVOffset(ApertureIF referenceAperture, Point2D.Double referencePos)
	{
		Element element = new Element("RESOURCE",VO_TABLE_NAMESPACE);
		if (initializeDomElement( element, referenceAperture, referencePos ))
			return element;
		else
			return null;
	}

	/**
	 * Return a Dom element describing this Aperture for a VoTable
	 */
	public Element getDomElement()
	{
		return getDomElementVOffset(null, null);
	}

	/**
	 * Initialize an Aperture Dom Element.  Return whether the initialization was successful;
	 * subclasses should check the result of the subclass return before performing any additional operations.
	 */
	protected boolean initializeDomElement(Element element, ApertureIF referenceAperture, Point2D.Double referencePos)
	{
		// The ID and name both come from the Aladin name, with any '/' already turned into '.'.
		element.setAttribute("ID", this.getAladinName());
		element.setAttribute("name", this.getAladinName());

		Element description = new Element("DESCRIPTION",VO_TABLE_NAMESPACE);
		description.setText(this.getDescription());
		element.addContent(description);

		Element param = VoTableUtil.getElement("PARAM", new String[][] { {"ShortDescription", this.getLabel()}} );
		element.addContent(param);

		addTableContent(element, referenceAperture, referencePos);

		// The base class always reports success after adding the table content.
		return true;
	}

	/**
	 * Return a default name for the aperture, used when no name has been set.
	 */
	protected String createDefaultName()
	{
		// This uses Object.toString, giving the class name and hash code.
		return super.toString();
	}

	/**
	 * Return the name of the aperture, e.g. "COS BOA-BOA".
	 */
	@Override
	public String getName()
	{
		// The default name is created once and stored. If it is null, the empty string is returned
		// and fName stays null, so the next call tries again.
		if (fName==null)
			fName = createDefaultName();
		return (fName == null ? "" : fName);
	}

	/**
	 * Set the name of the aperture, e.g. "COS BOA-BOA".
	 */
	public void setName(String name)
	{
		fName = name;
	}

	/**
	 * Return the short label for this aperture type for use in a VTT table
	 */
	public String getLabel()
	{
		return this.toString();
	}

	/**
	 * Rotate a coordinate offset into the aperture coordinate system, then
	 * back to XY in the focal plane.
	 */
	@Override public Point2D.Double rotateCoord(Coords pPos, double posAngle)
	{
		double xDist = 0,yDist = 0;
		Coords rPos = Coords.ZERO;
		Angle rel = pPos.angleTo(rPos);
		// When no angle to the zero position exists, the RA and Dec are returned as arcsecond
		// offsets without any rotation.
		if (rel == null)
		{
			xDist = pPos.ra().inArcsecs();
			yDist = pPos.dec().inArcsecs();
			return new Point2D.Double(xDist, yDist);
		}
		Angle res = rel.times(-1.0);

		// convert into instrument coordinate offset
		double thetaDelta = fApertureAngleOffset;
		if (fApertureAngleOffset==0.0 & this.isComposite())
		{
			// kluge for SIAF
			thetaDelta = this.getCompositePrimaryAngle() + this.computeThetaDelta();
		}
		// The result is res = -rel + thetaDelta + posAngle - 180 degrees. The x and y distances
		// below are then -dist*sin(res) and -dist*cos(res).
		res = res.plus(Angle.degrees(thetaDelta)).plus(Angle.degrees(posAngle)).minus(Angle.degrees(180.0));

		// convert to new coordinates
		Angle dist = pPos.distanceTo(rPos);
		xDist = dist.times(-Angle.sin(res)).inArcsecs();
		yDist = dist.times(-Angle.cos(res)).inArcsecs();

		return new Point2D.Double(xDist, yDist);
	}

	/**
	 * Computes the offset in instrument coordinates between two positions given the posangle.
	 */
	@Override public Point2D.Double computePosTarg(String pos1, String pos2, double posAngle)
	{
		double xDist = 0,yDist = 0;

		// Identical strings short-circuit to (0,0). A parse or angle failure below is only printed
		// and also returns (0,0), so callers cannot tell the two apart.
		if (pos1.equals(pos2))
			return new Point2D.Double(0.0, 0.0);

		try
		{
			Coords pPos = Coords.valueOf(pos1);
			Coords rPos = Coords.valueOf(pos2);
			Angle rel = pPos.angleTo(rPos);
			if(rel == null)
			{
				throw new Exception("Unable to compute angle between coordinates: (" + pos1 + ") and (" + pos2 + ")");
			}
			Angle res = rel.times(-1.0);

			// convert into instrument coordinate offset
			double thetaDelta = fApertureAngleOffset;
			if (fApertureAngleOffset==0.0 & this.isComposite())
			{
				// kluge for SIAF
				thetaDelta = this.getCompositePrimaryAngle() + this.computeThetaDelta();
			}
			res = res.plus(Angle.degrees(thetaDelta)).plus(Angle.degrees(posAngle)).minus(Angle.degrees(180.0));

			// convert to new coordinates
			Angle dist = pPos.distanceTo(rPos);
			xDist = dist.times(-Angle.sin(res)).inArcsecs();
			yDist = dist.times(-Angle.cos(res)).inArcsecs();

			// flip X for OTA and COS apertures
			if (fName.startsWith("OTA") || fName.startsWith("COS"))
				xDist = -xDist;
		}
		catch (Exception e)
		{
			System.err.println("Error parsing positions to compute offset: pos1 = " +pos1+ ", pos2 = " +pos2+ " (in Aperture.computePosTarg).");
		}
		return new Point2D.Double(xDist, yDist);
	}

	/**
	 * Computes the destination in equatorial coordinates given an offset from pos1.
	 */
	@Override public Coords computePosTargDestination(Point2D.Double offset, Coords pos1, Angle posAngle)
	{
		Coords destination = null;
		if (offset != null)
		{
			Point2D.Double vOffset = getVOffsetFromXYOffset(offset);

			// flip X for OTA and COS apertures
			if (vOffset != null && (fName.startsWith("OTA") || fName.startsWith("COS")))
				vOffset.x = -vOffset.x;

			destination = xyToRaDec(vOffset, pos1, posAngle, new Angle(0.0, AngleUnits.DEGREES));
		}
		else
			destination = new Coords(pos1);
		return destination;
	}

	/**
	 * Computes an equatorial position as a distance and angle relative to another position
	 * with an optional extra angle, typically the total angle between instruments.
	 * The offset angle is zero north, counterclockwise positive.
	 * If the point is zero offset, then it is the same as pos1.
	 */
	public static Coords xyToRaDec(Point2D.Double offset, Coords pos1, Angle posAngle, Angle extraAngle)
	{
		Coords destination = null;
		// A null or exactly zero offset yields a copy of pos1, so the caller never receives pos1
		// itself.
		if ((offset != null) && !((offset.x == 0) && (offset.y == 0)))
		{
			Angle distanceToDestination = new Angle(offset.distance(0, 0), AngleUnits.ARCSECS);
			Angle offsetAngle = Angle.atan2(offset.y, offset.x);

			// angle advances as NPA decreases, with X flipped to the left
			Angle totalAngleToDestination = new Angle(90, AngleUnits.DEGREES).minus(offsetAngle).plus(posAngle).plus(extraAngle);

			destination = pos1.add(distanceToDestination,totalAngleToDestination);
		}
		else
			destination = new Coords(pos1);
		return(destination);
	}

	/**
	 * The addTableContent method is overridden by Aperture subclasses to customize the table
	 * content.  The referenceAperture is markup 0 on a fixed referencePos, so if the referencePos
	 * isn't null the referenceAperture should be null.
	 * @param element
	 * @param referenceAperture
	 * @param referencePos
	 */
	public abstract void addTableContent(Element element, ApertureIF referenceAperture, Point2D.Double referencePos);

	/**
	 * The getSTCShape method is overridden by Aperture subclasses to provide the shapes
	 * describing the aperture.
	 * @param shapeList - shape can be added to the shapeList if it is minimal, or a shape list can be created
	 * @param posAngle - the position angle for displaying the aperture
	 */
	@Override public abstract List<STCShape> getSTCShapes(List<STCShape> shapeList, ApertureIF referenceAperture, Point2D.Double referencePos, boolean reverseDirection, Coords pos, Angle posAngle);

	/**
	 * Returns the SiafManager (null default).
	 */
	@Override public SiafManager getSiafManager()
	{
		return null;
	}

	/**
	 * Same as addTableContent except for composite apertures, where a composite is treated as one
	 * aperture.
	 */
	@Override public void addSimpleTableContent(Element element, ApertureIF referenceAperture, Point2D.Double referencePos)
	{
		addTableContent(element, referenceAperture, referencePos);
	}

	/**
	 * Direction of the spread to be computed for a different aperture
	 */
	public static enum SpreadType
	{
		POS,
		NEG
	}
}
