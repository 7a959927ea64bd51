/*
 * Runs B2Print batches from the command line, bracketed by timer 0 calls on B2Protocol. The
 * argument "file=<path>" reads a batch file in which each usable line, split on spaces, becomes
 * the parameter array of one B2Print. The argument "dir=<path>" treats each subdirectory as a
 * layout. For each one it reads options from an optional batch.txt and then runs B2Print per entry
 * of its "daten" subdirectory: once for PDF, once more for HTML, or both. Both modes can set JVM
 * system properties through vm-props lines and a debug-output setting before printing. Any other
 * argument only runs the timer calls.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2Protocol;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

 
 public class B2BatchPrint
 {
 public static void main(String[] args) throws Exception
 {
   B2Protocol.startTimer(0, "BATCHPRINT");
   // Only the first argument is used, split on "="; "dir=/jobs" gives ["dir", "/jobs"], and text
   // after a second "=" is dropped because only param[1] is read.
   String[] param = args[0].split("=");
   
   if (param[0].trim().equalsIgnoreCase("file"))
   {
     processBatchFile(param[1]);
   }
   else
   {
     if (param[0].trim().equalsIgnoreCase("dir"))
     {
       processDirectory(param[1]);
     }
   }
   B2Protocol.stopTimer(0, "BATCHPRINT");
   
 }
 
 /**
  * The layout name defaults to the subdirectory name, initFile to "test", HTML output off and PDF
  * output on, unless batch.txt says otherwise.
  */
 private static void processDirectory(String dirName) throws Exception
 {
   File dir = new File(dirName);
   if (dir.isDirectory())
   {
     String layoutDirName[] = dir.list();
     int i;
     for (i=0; i<layoutDirName.length; i++)
     {
       // Reset for each layout directory, so a "drop" in one batch.txt skips only that layout.
       boolean drop = false;
       File layoutDir = new File(dir + "/" + layoutDirName[i]);
       if (layoutDir.isDirectory())
       {
         String layoutDefName = layoutDir.getName();
         String dataDirName = dir + "/" + layoutDir.getName() + "/daten";
         File dataDir = new File(dataDirName);
         if (dataDir.isDirectory())
         {
           HashMap specialParams = new HashMap();
           String htmlDir = "";
           boolean nopdf = false;
           String initFile = "test";
           String batchFileName = dir + "/" +  layoutDir.getName() + "/batch.txt";
           File batchFile = new File(batchFileName);
           if (batchFile.exists())
           {
             BufferedReader in = 
               new BufferedReader(
               new InputStreamReader(
               new FileInputStream(batchFile)));
     
             try
             {
             String line = in.readLine();
             while (line != null)
             {
               line = line.trim();
               // "exit" ends the whole JVM with status 1, so later layouts and the closing timer
               // call never run.
               if (line.equals("exit"))
               {
                 System.exit(1);
               }
               if (line.equals("drop"))
               {
                 drop = true;
                 // Leaving the loop ignores the rest of batch.txt; the finally block still closes
                 // the reader.
                 break;
               }
               else
               {
                 if (line.equals("html"))
                 {
                   htmlDir = layoutDir + "/html";
                 }
                 else
                 {
                   if (line.equals("nopdf"))
                   {
                     nopdf = true;
                   }
                   else
                   {
                     if (line.startsWith("layout="))
                     {
                       layoutDefName = line.substring(line.indexOf("=")+1).trim();
                     }
                     else
                     {
                       if (line.startsWith("initFile="))
                       {
                         initFile = line.substring(line.indexOf("=")+1).trim();
                       }
                       else
                       {
                        if (line.startsWith("DebugOutPut="))
                        {
                         // "DebugOutPut=x" sets the property "DebugOutput" to "x", as in file mode.
                         System.setProperty("DebugOutput", line.substring(line.indexOf("=")+1).trim());
                        }
                        else
                        {
                          if (line.startsWith("vm-props="))
                          {
                            setVmProps(line);
                          }
                          else
                          {
                            // Any other line with a colon maps a data file name to extra
                            // parameters: "a.txt:X=1 Y=2" adds "X=1" and "Y=2" for a.txt. The
                            // value is not trimmed, so "a.txt: X=1" yields an empty first entry,
                            // and a repeated file name keeps only the last line.
                            if (line.indexOf(":")!=-1)
                            {
                              specialParams.put(line.substring(0,line.indexOf(":")), line.substring(line.indexOf(":")+1));
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
              line = in.readLine();
            };
             }
             finally
             {
               in.close();
             }
          }
      
          if (!drop)
          {
            // Every entry in daten is processed, subdirectories included, in the order File.list
            // returns.
            String[] dataFileName = dataDir.list();
            int j;
            for (j=0; j<dataFileName.length; j++)
            {
              ArrayList paramList = new ArrayList();
              // "initFile=" with an empty value leaves the initFile parameter out entirely.
              if (initFile.length() > 0)
              {
                paramList.add("initFile=" + initFile);
              }
              // The order is always initFile (if any), Layout, Datei, then the file's special
              // parameters.
              paramList.add("Layout=" + layoutDefName);
              paramList.add("Datei=" + dataDirName + "/" + dataFileName[j]);
              if (specialParams.containsKey(dataFileName[j]))
              {
                String[] sp = specialParams.get(dataFileName[j]).toString().split(" ");
                int k;
                for (k=0; k < sp.length; k++)
                {
                  paramList.add(sp[k]);
                }
              }
              String[] printParams = (String[])paramList.toArray(new String[0]);
          
              String cmd = "";
              int k;
              for (k=0; k<printParams.length; k++)
              {
                cmd += printParams[k] + " ";
              }
              if (!nopdf)
              {
                // The PDF run, and its logged command line, happen only when nopdf is not set.
                B2Protocol.protocol(0,cmd);
              try
              {
                new B2Print(printParams); 
              }
              catch (Exception e)
              {
                // A failing print is logged, and the loop goes on with the next data file.
                B2Protocol.protocol(0,"Fehler: " + e.getMessage());
              }
              }
          
              // The HTML run reuses the same list plus htmlDir=<layout>/html/<datafile>, so it
              // gets every PDF parameter as well.
              if (htmlDir.length() > 0)
              {
                paramList.add("htmlDir=" + htmlDir + "/" + dataFileName[j]);
                printParams = (String[])paramList.toArray(new String[0]);
                cmd = "";
                for (k=0; k<printParams.length; k++)
                {
                  cmd += printParams[k] + " ";
                }
                B2Protocol.protocol(0,cmd);
                try
                {
                  new B2Print(printParams); 
                  }
                catch (Exception e)
                {
                  B2Protocol.protocol(0,"Fehler: " + e.getMessage());
                }
              }
            }
          }
        }
      }
    }
  }
}
 
 /**
  * A vm-props line (batch.txt of a layout directory or a batch file): character 34 is the double
  * quote; the property list is the text between the first and last quote, e.g. vm-props="a=1 b=2"
  * sets a=1 and b=2. An entry without "=" makes vmArg[1] throw ArrayIndexOutOfBoundsException.
  */
 private static void setVmProps(String line)
 {
   int sidx = line.indexOf(34) + 1;
   int eidx = line.lastIndexOf(34);
   // Splitting on " +" keeps runs of spaces between entries from producing empty entries.
   String[] vmArgs = line.substring(sidx,eidx).split(" +");
   int k;
   for (k=0; k<vmArgs.length;k++)
   {
     String[] vmArg = vmArgs[k].split("=");
     System.setProperty(vmArg[0], vmArg[1]);
   }
 }

 /**
  * Lines starting with "#" after trimming are skipped, and "EXIT" in any case stops reading.
  */
 private static void processBatchFile(String fileName) throws Exception
 {
   BufferedReader in = 
     new BufferedReader(
     new InputStreamReader(
     new FileInputStream(fileName)));
     
   String line = in.readLine();
   while (line != null)
   {
     if (!line.trim().startsWith("#"))
     {
       if (line.trim().startsWith("vm-props="))
       {
         // A vm-props line only sets properties and is never passed to B2Print.
         setVmProps(line.trim());
       }
       else
       {
         if (line.trim().equalsIgnoreCase("EXIT"))
         {
           break;
         }
         // The untrimmed line is split on single spaces, so doubled spaces leave empty entries in
         // the array.
         String[] printParams = line.split(" ");
         int i;
         for (i = 0; i<printParams.length;i++)
         {
           String[] printParam = printParams[i].split("=");
           // Only the first DebugOutput entry sets the property. It is blanked to "" so B2Print
           // sees an empty string in its place.
           if (printParam[0].equals("DebugOutput"))
           {
             System.setProperty(printParam[0],printParam[1]);
             printParams[i] = "";
             break;
           }
         }
         new B2Print(printParams);
       }
     }
     line = in.readLine();
   }
 }
}
