/*
 * Base target that pairs an AstroModel with a NamedPosition, both set once by the constructor; the
 * proper motion is optional.
 */
package gov.nasa.gsfc.sea.science;

import jsky.science.ProperMotion;

/**
 * An astronomical target: its model and its position, with an optional proper motion.
 */
public class Target
{
	protected AstroModel fModel;
	protected NamedPosition fPosition;
	/**
	 * null means no proper motion was set.
	 */
	protected ProperMotion fProperMotion = null;

	public Target(AstroModel model, NamedPosition position)
	{
		fModel = model;
		fPosition = position;
	}

	public AstroModel getModel()
	{
		return fModel;
	}

	public NamedPosition getPosition()
	{
		return fPosition;
	}

	public ProperMotion getProperMotion()
	{
		return fProperMotion;
	}

	public void setProperMotion(ProperMotion properMotion)
	{
		fProperMotion = properMotion;
	}
}
