/*
 * A standalone tool that rebuilds a lesson package as a ZIP. A save dialog picks the output name
 * in the lesson directory. Into it go entries for a fixed list of runtime subdirectories with
 * their immediate files, the lesson directory's top-level files minus excluded kinds, class files
 * from the working directory, and four launcher scripts. Every item goes through writeOtherFiles
 * and fileToZIP, which print failures and move on. The process exits with 0 when done, or 1 if the
 * dialog returns no path.
 */
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;


public class VVBRePack extends Frame {
  ZipFile zf;
  String outfile = "repacked.zip";

  public static void main(String[] args) {
    new VVBRePack();
  }

  public VVBRePack() {
    super("VISITview Lesson Repackager");

    try {
      FileDialog fd = new FileDialog(this ,
          "Specify ZIP file to repackage lesson into -- in the lesson directory!", FileDialog.SAVE);
      fd.show();
      String directory = fd.getDirectory();
      String filename = fd.getFile();

      // Null directory or file means the dialog produced no path.
      if (directory==null||filename==null) {
        System.out.println("Problem with path/filename = "+directory+filename);
        System.exit(1);
      }

      // Forces a .zip name: "lesson.v2" becomes "lesson.zip", "lesson" becomes "lesson.zip", and
      // "Pack.ZIP" stays as it is.
      if (!filename.toLowerCase().endsWith(".zip")) {
        String temp2 = filename;
        if (temp2.indexOf(".")!=-1)
          temp2 = filename.substring(0, temp2.indexOf("."));
        filename = temp2+".zip";
      }
      System.out.println("####  outfile = "+filename);
      // Output path is built by plain concatenation, so directory must end with a separator.
      ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(directory+filename));

      // Each name ends in "/", which writeOtherFiles stores as a directory entry.
      String[] dirs = {"autoplay/", "jre/", "jre/lib/", "jre/bin/",
          "jre/lib/images/", "jre/lib/cmm/", "jre/lib/fonts/",
          "jre/lib/security/", "jre/lib/images/cursors/", "jre/bin/hotspot/"};
      for (int dd=0; dd<dirs.length; dd++) {
        System.out.println("dir entry ="+dirs[dd]);
        writeOtherFiles(zos, dirs[dd], " ", " ");
        // An absent subdirectory keeps only its directory entry.
        String[] tfiles = (new File(directory+dirs[dd])).list();
        for (int ff=0; tfiles != null && ff<tfiles.length; ff++) {
          System.out.println("file entry ="+tfiles[ff]);
          // Files go under their subdirectory prefix. Nested directories are listed without a
          // trailing slash, so opening them fails and is printed; those listed here get their own
          // pass.
          writeOtherFiles(zos, tfiles[ff], directory+dirs[dd], dirs[dd]);
        }
      }

      System.out.println("copying class files");
      // Top level of the lesson directory only. Exclusions include .zip, which keeps the output
      // archive out of itself.
      String[] files = (new File(directory)).list();
      for (int i=0; i<files.length; i++) {
        if ((new File(directory+files[i])).isDirectory()) continue;
        String lower = files[i].toLowerCase();
        if (lower.endsWith(".class")||files[i].startsWith("VVB")
            || lower.endsWith(".zip")||lower.endsWith(".exe")
            || lower.startsWith("visitplay") || lower.startsWith("visitauto") || files[i].indexOf("Recorder")!=-1)  {}
        else {
          // A blank dir argument stores the file under its bare name at the archive root.
          writeOtherFiles(zos, files[i], directory, " ");
        }
      }

      System.out.println("copying original class files");
      // Relative to the process's working directory, not the lesson directory.
      files = (new File("./")).list();
      for (int i=0; i<files.length; i++) {
        if ((new File(files[i])).isDirectory()) continue;
        if (files[i].toLowerCase().endsWith(".class")) {
          if (files[i].startsWith("VVB")|| files[i].indexOf("Recorder")!=-1) continue;
          writeOtherFiles(zos, files[i], "./", " ");
        }
      }

      System.out.println("copying extra batch and script files");
      // Each script is tried on its own; a missing one only prints an error.
      writeOtherFiles(zos, "visitplay.bat", "./", " ");
      writeOtherFiles(zos, "visitauto.bat", "./", " ");
      writeOtherFiles(zos, "visitplay.sh", "./", " ");
      writeOtherFiles(zos, "visitauto.sh", "./", " ");
      zos.close();

    } catch (Exception exc3) {System.out.println("e3:"+exc3);}

    System.out.println("Done...");
    System.exit(0);
  }

  /**
   * A name ending in "/" becomes an empty directory entry. Otherwise path+name is opened, and the
   * entry is named dir+name, or just name when dir trims to empty; for example, ("a.gif",
   * "/les/autoplay/", "autoplay/") gives entry "autoplay/a.gif".
   */
  void writeOtherFiles(ZipOutputStream zos, String curOtherFile, String path, String dir) {
    try {
      if (curOtherFile.endsWith("/")) {     // directory
        zos.putNextEntry(new ZipEntry(curOtherFile));
        zos.flush();
        zos.closeEntry();
      }
      else {                                // file
        FileInputStream fis2;
        fis2 = new FileInputStream(new File(path+curOtherFile));
        if (dir.trim().length()>0) {
          fileToZIP(fis2, zos, dir+curOtherFile);
        }
        else {
          fileToZIP(fis2, zos, curOtherFile);
        }
        System.out.println("Copied "+path+curOtherFile);
        fis2.close();
      }
    } catch (Exception exc2) {
      System.out.println("during copy:"+exc2);
    }
  }

   /**
    * Copies in 512-byte chunks until read returns -1, then closes the entry but leaves the ZIP
    * stream open for further entries. A duplicate entry name makes putNextEntry throw, and that
    * failure is printed.
    */
   void fileToZIP(InputStream fis, ZipOutputStream zos, String name2) {
    try {
      BufferedInputStream bis = new BufferedInputStream( fis );
      zos.putNextEntry(new ZipEntry(name2));
      int bytesread;
      byte[] buf = new byte[512];
      while ((bytesread = bis.read(buf, 0, 512))>=0)
        zos.write(buf, 0, bytesread);
      bis.close();  // closes stream, doesn't close ZIP file
      zos.flush();
      zos.closeEntry();
    } catch (Exception e) { System.out.println(e);}
  }

}
