/*
 * Loads every toolbar, arrow and application icon once, as constants, while the class is
 * initialized; each constant goes through loadImage. The number in a constant's name matches the
 * size folder of its resource path. Because loadImage throws when a resource is missing, one
 * absent file makes the first use of this class fail, and none of the icons become available.
 */
package de.ixnovo.Kai;

import java.net.URL;

import javax.swing.ImageIcon;

public class Images
{
    /**
     * The leading slash makes each path resolve from the classpath root, not relative to the
     * package of Const.
     */
    public static final ImageIcon IMG_KAI_128x128              = loadImage("/png/kai2.png");

    public static final ImageIcon IMG_PLUS_8x8                = loadImage("/png/8x8/plus.png");
    public static final ImageIcon IMG_MINUS_8x8               = loadImage("/png/8x8/minus.png");

    public static final ImageIcon IMG_NEW_16x16              = loadImage("/png/16x16/new.png");
    public static final ImageIcon IMG_SAVE_16x16                = loadImage("/png/16x16/save.png");
    public static final ImageIcon IMG_MODIFY_16x16            = loadImage("/png/16x16/modify.png");
    public static final ImageIcon IMG_ERASE_16x16          = loadImage("/png/16x16/erase.png");
    public static final ImageIcon IMG_FOLDER_16x16           = loadImage("/png/16x16/folder.png");
    public static final ImageIcon IMG_ABOHAKEN_16x16       = loadImage("/png/16x16/abohaken.png");
    public static final ImageIcon IMG_UPLOAD_16x16            = loadImage("/png/16x16/upload.png");
    public static final ImageIcon IMG_DOWNLOAD_16x16         = loadImage("/png/16x16/download.png");
    public static final ImageIcon IMG_RENAME_16x16         = loadImage("/png/16x16/rename.png");
    public static final ImageIcon IMG_HISTORIE_16x16    = loadImage("/png/16x16/historie.png");
    public static final ImageIcon IMG_NOHISTORIE_16x16  = loadImage("/png/16x16/nohistorie.png");
    public static final ImageIcon IMG_EMPTY_16x16             = loadImage("/png/16x16/empty.png");

    public static final ImageIcon IMG_ARROW_RIGHT             = loadImage("/png/24x24/arrowright.png");
    public static final ImageIcon IMG_ARROW_DOUBLE_RIGHT    = loadImage("/png/24x24/arrowdoubleright.png");
    public static final ImageIcon IMG_ARROW_LEFT               = loadImage("/png/24x24/arrowleft.png");
    public static final ImageIcon IMG_ARROW_DOUBLE_LEFT       = loadImage("/png/24x24/arrowdoubleleft.png");
    
    /**
     * Lädt ein Icon aus den Ressourcen.
     * @param _iconName Ressourcenname des Icons
     * @return ImageIcon, wenn vorhanden. Sonst wird eine RuntimeException geworfen.
     */
    public static ImageIcon loadImage(String _iconName)
    {
        // Const's class is used only to reach the resource loader. A null URL means nothing was
        // found at that path, and it is turned into a RuntimeException instead of an icon with no
        // image.
        URL url = Const.class.getResource(_iconName);
        if(url != null)
            return new ImageIcon(url);
        else
            throw(new RuntimeException("Image " + _iconName + " nicht gefunden."));
    }

}
