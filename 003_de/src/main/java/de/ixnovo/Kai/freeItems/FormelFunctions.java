/*
 * Exposes lookup functions that take their arguments as an Object array and resolve them against a
 * current inventory record (inv) and its Buchungskreis (buckr). The constructors and setters all
 * go through setInv, which keeps buckr matched to the mandant and haushalt keys of inv and empties
 * the result cache. lookup, tab, invgut, bewegsum and beweganzahl store service results in that
 * cache under keys built from their arguments. bez reads fields of inv and returns the matching
 * description. Functions that need this context throw a RuntimeException when user, buckr or, for
 * some, inv is null.
 */
package de.ixnovo.Kai.freeItems;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.pojo.Bereich;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.HauptTyp;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.MengenEinheit;
import de.ixnovo.Kai.pojo.OrgEinheit;
import de.ixnovo.Kai.pojo.Standort1;
import de.ixnovo.Kai.pojo.Standort2;
import de.ixnovo.Kai.pojo.Standort3;
import de.ixnovo.Kai.pojo.Tabelle;
import de.ixnovo.Kai.pojo.UnterTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.spring.PojoHelper;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Needed for the casts of cached Map values back to Map<String,String> in tab and invgut.
 */
@SuppressWarnings("unchecked")
public class FormelFunctions {
	private final ServiceProvider serviceProvider;
	private final User user;
	/**
	 * Set to null whenever inv is null or fetching the matching Buchungskreis fails.
	 */
	private Buchungskreis buckr;
	private DtaInv inv;
	/**
	 * Filled by the lookup functions and cleared on every setInv, so entries only hold for one
	 * inventory context. A null service result is stored but fails the instanceof checks on read,
	 * so such calls reach the service again.
	 */
	private Map<String,Object> cache = new HashMap<String,Object>();
	
	public FormelFunctions(ServiceProvider serviceProvider, User user) {
		this.serviceProvider = serviceProvider;
		this.user = user;
	}
	
	/**
	 * buckr starts as null, so setInv always fetches the Buchungskreis for the keys of inv.
	 */
	public FormelFunctions(ServiceProvider serviceProvider, User user, DtaInv inv) {
		this.serviceProvider = serviceProvider;
		this.user = user;
		this.buckr = null;
		setInv(inv);
	}
	
	/**
	 * Builds an empty inventory record that carries only the mandant key, so bez, bewegsum and
	 * beweganzahl work on blank fields.
	 */
	public FormelFunctions(ServiceProvider serviceProvider, User user, DtaMandantPKey mandantPKey) {
		this.serviceProvider = serviceProvider;
		this.user = user;
		this.buckr = null;
		this.inv = new DtaInv();
		inv.pKey.manHH.copyFrom(mandantPKey);
		setInv(inv);
	}
	
	/**
	 * inv gets its mandant and haushalt from the given buckr; setInv compares against these values
	 * and fetches a new Buchungskreis only if they differ.
	 */
	public FormelFunctions(ServiceProvider serviceProvider, User user, Buchungskreis buckr) {
		this.serviceProvider = serviceProvider;
		this.user = user;
		this.buckr = buckr;
		this.inv = new DtaInv();
		inv.pKey.manHH.mandant.fromExternalString(buckr.getMandant());
		inv.pKey.manHH.haushalt.fromExternalString(buckr.getBuckr());
		setInv(inv);
	}
	
	/**
	 * When inv is null, setInv(null) also clears the given buckr, so every context-bound function
	 * then throws.
	 */
	public FormelFunctions(ServiceProvider serviceProvider, User user, Buchungskreis buckr, DtaInv inv) {
		this.serviceProvider = serviceProvider;
		this.user = user;
		this.buckr = buckr;
		this.inv = inv;
		if( this.inv != null ) {
			this.inv.pKey.manHH.mandant.fromExternalString(buckr.getMandant());
			this.inv.pKey.manHH.haushalt.fromExternalString(buckr.getBuckr());
		}
		setInv(inv);
	}
	
