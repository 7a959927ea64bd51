/*
 * Command-line entry point that feeds input files to B2Print.main. An argument starting with input
 * sets the path, sleep= sets a pause in milliseconds, and every other argument is passed on to
 * B2Print after a Datei= argument. A plain file is printed once. A directory must contain inDir;
 * each of its files is moved into workDir with a timestamp prefix, printed, and then moved into
 * doneDir. With sleep 0 the directory is scanned once; otherwise it is scanned again after each
 * pause, until an exception ends the run.
 */
package BradeVex.MAHNSAPM;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.javaPrint.B2Print;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class SAPM_Processor {
//------------------------------------------------------------------------------
private static String         input = null;
/**
 * Zero means one pass and then stop; any other value is the pause in milliseconds between passes.
 */
private static long           sleepTime = 0;
/**
 * Pass-through arguments, kept in their command-line order.
 */
private static Vector <String>b2Args = new Vector <String>();
/**
 * Prefix for moved file names: a literal D, then the date, a dot, the time, a dot and
 * milliseconds.
 */
private static DateFormat     sdf = new SimpleDateFormat("'D'yyyyMMdd.HHmmss.SSS");
//------------------------------------------------------------------------------
public static void main(String[] args) {

   B2Protocol.protocol("Start SAPM_Processor");
   try {
      // Any exception from process, including a bad argument, is logged with its message, and the
      // end message is still written.
      process(args);
   } catch (Exception e) {B2Protocol.protocol("***   Fehler: " + e.getMessage());}
   B2Protocol.protocol("Ende  SAPM_Processor");
}
//------------------------------------------------------------------------------
private static void process(String[] args) throws Exception {
   File deferred;
   for (String arg : args) {
      try {
         // Matches any argument starting with input, in any case, and keeps the text after the
         // first "=". Input=a=b gives "a=b"; an argument with no "=" fails at [1] and is reported
         // as a wrong parameter.
         if (arg.toLowerCase().startsWith("input")) {
            input = arg.split("=",2)[1];
         } else if (arg.toLowerCase().startsWith("sleep=")) {
            // A non-numeric sleep value also ends up in the catch below.
            sleepTime = Long.parseLong(arg.split("=",2)[1].trim());
         } else {
            b2Args.add(arg);
         }
      } catch (Exception e) {
         // Only the argument text is reported; the original exception is not attached.
         throw new RuntimeException("Aufrufparameter \"" + arg + "\" falsch.");
      }
   }
   // Without an input argument, the run only logs a message and does nothing else.
   if (input == null) {B2Protocol.protocol("*** Input-Angabe fehlt."); return;}
   // Throws if the path does not exist; a file or a directory is accepted here.
   File root = checkFile(input, false);
   // input ist direkt eine Datei
   if (root.isFile()) {callB2Print(root); return;}
   // Es wurde ein Dir angegeben
   File inDir = checkFile(root + "/inDir", true);
   // The result of mkdir is ignored, so an existing workDir or doneDir is simply reused.
   File workDir = new File(root + "/workDir"); workDir.mkdir();
   File doneDir = new File(root + "/doneDir"); doneDir.mkdir();
   do {
      B2Protocol.protocol("---   Warten auf Eingabe-Dateien");
      // The listing is taken once per pass, so files that arrive during a pass are handled in the
      // next one.
      for (File file : inDir.listFiles()) {
         String timeStamp = sdf.format(new Date());
         B2Protocol.protocol("      Datei \"" + file.getName() + "\" gefunden. Timestamp = " + timeStamp);
         deferred  = file;
         file      = new File(root + "/workDir/" + timeStamp + "-" + deferred.getName());
         // The file is moved out of inDir before printing, so a later pass cannot pick it up
         // again. A failed move ends the whole run.
         if (! deferred.renameTo(file)) throw new RuntimeException("Datei \"" + deferred.getName() + "\" konnte nicht in workDir verschoben werden");
         // If printing throws, the file stays in workDir and the run ends.
         callB2Print(file);
         B2Protocol.protocol("      Datei \"" + file.getName() + "\" verarbeitet.");
         deferred  = file;
         file      = new File(root + "/doneDir/" + deferred.getName());
         // Reached only after callB2Print returns, so doneDir holds only files that B2Print has
         // finished with.
         if (! deferred.renameTo(file)) throw new RuntimeException("Datei \"" + deferred.getName() + "\" konnte nicht in doneDir verschoben werden");
         B2Protocol.protocol("      Datei \"" + file.getName() + "\" archiviert.");
      }
      // Without a sleep value the loop ends after a single pass.
      if (sleepTime == 0) break;
      Thread.sleep(sleepTime);
   } while (true);
}
//------------------------------------------------------------------------------
private static void callB2Print(File file) throws Exception {
    // Builds B2Print's argument array with Datei=<path> first, followed by the pass-through
    // arguments in their given order.
    Vector<String> argsU = new Vector<String>();
    argsU.add("Datei=" + file);
    argsU.addAll(b2Args);
    B2Print.main(argsU.toArray(new String[0]));
}
//------------------------------------------------------------------------------
private static File checkFile(String fileName, boolean mustBeDir) throws RuntimeException {
   File file = new File(fileName);
   // Existence is checked first, so a missing path gives the does-not-exist message even when a
   // directory was required.
   if (!file.exists()) throw new RuntimeException("*** Datei \"" + fileName + "\" existiert nicht.");
   if (mustBeDir && !file.isDirectory()) throw new RuntimeException("*** Datei \"" + fileName + "\" ist kein Verzeichnis.");
   return file;
}
//------------------------------------------------------------------------------
}
//------------------------------------------------------------------------------
//--- Ende der Source-Code-Datei "SAPM_Processor.java"
//------------------------------------------------------------------------------
