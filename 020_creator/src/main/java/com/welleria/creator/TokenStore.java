/*
 * Holds the app's generation settings, recent folders, usage counter, language and model choice,
 * and sign-in tokens. The constructor loads them from a java.util.prefs node and save() writes
 * them back. The fields are plain in-memory values with Lombok accessors, so setter changes reach
 * the store only when save() runs, either directly or through recordGeneration(). Most entries are
 * stored under their literal key. The last-generated timestamp and the refresh token instead go
 * through readSecret and writeSecret, which hide both key and value with XOR and hex-encode the
 * key.
 */
package com.welleria.creator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.Preferences;

import lombok.Getter;
import lombok.Setter;

public class TokenStore
{

    public static final int DEFAULT_NUM_IMAGES = 1;
    public static final int DEFAULT_BATCH_SIZE = 1;
    public static final int DEFAULT_RESOLUTION = 512;
    public static final int DEFAULT_STEPS = 3;
    public static final int DEFAULT_TEXT_STRENGTH = 35;
    public static final long DEFAULT_SEED = -1;
    public static final boolean DEFAULT_RANDOM_SEED = true;
    public static final boolean DEFAULT_WELCOME_SCREEN_SHOWN = false;
    public static final String DEFAULT_LANGUAGE = "default";
    public static final String DEFAULT_MODEL = "Default";

    private static final String[] MODELS = { DEFAULT_MODEL };

    private static final String[] LANGUAGES = {
        DEFAULT_LANGUAGE,
        "english",
        "german"
    };

    /**
     * Keyed by the LANGUAGES entries; the "default" entry captures the JVM default locale once, at
     * class load.
     */
    private static final Map LOCALES = new HashMap();

    static
    {
        LOCALES.put( LANGUAGES[0], Locale.getDefault() );
        LOCALES.put( LANGUAGES[1], new Locale( "en", "US" ) );
        LOCALES.put( LANGUAGES[2], new Locale( "de", "DE" ) );
    }

    /**
     * A null, empty or whitespace-only token counts as absent.
     */
    public boolean hasAuthRefreshToken()
    {
        return authRefreshToken != null && !authRefreshToken.isBlank();
    }

    /**
     * Only the in-memory fields change; the stored entries are deleted on the next save(), where
     * null values make storeValue and writeSecret remove their keys.
     */
    public void clearAuth()
    {
        this.authAccessToken = null;
        this.authRefreshToken = null;
        this.authEmail = null;
    }

    private final Preferences preferences;
    /**
     * Field initializers run before the constructor body, so readSecret can already use this while
     * the constructor loads values.
     */
    private final String secretKey = StringDecoder.decode( "iujjydwi" );

    @Getter
    @Setter
    private int numImages;
    @Getter
    @Setter
    private int batchSize;
    @Getter
    @Setter
    private int resolution;
    @Getter
    @Setter
    private int steps;
    @Getter
    @Setter
    private int textStrength;
    @Getter
    @Setter
    private long seed;
    @Getter
    @Setter
    private boolean randomSeed;
    @Getter
    @Setter
    private Date lastGeneratedAt;
    @Getter
    @Setter
    private String apiKey;
    @Getter
    @Setter
    private File lastSaveDir;
    @Getter
    @Setter
    private File lastInputImageDir;
    @Getter
    @Setter
    private File lastMaskImageDir;
    @Getter
    @Setter
    private int totalImagesGenerated;
    /**
     * The hidden entry names and values are derived from this path, so changing it through the
     * setter makes readSecret and writeSecret address different keys than those written under the
     * old value; during construction it is still "./assets".
     */
    @Getter
    @Setter
    private String assetsDirectory = "./assets";
    @Getter
    @Setter
    private String language;
    @Getter
    @Setter
    private String model;
    @Getter
    @Setter
    private String trackingId;
    @Getter
    @Setter
    private boolean welcomeScreenShown = false;
    @Getter
    @Setter
    private String authAccessToken;
    @Getter
    @Setter
    private String authRefreshToken;
    @Getter
    @Setter
    private String authEmail;

    /**
     * Uses the per-user preferences node named after this class's package.
     */
    public TokenStore()
    {
        this( Preferences.userNodeForPackage( TokenStore.class ) );
    }

