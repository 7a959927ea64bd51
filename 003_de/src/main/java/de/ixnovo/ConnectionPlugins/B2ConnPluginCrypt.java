package de.ixnovo.ConnectionPlugins;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.ConnectionExceptions.B2ConnectionException;

/**
 * Decryption of an encrypted parameter file. The cipher and key of such files are not part of
 * this program, so {@link #decrypt} refuses every file; callers then read the file as a plain
 * properties file.
 */
public class B2ConnPluginCrypt {

    public void open(String parms) {
    }

    public B2ByteBuffer decrypt(B2ByteBuffer encrypted) throws B2ConnectionException {
        throw new B2ConnectionException("verschlüsselte Parameterdateien werden nicht unterstützt");
    }
}
