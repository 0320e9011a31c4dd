/*
 * Position with a name and an optional error ellipse; NaN in all three ellipse fields marks that
 * no ellipse was given.
 */
package gov.nasa.gsfc.sea.science;

import edu.belsavel.util.coords.Coords;

/**
 * A named position, with an optional uncertainty ellipse: its major and minor axes in arcsec and
 * its angle in degrees (NaN when there is none).
 */
public class NamedPosition
{
	protected String fName;
	protected Coords fCoords;
	protected double fMajor = Double.NaN;
	protected double fMinor = Double.NaN;
	protected double fAngle = Double.NaN;

	/**
	 * Leaves the ellipse at NaN, so getMajor on such a position has to be checked with
	 * Double.isNaN.
	 */
	public NamedPosition(String name, Coords coords)
	{
		fName = name;
		fCoords = coords;
	}

	public NamedPosition(String name, Coords coords, double major, double minor, double angle)
	{
		this(name, coords);
		fMajor = major;
		fMinor = minor;
		fAngle = angle;
	}

	public Coords getCoords()
	{
		return fCoords;
	}

	public double getMajor()
	{
		return fMajor;
	}

	public double getMinor()
	{
		return fMinor;
	}

	public double getAngle()
	{
		return fAngle;
	}
}