    /**
     * Each read supplies a fallback for an absent key, e.g. on a first run resolution is 512*2 =
     * 1024 and steps is 512/50 = 10.
     */
    public TokenStore( Preferences preferences )
    {
        this.preferences = preferences;
        this.numImages = preferences.getInt( "numImages", DEFAULT_NUM_IMAGES );
        this.batchSize = preferences.getInt( "batchSize", DEFAULT_BATCH_SIZE );
        this.resolution = preferences.getInt( "resolution", DEFAULT_RESOLUTION * 2 );
        this.steps = preferences.getInt( "steps", DEFAULT_RESOLUTION / 50 );
        this.textStrength = preferences.getInt( "textStrength", DEFAULT_TEXT_STRENGTH );
        this.seed = preferences.getLong( "seed", DEFAULT_SEED );
        this.randomSeed = preferences.getBoolean( "isRandomSeed", DEFAULT_RANDOM_SEED );
        // A missing key yields an empty array and so new File(""), which is not a directory, so
        // the field becomes null; a saved folder that has since been deleted is dropped the same
        // way.
        this.lastSaveDir = new File( new String( preferences.getByteArray( "lastSaveDir", new byte[0] ) ) );
        if ( !lastSaveDir.isDirectory() )
        {
            this.lastSaveDir = null;
        }
        this.lastMaskImageDir = new File( new String( preferences.getByteArray( "lastMaskImageDir", new byte[0] ) ) );
        if ( !lastMaskImageDir.isDirectory() )
        {
            this.lastMaskImageDir = null;
        }
        this.lastInputImageDir = new File( new String( preferences.getByteArray( "lastInputImageDir", new byte[0] ) ) );
        if ( !lastInputImageDir.isDirectory() )
        {
            this.lastInputImageDir = null;
        }
        this.totalImagesGenerated = preferences.getInt( "totalAmountOfImagesGenerated", 0 );
        // With no stored key the API key becomes an empty string rather than null.
        this.apiKey = new String( preferences.getByteArray( "key", new byte[0] ) );
        try
        {
            // A missing entry or a string that fails to parse both leave lastGeneratedAt null
            // instead of failing construction.
            DateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            String dateString = readSecret( preferences, "lqbytkdjyb" );
            if ( dateString == null )
            {
                this.lastGeneratedAt = null;
            }
            else
            {
                this.lastGeneratedAt = format.parse( dateString );
            }
        }
        catch ( ParseException e )
        {
            this.lastGeneratedAt = null;
        }
        this.language = preferences.get( "language", DEFAULT_LANGUAGE );
        this.trackingId = preferences.get( "trackingID", null );
        this.welcomeScreenShown = preferences.getBoolean( "welcomeScreenShown", DEFAULT_WELCOME_SCREEN_SHOWN );
        this.model = preferences.get( "model", DEFAULT_MODEL );
        this.authAccessToken = preferences.get( "authAccessToken", null );
        // The refresh token is read from its hidden entry, matching how save() writes it, while
        // the access token and email use plain keys.
        this.authRefreshToken = readSecret( preferences, "authRefreshToken" );
        this.authEmail = preferences.get( "authEmail", null );
    }

    /**
     * Builds the stored name the same way writeSecret does: decode the key's bytes, XOR the result
     * with assetsDirectory, then hex-encode it. The stored value is XORed with secretKey to
     * recover the text, and an absent or empty entry returns null.
     */
    private String readSecret( Preferences preferences, String key )
    {
        byte[] nameDecodedBytes = StringDecoder.decodeBytes( key.getBytes() );
        String nameDecoded = new String( nameDecodedBytes, StandardCharsets.UTF_8 );
        String name = storableName( xorWithKey( nameDecoded, assetsDirectory, secretKey.toCharArray() ) );
        byte[] value = preferences.getByteArray( name, new byte[0] );
        if ( value.length == 0 )
        {
            return null;
        }
        return xorWithKey( new String( value ), secretKey, assetsDirectory.toCharArray() );
    }

    /**
     * The name must be derived exactly as in readSecret, or stored secrets can no longer be found.
     * A null or empty value deletes the entry instead of storing an empty one.
     */
    private void writeSecret( String key, String value )
    {
        String name = storableName( xorWithKey( new String( StringDecoder.decodeBytes( key.getBytes() ), StandardCharsets.UTF_8 ), assetsDirectory, secretKey.toCharArray() ) );
        if ( value == null || value.isEmpty() )
        {
            preferences.remove( name );
            return;
        }
        value = xorWithKey( value, secretKey, assetsDirectory.toCharArray() );
        preferences.putByteArray( name, value.getBytes( StandardCharsets.UTF_8 ) );
    }

    /**
     * The XOR result holds control characters, which the file-based preferences of Linux reject
     * (U+0000) or cannot read back, so the name is stored as four hex digits per char.
     */
    private static String storableName( String name )
    {
        StringBuilder hex = new StringBuilder();
        // Each UTF-16 char becomes four lowercase hex digits, e.g. 'A' (0x41) gives "0041", so n
        // chars give 4n characters; Preferences rejects keys longer than 80 characters, which
        // limits names to 20 chars.
        name.chars().forEach( c -> hex.append( String.format( "%04x", c ) ) );
        return hex.toString();
    }

    private void storeValue( String key, String value )
    {
        // Empty is treated like null, so clearing a field removes its key instead of storing "".
        if ( value == null || value.isEmpty() )
        {
            preferences.remove( key );
        }
        else
        {
            preferences.put( key, value );
        }
        // Also removes any hidden entry derived from the same key, leaving only the plain form.
        writeSecret( key, null );
    }