	/**
	 * Replaces inv with a blank record; the existing buckr is kept if its mandant and
	 * Buchungskreis match the new keys.
	 */
	public FormelFunctions setManHH(DtaMandantPKey manHH) {
		inv = new DtaInv();
		inv.pKey.manHH.copyFrom(manHH);
		setInv(inv);
		return this;
	}
	
	public FormelFunctions setBuckr(Buchungskreis buckr) {
		this.inv = new DtaInv();
		this.inv.pKey.manHH.mandant.fromExternalString(buckr.getMandant());
		this.inv.pKey.manHH.haushalt.fromExternalString(buckr.getBuckr());
		setInv(this.inv);
		return this;
	}
	
	/**
	 * Cache is cleared before anything else, because cached values depend on buckr and inv. On a
	 * ServiceException, inv is already replaced and buckr is null when the wrapping
	 * RuntimeException is thrown.
	 */
	public FormelFunctions setInv(DtaInv inv) {
		cache.clear();
		if( inv == null ) {
			this.inv = null;
			this.buckr = null;
		} else {
			this.inv = inv;
			if( this.buckr == null
					|| !this.buckr.getMandant().equals(inv.pKey.manHH.getMandant().trim())
					|| !this.buckr.getBuckr().equals(inv.pKey.manHH.getBucKr().trim()) ) {
				try {
					this.buckr = PojoHelper.createPojoClone(serviceProvider.getMandantenService().getBuchungskreis(user, inv.pKey.manHH.getMandant().trim(), inv.pKey.manHH.getBucKr().trim()));
				} catch (ServiceException e) {
					this.buckr = null;
					throw new RuntimeException(e);
				}
			}
		}
		return this;
	}
	
	public User getUser() {
		return user;
	}
	
	public DtaInv getInv() {
		return inv;
	}
	
	public Map<String,String> anlbu(Object[] oa) throws Exception {
		return AnlBuProxy.getInstance().getAnlCombo(oa,false);
	}
	
	public Map<String,String> anlbusorted(Object[] oa) throws Exception {
		return AnlBuProxy.getInstance().getAnlCombo(oa,true);
	}
	
	/**
	 * All arguments except the last are joined with a trailing ';' each, e.g. ("A","B","X") gives
	 * "A;B;" and "X". An empty array fails with an index exception.
	 */
	public String anllookup(Object[] oa) throws Exception {
		StringBuffer sb = new StringBuffer();
		for( int i=0; i<oa.length-1; i++ ) {
			sb.append(oa[i].toString()).append(";");
		}
		return AnlBuProxy.getInstance().getAnlLookup(sb.toString(), oa[oa.length-1].toString().trim());
	}
	
	public String translate(Object[] oa) {
		return AnlBuProxy.getInstance().getTranslatedValue(oa);
	}
	
	/**
	 * Uses up to six arguments as keys, trimmed and upper-cased; further arguments are converted
	 * to strings but ignored. Missing keys appear as "null" in the cache key.
	 */
	public String lookup(Object[] oa) throws Exception {
		if( user == null || buckr == null )
			throw new RuntimeException("Funktion \"lookup\" nicht verf\u00fcgbar.");
		
		String[] s = new String[oa.length];
		for( int i=0; i<oa.length; i++ ) {
			s[i] = oa[i].toString();
		}
		
		String key1	= s.length >= 1 ? s[0].trim().toUpperCase() : null;
		String key2	= s.length >= 2 ? s[1].trim().toUpperCase() : null;
		String key3	= s.length >= 3 ? s[2].trim().toUpperCase() : null;
		String key4	= s.length >= 4 ? s[3].trim().toUpperCase() : null;
		String key5	= s.length >= 5 ? s[4].trim().toUpperCase() : null;
		String key6	= s.length >= 6 ? s[5].trim().toUpperCase() : null;
		
		String cacheKey = "lookup|"+key1+"|"+key2+"|"+key3+"|"+key4+"|"+key5+"|"+key6;

		Object o = cache.get(cacheKey);
		if(o instanceof String)
			return (String)o;
		
		String result = serviceProvider.getTabellenService().getTabellenValue(user, buckr, key1, key2, key3, key4, key5, key6);
		
		cache.put(cacheKey, result);
		return result;
	}
	
