/*
 * Immutable triple of type, key and data strings; the constructor turns null into an empty string
 * and trims everything else, so the getters never return null or padded text.
 */
package de.ixnovo.Kai.filterCtrl;

public class DtaProto
{
  private final String type;
  private final String key;
  private final String data;

  public DtaProto(String type, String key, String data)
  {
    if(type == null) 
      this.type = "";
    else
      this.type = type.trim();
    
    if(key == null) 
      this.key = "";
    else
      this.key = key.trim();
    
    if(data == null) 
      this.data = "";
    else
      this.data = data.trim();
  }

  public String getType()
  {
    return type;
  }

  public String getKey()
  {
    return key;
  }

  public String getData()
  {
    return data;
  }
}
