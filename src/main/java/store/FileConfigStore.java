/*
 * Keeps a table of cached files and their expected lengths in the app's private "_config.txt". The
 * constructor reads one "name=length" line per file and measures the current size of each listed
 * file. save writes only the names and lengths back, so the sizes are measured again on each load.
 */
package store;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import ysj.main.GameActivity;

public class FileConfigStore {
   public Hashtable<String, CachedFile> files;

   public FileConfigStore() {
      // Stays empty when the config file is missing, since that exception is caught below.
      Hashtable files = new Hashtable();

      try {
         InputStream fis = GameActivity.instance.openFileInput("_config.txt");
         BufferedReader bis = new BufferedReader(new InputStreamReader(fis));

         try {
            while(true) {
               String e = bis.readLine();
               if(e == null) {
                  fis.close();
                  bis.close();
                  break;
               }

               // Each line is parsed inside its own try, so a bad line is skipped without ending
               // the read.
               try {
                  // each line is "fileName=length"
                  String[] elems = e.split("=");
                  // A line without '=' throws here and is skipped; when a line has extra '='
                  // signs, as in "a=5=6", only "5" is used.
                  elems[0] = elems[0].trim();
                  elems[1] = elems[1].trim();
                  CachedFile f = new CachedFile(elems[0], Integer.parseInt(elems[1]));
                  // A listed file that no longer exists makes openFileInput throw, so its line is
                  // left out of the table.
                  InputStream fr = GameActivity.instance.openFileInput(f.fileName);
                  if(fr != null) {
                     try {
                        // available() on the opened file is taken as its stored size.
                        f.size = fr.available();
                     } finally {
                        fr.close();
                     }
                  }

                  // A repeated name keeps the last line read.
                  files.put(elems[0], f);
               } catch (Exception ex) {
                  ex.printStackTrace();
               }
            }
         } finally {
            bis.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.files = files;
   }

   public final void save() {
      try {
         // Mode 0 is Context.MODE_PRIVATE, so the file is replaced rather than appended to.
         FileOutputStream out = GameActivity.instance.openFileOutput("_config.txt", 0);
         OutputStreamWriter osw = new OutputStreamWriter(out);

         // The loop update appends "\r\n" after each entry; entries are written in the Hashtable's
         // enumeration order.
         for(Enumeration e = this.files.elements(); e.hasMoreElements(); osw.append("\r\n")) {
            CachedFile f = (CachedFile)e.nextElement();
            osw.append(f.fileName);
            osw.append("=");
            osw.append(String.valueOf(f.length));
         }

         osw.flush();
         out.close();
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }
}
