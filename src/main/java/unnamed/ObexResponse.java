/*
 * Keeps a response packet's code next to its headers, which come from the packet body passed with
 * 0 to the header-set superclass.
 */
package unnamed;

public final class ObexResponse extends AbstractHeaderSet
{
	private int responseCode;

	public ObexResponse(ObexPacket packet)
	{
		this(packet.getCode(), packet.getBody());
	}

	public ObexResponse(int responseCode, byte[] body)
	{
		super(body, 0);
		this.responseCode = responseCode;
	}

	public int getResponseCode()
	{
		return this.responseCode;
	}

	public void setResponseCode( int responseCode )
	{
		this.responseCode = responseCode;
	}
}
