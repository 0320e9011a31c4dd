/*
 * Band name and magnitude pair, fixed by the constructor and read by no accessor here.
 */
package gov.nasa.gsfc.sea.science;

/**
 * Normalizes a target's spectrum to a magnitude in a band.
 */
public class NormalizeByMagnitude
{
	protected String fBand;
	protected double fMagnitude;

	public NormalizeByMagnitude(String band, double magnitude)
	{
		fBand = band;
		fMagnitude = magnitude;
	}
}
