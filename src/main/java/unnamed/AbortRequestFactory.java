/*
 * Passes 255 to the superclass; createRequest ignores both arguments and returns a new
 * AbortRequest.
 */
package unnamed;

public final class AbortRequestFactory extends RequestFactory
{
	public AbortRequestFactory()
	{
		super(255);
	}
	
	public ServerRequest createRequest(byte[]  unusedBytes,
									   boolean unusedBoolean)
	{
		return new AbortRequest();
	}
}
