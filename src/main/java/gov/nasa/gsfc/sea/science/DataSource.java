/*
 * Pair of a catalog name and a reference frame, set by the constructor and read by no accessor
 * here.
 */
package gov.nasa.gsfc.sea.science;

/**
 * Where a target's data come from: a catalog name and its reference frame.
 */
public class DataSource
{
	protected String fName;
	protected String fFrame;

	public DataSource(String name, String frame)
	{
		fName = name;
		fFrame = frame;
	}
}