	/**
	 * A leading BigDecimal argument selects the mode art and is not used as a key, e.g. (1, "A")
	 * gives art 1 with key1 "A". start is part of the cache key, so ("A") and (0, "A") are cached
	 * separately.
	 */
	public Map<String,String> tab(Object[] oa) throws Exception {
		if( user == null || buckr == null )
			throw new RuntimeException("Funktion \"tab\" nicht verf\u00fcgbar.");
		
		int art = 0;
		int start = 0;
		if( oa[0] instanceof BigDecimal ) {
			art = ((BigDecimal)oa[0]).intValue();
			start = 1;
		}
		
		String[] s = new String[oa.length-start];
		for( int i=start; i<oa.length; i++ ) {
			s[i-start] = oa[i].toString();
		}
		
		String key1	= s.length >= 1 ? s[0].trim().toUpperCase() : null;
		String key2	= s.length >= 2 ? s[1].trim().toUpperCase() : null;
		String key3	= s.length >= 3 ? s[2].trim().toUpperCase() : null;
		String key4	= s.length >= 4 ? s[3].trim().toUpperCase() : null;
		String key5	= s.length >= 5 ? s[4].trim().toUpperCase() : null;
		
		String cacheKey = "tab|"+art+"|"+start+"|"+key1+"|"+key2+"|"+key3+"|"+key4+"|"+key5;
		
		Object o = cache.get(cacheKey);
		if(o instanceof Map)
			return (Map<String,String>)o;
		
		Map<String,String> result = new TreeMap<String, String>();
		List<Tabelle> tabelle = serviceProvider.getTabellenService().getTabellen(user, buckr, key1, key2, key3, key4, key5);
		if( tabelle != null ) {
			// the first key level not given in the call supplies the map keys
			for( Tabelle t : tabelle ) {
				// Example: tab("A","B") leaves key3 null, so each row's key3 becomes the map key
				// and rows with an empty key3 are skipped.
				if( key2 == null ) {
					if( !t.getKey2().isEmpty() )
						result.put(t.getKey2(), t.getDaten());
				} else if( key3 == null ) {
					if( !t.getKey3().isEmpty() )
						result.put(t.getKey3(), t.getDaten());
				} else if( key4 == null ) {
					if( !t.getKey4().isEmpty() )
						result.put(t.getKey4(), t.getDaten());
				} else if( key5 == null ) {
					if( !t.getKey5().isEmpty() )
						result.put(t.getKey5(), t.getDaten());
				} else {
					if( !t.getKey6().isEmpty() )
						result.put(t.getKey6(), t.getDaten());
				}
			}
		}
		// A blank " " entry with null value is added for every art except 1; art 1 adds it only
		// when more than one real entry was found. In the TreeMap the space sorts before any key
		// whose first character is above the space character.
		if( art == 0 )
			result.put(" ", null);
		else if( art == 1 ) {
			if( result.size() > 1 )
				result.put(" ", null);
		} else
			result.put(" ", null);
		cache.put(cacheKey, result);
		return result;
	}
	
