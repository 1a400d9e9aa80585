/*
 * Lets a layered connection expose the lower-level Connection it wraps.
 */
package com.soltaren.io.protocol;

import javax.microedition.io.Connection;

public interface ProtocolLayer {
	public Connection getLowerLayer();
}
