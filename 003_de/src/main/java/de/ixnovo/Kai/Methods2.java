package de.ixnovo.Kai;

import de.ixnovo.Basics.B2Base64;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.Kai.client.Settings;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Basic class for different useful methods
 *
 */
public class Methods2
{
   /** Reference to the barcode font */
   private static Font barcodeFont;

   /** Random source for generated passwords */
   private static final SecureRandom RANDOM = new SecureRandom();
   
   /**
    * Loads the barcode font lazily and caches it in a static field. There is no synchronization,
    * so two threads calling this at the same time may each load the font. Only the last assignment
    * is kept.
    */
   public static Font getBarcodeFont()
   {
      if (barcodeFont == null)
      {
         try (InputStream is = Methods.class.getResourceAsStream("/font/FRE3OF9X.TTF"))
         {
            barcodeFont = Font.createFont(Font.TRUETYPE_FONT,
               is);
         }

         catch (Exception e)
         {
            // Any failure to load the TrueType resource falls back to a plain font of size 0. The
            // catch is broad, so a missing resource and a bad font file both end up here. Callers
            // get a non-null font either way, but it may not draw barcodes.
            barcodeFont = new Font("ARIAL", Font.PLAIN, 0);
         }
      }

      return barcodeFont;
   }
   
   /**
    * Shows a file open dialog
    * @param dc dialog context
    * @param u user
    * @param title title for the dialog
    * @param fileDescription text for the ok button
    * @param extension file extension
    * @param warnIfNotExists warns if file not exists
    * @param accessory accessory component for the dialog
    * @return the selected file name
    */
   public static String showImportFileOpenDialog(B2DialogContext dc, User u, String title, String fileDescription,
         String extension, boolean warnIfNotExists, JComponent accessory)
   {
      String tr = null;

      // The last used directory is remembered per user and per dialog context class under the
      // "FILE" key. This makes each dialog reopen where that user last left it.
      FileDialog.setDefaultDirectory(Settings.getInstance().get(u, "FILE", dc.getClass().getName()));

      while (true)
      {
         tr = FileDialog.execute(dc.getWindow().getDesktopPane(), title, fileDescription, null, extension, 0, 0, accessory);
         // The directory is stored even when the dialog is cancelled, so browsing without choosing
         // a file still updates the remembered location.
         Settings.getInstance().set(u, "FILE", dc.getClass().getName(), FileDialog.getDefaultDirectory());
         // Leaves the loop on cancel, on an existing file, or when the caller did not ask for the
         // check. Only a missing file with warnIfNotExists set reopens the dialog after the error
         // message.
         if (tr == null || new File(tr).exists() || !warnIfNotExists)
            break;
         JOptionPane.showConfirmDialog(dc.getWindow().getDesktopPane(), "Die Datei \"" + tr + "\" existiert nicht.", title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
      }

      return tr;
   }

   /**
    * Shows a file save dialog
    * @param dc dialog context
    * @param u user
    * @param title title for the dialog
    * @param subtitle optional subtitle used for the default file name
    * @param buttonText text for the ok button (export or save)
    * @param extension file extension
    * @param warnIfExists warns if file already exists
    * @param setDefaultFileName set default file name
    * @param chkAutoOpen reference to the accessory
    * @return the selected file name
    */
   public static String showExportFileOpenDialog(B2DialogContext dc, User u, String title, String subtitle, String buttonText, String extension,
         boolean warnIfExists, boolean setDefaultFileName, JCheckBox chkAutoOpen)
   {
      return showExportFileOpenDialog(dc, u, title, subtitle, buttonText, null, extension, warnIfExists, setDefaultFileName, chkAutoOpen);
   }

   /**
    * Shows a file save dialog with the possibility to get a proposal for the target file
    * @param dc dialog context
    * @param u user
    * @param title title for the dialog (also used for the default file name)
    * @param subtitle optional subtitle used for the default file name
    * @param buttonText text for the ok button (export or save)
    * @param targetFileName proposal for the target file name
    * @param extension file extension
    * @param warnIfExists warns if file already exists
    * @param setDefaultFileName set default file name
    * @param chkAutoOpen reference to the accessory
    * @return the selected file name
    */
   public static String showExportFileOpenDialog(B2DialogContext dc, User u, String title, String subtitle, String buttonText, String targetFileName,
         String extension, boolean warnIfExists, boolean setDefaultFileName, JCheckBox chkAutoOpen)
   {
      String tr = null;

      if (setDefaultFileName)
      {
         StringBuffer sb = new StringBuffer();
         sb.append(title);
         if (subtitle != null)
            sb.append("-").append(subtitle);
         // Adds a timestamp so that repeated exports get distinct default names. For example,
         // title "Liste" with subtitle "A" gives "Liste-A-" followed by the formatted date.
         sb.append("-").append(Const.SDF_yyyyMMddHHmmss.format(new Date()));
         targetFileName = sb.toString();
      }

      FileDialog.setDefaultDirectory(Settings.getInstance().get(u, "FILE", dc.getClass().getName()));

      while (true)
      {
         tr = FileDialog.execute(dc.getWindow().getDesktopPane(), title, buttonText, targetFileName, extension, 0, 1, chkAutoOpen);
         Settings.getInstance().set(u, "FILE", dc.getClass().getName(), FileDialog.getDefaultDirectory());
         // The overwrite question is only asked when the chosen file already exists and
         // warnIfExists is set. In every other case, including cancel, the result is returned as
         // it is.
         if (tr == null || !new File(tr).exists() || !warnIfExists)
            break;
         int rc = JOptionPane.showConfirmDialog(dc.getWindow().getDesktopPane(), "Die Datei \"" + tr + "\" existiert bereits.\n\nSoll die Datei \u00fcberschrieben werden?", title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
         if (rc == JOptionPane.YES_OPTION)
            // continue with the returned tr file
            break;
         if (rc == JOptionPane.NO_OPTION)
            // propose the chosen name again, without its extension
            targetFileName = tr.lastIndexOf('.') > tr.lastIndexOf(File.separatorChar) ? tr.substring(0, tr.lastIndexOf('.')) : tr;
         else
         {
            // cancel
            tr = null;
            break;
         }
      }

      return tr;
   }

   /**
    * Shows a directory save dialog
    * @param dc dialog context
    * @param u user
    * @param title title for the dialog (also used for the default directory name)
    * @param subtitle optional subtitle used for the default directory name
    * @param buttonText text for the ok button (export or save)
    * @param warnIfExists warns if directory already exists
    * @param setDefaultFileName set default directory name
    * @return the selected directory name
    */
   public static String showExportDirectoryOpenDialog(B2DialogContext dc, User u, String title, String subtitle, String buttonText,
         boolean warnIfExists, boolean setDefaultFileName)
   {
      String tr = null;
      StringBuffer sb = new StringBuffer();

      // When no default name is requested, the proposal is the empty string rather than null.
      if (setDefaultFileName)
      {
         sb.append(title);
         if (subtitle != null)
            sb.append("-").append(subtitle);
         sb.append("-").append(Const.SDF_yyyyMMddHHmmss.format(new Date()));
      }

      String targetDirectoryName = sb.toString();

      // Directory choices are remembered under the "DIR" key, kept apart from file dialog
      // locations.
      FileDialog.setDefaultDirectory(Settings.getInstance().get(u, "DIR", dc.getClass().getName()));

      while (true)
      {
         tr = FileDialog.execute(dc.getWindow().getDesktopPane(), title, buttonText, targetDirectoryName, null, 1, 1, null);
         // Unlike the file dialogs, the chosen path itself is stored, not the dialog's current
         // directory. A cancel, which returns null, leaves the stored value unchanged.
         if (tr != null)
         {
            // store new directory
            Settings.getInstance().set(u, "DIR", dc.getClass().getName(), tr);
         }
         if (tr == null || !new File(tr).exists() || !warnIfExists)
            break;
         int rc = JOptionPane.showConfirmDialog(dc.getWindow().getDesktopPane(), "Das Verzeichnis \"" + tr + "\" existiert bereits.\n\nSoll das Verzeichnis \u00fcberschrieben werden?", title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
         if (rc == JOptionPane.YES_OPTION)
            // continue with the returned tr file
            break;
         // Answering no proposes the same directory again, so the user can edit the path in the
         // reopened dialog.
         if (rc == JOptionPane.NO_OPTION)
            // continue with the returned directory
            targetDirectoryName = tr;
         else
         {
            // cancel
            tr = null;
            break;
         }
      }

      return tr;
   }

   /**
    * Erzeugt ein zufälliges Startpasswort
    * @return Passwort
    */
   public static String generateInitPwd()
   {
      // The password is built from fixed counts: 3 upper case letters from 'A' to 'Z', 3 lower
      // case letters from 'a' to 'z', 2 digits, and 2 characters from code points 33 to 46. That
      // gives 10 characters in total. The end bound is exclusive, so 91 and 123 still include 'Z'
      // and 'z'.
      String upperCaseLetters = RandomStringUtils.random(3, 65, 91, true, true, null, RANDOM);
      String lowerCaseLetters = RandomStringUtils.random(3, 97, 123, true, true, null, RANDOM);
      // digits 0-9
      String numbers = RandomStringUtils.random(2, 48, 58, false, true, null, RANDOM);
      String specialChar = RandomStringUtils.random(2, 33, 47, false, false, null, RANDOM);
      String totalChars = "";
      String combinedChars = upperCaseLetters.concat(lowerCaseLetters)
            .concat(numbers)
            .concat(specialChar)
            .concat(totalChars);
      List<Character> pwdChars = combinedChars.chars()
            .mapToObj(c -> (char) c)
            .collect(Collectors.toList());
      // Shuffling spreads the character classes across the password, so they no longer appear in
      // the fixed order they were generated in. The same SecureRandom is used as for generation.
      Collections.shuffle(pwdChars, RANDOM);
      String password = pwdChars.stream()
            .collect(StringBuilder::new, StringBuilder::append, StringBuilder::append)
            .toString();

      return password;
   }

   /**
    * Creates signature of byte array.
    * @param data data to sign
    * @return Base64 encoded SHA-256 hash of the data
    * @throws NoSuchAlgorithmException if SHA-256 is not available
    */
   public static String createSignature(byte[] data) throws NoSuchAlgorithmException
   {
      // The same input always gives the same Base64 text. The result is a digest with no key, so
      // it can be used as a content fingerprint.
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      md.update(data);
      return new String(B2Base64.byteArrayToBase64(md.digest()));
   }

   /**
    * Returns true if a viewer can be used. On Windows there is always a viewer;
    * on all other platforms only if a viewer parameter is configured for the extension.
    * @param extension file extension
    * @return true if a viewer is available
    */
   public static boolean hasDocumentViewer(String extension)
   {
      // Any os.name that starts with "WIN", ignoring case, counts as Windows. On other systems a
      // parameter named extension plus "Viewer" must be set; for example "PDF" looks up
      // "pdfViewer".
      if (!(System.getProperty("os.name").toUpperCase().startsWith("WIN")))
         return B2Parameter.getInstance().get(extension.toLowerCase() + "Viewer") != null;
      else
         return true;
   }

   /**
    * Shrinks the attached foto to a maximum size that is defined in the
    * parameters.
    * 
    * @param baya
    *           the foto to shrink
    * @param cancelCallback
    *           optional callback to check for cancellation
    * @return a shrinked foto byte array
    * @throws Exception on invalid format, cancellation or failed conversion
    */
   public static byte[] shrinkFoto(byte[] baya, BooleanSupplier cancelCallback) throws Exception
   {
      //
      // We enforce a max-size from the parameters. Default is 1 MB.
      //
      long maxFotoSize = Long.valueOf(B2Parameter.getInstance().get("fotos.max-size", "1024")) * 1024;
      // Only JPEG and PNG are accepted. The format check runs before the size check, so even a
      // small image of another format is rejected.
      String formatName = B2Convert.getImageFormatName(baya);
      if (!("jpeg".equalsIgnoreCase(formatName) || "png".equalsIgnoreCase(formatName)))
      {
         throw new Exception("Ungültiges Datenformat.");
      }

      // A tolerance of 1% lets images just over the limit through unchanged. With the default
      // limit of 1024 KB, anything up to about 1,059,062 bytes is returned as it is.
      if (baya.length <= maxFotoSize * 1.01)
         return baya;

      // Foto is too big => scale it down
      B2Protocol.getInstance().startTimer(Level.INFO, "shrinkImage " + baya.length + "->" + maxFotoSize);
      try
      {
         BufferedImage origBi = ImageIO.read(new ByteArrayInputStream(baya));

         // Here we use the orientation
         int o = B2Convert.getImageOrientation(baya);
         // The image is first redrawn at full size with its orientation applied, so the result
         // keeps its upright orientation even if it is not shrunk.
         origBi = B2Convert.scaleImage(origBi, origBi.getWidth(), origBi.getHeight(), o);

         byte[] ba = B2Convert.convertImagetoByteArray(origBi, formatName);

         double t = 0.1f;
         double f = 1;
         // The target band is plus or minus 10% of the limit. For the default limit of 1,048,576
         // bytes this is 943,718 to 1,153,433 bytes.
         int min = (int) (maxFotoSize * (1 - t));
         int max = (int) (maxFotoSize * (1 + t));
         long rs = ba.length;
         // If re-encoding alone already brings the image within the band, the re-encoded bytes are
         // returned without any scaling.
         if (rs > max)
         {
            while (rs < min || rs > max)
            {
               if (cancelCallback != null && cancelCallback.getAsBoolean())
                     throw new Exception("Vorgang abgebrochen.");
               if (rs < min)
                  f *= 1 + t;
               else if (rs > max)
                  f *= 1 - t;
               // Each pass changes the scale factor by 10% in one direction. Scaling down twice
               // gives 0.81 of the original width and height.
               int sw = (int) (origBi.getWidth() * f);
               int sh = (int) (origBi.getHeight() * f);
               // The factor may never scale above the original size. Any step that would enlarge
               // the image ends with an error instead.
               if (sw > origBi.getWidth() || sh > origBi.getHeight())
               {
                  throw new Exception("Konvertierung nicht möglich.");
               }
               BufferedImage bi = B2Convert.scaleImage(origBi, sw, sh);
               ba = B2Convert.convertImagetoByteArray(bi, formatName);
               rs = ba.length;
               B2Protocol.getInstance().info("shrinkImage: sw=" + sw + " sh=" + sh + " rs=" + rs);
            }
         }
         return ba;
      }
      finally
      {
         // The timer is stopped in finally, so it is closed on success, cancellation and errors
         // alike.
         B2Protocol.getInstance().stopTimer(Level.INFO, "shrinkImage " + baya.length + "->" + maxFotoSize);
      }
   }
}