	/**
	 * Takes exactly one String argument naming which description to return, matched without case.
	 * Returns "" when the needed inv fields are empty, the service finds nothing, or the name is
	 * empty; any other unknown name throws.
	 */
	public String bez(Object[] oa) throws Exception {
		if( user == null || buckr == null || inv == null )
			throw new RuntimeException("Funktion \"bez\" nicht verf\u00fcgbar.");
		if( oa.length != 1 )
			throw new Exception("Falsche Anzahl von Parametern.");
		// A non-String argument fails here with a ClassCastException.
		String opCode = ((String)oa[0]).trim();
		
		if( opCode.equalsIgnoreCase("typ") ) {
			String haupttyp	= inv.data.hauptTyp.toString().trim();
			if( !haupttyp.isEmpty() ) {
				HauptTyp ht = serviceProvider.getTypService().getHaupttyp(user, buckr, haupttyp);
				if( ht != null ) {
					return ht.getBezeichnung();
				}
			}
		} else if( opCode.equalsIgnoreCase("utyp") ) {
			String haupttyp	= inv.data.hauptTyp.toString().trim();
			String untertyp	= inv.data.unterTyp.toString().trim();
			if( !haupttyp.isEmpty() && !untertyp.isEmpty() ) {
				UnterTyp ut = serviceProvider.getTypService().getUntertyp(user, buckr, haupttyp, untertyp);
				if( ut != null ) {
					return ut.getBezeichnung();
				}
			}
		} else if( opCode.equalsIgnoreCase("geb") || opCode.equalsIgnoreCase("standort1") ) {
			String gebaeude	= inv.data.gebaeude.toString().trim();
			if( !gebaeude.isEmpty() ) {
				Standort1 s1 = serviceProvider.getStandortService().getStandort1(user, buckr, gebaeude);
				if( s1 != null ) {
					return s1.getBezeichnung();
				}
			}
		} else if( opCode.equalsIgnoreCase("eta") || opCode.equalsIgnoreCase("standort2") ) {
			String gebaeude	= inv.data.gebaeude.toString().trim();
			String etage	= inv.data.etage.toString().trim();
			if( !gebaeude.isEmpty() && !etage.isEmpty() ) {
				Standort2 s2 = serviceProvider.getStandortService().getStandort2(user, buckr, gebaeude, etage);
				if( s2 != null ) {
					return s2.getBezeichnung();
				}
			}
		} else if( opCode.equalsIgnoreCase("rau") || opCode.equalsIgnoreCase("standort3") ) {
			String gebaeude	= inv.data.gebaeude.toString().trim();
			String etage	= inv.data.etage.toString().trim();
			String raum		= inv.data.raum.toString().trim();
			if( !gebaeude.isEmpty() && !etage.isEmpty() && !raum.isEmpty() ) {
				Standort3 s3 = serviceProvider.getStandortService().getStandort3(user, buckr, gebaeude, etage, raum);
				if( s3 != null ) {
					return s3.getBezeichnung();
				}
			}
		} else if( opCode.equalsIgnoreCase("orgeinh") ) {
			String orgeinheit = inv.data.orgEinheit.toString().trim();
			if( !orgeinheit.isEmpty() ) {
				OrgEinheit oe = serviceProvider.getOrgEinheitService().getOrgeinheit(user, buckr, orgeinheit);
				if( oe != null ) {
					return oe.getBezeichnung();
				}
			}
		} else if( opCode.equalsIgnoreCase("ueinh") ) {
			String orgeinheit = inv.data.orgEinheit.toString().trim();
			String bereich = inv.data.bereich.toString().trim();
			if( !orgeinheit.isEmpty() && !bereich.isEmpty() ) {
				Bereich be = serviceProvider.getOrgEinheitService().getBereich(user, buckr, orgeinheit, bereich);
				if( be != null ) {
					return be.getBezeichnung();
				}
			}
		} else if( opCode.equalsIgnoreCase("einheit") ) {
			String einheit = inv.data.einheit.toString().trim();
			if( !einheit.isEmpty() ) {
				MengenEinheit me = serviceProvider.getMengenEinheitService().getMengeneinheit(user, buckr, einheit);
				if( me != null ) {
					return me.getBezeichnung();
				}
			}
		} else
			if( opCode.length() > 0 )
				throw new Exception("Bezeichnung "+opCode+" unbekannt.");
		
		return "";
	}
	
