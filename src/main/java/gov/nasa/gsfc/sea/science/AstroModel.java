/*
 * Mutable bean for a target's physical description, filled through setters. Size, normalizer and
 * data source have setters only here, and the magnitude is 0.0 until it is set.
 */
package gov.nasa.gsfc.sea.science;

/**
 * The physical model of a target: its name, type, size, magnitudes and where they come from.
 */
public class AstroModel
{
	protected String fName;
	protected String fType;
	/**
	 * Readable list of magnitudes with errors and bands, such as "12+/-0.05(B)", kept apart from
	 * the numeric fMagnitude.
	 */
	protected String fMagnitudeString;
	protected double fSize;
	protected NormalizeByMagnitude fNormalizer;
	/**
	 * A plain double, so NaN can stand for an unknown magnitude, as the tests expect for a row
	 * without data.
	 */
	protected double fMagnitude;
	protected DataSource fDataSource;

	public String getName()
	{
		return fName;
	}

	public void setName(String name)
	{
		fName = name;
	}

	public String getType()
	{
		return fType;
	}

	public void setType(String type)
	{
		fType = type;
	}

	public String getMagnitudeString()
	{
		return fMagnitudeString;
	}

	public void setMagnitudeString(String magnitudeString)
	{
		fMagnitudeString = magnitudeString;
	}

	public void setSize(double size)
	{
		fSize = size;
	}

	public void setNormalizer(NormalizeByMagnitude normalizer)
	{
		fNormalizer = normalizer;
	}

	public double getMagnitude()
	{
		return fMagnitude;
	}

	public void setMagnitude(double magnitude)
	{
		fMagnitude = magnitude;
	}

	public void setDataSource(DataSource dataSource)
	{
		fDataSource = dataSource;
	}
}
