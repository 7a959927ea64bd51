/*
 * Converts between any Java object and a database value using Java serialization wrapped in
 * B2Utils.encryptAES and decryptAES. Reading accepts a Blob, String or byte[] and turns the first
 * two into a byte array before deserializing. Writing returns whatever encryptAES yields for the
 * serialized bytes, and null maps to null in both directions.
 */
package de.ixnovo.Kai.pojo.converter;

import de.ixnovo.Annotations.DBDataConverter;
import de.ixnovo.Basics.B2Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * fasst die verschiedenen Datenbankformen (Blob, String, byte[]) zusammen.
 */
public class ObjectConverter extends DBDataConverter<Object, Object> {

	@Override
	public Object convert2Java(Object dbvalue) {
		if(dbvalue!=null) {
			if(dbvalue instanceof Blob) {
				Blob b = (Blob)dbvalue;
				try (InputStream is = b.getBinaryStream();){
					// The Blob is read into an array sized by its length, and read may return
					// fewer bytes than requested, so pos advances until the array is full or the
					// stream ends; for example, 10 bytes might arrive as 6 then 4.
					byte[] data = new byte[(int) b.length()];
					int pos = 0, count;
					while (pos < data.length && (count = is.read(data, pos, data.length - pos)) != -1) {
						pos += count;
					}
					b.free();
					dbvalue = data;
				} catch (IOException ex) {
					throw new RuntimeException(ex);
				} catch (SQLException ex) {
					throw new RuntimeException(ex);
				}
			} else if(dbvalue instanceof String) {
				// Strings use the platform default charset, then follow the same byte[] path as
				// Blob data.
				dbvalue = ((String)dbvalue).getBytes();
			}
			
			if(dbvalue instanceof byte[]) {
				try {
					try(ByteArrayInputStream bias = new ByteArrayInputStream(B2Utils.decryptAES((byte[])dbvalue));
						ObjectInputStream ois = new ObjectInputStream(bias);){
						return ois.readObject();
					}
				} catch (RuntimeException ex) {
					// Runtime exceptions pass through unchanged, and checked ones such as
					// ClassNotFoundException are wrapped.
					throw ex;
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			} else {
				// Any other input type, for example an Integer, is rejected.
				throw new RuntimeException("Klasse "+dbvalue.getClass().getName()+" wird nicht unterstützt.");
			}
		}
		
		return null;
	}

	@Override
	public Object convert2Jdbc(Object javavalue) {
		if(javavalue != null) {
			try {
				try(ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutputStream oos = new ObjectOutputStream(bos)) {
					oos.writeObject(javavalue);
					return B2Utils.encryptAES(bos.toByteArray());
				}
			} catch (RuntimeException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return null;
	}

}