	/**
	 * Accepts one to three arguments; the first only counts toward that range, the second and
	 * third give haupttyp and untertyp, empty when absent.
	 */
	public Map<String,String> invgut(Object[] oa) throws Exception {
		if( user == null || buckr == null )
			throw new RuntimeException("Funktion \"invgut\" nicht verf\u00fcgbar.");
		if( oa.length < 1 || oa.length > 3 )
			throw new Exception("Falsche Anzahl von Parametern.");
		
		String haupttyp	= (oa.length > 1 ? (String)oa[1] : "").trim();
		String untertyp	= (oa.length > 2 ? (String)oa[2] : "").trim();
		
		String cacheKey = "invgut|"+buckr.getMandant()+"|"+buckr.getBuckr()+"|"+haupttyp+"|"+untertyp;
		
		Object o = cache.get(cacheKey);
		if(o instanceof Map)
			return (Map<String,String>)o;
		
		Map<String,String> result = new TreeMap<String, String>();
		// The blank entry is put first, so a service entry with key " " replaces it.
		result.put(" ", null);
		result.putAll(serviceProvider.getInventarService().getInventarNumBezList(user, buckr, haupttyp, untertyp));
		cache.put(cacheKey, result);
		return result;
	}
	
	/**
	 * Needs exactly two String arguments, rubrik and fiName. The cache key includes the inventory
	 * number, and each uncached call converts inv to an Inventar pojo before calling the service.
	 */
	public BigDecimal bewegsum(Object[] oa) throws Exception {
		if( user == null || buckr == null || inv == null )
			throw new RuntimeException("Funktion \"bewegsum\" nicht verf\u00fcgbar.");
		if( oa.length != 2 )
			throw new Exception("Falsche Anzahl von Parametern.");
		
		String rubrik = (String)oa[0];
		String fiName = (String)oa[1];
		
		String cacheKey = "getBewegSum|"+buckr.getMandant()+"|"+buckr.getBuckr()+"|"+inv.pKey.nummer.toString().trim()+"|"+rubrik+"|"+fiName;
		
		Object o = cache.get(cacheKey);
		if( o instanceof BigDecimal )
			return (BigDecimal)o;

		BigDecimal result = serviceProvider.getInventarService().getBewegSum(user, PojoConverter.convertToPojo(inv, new Inventar()), rubrik, fiName);
		cache.put(cacheKey, result);
		return result;
	}
				
	/**
	 * fiName is optional and passed to the service as null when absent; the error message names
	 * the function "bewegcount".
	 */
	public Integer beweganzahl(Object[] oa) throws Exception {
		if( user == null || buckr == null || inv == null )
			throw new RuntimeException("Funktion \"bewegcount\" nicht verf\u00fcgbar.");
		if( oa.length < 1 || oa.length > 2 )
			throw new Exception("Falsche Anzahl von Parametern.");
		
		String rubrik = (String)oa[0];
		// A missing fiName appears as "null" in the cache key.
		String fiName = oa.length > 1 ? (String)oa[1] : null;
		
		String cacheKey = "getBewegCount|"+buckr.getMandant()+"|"+buckr.getBuckr()+"|"+inv.pKey.nummer.toString().trim()+"|"+rubrik+"|"+fiName;
		
		Object o = cache.get(cacheKey);
		if( o instanceof Integer )
			return (Integer)o;

		Integer result = serviceProvider.getInventarService().getBewegCount(user, PojoConverter.convertToPojo(inv, new Inventar()), rubrik, fiName);
		cache.put(cacheKey, result);
		return result;
	}
				
	/**
	 * Needs two arguments but uses only the second, as the length; text like "5.0" makes
	 * Integer.valueOf throw, and a negative length makes limit throw.
	 */
	public String	randomtext(Object[] oa) throws Exception {
		if( oa.length != 2)
			throw new Exception("Falsche Anzahl von Parametern.");
		
	    int leftLimit = 48; // numeral '0'
	    int rightLimit = 122; // letter 'z'
	    int targetStringLength = Integer.valueOf(oa[1].toString());
	    SecureRandom random = new java.security.SecureRandom();
	    // keep only digits, upper and lower case letters
	    StringBuilder buffer = random.ints(leftLimit, rightLimit + 1)
	      .filter(i -> (i <= 57 || i >= 65) && (i <= 90 || i >= 97))
	      .limit(targetStringLength)
	      .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append);
	    return buffer.toString();
	}
}