    /**
     * XORs each char of value with the key's chars in turn, wrapping with modulo, e.g. a 5-char
     * value with key "ab" uses a,b,a,b,a. Applying it twice with the same key restores the text,
     * and the result has the value's length. An empty key makes the modulo divide by zero.
     */
    public static String xorWithKey( String value, String key, char[] charKey )
    {
        StringBuilder result = new StringBuilder();
        char[] byteKey = key.toCharArray();

        for ( int i = 0; i < value.length(); i++ )
        {
            result.append( (char) ( value.charAt( i ) ^ byteKey[i % ( byteKey.length )] ) );
        }

        return result.toString();
    }

    /**
     * Changes memory only, and leaves totalImagesGenerated, trackingId, lastGeneratedAt and
     * assetsDirectory as they are. Each folder becomes new File(""), whose absolute path on the
     * next save is the working directory, so that folder is then stored.
     */
    public void resetToDefaults()
    {
        this.numImages = DEFAULT_NUM_IMAGES;
        this.batchSize = DEFAULT_BATCH_SIZE;
        this.resolution = DEFAULT_RESOLUTION;
        this.steps = DEFAULT_STEPS;
        this.textStrength = DEFAULT_TEXT_STRENGTH;
        this.seed = DEFAULT_SEED;
        this.randomSeed = DEFAULT_RANDOM_SEED;
        this.lastSaveDir = new File( "" );
        this.lastInputImageDir = new File( "" );
        this.lastMaskImageDir = new File( "" );
        this.apiKey = "";
        this.language = DEFAULT_LANGUAGE;
        this.welcomeScreenShown = DEFAULT_WELCOME_SCREEN_SHOWN;
        this.model = DEFAULT_MODEL;
        clearAuth();
    }

    public void save()
    {
        if ( preferences == null )
        {
            return;    // no persistent store
        }

        // Save all app settings
        preferences.putInt( "numImages", numImages );
        preferences.putInt( "batchSize", batchSize );
        preferences.putInt( "resolution", resolution );
        preferences.putInt( "steps", steps );
        preferences.putInt( "textStrength", textStrength );
        preferences.putLong( "seed", seed );
        preferences.putBoolean( "isRandomSeed", randomSeed );
        preferences.putInt( "totalAmountOfImagesGenerated", totalImagesGenerated );

        // A null folder leaves the previously saved path in place, since nothing is removed here.
        if ( lastSaveDir != null && lastSaveDir.getAbsolutePath() != null )
        {
            preferences.putByteArray( "lastSaveDir", lastSaveDir.getAbsolutePath().getBytes() );
        }

        if ( lastInputImageDir != null && lastInputImageDir.getAbsolutePath() != null )
        {
            preferences.putByteArray( "lastInputImageDir", lastInputImageDir.getAbsolutePath().getBytes() );
        }

        if ( lastMaskImageDir != null && lastMaskImageDir.getAbsolutePath() != null )
        {
            preferences.putByteArray( "lastMaskImageDir", lastMaskImageDir.getAbsolutePath().getBytes() );
        }

        // A null key keeps the old stored value; "" stores an empty array, which loads back as "".
        if ( apiKey != null )
        {
            preferences.putByteArray( "key", apiKey.getBytes() );
        }

        if ( language != null )
        {
            preferences.put( "language", language );
        }

        preferences.putBoolean( "welcomeScreenShown", welcomeScreenShown );

        if ( trackingId != null )
        {
            preferences.put( "trackingID", trackingId );
        }

        if ( model != null )
        {
            preferences.put( "model", model );
        }

        // The access token and email use plain keys; only the refresh token is written in hidden
        // form.
        storeValue( "authAccessToken", authAccessToken );
        writeSecret( "authRefreshToken", authRefreshToken );
        storeValue( "authEmail", authEmail );
    }

    public void recordGeneration()
    {
        // E.g. numImages 2 and batchSize 4 add 8; the save then writes every setting, not only the
        // counter.
        totalImagesGenerated += numImages * batchSize;
        save();
    }

    /**
     * Unknown language names and locales other than en_US or de_DE fall back to en_US; for
     * "default" the result follows the JVM default, e.g. a French default gives en_US.
     */
    public Locale getLocale()
    {
        Locale locale = (Locale) getLocales().get( language );

        if ( locale == null || !( isSupportedLocale( locale ) ) )
        {
            return new Locale( "en", "US" );
        }
        return locale;
    }

    private boolean isSupportedLocale( Locale locale )
    {
        return locale.equals( new Locale( "en", "US" ) ) || locale.equals( new Locale( "de", "DE" ) );
    }

    /**
     * Returns the shared static map itself, so any change a caller makes is seen by every user of
     * the class.
     */
    public static Map getLocales()
    {
        return LOCALES;
    }

    /**
     * Returns the static array itself, not a copy.
     */
    public static String[] getLanguages()
    {
        return LANGUAGES;
    }

    public static String[] getModels()
    {
        return MODELS;
    }
}
